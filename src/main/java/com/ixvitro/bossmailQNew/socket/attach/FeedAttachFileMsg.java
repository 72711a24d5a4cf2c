/*
 * Carries out one feed attachment upload or download over a connection taken from the shared
 * attach socket pool. initStream takes a socket and opens its streams. sendFile then logs in,
 * sends a request that includes the file's MD5, and branches on the server's state code before
 * uploading from the offset the server returns. recvFile logs in, asks for the file from the
 * current rate offset, checks free storage and appends the bytes to a file under the feed
 * directory. Results go to the feed attachment instance of AttachRecvManage, which removes the
 * message and notifies listeners. In each finally block the socket is either restored to the pool
 * or released.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.feedDatabase.FeedAttachDB;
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

public class FeedAttachFileMsg extends AttachFileMsg{
	private static final Logger logger = Logger.getLogger(FeedAttachFileMsg.class);
	//用来保存feed附件的数据更新
	protected FeedFileTransactionAdapter feedFt;
	protected FeedAttachDB fdb;
	
	public FeedAttachFileMsg(FeedFileTransactionAdapter ft, long id) {
		super(ft, id);
		feedFt = ft;
		fdb = new FeedAttachDB();
	}
	
	/**
	 * Sets isRecv to false so that a failure in initStream is reported as a failed send.
	 */
	public FeedAttachFileMsg(FeedFileTransactionAdapter ft, long id, String tag) {
		super(ft, id);
		feedFt = ft;
		fdb = new FeedAttachDB();
		isRecv = false;
	}

	@Override
	protected String getRecvPath() {
    	String name = feedFt.name;
    	// Rejects any name that contains a path separator, as well as "." and "..". For example,
    	// "a/b" has the last segment "b", so it fails the check, and the file can only be written
    	// directly inside the feed directory.
    	if (name != null && (!name.equals(new File(name).getName())
    			|| name.equals(".") || name.equals(".."))) {
    		throw new IllegalArgumentException("invalid feed file name: " + name);
    	}
    	// The type must be numeric text, otherwise parseInt throws. Storing filePath here is what
    	// updateDataAfterRecv later reads.
    	String path = DataUtil.getFeedPathByType(Integer.parseInt(feedFt.type)) + name;
    	feedFt.filePath = path;
    	return path;
	}
	

	/**
	 * 返回动态附件的类型
	 */
	@Override
	public short getFileMsgType() {
		// A type of "1" gives 7 and any other number gives 2. This value goes into both the send
		// request and the receive request.
		if (Integer.parseInt(ft.type) == 1){
			return 7;
		} else {
			return 2;
		}
	}
	
    private SMessageAttachSendAck sendFileSendRequest() throws IOException {
    	File f = new File(ft.filePath);
    	// Hashes the whole local file before anything is written to the socket.
    	String md5 = MD5Util.getFileMD5(f);
    	SMessageAttachSendRequest sas = new SMessageAttachSendRequest(
    			GlobalData.currentAccount.person.personId, 0, feedFt.fileid,
    			feedFt.size, md5, getFileMsgType());
    	byte[] sasByte = sas.getByte();
    	os.write(sasByte);
    	SMessageAttachSendAck saa = new SMessageAttachSendAck();
    	byte[] b = saa.getByte();
    	// DataInputStream does no buffering of its own, so wrapping is anew for each read consumes
    	// only the ack's fixed byte length. readFully blocks until those bytes arrive, or throws
    	// at end of stream.
    	new DataInputStream(is).readFully(b);
    	saa.convertBytes(b);
    	return saa;
    }
    
	@Override
	protected void updateDataAfterSend() {
		logger.info("updateDataAfterSend send feed attach success : attach = " + feedFt.feedAttach);
		// Marks the row as done by feedAttach.fileId, then notifies the feed listeners with the
		// same id.
		fdb.setIsDownSuccess(feedFt.feedAttach.fileId);
		AttachRecvManage.getFeedAttachInstance().noticeSendFeedAttachSuccess(feedFt.feedAttach.fileId);
	}

	protected void updateDataAfterSendFailure(){
		logger.info("updateDataAfterSendFailure send feed attach failure : attach = " + feedFt.feedAttach);
		AttachRecvManage.getFeedAttachInstance().noticeSendFeedAttachFailure(feedFt.feedAttach.fileId);
	}

	@Override
	public void sendFile() {
    	if (su == null){
    		return;
    	}
		// b chooses the finally branch: when true, su is restored to the pool; when false, it is
		// released.
		boolean b = true;
		try {
			//文件开始发送发送登录消息给服务器
			if (login() != 0) {
				doFailure(true);
				return;
			}
			//登录服务器成功后发送附近发送请求
			SMessageAttachSendAck ack = sendFileSendRequest();
			logger.info("request send attach->SMessageAttachSendAck:" + ack);
            // States 0, 3 and 4 go on to upload; every other state ends here.
            if (ack.mState != 0 && ack.mState != 3 && ack.mState != 4) {
            	 if (ack.mState == 2) {
            		b = false;
            		// In state 2, mStartFileSize carries the size limit that the toast shows.
            		long maxSize = ack.mStartFileSize;
            		String error = GlobalData.globalContext.getResources().getString(R.string.file_cannot_bigger) + DataUtil.getShowFileSizeString(maxSize);
            		((CrashApplication) GlobalData.appContext.getApplication()).sendShowToastMessage(error);
            		doFailure(true);
            		return;
            	
            	} else if (ack.mState == 5){
            		// State 5 is handled as already complete: success is reported with no upload.
            		AttachRecvManage.getFeedAttachInstance().remove(this);
            		updateDataAfterSend();
            		return;
            	
            	} else if (ack.mState == 10){
            		b = false;
            		doFailure(true);
            		return;
            		
            	} else {
            		logger.info("return value is error...");
            		doFailure(true);
            		return;
            	}
            } 
            //状态3时从头开始发送，否则从服务器返回的位置继续发送
    		rate = ack.mState == 3 ? 0 : ack.mStartFileSize;
    		// When the server's offset is already at or beyond the file size, nothing is left to
    		// send and success is reported.
    		if (rate < feedFt.size) {
    			startTime = System.currentTimeMillis();
    			b = uploadAttach();
    			if (b) {
    				//文件发送成功后从发送端读取服务器回复的状态消息
    				SMessageAck a = new SMessageAck();
		    		byte[] ack2 = a.getByte();
		    		new DataInputStream(is).readFully(ack2);
		    		a.convertBytes(ack2);
		    		logger.info("update result ack:" + a);
		    		// Only an mAck of 0 counts as success after the upload; any other value fails
		    		// the send and releases su.
		    		if (a.mAck == 0) {
		    			//文件完成发送后通知文件管理类相关操作，并更改发送列表中的数据
		    			AttachRecvManage.getFeedAttachInstance().remove(this);
		    			//更新文件发送成功或者发送失败改变其中的值
		    			updateDataAfterSend();
		    			return;
		    		} else {
		    			b = false;
		    			doFailure(true);
		    			return;
		    		}
		    	} else {
		    		doFailure(true);
		    		return;
		    	}
    		} else {
    			AttachRecvManage.getFeedAttachInstance().remove(this);
    			updateDataAfterSend();
    			return;
    		}
    	} catch (Exception e){
    		e.printStackTrace();
    		logger.error(ZzyUtil.dumpThrowable(e));
    		doFailure(true);
    		b = false;
    	} finally {
    		//当前的文件对象socket链接解锁
    		if (b) {
		    	SocketPool.getAttachPool().restoreSocket(su);
    		} else {
    			releaseSocket();
    		}
    	}
	}

	/**
	 * 文件接收请求
	 * @throws IOException
	 */
    private SMessageAttachRecvAck sendAttachRecvRequest() throws IOException {
		// rate is sent as the offset to resume from, so a repeated attempt asks only for the bytes
		// still missing.
		SMessageAttachRecvRequest request = new SMessageAttachRecvRequest(senderId,
                feedFt.fileid, rate, getFileMsgType());
 		byte[] reqByte = request.getByte();
		os.write(reqByte);
    	SMessageAttachRecvAck ack = new SMessageAttachRecvAck();
    	byte[] b = ack.getByte();
    	new DataInputStream(is).readFully(b);
    	ack.convertBytes(b);
    	logger.info("SMessageAttachRecvAck:" + ack + feedFt.fileid);
    	return ack;
    }
    
    @Override
    protected void updateDataAfterRecv(){
    	// ft.filePath was set by getRecvPath during recvAttach, so it is the path the bytes were
    	// written to.
    	fdb.setPath(ft.filePath, ft.id);
    	AttachRecvManage.getFeedAttachInstance().noticeDownFeedAttachSuccess(feedFt.id,feedFt.filePath
    			, Short.parseShort(feedFt.type));
    }
    
    @Override
    protected void updateProgress(long fileId, int rate, int total,
    		boolean isFail) {
    	// Failed updates are dropped; the rest reach the feed listeners keyed by feedFt.id.
    	if (!isFail){
    		AttachRecvManage.getFeedAttachInstance().noticeDownFeedAttachProgress(feedFt.id,
    					rate, (short)total);
    	}
    }
	
    /**
     * 接收附件
     * @throws IOException 
     */
    @Override
    public void recvFile() throws IOException {
    	logger.info("start recv attach file...");
    	if (su == null){
    		return;
    	}
    	// The finally block hands su back to the pool once login has been tried, unless su was released.
    	boolean released = false;
    	try {
    		if (login() == 0) {
    			SMessageAttachRecvAck ack = sendAttachRecvRequest();
    			// State 1 fails the download without releasing, so finally restores su.
    			if (ack.mState == 1){
    				doFailure(false);
    				return;
    			}
    			//如果对方附件有当前请求的附件就开始接收附件
    			if (ack.mState == 0) {
    				// A reported size below 1 is handled as a failure.
    				if (ack.mFileSize < 1){
    					releaseSocket();
    					released = true;
    					doFailure(false);
    				}else {
    					ft.size = ack.mFileSize;
    					long realSize = FileUtil.getExternalStorageRealSize();
					// Only the remaining bytes must fit. For example, a size of 10 MB with a start
					// of 4 MB needs 6 MB free.
					if (ft.size - ack.mStartFileSize <= realSize) {
						// When recvAttach returns false, this method neither removes the message
						// nor reports anything.
						if (recvAttach(ack)) {
							// 通知文件下载完成
							AttachRecvManage.getFeedAttachInstance().remove(
									this);
							updateDataAfterRecv();
						}
					} else {
						((CrashApplication) GlobalData.appContext
								.getApplication()).sendShowToastMessage(GlobalData.globalContext
								.getString(R.string.sdcard_is_full));
						AttachRecvManage.getFeedAttachInstance().remove(this);
						releaseSocket();
						released = true;
						return;
					}
				}
    				return;
    			} else {
    				if (ack.mState == 2) {
    					// State 2 records the server's offset as rate and keeps the message
    					// queued, with no failure reported.
    					rate = ack.mStartFileSize;
    					return;
    				} else if (ack.mState == 4){
        				// After more than 3,600,000 ms (one hour) since startTime, the message is
        				// removed silently and su is restored rather than released.
        				long diff = System.currentTimeMillis() - startTime;
        				long failureCount = 1000 * 60 * 60;
        				if (diff > failureCount){
        					AttachRecvManage.getFeedAttachInstance().remove(this);
            				return;
        				}
        				doFailure(false);
    					releaseSocket();
    					released = true;
    					return;
    				} else if (ack.mState == 10){
    					releaseSocket();
    					released = true;
    					doFailure(false);
    					return;
    				} else {
    					logger.info("return value is error...");
    					releaseSocket();
    					released = true;
    					doFailure(false);
    					return;
    				}
    			}
    		} else {
    			logger.info("login attach file server failure...");
    			releaseSocket();
    			released = true;
    			doFailure(false);
    			return;
    		}
    	} catch (Exception e) {
        	logger.error(ZzyUtil.dumpThrowable(e));
    		releaseSocket();
    		released = true;
    		doFailure(false);
    		e.printStackTrace();
    		return;
		} finally {
			//当前的文件对象socket链接解锁
			if (!released) {
	    		SocketPool.getAttachPool().restoreSocket(su);
			}
		}
    }
    
    /**
     * @param ack
     * @throws IOException
     */
    @Override
    protected boolean recvAttach(SMessageAttachRecvAck ack) throws IOException {
    	logger.info("recvAttach:->" + ack);
        String path = getRecvPath();
        OutputStream out = null;
        try {
	        // Append mode lets a resumed download add to the bytes already on disk, matching the
	        // offset sent in the request.
	        out = new FileOutputStream(new File(path), true);
	        return writeSocketData(out, ack.mFileSize);
        } catch (IOException e){
        	e.printStackTrace();
        	// Rethrowing sends control to recvFile's catch, which releases the socket and reports
        	// the failure.
        	throw e;
        } finally {
        	try {
	        	if (out != null){
	                out.close();
	            }
        	} catch (IOException e){
        		e.printStackTrace();
        	}
        }
    }
    
    @Override
    public void releaseSocket() {
    	SocketPool.getAttachPool().releaseSocket(su);
    }
    
    /**
     * Listeners are told only about failed sends; a failed receive is just removed from the feed
     * attachment pool.
     */
    private void doFailure(boolean isSend){
    	logger.info("do failure..." + isSend);
    	if (isSend){
    		updateDataAfterSendFailure();
    	} 
    	AttachRecvManage.getFeedAttachInstance().remove(this);
    }
	
    //从连接池遍历一个socket链接
    @Override
    public void initStream() throws IOException {
    	try {
    		su = SocketPool.getAttachPool().getSocket();
    		// When the pool has no socket, su stays null, and sendFile or recvFile then returns at
    		// once.
    		if (su == null){
    			doFailure(!isRecv);
    			return;
    		}
	    	Socket s = su.socket;
	    	is = s.getInputStream();
			os = s.getOutputStream();
    	} catch (Exception e){
    		e.printStackTrace();
    		doFailure(!isRecv);
    	}
    }
    
    /***
     * ----------------------------------------test code---------------------------------
     * 测试动态附件下载
     */
    public static void testDownload(){
    	FeedAttach fa = new FeedAttach();
    	fa.name = "475346_1388388025";
    	fa.fileId = 1388388025;
    	fa.picSize = new File(fa.picPath).length();
    	fa.type = 1;
    	fa.id = 200;
    	FeedFileTransactionAdapter ft = new FeedFileTransactionAdapter(fa);
    	AttachRecvManage.getFeedAttachInstance().recv(ft, GlobalData.currentAccount.person.personId);
    }
    
    public static void testUpload(){
    	FeedAttach fa = new FeedAttach();
    	long time = System.currentTimeMillis() / 1000;
    	fa.picPath = FileUtil.getExternalStorageDirectory() + "/task.png";
    	fa.name = GlobalData.currentAccount.person.personId + "_" + time ;
    	// fileId is the part of the name after the underscore, so a name of "42_1000" gives 1000.
    	fa.fileId = Long.valueOf(fa.name.split("_")[1]);
    	fa.picSize = new File(fa.picPath).length();
    	fa.type = 1;
    	fa.id = 100;
    	FeedFileTransactionAdapter ft = new FeedFileTransactionAdapter(fa);
    	AttachRecvManage.getFeedAttachInstance().send(ft);
    }
    
    public static void downLoadFeedBg(FeedAttach f, long feedId){
    	FeedFileTransactionAdapter adapter = new FeedFileTransactionAdapter(f);
    	// Background images go through the background instance, with feedId passed as the
    	// senderId.
    	AttachRecvManage.getFeedBGInstance().recv(adapter, feedId);
    }
    
    public static void downLoadFeedAttach(FeedAttach f, long receiverId){
    	FeedFileTransactionAdapter adapter = new FeedFileTransactionAdapter(f);
    	AttachRecvManage.getFeedAttachInstance().recv(adapter, receiverId);
    }
    
    public static void downLoadSmallFeedAttach(FeedAttach f, long receiverId){
    	FeedFileTransactionAdapter adapter = new FeedFileTransactionAdapter(f);
    	AttachRecvManage.getFeedAttachInstance().recvSmallPic(adapter, receiverId);
    }
    
    public static void sendFeedAttach(FeedAttach f){
    	FeedFileTransactionAdapter adapter = new FeedFileTransactionAdapter(f);
    	AttachRecvManage.getFeedAttachInstance().send(adapter);
    }
    
    
	
	@Override
	public String toString() {
		return "AttachFileMsg [su=" + su + ", ft=" + ft + ", rate="
				+ rate + ", senderId=" + senderId + ", recvIds=" + recvIds
				+ ", toCount=" + toCount + ", realRate=" + realRate + ", is="
				+ is + ", os=" + os + ", isStop=" + isStop+ ", startTime=" + startTime + ", sleepTime=" + sleepTime
				+ ", lastSleepTime=" + lastSleepTime + ", isSend=" + isRecv + "]";
	}

	
}
