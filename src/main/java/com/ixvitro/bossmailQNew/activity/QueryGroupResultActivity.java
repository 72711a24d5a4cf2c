/*
 * Lists the groups held by the QueryGroupObj singleton under a skinned title bar with a back
 * button. Tapping a row opens GroupInformationActivity and passes only the row position as the
 * "querySub" extra, not the group itself. That index therefore refers to the order of
 * getGroupList() at the time of the tap. doOnCreate runs initView, initListener and initContent in
 * order, so the list view exists before a listener or adapter is attached.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.group.QueryGroupResultAdapter;
import com.ixvitro.bossmailQNew.manage.group.QueryGroupObj;

/**
 * 查询群的搜索结果界面
 * 
 *
 */
public class QueryGroupResultActivity extends CoreActivity implements AdapterView.OnItemClickListener {
	
	private Button titleLeftBtn;
	private ListView listView;
	
	private QueryGroupResultAdapter adapter;
	private QueryGroupObj queryGroup;
	
	@Override
	protected void doOnCreate(Bundle saveInstanceState) {
		setContentView(R.layout.query_group_result_act);
		initView();
		initListener();
		initContent();
	}

	private void initView() {
		titleLeftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleLeftBtn.setText(R.string.goback);
		
		Button titleRightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleRightBtn.setVisibility(View.GONE);
		
		TextView titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleTv.setText(R.string.find_result);
		
		listView = (ListView) findViewById(R.id.qgrListLv);
		initSkin();
	}
	
	private void initListener() {
		ClickListener clickListener = new ClickListener();
		titleLeftBtn.setOnClickListener(clickListener);
		listView.setOnItemClickListener(this);
	}
	
	private void initContent() {
		queryGroup = QueryGroupObj.getInstance();
		// The adapter gets the list that getGroupList returns at creation. This activity never
		// reloads it.
		adapter = new QueryGroupResultAdapter(this, queryGroup.getGroupList());
		listView.setAdapter(adapter);
	}
	
	private void initSkin() {
		((RelativeLayout)findViewById(R.id.titleLayout)).setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent toGroupInformation = new Intent(this, GroupInformationActivity.class); 
		// The adapter row position is sent as is, with no id or group data.
		toGroupInformation.putExtra("querySub", position); 
		startActivity(toGroupInformation); 
	}
	
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Only the back button is registered, so only that id is handled.
			switch (view.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			}
		}
	}
	
}
