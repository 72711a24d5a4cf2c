/*
 * Shows the members available for a repost in a ListView, filled from AddChatRepostMemberModel.
 * The model is built from the "index" intent extra. doOnCreate finds the views and then builds the
 * content: the handler, the adapter bound to the list, and the model, whose data list is handed to
 * the adapter. Each resume re-notifies the adapter. For index 3 or 4, it also switches between the
 * list and an empty-state layout.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.addmember.AddChatRepostMemberAdapter;
import com.ixvitro.bossmailQNew.activity.addmember.AddChatRepostMemberModel;

public class AddRepostMemberActivity extends CoreActivity{
	/**listview*/
	protected ListView listView;
	/**适配器*/
	protected AddChatRepostMemberAdapter adapter;
	/**标题*/
	protected TextView titleNameTv;
	/**数据处理model*/
	protected AddChatRepostMemberModel model;
	/**输入框管理*/
	protected InputMethodManager inputMethod;
	private Handler handler;
	protected LinearLayout customNoItemLayout;
	protected TextView customNoItemTv;
	protected ImageView customNoItemIv;
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The order matters: initContent uses listView from initViews, so the views must be found
		// first.
		setContentView(R.layout.add_repost_member_act);
		initViews();
		initListener();
		initContent();
	}
	@Override
	protected void onResume() {
		// Runs before super.onResume and relies on the adapter and model created in initContent.
		refleshAdapter();
		super.onResume();
	}
	private void initViews(){
		titleNameTv=(TextView)findViewById(R.id.goneTv);
		listView=(ListView)findViewById(R.id.addMemLv);
		customNoItemLayout = (LinearLayout) findViewById(R.id.customNoItemLayout);
		customNoItemTv = (TextView) findViewById(R.id.custom_no_goup);
		customNoItemIv = (ImageView) findViewById(R.id.custom_no_goup_iv);
		inputMethod=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void initListener(){
		
	}
	
	private void initContent(){
		handler = new AddRepostMemberHandler(getMainLooper());
		adapter=new AddChatRepostMemberAdapter(this, listView);
		listView.setAdapter(adapter);
		// A missing extra gives 0, and refleshAdapter only changes the empty view for 3 and 4.
		int index=getIntent().getIntExtra("index", 0);
		model=new AddChatRepostMemberModel(this,index,handler);
		adapter.setItemList(model.getDataList());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * For index 3 the empty state uses the multiplayer icon and no_custom text, and for index 4
	 * the group icon and no_group text. Example: index 4 with zero items hides the list and shows
	 * the group placeholder. Any other index only notifies the adapter.
	 */
	protected void refleshAdapter(){
		adapter.notifyDataSetChanged();
		if(model.getIndex()==3){
			if(adapter.getCount()<1){
				listView.setVisibility(View.GONE);
				customNoItemLayout.setVisibility(View.VISIBLE);
				customNoItemIv.setBackgroundResource(R.drawable.no_multiplayer_icon);
				customNoItemTv.setText(R.string.no_custom);
			}else{
				listView.setVisibility(View.VISIBLE);
				customNoItemLayout.setVisibility(View.GONE);
			}
		}else if(model.getIndex()==4){
			if(adapter.getCount()<1){
				listView.setVisibility(View.GONE);
				customNoItemLayout.setVisibility(View.VISIBLE);
				customNoItemIv.setBackgroundResource(R.drawable.no_group_icon);
				customNoItemTv.setText(R.string.no_group);
			}else{
				listView.setVisibility(View.VISIBLE);
				customNoItemLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 数据Handler
	 */
	private class AddRepostMemberHandler extends Handler{
        /**
         * Bound to the main looper, so messages posted by the model are handled on the UI thread.
         */
        public AddRepostMemberHandler(Looper mainLooper) {
            super(mainLooper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
	}
	
}
