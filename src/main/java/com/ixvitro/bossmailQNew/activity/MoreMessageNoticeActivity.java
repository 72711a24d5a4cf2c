/*
 * Shows and edits the message-notification settings: ring, vibrate, accepting temporary chats,
 * hiding message content, and the night do-not-disturb window. Ring, vibrate and hide-content are
 * toggled either by tapping a row in the click listener or by sliding the switch in OnChanged, and
 * both paths write the new value straight into the SystemSetting singleton. The temporary-chat
 * option instead goes through ContactConfManager.sendRequest with a wait dialog shown.
 * MessageNoticeHandler then commits the state held in isChecked on success, or flips the switch
 * back on failure. Do-not-disturb and the two forbidden-list rows only open other activities, and
 * onStart refreshes the do-not-disturb summary each time the screen becomes visible.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.callback.OnChangedCallBack;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.manage.ContactConfManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the OnChangedCallBack for all four SlipButtons, so OnChanged tells them
 * apart by view id.
 */
public class MoreMessageNoticeActivity extends CoreActivity implements OnChangedCallBack {
	/*** 消息提醒设置 onCreat*/
	private TextView titleName;
	private TextView do_not_disturbCodeTv ;
	private RelativeLayout titleLayout;
	private Button leftBtn,rightBtn;
	public SlipButton voiceAlertCheck,shakeAlertCheck;
	private RelativeLayout system_setting_alert,system_setting_shake,disturbMsgNotice,
	 message_notice_do_not_disturb,acceptTempChatLayou,donotShowContentLayou,disturbGroupMsgNotice;
	private View tempChatLine;
	private SlipButton acceptTempChatchb,donotShowContentChb;
	/**
	 * Wait dialog, built on the first showDialog call and reused after that, so hideDialog has to
	 * cope with it still being null.
	 */
	private Dialog pd;
	private Handler handler;
	/**
	 * Temporary-chat state requested by the pending server call; the handler reads it later to
	 * commit it or to revert the switch, so only one request should be in flight at a time.
	 */
	private boolean isChecked;
	
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// initView has to run before loadSetting, because loadSetting calls setChecked on the
		// switches that initView looks up.
		setContentView(R.layout.more_message_notice);
		initView();
		loadSetting();
	}
	
	public void  initView(){

		leftBtn = (Button) this.findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView) this.findViewById(R.id.common_titlebar_titleName);
    	rightBtn = (Button) this.findViewById(R.id.common_titlebar_rightBtn);
    	leftBtn.setText(R.string.goback);
		titleName.setText(R.string.message_notice);
		rightBtn.setVisibility(View.INVISIBLE);

		/**消息提醒*/
		voiceAlertCheck = (SlipButton) this.findViewById(R.id.system_setting_voice_alert_chb);
		shakeAlertCheck = (SlipButton) this.findViewById(R.id.system_setting_shake_alert_chb);
		system_setting_alert = (RelativeLayout) this.findViewById(R.id.system_setting_alert);
		system_setting_shake = (RelativeLayout) this.findViewById(R.id.system_setting_shake);
		/**夜间免打扰*/
		message_notice_do_not_disturb = (RelativeLayout) this.findViewById(R.id.message_notice_do_not_disturb);
		/**接受临时会话*/
		acceptTempChatchb = (SlipButton) this.findViewById(R.id.acceptTempChatchb);
		acceptTempChatLayou = (RelativeLayout)this.findViewById(R.id.acceptTempChatLayou);
		tempChatLine = this.findViewById(R.id.systemsettingLine03);
		/**不显示消息内容*/
		donotShowContentChb = (SlipButton) this.findViewById(R.id.donotshowcontentchb);
		donotShowContentLayou = (RelativeLayout) findViewById(R.id.donotshowcontentLayou);
		//消息免打扰
		disturbMsgNotice=(RelativeLayout)findViewById(R.id.disturbMsgNotice);
		//群消息免打扰
		disturbGroupMsgNotice=(RelativeLayout)findViewById(R.id.disturbGroupMsgNotice);
		do_not_disturbCodeTv=(TextView) this.findViewById(R.id.do_not_disturbCodeTv);
		
		// 监听
		leftBtn.setOnClickListener(MessageNoticeClickListener);
		voiceAlertCheck.setOnChangedCallBack(this);
		shakeAlertCheck.setOnChangedCallBack(this);
		
		acceptTempChatchb.setOnChangedCallBack(this);
		acceptTempChatchb.setNeedNet(true);
		donotShowContentChb.setOnChangedCallBack(this);
		
		/**消息提醒点击处理*/
		system_setting_alert.setOnClickListener(MessageNoticeClickListener);
		system_setting_shake.setOnClickListener(MessageNoticeClickListener);
		/**夜间免打扰*/
		message_notice_do_not_disturb.setOnClickListener(MessageNoticeClickListener);
		/**接受临时会话*/
		acceptTempChatLayou.setOnClickListener(MessageNoticeClickListener);
		/**不显示消息内容*/
		donotShowContentLayou.setOnClickListener(MessageNoticeClickListener);
		//消息免打扰
		disturbMsgNotice.setOnClickListener(MessageNoticeClickListener);
		
		//群消息免打扰
		disturbGroupMsgNotice.setOnClickListener(MessageNoticeClickListener);
		
		// The temporary-chat row and its divider are hidden, so in normal use this option cannot
		// be reached by tapping here.
		acceptTempChatLayou.setVisibility(View.GONE);
		tempChatLine.setVisibility(View.GONE);
		// The handler is bound to the main looper, so server replies run handleMessage on the UI
		// thread, where dismissing the dialog and changing the switch are allowed.
		handler = new MessageNoticeHandler(getMainLooper());
	}
	/**
	 * Copies the stored flags into the switches once at creation; later changes made on other
	 * screens are not reloaded here.
	 */
	private void loadSetting(){
		voiceAlertCheck.setChecked(SystemSetting.getInstance().isRingRemind);
		shakeAlertCheck.setChecked(SystemSetting.getInstance().isVibrateRemind);
		acceptTempChatchb.setChecked(SystemSetting.getInstance().isAcceptTempChat);
		donotShowContentChb.setChecked(SystemSetting.getInstance().doNotShowContent);
	}

	// Activity可见时，改变标题栏背景图并显示勿扰时段
	@Override
	protected void onStart() {
		super.onStart();
		titleLayout = (RelativeLayout) this.findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		
		leftBtn = (Button) this.findViewById(R.id.common_titlebar_leftBtn);
		//设置勿扰情况
    	if(SystemSetting.getInstance().isSetDoNotDisturb){
    		do_not_disturbCodeTv.setText(DateUtil.convertTimeToStr(SystemSetting.getInstance().
    				doNotDisturb_startTime_hour)+":"+DateUtil.convertTimeToStr(SystemSetting.getInstance().
    		    			doNotDisturb_startTime_minute)+"-"+DateUtil.convertTimeToStr(SystemSetting.getInstance().
    		    		    	doNotDisturb_endTime_hour)+":"+DateUtil.convertTimeToStr(SystemSetting.getInstance().
    		    		    			doNotDisturb_endTime_minute) );
    	}
    	else{
    		do_not_disturbCodeTv.setText(R.string.close_night_disturb);
    	}
	}
	
	/***
	 * 自定义监听类
	 */
	private View.OnClickListener MessageNoticeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				MoreMessageNoticeActivity.this.finish();
				break;
			case  R.id.system_setting_alert://系统提示音块被点击了
								// Row taps invert the switch's current nowChoose state and store
								// the inverted value, which mirrors what OnChanged does for a
								// slide.
								if (voiceAlertCheck.nowChoose) {
									voiceAlertCheck.setChecked(false);
									SystemSetting.getInstance().setIsRingRemind(false);
								} else{
									voiceAlertCheck.setChecked(true);
									SystemSetting.getInstance().setIsRingRemind(true);
								}
			break;
			case R.id.system_setting_shake://消息提醒块被点击了
								if (shakeAlertCheck.nowChoose) {
									shakeAlertCheck.setChecked(false);
									SystemSetting.getInstance().setIsVibrateRemind(false);
								} else{
									shakeAlertCheck.setChecked(true);
									SystemSetting.getInstance().setIsVibrateRemind(true);
								}
			break;
			case R.id.message_notice_do_not_disturb://夜间免打扰块被点击了
				// The do-not-disturb screen opens only when ZzyUtil.ToastForNetState returns true.
				if(ZzyUtil.ToastForNetState(MoreMessageNoticeActivity.this,true)){
					Intent intent = new Intent();
					intent.setClass(MoreMessageNoticeActivity.this, MessageNoticeDoNotDisturbActivity.class);
					startActivity(intent);
				}
			    break;
			case R.id.acceptTempChatLayou:
				if(ZzyUtil.ToastForNetState(MoreMessageNoticeActivity.this,true)){
					showDialog();
					List<Integer> param = new ArrayList<Integer>();
					// Builds a six-element request: the first value is 1 when turning the option
					// off and 2 when turning it on, followed by five -1 entries. For example, an
					// unchecked switch produces [2, -1, -1, -1, -1, -1].
					if(acceptTempChatchb.nowChoose){//当前为选中状态
						isChecked = false;
						param.add(1);
						// The switch moves right away, before the server answers;
						// MessageNoticeHandler restores it if the request fails.
						acceptTempChatchb.setChecked(false);
					}else{
						isChecked = true;
						param.add(2);
						acceptTempChatchb.setChecked(true);
					}
					param.add(-1);
					param.add(-1);
					param.add(-1);
					param.add(-1);
					param.add(-1);
					try {
						// The result comes back as a message to handler. If an IOException is
						// thrown here, the dialog stays open and nothing reverts the switch.
						new ContactConfManager().sendRequest(param, (short) 1, handler);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			    break;
			case R.id.donotshowcontentLayou:
				if (donotShowContentChb.nowChoose) {
					donotShowContentChb.setChecked(false);
					SystemSetting.getInstance().setIsShowContent(false);
				} else {
					donotShowContentChb.setChecked(true);
					SystemSetting.getInstance().setIsShowContent(true);
				}
				break;
				// Both forbidden-list rows open the same activity and differ only in the "type"
				// extra: 0 for this row, 1 for the group row.
				case R.id.disturbMsgNotice://消息免打扰块被点击了
					Intent intent = new Intent();
					intent.setClass(MoreMessageNoticeActivity.this, ForbiddenListActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
					
			    break;
				case R.id.disturbGroupMsgNotice://群消息免打扰块被点击了
					Intent groupIntent = new Intent();
					groupIntent.setClass(MoreMessageNoticeActivity.this, ForbiddenListActivity.class);
					groupIntent.putExtra("type", 1);
					startActivity(groupIntent);
			    break;
			
			}
		}
	};

	/** 用于处理复选框事件监听器 */
	@Override
	public void OnChanged(View v, boolean checkState) {
		switch(v.getId()){
		case R.id.system_setting_voice_alert_chb://tip音
			voiceAlertCheck.setChecked(checkState);
			SystemSetting.getInstance().setIsRingRemind(checkState);
			break;
		case R.id.system_setting_shake_alert_chb://消息提醒
			shakeAlertCheck.setChecked(checkState);
			SystemSetting.getInstance().setIsVibrateRemind(checkState);
			break;
		case R.id.acceptTempChatchb://接收临时会话
			// This path needs network too; if the check fails, the slide is neither applied to
			// isChecked nor sent.
			if(ZzyUtil.ToastForNetState(MoreMessageNoticeActivity.this,true)){
				acceptTempChatchb.setChecked(checkState);
				isChecked = checkState;
				showDialog();
				List<Integer> param = new ArrayList<Integer>();
				// Uses the same encoding as the row-tap path: 2 for on and 1 for off as the first
				// element, then five -1 entries.
				if(checkState){//当前为选中状态
					param.add(2);
				}else{
					param.add(1);
				}
				param.add(-1);
				param.add(-1);
				param.add(-1);
				param.add(-1);
				param.add(-1);
				try {
					new ContactConfManager().sendRequest(param, (short) 1, handler);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.donotshowcontentchb:
			donotShowContentChb.setChecked(checkState);
			SystemSetting.getInstance().setIsShowContent(checkState);
			break;
		}
	}
	
	/**
	 * showDialog
	 * 显示处理中提示
	 */
	private void showDialog(){
		if(pd == null){
			pd = AndroidUtil.createCustomeDialog(this, getResources().getString(R.string.please_wait));
		}
		pd.show();
	};
	
	/**
	 * hideDialog
	 * 取消显示处理中提示
	 */
	private void hideDialog(){
		if(pd!=null&&pd.isShowing()){
			pd.dismiss();
		}
	};
	private class MessageNoticeHandler extends Handler{

		public MessageNoticeHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// SystemSetting is updated only after the server confirms, so the stored value never
			// runs ahead of the server.
			case GlobalConstant.MESSAGE_NOTICE_ACCEPTTEMPCHAT_SET_SUCCESS://设置成功
				hideDialog();
				ZzyUtil.printMessage("isChecked:" + isChecked);
				SystemSetting.getInstance().setIsAcceptTempChat(isChecked);
				break;
			case GlobalConstant.MESSAGE_NOTICE_ACCEPTTEMPCHAT_SET_FAILURE://失败
				hideDialog();
				// Restores the switch to the state it had before the request by inverting
				// isChecked.
				acceptTempChatchb.setChecked(!isChecked);
				AndroidUtil.showShortToast(MoreMessageNoticeActivity.this, R.string.set_param_failed);
				break;
			}
		}
		
	}
	
}
