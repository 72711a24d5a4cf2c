/*
 * Downloads an affiche picture attachment over a socket borrowed from the attach pool. initStream
 * opens the socket's streams, and recvFile then logs in, sends a receive request and acts on the
 * state in the fixed-size ack it reads back. On state 0, with a positive size and enough external
 * storage, recvAttach appends the socket data to a file, and the task is then removed from the
 * affiche-pic manager before the database row and UI are updated. Failure paths remove the task
 * through doFailure, and the socket goes back to the pool in the finally once the try block is
 * entered. downAffichePic is the entry point that queues a new task.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.affiche.AfficheNotify;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.AfficheAttach;
import com.ixvitro.bossmailQNew.database.AfficheAttachDB;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.socket.SocketPool;
import com.ixvitro.bossmailQNew.socket.data.SMessageAttachRecvAck;
import com.ixvitro.bossmailQNew.socket.data.SMessageAttachRecvRequest;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

public class AffichePicMsg extends AttachFileMsg {
	private static final Logger logger = Logger.getLogger(FeedAttachFileMsg.class);
	protected AfficheFileTransactionAdapter afficheFt;
	
	/**
	 * afficheFt keeps the adapter with its own type, so fileid, afficheAttache and filePath can be
	 * reached.
	 */
	public AffichePicMsg(AfficheFileTransactionAdapter ft, long rate) {
		super(ft, rate);
		this.afficheFt = ft;
	}
	
	@Override
	protected String getRecvPath() {
		// Only the last component of ft.name is kept and is joined to the directory without adding
		// a separator; for example "x/y/pic.jpg" becomes dir + "pic.jpg". The path is also stored
		// on afficheFt.
		String dir = DataUtil.getPathByType(1);
		String filePath = dir + new File(ft.name).getName();
		afficheFt.filePath = filePath;
		return filePath;
	}
	
	private SMessageAttachRecvAck sendAttachRecvRequest()
			throws IOException {
		SMessageAttachRecvRequest msgRequest = new SMessageAttachRecvRequest(
				senderId, afficheFt.fileid, rate, getFileMsgType());
		byte[] buff = msgRequest.getByte();
		os.write(buff);
		// The ack's length is the length of the buffer from getByte(); readFully blocks until all
		// of it arrives, or throws EOFException if the stream ends first.
		SMessageAttachRecvAck msgAck = new SMessageAttachRecvAck();
		buff = msgAck.getByte();
		new DataInputStream(is).readFully(buff);
		msgAck.convertBytes(buff);
		logger.info("SMessageAttachRecvAck:" + msgAck + afficheFt.fileid);
		return msgAck;
	}
	
	@Override
	protected void updateDataAfterRecv() {
		// Stores the local path on the attachment entity, then notifies the UI; it is called only
		// after recvAttach reports success.
		AfficheAttachDB afficheAttachDb = new AfficheAttachDB();
		afficheFt.afficheAttache.path = ft.filePath;
		afficheAttachDb.updateAfficheAttach(afficheFt.afficheAttache);
		// notify UI
		AfficheNotify.getInstance().notifyAttachDown(afficheFt.afficheAttache);
	}
	
	@Override
	public void recvFile() throws IOException {
		logger.info("start recv attach file...");
		// su is set by initStream; returning here happens before the try, so the finally that
		// restores the socket does not run.
		if (su == null) {
			return;
		}
		try {
			if (login() != 0) {
				logger.info("login attach file server failure...");
				releaseSocket();
				doFailure(false);
				return;
			}
			
			SMessageAttachRecvAck ackMsg = sendAttachRecvRequest();
			
			if (ackMsg.mState == 1) {
				doFailure(false);
				return;
			} else if (ackMsg.mState == 0) {
				// A size below 1 byte is treated as a failure.
				if (ackMsg.mFileSize < 1) {
					releaseSocket();
					doFailure(false);
				} else {
					ft.size = ackMsg.mFileSize;
					
					long realSize = FileUtil.getExternalStorageRealSize();
					// Only size minus mStartFileSize must fit in free space; for example, size
					// 10000 with start 4000 needs 6000 free bytes.
					if (ft.size - ackMsg.mStartFileSize <= realSize) {
						boolean down = recvAttach(ackMsg);
						// When recvAttach returns false, the task stays registered with the
						// manager.
						if (down) {
							// manage task have done
							AttachRecvManage.getAffichePicInstance().remove(this);
							// update data
							updateDataAfterRecv();
						}
					} else {
						((CrashApplication) GlobalData.appContext
								.getApplication()).sendShowToastMessage(GlobalData.globalContext
								.getString(R.string.sdcard_is_full));
						// manage task have done
						AttachRecvManage.getAffichePicInstance().remove(this);
						releaseSocket();
					}
					return;
				}
			} else if (ackMsg.mState == 2) {
				// The offset is copied into rate and the method returns with no failure handling,
				// so the task stays registered and the finally returns the socket.
				rate = ackMsg.mStartFileSize;
				return;
			} else if (ackMsg.mState == 4) {
				long condure = startTime;
				long now = System.currentTimeMillis();
				// 3600000 ms is one hour since startTime; both branches unregister the task, but
				// only the one-hour branch releases the socket.
				if (now - condure <= 3600000) {
					doFailure(false);
					releaseSocket();
				} else {
					// manage task have done
					AttachRecvManage.getAffichePicInstance().remove(this);
				}
			} else if(ackMsg.mState == 10) {
				releaseSocket();
				doFailure(false);
			} else {
				logger.info("return value is error...");
				releaseSocket();
				doFailure(false);
			}
		} catch (Exception e) {
			logger.error(ZzyUtil.dumpThrowable(e));
			releaseSocket();
			doFailure(false);
			e.printStackTrace();
		} finally {
			// This also runs after releaseSocket was called on the same holder.
			SocketPool.getAttachPool().restoreSocket(su);
		}
	}
	
	@Override
	protected boolean recvAttach(SMessageAttachRecvAck ackMsg) throws IOException {
		logger.info("recvAttach:->" + ackMsg);
		String filePath = getRecvPath();
		OutputStream fos = null;
		boolean down;
		try {
			try {
				// Append mode writes after any bytes the file already holds.
				fos = new FileOutputStream(new File(filePath), true);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			// writeSocketData, with the size from the ack, decides the returned success flag.
			down = writeSocketData(fos, ackMsg.mFileSize);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Close errors are only printed, so they cannot replace the result or the exception
			// being thrown.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return down;
	}
	
	@Override
	protected void updateProgress(long fileSize, int realRate, int sleepTime,
			boolean sleep) {
		
	}
	
	@Override
	public void sendFile() {
	}
	
	@Override
	public void releaseSocket() {
		SocketPool.getAttachPool().releaseSocket(su);
	}
	
	/**
	 * The send flag is only logged; the task is always removed.
	 */
	private void doFailure(boolean send) {
		logger.info("do failure..." + send);
		AttachRecvManage.getAffichePicInstance().remove(this);
	}
	
	@Override
	public void initStream() throws IOException {
		try {
			// su is the holder that recvFile later checks, returns and releases.
			su = SocketPool.getAttachPool().getSocket();
			if (su == null) {
				doFailure(!isRecv);
				return;
			}
			Socket socket = su.socket;
			is = socket.getInputStream();
			os = socket.getOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
			doFailure(!isRecv);
		}
	}

	/**
	 * Returns true when a new task was queued, and false when isInDowning reports the pair (id,
	 * attachmentId) already downloading; action and type are passed through unchanged.
	 */
	public static boolean downAffichePic(AfficheAttach affAttach, long action, String type){
		if (!AttachRecvManage.getAffichePicInstance().isInDowning(affAttach.id,affAttach.attachmentId)) {
			AfficheFileTransactionAdapter afficheFt = new AfficheFileTransactionAdapter(affAttach,type);
			AttachRecvManage.getAffichePicInstance().recvAffichePic(afficheFt,action);
			return true;
		}
		return false;
	}
	
	@Override
	public short getFileMsgType() {
		return 5;
	}

}
