/*
 * Shows one system message in detail, highlights each match of a search key, and marks its chat as
 * read. doOnCreate may first clear the new-message notice, then runs initView, initListener and
 * initContent in that order, because initContent fills views found earlier. The "from_activity"
 * extra says how the message arrives: "basechat" passes the chat and loads the message by chat id,
 * while "syschat" passes the message and loads the chat by its baseChatId. If the chat has unread
 * messages, a read-state request is sent and the counts are reset. A long press on the content
 * opens a copy popup with the message body.
 */
package com.ixvitro.bossmailQNew.activity;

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
import com.ixvitro.bossmailQNew.custom.popwin.FeedCopyPopwin;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.SysChatDB;
import com.ixvitro.bossmailQNew.helper.NewMsgNoticer;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/***
 * 系统消息的详细查看页面
 * 
 * */
public class SysMsgDetialActivity extends CoreActivity
{
	/** 标题栏按钮 */
	private Button leftBtn, rightBtn;

	private TextView titleName;

	/** 专门关键字搜索高亮显示*/
	private String key = "";

	/** 内容详情 */
	private TextView sysMsgTheme, sysMsgTime, sysMsgDetail;

	/** 消息内容的父布局 */
	private LinearLayout sysMsgContentLinear;

	/** 时间 */
	private String logTime = "";

	/**
	 * The chat that owns the message; its unReadNum decides whether initContent sends a read-state
	 * request.
	 */
	private BaseChat bc;

	/** 当前显示的系统消息 */
	private SystemChat syschat;

	private RelativeLayout titleLayout;

	private Logger logger = Logger.getLogger("");

	/**
	 * 是否需要清除聊天未读消息的数量显示
	 */
	private boolean isNeedClearNotifyCount = false;

	/* 弹出框 */
	private FeedCopyPopwin copyPopwin;

	/**
	 * Anchor view for the copy popup, shown at the bottom of the screen.
	 */
	private View mainView;

	@Override
	protected void doOnCreate(Bundle savedInstanceState)
	{
		logger.info("onCreate...");
		this.setContentView(R.layout.system_message_detail);

		// May be null when no key is passed; highlighting is then skipped and the plain text is
		// shown.
		key = getIntent().getStringExtra("key");

		//是否清除未读的消息显示
		isNeedClearNotifyCount = getIntent().getBooleanExtra("isNeedClearNotifyCount", false);
		// Runs before the views exist; it only touches the NewMsgNoticer singleton.
		if(isNeedClearNotifyCount){
			showNewMsgNotifyCount();
		}

		initView();
		initListener();
		initContent();
	}

	/**
	 * 清除新消息通知
	 */
	private void showNewMsgNotifyCount() {
		isNeedClearNotifyCount = false;

		NewMsgNoticer.getInstance().clear();
    }

	private void initView()
	{
		mainView = findViewById(R.id.sys_msg_main_view);

		leftBtn = (Button) this.findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView) this.findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) this.findViewById(R.id.common_titlebar_rightBtn);

		sysMsgTheme = (TextView) this.findViewById(R.id.systemMegTheme);
		sysMsgTime = (TextView) this.findViewById(R.id.systemMsgTime);
		sysMsgDetail = (TextView) this.findViewById(R.id.systemMsgDetail);

		titleLayout = (RelativeLayout) findViewById(R.id.titlelayout);

		sysMsgContentLinear = (LinearLayout) findViewById(R.id.systemMsgDetailLinear);

		// INVISIBLE hides the right button but keeps its space in the title bar, unlike GONE.
		rightBtn.setVisibility(View.INVISIBLE);

		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.systemMsg);

		initSkin();
	}

	private void initListener()
	{
		sysMsgContentLinear.setOnLongClickListener(msgLongClickListener);
		leftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 初始化皮肤
	 */
	private void initSkin()
	{
		// The title bar background comes from the current skin, so initView must run after
		// skinManager is ready.
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	/**
	 * 初始化所有的系统消息内容
	 * 
	 * */
	private void initContent()
	{
		Intent intent = this.getIntent();
		// 如果是系统聊天消息
		if (intent.getExtras().get("from_activity").equals("basechat"))
		{
			bc = (BaseChat) intent.getExtras().get("basechat");

			// The message is looked up in the local database by the id of the passed chat.
			syschat = new SysChatDB().getSysChatByBaseChatId(bc.id);

			// The time line is the date of logTime in Chinese format, a space, then the time from
			// DateToString3; logTime is in milliseconds, as new Date(long) expects.
			logTime = DateUtil.getChineseDateStr3(DateUtil.DateToString(new Date(syschat.logTime))) + " "
					+ (DateUtil.DateToString3(new Date(syschat.logTime)));

			sysMsgTime.setText(logTime);

			if(null != key && key.length() > 0) {

				SpannableStringBuilder style = new SpannableStringBuilder(syschat.style);
				ArrayList<int[]> positionList = new ArrayList<int[]>();
				// Each int pair from StringUtil.getPositions is used as a start and end offset.
				// For example, {1,3} highlights characters 1 and 2, since a span end is exclusive.
				positionList = StringUtil.getPositions(syschat.style, key);

				if(null != positionList && positionList.size() > 0) {
					for(int[] position : positionList) {
						style.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.chat_record_flicker)), position[0], position[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

				sysMsgTheme.setText(style);

				SpannableStringBuilder content = new SpannableStringBuilder(syschat.content);
				ArrayList<int[]> positionList2 = new ArrayList<int[]>();
				positionList2 = StringUtil.getPositions(syschat.content, key);

				if(null != positionList2 && positionList2.size() > 0) {
					for(int[] position : positionList2) {
						content.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.chat_record_flicker)), position[0], position[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

				sysMsgDetail.setText(content);

			} else {

				sysMsgTheme.setText(syschat.style);
				sysMsgDetail.setText(syschat.content);
			}
		}

		// 如果是系统消息
		if (intent.getExtras().get("from_activity").equals("syschat"))
		{
			syschat = (SystemChat) intent.getExtras().get("syschat");

			// In this path the chat is loaded from the database by the message's baseChatId, so bc
			// is set in both paths before the unread check below.
			bc = new BaseChatDB().findBaseChatById(syschat.baseChatId);

			logTime = DateUtil.getChineseDateStr3(DateUtil.DateToString(new Date(syschat.logTime))) + " "
					+ (DateUtil.DateToString3(new Date(syschat.logTime)));

			sysMsgTime.setText(logTime);

			if(null != key && key.length() > 0) {

				SpannableStringBuilder style = new SpannableStringBuilder(syschat.style);
				ArrayList<int[]> positionList = new ArrayList<int[]>();
				positionList = StringUtil.getPositions(syschat.style, key);

				if(null != positionList && positionList.size() > 0) {
					for(int[] position : positionList) {
						style.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.chat_record_flicker)), position[0], position[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

				sysMsgTheme.setText(style);

				SpannableStringBuilder content = new SpannableStringBuilder(syschat.content);
				ArrayList<int[]> positionList2 = new ArrayList<int[]>();
				positionList2 = StringUtil.getPositions(syschat.content, key);

				if(null != positionList2 && positionList2.size() > 0) {
					for(int[] position : positionList2) {
						content.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.chat_record_flicker)), position[0], position[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

				sysMsgDetail.setText(content);

			} else {
				sysMsgTheme.setText(syschat.style);
				sysMsgDetail.setText(syschat.content);
			}
		}

		// 清除聊天未读数目的显示
		if (bc.unReadNum != 0)
		{
			// Sends read-state code 9 with a list holding this chat's system sid; an IOException
			// is only printed, and the local reset still runs.
			try
			{
				ChatReadStateManager chatReadManager = new ChatReadStateManager();

				List<Long> systemSidList = new ArrayList<Long>();
				systemSidList.add(BaseChatCache.getSystemSidById(bc.id));

				chatReadManager.sendStateSetRequest(9, systemSidList, null);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// The cache and the in-memory chat are both reset so the unread count shows zero right
			// away.
			BaseChatCache.reSetUnreadnum(bc.id);
			bc.unReadNum = 0;
		}
	}

	/***************************************************************************
	 * 弹出框-专门给系统消息使用
	 * 
	 * 
	 */
	private void showCopyDialog()
	{
		// The popup is built once and reused; its content is set again on every show.
		if (copyPopwin == null)
		{
			copyPopwin = new FeedCopyPopwin(this);
		}
		copyPopwin.setContent(syschat.content/* 正文 */);
		copyPopwin.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 长按系统消息弹出复制框
	 */
	private View.OnLongClickListener msgLongClickListener = new View.OnLongClickListener()
	{

		@Override
		public boolean onLongClick(View v)
		{
			// 弹出框
			showCopyDialog();
			// Returning false tells Android the long press was not consumed.
			return false;
		}
	};
}
