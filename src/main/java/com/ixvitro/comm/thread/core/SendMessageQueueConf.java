/*
 * Holds the account, type, tag, configuration and list builder that the SendMessageList
 * constructor reads.
 */
package com.ixvitro.comm.thread.core;

public class SendMessageQueueConf {
	protected String accountName;
	protected String accountPwd;
	protected int type;
	protected String tag;
	protected CommConfiguration commConf;
	protected ISendMessageListBuilder sendMessageListBuilder;
	public SendMessageQueueConf(String accountName, String accountPwd, int type, String tag,
			CommConfiguration configuration){
		this.accountName = accountName;
		this.accountPwd = accountPwd;
		this.type = type;
		this.tag = tag;
		this.commConf = configuration;
		setSendMessageListBuilder(null);
	}
	/**
	 * A null builder falls back to DefaultSendMessageBuilder, built from the BQQueueManager
	 * configuration rather than from commConf.
	 */
	public void setSendMessageListBuilder(ISendMessageListBuilder builder){
		if(builder == null)
			builder = new DefaultSendMessageBuilder(
					BQQueueManager.getInstance().getConfiguration(), this);
		sendMessageListBuilder = builder;
	}
}
