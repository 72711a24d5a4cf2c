/*
 * Shows the "more" tab: entries that each open another screen, the user's head picture, an upgrade
 * badge on About, and a logout button. init finds the views and fills the picture and badge.
 * InitListener then attaches one shared click listener that switches on the view id, and registers
 * with UpdateManage so notifyUpgrade can refresh the badge. The picture is reloaded in onResume
 * and the skin's title background is reapplied in onStart, so changes made on other screens show
 * on return; onDestroy removes the update registration.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.iupdate.IUpgradeListener;
import com.ixvitro.bossmailQNew.activity.login.LoginOutModel;
import com.ixvitro.bossmailQNew.activity.update.UpdateManage;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.IOException;

/**
 * 更多功能主界面
 */
public class MoreActivity extends CoreActivity implements IUpgradeListener{
	private Button logout_button;

	private TextView titleName;

	private View myProfile;

	private View chatMsgManager;
	
	private View msgNotice;

	private View securePrivate;
	
	private View generalSetting;

	private View function_layout;

	private View About;
	
	private View moreEmailLayout;
	
	private View moreEmailSepView;

	private RelativeLayout titleLayout;

	/**
	 * Logout confirmation, built on the first logout tap and reused for later taps.
	 */
	private ZzyDialog dialog;
	
	private boolean isCodeSet;
	
	/**
	 * Badge on the About entry, shown only while SystemSetting reports an upgrade.
	 */
	private ImageView aboutIv;
	
	private ImageView myProfileHead;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.more);

		// init must run before InitListener, because InitListener calls setOnClickListener on the
		// fields init looks up; in the reverse order those fields would still be null.
		init();
		InitListener();
	}

	private void init() {
		titleName = (TextView) findViewById(R.id.more_titlebar_titleName);
		titleName.setText(R.string.more);
		
		myProfile = findViewById(R.id.my_profile_layout);
		myProfileHead = (ImageView) findViewById(R.id.my_profile_logo);
		chatMsgManager = findViewById(R.id.Message_manager_layout);

		securePrivate = findViewById(R.id.secure_and_private_layout);

		function_layout = findViewById(R.id.function_layout);
		
		msgNotice = findViewById(R.id.message_notice_layout);

		About = findViewById(R.id.about_layout);
		
		aboutIv = (ImageView) findViewById(R.id.more_about_iv);

		logout_button = (Button) findViewById(R.id.logout_button);

		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		
		generalSetting = findViewById(R.id.general_setting_layout);
		
		moreEmailLayout = findViewById(R.id.moreEmailLayout);
		
		moreEmailSepView = findViewById(R.id.moreEmailSepView);
		
		// In auto-register mode the mail entry and its separator are hidden; its click listener is
		// still attached, but a GONE view receives no taps.
		if(ServiceMode.getInstance().IS_MODE_AUTO_REGISTER()){
			this.moreEmailLayout.setVisibility(View.GONE);
			this.moreEmailSepView.setVisibility(View.GONE);
		}
		
		setHeadPic();
		setUpGradeIv();
	}

	private void setUpGradeIv() {
		if(SystemSetting.getInstance().isUpgrade()){
			this.aboutIv.setVisibility(View.VISIBLE);
		} else{
			this.aboutIv.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the account's own picture when an account and person exist and getHeadPic returns
	 * non-null; otherwise it falls back to BitmapUtil.getSysHead.
	 */
	public void setHeadPic() {
		Bitmap bit = null;
		if(GlobalData.currentAccount != null && GlobalData.currentAccount.person != null){
			bit = GlobalData.currentAccount.person.getHeadPic(GlobalData.globalContext);
		}
		if(bit == null){
			bit = BitmapUtil.getSysHead();
		}
		this.myProfileHead.setImageBitmap(bit);
	}

	private void InitListener() {
		this.myProfile.setOnClickListener(viewClickListener);
		this.chatMsgManager.setOnClickListener(viewClickListener);
		this.About.setOnClickListener(viewClickListener);
		this.msgNotice.setOnClickListener(viewClickListener);
		this.securePrivate.setOnClickListener(viewClickListener);
		this.function_layout.setOnClickListener(viewClickListener);
		this.logout_button.setOnClickListener(viewClickListener);
		this.generalSetting.setOnClickListener(viewClickListener);
		this.moreEmailLayout.setOnClickListener(viewClickListener);
		
		// Paired with removeListener in onDestroy, so the update manager stops calling
		// notifyUpgrade once this activity is destroyed.
		UpdateManage.registerListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reapplied on every start, so a skin chosen on another screen takes effect when the user
		// comes back here.
		this.titleLayout.setBackgroundResource(skinManager.getiSkin()
				.getTitleBarBg());
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume, so a picture changed in the profile screen shows on return.
		this.setHeadPic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UpdateManage.removeListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Only item id 2 (exit) is added here, although onOptionsItemSelected also handles id 1.
		menu.add(0, 2, 1, R.string.exit).setIcon(
                R.drawable.menu_exit);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// item 1: check for updates, item 2: log out and exit
		switch (item.getItemId()) {
			case 1:
				// A check starts only when IS_ACCOUNT_ONLINE is 0 and isUpdating is false. Any
				// other online value shows the offline-login toast, and a check already running
				// shows the "checking" toast.
				if (GlobalData.IS_ACCOUNT_ONLINE == 0) {
					if (GlobalData.isUpdating) {
						AndroidUtil.showShortToast(MoreActivity.this,
								R.string.update_is_checking);
					} else {
						if (GlobalData.appContext != null) {
							GlobalData.appContext.checkUpdate(true, false);
						}
					}
				} else {
					AndroidUtil.showShortToast(MoreActivity.this,
							R.string.offline_login_cue);
				}
				return true;
			case 2:
				LoginOutModel.logOutAndExit(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Rather than finishing, this sets the flag and sends the parent's task to the background,
		// so the app keeps running; getParent() must be non-null here.
		GlobalData.isBackPressed = true;
		this.getParent().moveTaskToBack(true);
	}
	
	/**
	 * Shared by every entry; each case builds an explicit intent to one target screen, chosen by
	 * the clicked view's id.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.my_profile_layout:
				intent.setClass(MoreActivity.this, MyMsgCardActivity.class);
				MoreActivity.this.startActivity(intent);
				break;
			case R.id.Message_manager_layout:
				intent.setClass(MoreActivity.this,
						MessageManagerActivity.class);
				MoreActivity.this.startActivity(intent);
				break;
			case R.id.secure_and_private_layout:
				intent.setClass(MoreActivity.this,
						MoreSecureAndPrivateActivity.class);
				MoreActivity.this.startActivity(intent);
				break;
			case R.id.message_notice_layout:
				intent.setClass(MoreActivity.this,
						MoreMessageNoticeActivity.class);
				MoreActivity.this.startActivity(intent);
				break;
			case R.id.function_layout:
				intent.setClass(MoreActivity.this,
						MoreFunctionActivity.class);
				MoreActivity.this.startActivity(intent);
				break;
			case R.id.about_layout:
				intent.setClass(MoreActivity.this, AboutActivity.class);
				MoreActivity.this.startActivity(intent);
				break;
			case R.id.moreEmailLayout:
				intent.putExtra("mail_goto_inbox", true);
				intent.setClass(MoreActivity.this, ShowMailActivity.class);
				MoreActivity.this.startActivity(intent);
				break;
			case R.id.logout_button:
				// Built once; later taps show the same instance with its listener already set.
				if (dialog == null) {
					dialog = new ZzyDialog(MoreActivity.this);
					dialog.setConfirmBtnText(R.string.loginout_dialog_logout);
					dialog.setContentText(R.string.loginout_dialog_logout_message);
					dialog.setConfirmBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The dialog is cancelled only when logOutLogic returns normally.
								// On IOException it stays open and a failure toast appears, so the
								// user can try again.
								LoginOutModel.logOutLogic(MoreActivity.this);
								dialog.cancel();
							} catch (IOException e) {
								e.printStackTrace();
								AndroidUtil.showShortToast(MoreActivity.this, R.string.result_failure);
							}
						}

					});
				}
				dialog.show();
				break;
			case R.id.general_setting_layout:
				intent.setClass(MoreActivity.this, SystemSettingActivity.class);
				MoreActivity.this.startActivity(intent);
				break;
			case R.id.more_titlebar_rightBtn:
				intent.setClass(MoreActivity.this, ZxingCaptureActivity.class);
				MoreActivity.this.startActivity(intent);
				break;
			}
		}
	};

	@Override
	public void notifyUpgrade(boolean activeCheck) {
		// Posted to the UI thread because setUpGradeIv changes view visibility, which Android
		// allows only on that thread; activeCheck is not used.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setUpGradeIv();
			}
		});
	}
}
