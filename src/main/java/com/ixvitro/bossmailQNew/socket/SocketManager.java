/*
 * Wraps one blocking TCP connection to a fixed host and port. connect() must run before write,
 * read or close, because it opens the socket and the two streams they use. Writes flush
 * immediately, and reads block until the given buffer is full.
 */
package com.ixvitro.bossmailQNew.socket;

import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketManager {
	
	private String serverIp;
	
	private int port;
	
	private Socket socket;
	
	private OutputStream os;
	
	private InputStream is;
	
	//超时时间
	public static final  int TIME_OUT = 2000;
	
	public SocketManager(String serverIp, int port){
		this.serverIp = serverIp;
		this.port = port;
	}
	
	/**
	 * 连接服务器
	 * 
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public void connect() throws UnknownHostException, IOException
	{
		socket = new Socket(this.serverIp, this.port);
		ZzyUtil.printMessage("serverIp:"+this.serverIp+" port:"+this.port);
		// A read that waits longer than TIME_OUT milliseconds (2 seconds) throws
		// SocketTimeoutException instead of blocking forever.
		socket.setSoTimeout(TIME_OUT);
		os = socket.getOutputStream();
		is = socket.getInputStream();
	}
	
	public void write(byte[] buffer)throws IOException
	{
		// Before connect() the output stream is null, so the bytes are dropped without an error.
		if(os != null){
			os.write(buffer);
			os.flush();
		}
	}
	
	public void read(byte[] buffer)throws IOException
	{
		// readFully keeps reading until buffer.length bytes have arrived, and throws EOFException
		// if the stream ends first. A zero-length buffer returns at once.
		new DataInputStream(is).readFully(buffer);
	}
	
	public void close()throws IOException
	{
		os.close();
		is.close();
		socket.close();
	}

	public OutputStream getOutputStream() {
		return os;
	}
	
	public InputStream getInputStream(){
		return is;
	}
}
