/*
 * Static helpers send messages at info, warn or error level to one shared log4j logger.
 */
package com.ixvitro.comm.thread.util;

import org.apache.log4j.Logger;

/**
 * Logging of the communication layer.
 */
public class BQLog {

	/**
	 * Every caller's messages are logged under this class's name, not the calling class's.
	 */
	private static final Logger logger = Logger.getLogger(BQLog.class);

	public static void info(String msg) {
		logger.info(msg);
	}

	public static void warn(String msg) {
		logger.warn(msg);
	}

	public static void error(String msg) {
		logger.error(msg);
	}
}
