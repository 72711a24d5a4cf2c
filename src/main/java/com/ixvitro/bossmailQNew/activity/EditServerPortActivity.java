/*
 * Lets the user edit a server port passed as an int extra, typed with digit keys only, and stores
 * it through the shared ServerSetting singleton. It reuses the address-editing layout. doOnCreate
 * installs the watcher, digit key listener and five-character filter before setting the initial
 * text, so the counter and delete icon start in step. On confirm, a changed value is parsed and
 * checked against 1..65535. An out-of-range value shows a toast and leaves the screen open, while
 * an accepted port is saved together with the account's stored address before closing.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.ServerSetting;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

/**
 * 编辑服务器端口
 */
public class EditServerPortActivity extends CoreActivity {

	/**
	 * 最小端口
	 */
	private static final int MIN_PORT = 1;

	/**
	 * 最大端口
	 */
	private static final int MAX_PORT = 65535;
	
	/** 最多输入字符数 **/
	private static final int MAX_INPUT_TEXT_COUNT = 5;

	/**
	 * 标题栏 左 按钮
	 **/
	private Button leftButton;

	/**
	 * 标题栏 右 按钮
	 **/
	private Button rightButton;

	/**
	 * 标题栏 title
	 **/
	private TextView titleTv;
	
	/**标题栏**/
	private RelativeLayout titleLayout;

	/**
	 * 删除文本内容框
	 */
	private ImageView deleteIb;

	/**
	 * 输入文本编辑框
	 */
	private EditText inputEt;

	/**
	 * 当前输入字符数
	 */
	private TextView currentCountTv;

	/**
	 * 最多输入字符数
	 */
	private TextView allCountTv;
	
	//输入内容
	private String oldContent;
	
	/**
	 * Account from the "account_name" extra; it is used to read the stored port and address for
	 * comparison and saving.
	 */
	private String accountName;
	
	private ServerSetting serverSetting;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_server_add);
		serverSetting = ServerSetting.getInstance();
		initViews();
		initListeners();
		initViewContent();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		leftButton = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightButton = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		deleteIb = (ImageView) findViewById(R.id.editServerDeleteIv);
		inputEt = (EditText) findViewById(R.id.editInputEt);
		currentCountTv = (TextView) findViewById(R.id.currentTextCountTv);
		allCountTv = (TextView) findViewById(R.id.allTextCountTv);
		initSkin();
	}

	/**
	 * 初始化换肤
	 */
	private void initSkin() {
		int bottom = rightButton.getPaddingBottom(); //获取对应边距值
		int top = rightButton.getPaddingTop();
		int right = rightButton.getPaddingRight();
		int left = rightButton.getPaddingLeft();
		rightButton.setPadding(left, top, right, bottom);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	/**
	 * 初始化Listener
	 */
	private void initListeners() {
		EditServerClickListener listener = new EditServerClickListener();
		leftButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
		deleteIb.setOnClickListener(listener);
		EditServerTextWatcher watcher= new EditServerTextWatcher();
		inputEt.addTextChangedListener(watcher);
		// Only the ten digit characters are accepted, and the phone input type asks for a numeric
		// keypad, so typed input never holds signs or letters.
		inputEt.setKeyListener(new NumberKeyListener() {

			@Override
			protected char[] getAcceptedChars() {
				return new char[]{'1','2','3','4','5','6','7','8','9','0'};
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		//限制长度
		InputFilter[] filters = { new InputFilter.LengthFilter(MAX_INPUT_TEXT_COUNT) };
		// Five digits bound the largest value to 99999, which fits in an int, so parseInt cannot
		// overflow on typed input. Values over 65535 are caught by the range check.
		inputEt.setFilters(filters);
	}

	/** 
	 * 初始化view的数据内容
	 */
	private void initViewContent() {
		//参数-账号
		accountName=getIntent().getStringExtra("account_name");
		//参数-输入内容
		oldContent = "" + getIntent().getIntExtra("server_port", 0);
		//左按钮
		leftButton.setText(R.string.goback);
		//右按钮
		rightButton.setText(R.string.complete);
		//输入内容
		inputEt.setText(oldContent);
		//设置Cursor位置
		inputEt.setSelection(inputEt.getText().length());
		//标题
		titleTv.setText(R.string.server_port_modify);
		//设置最多输入字符数
		allCountTv.setText(MAX_INPUT_TEXT_COUNT+"");
	}

	/**
	 * 按钮点击事件
	 */
	public class EditServerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.common_titlebar_leftBtn:
				EditServerPortActivity.this.finish();
				break;
			// 确定
			case R.id.common_titlebar_rightBtn:
				// Compared as text with the original, which is the extra formatted as a decimal
				// string, or "0" when the extra is absent.
				String textContent = inputEt.getText().toString();
				if (textContent.length() > 0) {
					// 如果服务器端口和原来的服务器端口不一样,并且在输入范围内
					if (!textContent.equals(oldContent)) {
						int content = Integer.parseInt(textContent);
						if (content > MAX_PORT || content < MIN_PORT) {
							AndroidUtil.showShortToast(EditServerPortActivity.this, R.string.please_input_right_port);
							// break leaves the switch before finish, so the screen stays open for
							// correction. For example, 70000 passes the length limit, exceeds
							// MAX_PORT and lands here, as does 0 when the original was not 0.
							break;
						}
						// 更新服务器端口
						if(content!=ServerSetting.getInstance().getServerPort(accountName)){
							// Saved only when the parsed port differs from the account's stored
							// port, and the address is re-stored from the account alongside it.
							// For example, with an original of 993 and an input of 995, the value
							// parses to 995, passes the range check and, if the account holds 993,
							// is saved.
							serverSetting.setServerPort(content);
							serverSetting.setServerAdd(serverSetting.getServerAdd(accountName));
						}
					}
					// Reached for unchanged text, for a port equal to the stored one, or after
					// saving.
					EditServerPortActivity.this.finish();
				} else {
					AndroidUtil.showShortToast(EditServerPortActivity.this, R.string.please_input_right_port);
				}
				break;
			// 删除按钮
			case R.id.editServerDeleteIv:
				inputEt.setText("");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 输入框变化监听 
	 */
	private class EditServerTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int currentInputCount = s.length();
			currentCountTv.setText(s.length() + "");
			// The counter shows the current digit count, and the delete icon is visible only while
			// the field is non-empty.
			if (currentInputCount > 0 && deleteIb.getVisibility() == View.GONE) {
				deleteIb.setVisibility(View.VISIBLE);
			} else if (currentInputCount == 0) {
				deleteIb.setVisibility(View.GONE);
			}
		}
	}
}
