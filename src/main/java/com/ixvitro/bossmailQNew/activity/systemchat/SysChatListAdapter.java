/*
 * Binds SysChatAdapterModel rows to a list view using the broadcast_list_item layout, showing each
 * message's time and content. In edit mode the check box and the layout around it are shown and
 * the arrow icon hidden; outside edit mode the reverse. Each bound row gets one click listener
 * that handles three targets: the check box, its surrounding layout, which toggles the box, and
 * the row layout, which opens SysMsgDetialActivity for that message. Check state, deletion and the
 * edit flag pass straight to the model, and addItem re-sorts after each insert so rows stay newest
 * first.
 */
package com.ixvitro.bossmailQNew.activity.systemchat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.SysMsgDetialActivity;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.sql.Date;
import java.util.List;

public class SysChatListAdapter extends BaseAdapter{

	private LayoutInflater inflater;// 填充view
	private Context context;//上下文
	private SysChatAdapterModel dataModel;//适配器消息体类

	public SysChatListAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		dataModel = new SysChatAdapterModel();
	}

	@Override
	public int getCount() {
		return dataModel.getSize();
	}

	@Override
	public Object getItem(int position) {
		return dataModel.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever rows are added, removed or
		// re-sorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SysChatItem scItem;
		View getView = null;
		SysChatListItem sclItem = dataModel.getItem(position);
		
		// A new row view has its child views looked up once and kept in a SysChatItem tag;
		// recycled views reuse that holder instead of calling findViewById again.
		if (convertView == null) {
			scItem = new SysChatItem();
			getView = inflater.inflate(R.layout.broadcast_list_item, null);
			
			scItem.sysChatItemLayout = (RelativeLayout)getView.findViewById(R.id.broadcastListItemRelative);
			scItem.sysChatTimeTv = (TextView)getView.findViewById(R.id.broadcastListItemTimeTv);
			scItem.sysChatMsgTv = (TextView)getView.findViewById(R.id.broadcastListItemMessageTv);
			scItem.sysChatSelectCB = (CheckBox)getView.findViewById(R.id.broadcastListItemCheckBox);
			scItem.sysChatSelectCBLLy = (LinearLayout)getView.findViewById(R.id.broadcastListItemCheckBox_lly);
			scItem.cursorIv = (ImageView)getView.findViewById(R.id.broadcastListItemIv);
			
			getView.setTag(scItem);
		}else{
			getView = convertView;		
			scItem = (SysChatItem)getView.getTag();
		}
		if (dataModel.getEdit()) {
			scItem.sysChatSelectCB.setVisibility(View.VISIBLE);
			scItem.sysChatSelectCBLLy.setVisibility(View.VISIBLE);
			scItem.cursorIv.setVisibility(View.GONE);
		}else{
			scItem.sysChatSelectCB.setVisibility(View.GONE);
			scItem.sysChatSelectCBLLy.setVisibility(View.GONE);
			scItem.cursorIv.setVisibility(View.VISIBLE);
		}
		
		// Set on every bind because a recycled view still shows the previous row's check state.
		scItem.sysChatSelectCB.setChecked(dataModel.getItem(position).isChecked());
		
		// logTime is passed to Date as epoch milliseconds. The text is one DateUtil string for the
		// date, a space, then a second DateUtil string for the same instant.
		scItem.sysChatTimeTv.setText(DateUtil.getChineseDateStr3(DateUtil
				.DateToString(new Date(sclItem.getTime())))+ " "
				+ DateUtil.DateToString3(new Date(sclItem.getTime())));

		scItem.sysChatMsgTv.setText(sclItem.getContent());
		
		// A fresh listener per bind captures the current position, so a recycled view never acts
		// on the row it showed before.
		OnAdapterClickListener adapterClickListener = new OnAdapterClickListener(
				position, scItem);
		// 系统推送消息列表条目的选中标记及条目点击。
		scItem.sysChatSelectCB.setOnClickListener(adapterClickListener);
		scItem.sysChatSelectCBLLy.setOnClickListener(adapterClickListener);
		scItem.sysChatItemLayout.setOnClickListener(adapterClickListener);
		return getView;
	}

	public void setEdit(boolean isEdit) {
		dataModel.setEdit(isEdit);
	}

	public void deleteCheckItems() {
		dataModel.removeCheckedItems();
	}

	public List<Long> getCheckIds() {
		return dataModel.getCheckedItemIds();
	}

	public void setCheckState(List<Long> bcIdList) {
		dataModel.setCheckItems(bcIdList);
	}

	public void clearCheckState() {
		dataModel.clearCheckState();
	}

	/**
	 * 删除所有条目。此方法不操作数据库。
	 */
	public void removeAllItems() {
		dataModel.removeAllItems();
	}

	public void addItem(SystemChat sysChat) {
		dataModel.addItem(sysChat);
		// Sorting after every add keeps newest-first order at the cost of a full sort per call.
		dataModel.sort();
	}
	
	/**
	 * Holder for the child views of one row, stored as that row view's tag.
	 */
	private class SysChatItem {
		RelativeLayout sysChatItemLayout;// 系统推送条目界面布局
		TextView sysChatTimeTv;// 系统推送消息发送时间
		TextView sysChatMsgTv;// 系统推送消息内容。
		CheckBox sysChatSelectCB;// 系统推送消息条目选择状态
		private LinearLayout sysChatSelectCBLLy;
		ImageView cursorIv;// 箭头图标
	}
	
	/**
	 * 列表单击事件
	 * 
	 */
	private class OnAdapterClickListener implements View.OnClickListener {
		private int position = 0;
		private SysChatItem holder;

		public OnAdapterClickListener(int position, SysChatItem holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v){
			switch(v.getId()){
			case R.id.broadcastListItemCheckBox:
				// The check box has already toggled itself when onClick runs, so its new state is
				// copied into the model.
				CheckBox scCheckBox = (CheckBox) v;
				boolean isChecked  = scCheckBox.isChecked();
				dataModel.setItemChecked(position, isChecked);
				break;
			case R.id.broadcastListItemCheckBox_lly:
				// A click on the area around the box flips both the box and the model, keeping the
				// two in step.
				if (holder.sysChatSelectCB.isChecked()) {
					holder.sysChatSelectCB.setChecked(false);
					dataModel.setItemChecked(position, false);
				} else {
					holder.sysChatSelectCB.setChecked(true);
					dataModel.setItemChecked(position, true);
				}
				break;
			case R.id.broadcastListItemRelative:
				// Passes the SystemChat under "syschat" with "from_activity" set to "syschat". No
				// new-task flag is added, so the context should be an Activity.
				Intent intent = new Intent(context, SysMsgDetialActivity.class);
				SystemChat sysChat = dataModel.getItem(position).getSysChat();
				intent.putExtra("syschat", sysChat);
				intent.putExtra("from_activity", "syschat");
				context.startActivity(intent);
				break;
				
			default:
				break;
			}
		}
	}
}
