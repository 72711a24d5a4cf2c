/*
 * Composes a broadcast message in one of two modes picked by the "BROADCAST_WAY" extra: "replay"
 * answers a single sender whose id, text and time come from the intent, while "send" addresses
 * persons chosen in the member chooser. doOnCreate binds the views, reads the mode, starts the
 * receiver-loading task in send mode, and then calls initView to fill the fields for that mode.
 * The fields persons, seperatedPersons and recvIds are shared state. loadDataInBack,
 * onActivityResult and initView rewrite them, and the send button reads them. On send, the message
 * goes out on a background thread, and when only some receivers are blocked, a local notice naming
 * the blocked persons is also saved.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.BaseChatMessageFactory;
import com.ixvitro.bossmailQNew.activity.iupdate.ISetPersonCheckNotice;
import com.ixvitro.bossmailQNew.custom.DialogAsyncTask;
import com.ixvitro.bossmailQNew.daction.InitBroadcastReceiverAction;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.SendChatMessage;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.SeperatedInfoCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BroadCastMesReplyActivity extends CoreActivity {
	
	//创建者
	private long createId;
	//广播发送方式
	private String broadcastWay = "";
	//广播回复人
	private TextView receiverTv;
	//接收者
	private EditText receiverEt;
	//广播内容
	private EditText messageContentEt;
	//广播标题
	private RelativeLayout titleLayout;
	//返回按钮
	private Button leftBtn;
	//广播标题
	private TextView titleName;
	//发送按钮
	private Button rightBtn;
	//选择接收人按钮
	private Button receiverBtn;
	//清空内容按钮
	private ImageView broadcastDelAllContentIv;
	/** 回复时调整布局相关：开始 */
	//底部发广播按钮
	private LinearLayout sendBroadcastNumLy;
	//接收人的布局
	private RelativeLayout broadcastMesReplyReceiverLinear;
	//发送广播内容的布局
	private RelativeLayout broadcastReplyContentRly;
	//分割线
	private View dividerV;
	/** 回复时调整布局相关：结束 */
	//内容
	private String content = "";
	//消息发送的时间
	private String logTime = "";
	//收件人IDS
	private String recvIds = "";
	//提示框
	private Dialog pd;	
	/**
	 * Outer receiver container; reply mode gives it a white background.
	 */
	private LinearLayout broadcastMesReplyLinear;
	/**
	 * Hidden by default and made visible only in reply mode.
	 */
	private TextView contentTv;
	private Logger logger = Logger.getLogger("");
	
	/**
	 * Request code for ChooseChatMemberActivity; onActivityResult acts only on results carrying
	 * this code.
	 */
	public static final int REQUEST_ADD_MEMBER = 3 ;
	
	/**
	 * Static flag that reads false while the background thread marks the chosen persons as
	 * checked, and becomes true again when that thread ends.
	 */
	public static boolean SET_PERSON_CHECK_FLAG = true ;
	/**
	 * Static callback that the marking thread calls, if it is set, after every person has been
	 * checked.
	 */
	public static ISetPersonCheckNotice ispNotice ;
	
	/**
	 * Current receiver list; it is replaced wholesale by PersonCache.getCheckedPersons() after
	 * loading or after the chooser returns.
	 */
	private ArrayList<Person> persons = new ArrayList<Person>();
	private ArrayList<Person> seperatedPersons = new ArrayList<Person>(); // 屏蔽了的人员和所属部门已经被删除了的人员


	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("onCreate...");
		setContentView(R.layout.broadcast_message_reply);
		initComponent();
		// Only the exact strings "replay" and "send" select a branch here and in initView; any
		// other value takes neither branch.
		broadcastWay = getIntent().getStringExtra("BROADCAST_WAY");
		if (broadcastWay.equals("replay")) {
			// Falls back to 0 when the intent carries no sender id.
			createId = getIntent().getLongExtra("senderId",0l);
			content = getIntent().getStringExtra("broadcastContent");
			logTime = getIntent().getStringExtra("broadcastTime");
			recvIds = String.valueOf(createId);
		} else if (broadcastWay.equals("send")) {
			// Runs InitBroadcastReceiverAction behind the progress dialog pd, so initComponent
			// (which calls initDialog) must run before this line.
			new DialogAsyncTask(pd, new InitBroadcastReceiverAction(this)).execute(0);
		}
		// In send mode this runs before the background load finishes, so persons may still be the
		// empty initial list and the receiver field starts blank.
		initView();


	}
	
	/**
	 * Takes the persons checked in PersonCache, drops the current account's own person so the
	 * sender never receives their own broadcast, collects blocked persons, builds the id string,
	 * and then resets the cache's check count.
	 */
	public void loadDataInBack() {
		persons = PersonCache.getCheckedPersons();
		persons.remove(GlobalData.currentAccount.person);
		
		// Appends to the existing list instead of replacing it, unlike onActivityResult.
		seperatedPersons.addAll(StringUtil.getSeperatedPersons(persons));
		
		recvIds = StringUtil.getPersonIdStr(persons);
		
		PersonCache.clearCheckCount() ;
	}
	
	/**
	 * Only refreshes the displayed names; recvIds was already rebuilt by loadDataInBack.
	 */
	public void updateViewAfterLoadData() {
		receiverEt.setText(StringUtil.getPersonNameStr(persons));
	}
	
	private void initComponent() {
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		
		receiverEt = (EditText) findViewById(R.id.broadCastReplyReceiverEt);
		receiverTv = (TextView) findViewById(R.id.broadcastReceiverTv);
		receiverBtn = (Button) findViewById(R.id.broadCastReplyReceiverBtn);
		
		broadcastDelAllContentIv = (ImageView) findViewById(R.id.broadcastDelAllContent);
		
		messageContentEt = (EditText) findViewById(R.id.broadcastReplyContentEt);
		
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		/** 回复时调整布局相关：开始 */
		//底部发广播按钮
		sendBroadcastNumLy = (LinearLayout) findViewById(R.id.sendBroadcastNumLy);
		//接收人布局
		broadcastMesReplyReceiverLinear = (RelativeLayout) findViewById(R.id.broadcastMesReplyReceiverLinear);
		//编辑内容布局
		broadcastReplyContentRly = (RelativeLayout) findViewById(R.id.broadcastReplyContentRly);
		/** 回复时调整布局相关：结束 */
		broadcastMesReplyLinear = (LinearLayout) findViewById(R.id.broadcastMesReplyLinear);
		dividerV = findViewById(R.id.dividerV);
		contentTv = (TextView) findViewById(R.id.contentTv);
		// Creates the dialog before doOnCreate hands it to DialogAsyncTask.
		initDialog();
		
		initSkin();
	}
	
	/**
	 * 显示正在加载提示的进度对话框
	 */
	private void initDialog() {
		// Builds the dialog once with a progress layout; it cannot be dismissed with the back key.
		if(pd==null) {
			pd = new Dialog(BroadCastMesReplyActivity.this,R.style.myDialogTheme); 
			LayoutInflater inflater = getLayoutInflater();     
			View layout = inflater.inflate(R.layout.menu_progress_popwin, null);  
			pd.setContentView(layout);   
		    pd.setCancelable(false);//不可以用“返回键”取消
		}
	}
	
	private void initSkin() {
		// All three backgrounds come from the active skin, so the look follows the skin manager.
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		receiverBtn.setBackgroundResource(skinManager.getiSkin().getReceiverBtnBg());
		broadcastDelAllContentIv.setBackgroundResource(skinManager.getiSkin().getDelAllBtnBg());
	}

	private void initView() {
		leftBtn.setText(R.string.goback);
		rightBtn.setText(R.string.send);
		if (broadcastWay.equals("replay")) {
			titleName.setText(R.string.replybroadcastmessage);
			// The sender may not be cached, in which case the receiver field stays empty.
			Person tmpPerson = PersonCache.getPersonById(createId);
			// A sender who is deleted, or whose department is deleted, becomes the only blocked
			// person, and the send button then refuses to reply.
			if(tmpPerson != null && (SeperatedInfoCache.isDeletedDept(tmpPerson.deptId)
			|| SeperatedInfoCache.isDeletedPerson(tmpPerson.personId)))
			{
				// 发送者本人或其所属部门已被删除时，记为不可发送的人员
				seperatedPersons = new ArrayList<Person>();
				seperatedPersons.add(tmpPerson);
			}
			receiverEt.setText(tmpPerson != null ? tmpPerson.name : "");
			// In reply mode the receiver is fixed: the field is not focusable and the chooser
			// button is disabled and hidden.
			receiverEt.setFocusable(false);
			recvIds = String.valueOf(createId);
			receiverBtn.setEnabled(false);
			receiverBtn.setVisibility(View.GONE);
			// The quoted original is placed after two blank lines so the reply is typed above it.
			// It must run after receiverEt is set, because the sender line reads the name back
			// from that field.
			StringBuffer buffer = new StringBuffer();
			buffer.append("\n\n----- 原始消息 -----\n")
				.append("发送者：" + receiverEt.getText()).append("\n")
				.append("时间：" + logTime).append("\n\n")
				.append(content).append("\n----------\n");
			messageContentEt.setText(buffer.toString());
			/** 回复时调整布局：开始 */
			setViewForReply();
			/** 回复时调整布局：结束 */
		} else if (broadcastWay.equals("send")) {
			titleName.setText(R.string.sendbroadcastmessage);
			// The field is not focusable, so receivers can only change through the chooser button.
			receiverEt.setFocusable(false);
			receiverBtn.setEnabled(true);
			receiverBtn.setOnClickListener(btnClickListener);
			receiverEt.setText(StringUtil.getPersonNameStr(persons));
			recvIds = StringUtil.getPersonIdStr(persons);
		}
		// Clicking the receiver field or its label opens the participant list instead of editing.
		receiverEt.setOnClickListener(btnClickListener);
		receiverTv.setOnClickListener(btnClickListener);
		broadcastDelAllContentIv.setOnClickListener(btnClickListener);
		receiverEt.setLongClickable(false);
		leftBtn.setOnClickListener(btnClickListener);
		rightBtn.setOnClickListener(btnClickListener);
	}
	/**
	 * 回复时调整部分控件布局：
	 * 1.隐藏底部发送广播的布局
	 * 2.隐藏选择接收人按钮和清空按钮
	 * 3.显示发送者
	 * 4.显示分割线
	 * 5.调整接收人布局：字体颜色、大小，背景色，边距
	 * 6.调整接收内容布局
	 */
	private void setViewForReply() {
		//隐藏底部发广播按钮
		sendBroadcastNumLy.setVisibility(View.GONE);
		receiverBtn.setVisibility(View.GONE);
		//显示发送者
		contentTv.setVisibility(View.VISIBLE);
		broadcastDelAllContentIv.setVisibility(View.GONE);
		//显示分割线
		dividerV.setVisibility(View.VISIBLE);
		//接受者文字颜色、字体大小
		receiverTv.setTextColor(Color.GRAY);
		receiverTv.setTextSize(16);
		//接收人布局
		broadcastMesReplyReceiverLinear.setBackgroundDrawable(null);
		broadcastMesReplyLinear.setBackgroundColor(Color.WHITE);
		//内容布局
		broadcastReplyContentRly.setBackgroundDrawable(null);
		// Full width with 10dp top and bottom margins, converted to pixels for the device density.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
		layoutParams.setMargins(0, AndroidUtil.dip2px(this, 10), 0, AndroidUtil.dip2px(this, 10));
		broadcastMesReplyReceiverLinear.setLayoutParams(layoutParams);  
	}
	/**
	 * 开启新界面响应
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Other request codes and cancelled results are ignored.
		if (requestCode == REQUEST_ADD_MEMBER && resultCode == Activity.RESULT_OK)
		{
			// The chooser's selection is adopted only when it sets "return_select_person".
			// Otherwise the selection is discarded, but the check count is still cleared.
			if(data != null && data.getBooleanExtra("return_select_person", false)) {
				ArrayList<Person> tempPersons =  PersonCache.getCheckedPersons() ;
				persons = tempPersons ;
				receiverEt.setText(StringUtil.getPersonNameStr(tempPersons));
				recvIds = StringUtil.getPersonIdStr(persons) ;
				if( persons != null ) {
					// Replaces the blocked list so it matches the new receivers.
					seperatedPersons = StringUtil.getSeperatedPersons(persons);
				}
				PersonCache.clearCheckCount() ;
			} else {
				PersonCache.clearCheckCount() ;
			}
		}
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.common_titlebar_rightBtn:
				// Any nonzero online state blocks sending with the connection-failure toast.
				if (GlobalData.IS_ACCOUNT_ONLINE !=0) {
					AndroidUtil.showShortToast(BroadCastMesReplyActivity.this, R.string.fail_to_connect);
					return;
				}
				if (!ZzyUtil.isSystemNetAvailable(BroadCastMesReplyActivity.this)) {
					AndroidUtil.showShortToast(BroadCastMesReplyActivity.this, R.string.fail_to_connect);
					return;
				}
				//如果设置了“不允许发消息”
	        	boolean forbin = GlobalData.isAllowSend == false || GlobalData.isAllDeptForbid || GlobalData.isAllPersonForbid; 
				if(forbin) {
					AndroidUtil.showShortToast(BroadCastMesReplyActivity.this, R.string.chat_forbin);
					return;
				}
				//收件人
				if (receiverEt.getText() == null || receiverEt.getText().toString().trim().equals("")) {
					AndroidUtil.showShortToast(BroadCastMesReplyActivity.this, R.string.broadcast_no_receiver);
					return;
				}
				//发送消息内容
				if (messageContentEt.getText() == null || messageContentEt.getText().toString().trim().equals("")) {
					AndroidUtil.showShortToast(BroadCastMesReplyActivity.this, R.string.broadcast_no_content);
					return;
				}
				/** 过滤不能给被屏蔽或所属部门被删除了的人员发送消息：开始 */
				boolean needSave = true;
				// In a reply, any blocked sender aborts with a toast naming the first one.
				// Otherwise nothing needs saving locally.
				if (broadcastWay.equals("replay")) {
					//接收人是回复者时
					if(seperatedPersons != null && seperatedPersons.size() > 0) {
						AndroidUtil.showShortToast(BroadCastMesReplyActivity.this, getResources().getString(R.string.chat_to_forbiddenperson_1)
								+ seperatedPersons.get(0).name + "," + getResources().getString(R.string.chat_to_forbiddenperson_2));
						return;
					} else {
						needSave = false;
					}
				} else {
					// In send mode the broadcast is aborted only when every receiver is blocked.
					// With only some blocked, needSave stays true and recvIds still lists all
					// receivers.
					if(seperatedPersons != null && seperatedPersons.size() > 0) {
						if(seperatedPersons.size() == persons.size()) {
							//所有收件人均是被屏蔽或所属部门删除的人员，不发送消息，给出提示
							String count = "";
							// Above 20 receivers, a count suffix is added; for example, 25 persons
							// gives "..." + error1 text + "25" + error2 text.
							if (persons.size() > 20) {
								count = "..." + getResources().getString(R.string.broadcast_send_error1) + persons.size() + getResources().getString(R.string.broadcast_send_error2);
							}
							AndroidUtil.showShortToast(BroadCastMesReplyActivity.this, getResources().getString(R.string.chat_to_forbiddenperson_1)
									+ StringUtil.getPersonNameStr2(seperatedPersons) + count + "," + getResources().getString(R.string.chat_to_forbiddenperson_2));
							return;
						}
					} else {
						needSave = false;
					}
				}
				/** 过滤不能给被屏蔽或所属部门被删除了的人员发送消息：结束 */
				//发送广播消息
				sendBroadCast();
				//本地存储
				if(needSave) {
					// Stores a local message addressed to the current user that lists the blocked
					// receivers.
					saveBroadCast(GlobalData.currentAccount.person.personId + "", getResources().getString(R.string.chat_to_forbiddenperson_1)
							+ StringUtil.getPersonNameStr(seperatedPersons) + "," + getResources().getString(R.string.chat_to_forbiddenperson_2));
				}
				// Finishes at once; the send and save threads keep running without reporting back.
				finish();
				break;
			case R.id.broadCastReplyReceiverBtn:
				intent = new Intent(BroadCastMesReplyActivity.this, ChooseChatMemberActivity.class);
				
				/** 设置默认选择人员：开始 */
				persons.remove(GlobalData.currentAccount.person); //去除自己
				GlobalData.IS_NEED_GROUP_CHECK = true ;
				List<Long> listDefaultSelected = new ArrayList<Long>();
				// Counter is reset, then incremented once per enabled person; disabled persons are
				// left out of the defaults.
				GlobalData.chooseChatMemberNum = 0 ;
				for(Person person : persons) {
					if(person.isEnable) {
						listDefaultSelected.add(Long.valueOf(person.personId));
						GlobalData.chooseChatMemberNum ++ ;
					}
				}
				
				SET_PERSON_CHECK_FLAG = false;
				// Marking persons as checked happens off the UI thread, so the chooser may start
				// before it completes; the static flag and ispNotice signal completion.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(persons != null) {
							for (Person person : persons) {
								person.setCheck(true);
							}
						}
						SET_PERSON_CHECK_FLAG = true;
						if (ispNotice != null) {
							ispNotice.noticeAfterCheck();
						}
					}
				}).start();
				// Own person is checked but disabled, and is removed from the default ids so it is
				// never offered as a choice.
				GlobalData.currentAccount.person.setCheck(true);
				GlobalData.currentAccount.person.setEnable(false);
				listDefaultSelected.remove(Long.valueOf(GlobalData.currentAccount.person.personId));
				// The default selection reaches the chooser through GlobalData, not through the
				// intent.
				GlobalData.chooseChatAddHeads = listDefaultSelected; 
				/** 设置默认选择人员：结束 */
				intent.putExtra("limit_check_count", false);
				intent.putExtra("from_conver", 5);
				startActivityForResult(intent, REQUEST_ADD_MEMBER);
				break;
			case R.id.broadCastReplyReceiverEt:
			case R.id.broadcastReceiverTv:
				//查看收件人
				if (recvIds != null && !recvIds.equals("")) {
					intent = new Intent(BroadCastMesReplyActivity.this, ParticipatePersonActivity.class);
					intent.putExtra("participate_psersons", recvIds);
					startActivity(intent);
				}
				break;
			case R.id.broadcastDelAllContent:
				//清空内容
				messageContentEt.setText("");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 发送消息
	 */
	private void sendBroadCast(){
		new Thread(new Runnable() {
			public void run() {
				// The body is the receiver id string, a newline, then the typed text, read when
				// the thread runs.
				BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createBroadCastMessage(3, recvIds, recvIds + "\n" + messageContentEt.getText().toString());
				ChatMessageManager manager;
				try {
					SendChatMessage scm = new SendChatMessage(bcm);
					manager = new ChatMessageManager();
					BaseChat bs = manager.sendRequest(scm);
					if (bs != null) {
						// A non-null result resets the unread count of the returned chat.
						BaseChatCache.reSetUnreadnum(bs.id);
					}
				} catch (IOException e) {
					// Send failures are only printed; the user gets no feedback because the screen
					// has already closed.
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 本地存储消息
	 */
	private void saveBroadCast(final String recvPerson, final String content){
		new Thread(new Runnable() {
			public void run() {
				// Builds the message the same way as sendBroadCast, but saves it locally instead
				// of sending it.
				BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createBroadCastMessage(3, recvPerson, recvPerson + "\n" + content);
				ChatMessageManager manager;
				try {
					SendChatMessage scm = new SendChatMessage(bcm);
					manager = new ChatMessageManager();
					BaseChat rbcm = manager.saveMessage( scm.getChatMessage(), false);
					// After saving, notifyRing is called with false and the saved chat.
					manager.notifyRing(false, rbcm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
