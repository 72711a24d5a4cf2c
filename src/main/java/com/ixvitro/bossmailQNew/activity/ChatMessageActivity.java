/*
 * Shows and edits the settings of one conversation: its name, members, managers, do-not-disturb
 * switches, record search, background and delete button. The conversation arrives as the
 * serializable "baseChat" intent extra. initContent picks a per-type model (5 group, 2
 * multi-person, anything else single), which fills the views and reports results as what-codes to
 * ChatMsgHandler on the main looper. Do-not-disturb toggles flip a local flag and switch at once,
 * send a request, and are flipped back when code 351 arrives. The activity is a BaseChatCache
 * notice listener only between onResume and onPause.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chatmessage.ChatMessageModel;
import com.ixvitro.bossmailQNew.activity.chatmessage.GroupChatMessageModel;
import com.ixvitro.bossmailQNew.activity.chatmessage.MuliChatMessageModel;
import com.ixvitro.bossmailQNew.activity.chatmessage.SingleChatMessageModel;
import com.ixvitro.bossmailQNew.activity.iupdate.IMsgNotice;
import com.ixvitro.bossmailQNew.activity.perInfo.NoHintMessageCallback;
import com.ixvitro.bossmailQNew.callback.OnChangedCallBack;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.SendNoHintMessage;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
import com.ixvitro.bossmailQNew.manage.GetNoHintItemsManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话详情类
 */
public class ChatMessageActivity extends CoreActivity implements IMsgNotice, OnChangedCallBack {

	private Button gobackBtn, rightBtn, bottomBtn;
	private TextView titleTv;
	private LinearLayout groupNameLayout, groupMemLayout, groupManagerLayout, noHintLayout, noHintColleagueLayoutMain,
			noHintLinear, noHintColleagueLayout, toRecordLayout, chatBgManagerLayout, noHintMsgLayout,
			saveToContactgroupLayout;
	private TextView groupNameTitleTv, groupNameTv, groupManagerTV, groupMemTitleTv, groupMemTv, noHintTv;
	private SlipButton noHintBtn, colleagueNoHintChb;
	private ImageView groupNameMoreIv;
	private RelativeLayout titleLayout;
	private View groupNameLine, groupMemLine, saveToContactgroupLine;
	/**
	 * Conversation from the launching intent; it may be null, which initContent treats as a load
	 * failure.
	 */
	private BaseChat baseChat;
	private Handler handler;
	/**
	 * Type-specific helper that fills the views; it is replaced each time initContent runs.
	 */
	private ChatMessageModel model;
	/**
	 * isForbidden and isFeedForbidden mirror the two switches and are flipped before each request
	 * is sent. isSetFeedNoHint records which of the two the last request changed, so a failure
	 * code flips back only that one.
	 */
	private boolean isForbidden = false, isFeedForbidden = false, isSetFeedNoHint = false;
	/**
	 * Wait dialog, created lazily by showDialog and reused afterwards.
	 */
	private Dialog pd;

	/**
	 * 会话不存在，退出当前activity，同时刷新上一个ConversationsActivity中的事物
	 */
	public final static int CHAT_HAD_NOT_EXIST = 11;

	/**
	 * 加载会话消息失败
	 */
	public final static int LOAD_CHAT_MESSAGE_FAILURE = 10;

	/**
	 * 加载消息内容成功,刷新
	 */
	public final static int CHAT_MESSAGE_NEED_REFRESH = 12;

	/**
	 * Single tip dialog shared by all authority messages; its confirm button only dismisses it.
	 */
	private ZzySingleDialog tipDialog;

	/**
	 * Order matters: initListener needs the views found by initView, and initContent hands the
	 * handler built in initListener to the model.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat_message_layout);
		baseChat = (BaseChat) getIntent().getSerializableExtra("baseChat");
		initView();
		initListener();
		initContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering only while resumed means noticeSelfQuitBaseChat is delivered only while this
		// screen is in the foreground.
		BaseChatCache.registerMsgNotice(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the cache holds this activity only while it
		// is resumed.
		BaseChatCache.removeMsgNotice(this);
	}

	/**
	 * Looks up every view that initContent and the click listener use, so it must run before
	 * either of them.
	 */
	private void initView() {
		gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

		// The right title button is hidden but still takes its space, because INVISIBLE, unlike
		// GONE, keeps the layout slot.
		rightBtn.setVisibility(View.INVISIBLE);
		gobackBtn.setText(R.string.goback);
		titleTv.setText(R.string.chat_msg_title);

		groupNameLayout = (LinearLayout) findViewById(R.id.group_name_layout);
		groupNameTitleTv = (TextView) findViewById(R.id.group_name_title);
		groupNameTv = (TextView) findViewById(R.id.group_name);
		groupNameMoreIv = (ImageView) findViewById(R.id.group_name_more_iv);
		groupNameLine = findViewById(R.id.group_name_line);

		groupMemLayout = (LinearLayout) findViewById(R.id.members_list_layout);
		groupMemTitleTv = (TextView) findViewById(R.id.members_list_title);
		groupMemTv = (TextView) findViewById(R.id.members_num);
		groupMemLine = findViewById(R.id.members_line);

		groupManagerLayout = (LinearLayout) findViewById(R.id.members_manager_layout);
		groupManagerTV = (TextView) findViewById(R.id.members_manager_title);

		noHintLayout = (LinearLayout) findViewById(R.id.chat_msg_no_hint_layout);
		noHintLinear = (LinearLayout) findViewById(R.id.chat_msg_no_hint_linear);
		noHintTv = (TextView) findViewById(R.id.chat_msg_no_hint_title);
		noHintBtn = (SlipButton) findViewById(R.id.chat_msg_no_hint_Chb);
		noHintMsgLayout = (LinearLayout) findViewById(R.id.chat_msg_no_hint);

		noHintColleagueLayoutMain = (LinearLayout) findViewById(R.id.chat_msg_colleague_no_hint_layout);
		noHintColleagueLayout = (LinearLayout) findViewById(R.id.chat_msg_colleague_no_hint_linear);
		colleagueNoHintChb = (SlipButton) findViewById(R.id.chat_msg_colleague_no_hint_Chb);

		toRecordLayout = (LinearLayout) findViewById(R.id.chat_msg_to_record_layout);
		chatBgManagerLayout = (LinearLayout) findViewById(R.id.chat_bg_manager_layout);

		saveToContactgroupLayout = (LinearLayout) findViewById(R.id.chat_msg_save_to_contactgroup_layout);
		saveToContactgroupLine = findViewById(R.id.save_to_contactgroup_line);

		bottomBtn = (Button) findViewById(R.id.chat_msg_bottom_btn);

		// Runs after titleLayout is found, because it sets that layout's background from the
		// current skin.
		initSkin();

		tipDialog = new ZzySingleDialog(this);
		tipDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();

			}
		});
	}

	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	/**
	 * The handler runs on the main looper, so model and request callbacks that post to it can
	 * touch views safely. Both switches report changes through OnChanged, and their row layouts go
	 * through BtnOnClickListener.
	 */
	private void initListener() {
		handler = new ChatMsgHandler(getMainLooper());
		BtnOnClickListener listener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(listener);
		groupMemLayout.setOnClickListener(listener);
		groupNameLayout.setOnClickListener(listener);
		groupManagerLayout.setOnClickListener(listener);
		noHintBtn.setNeedNet(true);
		noHintBtn.setOnChangedCallBack(this);
		colleagueNoHintChb.setNeedNet(true);
		colleagueNoHintChb.setOnChangedCallBack(this);
		noHintLinear.setOnClickListener(listener);
		noHintColleagueLayout.setOnClickListener(listener);
		toRecordLayout.setOnClickListener(listener);
		saveToContactgroupLayout.setOnClickListener(listener);
		chatBgManagerLayout.setOnClickListener(listener);
		bottomBtn.setOnClickListener(listener);
	}

	/**
	 * Can run more than once, because what-codes 12 and 300 call it again. For example, a chat
	 * with type 5 gets a GroupChatMessageModel, and types 1, 3 or any other value fall to
	 * SingleChatMessageModel.
	 */
	private void initContent() {
		if (baseChat == null) {
			doLoadFailed();
			return;
		}
		// Unregisters the old model before it is replaced, so a refresh leaves no stale observer
		// behind.
		if (model != null) {
			model.removeINotice();
		}
		if (baseChat.type == 5) {// 组聊
			model = new GroupChatMessageModel(this, baseChat, handler);
		} else if (baseChat.type == 2) {// 多人聊
			model = new MuliChatMessageModel(this, baseChat, handler);
		} else {// 单聊
			model = new SingleChatMessageModel(this, baseChat, handler);
		}
		// 注册观察者
		model.registINotice();
		// ===设置会话的名字--start
		model.setNameView(groupNameLayout, groupNameTitleTv, groupNameTv, groupNameMoreIv, groupNameLine);
		// ===设置会话的名字--end

		// ===设置会话的列表--start
		model.setMemberListView(groupMemLayout, groupMemTitleTv, groupMemTv, groupMemLine);
		// ===设置会话的列表--end

		// ===设置会话的管理列表--start
		model.setManagerListView(groupManagerLayout, groupManagerTV);
		// ===设置会话的管理列表--end

		// ===设置对用户自己的会话信息的状态--start
		isForbidden = model.getIsForbidden();
		// The two flags are read back from the model on every refresh, so the local toggle state
		// follows the model after a reload.
		isFeedForbidden = model.getIsFeedForbidden();
		model.setNoHintView(noHintLayout, noHintTv, noHintBtn, noHintMsgLayout, noHintColleagueLayoutMain,
				colleagueNoHintChb);
		// ===设置对用户自己的会话信息的状态--end

		// ===设置保存到联系人组按钮的显示与隐藏--begin
		model.setSaveToCustom(saveToContactgroupLayout, saveToContactgroupLine);
		// ===设置保存到联系人组按钮的显示与隐藏--end

		// ===设置会话详情底部的按钮--begin
		model.setBottonBtn(bottomBtn);
		// ===设置会话详情底部的按钮--end
	}

	/**
	 * Shows a toast to the user and closes the screen; used both for a missing baseChat and for
	 * handler code 10.
	 */
	private void doLoadFailed() {
		AndroidUtil.showShortToast_All(this, R.string.get_chat_msg_failed);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * On request code 1 with RESULT_OK, this screen closes and returns isAddMem=true to its
	 * caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent it = new Intent();
			it.putExtra("isAddMem", true);
			ChatMessageActivity.this.setResult(RESULT_OK, it);
			finish();
		}
	}

	/**
	 * Returns isFinish=true with RESULT_OK so the caller can react to the chat being gone.
	 */
	private void exitChat() {
		Intent intent = new Intent();
		intent.putExtra("isFinish", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 显示dialog
	 */
	public void showDialog() {
		// Creates the dialog on the first call and reuses it afterwards.
		if (pd == null) {
			pd = AndroidUtil.createCustomeDialog(this, getResources().getString(R.string.please_wait));
		}
		pd.show();
	}

	private void hideDialog() {
		// The isShowing check lets codes that call hideDialog arrive whether or not showDialog
		// ran.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * One listener serves every clickable row and switches on the view id.
	 */
	private class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:// 返回按钮
				finish();
				break;
			case R.id.group_name_layout:// 组名
				model.handlerClickName();
				break;
			case R.id.members_list_layout:// 成员
				// For a group chat the group is looked up by createId; if it is not cached, the
				// click does nothing.
				if (baseChat.type == 5) {// 组聊
					Intent intent = new Intent(ChatMessageActivity.this, ParticipatePersonActivity.class);
					Group group = GroupCache.getInstance().findGroupById(baseChat.createId);
					if (group != null) {
						intent.putExtra("participate_title", getString(R.string.participate_group_member_list));
						intent.putExtra("participate_group_id", group.sId);
						intent.putExtra("participate_type", 2);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} else if (baseChat.type == 2) {// 多人聊
					Intent intent = new Intent(ChatMessageActivity.this, ParticipatePersonActivity.class);
					intent.putExtra("participate_psersons", baseChat.currentPartner);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			case R.id.members_manager_layout:// 成员管理
				// Set true for every branch here; only the group branch turns it back off before
				// starting its chooser.
				GlobalData.IS_NEED_GROUP_CHECK = true;
				if (baseChat.type == 1) {// 单聊
					// A single chat can only be grown into a multi-person chat with the multi-chat
					// authority; without it, the tip dialog is shown and nothing else happens.
					if (!AuthorityManager.getAuthMulChat()) {
						showAuthTipMulChat();
						return;
					}
					Intent chsIntent = new Intent(ChatMessageActivity.this, ChooseChatMemberActivity.class);
					GlobalData.currentAccount.person.setCheck(true);
					GlobalData.currentAccount.person.setEnable(false);
					// These globals are reset before the chooser starts, because
					// ChooseChatMemberActivity reads the selection state from them and not from
					// the intent.
					GlobalData.chooseChatAddHeads = new ArrayList<Long>();
					GlobalData.chooseChatMemberNum = 0;
					int num = 0;

					// The partner is pre-checked and locked. If the partner is not in PersonCache,
					// num becomes 1, and that count goes out as enable_person_count.
					Person p = PersonCache.getPersonById(baseChat.createId);
					if (p != null) {
						p.setCheck(true);
						p.setEnable(false);
					} else {
						num++;
					}

					chsIntent.putExtra("enable_person_count", num);
					chsIntent.putExtra("from_conver", 3);
					startActivity(chsIntent);
				} else if (baseChat.type == 2) {// 多人聊
					Intent intent = new Intent(ChatMessageActivity.this, ChooseChatMemberActivity.class);
					List<Person> Persons = baseChat.getPartners();
					// Each non-null partner whose type is false is checked, locked and counted in
					// chooseChatMemberNum; the rest add to num. Example: three such partners plus
					// one null gives a member count of 3 (2 after the minus one) and num=1.
					if (baseChat.id > 0) {// 创建新的多人聊
						GlobalData.chooseChatAddHeads = new ArrayList<Long>();
						GlobalData.chooseChatMemberNum = 0;
						int num = 0;
						if (Persons != null && Persons.size() > 0) {
							for (Person person : Persons) {
								if (person != null && !person.type) {
									person.setCheck(true);
									person.setEnable(false);
									GlobalData.chooseChatMemberNum++;
								} else {
									num++;
								}
							}
						}
						// 去除当前用户
						GlobalData.chooseChatMemberNum = GlobalData.chooseChatMemberNum - 1;
						intent.putExtra("enable_person_count", num);
						intent.putExtra("from_conver", 0);
						intent.putExtra("from_multi", true);
						intent.putExtra("basechatId", baseChat.id);
						startActivity(intent);
					} else {// 更新当前的多人聊
						// Partners are checked but left enabled here, and their ids are collected
						// as heads; the current user is then removed and the list is published as
						// chooseChatAddHeads.
						List<Long> heads = new ArrayList<Long>();
						int num = 0;
						GlobalData.chooseChatMemberNum = 0;
						if (Persons != null && Persons.size() > 0) {
							for (Person person : Persons) {
								if (person != null && !person.type) {
									person.setCheck(true);
									heads.add(person.personId);
									GlobalData.chooseChatMemberNum++;
								} else {
									num++;
								}
							}
						}
						GlobalData.chooseChatMemberNum = GlobalData.chooseChatMemberNum - 1;
						GlobalData.currentAccount.person.setEnable(false);
						if (heads.contains(GlobalData.currentAccount.person.personId)) {
							// Long.valueOf makes this call remove(Object) instead of remove(int
							// index), which would treat the personId as a position.
							heads.remove(Long.valueOf(GlobalData.currentAccount.person.personId));
						}

						GlobalData.chooseChatAddHeads = heads;

						intent.putExtra("enable_person_count", num);
						intent.putExtra("from_conver", 1);
						startActivity(intent);
					}
				} else if (baseChat.type == 5) {// 组聊
					Group group = GroupCache.getInstance().findGroupById(baseChat.createId);
					// A missing group toasts and closes the screen; break then skips the rest of
					// the branch.
					if (group == null) {
						AndroidUtil.showShortToast_All(ChatMessageActivity.this, R.string.work_group_is_not_exist);
						finish();
						break;
					}
					GlobalData.IS_NEED_GROUP_CHECK = false;
					GlobalData.chooseChatMemberNum = 0;
					Intent intent = new Intent();
					intent.setClass(ChatMessageActivity.this, AddGroupMemberMainActivity.class);
					List<Person> chooseHeads = new ArrayList<Person>();
					List<Person> persons = group.getMemberPersonList();
					// The group host is also pre-checked and locked in the chooser.
					Person host = group.host.getPerson(); //获取群主修改群组人数统计
					host.setCheck(true);
					host.setEnable(false);
					int num = 0;
					// num counts the non-null members whose type is false, then loses one.
					// Example: 4 such members give had_choose_member=3.
					if (persons.size() > 0) {
						for (Person person : persons) {
							if (person != null && !person.type) {
								person.setCheck(true);
								person.setEnable(false);
								num += 1;
							}
						}
					}
					num -= 1;
					GlobalData.currentAccount.person.setCheck(true);
					GlobalData.currentAccount.person.setEnable(false);
					intent.putExtra("groupId", baseChat.createId);
					intent.putExtra("type", 1);
					intent.putExtra("had_choose_member", num);
					startActivity(intent);
				}
				break;
			case R.id.chat_msg_no_hint_linear:// 设置消息免打扰（组聊、多人聊，单聊）text
				// The request is sent only when ZzyUtil.ToastForNetState returns true.
				if (ZzyUtil.ToastForNetState(ChatMessageActivity.this, true)) {
					showDialog();
					isSetFeedNoHint = false;
					// The flag and switch are flipped before the request (an optimistic update);
					// code 351 flips them back if the request fails.
					isForbidden = !isForbidden;
					noHintBtn.setChecked(isForbidden);
					List<Long> ids = new ArrayList<Long>();
					ids.add(baseChat.createId);
					// The request type comes from the chat type and the new state: a single chat
					// sends 2 when forbidden and 0 when not; a group sends 3 or 1; any other chat
					// type keeps 0.
					int type = 0;
					if (baseChat.type == 1) {// 单聊会话
						type = isForbidden ? 2 : 0;
					} else if (baseChat.type == 5) {// 组聊会话
						if (isForbidden) {
							type = 3;
						} else {
							type = 1;
						}
					}
					SendNoHintMessage message = new SendNoHintMessage(ids, type, (short) 166);
					GetNoHintItemsManager manager = new GetNoHintItemsManager();
					NoHintMessageCallback callback = new NoHintMessageCallback(type, ids, handler);

					try {
						manager.sendRequest(message, callback);
					} catch (IOException e) {
						e.printStackTrace();
						// A send failure goes through the same 351 path as a failure reported by
						// the callback, so the switch is reverted in one place.
						handler.sendEmptyMessage(351);
					}
				}
				break;
			case R.id.chat_msg_colleague_no_hint_linear:// 设置消息免打扰（Feed）
				if (ZzyUtil.ToastForNetState(ChatMessageActivity.this, true)) {
					showDialog();
					// Marks this as a feed change so that code 351 reverts isFeedForbidden and not
					// isForbidden.
					isSetFeedNoHint = true;
					isFeedForbidden = !isFeedForbidden;
					colleagueNoHintChb.setChecked(isFeedForbidden);
					List<Long> ids = new ArrayList<Long>();
					ids.add(baseChat.createId);
					// Sends 5 when feed hints become forbidden and 4 when they are allowed again.
					int type = isFeedForbidden ? 5 : 4;
					SendNoHintMessage message = new SendNoHintMessage(ids, type, (short) 166);
					GetNoHintItemsManager manager = new GetNoHintItemsManager();
					NoHintMessageCallback callback = new NoHintMessageCallback(type, ids, handler);
					try {
						manager.sendRequest(message, callback);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(351);
					}
				}
				break;
			case R.id.chat_msg_to_record_layout:// 进入聊天记录搜索
				Intent intent = new Intent(ChatMessageActivity.this, ChatRecordListActivity.class);
				// The record screen gets both the local id and createId of the conversation.
				intent.putExtra("basechatId", baseChat.id);
				intent.putExtra("createId", baseChat.createId);
				startActivity(intent);
				break;
			case R.id.chat_bg_manager_layout:// 聊天背景设置
				// Mode 0 together with type, createId and chatId identifies which conversation's
				// background is being edited.
				intent = new Intent(ChatMessageActivity.this, ChatBgManagerActivity.class);
				intent.putExtra("mode", 0);
				intent.putExtra("type", baseChat.type);
				intent.putExtra("createId", baseChat.createId);
				intent.putExtra("chatId", baseChat.chatId);
				startActivity(intent);
				break;
			case R.id.chat_msg_save_to_contactgroup_layout:// 保存到联系人组（单聊）
				intent = new Intent(ChatMessageActivity.this, CreateGroupActivity.class);
				intent.putExtra("type", 4);
				// 需要保存的人的id
				String s = StringUtil.deletePersonStr(baseChat.currentPartner,
						GlobalData.currentAccount.person.personId);
				intent.putExtra("members", s);
				startActivity(intent);
				break;
			case R.id.chat_msg_bottom_btn://删除按钮
				// Deletion is left to the model, which can report back through the handler (for
				// example, code 213 or the quit codes).
				model.handlerClickDel();
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The model is unregistered here as well, because it registered itself in initContent and
		// not in onResume.
		if (model != null) {
			model.removeINotice();
		}
	}

	/**
	 * Of the IMsgNotice callbacks, only noticeSelfQuitBaseChat does any work; the rest are empty.
	 */
	@Override
	public void noticeCheckChat(BaseChat baseChat) {
	}

	@Override
	public void noticeSysChat(BaseChat baseChat, SystemChat systemChat, boolean needRedraw) {
	}

	@Override
	public void noticeSingleChat(BaseChat baseChat, List<SingleChat> singleChat, boolean isFinished, boolean isAddList) {

	}

	@Override
	public void noticeMsgSendState(BaseChat mBaseChat, SingleChat mSingleChat, boolean isSuccess) {

	}

	@Override
	public void noticeAffiche(BaseChat baseChat, Affiche mAffiche, boolean notify, boolean isAddList) {
	}

	@Override
	public void noticeVoipChatUpdate(BaseChat baseChat, SingleChat singleChat) {
	}

	@Override
	public void noticeBroadcast(BaseChat baseChat, BroadCast boradcast, boolean isFinished, boolean isAddList) {
	}

	@Override
	public void noticeSelfQuitBaseChat(BaseChat baseChat, boolean isSuccess) {
		// Notices for other conversations are ignored by comparing local ids.
		if (this.baseChat.id != baseChat.id)
			return;
		// The result is posted to the main-looper handler, so the exit or the toast runs on the UI
		// thread.
		Message message = handler.obtainMessage();
		if (isSuccess) {
			message.what = GlobalConstant.CHAT_QUIT_BASECHAT_SUCCESS;
		} else {
			message.what = GlobalConstant.CHAT_QUIT_BASECHAT_FAILURE;
		}
		message.sendToTarget();
	}

	@Override
	public void noticeOAMsg(BaseChat baseChat, OAMessage mOAMessage, boolean notfi) {
	}

	/**
	 * Turns what-codes from the models, the no-hint callbacks and this activity into UI actions.
	 */
	private class ChatMsgHandler extends Handler {
		public ChatMsgHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_CHAT_MESSAGE_FAILURE:// 加载消息失败
				doLoadFailed();
				break;
			case CHAT_MESSAGE_NEED_REFRESH:// 加载消息内容成功,刷新
			// Code 300 is handled like CHAT_MESSAGE_NEED_REFRESH: both rebuild the screen through
			// initContent.
			case 300:
				initContent();
				break;
			case CHAT_HAD_NOT_EXIST:// 会话不存在
				exitChat();
				break;
			// Hides the wait dialog, toasts and closes without setting a result, unlike exitChat.
			case 1306:
				hideDialog();
				AndroidUtil.showShortToast_All(ChatMessageActivity.this, R.string.custom_group_is_not_exist);
				finish();
				break;
			// Codes 350 and 210 only close the wait dialog.
			case 350:
			case 210:
				hideDialog();
				break;
			// =======================会话免打扰
			case 351:
				hideDialog();
				// Undoes the optimistic flip made before the request. Example: the feed switch
				// sets isSetFeedNoHint=true and isFeedForbidden to true, so a 351 sets it back to
				// false and unchecks colleagueNoHintChb.
				if (!isSetFeedNoHint) {
					isForbidden = !isForbidden;
					noHintBtn.setChecked(isForbidden);
				} else {
					isFeedForbidden = !isFeedForbidden;
					colleagueNoHintChb.setChecked(isFeedForbidden);
				}
				AndroidUtil.showShortToast(ChatMessageActivity.this, R.string.result_failure);
				break;
			// Codes 211 and 212 both hide the dialog and show result_failure; they differ only in
			// which toast helper they call.
			case 211:
				hideDialog();
				AndroidUtil.showShortToast_All(ChatMessageActivity.this, R.string.result_failure);
				break;
			case 212:
				hideDialog();
				AndroidUtil.showShortToast(ChatMessageActivity.this, R.string.result_failure);
				break;
			case GlobalConstant.CHAT_QUIT_BASECHAT_SUCCESS:// 主动退出消息组成功
				hideDialog();
				exitChat();
				break;
			case GlobalConstant.CHAT_QUIT_BASECHAT_FAILURE:// 主动退出消息组失败
				hideDialog();
				AndroidUtil.showShortToast(ChatMessageActivity.this, R.string.result_failure);
				break;
			// Sets the same isFinish result as exitChat, but hides the wait dialog first.
			case 213: {
				hideDialog();
				Intent it1 = new Intent();
				it1.putExtra("isFinish", true);
				ChatMessageActivity.this.setResult(RESULT_OK, it1);
				finish();
			}
				break;
			}
		}
	}

	/**
	 * Reuses the dialog built in initView, so it works only after initView has run.
	 */
	public void showAuthTipMulChat() {
		tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_mul_chat));
		tipDialog.show();
	}

	
	/**
	 * Called when either SlipButton changes; it repeats the work of the matching row click and
	 * shares the 351 revert path.
	 */
	@Override
	public void OnChanged(View view, boolean NoHintState) {
		switch (view.getId()) {
		case R.id.chat_msg_colleague_no_hint_Chb: // 设置消息免打扰（Feed）
			if (ZzyUtil.ToastForNetState(ChatMessageActivity.this, true)) {
				showDialog();
				isSetFeedNoHint = true;
				// The feed switch flips its own flag and ignores NoHintState, the same as the row
				// click does.
				isFeedForbidden = !isFeedForbidden;
				colleagueNoHintChb.setChecked(isFeedForbidden);
				List<Long> ids = new ArrayList<Long>();
				ids.add(baseChat.createId);
				int type = isFeedForbidden ? 5 : 4;
				SendNoHintMessage message = new SendNoHintMessage(ids, type, (short) 166);
				GetNoHintItemsManager manager = new GetNoHintItemsManager();
				NoHintMessageCallback callback = new NoHintMessageCallback(type, ids, handler);
				try {
					manager.sendRequest(message, callback);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(351);
				}
			}
			break;
		case R.id.chat_msg_no_hint_Chb: // 设置消息免打扰（组聊、多人聊，单聊）text
			if (ZzyUtil.ToastForNetState(ChatMessageActivity.this, true)) {
				showDialog();
				isSetFeedNoHint = false;
				// The main switch takes the state reported by the button instead of flipping its
				// flag, then builds the type the same way as the row click (single 2/0, group 3/1,
				// otherwise 0).
				isForbidden = NoHintState;
				noHintBtn.setChecked(isForbidden);
				List<Long> ids = new ArrayList<Long>();
				ids.add(baseChat.createId);
				int type = 0;
				if (baseChat.type == 1) {// 单聊会话
					type = isForbidden ? 2 : 0;
				} else if (baseChat.type == 5) {// 组聊会话
					if (isForbidden) {
						type = 3;
					} else {
						type = 1;
					}
				}
				SendNoHintMessage message = new SendNoHintMessage(ids, type, (short) 166);
				GetNoHintItemsManager manager = new GetNoHintItemsManager();
				NoHintMessageCallback callback = new NoHintMessageCallback(type, ids, handler);
				try {
					manager.sendRequest(message, callback);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(351);
				}
			}
			break;
		}
	}
}
