/*
 * Keeps two static listener lists for OA messages, one for read-state changes and one for newly
 * received messages, and calls each registered listener in list order when notified. A listener
 * keeps getting calls until it is removed. Adding the same one twice makes it run twice per
 * notification.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.activity.iupdate.IOAReadStateListener;
import com.ixvitro.bossmailQNew.activity.iupdate.IOAReceiveListener;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;

import java.util.ArrayList;
import java.util.List;

public class OAStateListenerManager {
	public static List<IOAReadStateListener> readStateListeners = new ArrayList<IOAReadStateListener>();
	public static List<IOAReceiveListener> receiveListeners = new ArrayList<IOAReceiveListener>();
	
	public static void addReadStateListener(IOAReadStateListener listener){
		readStateListeners.add(listener);
	}
	
	public static void removeReadStateListener(IOAReadStateListener listener){
		// remove drops only the first entry equal to the listener.
		readStateListeners.remove(listener);
	}
	
	public static void notifyOAReadStateChange(OAMessage oa , boolean isReading){
		// Both values are passed to each listener unchanged; with no listeners registered nothing
		// happens.
		for (IOAReadStateListener listener : readStateListeners) {
			listener.readStateChange(oa, isReading);
		}
	}
	
	public static void addListener(IOAReceiveListener listener){
		receiveListeners.add(listener);
	}
	
	public static void removeListener(IOAReceiveListener listener){
		receiveListeners.remove(listener);
	}
	
	public static void notifyReceiveNewMsg(OAMessage oa){
		for (IOAReceiveListener listener : receiveListeners) {
			listener.receiveNewMsg(oa);
		}
	}
}
