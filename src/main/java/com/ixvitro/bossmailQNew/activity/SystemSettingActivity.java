/*
 * Shows the general settings screen, where four slip-button switches mirror flags on the shared
 * SystemSetting instance and three rows open other screens. doOnCreate inflates the layout,
 * initView finds the views and wires the listeners, and only then does loadSetting copy the stored
 * flags into the switches. A switch can change in two ways: a tap on its surrounding row flips it
 * based on nowChoose, or the switch reports a change through OnChanged. Both paths set the switch
 * and write the same value to SystemSetting, so the screen and the store stay in step. onStart
 * reapplies the title-bar background from the current skin each time the screen becomes visible.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.callback.OnChangedCallBack;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

/**
 * Implements OnChangedCallBack so that this activity receives the changes reported by all four
 * switches and tells them apart by view id.
 */
public class SystemSettingActivity extends CoreActivity implements
		OnChangedCallBack {
	private Button leftBtn;
	private TextView titleName;
	private Button rightBtn;
	public SlipButton linkPictureCheck;
	private SlipButton autoStartChb;
	private RelativeLayout titleLayout;

	/**
	 * Rows that open other screens instead of toggling a value.
	 */
	public RelativeLayout skinSetting, chatBgSetting, callBellSetting;
	public SlipButton getHeadPicCheck;
	public SlipButton showLogoCheck;

	/**
	 * 自动接收图片的layout
	 */
	private RelativeLayout system_setting_auto_receive_pic;
	/**
	 * Rows that wrap a switch, so that a tap anywhere on the row toggles it.
	 */
	private RelativeLayout system_setting_get_head_pic;
	private RelativeLayout system_setting_show_logo;
	private RelativeLayout system_setting_auto_start;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// initView must run before loadSetting, because loadSetting calls setChecked on switches
		// that stay null until findViewById assigns them.
		this.setContentView(R.layout.system_setting);
		initView();
		loadSetting();
	}


	public void initView() {

		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.general_setting);
		// INVISIBLE rather than GONE keeps the right button's space, so the title keeps its place
		// in the bar.
		rightBtn.setVisibility(View.INVISIBLE);
		linkPictureCheck = (SlipButton) findViewById(R.id.system_setting_pictrue_chb);
		getHeadPicCheck = (SlipButton) findViewById(R.id.system_setting_get_head_pic_chb);
		showLogoCheck = (SlipButton) findViewById(R.id.system_setting_show_logo_chb);
		autoStartChb = (SlipButton) findViewById(R.id.system_setting_auto_start_chb);
		/**
		 * 是否自动接受图片
		 */
		system_setting_auto_receive_pic = (RelativeLayout) findViewById(R.id.system_setting_auto_receive_pic);
		system_setting_get_head_pic = (RelativeLayout) findViewById(R.id.system_setting_get_head_pic);
		system_setting_show_logo = (RelativeLayout) findViewById(R.id.system_setting_show_logo);
		system_setting_auto_start = (RelativeLayout) findViewById(R.id.system_setting_auto_start);

		skinSetting = (RelativeLayout) findViewById(R.id.system_setting_skin_setting);
		chatBgSetting = (RelativeLayout) findViewById(R.id.system_setting_chat_bg);
		callBellSetting = (RelativeLayout) findViewById(R.id.system_setting_call_bell);


		// One shared listener serves the back button and all seven rows and picks the action by
		// view id.
		leftBtn.setOnClickListener(SystemSettingClickListener);
		// Each switch reports its own changes to OnChanged below, which uses switch ids rather
		// than the row ids handled by the click listener.
		linkPictureCheck.setOnChangedCallBack(this);
		getHeadPicCheck.setOnChangedCallBack(this);
		showLogoCheck.setOnChangedCallBack(this);
		autoStartChb.setOnChangedCallBack(this);
		skinSetting.setOnClickListener(SystemSettingClickListener);
		chatBgSetting.setOnClickListener(SystemSettingClickListener);
		callBellSetting.setOnClickListener(SystemSettingClickListener);
		system_setting_auto_receive_pic.setOnClickListener(SystemSettingClickListener);
		system_setting_get_head_pic.setOnClickListener(SystemSettingClickListener);
		system_setting_show_logo.setOnClickListener(SystemSettingClickListener);
		system_setting_auto_start.setOnClickListener(SystemSettingClickListener);

	}

	private View.OnClickListener SystemSettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.system_setting_auto_receive_pic:
				// Flips the current state: if nowChoose is true, the switch and the stored flag
				// both become false, and otherwise both become true.
				if (linkPictureCheck.nowChoose) {
					linkPictureCheck.setChecked(false);
					SystemSetting.getInstance().setIsAutoReceivePic(false);
				} else {
					linkPictureCheck.setChecked(true);
					SystemSetting.getInstance().setIsAutoReceivePic(true);
				}
				break;
			case R.id.system_setting_auto_start:
				if (autoStartChb.nowChoose) {
					autoStartChb.setChecked(false);
					SystemSetting.getInstance().setAutoStart(false);

				} else {
					autoStartChb.setChecked(true);
					SystemSetting.getInstance().setAutoStart(true);
				}
				break;
			case R.id.system_setting_call_bell:
				Intent setBell = new Intent();
				setBell.setClass(SystemSettingActivity.this,
						CallBellSettingActivity.class);
				startActivity(setBell);
				break;
			case R.id.system_setting_get_head_pic:
				if (getHeadPicCheck.nowChoose) {
					getHeadPicCheck.setChecked(false);
					SystemSetting.getInstance().setIsGetHeadPic(false);
				} else {
					getHeadPicCheck.setChecked(true);
					SystemSetting.getInstance().setIsGetHeadPic(true);
				}
				break;
			case R.id.system_setting_show_logo:
				if (showLogoCheck.nowChoose) {
					showLogoCheck.setChecked(false);
					SystemSetting.getInstance().setIsShowLogo(false);
				} else {
					showLogoCheck.setChecked(true);
					SystemSetting.getInstance().setIsShowLogo(true);
				}
				break;
			case R.id.system_setting_skin_setting:
				Intent skinSetting = new Intent();
				skinSetting.setClass(SystemSettingActivity.this,
						SkinSettingActivity.class);
				startActivity(skinSetting);
				break;
			case R.id.system_setting_chat_bg:
				Intent bgActivity = new Intent(SystemSettingActivity.this,
						ChatBgManagerActivity.class);
				// The only data passed to the chat background screen is the int extra "mode" with
				// value 1.
				bgActivity.putExtra("mode", 1);
				startActivity(bgActivity);
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// Runs in onStart rather than doOnCreate so that the title bar takes the skin in effect
		// each time the screen is shown again.
		titleLayout.setBackgroundResource((skinManager.getiSkin())
				.getTitleBarBg());

		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
	}

	private void loadSetting() {
		// Reads the four public flags straight from the SystemSetting instance.
		linkPictureCheck
				.setChecked(SystemSetting.getInstance().isAutoReceivePic);
		getHeadPicCheck.setChecked(SystemSetting.getInstance().isGetHeadPic);
		showLogoCheck.setChecked(SystemSetting.getInstance().isShowLogo);
		autoStartChb.setChecked(SystemSetting.getInstance().isAutoStart);
	}



	@Override
	public void OnChanged(View v, boolean checkState) {
		// Sets the switch to the reported state and then stores that state; any id not listed
		// falls to default and changes nothing.
		switch (v.getId()) {
		case R.id.system_setting_pictrue_chb:
			linkPictureCheck.setChecked(checkState);
			SystemSetting.getInstance().setIsAutoReceivePic(checkState);
			break;
		case R.id.system_setting_show_logo_chb:
			showLogoCheck.setChecked(checkState);
			SystemSetting.getInstance().setIsShowLogo(checkState);
			break;
		case R.id.system_setting_auto_start_chb:
			autoStartChb.setChecked(checkState);
			SystemSetting.getInstance().setAutoStart(checkState);
			break;
		case R.id.system_setting_get_head_pic_chb:
			getHeadPicCheck.setChecked(checkState);
			SystemSetting.getInstance().setIsGetHeadPic(checkState);
			break;

		default:
			break;
		}
	}
}
