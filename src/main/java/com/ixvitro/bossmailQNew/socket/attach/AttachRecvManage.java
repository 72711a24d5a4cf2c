/*
 * Routes attachment transfers and reports their progress to screens. There are five lazily built
 * instances, one for each kind of transfer, and each has its own download pool and listener lists.
 * Each recv or send call turns its argument into a message through FileMsgFactory and hands it to
 * that instance's pool. Worker code calls back into the notice methods, which pass each event to
 * every registered listener of the matching list. shutDown stops and clears the instance's own
 * tasks, then shuts down the attach socket pool.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.activity.iupdate.IFeedFileUpdater;
import com.ixvitro.bossmailQNew.activity.iupdate.IFileUpdater;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.socket.SocketPool;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 该类用来管理文件的获取任务 1	会通知界面监听器(所有监听界面需要注册后才能收到) 2	会统一处理文件接收发送请求
 */
public class AttachRecvManage {
	public static final String TAG = "AttachRecvManage";
	/**
	 * Each of these five instances is separate, so a listener registered on one of them is never
	 * called by another.
	 */
	private static AttachRecvManage affichePicInstance;
	private static AttachRecvManage afficheFileInstance;
	private static AttachRecvManage attInstance;
	private static AttachRecvManage feedInstance;// 用来管理通知下载动态附件
	private static AttachRecvManage feedbgInstance;// 用来管理通知下载动态背景图
	/**
	 * Every transfer, cancel and progress query on this instance is delegated to this pool.
	 */
	private AttachDownloadThreadPool pool;
	private List<IFileUpdater> iAttachNoticeList;
	private List<IFeedFileUpdater> iFeedAttachNoticeList;
	private static final Logger logger = Logger
			.getLogger(AttachRecvManage.class);

	/**
	 * Only the static getters below call this, so each instance gets a new pool and empty listener
	 * lists.
	 */
	private AttachRecvManage() {
		pool = new AttachDownloadThreadPool();
		// Copy-on-write lists, so a worker thread's notice can iterate while a screen registers
		// or removes a listener.
		iAttachNoticeList = new CopyOnWriteArrayList<IFileUpdater>();
		iFeedAttachNoticeList = new CopyOnWriteArrayList<IFeedFileUpdater>();
	}

	/**
	 * Built on the first call and reused by later calls; the four getters below follow the same
	 * pattern for their own field.
	 */
	public static AttachRecvManage getAttachInstance() {
		if (attInstance == null) {
			attInstance = new AttachRecvManage();
		}
		return attInstance;
	}

	/**
	 * FeedAttachFileMsg reports feed attachment results through this instance and removes finished
	 * messages from its pool.
	 */
	public static AttachRecvManage getFeedAttachInstance() {
		if (feedInstance == null) {
			feedInstance = new AttachRecvManage();
		}
		return feedInstance;
	}
	
	/**
	 * downLoadFeedBg queues background image downloads through this instance.
	 */
	public static AttachRecvManage getFeedBGInstance(){
		if (feedbgInstance == null) {
			feedbgInstance = new AttachRecvManage();
		}
		return feedbgInstance;
	}
	
	public static AttachRecvManage getAffichePicInstance() {
		if (affichePicInstance == null) {
			affichePicInstance = new AttachRecvManage();
		}
		return affichePicInstance;
	}
	
	public static AttachRecvManage getAfficheFileInstance() {
		if (afficheFileInstance == null) {
			afficheFileInstance = new AttachRecvManage();
		}
		return afficheFileInstance;
	}

	/**
	 * 接收文件
	 * 
	 * @param ft
	 * @param senderId
	 */
	public void recv(FileTranslation ft, long senderId) {
		// Builds a receive message for this FileTranslation and sender, then queues it on this
		// instance's pool.
		logger.info("recv attach:" + ft);
		AttachFileMsg msg = FileMsgFactory.getInstance().createRecvFileMsg(ft,
				senderId);
		pool.receive(msg);
	}

	/**
	 * 动态接收附件
	 * 
	 * @param feedFt
	 * @param senderId
	 */
	public void recv(FeedFileTransactionAdapter feedFt, long senderId) {
		logger.info("recv attach:" + feedFt);
		AttachFileMsg msg = FileMsgFactory.getInstance().createRecvFeedFileMsg(feedFt,
				senderId);
		pool.receive(msg);
	}
	
	public void recv(FeedBgFileTransation feedBgFile, long senderId){
		logger.info("recv attach:" + feedBgFile);
		AttachFileMsg msg = FileMsgFactory.getInstance().createRecvFeedBGFileMsg(feedBgFile,
				senderId);
		pool.receive(msg);
	}
	
	/**
	 * 消息或者公告图片
	 * 
	 * @param picFt
	 * @param senderId
	 */
	public void recvAffichePic(AfficheFileTransactionAdapter picFt, long senderId) {
		logger.info("recv attach:" + picFt);
		AttachFileMsg msg = FileMsgFactory.getInstance().createRecvAffichePicMsg(picFt,
				senderId);
		pool.receive(msg);
	}
	
	/**
	 * 公告附件
	 * 
	 * @param afficheFt
	 * @param senderId
	 */
	public void recvAfficheFile(AfficheFileTransactionAdapter afficheFt, long senderId) {
		logger.info("recv attach:" + afficheFt);
		AttachFileMsg msg = FileMsgFactory.getInstance().createRecvAfficheFileMsg(afficheFt,
				senderId);
		pool.receive(msg);
	}

	/**
	 * 移除表示该文立完成下载
	 * 
	 * @param msg
	 */
	public void remove(AbsFileMsg msg) {
		pool.remove(msg);
	}

	/**
	 * 接收小图片
	 * 
	 * @param smallFt
	 * @param senderId
	 */
	public void recvSmallPic(FileTranslation smallFt, long senderId) {
		logger.info("recvSmallPic:" + smallFt);
		AttachFileMsg msg = FileMsgFactory.getInstance().createSmallPicRecvMsg(smallFt,
				senderId);
		pool.receive(msg);
	}

	/**
	 * 接收动态小图片
	 * 
	 * @param smallFt
	 * @param senderId
	 */
	public void recvSmallPic(FeedFileTransactionAdapter smallFt,
			long senderId) {
		logger.info("recvSmallPic:" + smallFt);
		AttachFileMsg msg = FileMsgFactory.getInstance().createFeedSmallPicRecvMsg(smallFt,
				senderId);
		pool.receive(msg);
	}

	/**
	 * 发送附件
	 * 
	 * @param ft
	 * @param afficheKey
	 */
	public void send(FileTranslation ft, String afficheKey) {
		// afficheKey is passed straight to the factory; the pool only sees the built message.
		AttachFileMsg msg = FileMsgFactory.getInstance().createSendFileMsg(ft,
				afficheKey);
		pool.send(msg);
	}

	/**
	 * 发送动态
	 * 
	 * @param feedFt
	 */
	public void send(FeedFileTransactionAdapter feedFt) {
		AttachFileMsg msg = FileMsgFactory.getInstance().createSendFileMsg(feedFt);
		pool.send(msg);
	}
	
	public void send(FeedBgFileTransation feedBgFile) {
		AttachFileMsg msg = FileMsgFactory.getInstance().createSendFileMsg(feedBgFile);
		pool.send(msg);
	}

	/**
	 * 取消发送或者下载文件
	 * 
	 * @param ft
	 */
	public void cancel(FileTranslation ft) {
		pool.cancel(ft);
	}

	/**
	 * 某个消息对象中的是否正在下载
	 * 
	 * @param id
	 * @param senderId
	 */
	public boolean isInDowning(long id, long senderId) {
		// Delegates to the pool's picture-specific check, keyed by id and senderId together.
		return pool.isPicInDowning(id, senderId);
	}

	/**
	 * 返回下载的进度
	 * 
	 * @param id
	 */
	public int getRate(long id) {
		return pool.getRate(id);
	}

	/**
	 * 返回小图的进度
	 * 
	 * @param id
	 */
	public int getSmallPicRate(long id) {
		return pool.getSmallPicRate(id);
	}

	public void removeBasechatTask(long id) {
		pool.removeFileMsgBybasechatId(id);
	}

	public void noticeUpdateFileView(FileTranslation ft) {
		// Iteration runs over a snapshot of the copy-on-write list, so a listener added or removed
		// during the loop only takes effect on the next notice.
		for (IFileUpdater f : iAttachNoticeList) {
			f.updateFileView(ft);
		}
	}

	public void removeINotice(IFileUpdater file) {
		synchronized (iAttachNoticeList) {
			// The list allows duplicates, so a listener registered twice is called twice, and one
			// remove call drops only its first occurrence.
			iAttachNoticeList.remove(file);
		}
	}

	public void registerINotice(IFileUpdater file) {
		synchronized (iAttachNoticeList) {
			iAttachNoticeList.add(file);
		}
	}

	/**
	 * 通知完成动态背景图的下载
	 * 
	 * @param feedId
	 */
	public void noticeDownFeedBgSuccess(long feedId) {
		for (IFeedFileUpdater f : iFeedAttachNoticeList) {
			f.downLoadFeedBgSuccess(feedId);
		}
	}
	
	/**
	 * 通知完成动态附件的下载
	 * 
	 * @param afFileId
	 * @param afPath
	 * @param type
	 */
	public void noticeDownFeedAttachSuccess(long afFileId, String afPath, short type) {
		for (IFeedFileUpdater f : iFeedAttachNoticeList) {
			f.downLoadFileSuccess(afFileId, afPath, type);
		}
	}

	public void noticeDownFeedAttachProgress(long afFileId, int rate, short type) {
		for (IFeedFileUpdater f : iFeedAttachNoticeList) {
			f.downLoadProgressUpdate(afFileId, rate, type);
		}
	}

	public void noticeSendFeedAttachSuccess(long afFileId) {
		for (IFeedFileUpdater f : iFeedAttachNoticeList) {
			f.sendFileSuccess(afFileId);
		}
	}

	public void noticeSendFeedAttachFailure(long afFileId) {
		for (IFeedFileUpdater f : iFeedAttachNoticeList) {
			f.sendFileFailure(afFileId);
		}
	}
	
	public void noticeUpdateProgress(long id, int progress, int total, boolean isRecv){
		// isRecv tells listeners whether the progress belongs to a download or an upload.
		for (IFileUpdater f : iAttachNoticeList) {
			f.updateProgress(id, progress, total, isRecv);
		}
	}
	
	public void noticeDownFeedAttachFailure(long afFileId, short type) {
		for (IFeedFileUpdater f : iFeedAttachNoticeList) {
			f.downLoadFileFailure(afFileId, type);
		}
	}

	public void removeFeedINotice(IFeedFileUpdater file) {
		synchronized (iFeedAttachNoticeList) {
			iFeedAttachNoticeList.remove(file);
		}
	}

	public void registerFeedINotice(IFeedFileUpdater file) {
		synchronized (iFeedAttachNoticeList) {
			iFeedAttachNoticeList.add(file);
		}
	}

	/**
	 * Tasks are stopped before they are cleared. The socket pool comes from a static getter, so
	 * shutting down any one instance also closes the sockets used by the other instances.
	 */
	public void shutDown() throws IOException {
		ZzyUtil.printMessage("shut down AttachRecvManager");
		pool.stopAllTask();
		pool.clearTasks();
		SocketPool.getAttachPool().shutDownSocketPool();
	}

	public void sleep(AttachFileMsg afm) {
		// The message gives up its socket before the pool parks it, so a sleeping transfer holds
		// no connection.
		afm.releaseSocket();
		pool.sleep(afm);
	}
}
