/*
 * Edits the cleaning reminder setting: a switch turns the reminder on or off, and while it is on
 * an input field holds the reminder size. Toggling the switch, either by tapping its row or by
 * sliding the switch itself, saves the state in SystemSetting at once. It also swaps the size row
 * with a tip text. The size is saved only when leaving via Back or the title back button. Leaving
 * is refused with a toast while the reminder is on and the size is empty or zero.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.callback.OnChangedCallBack;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import org.apache.log4j.Logger;

public class CleanSettingActivity extends CoreActivity implements OnChangedCallBack{
	
	private Logger logger = Logger.getLogger("");
	
	private Button leftBtn;
	private TextView titleName;
	private Button rightBtn;
	private RelativeLayout titleLayout;
	
	private View cleanRemindLinear;
	private SlipButton cleanRemindCB;
	private EditText fileSizeEt;
	private View cleanSizeLinear;
	private TextView cleanTipTv;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("onCreate...");
		setContentView(R.layout.clean_setting);
		initComponent();
	}

	private void initComponent() {
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);		
		titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.clean_setting);
		rightBtn.setVisibility(View.INVISIBLE);
		
		cleanRemindLinear = findViewById(R.id.clean_setting_cleanRemindLinear);
		cleanRemindCB = (SlipButton) findViewById(R.id.clean_setting_cleanRemindCB);
		fileSizeEt = (EditText) findViewById(R.id.clean_setting_filesizeEt);
		cleanSizeLinear = findViewById(R.id.clean_settingSizeSetLinear);
		cleanTipTv = (TextView) findViewById(R.id.clean_settingTips);
		
		leftBtn.setOnClickListener(clickListener);
		cleanRemindLinear.setOnClickListener(clickListener);
		
		cleanRemindCB.setOnChangedCallBack(this);
		// The field starts from the stored size, and the row and tip visibility then mirror the
		// stored reminder state.
		fileSizeEt.setText(SystemSetting.getInstance().cleanRemindSize+"");
		
		if(SystemSetting.getInstance().isCleanRemind){ 
			cleanRemindCB.setChecked(true);
			cleanSizeLinear.setVisibility(View.VISIBLE);
			cleanTipTv.setVisibility(View.GONE);
		}else{
			cleanRemindCB.setChecked(false);
			cleanSizeLinear.setVisibility(View.GONE);
			cleanTipTv.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fileSizeCheck();
			// Back is consumed here; other keys go to the default handling. Back only leaves the
			// screen if fileSizeCheck allows it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_titlebar_leftBtn:
				fileSizeCheck();
				break;
			case R.id.clean_setting_cleanRemindLinear:
				// Tapping the whole row toggles the switch from its current nowChoose value and
				// applies the same view and save steps as OnChanged.
				if(cleanRemindCB.nowChoose){
					cleanRemindCB.setChecked(false);		
					cleanTipTv.setVisibility(View.VISIBLE);
					cleanSizeLinear.setVisibility(View.GONE);
					SystemSetting.getInstance().saveCleanRemindState(getApplicationContext(), false);
				}else{
					cleanRemindCB.setChecked(true);	
					cleanTipTv.setVisibility(View.GONE);
					cleanSizeLinear.setVisibility(View.VISIBLE);
					SystemSetting.getInstance().saveCleanRemindState(getApplicationContext(), true);
				}
				
				break;
			}
		}
	};

	private void fileSizeCheck() {
		// Leaves when the reminder is off, or when the text is non-empty and parses to a non-zero
		// number. For example, with the reminder on, "" or "abc" (which parses to 0) shows the
		// toast and stays, while "20" saves 20 and finishes. With the reminder off, the text is
		// ignored and not saved.
		if(!(fileSizeEt.getText().toString().equals("") || parseFileSize()==0) 
				|| !SystemSetting.getInstance().isCleanRemind){
			if(SystemSetting.getInstance().isCleanRemind)
				SystemSetting.getInstance().saveCleanRemindSize(getApplicationContext(), parseFileSize());
			
			finish();
		}
		else
			AndroidUtil.showShortToast(this, R.string.clean_setting_sizeofzero_tip);
	}

	/**
	 * Non-numeric input, or a number outside the int range, yields 0, which fileSizeCheck treats
	 * like an empty field.
	 */
	private int parseFileSize() {
		try {
			return Integer.parseInt(fileSizeEt.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void OnChanged(View view, boolean isChecked) {
		switch(view.getId()){
		case R.id.clean_setting_cleanRemindCB:
			cleanRemindCB.setChecked(isChecked);
			if(!isChecked){ 
				cleanTipTv.setVisibility(View.VISIBLE);
				cleanSizeLinear.setVisibility(View.GONE);
				SystemSetting.getInstance().saveCleanRemindState(getApplicationContext(), false);
			}else{ 
				cleanTipTv.setVisibility(View.GONE);
				cleanSizeLinear.setVisibility(View.VISIBLE);
				SystemSetting.getInstance().saveCleanRemindState(getApplicationContext(), true);
			}
			break;
		}
	}

}
