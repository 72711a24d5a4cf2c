/*
 * Carries a group chat's creator id, chat id and comma-separated partner ids, plus the ids being
 * added and a callback; AddToMultiChat reads the ids to build its packet. The four-argument
 * constructor sets addPartner, and the three-argument one leaves it null. Both leave partnerCount
 * and addCount at 0 until their setters are called.
 */
package com.ixvitro.bossmailQNew.data;

import com.ixvitro.comm.thread.data.IMessageCallBack;

public class BaseMultiChatData {
	 
	    private long createId;
	    private long chatId;
	    /**
	     * Never derived from partner here; only setPartnerCount changes it.
	     */
	    private int partnerCount;
	    private String partner;
	    /**
	     * Likewise independent of addPartner and set only through setAddCount.
	     */
	    private int addCount;
	    private String addPartner;
	    /**
	     * Starts null and is only stored and returned here.
	     */
	    private IMessageCallBack iCallback;
	    
		public BaseMultiChatData(long createId, long chatId, String partner,
				String addPartner) {
			super();
			this.createId = createId;
			this.chatId = chatId;
			this.partner = partner;
			this.addPartner = addPartner;
		}
		/**
		 * addPartner stays null, so getAddPartner returns null until setAddPartner is called.
		 */
		public BaseMultiChatData(long createId, long chatId, String partner) {
			super();
			this.createId = createId;
			this.chatId = chatId;
			this.partner = partner;
		}
		public long getCreateId() {
			return createId;
		}
		public void setCreateId(long createId) {
			this.createId = createId;
		}
		public long getChatId() {
			return chatId;
		}
		public void setChatId(long chatId) {
			this.chatId = chatId;
		}
		public int getPartnerCount() {
			return partnerCount;
		}
		public void setPartnerCount(int partnerCount) {
			this.partnerCount = partnerCount;
		}
		public String getPartner() {
			return partner;
		}
		public void setPartner(String partner) {
			this.partner = partner;
		}
		public int getAddCount() {
			return addCount;
		}
		public void setAddCount(int addCount) {
			this.addCount = addCount;
		}
		public String getAddPartner() {
			return addPartner;
		}
		public void setAddPartner(String addPartner) {
			this.addPartner = addPartner;
		}
		public IMessageCallBack getiCallback() {
			return iCallback;
		}

		public void setiCallback(IMessageCallBack iCallback) {
			this.iCallback = iCallback;
		}
	    
}
