/*
 * Shows one of several dialog models, chosen by an int type in the launching intent, in a
 * transparent, untitled, dialog-themed window. doOnCreate sets up the window and views, builds the
 * model, then lets it fill the content. If the type has no model, the activity closes at once.
 * Button clicks go to the model, and for the two VoIP error types the back key also hangs up any
 * active call.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.custom.dialogact.AbsDialogActModel;
import com.ixvitro.bossmailQNew.custom.dialogact.SimpleTipDialogModel;
import com.ixvitro.bossmailQNew.custom.dialogact.UnbindHintDialogModel;
import com.ixvitro.bossmailQNew.custom.dialogact.UnbindToLoginHintDialogModel;
import com.ixvitro.bossmailQNew.custom.dialogact.UpdateEmailBindHintDialogModel;
import com.ixvitro.bossmailQNew.custom.dialogact.VoipFailNetDialogModel;
import com.ixvitro.bossmailQNew.custom.dialogact.VoipNotWifiDialogModel;
import com.ixvitro.bossmailQNew.custom.dialogact.VoipTimeoutDialogModel;

public class ZzyDialogActivity extends CoreActivity 
{
	/**
	 * Public and assigned in initViews; any code holding this activity, such as a model, can only
	 * use them after that call.
	 */
	public TextView titleTv;
	public View lineView;
	public TextView contentTv;
	public TextView contentTwoTv;
	public Button cancelBtn;
	public Button confirmBtn;
	public LinearLayout contentLayout;
	
	private int dialogType;
	
	/**
	 * Intent extra keys. TYPE is read as an int defaulting to 0, CONTENT as a string, and
	 * VOIP_TOCALL as a long defaulting to -1.
	 */
	public static String INTENT_DIALOG_TYPE = "dialog_type";
	public static String INTENT_DIALOG_CONTENT = "dialog_content";
	public static String INTENT_DIALOG_VOIP_TOCALL = "dialog_voip_tocall";
	
	//退出的提示
	public static final int TYPE_LOGOUT = 2;
	
	//简单的提示
	public static final int TYPE_SIMPLE_TIP = 3;
	
	//VoIP通话失败，停止
	public static final int TYPE_VOIP_FAIL_NET = 4;
	
	//VoIP通话超时提醒
	public static final int TYPE_VOIP_TIME_OUT = 5;
	
	//VoIP 通话需要Wifi提醒
	public static final int TYPE_VOIP_NOT_WIFI = 6;
	
	//解绑的提示
	public static final int TYPE_UNBIND_TIP = 7;
	
	// 注销登陆提醒
	public static final int TYPE_UNBIND_LOGIN_TIP = 8;
	
	/**
	 * Types 3, 5 to 8 and this one map to a model in initModel. TYPE_LOGOUT (2) and the default 0
	 * do not, so those dialogs finish without showing.
	 */
	public static final int TYPE_UPDAT_BIND_TIP = 9;
	
	private AbsDialogActModel model;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) 
	{
		// Theme and the no-title feature are set before setContentView, because Android requires
		// window features to be requested before content is added.
		this.setTheme(R.style.custom_dialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.setContentView(R.layout.custom_dialog);
		
		initViews();
		// initViews runs first so the views exist when initContent lets the model fill them. A
		// null model means the type matched no case.
		initModel();
		if (model == null)
		{
			finish();
			return;
		}
		
		initContent();
	}
	
	private void initViews()
	{
		titleTv = (TextView)this.findViewById(R.id.customDialogTitleTv);
		lineView = this.findViewById(R.id.titleline);
		contentTv = (TextView)this.findViewById(R.id.customDialogContentTv);
		contentTwoTv = (TextView)this.findViewById(R.id.customDialogContentTwoTv);
		cancelBtn = (Button)this.findViewById(R.id.customDialogCancelBtn);
		confirmBtn = (Button)this.findViewById(R.id.customDialogConfirmBtn);
		contentLayout = (LinearLayout)findViewById(R.id.customDialogContentView);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) 
			{
				// Cancel closes the activity after the model handles it, while confirm below
				// leaves closing to the model.
				model.handleCancel();
				ZzyDialogActivity.this.finish();
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				model.handleConfirm();
			}
		});
		
		
	}
	
	private void initModel()
	{
		final Intent intent = getIntent();
		dialogType = intent.getIntExtra(INTENT_DIALOG_TYPE, 0);
		final String contentStr = intent.getStringExtra(INTENT_DIALOG_CONTENT);
		
		switch(dialogType)
		{
			case TYPE_SIMPLE_TIP:
				model = new SimpleTipDialogModel(this, contentStr);
				break;
				
			case TYPE_VOIP_FAIL_NET:
				model = new VoipFailNetDialogModel(this, contentStr);
				break;
				
			case TYPE_VOIP_TIME_OUT:
				// Both VoIP types read the same extra as a long, -1 when it is absent, and pass it
				// to their model as a duration or a file length.
				final long duration = intent.getLongExtra(INTENT_DIALOG_VOIP_TOCALL, -1);
				model = new VoipTimeoutDialogModel(this, contentStr, duration);
				break;
			case TYPE_VOIP_NOT_WIFI:
				final long filelength = intent.getLongExtra(INTENT_DIALOG_VOIP_TOCALL, -1);
				model =  new VoipNotWifiDialogModel(this, contentStr,filelength);
				break;
			case TYPE_UNBIND_TIP :
				model = new UnbindHintDialogModel(this, contentStr);
				break ;
			case TYPE_UNBIND_LOGIN_TIP :
				model = new UnbindToLoginHintDialogModel(this, contentStr) ;
				break ;
			case TYPE_UPDAT_BIND_TIP :
				model = new UpdateEmailBindHintDialogModel(this, contentStr) ;
				break ;
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Only the two VoIP error dialogs hang up. Each communicator is checked and hung up
			// separately, and the key is then passed to the superclass whether or not a call
			// ended.
			if(dialogType == TYPE_VOIP_TIME_OUT||dialogType == TYPE_VOIP_FAIL_NET)
			{
				if(VoipQServerCommunication.newInstance().isCalling)
					VoipQServerCommunication.newInstance().holdUpCall(0);
				
				if(VoipQServerCommunicator.newInstance().isCalling())
					VoipQServerCommunicator.newInstance().holdUpCall(0, R.string.call_state_disconnected, true, 3);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void initContent()
	{
		// Runs only after doOnCreate has confirmed the model is non-null.
		model.setContent();
	}

}
