/*
 * Reads a block of per-piece anchors and transforms into the owner PipAnimateSet's pieceTransform
 * table, sized to frameData. The block's order is: anchors, then transform records addressed by
 * packed frame position. A second pass gives any piece still without a transform a default one if
 * its image frame has an anchor. A single PipAnimateFramePiece is reused as scratch for every
 * selectPiece call.
 */
package com.tordetix.mango.animate;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Map;

public class PieceTransformExtension implements PipAnimateSetExtension {

	protected PipAnimateSet owner;
	
	public PieceTransformExtension(PipAnimateSet owner){
		this.owner = owner;
	}
	
	@Override
	public void fromByteArray(byte data[]) throws Exception {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

		// Keys are imageID << 16 | iframe. Each value packs the anchor x in the high 16 bits and y
		// in the low 16 bits.
		Map<Integer, Integer> anchors = new HashMap<Integer, Integer>();
		int anchorNum = dis.readInt();
		
		for(int i = 0; i < anchorNum; i++){
			int key = dis.readInt();
			int anchor = dis.readInt();
			
			anchors.put(key, anchor);
		}
		
		int pieceTransNum = dis.readInt();
		owner.pieceTransform = new PieceTransform[owner.frameData.length];

		PipAnimateFramePiece piece = new PipAnimateFramePiece();
		for(int i = 0;i < pieceTransNum; i++){
			int pos = dis.readInt();
			// Same packing as animation positions: the high 16 bits index framePos, and the low 16
			// bits are the offset.
			int aid = owner.framePos[pos >> 16] + (pos & 0xFFFF);
			owner.selectPiece(aid, false, piece);
			
			int imgid = piece.imageID, iid = piece.iframe;
			
			PieceTransform trans = owner.pieceTransform[aid] = new PieceTransform();
			int key = imgid << 16 | iid;
			if(anchors.containsKey(key)){
				int a = anchors.get(key);
				
				trans.anchorx = (short)(a >> 16);
				trans.anchory = (short)(a);
			}else{
				trans.anchorx = 0;
				trans.anchory = 0;
			}
			
			trans.rotate = dis.readShort();
			trans.scalex = dis.readShort();
			trans.scaley = dis.readShort();
			trans.color = dis.readInt();
		}

		// 为没有变换数据但有锚点信息的图元补充默认变换数据
		for(int i = 0; i < owner.frameData.length; i++){
			// Defaults are no rotation, 100 scale on both axes and an all-ones color. Pieces with
			// no anchor stay null.
			if(owner.pieceTransform[i] == null){
				owner.selectPiece(i, false, piece);
				int key = piece.imageID << 16 | piece.iframe;
				
				if(anchors.containsKey(key)){
					PieceTransform trans = owner.pieceTransform[i] = new PieceTransform();
					int a = anchors.get(key);
					
					trans.anchorx = (short)(a >> 16);
					trans.anchory = (short)(a);
					
					trans.rotate = 0;
					trans.scalex = 100;
					trans.scaley = 100;
					trans.color = 0xFFFFFFFF;
				}
			}
		}
	}

	@Override
	public String getTypeID() {
		return "PTFM";
	}

}
