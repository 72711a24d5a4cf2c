/*
 * Holds an announcement's plain-text and HTML bodies, keyed by afficheId; both bodies start as
 * empty strings rather than null.
 */
package com.ixvitro.bossmailQNew.data.entity;

import java.io.Serializable;

/**
 * 公告的正文信息
 * 
 */
public class AfficheContent implements Serializable {

	private static final long serialVersionUID = 1087963933821037301L;
	
	public long afficheId;
	
	public String content;
	public String htmlContent;
	
	public AfficheContent() {
		this.content = "";
		this.htmlContent = "";
	}
	
	/**
	 * 是否是文本的公告
	 * @return
	 */
	public boolean isTextContent() {
		// Example: an htmlContent of "" or null makes this true, so the announcement is treated as
		// text only.
		return htmlContent==null||htmlContent.length()==0;
	}

	@Override
	public String toString() {
		return "AfficheContent [afficheId=" + afficheId + ", content="
				+ content + ", htmlContent=" + htmlContent + "]";
	}
	
}
