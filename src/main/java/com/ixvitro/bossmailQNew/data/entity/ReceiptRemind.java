/*
 * Plain serializable record that ties a receipt reminder to its document id, send id, recipient
 * contact, message ids and update time. It has public fields and a toString for logging.
 */
package com.ixvitro.bossmailQNew.data.entity;

import java.io.Serializable;

/**
 * 回执实体类
 * 
 */
public class ReceiptRemind implements Serializable {
	private static final long serialVersionUID = -5299969589805085640L;

	/**
	 * 数据库id
	 */
	public long id;

	/**
	 * 公文id
	 */
	public long afficheId;

	/**
	 * 发送id
	 */
	public long sid;

	/**
	 * 接收人id
	 */
	public long contactid;

	/**
	 * 消息id
	 */
	public long chatid;

	/**
	 * 基础消息id
	 */
	public long bashchatid;

	/**
	 * 更新时间
	 */
	public long updatetime;

	@Override
	public String toString() {
		return "ReceiptRemind [id=" + id + ", afficheId=" + afficheId + ", sid="
				+ sid + ", contactid=" + contactid + ", chatid=" + chatid
				+ ", bashchatid=" + bashchatid + ", updatetime=" + updatetime
				+ "]";
	}
	
	

}
