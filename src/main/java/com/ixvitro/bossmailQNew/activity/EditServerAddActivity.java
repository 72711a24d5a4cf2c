/*
 * Lets the user edit a server address passed in through the intent, capped at 64 characters, and
 * saves it through the shared ServerSetting singleton when confirmed. doOnCreate inflates the
 * layout, binds views, registers listeners and only then fills in content, so the text watcher
 * already sees the initial text and sets the counter and delete icon. Confirm saves a non-blank
 * trimmed value that differs from the original, together with the account's stored port, and then
 * closes. Back closes without saving, and the delete icon clears the field.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
 * 编辑服务器地址
 */
public class EditServerAddActivity extends CoreActivity {

	/**
	 * 最多输入字符数
	 */
	private static int MAX_INPUT_TEXT_COUNT = 64;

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
	 * Account passed as the "account_name" extra; it is used to look up the stored port when the
	 * address is saved.
	 */
	private String accountName;
	
	private ServerSetting serverSetting;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_server_add);
		serverSetting = ServerSetting.getInstance();
		initViews();
		// Must run before initViewContent: the watcher and length filter have to be in place when
		// the initial text is set, so that text is counted and cut to 64 characters.
		initListeners();
		initViewContent();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		leftButton = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightButton = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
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
		//限制长度
		InputFilter[] filters = { new InputFilter.LengthFilter(MAX_INPUT_TEXT_COUNT) };
		// setFilters replaces any filters the field already had. The filter also applies to text
		// set from code, so an intent value longer than 64 characters is shortened.
		inputEt.setFilters(filters);
	}

	/** 
	 * 初始化view的数据内容
	 */
	private void initViewContent() {
		//参数-账号
		accountName=getIntent().getStringExtra("account_name");
		//参数-输入内容
		oldContent=getIntent().getStringExtra("server_add");
		//左按钮
		leftButton.setText(R.string.goback);
		//右按钮
		rightButton.setText(R.string.complete);
		//输入内容
		inputEt.setText(getIntent().getStringExtra("server_add"));
		//设置Cursor位置
		inputEt.setSelection(inputEt.getText().length());
		//标题
		titleTv.setText(R.string.server_add_modify);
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
				EditServerAddActivity.this.finish();
				break;
			// 确定
			case R.id.common_titlebar_rightBtn:
				// Trimmed, so a value of only spaces counts as empty and shows the prompt toast
				// instead of saving. A null original (no "server_add" extra) never equals the
				// input, so any non-blank entry is saved.
				String content = inputEt.getText().toString().trim();
				if (content.length() > 0) {
					// 如果服务器和原来的服务器不一样
					if (!content.equals(oldContent)) {
						// 更新服务器地址
						ServerSetting.getInstance().setServerAdd(content);
						// 设置端口
						serverSetting.setServerPort(serverSetting.getServerPort(accountName));
					}
					// Closes both when a new address was saved and when the input matches the
					// original.
					EditServerAddActivity.this.finish();
				} else {
					AndroidUtil.showShortToast(EditServerAddActivity.this, R.string.please_input_server_add);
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
			// Shows the delete icon once text appears and hides it when the field is empty. For
			// example, typing one character into an empty field sets the counter to 1 and makes
			// the icon visible.
			if (currentInputCount > 0 && deleteIb.getVisibility() == View.GONE) {
				deleteIb.setVisibility(View.VISIBLE);
			} else if (currentInputCount == 0) {
				deleteIb.setVisibility(View.GONE);
			}
		}
	}
}
