/*
 * Moves a friend's feed background image to or from the attach server over a pooled socket. The
 * static helpers build a FeedBgFileTransation and hand it to the feed-background manager, which
 * later drives sendFile or recvFile. initStream must run first so that su, is and os are set. Each
 * transfer logs in and exchanges one fixed-size request and ack, then either uploads or writes the
 * incoming bytes to disk. Every outcome ends with removal from the manager, a database or server
 * update on success, and the socket either restored to the pool or released.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.feed.callback.FeedBgSetMessageCallback;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FeedBGData;
import com.ixvitro.bossmailQNew.feedDatabase.FeedBGDataDB;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.socket.SocketPool;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.socket.data.SMessageAttachRecvAck;
import com.ixvitro.bossmailQNew.socket.data.SMessageAttachRecvRequest;
import com.ixvitro.bossmailQNew.socket.data.SMessageAttachSendAck;
import com.ixvitro.bossmailQNew.socket.data.SMessageAttachSendRequest;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.MD5Util;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 传递朋友背景大图时的文件传输通道
 * @类名: FeedBGFileMsg
 */
public class FeedBGFileMsg extends AttachFileMsg {
	private final static Logger logger = Logger
			.getLogger(FeedAttachFileMsg.class);
	/**
	 * Left empty, so background transfers report no progress.
	 */
	@Override
	protected void updateProgress(long progressSize, int currentProgress,
			int tempCurrentProgress, boolean isRecv) {}
	/**
	 * Holds the transaction passed to the constructor with its own type, so feed-specific fields
	 * such as feedBgData can be reached.
	 */
	protected FeedBgFileTransation feedBgFt;
	/**
	 * Database helper, one per message, used in updateDataAfterRecv to record the downloaded path.
	 */
	protected FeedBGDataDB fbgDB;
	
	public FeedBGFileMsg(FeedBgFileTransation ft, long senderId) {
		super(ft, senderId);
		this.feedBgFt = ft;
		fbgDB = new FeedBGDataDB();
	}
	
	public FeedBGFileMsg(FeedBgFileTransation ft, long senderId,String absPath) {
		super(ft, senderId);
		this.feedBgFt = ft;
		fbgDB = new FeedBGDataDB();
		// Marks this instance as an upload, so initStream reports a missing socket through the
		// send-failure path.
		isRecv = false;
	}

	@Override
	protected String getRecvPath() {
		// type must parse as an int or this throws NumberFormatException; background transactions
		// carry "20". The folder comes from the type and the file name from the transaction's
		// name.
		String path = DataUtil.getFeedPathByType(Integer.parseInt(feedBgFt.type)) + fileNameOf(feedBgFt.name);
		// Records the target path on the transaction as a side effect; recvAttach calls this
		// before opening the file.
		feedBgFt.filePath = path;
		return path;
	}

	private static String fileNameOf(String name) {
		if (name == null)
			return null;
		// Keeps only the last path component, e.g. "a/b/bg.jpg" gives "bg.jpg". A null name gives
		// null, which the concatenation in getRecvPath turns into the text "null".
		return new File(name).getName();
	}

	private SMessageAttachSendAck sendFileSendRequest() throws IOException {
		// The MD5 of the whole local file goes into the request together with fileid and size.
		String md5 = MD5Util.getFileMD5(new File(ft.filePath));
		SMessageAttachSendRequest sasrRequest = new SMessageAttachSendRequest(
				GlobalData.currentAccount.person.personId, 0, feedBgFt.fileid,
				feedBgFt.size, md5,getFileMsgType());

		byte[] sasrRequestByte = sasrRequest.getByte();
		os.write(sasrRequestByte);

		SMessageAttachSendAck sasAck = new SMessageAttachSendAck();
		// A fresh ack's byte form is used only to size the buffer. readFully blocks until the
		// buffer is filled and throws EOFException if the stream ends first.
		byte[] sasAckByte = sasAck.getByte();
		new DataInputStream(is).readFully(sasAckByte);
		sasAck.convertBytes(sasAckByte);
		return sasAck;
	}

	@Override
	protected void updateDataAfterSend() {
		// The set-background notice carries fileid and size. An IOException is only printed, so
		// the transfer still counts as done.
		FeedBgSetMessageCallback fbsmCallBack = new FeedBgSetMessageCallback(feedBgFt.fileid,feedBgFt.size);
		FeedHandlerManager fhm = new FeedHandlerManager();
		try {
			fhm.sendFeedBgSet(feedBgFt.fileid,feedBgFt.size, fbsmCallBack);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendFile() {
		// initStream leaves su null when no socket was available, and it has already reported that
		// failure.
		if (su == null)
			return;
		// The finally block reads this flag: true returns the socket to the pool, false releases
		// it. Branches that leave it true return the socket even after calling doFailure.
		boolean isGoodSocket = true;
		try {
			// check login result.
			if (login() == 0) { // success to login to attach server.
				// send send-attach-request.
				SMessageAttachSendAck sasAck = sendFileSendRequest();
				logger.info("request send attach->SMessageAttachSendAck:"
						+ sasAck);
				// check send-attach-ack result.
				if (sasAck.mState == 0 || sasAck.mState == 3
						|| sasAck.mState == 4) { // success to get send request.
					// State 3 restarts from offset zero. States 0 and 4 resume from the server's
					// mStartFileSize.
					if (sasAck.mState == 3)
						rate = 0;
					else
						rate = sasAck.mStartFileSize;
					// If the server already holds every byte, e.g. size 1000 and offset 1000, no
					// upload runs and success is handled at once.
					if (rate >= feedBgFt.size) {
						AttachRecvManage.getFeedBGInstance().remove(this);
						updateDataAfterSend();
					} else {
						startTime = System.currentTimeMillis();
						isGoodSocket = uploadAttach();
						if (isGoodSocket) {
							// get update result.
							SMessageAck mackUpdateResult = new SMessageAck();
							byte[] updateResultByte = mackUpdateResult
									.getByte();
							// After the upload the server answers with one SMessageAck, where mAck
							// 0 means success.
							new DataInputStream(is).readFully(updateResultByte);
							mackUpdateResult.convertBytes(updateResultByte);
							logger.info("update result ack:"
									+ mackUpdateResult);
							if (mackUpdateResult.mAck == 0l) {
								// success to update attach.
								AttachRecvManage.getFeedBGInstance()
										.remove(this);
								updateDataAfterSend();
								isGoodSocket = true;
							} else {
								// update failure.
								SocketPool.getAttachPool().releaseSocket(
										su);
								doFailure(true);
								isGoodSocket = false;
							}
						} else {
							doFailure(true);
						}
					}
				} else if (sasAck.mState == 2) {
					// file size is bigger than max size. discard file.
					isGoodSocket = false;
					// In this state mStartFileSize carries the server's size limit, which the
					// toast shows.
					long maxSize = sasAck.mStartFileSize;
					((CrashApplication) GlobalData.appContext.getApplication())
							.sendShowToastMessage(GlobalData.globalContext
									.getResources().getString(
											R.string.file_cannot_bigger)
									+ DataUtil.getShowFileSizeString(maxSize));
					doFailure(true);
				} else if (sasAck.mState == 5) { // file had been sent.
					// Handled like a finished upload: the message is removed and the server is
					// notified.
					AttachRecvManage.getFeedBGInstance().remove(this);
					updateDataAfterSend();
				} else if (sasAck.mState == 10) { // drop.
					releaseSocket();
					isGoodSocket = false;
					doFailure(true);
				} else {
					logger.info("return value is error...");
					doFailure(true);
				}
			} else { // failure to login attach server.
				doFailure(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			// discard quikly.
			doFailure(true);
			isGoodSocket = false;
		} finally {
			if (isGoodSocket) {
				SocketPool.getAttachPool().restoreSocket(su);
			} else {
				releaseSocket();
			}
		}
	}

	/**
	 * 发送文件请求 .
	 * @throws IOException
	 */
	private SMessageAttachRecvAck sendAttachRecvRequest() throws IOException {
		SMessageAttachRecvRequest arRequest = new SMessageAttachRecvRequest(
				senderId, feedBgFt.fileid, rate,getFileMsgType());
		byte[] requestByte = arRequest.getByte();
		os.write(requestByte);

		SMessageAttachRecvAck sasAck = new SMessageAttachRecvAck();
		byte[] sarAckByte = sasAck.getByte();
		new DataInputStream(is).readFully(sarAckByte);
		sasAck.convertBytes(sarAckByte);
		logger.info("SMessageAttachRecvAck:" + sasAck + feedBgFt.fileid);
		return sasAck;
	}

	@Override
	protected void updateDataAfterRecv() {
		// Saves the path chosen in getRecvPath, keyed by id and fileid, then notifies listeners
		// with the background's contactid.
		fbgDB.setPath(ft.filePath, ft.id, ft.fileid);
		AttachRecvManage.getFeedBGInstance().noticeDownFeedBgSuccess(feedBgFt.feedBgData.contactid);
	}
	/** 接受文件消息 ，具体文件逻辑处理.
	 * @throws IOException
	 */
	@Override
	public void recvFile() throws IOException {
		logger.info("start recv attach file...");
		if (su == null)
			return;
		// Unlike sendFile, the finally block here only restores a good socket; failing branches
		// release it themselves.
		boolean isGoodSocket = true;
		try {
			// check login result.
			if (login() == 0) { // success to login to attach server.
				// send recv-attach-request.
				SMessageAttachRecvAck sarAck = sendAttachRecvRequest();
				// check send-attach-ack result.
				if (sarAck.mState == 1) {
					// server is offline.
					doFailure(false);
				} else if (sarAck.mState == 0) { // receive file.
					// A reported size below one byte is treated as a failed download.
					if (sarAck.mFileSize < 1) {
						releaseSocket();
						isGoodSocket = false;
						doFailure(false);
					} else {
						// The server's size replaces the local size before the space check.
						ft.size = sarAck.mFileSize;
						// check the free space on the sd card.
						long sdSize = FileUtil.getExternalStorageRealSize();
						// Only the remaining bytes must fit, e.g. size 5000 from offset 2000 needs
						// 3000 bytes free.
						if ((ft.size - sarAck.mStartFileSize) <= sdSize) {
							isGoodSocket = recvAttach(sarAck);
							if (isGoodSocket) {
								// receive file success.
								AttachRecvManage.getFeedBGInstance().remove(
										this);
								updateDataAfterRecv();
							} else {
								releaseSocket();
							}
						} else {
							// sdkard is not enough space.
							((CrashApplication) GlobalData.appContext
									.getApplication())
									.sendShowToastMessage(GlobalData.globalContext
											.getString(R.string.sdcard_is_full));
							// When space runs out, the message is dropped from the manager without
							// calling doFailure.
							AttachRecvManage.getFeedBGInstance().remove(this);
							releaseSocket();
							isGoodSocket = false;
						}
					}
				} else if (sarAck.mState == 2) { // file is uploadding in
													// another client.
					rate = sarAck.mStartFileSize;
				} else if (sarAck.mState == 4) { // is uploading file.
					long nowTime = System.currentTimeMillis();
					// 1*60*60*1000 is 3,600,000 ms. Past that, the message is only removed, and
					// the socket, still marked good, returns to the pool.
					if ((nowTime - startTime) > 1 * 60 * 60 * 1000) {
						// over one hour.
						AttachRecvManage.getFeedBGInstance().remove(this);
					} else {
						// check must be send next recv request but not start
						// recv
						// strategy.
						doFailure(false);
						// Within the hour, the failure is reported and the socket is released.
						releaseSocket();
						isGoodSocket = false;
					}
				} else if (sarAck.mState == 10) { // drop.
					// discard quikly.
					releaseSocket();
					isGoodSocket = false;
					doFailure(false);
				} else {
					logger.info("return value is error...");
					// discard quikly.
					releaseSocket();
					isGoodSocket = false;
					doFailure(false);
				}
			} else { // failure to login attach server.
				logger.info("login attach file server failure...");
				// discard quikly.
				releaseSocket();
				isGoodSocket = false;
				doFailure(false);
			}
		} catch (Exception e) {
			logger.error(ZzyUtil.dumpThrowable(e));
			// it has some error, discard quikly.
			releaseSocket();
			isGoodSocket = false;
			doFailure(false);
			e.printStackTrace();
		} finally {
			if (isGoodSocket)
				SocketPool.getAttachPool().restoreSocket(su);
		}
	}

	/**
	 * 接收附件.
	 */
	@Override
	protected boolean recvAttach(SMessageAttachRecvAck sarr) throws IOException {
		logger.info("recvAttach:->" + sarr);
		boolean flag = false;
		String recvPath = getRecvPath();
		long fileSize = sarr.mFileSize;
		OutputStream fileOutStream = null;
		try {
			// For a non-zero offset the file is opened in append mode, so bytes already on disk
			// stay and new data follows them. A download from offset zero replaces the file.
			fileOutStream = new FileOutputStream(new File(recvPath), sarr.mStartFileSize > 0);
			// The full mFileSize is passed, not the remaining byte count. The result becomes
			// recvFile's isGoodSocket.
			flag = writeSocketData(fileOutStream, fileSize);
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after printing, so recvFile's catch releases the socket and reports the
			// failure.
			throw e;
		} finally {
			if (fileOutStream != null)
				try {
					// The stream is closed whether or not the write succeeded. A close error is
					// only printed and does not change the result.
					fileOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return flag;
	}

	/**
	 * 释放Socket.
	 */
	@Override
	public void releaseSocket() {
		SocketPool.getAttachPool().releaseSocket(su);
	}
	/**
	 * 失败回调.
	 */
	private void doFailure(boolean isUp) {
		logger.info("do failure..." + isUp);
		// isUp is true for uploads and runs the send-failure hook, which is empty here. Both
		// directions then remove the message from the manager.
		if (isUp)
			updateDataAfterSendFailure();
		AttachRecvManage.getFeedBGInstance().remove(this);
	}

	protected void updateDataAfterSendFailure() {

	}

	@Override
	public void initStream() throws IOException {
		try {
			// Takes a socket from the shared attach pool; the is and os streams used by every
			// request here come from it.
			su = SocketPool.getAttachPool().getSocket();
			if (su == null) {
				// Reports a send failure for uploads and a receive failure for downloads. su stays
				// null, so sendFile and recvFile return at once.
				doFailure(!isRecv);
				return;
			}
			Socket socket = su.socket;
			is =  socket.getInputStream();
			os = socket.getOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
			doFailure(!isRecv);
		}
	}
	
	public static void downLoadFeedBg(FeedBGData feedBgData,long myid,String key){
		// A request for a background the manager already holds, matched by id and fileId, is
		// ignored.
		boolean inDowloading=AttachRecvManage.getFeedBGInstance().isInDowning(feedBgData.id, feedBgData.fileId);
		if(!inDowloading){
			// key becomes the transaction's name, whose last path component names the file on
			// disk.
			FeedBgFileTransation translation = new FeedBgFileTransation(feedBgData, key);
			AttachRecvManage.getFeedBGInstance().recv(translation, myid);
		}
	}
	
	public static void sendFeedBg(FeedBGData feedBgData,String absPath){
		// The same id and fileId check keeps a background from being queued twice for sending.
		boolean isSending=AttachRecvManage.getFeedBGInstance().isInDowning(feedBgData.id, feedBgData.fileId);
		if(!isSending){
			// absPath is passed in the key position, so it becomes the transaction's name.
			FeedBgFileTransation translation = new FeedBgFileTransation(feedBgData, absPath);
			AttachRecvManage.getFeedBGInstance().send(translation);
		}
	}
	@Override
	public String toString() {
		return "FeedBGFileMsg [feedBgFt=" + feedBgFt + ", fbgDB=" + fbgDB
				+ ", su=" + su + ", ft=" + ft + ", rate=" + rate
				+ ", senderId=" + senderId + ", recvIds=" + recvIds
				+ ", toCount=" + toCount + ", realRate=" + realRate + ", is="
				+ is + ", os=" + os + ", isStop=" + isStop + ", startTime="
				+ startTime + ", sleepTime=" + sleepTime + ", lastSleepTime="
				+ lastSleepTime + ", isRecv=" + isRecv + ", isExcuting="
				+ isExcuting + ", isBQDataLink=" + isBQDataLink + "]";
	}

	@Override
	public short getFileMsgType() {
		// Sent as the message type in both the send request and the receive request.
		return 8;
	}
}
