/*
 * Downloads one notice attachment over a pooled connection. downAfficheFile queues a transfer
 * unless the same attachment is already downloading. initStream borrows a unit from the attachment
 * pool and takes its streams. recvFile logs in, asks for the file from the current rate, and acts
 * on the server's state code: receive into a file with an unused name, record a resume offset, or
 * give up. On both success and failure AttachRecvManage drops the transfer and AfficheNotify is
 * told.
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
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

public class AfficheFileMsg extends AttachFileMsg{
	private static final Logger logger = Logger
	.getLogger(FeedAttachFileMsg.class);
	protected AfficheFileTransactionAdapter afficheFt;
	
	public AfficheFileMsg(AfficheFileTransactionAdapter ft, long senderId) {
		super(ft, senderId);
		this.afficheFt = ft;
	}
	
	/**
	 * 当收到文件已存在后需要将文件存到的路径(目录不存在则创建)
	 */

	@Override
	protected String getRecvPath() {
		// The target directory is "other" plus a sub-directory FileTypeUtil picks from the file
		// name; DataUtil creates it if missing.
		return DataUtil.mkDirs("other"+File.separator+FileTypeUtil.getDirByFileName(this.afficheFt.name));
	}
	
	/**
	 * The request carries the sender, the file id, the current rate as start offset, and this
	 * message type. The reply is read as a fixed number of bytes, sized by a fresh ack's byte
	 * array, then decoded.
	 */
	private SMessageAttachRecvAck sendAttachRecvRequest() throws IOException{
		SMessageAttachRecvRequest aReq = new SMessageAttachRecvRequest(senderId,afficheFt.fileid,rate,getFileMsgType());
   		byte[] sendBytes = aReq.getByte();
   		os.write(sendBytes);
   		
   		//获取返回数据
   		SMessageAttachRecvAck ackObj = new  SMessageAttachRecvAck();
   		byte[] recvBytes = ackObj.getByte();
   		new DataInputStream(is).readFully(recvBytes);
   		ackObj.convertBytes(recvBytes);
   		logger.info("SMessageAttachRecvAck:"+ackObj+afficheFt.fileid);
   		return ackObj;
	}
	@Override
	protected void updateDataAfterRecv() {
		AfficheAttachDB afficheAttachDB = new AfficheAttachDB();
		afficheFt.afficheAttache.path = this.afficheFt.filePath;
		afficheFt.afficheAttache.name = this.afficheFt.name;
		afficheAttachDB.updateAfficheAttach(afficheFt.afficheAttache);
		AfficheNotify.getInstance().notifyAttachDown(afficheFt.afficheAttache);
	}
	
	public void recvFile() throws IOException {
		logger.info("start recv attach file...");
		// With no unit, initStream has already reported the failure.
		if(su == null)return;
		SMessageAttachRecvAck ackObj = null;
		try {
			long retVal = login();
			if(retVal == 0){
				 ackObj = sendAttachRecvRequest();
				if(ackObj.mState == 1){//已接收完成
					doFailure(false);
				}else if(ackObj.mState == 0){//接收附件
					if(ackObj.mFileSize<1){//文件大小有问题
						releaseSocket();
						doFailure(false);
					}else{
						// The server's size replaces the stored one. The disk check only needs the
						// bytes still to come: a 5 MB file starting at 2 MB needs 3 MB free.
						this.ft.size = ackObj.mFileSize;
						long diskFreeSize = FileUtil.getExternalStorageRealSize();
						long attachSize = ft.size - ackObj.mStartFileSize;
						if(attachSize > diskFreeSize){//sdcard剩余空间不足以下载此附件
							((CrashApplication)GlobalData.appContext.getApplication()).sendShowToastMessage(GlobalData.globalContext.getString(R.string.sdcard_is_full));
							AttachRecvManage.getAfficheFileInstance().remove(this);
							releaseSocket();
						}else{						
							boolean isSuc = recvAttach(ackObj);
							if(isSuc){
								//接收附件完成
								AttachRecvManage.getAfficheFileInstance().remove(this);
								updateDataAfterRecv();
							}
						}
					}
				}else if(ackObj.mState == 2){//接收了一半数据被断开
					// State 2 only records the server's offset; a later request sends it as the
					// start position.
					this.rate = ackObj.mStartFileSize;
				}else if(ackObj.mState == 4){//消息的状态为接收入库等待接收
					  if((System.currentTimeMillis()-startTime) > 60*60*1000){
						  //下载失败处理
						  doFailure(false);
					  }else{
						  doFailure(false);
						  releaseSocket();
					  }
				}else if(ackObj.mState == 10){//有附件在下载
					  releaseSocket();
					  doFailure(false);
				}else{
					logger.info("return value is error...");
					releaseSocket();//在所有地方都需要释放该socket
					doFailure(false);
				}
			}else{
				logger.info("login attach file server failure...");
				releaseSocket();
				doFailure(false);
			}
		} catch (Exception e) {
			logger.error(ZzyUtil.dumpThrowable(e));
			releaseSocket();
			doFailure(false);
			e.printStackTrace();
		} finally {
			 // Runs on every path once the null check has passed. restoreSocket ignores a unit
			 // that is no longer in the pool.
			 SocketPool.getAttachPool().restoreSocket(this.su);
		}
	}
	@Override
	protected boolean recvAttach(SMessageAttachRecvAck ackObj) throws IOException {
		logger.info("recvAttach:->"+ackObj);
		String fileDir = getRecvPath();
		// Only the last path segment of the name is kept, and the canonical-path check below
		// rejects any name that still resolves outside the directory.
		String baseName = new File(this.afficheFt.name).getName();
		String dirPath = new File(fileDir).getCanonicalPath() + File.separator;
		String prefixFileName = baseName;
		int indexDot = baseName.lastIndexOf(".");
		// Picks the first unused name: report.pdf, then report(1).pdf, report(2).pdf and so on. A
		// name with no dot, or only a leading dot, gets the number appended at the end. A resumed
		// download (rate above 0) keeps the name itself, the partial file it continues.
		for(int i=0;;i++){
			if(i>0){
				if(indexDot>0){
					prefixFileName = baseName.substring(0,indexDot)+"("+i+")"+baseName.substring(indexDot);
				}else{
					prefixFileName = baseName+"("+i+")";
				}
			}			
			this.afficheFt.filePath = fileDir + File.separator + prefixFileName;
			File checkFile = new File(this.afficheFt.filePath);
			if(!checkFile.getCanonicalPath().startsWith(dirPath)){
				throw new IOException("invalid file name:"+prefixFileName);
			}
			if(!checkFile.exists() || rate > 0)break;
		}
		//更新真实文件名
		this.afficheFt.name = prefixFileName;
		OutputStream os = null;
		try {
			 // Opened in append mode: a new download starts from the empty file the loop above
			 // picked, a resumed one continues its partial file.
			 os = new FileOutputStream(new File(this.afficheFt.filePath), true);
		    	 // Copies until mFileSize bytes are counted in rate, and returns false if the
		    	 // transfer is stopped midway.
		    	 return writeSocketData(os, ackObj.mFileSize);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Closes the unit's connection through the pool instead of returning it open.
	 */
	public void releaseSocket(){
		 SocketPool.getAttachPool().releaseSocket(this.su);
	}
	
	protected void updateProgress(long bqPushId,int realRate,int type,boolean isSend){
	}
	
	public void sendFile() {
	}
	/**
	 * 附件下载失败的处理
	 */
	private void doFailure(boolean isSendFailure){
		// The flag is only logged. The transfer is dropped from the manager and listeners are
		// told.
		logger.info("do failure..."+isSendFailure);
		AttachRecvManage.getAfficheFileInstance().remove(this);
		final AfficheNotify afficheNotify = AfficheNotify.getInstance();
		afficheNotify.notifyAttachDown(this.afficheFt.afficheAttache);
	}

	public void initStream() throws IOException {
		try {
			// getSocket can wait for a free unit. A null unit or any exception reports failure and
			// leaves the streams unset.
			this.su = SocketPool.getAttachPool().getSocket();
			if(this.su == null){
				doFailure(!isRecv); 
				return;
			}
		  Socket socket = su.socket;
		  this.is = socket.getInputStream();
		  this.os = socket.getOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
			doFailure(!isRecv);
		  }
	}
	@Override
	public short getFileMsgType() {
		return ATTACH_TYPE_AFFICHE_FILE;
	}
	
	/**
	 * Does nothing while an attachment with the same id and attachment id is already downloading.
	 */
	public static void downAfficheFile(AfficheAttach afficheAttach,long senderId,String fileName){
		if(!AttachRecvManage.getAfficheFileInstance().isInDowning(afficheAttach.id,afficheAttach.attachmentId)){
			AfficheFileTransactionAdapter ftAdapter = new AfficheFileTransactionAdapter(afficheAttach,fileName);
			AttachRecvManage.getAfficheFileInstance().recvAfficheFile(ftAdapter,senderId);
		}
	}
}
