/*
 * Holds the fields of one team message (update time, sid, team id, subject, summery, picture and
 * link) and offers only a toString for logging.
 */
package com.ixvitro.bossmailQNew.manage.bqteam;

public class BQTeamMessageData {
	
	private long updateTime;
	private long sid;
	private long teamId;
	private String subject;
	private String summery;
	private String picUrl;
	private String url;
	
	 @Override
	public String toString() {
		return "BQTeamMessageData [updateTime=" + updateTime + ", sid=" + sid
				+ ", teamId=" + teamId + ", subject=" + subject + ", summery="
				+ summery + ", picUrl=" + picUrl + ", url=" + url + "]";
	}
}
