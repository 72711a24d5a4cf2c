/*
 * Process-wide singleton that keeps the queue configuration, the result of the route server
 * lookup, and one SendMessageList per tag. init must be called first, because loginQroute builds a
 * ServerManager from the stored configuration. After a successful loginQroute, getServerInfo
 * answers lookups from the stored ServersInfo. createInstance and release share the tag map under
 * the instance lock.
 */
package com.ixvitro.comm.thread.core;

import com.ixvitro.comm.thread.conf.QueueConf;
import com.ixvitro.comm.thread.qroute.ServerInfo;
import com.ixvitro.comm.thread.qroute.ServerManager;
import com.ixvitro.comm.thread.qroute.ServersInfo;

import java.util.HashMap;
import java.util.Map;

public class BQQueueManager {

	/**
	 * volatile together with the second null check inside the synchronized block ensures that only
	 * one instance is created and that other threads see it fully built.
	 */
	private static volatile BQQueueManager instance;
	public static BQQueueManager getInstance(){
		if(instance == null){
			synchronized (BQQueueManager.class) {
				if(instance == null){
					instance = new BQQueueManager();
				}
			}
		}
		return instance;
	}
	
	private QueueConf configuration;
	private ServersInfo serversInfo;
	private Map<String,SendMessageList> map = new HashMap<String,SendMessageList>();

	private BQQueueManager(){
		
	}
	
	public QueueConf getConfiguration() {
		return configuration;
	}

	public void init(QueueConf configuration){
		if(configuration == null){
			throw new IllegalArgumentException("configuration is null");
		}
		this.configuration = configuration;
	}
	
	/**
	 * Releases each list and then empties the map, so a later createInstance with an old tag
	 * builds a fresh list.
	 */
	public synchronized void release(){
		for(SendMessageList list : map.values()){
			list.release();
		}
		map.clear();
	}
	
	/**
	 * Returns true only when getNewServers returns a non-null result whose isSuccess is true; the
	 * result is stored in either case, so getServerInfo reads whatever the last call returned.
	 */
	public boolean loginQroute(String code){
		ServerManager manager = new ServerManager(configuration);
		serversInfo = manager.getNewServers(code);
		if(serversInfo == null){
			return false;
		}
		if(!serversInfo.isSuccess()){
			return false;
		}
		return true;
	}
	
	public ServerInfo getServerInfo(int type){
		if(serversInfo == null){
			return null;
		}
		return serversInfo.getServerInfo(type);
	}

	/**
	 * Keyed by sendConf.tag: a second call with the same tag returns the existing list and ignores
	 * the new configuration.
	 */
	public synchronized SendMessageList createInstance(SendMessageQueueConf sendConf){
		if(map.containsKey(sendConf.tag)){
			return map.get(sendConf.tag);
		}
		SendMessageList list = new SendMessageList(sendConf);
		map.put(sendConf.tag, list);
		return list;
	}
	
	public SendMessageList getSendMessageList(String tag){
		return map.get(tag);
	}
}
