/*
 * Holds the fields of a request that sends a stored file to several receivers in a group chat,
 * filled partly by the constructor and partly by setters. The sender defaults to the current
 * account's person id, and the file size is split into a high part here. The counts and lengths
 * the constructor does not take (receiverNum, totalLen, partnerCount, fileNameLen) stay 0 until
 * their setters are called.
 */
package com.ixvitro.bossmailQNew.data;

public class SendOfflineFileToGroupData {
	/**
	 * Field initializers run before the constructor body, so GlobalData.currentAccount and its
	 * person must already be set whenever an instance is created; setSenderId can replace the
	 * value afterwards.
	 */
	private long senderId = GlobalData.currentAccount.person.personId;
	private int receiverNum;
	private String receiverIds;
	private int totalLen;
	private int partnerCount;
	private String partner;
	private long createId;
	private long chatId;
	private long fileId;
	private long mFileSizeHigh;
	private long mFileSizeLow;
	private long fileNameLen;
	private String fileName;
	public SendOfflineFileToGroupData(String receiverIds,
			String partner, long createId, long chatId, long fileId,
			long mFileSizeLow, String fileName) {
		super();
		this.receiverIds = receiverIds;
		this.partner = partner;
		this.createId = createId;
		this.chatId = chatId;
		this.fileId = fileId;
		this.mFileSizeLow = mFileSizeLow;
		// The high part is the passed size shifted right by 32 bits, while mFileSizeLow keeps the
		// value exactly as passed; for example 5,000,000,000 gives a high part of 1.
		this.mFileSizeHigh = mFileSizeLow>>32;
		this.fileName = fileName;
	}
	public long getSenderId() {
		return senderId;
	}
	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}
	public int getReceiverNum() {
		return receiverNum;
	}
	public void setReceiverNum(int receiverNum) {
		this.receiverNum = receiverNum;
	}
	public String getReceiverIds() {
		return receiverIds;
	}
	public void setReceiverIds(String receiverIds) {
		this.receiverIds = receiverIds;
	}
	public int getTotalLen() {
		return totalLen;
	}
	public void setTotalLen(int totalLen) {
		this.totalLen = totalLen;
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
	public long getFileId() {
		return fileId;
	}
	public void setFileId(long fileId) {
		this.fileId = fileId;
	}
	public long getmFileSizeHigh() {
		return mFileSizeHigh;
	}
	public void setmFileSizeHigh(long mFileSizeHigh) {
		this.mFileSizeHigh = mFileSizeHigh;
	}
	public long getmFileSizeLow() {
		return mFileSizeLow;
	}
	public void setmFileSizeLow(long mFileSizeLow) {
		this.mFileSizeLow = mFileSizeLow;
	}
	public long getFileNameLen() {
		return fileNameLen;
	}
	public void setFileNameLen(long fileNameLen) {
		this.fileNameLen = fileNameLen;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	
}
