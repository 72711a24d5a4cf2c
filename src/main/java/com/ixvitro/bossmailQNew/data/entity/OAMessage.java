/*
 * Adds the announcement system name, sender mail, sender name and subject to an inherited chat
 * message, and toString prints them together with the inherited content.
 */
package com.ixvitro.bossmailQNew.data.entity;

/**离线的公告消息*/
public class OAMessage extends ChatMessage
{
	private static final long serialVersionUID = 2417335742360330171L;
	public String oaSystemName;
	public String senderMail;
	public String senderName;
	public String subject;
	@Override
	public String toString() {
		return "oamessage{ oaSystemName:"+ oaSystemName +" senderMail:"+senderMail+ " snederName "+ senderName+
				" subject:"+ subject+
				" content:"+ content+"}";
	} 
	
}
