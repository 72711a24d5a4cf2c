/*
 * Login-time options screen for ring and vibrate prompts, allowing PC and mobile online at the
 * same time, and the server address and port for the account name passed in the intent. Each
 * switch can be changed by sliding it (SlipButtonCheckChangeListener) or by tapping its row
 * (MoreOptionClickListener), and both paths write the value straight into SystemSetting. Address
 * and port are edited in separate activities. onStart re-reads them from ServerSetting, so values
 * saved there show up on return. A confirmation dialog can reset the server settings through
 * ServerSetting.recoverServerSetting.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.callback.OnChangedCallBack;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.ServerSetting;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

/**
 * 更多选项
 *
 */
public class MoreOptionsActivity extends CoreActivity {
	private TextView titleName,serverAddTv,serverPortTv;
	private RelativeLayout titleLayout,allowOnlineLayout,voicePromptLayout,shockPromptLayout,
	recoverSettingLayout,serverAddLayout,serverPortLayout;
	private Button leftBtn,rightBtn;
	private SlipButton allowOnlineChb,voicePromptChb,shockPromptChb;
	private ZzyDialog dialog;
	private Account account;
	private String accountName;
	/**
	 * Shared ServerSetting instance; address and port are looked up per accountName.
	 */
	private ServerSetting serverSetting;
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.more_options_act);
		// serverSetting is fetched before any view code, because onStart and the click handlers
		// read from it.
		serverSetting = ServerSetting.getInstance();
		initViews();
		initViewContent();
		loadSetting();
	}
	@Override
	protected void onStart() {
		// Depends on accountName having been set in initViewContent during creation. Re-reading
		// here shows edits made in EditServerAddActivity or EditServerPortActivity.
		super.onStart();
		serverAddTv.setText(serverSetting.getServerAdd(accountName));
		// Appending "" turns the port into a String, because TextView.setText(int) would treat the
		// number as a string resource id.
		serverPortTv.setText(serverSetting.getServerPort(accountName)+"");
	}
	private void initViewContent(){
		titleName.setText(R.string.login_setting);
		leftBtn.setText(R.string.login);
		rightBtn.setVisibility(View.INVISIBLE);
		// The "account" extra is read through getExtras(), and the account name comes from a
		// separate extra keyed by GlobalConstant.SP_ACCOUNT_NAME.
		account = (Account) getIntent().getExtras().get("account");
		accountName = getIntent().getStringExtra(GlobalConstant.SP_ACCOUNT_NAME);
		// Login settings are loaded into the account from stored preferences only when one was
		// passed in.
		if(account!=null){
			account.readLoginSettingFromSp(MoreOptionsActivity.this);
		}
	}
	private void initViews(){
		leftBtn = (Button) this.findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView) this.findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) this.findViewById(R.id.common_titlebar_rightBtn);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// The title bar skin is applied once during creation, unlike the notice screen, which
		// reapplies it in onStart.
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		allowOnlineLayout=(RelativeLayout) findViewById(R.id.allowOnlineLayout);
		voicePromptLayout = (RelativeLayout) findViewById(R.id.voicePromptLayout);
		shockPromptLayout = (RelativeLayout) findViewById(R.id.shockPromptLayout);
		serverAddLayout = (RelativeLayout) findViewById(R.id.serverAddLayout);
		serverPortLayout = (RelativeLayout) findViewById(R.id.serverPortLayout);
		serverAddTv = (TextView) findViewById(R.id.serverAddTv);
		serverPortTv = (TextView) findViewById(R.id.serverPortTv);
		recoverSettingLayout = (RelativeLayout) findViewById(R.id.recoverServerSettingLayout);
		allowOnlineChb = (SlipButton) findViewById(R.id.allowOnlineLoginChb);
		voicePromptChb = (SlipButton) findViewById(R.id.voicePromptChb);
		shockPromptChb = (SlipButton) findViewById(R.id.shockPromptChb);
		
		leftBtn.setOnClickListener(MoreOptionClickListener);
		allowOnlineLayout.setOnClickListener(MoreOptionClickListener);
		voicePromptLayout.setOnClickListener(MoreOptionClickListener);
		shockPromptLayout.setOnClickListener(MoreOptionClickListener);
		serverAddLayout.setOnClickListener(MoreOptionClickListener);
		serverPortLayout.setOnClickListener(MoreOptionClickListener);
		recoverSettingLayout.setOnClickListener(MoreOptionClickListener);
		
		// A single listener instance serves all three switches and tells them apart by view id.
		SlipButtonCheckChangeListener slipButtonListener=  new SlipButtonCheckChangeListener();
		allowOnlineChb.setOnChangedCallBack(slipButtonListener);
		voicePromptChb.setOnChangedCallBack(slipButtonListener);
		shockPromptChb.setOnChangedCallBack(slipButtonListener);
	}

	
/**
 * Fills the switches from SystemSetting once at creation; these are the same ring and vibrate
 * flags the message-notice screen edits.
 */
private void loadSetting(){
		voicePromptChb.setChecked(SystemSetting.getInstance().isRingRemind);
		shockPromptChb.setChecked(SystemSetting.getInstance().isVibrateRemind);
		allowOnlineChb.setChecked(SystemSetting.getInstance().isAllowPcAndMobile);
		
	}

/**
 * Handles slides on the switches, echoing the new state back to the switch and storing it in
 * SystemSetting.
 */
private class SlipButtonCheckChangeListener implements OnChangedCallBack{

	@Override
	public void OnChanged(View v, boolean checkState) {
		switch(v.getId()){
		case R.id.allowOnlineLoginChb:
			allowOnlineChb.setChecked(checkState);
			SystemSetting.getInstance().setIsAllowPcAndMobile(checkState);
			break;
		case R.id.voicePromptChb:
			voicePromptChb.setChecked(checkState);
			SystemSetting.getInstance().setIsRingRemind(checkState);
			break;
		case R.id.shockPromptChb:
			shockPromptChb.setChecked(checkState);
			SystemSetting.getInstance().setIsVibrateRemind(checkState);
			break;
		}
		
	}
	
}


	private CompoundButton.OnCheckedChangeListener MoreOptionsCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean checkState) {
			int id = btn.getId();
			switch(id){

			case R.id.allowOnlineLoginChb:
				SystemSetting.getInstance().setIsAllowPcAndMobile(checkState);
				break;
			case R.id.voicePromptChb:
				SystemSetting.getInstance().setIsRingRemind(checkState);
				break;
			case R.id.shockPromptChb:
				SystemSetting.getInstance().setIsVibrateRemind(checkState);
				break;
			}
		}
	};
	
	
	/***
	 * 自定义监听类
	 */
	private View.OnClickListener MoreOptionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {	
			case R.id.common_titlebar_leftBtn://登录按钮被点击了
				MoreOptionsActivity.this.finish();
				break;
			case R.id.allowOnlineLayout:
				// Tapping a row inverts the switch's current nowChoose state and stores the
				// result, matching a slide of the switch.
				if (allowOnlineChb.nowChoose) {
					allowOnlineChb.setChecked(false);
					SystemSetting.getInstance().setIsAllowPcAndMobile(false);
				} else {
					allowOnlineChb.setChecked(true);
					SystemSetting.getInstance().setIsAllowPcAndMobile(true);
				}
					break;
			case R.id.voicePromptLayout:
				if (voicePromptChb.nowChoose) {
					voicePromptChb.setChecked(false);
					SystemSetting.getInstance().setIsRingRemind(false);
				} else{
					voicePromptChb.setChecked(true);
					SystemSetting.getInstance().setIsRingRemind(true);
				}
				break;
			case R.id.shockPromptLayout:
				if (shockPromptChb.nowChoose) {
					shockPromptChb.setChecked(false);
					SystemSetting.getInstance().setIsVibrateRemind(false);
				} else{
					shockPromptChb.setChecked(true);
					SystemSetting.getInstance().setIsVibrateRemind(true);
				}
				break;
			case R.id.serverAddLayout:{
				// The editor gets the account name and the current value; the change is not
				// returned as a result but picked up again in onStart.
				Intent intent = new Intent(MoreOptionsActivity.this,EditServerAddActivity.class);
				intent.putExtra("account_name", accountName);
				intent.putExtra("server_add", serverSetting.getServerAdd(accountName));
				startActivity(intent);
				break;
									  
			}
			case R.id.serverPortLayout:{
				Intent intent = new Intent(MoreOptionsActivity.this,EditServerPortActivity.class);
				intent.putExtra("account_name", accountName);
				intent.putExtra("server_port", serverSetting.getServerPort(accountName));
				startActivity(intent);
				break;
			}
			case R.id.recoverServerSettingLayout:{
				// The confirmation dialog is built once and then reused, and its confirm listener
				// captures serverSetting and accountName from this activity.
				if(dialog == null){
					dialog = new ZzyDialog(MoreOptionsActivity.this);
					dialog.setContentText(R.string.comfirm_recover_serversetting);
					dialog.setTitleText(R.string.dialog_hint);
					dialog.setConfirmBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// After the reset, both text views are reloaded right away, because
							// onStart will not run again while the dialog is on screen.
							serverSetting.recoverServerSetting();
							serverAddTv.setText(serverSetting.getServerAdd(accountName));
							serverPortTv.setText(serverSetting.getServerPort(accountName)+"");
							dialog.dismiss();
						}
					});
				}
				dialog.show();
				break;
			}
			}
		}
	};
}
