/*
 * Builds every transfer channel, picking a subclass by the kind of transaction or by its numeric
 * type string. The instance is created on the first getInstance call and reused afterwards. Send
 * channels take the sender id from the current account.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;

/**
 * 
 * @类名: FileMsgFactory
 * @功能描述: 同一个工厂来创建所有出去的带文件的消息传递通道
 */
public class FileMsgFactory {
	private static FileMsgFactory instance;

	public static FileMsgFactory getInstance() {
		// Created lazily on the first call; later calls return the same object.
		if (instance == null) {
			instance = new FileMsgFactory();
		}
		return instance;
	}

	/** 创建消息传递通道，下载小图片 .*/
	public AttachFileMsg createSmallPicRecvMsg(FileTranslation ft, long senderId) {
		return new SmallPicFileMsg(ft, senderId);
	}

	/** 创建接收feed下载小图通道. */
	public AttachFileMsg createFeedSmallPicRecvMsg(FeedFileTransactionAdapter ft, long senderId) {
		return new FeedSmallPicFileMsg(ft, senderId);
	}

	/** 创建消息传递通道 下载对方消息大图片与文件.*/
	public AttachFileMsg createRecvFileMsg(FileTranslation ft, long senderId) {
		AttachFileMsg afm;
		// The type is only parsed and every case builds an AttachFileMsg. A non-numeric type still
		// throws NumberFormatException.
		switch (Integer.parseInt(ft.type)) {
		case 1:
			afm = new AttachFileMsg(ft, senderId);
			break;
		case 2:
			afm = new AttachFileMsg(ft, senderId);
			break;
		default:
			afm = new AttachFileMsg(ft, senderId);
		}
		return afm;
	}

	/**  创建消息传递通道，下载别人的朋友圈的消息.  */
	public AttachFileMsg createRecvFeedFileMsg(FeedFileTransactionAdapter ft, long senderId) {
		AttachFileMsg afm;
		switch (Integer.parseInt(ft.type)) {
		case 1:
			afm = new FeedAttachFileMsg(ft, senderId);
			break;
		// Type 5 selects the small-picture channel; any other type gets the full feed channel.
		case 5:
			afm = new FeedSmallPicFileMsg(ft, senderId);
			break;
		default:
			afm = new FeedAttachFileMsg(ft, senderId);
		}
		return afm;
	}

	public AttachFileMsg createRecvFeedBGFileMsg(FeedBgFileTransation ft, long senderId) {
		AttachFileMsg afm;
		afm = new FeedBGFileMsg(ft, senderId);
		return afm;
	}
	
	/** 创建小消息传递通道，下载公告的小图片  */
	public AttachFileMsg createRecvAffichePicMsg(AfficheFileTransactionAdapter ft, long senderId) {
		AttachFileMsg afm;
		afm = new AffichePicMsg(ft, senderId);
		return afm;
	}

	/** 创建小消息传递通道，下载大中公告附件  */
	public AttachFileMsg createRecvAfficheFileMsg(AfficheFileTransactionAdapter ft, long senderId) {
		AttachFileMsg afm;
		afm = new AfficheFileMsg(ft, senderId);
		return afm;
	}
	/** 创建消息传递通道，发送消息中的大图  */
	public AttachFileMsg createSendFileMsg(FileTranslation ft,String filepath) {
		AttachFileMsg afm;
		// Needs a logged-in account, since the sender id is read from it.
		long senderId = GlobalData.currentAccount.person.personId;
		switch (Integer.parseInt(ft.type)) {
		// Type 1 builds the picture channel; any other type builds a plain file channel.
		case 1:
			afm = new AttachPicMsg(ft,senderId,filepath);
			break;
		case 2:
			afm = new AttachFileMsg(ft,senderId,filepath);
			break;
		default:
			afm = new AttachFileMsg(ft,senderId,filepath);
		}
		return afm;
	}

	/**  创建消息传递通道，发送朋友圈的消息.  */
	public AttachFileMsg createSendFileMsg(FeedFileTransactionAdapter ft) {
		AttachFileMsg afm;
		long senderId = GlobalData.currentAccount.person.personId;
		switch (Integer.parseInt(ft.type)) {
		case 1:
			afm = new FeedAttachFileMsg(ft,senderId,"");
			break;
		default:
			afm = new FeedAttachFileMsg(ft,senderId,"");
		}
		return afm;
	}


	/** 创建消息传递通道，发送朋友的背景图.  */
	public AttachFileMsg createSendFileMsg(FeedBgFileTransation ft) {
		AttachFileMsg afm;
		long senderId = GlobalData.currentAccount.person.personId;
			// The three-argument constructor marks the channel as sending.
			afm = new FeedBGFileMsg(ft,senderId,"");
		return afm;
	}
}
