/*
 * One one-to-one chat message, extending ChatMessage with a direction, optional attachments and
 * @-mention data. The attachments are a file transfer, location, receipt, friend card, call record
 * or single-picture headline. Mentions are held both as atString, a comma-separated list of
 * position and person-id pairs, and as the parsed atItems; setAtString and setAtItems each rebuild
 * one form from the other. getResultContent converts content together with the mentions through
 * AtTextConverter and caches the result, and getShowContent picks a preview string by chatType.
 * Messages sort by logTime, then by id.
 */
package com.ixvitro.bossmailQNew.data.entity;

import android.content.res.Resources;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.at.AtItem;
import com.ixvitro.bossmailQNew.activity.at.AtTextConverter;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipAudioModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipModel;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.model.singlepicmsg.SinglePicMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊基础实体
 * 
 * 
 */
public class SingleChat extends ChatMessage implements Comparable<SingleChat> {
	private static final long serialVersionUID = 8194651834558596690L;

	/**
	 * The value of type for a message sent by this user; TYPE_RECV marks an incoming one.
	 */
	public static final short TYPE_SEND = 0;
	public static final short TYPE_RECV = 1;

	/**
	 * Separates both the fields within a pair and the pairs themselves in atString.
	 */
	private static final String CHAR_AT_SPLIT = ",";

	/**
	 * 消息类型 0.发 1.收
	 */
	public short type;

	/**
	 * 文件传输
	 */
	public FileTranslation fileTrans;

	/**
	 * 位置信息
	 */
	public PositionInfo positionInfo;

	/**
	 * 提醒和回执
	 */
	public ReceiptRemind receiptRemind;

	/**
	 * 加推荐文件数据对象
	 */
	public FriendCardData friendCardData;

	/**
	 * 通话记录
	 */
	public CallRecord callRecord;

	/**
	 * 语音页面数
	 */
	public int curPage;

	/**
	 * 单图对象
	 */
	public SinglePicMsg spm;

	/**
	 * 分析@字符串
	 */
	private String atString = "";

	/**
	 * 转换后的结果String
	 */
	private String resultContent;

	/**
	 * 艾特项
	 */
	private List<AtItem> atItems = new ArrayList<AtItem>();

	/**
	 * 是否提醒小灰条
	 */
	public boolean isTipMsg;

	/**
	 * 是否可点击
	 */
	public boolean clickAble = true;

	public String getFilePath() {
		if (fileTrans != null) {
			return fileTrans.filePath;
		} else {
			return "";
		}
	}

	public List<AtItem> getAtItems() {
		return atItems;
	}

	public String getAtString() {
		return atString;
	}

	public String getResultContent() {
		// The text is converted on first use, then reused from resultContent.
		if (resultContent == null || resultContent == "") {
			resultContent = new AtTextConverter(atItems, content).convertToResultString();
		}
		return resultContent;
	}

	public boolean isAtMsg() {
		if (atItems.size() > 0) {
			return true;
		}

		return false;
	}

	public void setAtString(String atString) {
		if (atString == null) {
			return;
		}
		// Old items are cleared first so that mentions from a previous string never survive.
		atItems.clear();
		this.atString = atString;
		String array[] = atString.split(CHAR_AT_SPLIT);
		// Reads pairs, so "3,100,10,200" yields items (3,100) and (10,200). A trailing unpaired
		// value is dropped because length / 2 rounds down, an empty string yields no items, and a
		// non-numeric entry throws NumberFormatException.
		for (int i = 0; i < array.length / 2; i++) {
			int position = Integer.parseInt(array[2 * i]);
			long personid = Long.parseLong(array[2 * i + 1]);
			AtItem atItem = new AtItem(position, personid);
			atItems.add(atItem);
		}
	}

	public void setAtItems(List<AtItem> atItems) {
		if (atItems == null) {
			return;
		}
		// The list is kept by reference, so later changes to the caller's list show up in atItems
		// but not in atString.
		this.atItems = atItems;
		if (atItems.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (AtItem item : atItems) {
				sb.append(item.position + CHAR_AT_SPLIT);
				sb.append(item.personId + CHAR_AT_SPLIT);
			}
			// Drops the trailing separator, so items (3,100) and (10,200) give "3,100,10,200".
			atString = sb.substring(0, sb.length() - CHAR_AT_SPLIT.length());
		} else {
			atString = "";
		}

	}

	/**
	 * 是否 @ 我
	 * 
	 * @return
	 */
	public boolean hasAtMe() {

		// 自己@自己，不做处理
		if (this.sender == GlobalData.currentPersonId) {
			return false;
		}

		// 判断是否@自己
		for (AtItem item : atItems) {
			// One mention for which AtItem.isAtMe returns true is enough.
			if (item.isAtMe()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 获得位置截屏路径
	 * 
	 * @return
	 */
	public String getPositionImgPath() {
		if (positionInfo != null) {
			return positionInfo.filepath;
		} else {
			return "";
		}
	}

	/**
	 * 单图头条赋值
	 * 
	 * @param spm
	 */
	public void initWithSinglePicMsg(SinglePicMsg spm) {

		// The headline carries no receive sid.
		rev_sid = 0;
		// 01 基础消息类型 : 16
		long basechatId = BaseChatCache.getBasechatByLocalType((short) 16).id;
		baseChatId = basechatId;
		// 02 文本
		this.style = "";
		this.content = "";
		this.logTime = spm.getUpdateTime();
		// 消息类型 9：单图头条
		this.chatType = 9;

		// The team id is used as the sender.
		this.sender = spm.getTeamId();

		// A headline is always treated as received.
		type = TYPE_RECV;

		this.spm = spm;

	}

	/**
	 * 更新自己信息
	 * 
	 * @param update
	 */
	public void updateSelf(SingleChat update) {
		// Copies every field except clickAble.
		this.id = update.id;
		this.rev_sid = update.rev_sid;
		this.send_sid = update.send_sid;
		this.baseChatId = update.baseChatId;
		this.style = update.style;
		this.content = update.content;
		this.logTime = update.logTime;
		this.state = update.state;
		this.chatType = update.chatType;
		this.sender = update.sender;
		this.isAutoReply = update.isAutoReply;
		this.type = update.type;
		this.fileTrans = update.fileTrans;
		this.positionInfo = update.positionInfo;
		this.receiptRemind = update.receiptRemind;
		this.friendCardData = update.friendCardData;
		this.callRecord = update.callRecord;
		this.spm = update.spm;
		this.curPage = update.curPage;
		this.isTipMsg = update.isTipMsg;

		// The atItems list is shared with update rather than copied. resultContent goes through
		// the getter, which computes it on update if update has not cached it yet.
		this.atString = update.atString;
		this.atItems = update.getAtItems();
		this.resultContent = update.getResultContent();
	}

	/**
	 * 更新自己时间和sid
	 * 
	 * @param update
	 */
	public void updateSelfServerInfo(SingleChat update) {
		// Only the server-assigned sids and timestamp change; content and attachments stay as they
		// are.
		this.rev_sid = update.rev_sid;
		this.send_sid = update.send_sid;
		this.logTime = update.logTime;
	}

	/**
	 * 根据消息类型获得显示文字
	 * 
	 * @return
	 */
	public String getShowContent() {
		// Starts from the mention-converted text, which only chatType 0 keeps, cut to 150
		// characters. Other listed types replace it with a resource string or attachment text, and
		// unlisted types fall back to the raw content without mention conversion.
		String showString = getResultContent();
		Resources res = GlobalData.globalContext.getResources();
		switch (this.chatType) {
		case 0:
			// 截断
			if (showString.length() > 150) {
				showString = showString.substring(0, 150);
			}
			break;
		case 1:
		// Types 1 and 5 share the picture label.
		case 5:
			showString = res.getString(R.string.chat_pic_msg_content);
			break;
		case 2:
			showString = res.getString(R.string.chat_record_msg_content);
			break;
		case 3:
			showString = res.getString(R.string.chat_video_msg_content);
			break;
		case 4:
			showString = res.getString(R.string.chat_file_msg_content);
			break;
		case 6:
			// Type 6 uses VoipAudioModel and type 10 uses VoipModel to describe the call state;
			// without a call record both fall back to the generic call label.
			if (callRecord != null) {
				showString = VoipAudioModel.getInstance().getCallRecordStateStrById(GlobalData.globalContext, callRecord,
						true);
			} else {
				showString = res.getString(R.string.chat_voip_msg_content);
			}
			break;
		case 7:
			showString = res.getString(R.string.chat_friendcard_msg_content);
			break;
		case 8:
			showString = res.getString(R.string.chat_position_msg_content);
			break;
		case 9:
			if (spm != null) {
				showString = spm.getTitle();
			} else {
				showString = "";
			}
			break;
		case 10:
			if (callRecord != null) {
				showString = VoipModel.getInstance().getCallRecordStateStrById(GlobalData.globalContext, callRecord, true);
			} else {
				showString = res.getString(R.string.chat_voip_msg_content);
			}
			break;
		case 11:
			showString = res.getString(R.string.affiche_receipt_remind_hint);
			break;
		default:
			showString = this.content;
			break;
		}

		return showString;
	}

	@Override
	public String toString() {
		return "SingleChat [type=" + type + ", fileTrans=" + fileTrans
				+ ", positionInfo=" + positionInfo + ", receiptRemind="
				+ receiptRemind + ", friendCardData=" + friendCardData
				+ ", callRecord=" + callRecord + ", curPage=" + curPage
				+ ", spm=" + spm + ", atString=" + atString
				+ ", resultContent=" + resultContent + ", atItems=" + atItems
				+ ", isTipMsg=" + isTipMsg + ", clickAble=" + clickAble
				+ ", id=" + id + ", rev_sid=" + rev_sid + ", send_sid="
				+ send_sid + ", baseChatId=" + baseChatId + ", style=" + style
				+ ", content=" + content + ", logTime=" + logTime + ", state="
				+ state + ", chatType=" + chatType + ", sender=" + sender
				+ ", isAutoReply=" + isAutoReply + "]";
	}

	/**
	 * 是否是自己发的消息
	 * 
	 * @return
	 */
	public boolean isSend() {
		// Compares against TYPE_SEND, so any type value other than 0 counts as received.
		return this.type == TYPE_SEND;
	}

	public SinglePicMsg getSpm() {
		return spm;
	}

	/**
	 * Orders by logTime, then by id. With equal logTime 1000, ids 5 and 8 sort 5 first, and an
	 * equal time and id give 0.
	 */
	@Override
	public int compareTo(SingleChat another) {
		if (this.logTime < another.logTime) {
			return -1;
		} else if (this.logTime > another.logTime) {
			return 1;
		}

		else {
			if (this.id > another.id) {
				return 1;
			} else if (this.id < another.id) {
				return -1;
			}
		}

		return 0;
	}

}
