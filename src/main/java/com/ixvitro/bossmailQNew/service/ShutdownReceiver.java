/*
 * Logs a line whenever it receives a broadcast, and does nothing else with the context or intent.
 */
package com.ixvitro.bossmailQNew.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.log4j.Logger;

public class ShutdownReceiver extends BroadcastReceiver {

	private static final Logger logger = Logger.getLogger("");

	@Override
	public void onReceive(Context context, Intent intent) {
		logger.info("ShutdownReceiver execute...");
	}
}
