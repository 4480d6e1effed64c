/*
 * Fills the owner PipAnimateSet's per-animation transform table from a big-endian binary block. A
 * count comes first, then one record per listed animation. The table is rebuilt at animateData's
 * length on every call, so animations with no record stay null.
 */
package com.tordetix.mango.animate;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class AnimateFrameTransformExtension implements PipAnimateSetExtension {

	protected PipAnimateSet owner;
	
	public AnimateFrameTransformExtension(PipAnimateSet owner){
		this.owner = owner;
	}
	
	@Override
	public void fromByteArray(byte data[]) throws Exception {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

		int transNum = dis.readInt();
		owner.animateFrameTransform = new AnimateFrameTransform[owner.animateData.length];

		for(int i = 0;i < transNum; i++){
			int pos = dis.readInt();
			// The high 16 bits of pos index animatePos and the low 16 bits are added as an offset,
			// e.g. pos 0x00020005 gives animatePos[2] + 5.
			int aid = owner.animatePos[pos >> 16] + (pos & 0xFFFF);
			
			AnimateFrameTransform trans = owner.animateFrameTransform[aid] = new AnimateFrameTransform();
			trans.transform = dis.readByte() == 1;
			trans.speedFactor = dis.readInt();
			trans.delay = dis.readInt();
			trans.rotate = dis.readShort();
			trans.scalex = dis.readShort();
			trans.scaley = dis.readShort();
			trans.color = dis.readInt();
		}
	}

	@Override
	public String getTypeID() {
		return "AFTF";
	}
}
