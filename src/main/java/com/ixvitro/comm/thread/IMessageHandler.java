package com.ixvitro.comm.thread;

public interface IMessageHandler {

	public static final int RESULT_UNHANDLED = 0; // 未处理的消息
	public static final int RESULT_HANDLED = 1; // 已处理的消息
	/**
	 * Tells the dispatcher to put the message back on the queue so it is handled again later.
	 */
	public static final int RESULT_CALLBACK = 2; // 把该消息重新放回队列（延时回调消息）

	/**
	 * 消息处理队列中的消息
	 * 
	 * @param cmd
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int handleSMessage(short cmd, byte[] data) throws Exception;

	/**
	 * 分包消息处理
	 * 
	 * @param cmd
	 * @param buf
	 * @return
	 * @throws Exception
	 */
	public int handlePacketMessage(short cmd, byte[] buf) throws Exception;

}
