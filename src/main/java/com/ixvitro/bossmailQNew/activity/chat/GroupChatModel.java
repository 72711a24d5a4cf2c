/*
 * Group-chat variant of ChatModel. loadData resolves the Group from GroupCache by the chat's
 * createId, and the title, member checks and message builders all read that group afterwards, so
 * loadData must run before them. Outgoing messages use type 5 addressed to group.sId, built
 * through BaseChatMessageFactory except for file messages, which are built directly. Incoming
 * updates and group changes reach the activity as handler messages with codes 401, 402, 405 and
 * 420.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupChatModel extends ChatModel
{

	private Group group;
	
    public GroupChatModel(ChatActivity context, Handler handler)
    {
	    super(context, handler);
    }

	public Group getGroup()
	{
		return group;
	}

	@Override
    public void loadData()
    {
	    super.loadData();
	    // group stays null until this runs, and the methods below dereference it without a check.
	    group = GroupCache.getInstance().findGroupById(baseChat.createId);
    }

	@Override
    public void setTitle(TextView titleTv, View titleStatusView, TextView typingView)
    {
	    titleTv.setText(group.name);
	    // Group chats show only the name, so the status view is hidden.
	    titleStatusView.setVisibility(View.GONE);
    }

	@Override
    public boolean checkChatMember(boolean isShow)
    {
		// A deleted group always refuses. Code 420 is posted only when the tip text is non-empty.
		if (group.isDeleted())
		{
			String msg = group.getUnSendTipString();
			if (msg.length() > 0)
			{
				Message message = new Message();
				message.what = 420;
				message.obj = msg;
				handler.sendMessage(message);
			}
			return false;
		}
		else
		{
			// A group with fewer than two members cannot be chatted with, so the user gets a toast
			// and the check fails.
			if (group.getSize() < 2)
			{
				AndroidUtil.showShortToast(activity, R.string.no_any_participater);
				return false;
			}
			return true;
		}
    }

	@Override
    public BaseChatMessage getBaseChatMessage(String msg)
    {
		// Type 5 and group.sId are used by every builder here that goes through the factory.
		BaseChatMessage message = BaseChatMessageFactory.getInstance().
			createSingleBaseChatMessage(5, group.sId, msg);
		return message;
    }

	@Override
    public BaseChatMessage getSendFileBaseChatMessage(FileTranslation ft)
    {
		List<FileTranslation> fts = new ArrayList<FileTranslation>();
		fts.add(ft);
		// Built by hand: the sender is the current account's person, the receiver is the createId
		// as a string, the content is getRecordContent of the file ID with 4, and the time is the
		// current time plus ChatMessageManager.timeInterver.
		BaseChatMessage msg = new BaseChatMessage(5, (int)GlobalData.currentAccount.person.personId,
				baseChat.createId+"",1,BaseChatMessage.getRecordContent(ft.fileid, 4),fts,
				System.currentTimeMillis() + ChatMessageManager.timeInterver, false,(int)baseChat.createId,
				0, "", 0L, 0L);
	    return msg;
    }

	@Override
    public BaseChatMessage getRecordBaseChatMessage(long recordTime, String recoedPath) throws IOException
    {
		BaseChatMessage message = BaseChatMessageFactory.getInstance().
				createFileSingleBaseChatMessage(5, group.sId, recordTime, recoedPath, 2);
		return message;
    }
	
	@Override
	public BaseChatMessage getVideoBaseChatMessage(long videoTime, String videoPath) throws IOException 
	{
		BaseChatMessage message = BaseChatMessageFactory.getInstance().
				createFileSingleBaseChatMessage(5, group.sId, videoTime, videoPath, 3);
		return message;
	}

	@Override
    public BaseChatMessage getPicBaseChatMessage(long picType, String picgenUrl) throws IOException
    {
		BaseChatMessage message = BaseChatMessageFactory.getInstance().
    			createFileSingleBaseChatMessage(5, group.sId, picType, picgenUrl, 1);
		return message;
    }

	@Override
    public String getFileRecvIds()
    {
	    return group.getMemberIdStrings();
    }

	@Override
    public boolean containsPerson(long personId)
    {
	   return group.containsMember(personId);
    }

	@Override
    public void noticeSingleChat(BaseChat updateObj, List<SingleChat> singleChats, boolean isOffline, boolean isRefresh)
    {
		// The base class handles the update first, and this override then decides between a notice
		// and a list refresh.
		super.noticeSingleChat(updateObj, singleChats, isOffline, isRefresh);
		if (null != singleChats && singleChats.size() >= 1)
		{
			// An update belongs to another chat unless its id matches. If baseChat.id is still 0,
			// a matching createId with type 5 also counts as the same chat. For example, baseChat
			// id 0 with createId 12, against an update with id 40, createId 12 and type 5, goes to
			// the else branch.
			if (baseChat.id != updateObj.id && (baseChat.id != 0 
			    || baseChat.createId != updateObj.createId || updateObj.type != 5))
			{
			    // Offline or refresh batches from another chat produce no notice.
			    if (!isOffline && !isRefresh)
			    {
			    	newMsgBaseChat = updateObj;
					Message message = handler.obtainMessage();
					// The notice text uses the last message of the batch, prefixed with the
					// sender's name, or with the bq_data_link string when the sender is 0.
					SingleChat tempObj = singleChats.get(singleChats.size() - 1);
					Person temPerson = PersonCache.getPersonById(tempObj.sender);
					if (tempObj.sender != 0)
					{
						message.obj =  temPerson.name + ":" + tempObj.getShowContent();
					}
					else
					{
						message.obj = GlobalData.globalContext.getResources().getString(R.string.bq_data_link) +
								":" + tempObj.getShowContent();
					}
					message.what = 402;
					message.sendToTarget();
			    }
			}
			else
			{
				// An unsaved chat (id 0) adopts the matching saved record, so later id comparisons
				// match it directly.
				if (updateObj.id != baseChat.id)
				{
					baseChat = updateObj;
				}
				Message message = handler.obtainMessage();
				message.obj = singleChats;
				message.what = 401;
				message.sendToTarget();
			}
		}
    }

	@Override
    public boolean sendMessageCheckChatMember(boolean isShow)
    {
    	// Any one of the three global flags blocks sending and adds a tip message.
    	if (!GlobalData.isAllowSend || GlobalData.isAllPersonForbid || GlobalData.isAllDeptForbid)
		{
			addTipMessage(0, null);
			return false;
		}
    	return true;
    }

	@Override
    public boolean sendFileCheckChatMember(boolean isShow)
    {
		// File sending has its own set of three flags, checked the same way.
		if (!GlobalData.isAllowSendFile || GlobalData.isAllPersonForbidSendFile
			|| GlobalData.isAllDeptForbidSendFile)
		{
			addSendFileTipMessage(0, null);
			return false;
		}
		return true;
    }

	@Override
    public void deleteGroup(long groupId)
    {
		long sId = this.group.sId;
    }

	@Override
    public void addGroup(Group group)
    {
		
    }

	@Override
    public void updateGroup(Group group, boolean needNoticePerson)
    {
		// Only a change to this chat's own group, matched by sId, posts 405, with no payload.
		if (this.group.sId == group.sId)
		{
			Message message = handler.obtainMessage();
			message.what = 405;
			message.sendToTarget();
		}
    }

	@Override
    public int getModelType()
    {
		return MODEL_TYPE_GROUP;
    }

	@Override
    public BaseChatMessage getLocationBaseChatMessage(PositionInfo pInfo)
    {
	    return BaseChatMessageFactory.getInstance().createSinglePositionChatMessage(5, group.sId, pInfo);
    }

	@Override
    public void updateVoipSingleChat(BaseChat baseChat, SingleChat singleChat)
    {
	    
    }

	@Override
    public BaseChatMessage getVoipBaseChatMessage(CallRecord callRecord, String tipInfo) throws IOException
    {
	    return null;
    }

	@Override
    public void noticeCheckChat(BaseChat updateObj)
    {
	    
    }

}
