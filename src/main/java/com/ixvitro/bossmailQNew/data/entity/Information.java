/*
 * Holds one approval or notification entry for a friend request or a group join: who applied, who
 * receives it, when it was sent and audited, its state, whether it was read, and its request text.
 * The constants give the codes stored in state, type and infotype. It is a plain serializable
 * record with public fields and no logic beyond the constructor defaults.
 */
package com.ixvitro.bossmailQNew.data.entity;

import java.io.Serializable;

/**
 * applyContent(好友的是下列形式:手机帐号user_name想加为好友，邮箱:user_name@domian_name想加为您好友   ---群聊的是  个人xxx申请加入群聊)
 * 1.checkFriendInfo:Information 审核信息（请求加为好友，请求加入群） 
 * id:auto increase seqid
 * rev_sid：被审核人sId
 * applyid：申请人sId
 * applytime：申请时间
 * audittime：审核时间
 * state:是否审核  1 同意 2 拒绝 3需要审核 0:已加为好友
 * isRead:是否已读（已读后可以删除）
 * applycontent：请求字串
 * type:0 好友审核  ，1群聊审核(这个是群主收到的信息)
 * infotype: 0 申请加好友 ，1 别人请求加群
 * */
public class Information implements Serializable{
	
	private static final long serialVersionUID = -4943146827040996163L;
	
	public static final int INFOTYPE_CHECK_FRIEND = 0;
	public static final int INFOTYPE_CHECK_GOURP = 1;
	
    /**0:加为好友，1:已同意，2:拒绝 3:需要验证*/
	public static final int INFO_STATE_AGREE_AND_ADD = 0;
	public static final int INFO_STATE_AGREE = 1;
	public static final int INFO_STATE_REJECT = 2;
	public static final int INFO_STATE_NEED_CHECK = 3;


	/**
	 * The friend codes and group codes reuse the same numbers (0 and 1 appear in both sets), so a
	 * type value only has meaning once you know whether the entry concerns a friend or a group.
	 */
	public static final int INFO_TYPE_FRIEND_CHECK = 0;
	public static final int INFO_TYPE_FRIEND_NOTIFY = 1;
	public static final int INFO_TYPE_GROUP_CHECK = 0;
	public static final int INFO_TYPE_GROUP_INVITE = 1;
	public static final int INFO_TYPE_GROUP_CHECK_NOTIFY = 2;
	public static final int INFO_TYPE_GROUP_INVITE_NOTIFY = 3;
	public static final int INFO_TYPE_GROUP_JOIN_SUCC_NOTIFY = 4;


	
	public long id;
	public long checkId;
	public long  rev_sid;
	public long  send_sid;
	public long  applyid;
	public long  applytime;
	public long  audittime;
	public int   state;
	public boolean isRead;
	public String applycontent = "";
	public long contactGroupId;
	
	public int type;
	
	public int infotype;
	
	public Information()
	{
		
	}
	
	/**
	 * Sets only the applicant and the time, then fixes type at 0 and infotype at 1; all other
	 * fields keep their Java defaults, and applycontent stays the empty string.
	 */
	public Information(long applyId,long applyTime)
	{
		this.applyid = applyId;
		this.applytime = applyTime;
		
		this.type = INFO_TYPE_FRIEND_CHECK;
		this.infotype = INFOTYPE_CHECK_GOURP;
	}

	@Override
	public String toString() {
		return "Information [id=" + id + ", checkId=" + checkId + ", rev_sid="
				+ rev_sid + ", send_sid=" + send_sid + ", applyid=" + applyid
				+ ", applytime=" + applytime + ", audittime=" + audittime
				+ ", state=" + state + ", isRead=" + isRead + ", applycontent="
				+ applycontent + ", contactGroupId=" + contactGroupId
				+ ", type=" + type + ", infotype=" + infotype + "]";
	}
}
