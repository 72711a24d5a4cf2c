/*
 * Shows the security and privacy settings screen and keeps two switches in step with the
 * SystemSetting singleton: allowing phone and PC to be online together, and chat record sync. Each
 * switch can change in two ways. One is a tap on its row, handled by the click listener; the other
 * is the SlipButton's own OnChanged callback, and both run the same logic. The phone/PC switch is
 * saved at once, while the sync switch is passed to ContactConfManager.sendRequest and is only
 * saved, or rolled back, when SecureAndPrivateHandler gets a result message. Other rows open the
 * trace cleaning, privacy, login management and gesture code screens.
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
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.manage.ContactConfManager;
import com.ixvitro.bossmailQNew.manage.ForceLoginManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MoreSecureAndPrivateActivity extends CoreActivity implements OnChangedCallBack{

	private Button leftBtn;
	private Button rightBtn;
	private TextView titleName;
	private RelativeLayout titleLayout;
	
	/** 是否允许手机和电脑同时在线 chb */
	private SlipButton phoneAndPcOnlineChb;
	
	/** 是否允许手机和电脑同时在线 */
	private RelativeLayout phoneAndPcOnlineLayout;
	
	/** 清理痕迹 */
	private RelativeLayout morecleaning_trace;
	
	/** 隐私指南 */
	private RelativeLayout privacyMore;
	
	/** 登录管理 */
	private RelativeLayout moreloginmanageLayout;
	
	/** 是否同步聊天记录 */
	private RelativeLayout synChatRecordLayout;
	
	private SlipButton synChatRecordChb;
	
	/** 手势密码开关 */
	private RelativeLayout moreGestureCodeLayout;
	
	private TextView moreGestureCodeTv;
	/** 手势密码是否设置 */
	private boolean isCodeSet;
	
	private Dialog pd;
	
	private Handler handler;
	
	/**
	 * Sync state last requested; the handler stores it on success or sets the switch to its
	 * opposite on failure. A second toggle before the reply arrives overwrites it.
	 */
	private boolean isChecked;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.more_secure_and_private);
		initView();
		loadSetting();
	}

	public void initView(){
		leftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView)findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.secure_and_private);
		rightBtn.setVisibility(View.INVISIBLE);
		
		//手机和电脑同时在线
		phoneAndPcOnlineLayout = (RelativeLayout)findViewById(R.id.phoneAndPcOnlineLayout);
		phoneAndPcOnlineChb = (SlipButton)findViewById(R.id.phoneAndPcOnlineChb);
		
		//清理痕迹
		morecleaning_trace = (RelativeLayout)findViewById(R.id.morecleaning_trace);
		//隐私指南
		privacyMore = (RelativeLayout)findViewById(R.id.privacy_guid);
		//登录管理
		moreloginmanageLayout  = (RelativeLayout)findViewById(R.id.moreloginmanageLayout);
		
		//是否同步聊天记录
		synChatRecordLayout = (RelativeLayout)findViewById(R.id.synChatRecordLayout);
		synChatRecordChb = (SlipButton)findViewById(R.id.synChatRecordChb);
		
		//手势密码
		moreGestureCodeLayout = (RelativeLayout)findViewById(R.id.moreGestureCodeLayout);
		moreGestureCodeTv = (TextView)findViewById(R.id.moreGestureCodeTv);
		
		
		leftBtn.setOnClickListener(SecureAndPrivateClickListener);
		phoneAndPcOnlineLayout.setOnClickListener(SecureAndPrivateClickListener);
		morecleaning_trace.setOnClickListener(SecureAndPrivateClickListener);
		privacyMore.setOnClickListener(SecureAndPrivateClickListener);
		moreloginmanageLayout.setOnClickListener(SecureAndPrivateClickListener);
		synChatRecordLayout.setOnClickListener(SecureAndPrivateClickListener);
		moreGestureCodeLayout.setOnClickListener(SecureAndPrivateClickListener);
		
		phoneAndPcOnlineChb.setOnChangedCallBack(this);
		synChatRecordChb.setOnChangedCallBack(this);
		synChatRecordChb.setNeedNet(true);
		// Bound to the main looper so result messages update the views on the UI thread.
		handler = new SecureAndPrivateHandler(getMainLooper());
	}
	
	private void loadSetting(){
		// Switch positions are read from SystemSetting only here at creation; later changes are
		// written back through its setters.
		phoneAndPcOnlineChb.setChecked(SystemSetting.getInstance().isAllowPcAndMobile);
		synChatRecordChb.setChecked(SystemSetting.getInstance().isSynChatRecord);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Runs on every start, not only at creation, so the title bar follows the current skin and
		// the gesture row reflects changes made in the gesture screens opened from here.
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(skinManager.getiSkin()
				.getTitleBarBg());
		leftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		checkGestureCodeState();
	}
	
	private View.OnClickListener SecureAndPrivateClickListener = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.phoneAndPcOnlineLayout:
				// A row tap toggles from the switch's current nowChoose value, matching what
				// OnChanged does when the switch itself is slid.
				if(phoneAndPcOnlineChb.nowChoose)
				{
					phoneAndPcOnlineChb.setChecked(false);
					// Turning the option off while another session id is recorded (greater than
					// zero) fires a ForceLoginManager request; an IOException is only printed and
					// the setting is still saved as off.
					if(GlobalData.otherSessionId>0){
						ForceLoginManager flm=new ForceLoginManager();
						try {
							flm.request();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					SystemSetting.getInstance().setIsAllowPcAndMobile(false);
				}
				else
				{
					phoneAndPcOnlineChb.setChecked(true);
					SystemSetting.getInstance().setIsAllowPcAndMobile(true);
				}
				break;
			case R.id.morecleaning_trace:/*清理痕迹*/
			{
				Intent it=new Intent(MoreSecureAndPrivateActivity.this, CleanTraceActivity.class);
				startActivity(it);
			}
				break;
			case R.id.privacy_guid:/*隐私指南*/
				Intent privacy=new Intent(MoreSecureAndPrivateActivity.this,PrivacyLicenseActivity.class);
				startActivity(privacy);
				break;
			case R.id.moreloginmanageLayout:/*登录管理*/
				Intent login=new Intent();
				login.setClass(MoreSecureAndPrivateActivity.this,LoginManageActivity.class);
				startActivity(login);
				break;
			case R.id.synChatRecordLayout:
			{
				// Without a usable network the tap is ignored: no dialog, no switch change, no
				// request.
				if(!ZzyUtil.ToastForNetState(MoreSecureAndPrivateActivity.this, true)){
					break;
				}
				showDialog();
				// The change list has six entries: five -1 placeholders and, at index 5, the new
				// sync value, 1 for on or 0 for off; e.g. turning sync off sends
				// [-1,-1,-1,-1,-1,0].
				List<Integer> changeSets = new ArrayList<Integer>();
				changeSets.add(-1);
				changeSets.add(-1);
				changeSets.add(-1);
				changeSets.add(-1);
				changeSets.add(-1);
				if(synChatRecordChb.nowChoose)
				{
					// The switch moves before the reply arrives; the handler reverts it if the
					// request fails.
					synChatRecordChb.setChecked(false);
					isChecked = false;
					changeSets.add(0);
				}
				else
				{
					synChatRecordChb.setChecked(true);
					isChecked = true;
					changeSets.add(1);
				}
				try {
					ContactConfManager contactConfManager = new ContactConfManager();
					contactConfManager.sendRequest(changeSets, (short) 6, handler);
				} catch (IOException e) {
					e.printStackTrace();
					// A throw from sendRequest goes through the same failure message, so the
					// dialog is hidden and the switch restored just as for a failed reply.
					handler.sendEmptyMessage(GlobalConstant.SECUREANDPRIVATE_SYNCHATRECORD_SET_FAILURE);
				}
			}
				break;
				
				case R.id.moreGestureCodeLayout:
				if (!isCodeSet) {// 如果还未设置手势密码
					Intent it = new Intent(MoreSecureAndPrivateActivity.this,
							GestureCodeActivity.class);
					startActivity(it);
				} else {//如果已经设置了手势密码
					Intent it = new Intent(MoreSecureAndPrivateActivity.this,
							GestureCodeSetActivity.class);
					startActivity(it);
				}
				break;
			}
			
		}
	};
	
	@Override
	public void OnChanged(View v, boolean CheckState) {
		switch(v.getId())
		{
		case R.id.phoneAndPcOnlineChb:
			
			// Same rules as the phone/PC row tap, but the new state comes from the callback
			// instead of being derived from nowChoose.
			phoneAndPcOnlineChb.setChecked(CheckState);
			if(!CheckState){
				if(GlobalData.otherSessionId>0){
					ForceLoginManager flm=new ForceLoginManager();
					try {
						flm.request();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			SystemSetting.getInstance().setIsAllowPcAndMobile(CheckState);
			break;
		case R.id.synChatRecordChb:
		{
			// Checked before the switch is set or isChecked changes, so with no network neither is
			// touched.
			if(!ZzyUtil.ToastForNetState(this, true)){
				break;
			}
			synChatRecordChb.setChecked(CheckState);
			showDialog();
			isChecked = CheckState;
			List<Integer> changeSets = new ArrayList<Integer>();
			changeSets.add(-1);
			changeSets.add(-1);
			changeSets.add(-1);
			changeSets.add(-1);
			changeSets.add(-1);
			if(CheckState){
				changeSets.add(1);
			}else{
				changeSets.add(0);
			}
			try {
				ContactConfManager contactConfManager = new ContactConfManager();
				contactConfManager.sendRequest(changeSets, (short) 6, handler);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(GlobalConstant.SECUREANDPRIVATE_SYNCHATRECORD_SET_FAILURE);
			}
		}
			break;
		}
	}
	
	/**
	 * 检查手势密码是否设置，并显示相应的状态
	 */
	private void checkGestureCodeState(){
		// A null or empty stored gesture code means none is set; otherwise the label shows open or
		// closed from isGestureCodeOpen.
		if(SystemSetting.getInstance().gestureCode == null
				||SystemSetting.getInstance().gestureCode.equals(""))
		{
			moreGestureCodeTv.setText(R.string.unsetting);
			isCodeSet = false;
		}
		else
		{
			if(SystemSetting.getInstance().isGestureCodeOpen)
			{
				moreGestureCodeTv.setText(R.string.gesture_code_open);
			}
			else
			{
				moreGestureCodeTv.setText(R.string.gesture_code_close);
			}
			isCodeSet = true;
		}
	}
	
	private class SecureAndPrivateHandler extends Handler {
		public SecureAndPrivateHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success stores isChecked in SystemSetting; failure sets the switch to !isChecked,
			// the state before the toggle, and leaves the stored setting as it was.
			case GlobalConstant.SECUREANDPRIVATE_SYNCHATRECORD_SET_SUCCESS:
				hideDialog();
				SystemSetting.getInstance().setIsSynChatRecord(isChecked);
				break;
			case GlobalConstant.SECUREANDPRIVATE_SYNCHATRECORD_SET_FAILURE:
				hideDialog();
				synChatRecordChb.setChecked(!isChecked);
				AndroidUtil.showShortToast(MoreSecureAndPrivateActivity.this, R.string.set_param_failed);
				break;
			}
		}
	}
	
	private void showDialog(){
		// The wait dialog is built on first use and reused for later requests.
		if(pd == null)
			pd = AndroidUtil.createCustomeDialog(MoreSecureAndPrivateActivity.this, getResources().getString(R.string.please_wait));
		pd.show();
	}
	
	private void hideDialog(){
		// Guarded so a result that arrives when the dialog was never created or is already closed
		// does nothing.
		if(pd != null && pd.isShowing())
			pd.dismiss();
	}
}
