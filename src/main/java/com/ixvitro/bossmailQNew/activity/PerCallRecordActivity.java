/*
 * Shows the call history with one contact, who is passed in through the intent as a
 * CallRecordItem. Call logs for that contact's number are loaded from CallRecordDB into a
 * PerCallRecordAdapter. Audio and video call buttons check AuthorityManager first and show a
 * one-button tip dialog when the permission is missing. The activity registers with
 * VoipSingleChatCache when created and unregisters in onDestroy; matching notices are posted to a
 * main-looper handler, which appends to the list. clearAllCallRecord deletes the contact's records
 * inside one database transaction and then asks the handler to redraw.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.callrecord.CallLog;
import com.ixvitro.bossmailQNew.activity.callrecord.CallRecordItem;
import com.ixvitro.bossmailQNew.activity.callrecord.PerCallRecordAdapter;
import com.ixvitro.bossmailQNew.activity.iupdate.INoticeVoipSingleChat;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.VoipSingleChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近通话记录第二层
 */
public class PerCallRecordActivity extends CoreActivity 
	implements INoticeVoipSingleChat{

	/**
	 * Intent extra key; its value must be a Serializable CallRecordItem, whose telno selects the
	 * records shown and filters incoming notices.
	 */
	public static final String INTENT_CUR_LASTCALLRECORD = "intent_cur_lastcallrecord";
	
	/**
	 * Message codes handled by ViewHandler.
	 */
	private static final int MESSAGE_NEW_CALLRECORD = 1;
	private static final int MESSAGE_CLEARALL_CALLRECORD = 2;
	
	private Button backBtn = null;
	private TextView titleTv = null;
	private ListView callRecordLv = null;
	private PerCallRecordAdapter adapter = null;
	private LinearLayout voipAudioBtn,voipVideoBtn = null;
	private ViewGroup titleLayout = null;
	private ZzySingleDialog tipDialog = null;
	
	/**
	 * Set once in initContent from the intent extra and read by the call buttons, the delete path
	 * and the notice filter.
	 */
	private CallRecordItem curLastCrItem = null;
	
	/**
	 * Outcome of the last deleteAllCallRecord, reset to false at its start and read by
	 * clearAllCallRecord right after the call.
	 */
	private boolean deleteSucceeded = false;
	
	/**
	 * Created in initContent before the cache registration, so any notice delivered after
	 * registering finds a handler.
	 */
	private ViewHandler handler = null;
	
	@Override
	protected void doOnCreate(Bundle bundle) {
		// Order matters: the listeners use the buttons found in initViews, and initContent fills
		// callRecordLv and skins titleLayout.
		setContentView(R.layout.person_call_record_act);
		initViews();
		initListeners();
		initContent();
	}

	private void initViews() {
		
		backBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		titleTv = (TextView)findViewById(R.id.common_titlebar_titleName);
		Button rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		rightBtn.setVisibility(View.GONE);
		titleLayout = (ViewGroup)findViewById(R.id.titleLayout);
		callRecordLv = (ListView)findViewById(R.id.callRecordLv);
		voipAudioBtn = (LinearLayout) findViewById(R.id.voip_audio_btn);
		voipVideoBtn = (LinearLayout) findViewById(R.id.voip_video_btn);
		titleTv.setText(R.string.person_no_call_record_title);
		// A single dialog serves both permission tips; its confirm button only dismisses it.
		tipDialog = new ZzySingleDialog(this);
		tipDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
	}

	private void initListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		voipAudioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicks do nothing when there is no contact item.
				if (curLastCrItem != null) {
					if (AuthorityManager.getAuthAudio()) {
						curLastCrItem.getCallLog().getPerson().callVoip(PerCallRecordActivity.this);
					} else {
						showAuthTipAudio();
					}
				}
			}
		});
		
		voipVideoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curLastCrItem != null) {
					if (AuthorityManager.getAuthVideo()) {
						curLastCrItem.getCallLog().getPerson().callVoipVideo(PerCallRecordActivity.this);
					} else {
						showAuthTipVideo();
					}
				}
			}
		});
		
	}
	
	/**
	 * The shared dialog's text is replaced before each show, so audio and video tips never mix.
	 */
	public void showAuthTipVideo() {
		String tipStr = GlobalData.appContext.getString(R.string.no_auth_video);
		tipDialog.setContent(tipStr);
		tipDialog.show();
	}
	
	public void showAuthTipAudio() {
		String tipStr = GlobalData.appContext.getString(R.string.no_auth_audio);
		tipDialog.setContent(tipStr);
		tipDialog.show();
	}
	
	private void initContent() {
		curLastCrItem = (CallRecordItem) getIntent().getSerializableExtra(INTENT_CUR_LASTCALLRECORD);
		handler = new ViewHandler();
		List<CallRecordItem> items = new ArrayList<CallRecordItem>();
		CallRecordDB callRecordBD = new CallRecordDB();
		// Records are looked up by the contact's phone number, not by chat id.
		List<CallLog> voipBaseSingleChats = 
				callRecordBD.getRecentCallRecordByPerson(curLastCrItem.getTelno());
		
		// Paired with removeINoticeVoipSingleChat in onDestroy; notices then arrive through
		// updateVoipSingleChat.
		VoipSingleChatCache.getInstance().registerINoticeVoipSingleChat(this);
		
		// Each log is wrapped as a list item in the order the database returned it.
		for (int i = 0; i < voipBaseSingleChats.size(); i++) {
			CallLog callLog = voipBaseSingleChats.get(i);
			items.add(new CallRecordItem(callLog));
		}
		adapter = new PerCallRecordAdapter(this, items);
		callRecordLv.setAdapter(adapter);
		
		initSkin();
	}
	
	public void clearAllCallRecord() {
		// Runs synchronously on the caller's thread; its result is read back from deleteSucceeded.
		deleteAllCallRecord(curLastCrItem);
		if (deleteSucceeded) {
			adapter.clearAllCallRecordItem();
		}
		// The adapter data is emptied only when the delete succeeded. The message only triggers the list refresh.
		handler.sendEmptyMessage(MESSAGE_CLEARALL_CALLRECORD);
	}
	
	public CallRecordItem getCurLastCrItem() {
		return curLastCrItem;
	}
	
	/**
	 * 根据联系人删除所有的通话记录
	 */
	public void deleteAllCallRecord(CallRecordItem crItem) {
		// The id of this chat keys every delete below.
		BaseChat baseChat = crItem.getBaseChat();
		// The cache entry is removed only after the database work succeeds.
		deleteSucceeded = false;
		SingleChatDb singleChatDb = new SingleChatDb();
		CallRecordDB crDb = new CallRecordDB();
		BaseChatDB baseDb = new BaseChatDB();
		// If any step throws, setTransactionSuccessful is skipped, endTransaction in finally
		// closes the transaction without marking success, and deleteSucceeded stays false.
		singleChatDb.beginTransaction();
		try {
			
			singleChatDb.deleteAllVoipSinglechat(baseChat.id);// 删除voip消息
			crDb.deleteCallRecordByBaseChatId(baseChat.id);
			baseDb.deleteBaseChatById(baseChat.id);
			// After the row is deleted, its in-memory fields are cleared and written back through
			// updateBaseChatById.
			baseChat.subject = "";
			baseChat.unReadNum = 0;
			baseChat.state = 1; //默认为可见
			baseDb.updateBaseChatById(baseChat);
			// When no call record remains at all, the chat with server type 15 gets the same reset
			// and is also dropped from BaseChatCache.
			int count = crDb.getCountCallRecord();
			if (count == 0) {
				BaseChat voipBaseChat = BaseChatCache.getBasechatByServerType((short) 15);
				baseDb.deleteBaseChatById(voipBaseChat.id);
				voipBaseChat.subject = "";
				voipBaseChat.unReadNum = 0;
				voipBaseChat.state = 1; //默认为可见
				baseDb.updateBaseChatById(voipBaseChat);
				BaseChatCache.deleteBaseChat(voipBaseChat.id);
			}
			
			singleChatDb.setTransactionSuccessful();
			// The cache entry for this chat is dropped only once the transaction has been marked
			// successful.
			BaseChatCache.deleteVoipBaseChat(baseChat.id);
			deleteSucceeded = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			singleChatDb.endTransaction();
		}
		
	}
	
	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	
	@Override
	protected void onDestroy() {
		// Unregistering keeps the cache from delivering notices to a destroyed activity.
		VoipSingleChatCache.getInstance().removeINoticeVoipSingleChat(this);
		super.onDestroy();
	}
	
	/**
	 * Bound to the main looper, so adapter changes run on the UI thread whichever thread posts the
	 * message.
	 */
	private class ViewHandler extends Handler {
		public ViewHandler() {
			super(PerCallRecordActivity.this.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_NEW_CALLRECORD:
				// obj was set to the SingleChat in updateVoipSingleChat.
				SingleChat temp = (SingleChat) msg.obj;
				CallLog callLog = new CallLog(temp.callRecord);
				adapter.addCallRecordItem(callLog);
				adapter.notifyDataSetChanged();
				break;
			case MESSAGE_CLEARALL_CALLRECORD:
				// Only redraws; any emptying of the data already happened in clearAllCallRecord.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Obtained from this handler, so sendToTarget delivers the message to ViewHandler.
	 */
	public Message getHandleMessage() {
		return handler.obtainMessage();
	}
	
	@Override
	public void updateVoipSingleChat(BaseChat baseChat, SingleChat temp) {
		// Only chats that carry a call record with this contact are added to the list. Others are ignored.
		if (temp.callRecord != null && curLastCrItem.getTelno().equals(temp.callRecord.telno)) {
			// The list is not touched here; the chat is handed to the main thread through the
			// handler.
			Message msg = handler.obtainMessage();
			msg.obj = temp;
			msg.what = MESSAGE_NEW_CALLRECORD;
			msg.sendToTarget();
		}
	}
	
}
