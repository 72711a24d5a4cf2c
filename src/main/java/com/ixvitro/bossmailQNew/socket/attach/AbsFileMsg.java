/*
 * Base for one attachment transfer, tracking bytes moved in rate and percent done in realRate.
 * Subclasses supply initStream, which opens is and os, and the actual recvFile or sendFile. recv()
 * and send() call initStream before the transfer. The receiving constructor resumes from a partial
 * file already on disk. The copy loops move data in blocks of at most 32 KB until rate reaches the
 * file size, checking the stop flag between blocks and reporting each rise in percentage.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.data.cache.AttachRecvCache;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件传输基类
 */
public abstract class AbsFileMsg {

	/**
	 * 当前已发送的文件量
	 */
	public long rate = 0l;

	/**
	 * 文件传输适配器
	 */
	public FileTranslation ft;

	/**
	 * 数据发送方id
	 */
	public long senderId;

	/**
	 * 数据的接收方列表 多个之间使用","隔开
	 */
	public String recvIds;

	/**
	 * 当前传输进度百分比
	 */
	public int realRate;

	/**
	 * Connection streams set by initStream. writeSocketData reads from is, and sendSocketData
	 * writes to os.
	 */
	protected InputStream is;

	protected OutputStream os;

	/**
	 * Checked between blocks by both copy loops. Setting it makes a loop return false, with rate
	 * left at the bytes already moved.
	 */
	protected boolean isStop = false;

	protected long startTime = System.currentTimeMillis();

	// 发送的数据 正常为5秒
	protected int sleepTime = 5000;

	// 上次的时间
	protected int lastSleepTime = 5000;

	// 该请求为接收 否则为发送
	protected boolean isRecv;

	//是否通过BQ的流接收发送数据
	protected boolean isBQDataLink;
	/**
	 * Number of recipients counted from recvIds in the sending constructor; 0 when the list is
	 * empty.
	 */
	public long toCount;
	
	/**
	 * socket数据缓存大小
	 */
	public final static int CACHE_SIZE = 32 * 1024;
	public static final String TAG = "AbsFileMsg";
	protected boolean isExcuting;
	
	/**
	 * sendMsg 的消息类型ID
	 * 图片原图
	 */
	public static final short ATTACH_TYPE_PIC_ORIGINAL = 1;
	
	/**
	 * sendMsg 的消息类型ID
	 * 图片缩略图
	 */
	public static final short ATTACH_TYPE_PIC_THUMBNAIL = 2;
	/**
	 * sendMsg 的消息类型ID
	 * 语音
	 */
	public static final short ATTACH_TYPE_AUDIO = 3;
	/**
	 * sendMsg 的消息类型ID
	 * 视频
	 */
	public static final short ATTACH_TYPE_VIDIO = 4;
	
	/**
	 * sendMsg 的消息类型ID
	 * 通知图片
	 */
	public static final short ATTACH_TYPE_AFFICHE_PIC = 5;
	
	/**
	 * sendMsg 的消息类型ID
	 * 通知附件
	 */
	public static final short ATTACH_TYPE_AFFICHE_FILE = 6;
	
	/**
	 * Feed图片
	 */
	public static final short ATTACH_TYPE_FEED_PIC_ORIGINAL = 7;	
	
	/**
	 * Feed背景图片
	 */
	public static final short ATTACH_TYPE_FEED_BG_ORIGINAL = 8;	

	public abstract void initStream() throws IOException;

	
	/**
	 * Reports the progress under ft's id and ft.type parsed as an integer, so ft.type must hold
	 * digits or parseInt throws.
	 */
	protected void updateProgress(long bqPushId,int realRate,int type,boolean isSend){
		AttachRecvManage.getAttachInstance().noticeUpdateProgress(ft.id,realRate,Integer.parseInt(ft.type),isSend);
	} 
	
	/**
	 * 接收文件
	 * @throws IOException 
	 */
	public void recv() throws IOException {
		initStream();
		recvFile();
	}

	/**
	 * 接收文件
	 * 
	 */
	public abstract void recvFile() throws IOException ;

	/**
	 * 读取流并写入输出流
	 * @param os 输出流
	 * @param fileSize 文件大小
	 * @return 写入成功返回true
	 * @throws IOException 
	 */
	protected boolean writeSocketData(OutputStream os, long fileSize) throws IOException {
		byte[] readBuffer = new byte[CACHE_SIZE];
		int readCount = 0;
		long step = 0;
		if (rate == 0) {
			updateProgress(ft.id, 0, Integer.parseInt(ft.type),false);
		}
		while (rate < fileSize) {
			if (isStop == true) {
				return false;
			}
			step = CACHE_SIZE;
			// The last block shrinks to what remains. With fileSize 100000 and rate 98304, step is
			// 1696, so the read never asks past the file's end.
			if (fileSize - rate <= CACHE_SIZE) {
				step = fileSize - rate;
			}
			readCount = is.read(readBuffer, 0, (int) step);
			// If the stream ends early the loop exits and still returns true, with rate short of
			// fileSize.
			if (readCount == -1) {
				break;
			}
			
			rate += readCount;
			os.write(readBuffer, 0, readCount);
			os.flush();
			// Percent from bytes: 50000 of 200000 gives 25, and any value of 3 or less is raised
			// to 3. Only increases are stored and reported, so the shown progress never goes
			// backward.
			int rateInt = (int) (rate * 100 / fileSize);
			if (rateInt <= 3) {
				rateInt = 3;
			}
			if (rateInt > realRate) {
				realRate = rateInt;
				AttachRecvCache.getInstance().setRate(ft.name, realRate);
				updateProgress(ft.id,realRate,Integer.parseInt(ft.type),false);
			}
		}
		return true;
	}

	/**
	 * 发送正常文件与缩略图否流程
	 * @param is 对文件内容的输入流
	 * @return 传输结束后没有错误返回true 其他返回false
	 * @throws IOException 
	 */
	protected boolean sendSocketData(InputStream is) throws IOException {
		byte[] sendBuffer = new byte[CACHE_SIZE];
		// Skips the bytes already sent so that a resumed send continues at offset rate.
		is.skip(rate);
		int sendCount = 0;
		if(rate==0){
			updateProgress(ft.id,0,Integer.parseInt(ft.type),true);
		}
		while (rate < ft.size) {
			if (isStop == true) {
				return false;
			}
			long step = CACHE_SIZE;
			if (ft.size - rate <= CACHE_SIZE) {
				step = ft.size - rate;
			}
			sendCount = is.read(sendBuffer, 0, (int) step);
			if (sendCount == -1) {
				break;
			}
			rate += sendCount;

			os.write(sendBuffer, 0, sendCount);
			os.flush();
			// Same scaling as the receive loop. With ft.size 0 the while condition is false from
			// the start, so no division runs.
			int rateInt = (int) (rate * 100 / ft.size);
			if (rateInt <= 3) {
				rateInt = 3;
			}
			if (rateInt > realRate) {
				realRate = rateInt;
				updateProgress(ft.id,realRate,Integer.parseInt(ft.type),true);
			}
		}
		return true;
	}

	/**
	 * 发送文件
	 * 
	 */
	public abstract void sendFile();

	/**
	 * 发送文件
	 * @throws IOException 
	 */
	public void send() throws IOException { //需要在线程中去调用,否则有可能阻塞在initStream()上面
			initStream();
		sendFile();
	}

	public boolean isStop() {
		return isStop;
	}

	public boolean isExcuting() {
		return isExcuting;
	}

	public void setExcuting(boolean isExcuting) {
		this.isExcuting = isExcuting;
	}

	/**
	 * @param isStop
	 *            the isStop to set
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	/**
	 * Once sleepTime has run down to zero or below, it is reset and true is returned. The new
	 * value is lastSleepTime plus 10 seconds while lastSleepTime is at most 300000, otherwise
	 * lastSleepTime unchanged. Example: lastSleepTime 5000 gives sleepTime 15000.
	 */
	public boolean isSleepEnough() {
		if (sleepTime <= 0) {
			sleepTime = lastSleepTime <= 30 * 10 * 1000 ? lastSleepTime + 10000:lastSleepTime;
			return true;
		}
		return false;
	}

	public boolean isSmallPic(){
		return false;
	}
	
	
	@Override
	public String toString() {
		return "AbsFileMsg [ft=" + ft + ", rate=" + rate
				+ ", senderId=" + senderId + ", recvIds="
				+ recvIds + ", toCount=" + toCount + ", realRate="
				+ realRate + ", is=" + is + ", os=" + os + ", isStop="
				+ isStop + ", startTime=" + startTime + ", sleepTime="
				+ sleepTime + ", lastSleepTime=" + lastSleepTime + ", isSend="
				+ isRecv + ", isExcuting=" + isExcuting + "]";
	}


	/**
	 * Sending side: starts at byte 0 with the percent shown as 3. recvIds must be non-null because
	 * its length is read.
	 */
	public AbsFileMsg(FileTranslation ft, long senderId,
			String recvIds,boolean isBQDataLink) {
		this.ft = ft;
		this.senderId = senderId;
		this.isBQDataLink = isBQDataLink;
		this.rate = 0;
		this.realRate = 3;
		this.recvIds = recvIds;
		if(recvIds.length()<1){
			this.toCount = 0;
		}else{
		  this.toCount = StringUtil.getSplitStrArrayLen(recvIds.split(","));
		}
		isRecv = false;
	}

	/**
	 * Receiving side: initRate resumes from any partial file already at ft.filePath.
	 */
	public AbsFileMsg(FileTranslation ft, long senderId,boolean isBQDataLink) {
		this.ft = ft;
		this.senderId = senderId;
		this.isBQDataLink = isBQDataLink;
		initRate();
		isRecv = true;
	}
	
	protected void initRate(){
		File file = new File(this.ft.filePath);
		if(file.exists()){
			this.rate = file.length();
			// Example: an existing 40000-byte file for a 160000-byte attachment gives rate 40000
			// and realRate 25. ft.size must be nonzero when the file exists.
			this.realRate = (int)((this.rate*100)/this.ft.size);
		}
	}
}
