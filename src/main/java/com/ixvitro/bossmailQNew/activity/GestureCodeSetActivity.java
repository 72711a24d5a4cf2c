/*
 * Screen for switching the gesture lock on or off and for opening the redraw screen. On creation
 * it adds itself to the ExitScreenLock list and removes itself again in onDestroy. It then sets
 * the slip button and the reset row from the saved SystemSetting flag. The flag can change two
 * ways: a tap on the row that wraps the switch, or a slide of the switch itself, which arrives
 * through OnChanged. Both paths save the new state and show the reset row only while the lock is
 * on.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.screenlock.ExitScreenLock;
import com.ixvitro.bossmailQNew.callback.OnChangedCallBack;
import com.ixvitro.bossmailQNew.custom.SlipButton;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

import org.apache.log4j.Logger;

public class GestureCodeSetActivity extends CoreActivity implements OnChangedCallBack{
	private SlipButton switchBtn;//切换按钮
	private View switchBtnLinear;
	private View resetCodeView;
	private Button leftBtn;
	private TextView titleName;
	private Button rightBtn;
	private RelativeLayout titleLayout;
	private Logger logger = Logger.getLogger("");
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("onCreate...");
		setContentView(R.layout.gesture_code_setting);
		ExitScreenLock.getInstance().addActivity(this);
		initComponent();//初始化控件
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitScreenLock.getInstance().removeActivity(this);
	}
	
	private void initComponent(){
		leftBtn=(Button) findViewById(R.id.common_titlebar_leftBtn);
		titleName=(TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn=(Button) findViewById(R.id.common_titlebar_rightBtn);
		titleLayout=(RelativeLayout) findViewById(R.id.titleLayout);
		
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.gesture_code_setting);
		rightBtn.setVisibility(View.INVISIBLE);//隐藏右边的按钮
		
		switchBtn=(SlipButton) findViewById(R.id.gesture_code_setting_switchBtn);
		resetCodeView=findViewById(R.id.gesture_code_setting_reset);
		switchBtnLinear=findViewById(R.id.gesture_code_setting_switchBtnLinear);
		leftBtn.setOnClickListener(clickListener);
		resetCodeView.setOnClickListener(clickListener);
		switchBtnLinear.setOnClickListener(clickListener);
		switchBtn.setOnChangedCallBack(this);
		
		// When the lock is off the reset row becomes INVISIBLE rather than GONE, so it keeps its
		// place in the layout.
		if(SystemSetting.getInstance().isGestureCodeOpen){//判断是否开启锁，在进行控件的显示
			switchBtn.setChecked(true);
			resetCodeView.setVisibility(View.VISIBLE);
		}else{
			switchBtn.setChecked(false);
			resetCodeView.setVisibility(View.INVISIBLE);
		}
	}
	
    private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
				
			// This is reached only while the lock is on, because an INVISIBLE view receives no
			// touches.
			case R.id.gesture_code_setting_reset://重设手势密码
				intent = new Intent(GestureCodeSetActivity.this,GestureCodeDrawActivity.class);
				intent.putExtra("intent_from", 1);
				startActivity(intent);
				break;
				
			case R.id.gesture_code_setting_switchBtnLinear:
				// The row tap reads the switch's current nowChoose state and writes the opposite
				// to the switch, to storage and to the reset row, so a tap and a slide leave the
				// same result.
				if(switchBtn.nowChoose){
					switchBtn.setChecked(false);
					SystemSetting.getInstance().saveGestureCodeStatetoSp(getApplicationContext(), false);
					resetCodeView.setVisibility(View.INVISIBLE);
				}else{
					switchBtn.setChecked(true);
					SystemSetting.getInstance().saveGestureCodeStatetoSp(getApplicationContext(), true);
					resetCodeView.setVisibility(View.VISIBLE);
				}
				
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void OnChanged(View v, boolean checkState) {
		switch (v.getId()) {
		case R.id.gesture_code_setting_switchBtn:
			// The state is saved before the switch and the reset row are updated. This follows the
			// same steps as a row tap, but uses the state the switch reports instead of flipping
			// it.
			SystemSetting.getInstance().saveGestureCodeStatetoSp(getApplicationContext(), checkState);
			switchBtn.setChecked(checkState);
			if(checkState){
				resetCodeView.setVisibility(View.VISIBLE);
			}else{
				resetCodeView.setVisibility(View.INVISIBLE);
			}
		default:
			break;
		}
		
	}
}
