/*
 * A confirm/cancel prompt whose two paths both call VoipQServerCommunication.holdUpCall(0) and
 * then finish the activity. Confirm first tries to open ChatActivity for toCall, but only when
 * ZzyUtil.ToastForNetState returns true; otherwise the offline text is shown. startToChatActivity
 * reuses a cached chat, builds one for a known person, or gives up with a toast.
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ZzyDialogActivity;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class VoipTimeoutDialogModel extends AbsDialogActModel {

	private String message;
	private long toCall;
	
	public VoipTimeoutDialogModel(ZzyDialogActivity activity, String message,long toCall) {
		super(activity);
		this.message = message;
		this.toCall=toCall;
	}

	/**
	 * 设置对话框内容
	 */
	@Override
	public void setContent(){
		activity.contentTv.setText(message);
		activity.cancelBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 处理确定按钮事件
	 */
	@Override
	public void handleConfirm(){
		if (ZzyUtil.ToastForNetState(GlobalData.globalContext, true)) {
			startToChatActivity(toCall);
		} else {
			 // 离线时提示
			Toast.makeText(GlobalData.globalContext, "当前已离线!", Toast.LENGTH_SHORT).show();
		}
		// Runs whether or not the chat was opened, so confirm ends with the same call as
		// handleCancel.
		VoipQServerCommunication.newInstance().holdUpCall(0);
		activity.finish();
	}
	
	/**
	 * 处理关闭按钮事件
	 */
	@Override
	public void handleCancel(){
		VoipQServerCommunication.newInstance().holdUpCall(0);
		activity.finish();
	}
	
	/**
	 * 跳到聊天页面
	 * @param createId 聊天对象ID
	 */
	protected void startToChatActivity(final long createId) {
		// Looks up a stored chat by this id with type 1; when none exists, the person must at
		// least be known to PersonCache.
		BaseChat chat = BaseChatCache.getBaseChatByCreateId(createId,
				(short) 1);
		if (chat == null) {
			// Unknown person: a toast is shown and nothing starts, while handleConfirm still
			// finishes the activity afterwards.
			if (PersonCache.getPersonById(createId) == null) {
				AndroidUtil.showShortToast(GlobalData.globalContext,
						R.string.chat_person_is_not_exist);
				return;
			} else {
				// Builds a chat with the same id and type 1 used in the lookup, so ChatActivity
				// receives a BaseChat on both paths.
				chat = new BaseChat();
				chat.createId = createId;
				chat.type = 1;
			}
		}
		Intent i = new Intent(GlobalData.globalContext, ChatActivity.class);
		// CLEAR_TOP closes the activities above an existing ChatActivity in the task instead of
		// stacking another one; chat_record_key is always sent as true.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("basechat", chat);
		i.putExtra("chat_record_key", true);
		activity.startActivity(i);
	}
	
}
