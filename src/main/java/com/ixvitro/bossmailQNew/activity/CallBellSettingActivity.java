/*
 * Lets the user choose between the default call ringtone and a local audio file. Both the choice
 * and the file path are kept in the SystemSetting singleton. While the default is selected, the
 * local-file row is disabled and greyed. Tapping the default row or flipping the SlipButton
 * toggles the default and updates that row. Tapping the local row opens an audio picker, and its
 * result either saves the chosen path or, if the path can't be resolved, restores the default.
 * loadSetting runs on create and again on every resume, so the view reflects the stored settings.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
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
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import org.apache.log4j.Logger;

public class CallBellSettingActivity extends CoreActivity implements OnChangedCallBack{

	private Logger logger = Logger.getLogger("");
	//选择本地铃声的请求码
	public static final int  REQUEST_CODE = 1;
	
	private RelativeLayout titleLayout;
	//返回上一界面
	private Button leftBtn;
	//标题名
	private TextView titleName;
	//隐藏的右侧按钮
	private Button rightBtn;
	//默认铃声布局
	private RelativeLayout callBellLayout;
	//默认铃声开关
	private SlipButton callBellChb;
	//本地铃声布局
	private RelativeLayout callBellLocalLayout;
	//本地铃声
	private TextView callBellLocalTv;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.call_bell_setting);
		
		initView();
		loadSetting();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading on every resume keeps the switch and file name in step with SystemSetting,
		// including after the picker returns.
		loadSetting();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The title bar is looked up again and re-skinned on every start.
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		leftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
	}
	/**
	 * 加载设置信息
	 */
	private void loadSetting(){
		//默认铃声
		boolean defaultCallBell = SystemSetting.getInstance().isCallBellDefault;
		callBellChb.setChecked(defaultCallBell);
		// Only the default case changes the row here; when the default is off, the row is left as
		// it is.
		if(callBellChb.nowChoose){
			callBellLocalLayout.setEnabled(false);
			callBellLocalLayout.setBackgroundResource(R.color.more_background);
		}
		String bellPath = SystemSetting.getInstance().getCallBell();
		if (bellPath != null) {
			// Shows only the file name after the last slash; "/sdcard/ring/a.mp3" shows "a.mp3",
			// and a path without a slash gives -1 + 1 = 0, so the whole string is shown.
			int begIndex = bellPath.lastIndexOf("/") + 1;
			callBellLocalTv.setText(bellPath.substring(begIndex));
		}
	}
	
	private void initView(){
		leftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView)findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.call_bell_setting);
		// The title bar has no right-hand action on this screen.
		rightBtn.setVisibility(View.INVISIBLE);
		
		callBellLayout = (RelativeLayout)findViewById(R.id.callBellLayout);
		callBellChb = (SlipButton)findViewById(R.id.callBellChb);
		callBellLocalLayout = (RelativeLayout)findViewById(R.id.callBellLocalLayout);
		callBellLocalTv = (TextView)findViewById(R.id.callBellLocalTv);
		
		leftBtn.setOnClickListener(callBellClickListener);
		callBellLayout.setOnClickListener(callBellClickListener);
		callBellLocalLayout.setOnClickListener(callBellClickListener);
		// Flipping the switch itself reports to OnChanged, while tapping the row goes through
		// callBellClickListener.
		callBellChb.setOnChangedCallBack(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only picker results with RESULT_OK are handled, and a null intent is ignored.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}
			// When the picked URI can't be turned into a file path, the else branch falls back to
			// the default ringtone.
			String callBellPath = ZzyUtil.getRealPathFromURI(data.getData());
			
			if (callBellPath != null) {
				logger.info(callBellPath);
				int begIndex = callBellPath.lastIndexOf("/") + 1;
				callBellLocalTv.setText(callBellPath.substring(begIndex));
				SystemSetting.getInstance().setCallBell(callBellPath);
				AndroidUtil.showShortToast_All(CallBellSettingActivity.this, R.string.call_bell_succ);
			} else {
				//还原设置
				callBellChb.setChecked(true);
				callBellLocalLayout.setEnabled(false);
				callBellLocalLayout.setBackgroundResource(R.color.more_background);
				SystemSetting.getInstance().setIsCallBellDefault(true);
				AndroidUtil.showShortToast_All(CallBellSettingActivity.this, getString(R.string.call_bell_fail));
				
			}
		}
	}
	
	private View.OnClickListener callBellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.common_titlebar_leftBtn:
					finish();
					break;
				case R.id.callBellLayout:
					// A tap on the row inverts the switch; the stored flag, the enabled state and
					// the background of the local row all follow the new value.
					if(callBellChb.nowChoose){
						callBellChb.setChecked(false);
						callBellLocalLayout.setEnabled(true);
						callBellLocalLayout.setBackgroundResource(R.drawable.more_item_selector);
						SystemSetting.getInstance().setIsCallBellDefault(false);
					}else{
						callBellChb.setChecked(true);
						callBellLocalLayout.setBackgroundResource(R.color.more_background);
						callBellLocalLayout.setEnabled(false);
						SystemSetting.getInstance().setIsCallBellDefault(true);
					}
					break;
				case R.id.callBellLocalLayout:
					// Asks any app that can supply audio content; the answer arrives in
					// onActivityResult under REQUEST_CODE.
					Intent intent = new Intent();  
					intent.setType("audio/*");      
					intent.setAction(Intent.ACTION_GET_CONTENT);        
		            startActivityForResult(intent, REQUEST_CODE);  
					break;
			}
		}
	};

	@Override
	public void OnChanged(View v, boolean checkState) {
		switch(v.getId()){
			case R.id.callBellChb:
				callBellChb.setChecked(checkState);
				callBellLocalLayout.setEnabled(!checkState);
				callBellLocalLayout.setBackgroundResource(checkState ? R.color.more_background : R.drawable.more_item_selector);
				SystemSetting.getInstance().setIsCallBellDefault(checkState);
				break;
		}
	}
	
}
