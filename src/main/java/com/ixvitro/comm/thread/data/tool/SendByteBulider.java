/*
 * Appends values to an in-memory byte stream with no padding or alignment; getBytes returns a copy
 * of everything written so far.
 */
package com.ixvitro.comm.thread.data.tool;

import com.ixvitro.comm.thread.util.ByteDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SendByteBulider {

	private DataOutputStream oos;  
	private ByteArrayOutputStream baos;
	
	public SendByteBulider(){
		baos=new ByteArrayOutputStream();
		oos=new DataOutputStream(baos);
	}

	public void addNode(short attr) throws IOException{
		oos.write(ByteDataUtil.toHL(attr));
	}

	public void addNode(long attr) throws IOException{
		// The int cast keeps only the low 32 bits of attr.
		oos.write(ByteDataUtil.toHL((int) attr));
	}

	public void addNode3(long attr) throws IOException{
		oos.write(ByteDataUtil.toHL3((int) attr));
	}

	public void addNodeL(long attr) throws IOException{
		oos.write(ByteDataUtil.toHL2(attr));
	}
	
	public void addNode(String attr) throws IOException{
		// Writes the string in the platform default charset and then one zero byte; null or empty
		// writes only the zero.
		if(attr!=null && !attr.equals("")){
			oos.write(attr.getBytes());
		}
		byte[] b = new byte[1];
		oos.write(b);
	}

	/**
	 * 写入字符串，不追加0结尾
	 * @param attr
	 * @throws IOException
	 */
	public void addNodeS2(String attr) throws IOException{
		if(attr!=null && !attr.equals("")){
			oos.write(attr.getBytes());
		}
	}
	
	public void addNode(byte[] attr) throws IOException{
		oos.write(attr);
	}
	
	public byte[] getBytes(){
		return baos.toByteArray();
	} 
}
