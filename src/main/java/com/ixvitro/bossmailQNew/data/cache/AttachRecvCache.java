/*
 * Tracks attachment downloads by file name in one shared list behind a lazily created singleton,
 * refusing sizes over MAX_ATTACH_SIZE and names already listed. add records the entry and then
 * starts the receive through AttachRecvManage, after looking up the file record and the sender of
 * its chat. Progress is written with setRate and read back with getRate while the entry stays
 * listed, and clearAttachs empties the list.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AttachRecvCache {
	private static final Logger logger = Logger.getLogger(AttachRecvCache.class);
	/**
	 * Equals 2,097,152; add and isOverLimit reject any size strictly above it, so a size of
	 * exactly 2,097,152 passes.
	 */
	public static final int MAX_ATTACH_SIZE = 2048 * 1024;
	private List<Attach> attachs = new ArrayList<Attach>();
	public final long RECV_TIME_OUT = 300000;
	
	private static AttachRecvCache instance;
	
	public static AttachRecvCache getInstance(){
		if(instance == null){
			instance = new AttachRecvCache();
		}
		return instance;
	}
	
	public void clearAttachs(){
		synchronized(attachs){
			attachs.clear();
		}
	}
	
	public boolean add(String filename,long size){//文件名、文件大小
		logger.info("prepare to add image to AttachRecvCache..."+filename);
		if(size > MAX_ATTACH_SIZE){
			return false;
		}
		// The duplicate check, the insert and the start of the receive all run under one lock on
		// attachs, so two calls of add with the same name cannot both start a download.
		synchronized(attachs){
			for(Attach a : attachs){
				if(a.filename.equals(filename)){//已存在
					logger.info("reAdd image task...return...");
					return false;
				}
			}
			logger.info("start request download image..."+filename);
			attachs.add(new Attach(filename, size, System.currentTimeMillis()));
			
			AttachRecvManage a = AttachRecvManage.getAttachInstance();
			FileTranslationDB fdb = new FileTranslationDB();
			SingleChatDb sdb = new SingleChatDb();
			FileTranslation f = fdb.findFileTranslationByName(filename);
			a.recv(f,sdb.findSingleChatById(f.chatId).sender);
			return true;
		}
	}
	
	public int getRate(String filename){
		synchronized(attachs){
			for(Attach a : attachs){
				if(a.filename.equals(filename)){//已存在
					// The float rate is truncated, so 57.9 reads as 57; the -1 below means the
					// name is not listed.
					return (int) a.rate;
				}
			}
			return -1;
		}
	}
	
	public void setRate(String filename, float rate){
		synchronized(attachs){
			for(Attach a : attachs){
				if(a.filename.equals(filename)){
					a.rate = rate;
				}
			}
		}
	}
	
	public boolean isOverLimit(long size){
		return size > MAX_ATTACH_SIZE;
	}
	
	public class Attach{
		private String filename;
		private long size;
		private long time;
		private float rate;//下载进度
		private int progressLever;
		public Attach(String filename, long size, long time) {
			super();
			this.filename = filename;
			this.size = size;
			this.time = time;
		}
	}
	
	
	
}
