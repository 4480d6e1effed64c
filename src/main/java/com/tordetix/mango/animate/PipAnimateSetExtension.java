/*
 * PipAnimateSet's constructor calls fromByteArray with the bytes that follow a block's tag and
 * length, only when getTypeID equals that tag.
 */
package com.tordetix.mango.animate;

/**
 * Reads one tagged block of a .ctn file into its PipAnimateSet. PipAnimateSet hands each block to
 * the extension whose getTypeID equals the block's four-letter tag.
 */
public interface PipAnimateSetExtension {

	public void fromByteArray(byte data[]) throws Exception;

	public String getTypeID();
}
