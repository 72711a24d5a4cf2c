/*
 * Shows a bottom menu on a person's profile, built from caller-supplied string ids and drawn by
 * its own list adapter. The first entry opens MyMsgMoreActivity for the person. In TYPE_NEED_DEL
 * mode the second entry asks PersonInfoActivity to show the delete-friend dialog. init inflates
 * the bottom_popwin layout, attaches the adapter and calls initPopwin, and each row click runs
 * handleClickListener and then dismisses the window.
 */
package com.ixvitro.bossmailQNew.activity.perInfo;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.MyMsgMoreActivity;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class PersonInfoPopwin extends BottomPopwin {
	
	public static final int TYPE_NEED_DEL = 0;
	public static final int TYPE_NOT_NEED_DEL = 1;
	private PersonInfoActivity activity;
	
	/**
	 * TYPE_NEED_DEL or TYPE_NOT_NEED_DEL; decides whether position 1 deletes the friend and is
	 * drawn in red.
	 */
	private int type; 
	private long personId;
	
	public PersonInfoPopwin(PersonInfoActivity activity, int[] texts,int type,long personId){
		super(texts, activity);
		this.type = type;
		this.activity = activity;
		this.personId = personId;
	}

	@Override
	protected void handleClickListener(int position) {
		switch(position) {
			case 0:
				//更多个人信息
				Intent intent = new Intent();
				intent.setClass(context, MyMsgMoreActivity.class);
				intent.putExtra("personId", personId);
				intent.putExtra("intent_info_type", 0);
				context.startActivity(intent);
				break;
			case 1:
				// With TYPE_NOT_NEED_DEL, a tap on position 1 only closes the menu.
				if(type == TYPE_NEED_DEL) {
					//删除好友
					activity.showDelFriendDialog();
				}
				break;
		}
		
	}
	
	@Override
	protected void init() {
		// The 3 dip gap is converted to pixels only while the value is still 0, so later popups
		// reuse it.
		if(DISTANCE_3_DIP == 0) {
			DISTANCE_3_DIP = ZzyUtil.dip2px(context, 3f);
		}
		
		inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(R.layout.bottom_popwin, null);

		setContentView(mainView);
		
		ListView popwinCancleList = (ListView)mainView.findViewById(R.id.bpContentLv);
		popwinCancleList.setAdapter(new moreAdapter());
		
		initPopwin();
	}
	
private class moreAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return texts.length;
		}

		@Override
		public Object getItem(int position) {
			return texts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are recycled through a Holder tag, and a new view is inflated only when no view
			// is offered for reuse.
			if(convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.bottom_popwin_item, null);
				
				holder.itemBtn = (Button)convertView.findViewById(R.id.bpItemBtn);
				
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}

			holder.itemBtn.setText(texts[position]);
			
			//最后一个有顶部间距
			if(position == texts.length-1) {
				// The last entry is styled as cancel: cancel background, blue text and a 3 dip top
				// gap.
				holder.itemBtn.setBackgroundResource(R.drawable.cancel_btn_selector);
				holder.itemBtn.setTextColor(context.getResources().getColor(R.color.bottom_popwin_btn_text_blue));
				convertView.setPadding(0, DISTANCE_3_DIP, 0, 0);
			}else {
				//删除好友按钮需要变为红色
				if(type == TYPE_NEED_DEL && position == 1) {
					holder.itemBtn.setTextColor(context.getResources().getColor(R.color.bottom_popwin_btn_text_red));
				}else {
					holder.itemBtn.setTextColor(context.getResources().getColor(R.color.bottom_popwin_btn_text_blue));
				}
				
				// Background and padding are reset in this branch because a recycled row may still
				// carry the cancel styling.
				holder.itemBtn.setBackgroundResource(R.drawable.bottom_popwin_btn_selector);
				convertView.setPadding(0, 0, 0, 0);
			}
			
			// A new listener on each bind captures the current position, so a recycled button
			// reports its new row.
			holder.itemBtn.setOnClickListener(new ClickListener(position));
			
			return convertView;
		}
		
		private class Holder {
			private Button itemBtn;
		}
		
		private class ClickListener implements View.OnClickListener {
			private int position;
			public ClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				handleClickListener(position);
				
				dismiss();
			}
			
		}
		
	}
}
