/*
 * Builds a length-prefixed message: nodes go into a body stream, padded so shorts start at even
 * positions and 32-bit values at multiples of 4. getBytes or getBytes2 then prepend a 2-byte total
 * length. bianyi tracks the write position, and max holds the alignment the total must meet.
 */
package com.ixvitro.comm.thread.data.tool;

import com.ixvitro.comm.thread.util.ByteDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SendMessageBuilder {

	private DataOutputStream oos;
	private ByteArrayOutputStream baos;

	/**
	 * Starts at 2 to match the 2 bytes getBytes adds for the length prefix, so alignment is
	 * measured in the final frame.
	 */
	private int bianyi = 2;

	private int max = 2;   // 对齐的字节数

	private int totalSize;    //总大小

	public SendMessageBuilder(){
		baos=new ByteArrayOutputStream();
		oos=new DataOutputStream(baos);
	}

	public void addNode(short attr) throws IOException{
		if(bianyi % 2 != 0){
			oos.write(new byte[1]);
			bianyi++;
		}
		oos.write(ByteDataUtil.toHL(attr));
		bianyi+=2;
	}

	public void addNodeWithoutHL(short attr) throws IOException{
		if(bianyi % 2 != 0){
			oos.write(new byte[1]);
			bianyi++;
		}
		oos.write(ByteDataUtil.toLH(attr));
		bianyi+=2;
	}

	public void addNodeWithoutLH(short attr) throws IOException{
		if(bianyi % 2 != 0){
			oos.write(new byte[1]);
			bianyi++;
		}
		oos.write(ByteDataUtil.toHL(attr));
		bianyi+=2;
	}

	public void addNode(long attr) throws IOException{
		// Pads with zero bytes to the next multiple of 4, e.g. bianyi 6 gives c=2 and two pad
		// bytes; max then becomes 4, so getBytes pads the whole message to 4.
		int c = bianyi % 4;
		if(c != 0){
			for(int i = 0;i<4-c;i++){
				oos.write(new byte[1]);
				bianyi++;
			}

		}
		oos.write(ByteDataUtil.toHL((int) attr));
		bianyi+=4;
		max = 4;
	}

	public void addNodeLongLH(long attr) throws IOException{
		int c = bianyi % 4;
		if(c != 0){
			for(int i = 0;i < 4 - c;i++){
				oos.write(new byte[1]);
				bianyi++;
			}
		}
		oos.write(ByteDataUtil.toLH((int) attr));
		bianyi+=4;
		max = 4;
	}

	public void addNode(String attr,int length) throws IOException{
		byte[] aSrc = attr.getBytes();
		// Writes at most length bytes and pads a shorter string with zeros; no alignment is
		// applied.
		oos.write(aSrc, 0, Math.min(aSrc.length, length));
		for (int i = 0; i < length - aSrc.length; i++) {
			oos.write(new byte[1]);
		}
		bianyi += length;
	}

	public void addNode(String attr) throws IOException{
		if(attr != null){
			// Null adds nothing.
			addNode(attr,attr.getBytes().length);
		}
	}

	public void addNode(byte[] attr) throws IOException{
		oos.write(attr);
		bianyi += attr.length;
	}

	public byte[] getBytes() throws IOException{
		byte[] bytes = baos.toByteArray();
		int length = bytes.length + 2;
		// e.g. 5 body bytes give length 7; with max 2, x=1, so the prefix says 8 and one zero byte
		// is appended, and max 4 also gives 8.
		int x = length % max;
		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		DataOutputStream oos1 = new DataOutputStream(baos1);
		//不整除时，就对齐
		if(x != 0){
			oos1.write(ByteDataUtil.toHL((short) (max + length - x)));
			oos1.write(bytes);
			for (int i = 0; i < (max - x); i++) {
				oos1.write(new byte[1]);
			}
			totalSize = ((short) (length + max - x));
		} else{
			totalSize = length;
			oos1.write(ByteDataUtil.toHL((short) length));
			oos1.write(bytes);
		}
		return baos1.toByteArray(); 
	}

	//不需对齐的
	public byte[] getBytes2() throws IOException{
		byte[] bytes = baos.toByteArray();
		int length = bytes.length + 2;
		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		DataOutputStream oos1 = new DataOutputStream(baos1);
		// No trailing padding; the prefix is the body size plus 2.
		totalSize = length;
		oos1.write(ByteDataUtil.toHL((short) length));
		oos1.write(bytes);
		return baos1.toByteArray(); 
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public static void main(String[] args) throws IOException {
		SendMessageBuilder s = new SendMessageBuilder();
		s.addNodeWithoutHL((short)3);
	}

}
