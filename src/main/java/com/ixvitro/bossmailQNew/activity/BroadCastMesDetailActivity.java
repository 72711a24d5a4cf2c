/*
 * Shows one broadcast message with its sender, time, receivers and content, and lets the user
 * reply, open the sender's profile, list the receivers or copy the content. The intent extra
 * from_activity chooses the load path: "basechat" supplies the conversation and the broadcast is
 * read from the database by its id, while "broadcast" supplies the broadcast and the conversation
 * is built from its base chat record. A search keyword from the intent, if any, is highlighted in
 * the content. After loading, a broadcast sent by someone else that still has unread items is
 * reported read to the server and its local unread counts are reset.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationFactory;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.custom.popwin.FeedCopyPopwin;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.BroadCastDB;
import com.ixvitro.bossmailQNew.helper.NewMsgNoticer;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.model.conversation.BroadcastConversation;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 广播消息详情
 */
public class BroadCastMesDetailActivity extends CoreActivity {

	public static final String INTENT_EXTRA_CONVERSATION = "conversation";//this extra must be BroadcastConversation type.

	// 界面布局.
	private RelativeLayout titleLayout;
	private Button leftBtn, rightBtn;
	private TextView titleName, mesSenderTv, mesTimeTv, mesDetailTv, receiverTv;
	private LinearLayout broadcastMesSenderLinear, broadcastMesContentLinear,broadcastMesReceiverLinear;
	private View mainView;
	
	private BroadCast bcast;
	private BroadcastConversation conver;
	/**
	 * Formatted in initContent and passed to the reply screen as broadcastTime.
	 */
	private String logTime = "";
	/**
	 * Search keyword from the intent; when non-empty each match in the content gets a background
	 * highlight.
	 */
	private String key = "";
	private Logger logger = Logger.getLogger("");
	private boolean isNeedClearNotifyCount = false;

	// 进度条
	private Dialog pd;

	private FeedCopyPopwin copyPopwin;// 复制

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("onCreate...");
		setContentView(R.layout.broadcast_message_detail);
		
		key = getIntent().getStringExtra("key");
		isNeedClearNotifyCount = getIntent().getBooleanExtra("isNeedClearNotifyCount", false);
		// The notice counter is cleared only when the caller asks for it through the intent.
		if(isNeedClearNotifyCount){
			isNeedClearNotifyCount = false;
			NewMsgNoticer.getInstance().clear();
		}

		// initComponent finds the views before initView attaches listeners and initContent fills
		// them in.
		initComponent();
		initView();
		initContent();
	}

	/** 初始化界面组件 */
	private void initComponent() {
		mainView = findViewById(R.id.totalView);
		// 标题栏
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);// 右边回复按钮
		
		mesSenderTv=(TextView) findViewById(R.id.broadcastMesSender);
		mesTimeTv=(TextView) findViewById(R.id.broadcastMesTime);
		mesDetailTv=(TextView) findViewById(R.id.broadcastMesDetail);
		
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		broadcastMesSenderLinear=(LinearLayout) findViewById(R.id.broadcastMesSenderLinear);
		broadcastMesContentLinear=(LinearLayout) findViewById(R.id.broadcastMesDetailLinear);
		broadcastMesReceiverLinear=(LinearLayout) findViewById(R.id.broadcastMesReceiverLinear);
		receiverTv=(TextView) findViewById(R.id.broadcastMesReceiver);

		initSkin();
		initProgress();

	}

	/** 初始化界面组件参数 */
	private void initView() {
		leftBtn.setText(R.string.goback);
		rightBtn.setText(R.string.reply);
		titleName.setText(R.string.broadcastmessage);

		leftBtn.setOnClickListener(btnClickListener);
		rightBtn.setOnClickListener(btnClickListener);
		broadcastMesSenderLinear.setOnClickListener(btnClickListener);
		broadcastMesReceiverLinear.setOnClickListener(btnClickListener);
		broadcastMesContentLinear.setOnLongClickListener(msgLongClickListener);

	}

	/** 根据皮肤信息来初始化界面 */
	private void initSkin() {
		int bottom = rightBtn.getPaddingBottom();
		int top = rightBtn.getPaddingTop();
		int right = rightBtn.getPaddingRight();
		int left = rightBtn.getPaddingLeft();
		rightBtn.setPadding(left, top, right, bottom);
		// The title bar background follows the current skin.
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	/** 初始化进度条. */
	private void initProgress() {
		// The dialog is built only once and cannot be cancelled by the user.
		if (pd == null) {
			pd = new Dialog(this, R.style.myDialogTheme);
			View myView = getLayoutInflater().inflate(R.layout.menu_progress_popwin, null);
			pd.setContentView(myView);
			pd.setCancelable(false);
		}
	}


	/** 对组件填充内容. */
	private void initContent() {

		Intent i = getIntent();
		// The extras must contain from_activity; its value selects one of the two load paths
		// below.
		if(i.getExtras().get("from_activity").equals("basechat")){
			conver=(BroadcastConversation) i.getExtras().get(INTENT_EXTRA_CONVERSATION);
			// The broadcast row is looked up by the conversation's base chat id.
			bcast=new BroadCastDB().getBroadCastByBaseChatId(conver.getId());

			mesSenderTv.setText(PersonCache.getPersonById(conver.getCreateId()).name);
			mesTimeTv.setText(DateUtil.formatDate2(new Date(bcast.logTime)));
			// logTime joins a date string and a time string for bcast.logTime, and replaces the
			// text set on mesTimeTv just above.
			logTime = DateUtil.getChineseDateStr3(DateUtil
					.DateToString(new Date(bcast.logTime))) + " " + DateUtil.DateToString3(new Date(bcast.logTime));
			mesTimeTv.setText(logTime);
			
			String currentPartner = conver.getCurrentPartner();
			// currentPartner is a comma-separated list of ids; each part must parse as a long.
			// Every id is tried as a department first, then as a person, and unknown ids are
			// dropped. Names are joined with ";" and the trailing ";" is removed. Example: "3,7",
			// where 3 is department "Sales" and 7 a person "B", builds "Sales;B;" and shows
			// "Sales;B".
			if(currentPartner.length() > 0){
				String[] strs = currentPartner.split(",");
				StringBuilder newPartner = new StringBuilder();
				int i1 = 0;
				for (String str : strs) {
					i1++;
					long uId = Long.parseLong(str);
					Department dept = DepartmentCache.getDeptById(uId);
					if (dept != null) {
						newPartner.append(dept.name + ";");
					}else {
						Person p = PersonCache.getPersonById(uId);
						if (p != null) {
							newPartner.append(p.name + ";");
						}
					}
					// The check runs after the id is handled, so at most 51 ids are resolved.
					if (i1 > 50)
						// 普通消息不显示那么多
						break;
				}if(newPartner.length() > 0){
					// If no id resolved to a name, the raw id string is shown unchanged.
					currentPartner=newPartner.substring(0,newPartner.length()-1);
				}
			}
			receiverTv.setText(currentPartner);
			
			if(key != null && key.length() > 0){						
				SpannableStringBuilder style = new SpannableStringBuilder(bcast.content);
				ArrayList<int[]> keys = new ArrayList<int[]>();//关键字
				// Each int[] is used as the start and end of a highlight span over bcast.content.
				keys = StringUtil.getPositions(bcast.content, key);
				if (keys != null && keys.size() > 0) {
					for (int[] keyWord : keys) {
						style.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.chat_record_flicker)), keyWord[0], keyWord[1],Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				mesDetailTv.setText(style);
			}else{
				mesDetailTv.setText(bcast.content);
			}
		}
		if(i.getExtras().get("from_activity").equals("broadcast")){
			// On this path the broadcast comes from the intent, and the conversation is built from
			// the base chat named by bcast.baseChatId.
			bcast=(BroadCast) i.getExtras().get("broadcast");
			conver=(BroadcastConversation) ConversationFactory.createConversationByBasechat(
					new BaseChatDB().findBaseChatById(bcast.baseChatId));
			
			mesSenderTv.setText(PersonCache.getPersonById(conver.getCreateId()).name);
			// On this path the receiver text is built by PersonCache from the id string, not by
			// the loop above.
			receiverTv.setText(PersonCache.getPersonsAndGroupByIdString(conver.getCurrentPartner()));
			logTime = DateUtil.getChineseDateStr3(DateUtil
					.DateToString(new Date(bcast.logTime))) + " " + DateUtil.DateToString3(new Date(bcast.logTime));
			mesTimeTv.setText(logTime);
			
			if(key != null && key.length() > 0){						
				SpannableStringBuilder style = new SpannableStringBuilder(bcast.content);
				ArrayList<int[]> keys = new ArrayList<int[]>();//关键字
				keys = StringUtil.getPositions(bcast.content, key);
				if (keys != null && keys.size() > 0) {
					for (int[] keyWord : keys) {
						style.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.chat_record_flicker)), keyWord[0], keyWord[1],Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				mesDetailTv.setText(style);
			}else{
				mesDetailTv.setText(bcast.content);
			}
		}
		// conver must have been set by one of the branches above; the reply button is hidden when
		// the current account created the broadcast.
		if(conver.getCreateId()==GlobalData.currentAccount.person.personId){
			//自己发出的广播，不显示右上角的回复按钮
			rightBtn.setVisibility(View.INVISIBLE);
		} else{
			// The read-state request runs only when there are unread items; an IOException is only
			// printed, and the local counts are reset either way.
			if(conver.getUnreadCount() != 0){
				try {
					ChatReadStateManager chatReadStateManager = new ChatReadStateManager();
					List<Long> baseChatIds = new ArrayList<Long>();
					baseChatIds.add(BaseChatCache.getBroadSidById(conver.getId()));
					chatReadStateManager.sendStateSetRequest(8, baseChatIds, null);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Resets both the cache entry and the conversation's own base chat count, so both
				// show zero unread.
				BaseChatCache.reSetUnreadnum(conver.getId());
				conver.getBc().unReadNum = 0;
			}
		}
	}

	

	// ********************************************************************************
	/** 显示弹窗 */
	private void showDialog() {
		// The popup is created once and reused; its content is refreshed on every show.
		if (copyPopwin == null) {
			copyPopwin = new FeedCopyPopwin(this);
		}
		copyPopwin.setContent(bcast.content);// 设置要复制的内容
		copyPopwin.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
	}

	// ********************************************************************************
	//按钮点击事件
	 private View.OnClickListener btnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_titlebar_leftBtn:
					//左边返回按钮
					finish();
					break;
				case R.id.common_titlebar_rightBtn:
					//右边回复按钮
			    	Intent intent=new Intent(BroadCastMesDetailActivity.this,BroadCastMesReplyActivity.class);
			    	intent.putExtra("BROADCAST_WAY", "replay");
			    	intent.putExtra("senderId", conver.getCreateId());
			    	
			    	if(bcast != null)
			    	{
				    	intent.putExtra("broadcastContent", bcast.content);
				    	intent.putExtra("broadcastTime", logTime);
			    	}

			    	
			    	startActivity(intent);
					break;
				case R.id.broadcastMesSenderLinear:
					//发送者
					 Person person = PersonCache.getPersonById(conver.getCreateId());
					 startActivity(PersonInfo.getPersonInfoIntent(BroadCastMesDetailActivity.this, -1, person));
					break;
				case R.id.broadcastMesReceiverLinear:
					//收件人
					Intent mintent=new Intent(BroadCastMesDetailActivity.this,ParticipatePersonActivity.class);
					// Passes the conversation's partner data rather than the formatted names shown
					// on screen.
					mintent.putExtra("participate_psersons",conver.getPartner());//传递参与人
					mintent.putExtra("intent_from", "intent_from_broadcast");
					startActivity(mintent);
					break;
				
			}
			
		}
	};
	
	private View.OnLongClickListener msgLongClickListener=new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			showDialog();
			// Returning true consumes the long press so no normal click follows it.
			return true;
		}
		
	};


}
