/*
 * Only logs a line when a broadcast arrives; it starts nothing and changes no state.
 */
package com.ixvitro.bossmailQNew.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.log4j.Logger;

/**
 * 开启receiver
 * 
 */
public class ReBootReceiver extends BroadcastReceiver{

	private static final Logger logger = Logger.getLogger("");

	@Override
	public void onReceive(Context context, Intent intent) {	
		logger.info("ReBootReceiver execute...");
		
	}

}
