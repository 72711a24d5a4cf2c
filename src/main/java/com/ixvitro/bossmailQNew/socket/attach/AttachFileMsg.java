/*
 * Moves one attachment between the device and the attachment server over a pooled socket, in
 * either direction. initStream must run first to borrow a SocketUnit from the attach SocketPool
 * and bind is and os. login then authenticates at most once per socket, tracked on su.isLogined,
 * so a reused socket skips it. sendFile and recvFile each send a request, read a fixed-size ack
 * and branch on its mState to upload or download, resuming at the byte offset held in rate.
 * Outcomes go to AttachRecvManage (remove when finished or abandoned, sleep otherwise) and to the
 * FileTranslation row through FileTranslationDB; at the end the socket is either restored to the
 * pool or released.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.socket.SocketPool;
import com.ixvitro.bossmailQNew.socket.SocketUnit;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.socket.data.SMessageAttachLogin;
import com.ixvitro.bossmailQNew.socket.data.SMessageAttachRecvAck;
import com.ixvitro.bossmailQNew.socket.data.SMessageAttachRecvRequest;
import com.ixvitro.bossmailQNew.socket.data.SMessageAttachSendAck;
import com.ixvitro.bossmailQNew.socket.data.SMessageAttachSendRequest;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.MD5Util;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class AttachFileMsg extends AbsFileMsg {
	private static final Logger logger = Logger.getLogger("");
	/**
	 * Borrowed in initStream; at the end of sendFile or recvFile it is either handed back with
	 * restoreSocket or dropped with releaseSocket.
	 */
	protected SocketUnit su;//socket资源
	public AttachFileMsg(FileTranslation ft,long sleepTime) {
		super(ft,sleepTime, false);
	}
	public AttachFileMsg(FileTranslation ft,long sleepTime, String recvIds) {
		super(ft,sleepTime,recvIds, false);
	}

	/**
	 * Builds the download target from the type's folder, ft.name and the type's suffix, and stores
	 * it in ft.filePath so later database updates record it; a non-numeric ft.type throws
	 * NumberFormatException.
	 */
	protected String getRecvPath() {
		String preFolder=DataUtil.getPathByType(Integer.parseInt(ft.type));
		String filePath=preFolder+ft.name+DataUtil.getSuffixByType(Integer.parseInt(ft.type));
		ft.filePath=filePath;
		return filePath;
	}

	/**
	 * Type code sent in both send and receive requests: type 2 maps to 3, every other type to 1.
	 */
	public short getFileMsgType() {
		if(Integer.parseInt(ft.type)==2)
		{
			return 3;
		}
		return 1;
	}

	/**
	 * Returns 0 with no network traffic when this socket is already logged in; otherwise it
	 * returns the server's ack code, and only 0 marks the socket as logged in.
	 */
	protected long login() throws IOException {
		long result=0;
		if(!su.isLogined){
			SMessageAttachLogin loginRequest = new SMessageAttachLogin(GlobalData.currentAccount.singleName, GlobalData.currentAccount.password, (short)4);
			os.write(loginRequest.getByte());
			SMessageAck login_ack = new SMessageAck();
			byte[] bb = login_ack.getByte();
			// readFully blocks until the whole fixed-size ack arrives, or throws EOFException if
			// the stream ends first.
			new DataInputStream(is).readFully(bb);
			login_ack.convertBytes(bb);
			result = login_ack.mAck;
			su.isLogined = result == 0;
			logger.info("login attach server->SMessageAck:"+login_ack);
		}
		return result;
	}

	/**
	 * Writes the request header (sender, receiver count, file id, size, MD5 of the local file,
	 * type), then the receiver list, then blocks for the server's reply.
	 */
	private SMessageAttachSendAck sendFileSendRequest() throws IOException {
		//计算文件的MD5
		String md5=MD5Util.getFileMD5(new File(ft.filePath));
		byte [] bytes=new SMessageAttachSendRequest(GlobalData.currentAccount.person.personId, toCount, ft.fileid, ft.size, md5,getFileMsgType()).getByte();
		os.write(bytes);
		SendMessageBuilder smb=new SendMessageBuilder();
		// recvIds must be a comma-separated list of integers; an empty or non-numeric entry throws
		// NumberFormatException before anything is read back.
		String [] strs=recvIds.split(",");
		for(String s:strs)
		{
			smb.addNode(Integer.parseInt(s));
		}
		
		byte[] bb =smb.getBytes();
		// The last four bytes of the builder's output are dropped, so only the part before them is
		// written.
		byte [] sendBytes=Arrays.copyOfRange(bb, 0,bb.length-4);
		os.write(sendBytes);
		SMessageAttachSendAck ack=new SMessageAttachSendAck();
		byte[] bt=ack.getByte();
		new DataInputStream(is).readFully(bt);
		ack.convertBytes(bt);
		return ack;
	}

	/**
	 * Returns sendSocketData's result for ft.filePath; open and send errors are printed and
	 * rethrown, and the file stream is closed in either case.
	 */
	protected boolean uploadAttach() throws IOException {
		boolean flag=false;
		String path=ft.filePath;
		InputStream ist=null;
		try {
			ist=new FileInputStream(new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		try {
			flag= sendSocketData(ist);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally{
			if(ist!=null)
			{
				try {
					ist.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
		
	}

	/**
	 * 发送文件后数据的处理
	 * 1：将文件的情况下在服务器的情况拷贝到本地数据库
	 * 2：将数据发送给视图
	 */
	protected void updateDataAfterSend() {
		// The database is written only the first time the flag is set; the file view is notified
		// on every call.
		if(!ft.isDonwloaded)
		{
			ft.isDonwloaded=true;
			FileTranslationDB ftdb=new FileTranslationDB();
			ftdb.updateFileTranslation(ft);
		}
		
		AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
	}

	/**
	 * Uploads ft; isSuccess decides in finally whether su goes back to the pool (true) or is
	 * released (false).
	 */
	@Override
	public void sendFile() {
		// 为false时结束后释放socket，否则归还到连接池
		boolean  isSuccess=true;
		try {
			if (login() == 0) {// 连接附件服务器
				SMessageAttachSendAck ack=sendFileSendRequest();
				logger.info("request recv attach->SMessageAttachSendAck:"+ack);
				// 状态0、3、4时上传文件，状态3时从头开始上传
				if (ack.mState == 0||ack.mState==3||ack.mState==4) {
					// For states 0 and 4 the upload resumes at the server's offset, e.g.
					// mStartFileSize 4096 makes rate 4096.
					if(ack.mState==3)
						rate=0;
					else
						rate=ack.mStartFileSize;
					// When the server already holds every byte, e.g. offset 10000 for a 10000-byte
					// file, nothing is uploaded and the transfer is finished at once.
					if (rate >= ft.size) {
						AttachRecvManage.getAttachInstance().remove(this);
						updateDataAfterSend();
						isSuccess=true;
						return;
					}
					// Clears the downloaded flag in the database before upload starts, so an
					// interrupted upload is not recorded as complete.
					FileTranslationDB fdb =new FileTranslationDB();
					ft.isDonwloaded=false;
					fdb.updateFileTranslation(ft);
					
					startTime=System.currentTimeMillis();
					isSuccess = uploadAttach();
					// A false result returns without a remove or sleep call; the socket is
					// released in finally.
					if (!isSuccess) {
						return;
					}	
					// After the body the server sends one more SMessageAck; 0 finishes the
					// transfer, any other code puts it to sleep and releases the socket.
					SMessageAck ack_send = new SMessageAck();
					byte[] arr_ack =ack_send.getByte();
					new DataInputStream(is).readFully(arr_ack);
					ack_send.convertBytes(arr_ack);
					logger.info("update result ack:"+ack_send);
					if (ack_send.mAck == 0) {
						AttachRecvManage.getAttachInstance().remove(this);
						updateDataAfterSend();
						return;
					} else {
						
						isSuccess=false;
						AttachRecvManage
								.getAttachInstance().sleep(this);
						return;
					}
				} else if (ack.mState == 2) {
					isSuccess=false;
					// In state 2, mStartFileSize holds the size limit shown in the toast rather
					// than an offset, and the transfer is dropped.
					long size=ack.mStartFileSize;
					CrashApplication crashApp=(CrashApplication)GlobalData.appContext.getApplication();
					crashApp.sendShowToastMessage(GlobalData.globalContext.getResources().getString(R.string.file_cannot_bigger)+DataUtil.getShowFileSizeString(size));
					AttachRecvManage
							.getAttachInstance().remove(this);
					AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
					return;
				}
				else if(ack.mState==5)
				{
					// State 5 is handled like a finished upload and the socket stays reusable.
					AttachRecvManage.getAttachInstance().remove(this);
					updateDataAfterSend();
					return;
				}
				else if(ack.mState==10)
				{
					// State 10 drops the transfer without touching its record and releases the
					// socket.
					isSuccess=false;
					AttachRecvManage
					.getAttachInstance().remove(this);
					return;
				}
				else {
					// An unknown state leaves isSuccess true, so the socket still returns to the
					// pool.
					logger.info("return value is error...");
					AttachRecvManage
							.getAttachInstance().sleep(this);
					return;
				}
			} else {
				logger.info("login attach file server failure...");
				isSuccess=false;
				AttachRecvManage.getAttachInstance().sleep(this);
			}
		} catch (Exception e) {
			// After an exception the socket is released, and the transfer is queued to retry.
			isSuccess=false;
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			AttachRecvManage.getAttachInstance().sleep(this);
		}
		finally{
			if(!isSuccess)
			{
				releaseSocket();
			}
			else
			{
				SocketPool.getAttachPool().restoreSocket(su);
			}
		}
	}

	/**
	 * Asks for ft.fileid from senderId starting at the current rate offset, then blocks for the
	 * fixed-size reply.
	 */
	private SMessageAttachRecvAck sendAttachRecvRequest() throws IOException{
		byte[] bytes=new SMessageAttachRecvRequest(
				senderId, ft.fileid, rate,getFileMsgType()).getByte();
		os.write(bytes);
		SMessageAttachRecvAck ack=new SMessageAttachRecvAck();
		byte[] bt=ack.getByte();
		new DataInputStream(is).readFully(bt);
		ack.convertBytes(bt);
		logger.info("SMessageAttachRecvAck:"+ack+ft.fileid);
		return ack;
	}

	protected boolean recvAttach(SMessageAttachRecvAck ack) throws IOException {
		logger.info("recvAttach:->"+ack);
		String filePath=getRecvPath();

		if(!ft.type.equals("5"))//类型5不更新数据库
		{
			FileTranslationDB fdb=new FileTranslationDB();
			fdb.updateFileTranslation(ft);
		}
		OutputStream ost=null;
		boolean isSuccess=false;
		try {
			// Append mode keeps any partial file already on disk, so received bytes continue after
			// it.
			ost=new FileOutputStream(new File(filePath),true);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		try {
			// ack.mFileSize is passed through to writeSocketData; errors are rethrown after
			// printing and the stream is closed in finally.
			isSuccess=writeSocketData(ost,ack.mFileSize);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally{
			if(ost!=null)
			{
				try {
					ost.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Unlike updateDataAfterSend, this writes the downloaded flag to the database on every call
	 * before notifying the view.
	 */
	protected void updateDataAfterRecv() {
		ft.isDonwloaded=true;
		FileTranslationDB fdb=new FileTranslationDB();
		fdb.updateFileTranslation(ft);
		AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
	}

	/**
	 * Downloads ft; isReleased records whether the socket was already released, and finally
	 * restores it to the pool only when it was not.
	 */
	@Override
	public void recvFile() throws IOException
	{
		logger.info("start recv attach file...");
		boolean isReleased=false;
		try {
			long login_result = login();
			if (login_result == 0) {
				SMessageAttachRecvAck ack = sendAttachRecvRequest();
				// State 1 puts the transfer to sleep but keeps the socket, which finally returns
				// to the pool.
				if (ack.mState == 1) {
					AttachRecvManage.getAttachInstance().sleep(this);
					return;
				} else if (ack.mState == 0) {// 执行数据下载
					if (ack.mFileSize < 1) {// 不需要下载
						releaseSocket();
						isReleased=true;
						AttachRecvManage.getAttachInstance().sleep(this);
					} else {//进行下载
						long byteSize = FileUtil.getExternalStorageRealSize();
						// Only the bytes still missing are checked against free storage, e.g. a
						// 10000-byte file resumed at 4000 needs more than 6000 free bytes.
						if(ft.size-ack.mStartFileSize> byteSize)
						{
							((CrashApplication) GlobalData.appContext
									.getApplication()).sendShowToastMessage(GlobalData.globalContext.getString(R.string.sdcard_is_full));
							AttachRecvManage.getAttachInstance().remove(this);
							AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
							releaseSocket();
							isReleased=true;
							return;
						}
						FileTranslationDB fdb=new FileTranslationDB();
						ft.isDonwloaded=false;
						// The flag is cleared in the database by id before writing, so an
						// interrupted download is not shown as complete.
						fdb.setIsDownById(ft.id, false);
						boolean flag = recvAttach(ack);
						if (flag) {
							AttachRecvManage.getAttachInstance().remove(this);
							updateDataAfterRecv();
							return;
						} else {
							// A failed write returns with no remove or sleep call, and the socket
							// goes back to the pool.
							return;
						}
					}
				} else if (ack.mState == 2) {//继续执行下载
					// State 2 only stores the server's offset in rate for a later request; the
					// socket is returned to the pool.
					rate=ack.mStartFileSize;
					return;
				} else if(ack.mState==4)//文件在服务器上已删除。
				{
					long lastSleepTime=this.startTime;
					long nowTime = System.currentTimeMillis();
					// After more than one hour (3600*1000 ms) since startTime the file is marked
					// as not on the server and dropped with the socket kept; sooner, the transfer
					// sleeps and the socket is released.
					if((nowTime-lastSleepTime)>3600*1000)
					{
						FileTranslationDB fdb=new FileTranslationDB();
						ft.isOnServer=false;
						fdb.setIsOnServerById(ft.id, false);
						AttachRecvManage.getAttachInstance().remove(this);
						AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
					}
					else
					{
						AttachRecvManage.getAttachInstance()
						.sleep(this);
						releaseSocket();
						isReleased=true;
						return;
					}
				}
				else if (ack.mState==10)
				{
					// No early return here; finally sees isReleased and skips the restore.
					releaseSocket();
					isReleased=true;
					AttachRecvManage.getAttachInstance()
					.sleep(this);
				}
				else {
					logger.info("return value is error...");
					releaseSocket();
					isReleased=true;
					AttachRecvManage
							.getAttachInstance().sleep(this);
					return;
				}
			} else {
				logger.info("login attach file server failure...");
				releaseSocket();
				isReleased=true;
				AttachRecvManage.getAttachInstance().sleep(this);
				return;
			}
		} catch (Exception e) {
			logger.error(ZzyUtil.dumpThrowable(e));
			releaseSocket();
			isReleased=true;

			AttachRecvManage.getAttachInstance().sleep(this);
			e.printStackTrace();
		}
		finally{
			if(!isReleased)
			{
				SocketPool.getAttachPool().restoreSocket(su);
			}
		}
	}

	/**
	 * Discards su through the attach pool instead of returning it for reuse.
	 */
	public void releaseSocket() {
		SocketPool.getAttachPool().releaseSocket(su);
	}
	/**
	 * Must run before sendFile or recvFile; throws IOException when the pool gives no socket,
	 * leaving is and os unset.
	 */
	@Override
	public void initStream() throws IOException 
	{
		su=SocketPool.getAttachPool().getSocket();
		
		if(su==null)
			throw new IOException("new socket failure");
		
		Socket s=su.socket;
		is=s.getInputStream();
		os=s.getOutputStream();
	}
	@Override
	public String toString() {
		return "AttachFileMsg [su=" + su + ", ft=" + ft + ", rate="
				+ rate + ", senderId=" + senderId + ", recvIds=" + recvIds
				+ ", toCount=" + toCount + ", realRate=" + realRate + ", is="
				+ is + ", os=" + os + ", isStop=" + isStop + ", startTime="
				+ startTime + ", sleepTime=" + sleepTime + ", lastSleepTime="
				+ lastSleepTime + ", isSend=" + isRecv + "]";
	}

	/**
	 * Empty here; AttachPicMsg overrides it to prepare a thumbnail.
	 */
	protected void doBeforeSend() {
	}
	
}
