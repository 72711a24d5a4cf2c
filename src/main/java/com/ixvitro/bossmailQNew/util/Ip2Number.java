package com.ixvitro.bossmailQNew.util;

import java.net.UnknownHostException;

/**
 * IPv4 address text to number and back, first octet in the high byte (as DataUtil does).
 */
public class Ip2Number {

	/**
	 * e.g. "1.2.3.4" gives 0x01020304.
	 *
	 * @throws UnknownHostException when ip is not a dotted IPv4 address
	 */
	public static long ip2long(String ip) throws UnknownHostException {
		try {
			return DataUtil.ipToLong(ip);
		} catch (RuntimeException e) {
			throw new UnknownHostException(ip);
		}
	}

	public static String long2ip(long ip) {
		return DataUtil.longToIP(ip);
	}
}
