/*
 * Lets the user search for groups by keyword through the shared QueryGroupObj instance and reacts
 * to its callbacks. The screen registers itself as a listener in doOnCreate and unregisters in
 * onDestroy, where it also clears the shared instance. The search button is enabled only for input
 * that is not blank after trimming. A click checks the network, shows a wait dialog, starts the
 * query and hides the keyboard. No results shows the empty view, one opens
 * GroupInformationActivity and more open QueryGroupResultActivity, and neither intent carries the
 * list.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.entity.QueryGroup;
import com.ixvitro.bossmailQNew.manage.group.QueryGroupObj;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.List;

public class JoinGroupActivity extends CoreActivity implements QueryGroupObj.IQueryGroup{
	private Button titleLeftBtn;
	private Button searchBtn;
	private EditText inputEt;
	private View emptyView;
	private ImageView emptyIv;
	private TextView emptyTv;
	/**
	 * A single instance shared across screens, so this one must remove itself as a listener when
	 * it is destroyed.
	 */
	private QueryGroupObj queryGroup = QueryGroupObj.getInstance();
	/**
	 * Created on the first search and reused afterwards; both callbacks dismiss it.
	 */
	private Dialog dialog;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.join_group_act);
		initView();
		initListener();
		queryGroup.addIQueryGroup(this);
	}

	private void initView() {
		titleLeftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		titleLeftBtn.setText(R.string.goback);
		Button titleRightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		titleRightBtn.setVisibility(View.GONE);
		TextView titleNameTv= (TextView)findViewById(R.id.common_titlebar_titleName);
		titleNameTv.setText(R.string.join_group);
		searchBtn = (Button)findViewById(R.id.jgSearchBtn);
		inputEt = (EditText)findViewById(R.id.jgInputEt);
		emptyView = findViewById(R.id.emptyViewLayout);
		emptyIv = (ImageView)findViewById(R.id.emptyViewIv);
		emptyTv = (TextView)findViewById(R.id.emptyViewTv);
		emptyIv.setBackgroundResource(R.drawable.find_friend_search_noresult_icon);
		emptyTv.setText(R.string.cannot_find_group);
		initSkin();
	}
	
	private void initListener() {
		ClickListener listener = new ClickListener();
		titleLeftBtn.setOnClickListener(listener);
		searchBtn.setOnClickListener(listener);		
		inputEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The input is trimmed, so input made only of spaces keeps the button disabled.
				String str = s.toString().trim();
				int len = str.length();
				if (len < 1) {
					searchBtn.setEnabled(false);
				} else {
					searchBtn.setEnabled(true);
				}
			}
		});
	}
	
	private void initSkin() {
		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		searchBtn.setBackgroundResource(skinManager.getiSkin().getFindSearchBtnBg());
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so later callbacks from the shared instance no longer
		// reach this destroyed screen.
		queryGroup.removeIQueryGroup(this);
		queryGroup.clear();
		super.onDestroy();
	}
	
	private void showDialog() {
		// The dialog is built only once, so repeated searches reuse the same instance.
		if (dialog == null) {
			dialog = AndroidUtil.createCustomeDialog(this, R.string.please_wait);
		}
		dialog.show();
	}
	
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch(id) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.jgSearchBtn:
				// ToastForNetState(this, true) must return true for the search to go ahead.
				if (ZzyUtil.ToastForNetState(JoinGroupActivity.this, true)) {
					String keyword = inputEt.getText().toString().trim();
					if (keyword.length() > 0) {
						showDialog();
						try {
							// An IOException while starting the query goes to notifyQueryFailure,
							// which shows a failure toast and dismisses the dialog.
							queryGroup.queryGroup(keyword);
						} catch (IOException e) {
							e.printStackTrace();
							notifyQueryFailure();
						}
						// The keyboard is hidden only when some view has focus, because its window
						// token is needed for the call.
						if (JoinGroupActivity.this.getCurrentFocus() != null) 
							((InputMethodManager) JoinGroupActivity.this.getSystemService(
									Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
											JoinGroupActivity.this.getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		}
	}

	@Override
	public void notifyQueryGroup(final List<QueryGroup> groupList) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				int count = groupList.size();
				// An empty list shows the empty view, exactly one result opens its details, and
				// two or more open the result list.
				if (count < 1) {
					emptyView.setVisibility(View.VISIBLE);
				} else if (count == 1) {
					emptyView.setVisibility(View.GONE);
					Intent intent = new Intent(JoinGroupActivity.this, GroupInformationActivity.class);
					intent.putExtra("querySub", 0);
					startActivity(intent);
				} else {
					emptyView.setVisibility(View.GONE);
					Intent intent = new Intent(JoinGroupActivity.this, QueryGroupResultActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void notifyQueryFailure() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AndroidUtil.showShortToast(JoinGroupActivity.this, R.string.result_failure);
				dialog.dismiss();
			}
		});
	}
}
