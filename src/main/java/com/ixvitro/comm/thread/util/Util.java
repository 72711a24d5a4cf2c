/*
 * Small static helpers: one renders a throwable's stack trace as a string, and two convert an IPv4
 * address between dotted text and a long holding its four octets, most significant first.
 */
package com.ixvitro.comm.thread.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Util {

  public static String dumpThrowable(Throwable e) {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
  
  public static String longToIP(long longIp){
    int[] ip = new int[4];
    ip[0] = (int) ((longIp & 0xff000000L) >> 24);
    ip[1] = (int) ((longIp & 0x00ff0000L) >> 16);
    ip[2] = (int) ((longIp & 0x0000ff00L) >> 8);
    ip[3] = (int) ((longIp & 0x000000ffL));
    return new StringBuilder().append(Integer.toString(ip[0])).append(".").append(Integer.toString(ip[1]))
        .append(".").append(Integer.toString(ip[2])).append(".").append(Integer.toString(ip[3])).toString();
  }
  
  public static long ipToLong(String strIp) {
      long intIp[] = new long[4];
      // 先找到IP地址字符串中.的位置
      int position1 = strIp.indexOf(".");
      int position2 = strIp.indexOf(".", position1 + 1);
      int position3 = strIp.indexOf(".", position2 + 1);
      // 将每个.之间的字符串转换成整型
      intIp[0] = Long.parseLong(strIp.substring(0, position1));
      intIp[1] = Long.parseLong(strIp.substring(position1+1, position2));
      intIp[2] = Long.parseLong(strIp.substring(position2+1, position3));
      intIp[3] = Long.parseLong(strIp.substring(position3+1));
      return (intIp[0] << 24) + (intIp[1] << 16) + (intIp[2] << 8) + intIp[3];
  }

}
