/*
 * Collects the verification message a user sends with a request to join a group. The title bar
 * gets Cancel and Send buttons plus the current skin's background. A TextWatcher keeps a counter
 * in step with the input length. Send trims the text, passes it to the shared JoinGroup instance
 * and closes the screen, while Cancel closes it without sending anything.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.manage.group.JoinGroup;

/**
 * 加群请求时完善验证信息
 */
public class GroupCheckInformationActivity extends CoreActivity {

	private Button titleLeftBtn;// 标题栏左边按钮

	private Button titleRightBtn;// 标题栏右边按钮

	private TextView textCountTv;// 输入框中的文字数量显示

	private EditText inputEt;// 输入框

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_check_info_act);
		initView();// 初始化控件
		initListener();// 初始化监听器
	}

	private void initView() {
		titleLeftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleLeftBtn.setText(R.string.cancel);
		titleRightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleRightBtn.setText(R.string.send);
		TextView titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleTv.setText(R.string.check_information);
		textCountTv = (TextView) findViewById(R.id.gciTextCountTv);
		inputEt = (EditText) findViewById(R.id.gciInputEt);
		initSkin();
	}

	private void initListener() {
		ClickListener clickListener=new ClickListener();
		titleLeftBtn.setOnClickListener(clickListener);//返回按钮监听器
		titleRightBtn.setOnClickListener(clickListener);//发送按钮的监听器
		inputEt.addTextChangedListener(new GroupCheckTextWatcher());//输入框内容改变的监听器
	}
	
	private void initSkin() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);// 标题栏
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());// 标题栏背景
		
	}

	/**
	 * 点击事件监听器
	 */
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				GroupCheckInformationActivity.this.finish();
				break;
			case R.id.common_titlebar_rightBtn:
				// Trimming changes only what is sent. For input " hi " the counter shows 4, but
				// "hi" is passed on. Blank input is passed on as an empty string.
				String text=inputEt.getText().toString().trim();
				JoinGroup.getInstance().applyJionGroup(text);
				GroupCheckInformationActivity.this.finish();
				break;

			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * 输入框中的文字数量显示监听器
	 */
	private class GroupCheckTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// This counts the raw, untrimmed text after every edit, including spaces and line
			// breaks, and shows it as a plain number.
			int number=s.length();
			textCountTv.setText(""+number);
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

	}
	
}
