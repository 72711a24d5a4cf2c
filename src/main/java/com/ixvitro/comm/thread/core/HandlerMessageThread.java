/*
 * Runs a consumer thread that takes raw messages queued by putHandlerMessage, offers each to an
 * IMessageHandler, and sends replies marked for callback to the pending CallBackTask whose
 * transaction id matches. A message the handler leaves unhandled (flag 0) goes through
 * packetMessage, which reassembles multi-part packets in mList; the result is offered again
 * through handlePacketMessage. The three lists are shared with other threads, and each is guarded
 * by synchronizing on itself. When no callback matches a reply's id,
 * sendMessageList.callCurrentSendSuccess(true) is called and the lookup is tried once more.
 */
package com.ixvitro.comm.thread.core;

import com.ixvitro.comm.thread.IMessageHandler;
import com.ixvitro.comm.thread.data.CallBackTask;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.util.BQLog;
import com.ixvitro.comm.thread.util.ByteDataUtil;
import com.ixvitro.comm.thread.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * <strong>处理消息线程对象</strong>
 * </p>
 *
 */
public class HandlerMessageThread extends Thread {

	/**
	 * Never null after construction, because setMessageHandler replaces null with the no-op
	 * handler.
	 */
	private IMessageHandler messageHandler;

	private SendMessageList sendMessageList;

	/**
	 * FIFO queue of incoming raw messages, filled by putHandlerMessage and drained by run; it is
	 * also the monitor the thread waits on.
	 */
	private List<byte[]> receiveBytes = new ArrayList<byte[]>();
	/**
	 * Fragments of the multi-part packet being reassembled, each trimmed to its declared length;
	 * packetMessage is called under this list's lock.
	 */
	private List<byte[]> mList = new ArrayList<byte[]>();

	/**
	 * Fallback handler that returns 0 from both methods, so every message counts as unhandled and
	 * goes to packet reassembly.
	 */
	private class EmptyMessageHandler implements IMessageHandler {

		public int handlePacketMessage(short messageCmd, byte[] buffer)
				throws Exception {
			return 0;
		}

		public int handleSMessage(short messageCmd, byte[] buffer)
				throws Exception {
			return 0;
		}

	}

	/**
	 * Tasks waiting for a reply with a matching transaction id; each is removed when it completes
	 * or fails.
	 */
	private List<CallBackTask> callbackList = new ArrayList<CallBackTask>();

	public HandlerMessageThread(SendMessageList sendMessageList) {
		this.sendMessageList = sendMessageList;
		// Installs the empty handler so run can call messageHandler without null checks.
		setMessageHandler(null);
	}

	/**
	 * 清除回调队列
	 */
	public void clearCallbackList() {
		synchronized (callbackList) {
			for (CallBackTask cb : callbackList) {
				// Every pending sender is told of failure before the list is emptied, so none is
				// left waiting.
				cb.getCallback().doSendFailure();
			}
			callbackList.clear();
		}
		// Also drops queued messages that have not been processed yet and any partial reassembly.
		synchronized (receiveBytes) {
			receiveBytes.clear();
		}
		synchronized (mList) {
			mList.clear();
		}
	}

	/**
	 * 
	 * 设置消息处理者对象
	 * 
	 * @param messageHandler
	 */
	protected void setMessageHandler(IMessageHandler messageHandler) {
		if (messageHandler == null) {
			messageHandler = new EmptyMessageHandler();
		}
		this.messageHandler = messageHandler;
	}

	/**
	 * 添加回调到回调队列
	 * 
	 * @param task
	 */
	public void putCallback(CallBackTask task) {
		synchronized (callbackList) {
			callbackList.add(task);
		}
	}

	/**
	 * 执行回调
	 * 
	 * @param transId
	 * @param serverBytes
	 * @return
	 */
	private boolean executeCallback(long transId, byte[] serverBytes) {
		CallBackTask task = null;
		synchronized (callbackList) {
			// Only the first task with the id is taken; the break right after remove keeps the
			// for-each from continuing over a modified list.
			for (CallBackTask cb : callbackList) {
				if (cb.getTransId() == transId) {
					task = cb;
					callbackList.remove(task);
					break;
				}
			}
		}
		// handleResult runs after the lock is released. A ConvertDataException is logged and still
		// counts as found, while other exceptions propagate to the caller.
		if (task != null) {
			try {
				task.getCallback().handleResult(serverBytes);
			} catch (ConvertDataException e) {
				e.printStackTrace();
				BQLog.error(sendMessageList.getTagPrefix()
						+ "handle callback error:throw ConvertDataException");
				BQLog.error(sendMessageList.getTagPrefix()
						+ Util.dumpThrowable(e));
			}
		} else {
			BQLog.error(sendMessageList.getTagPrefix()
					+ "cannot find transId callback:" + transId
					+ " callbackList:" + callbackList);
			// False tells the caller that no pending task had this id.
			return false;
		}
		return true;
	}

	/**
	 * 处理回调
	 * 
	 * @param serverBytes
	 * @throws Exception
	 */
	protected void handleTransResult(byte[] serverBytes) throws Exception {
		long transId = 0;
		try {
			// Reply layout as read here is an SMessage header followed by a long transaction id.
			DataParser dp = new DataParser(serverBytes);
			SMessage m = new SMessage();
			m.fromBytes(dp);
			transId = dp.parseLong();
			// The second lookup's result is ignored, so a reply still unmatched after
			// callCurrentSendSuccess is dropped without error.
			if (!executeCallback(transId, serverBytes)) {
				sendMessageList.callCurrentSendSuccess(true);
				executeCallback(transId, serverBytes);
			}
			return;
		} catch (Exception e) {
			BQLog.error(sendMessageList.getTagPrefix()
					+ "callback handle error..." + Util.dumpThrowable(e));
			CallBackTask callBackTask = null;
			synchronized (callbackList) {
				// transId is still 0 when parsing failed before it was read; then every pending
				// callback is failed and dropped.
				if (transId == 0) {
					for (CallBackTask task : callbackList) {
						task.getCallback().doSendFailure();
					}
					callbackList.clear();
				}
				// When transId was 0 the list has just been cleared, so only a parsed id can reach
				// a specific task here.
				for (CallBackTask task : callbackList) {
					if (task.getTransId() == transId) {
						callBackTask = task;
						callbackList.remove(task);
						break;
					}
				}
			}
			if (callBackTask != null) {
				BQLog.error(sendMessageList.getTagPrefix() + "doSendFailure...");
				callBackTask.getCallback().doSendFailure();
			}
			// Rethrown after the failure notice; run catches and logs it.
			throw e;
		}

	}

	/**
	 * Same flow as handleTransResult, but reads an SMessagePacket header before the id; used for
	 * reassembled packet messages.
	 */
	protected void handleTransSendPacketResult(byte[] serverBytes)
			throws Exception {
		long transId = 0;
		try {
			DataParser dp = new DataParser(serverBytes);
			SMessagePacket m = new SMessagePacket();
			m.fromBytes(dp);
			transId = dp.parseLong();
			if (!executeCallback(transId, serverBytes)) {
				sendMessageList.callCurrentSendSuccess(true);
				executeCallback(transId, serverBytes);
			}
			return;
		} catch (Exception e) {
			BQLog.error(sendMessageList.getTagPrefix()
					+ "callback handle error..." + Util.dumpThrowable(e));
			CallBackTask callBackTask = null;
			synchronized (callbackList) {
				if (transId == 0) {
					for (CallBackTask task : callbackList) {
						task.getCallback().doSendFailure();
					}
					callbackList.clear();
				}
				for (CallBackTask task : callbackList) {
					if (task.getTransId() == transId) {
						callBackTask = task;
						callbackList.remove(task);
						break;
					}
				}
			}
			if (callBackTask != null) {
				BQLog.error(sendMessageList.getTagPrefix() + "doSendFailure...");
				callBackTask.getCallback().doSendFailure();
			}
			throw e;
		}

	}

	/**
	 * 
	 * 处理消息
	 * 
	 * @param serverBytes
	 */
	public void putHandlerMessage(byte[] serverBytes) {
		synchronized (receiveBytes) {
			receiveBytes.add(serverBytes);
			// Wakes the handler thread if it is waiting on an empty queue.
			receiveBytes.notify();
		}
	}

	@Override
	public void run() {
		while (true) {
			byte[] serverBytes = null;
			synchronized (receiveBytes) {
				// Loops so that a wakeup with an empty queue waits again; an interrupt (release)
				// ends the thread.
				while (receiveBytes.isEmpty()) {
					try {
						receiveBytes.wait();
					} catch (InterruptedException e) {
						BQLog.info(sendMessageList.getTagPrefix()
								+ "HandlerMessageThread is InterruptedException");
						return;
					}
				}
				serverBytes = receiveBytes.remove(0);
			}
			SMessage m = ByteDataUtil.tranToSMessage(serverBytes);
			short messageCmd = m.mCmd;
			try {
				// A flag other than 0 or 2 means the handler consumed the message, and nothing
				// further is done with it.
				int flag = messageHandler
						.handleSMessage(messageCmd, serverBytes);
				int packFlag = 0;
				// 2: 回调处理, 0: 未处理
				if (flag == 2) {
					handleTransResult(serverBytes);
				} else if (flag == 0) {
					byte[] serverBytes2;
					synchronized (mList) {
						// Runs under the mList lock because clearCallbackList may clear the
						// fragments from another thread.
						serverBytes2 = packetMessage(serverBytes);
					}
					// Null means a non-final fragment or a rejected packet, so the loop moves on
					// to the next message.
					if (serverBytes2 == null) {
						continue;
					}
					packFlag = messageHandler.handlePacketMessage(messageCmd,
							serverBytes2);
					if (packFlag == 2) {
						handleTransSendPacketResult(serverBytes2);
					} else if (packFlag == 0) {
						BQLog.info(sendMessageList.getTagPrefix()
								+ "message not handled..." + m);
					}
				}

			} catch (Exception e) {
				BQLog.error(sendMessageList.getTagPrefix()
						+ "handleServerMessage error..."
						+ Util.dumpThrowable(e));
			}

		}
	}

	/**
	 * Returns the input unchanged for type 3, the assembled message when the END flag arrives, and
	 * null while fragments are still pending or a packet is rejected.
	 */
	private byte[] packetMessage(byte[] serverBytes) {
		SMessagePacket mPacket = new SMessagePacket();
		mPacket = ByteDataUtil.tranToSMessagePacket(serverBytes);
		// Type 3 is passed through whole and discards any partial reassembly.
		if (mPacket.mType == 3) {
			mList.clear();
			int cmd = mPacket.mCmd;
			return serverBytes;
		}
		// A BEGIN flag restarts reassembly and drops fragments left from an earlier incomplete
		// sequence.
		if ((mPacket.mType & ByteDataUtil.MESSAGEPACKET_TYPE_BEGIN) != 0) {
			mList.clear();
		}

		if (serverBytes.length < 16) {
			BQLog.error(sendMessageList.getTagPrefix()
					+ "packet too short:" + serverBytes.length);
			mList.clear();
			return null;
		}
		// Total length is big-endian in bytes 0-1 and payload length in bytes 14-15, after a
		// 16-byte header.
		int length = ((serverBytes[0] & 0xFF) << 8)
				| (serverBytes[1] & 0xFF);
		int dataLength = ((serverBytes[14] & 0xFF) << 8)
				| (serverBytes[15] & 0xFF);
		// Example: length 40 with dataLength 24 passes (24 <= 40 - 16), but dataLength 25 is
		// rejected, as is any length beyond the buffer.
		if (length < 16 || length > serverBytes.length
				|| dataLength > length - 16) {
			BQLog.error(sendMessageList.getTagPrefix()
					+ "invalid packet length:" + length + " data length:"
					+ dataLength + " buffer length:" + serverBytes.length);
			mList.clear();
			return null;
		}
		// The copy is cut to the declared length, so bytes past it are dropped.
		byte[] b = new byte[length];
		System.arraycopy(serverBytes, 0, b, 0, length);
		mList.add(b);
		int Cmd = mPacket.mCmd;

		// Total size is the sum of the fragment payloads plus one 16-byte header; fragments of 100
		// and 30 bytes give 146.
		if ((mPacket.mType & ByteDataUtil.MESSAGEPACKET_TYPE_END) != 0) {
			int bLength = 0;
			for (byte[] d : mList) {
				int l = ((d[14] & 0xFF) << 8) | (d[15] & 0xFF);
				bLength += l;
			}
			bLength += 16;
			byte[] message = new byte[bLength];
			System.arraycopy(serverBytes, 0, message, 0, 16);
			// The header comes from the final fragment, and its leading bytes are overwritten with
			// ByteDataUtil.toHL2 of the new total.
			byte[] ll = ByteDataUtil.toHL2(bLength);
			for (int i = 0; i < ll.length; i++) {
				message[i] = ll[i];
			}
			int index = 16;
			// Payloads are joined in arrival order right after the header.
			for (byte[] d : mList) {
				int l = ((d[14] & 0xFF) << 8) | (d[15] & 0xFF);
				System.arraycopy(d, 16, message, index, l);
				index += l;
			}
			return message;
		}
		// A fragment without END stays in mList until a later END, BEGIN or type 3 packet.
		return null;
	}
}
