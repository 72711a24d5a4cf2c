/*
 * Shows one list of people to pick, with content chosen by the intent's "index" extra through
 * AddChatMemberModel. The adapter and model both post to a main-looper handler, and codes 1 and 2
 * refresh the list and clear the adapter's search text. Each resume refreshes the list and updates
 * the confirm label on AddChatMemberMainActivity.instance. For index 2 it also switches between
 * the list and an empty-state layout. The back key clears PersonCache's checked selection before
 * closing.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.addmember.AddChatMemberModel;
import com.ixvitro.bossmailQNew.activity.addmember.AddMemberAdapter;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;

/**
 * 添加群成员/讨论组成员/单聊
 */
public class AddMemberActivity extends CoreActivity {

	protected TextView titleNameTv;

	private LinearLayout customNoItemLayout;
	protected ListView listView;
	protected InputMethodManager inputMethod;
	protected AddMemberAdapter adapter;
	protected AddChatMemberModel model;

	private Handler handler;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_member_act);
		initViews();
		initListener();
		initContent();
	}

	protected void onResume() {
		// Calls AddChatMemberMainActivity.instance directly, so that static field must be non-null
		// before this resumes.
		refleshAdapter();
		super.onResume();
	}

	private void initViews() {
		titleNameTv = (TextView) findViewById(R.id.goneTv);
		listView = (ListView) findViewById(R.id.addMemLv);
		customNoItemLayout = (LinearLayout)findViewById(R.id.customNoItemLayout);
	}

	private void initListener() {

	}

	private void initContent() {
		handler = new AddMemberHandler(getMainLooper());
		adapter = new AddMemberAdapter(this, listView, handler);
		listView.setAdapter(adapter);
		// Defaults to 0 when the extra is absent; the model keeps it, and refleshAdapter reads it
		// back.
		int index = getIntent().getIntExtra("index", 0);
		model = new AddChatMemberModel(this, index, handler);
		adapter.setItemList(model.getDataList());
		adapter.notifyDataSetChanged();
	}

	protected void refleshAdapter() {
		adapter.notifyDataSetChanged();
		AddChatMemberMainActivity.instance.setConfirmBtnString();
		// Only index 2 swaps in the empty-state layout when the list has no rows; other indexes
		// leave visibility unchanged.
		if(model.getIndex() == 2) {
			if(adapter.getCount() < 1) {
				listView.setVisibility(View.GONE);
				customNoItemLayout.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				customNoItemLayout.setVisibility(View.GONE);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 回退键
			// The checked selection is cleared before finishing, and the key event is still passed
			// on to super.
			PersonCache.clearCheckCount();
			finish();
			break;
		}
	    return super.onKeyDown(keyCode, event);
	}

	private class AddMemberHandler extends Handler {

		public AddMemberHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Checking and unchecking are handled the same way: the list is redrawn and the search
			// text cleared.
			case 1:// 人员勾选计数
				adapter.refreshListView();
				adapter.clearSearchEt();
				break;
				case 2:// 取消人员勾选计数
					adapter.refreshListView();
					adapter.clearSearchEt();
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
