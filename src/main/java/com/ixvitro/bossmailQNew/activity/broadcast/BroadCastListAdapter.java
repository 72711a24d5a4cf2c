/*
 * Shows a list of broadcast messages: each row has a formatted time and the message text, and in
 * edit mode a selection checkbox replaces the arrow icon. The adapter keeps no list of its own.
 * Counts, items, check marks, the edit flag, sorting and removal all live in a BroCasAdapterModel,
 * and the public methods pass straight through to it. Rows reuse inflated views through a holder
 * kept in the view tag. Each getView call binds a new click listener tied to the current position,
 * so a recycled row's clicks refer to the item it now shows. Tapping a row opens the detail
 * screen, and tapping the checkbox or its surrounding layout updates the model's check state.
 */
package com.ixvitro.bossmailQNew.activity.broadcast;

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
import com.ixvitro.bossmailQNew.activity.BroadCastMesDetailActivity;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.util.Date;
import java.util.List;

public class BroadCastListAdapter extends BaseAdapter{
	private BroCasAdapterModel dataModel;
	private LayoutInflater inflater;
	private Context context;

	public BroadCastListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		dataModel = new BroCasAdapterModel();
	}

	@Override
	public int getCount(){
		return dataModel.getSize();
	}

	@Override
	public Object getItem(int position){
		return dataModel.getItem(position);
	}

	@Override
	public long getItemId(int position){
		// The position doubles as the id, so ids shift whenever items are removed or re-sorted;
		// broadcast ids for the selection come from getCheckIds instead.
		return position;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		View view;
		BroadCastListItem item = dataModel.getItem(position);
		BroadcastItem holder;
		// A new row looks up its six child views once and stores them in the tag; a recycled row
		// takes them back from the tag, so both paths leave holder filled.
		if(convertView == null){
			holder = new BroadcastItem();
			view = inflater.inflate(R.layout.broadcast_list_item, null);
			holder.broadcastItemLayout = (RelativeLayout) view.findViewById(R.id.broadcastListItemRelative);
			holder.broadcastTimeTv = (TextView) view.findViewById(R.id.broadcastListItemTimeTv);
			holder.broadcastMesTv = (TextView) view.findViewById(R.id.broadcastListItemMessageTv);
			holder.broadcastselectCB = (CheckBox) view.findViewById(R.id.broadcastListItemCheckBox);
			holder.broadcastselectCBLLy = (LinearLayout) view.findViewById(R.id.broadcastListItemCheckBox_lly);
			holder.cursorIv = (ImageView) view.findViewById(R.id.broadcastListItemIv);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (BroadcastItem) view.getTag();
		}

		// Both branches set all three views, because a recycled row may still be laid out for the
		// other mode.
		if(dataModel.getEdit()){
			holder.broadcastselectCB.setVisibility(View.VISIBLE);
			holder.broadcastselectCBLLy.setVisibility(View.VISIBLE);
			holder.cursorIv.setVisibility(View.GONE);
		}else{
			holder.broadcastselectCB.setVisibility(View.GONE);
			holder.broadcastselectCBLLy.setVisibility(View.GONE);
			holder.cursorIv.setVisibility(View.VISIBLE);
		}
		// The check state is rewritten from the model on every bind, since a recycled checkbox
		// still carries the state of the row it last showed.
		holder.broadcastselectCB.setChecked(dataModel.getItem(position).isChecked());
		// The epoch-millisecond time is shown twice over: its DateToString form passed through
		// getChineseDateStr3, then a space, then its DateToString3 form.
		holder.broadcastTimeTv.setText(DateUtil.getChineseDateStr3(DateUtil.DateToString(new Date(item.getTime())))+" "+DateUtil.DateToString3(new Date(item.getTime())));
		holder.broadcastMesTv.setText(item.getContent());

		// One listener serves all three views and tells them apart by view id in onClick.
		OnAdapterClickListener listener = new OnAdapterClickListener(position, holder);
		holder.broadcastselectCB.setOnClickListener(listener);
		holder.broadcastselectCBLLy.setOnClickListener(listener);
		holder.broadcastItemLayout.setOnClickListener(listener);
		return view;
	}

	/**
	 * None of these forwarding methods calls notifyDataSetChanged, so the caller decides when the
	 * list redraws.
	 */
	public void setItemList(List<BroadCast> list){
		dataModel.setItemList(list);
	}

	public void setEdit(boolean isEdit){
		dataModel.setEdit(isEdit);
	}

	public void deleteCheckItems(){
		dataModel.removeCheckedItems();
	}

	public List<Long> getCheckIds(){
		return dataModel.getCheckedItemIds();
	}

	public void setCheckState(List<Long> ids){
		dataModel.setCheckedItems(ids);
	}

	public void clearCheckState(){
		dataModel.clearCheckState();
	}

	private class OnAdapterClickListener implements View.OnClickListener{

		private int position;
		private BroadcastItem holder;
		public OnAdapterClickListener(int position,BroadcastItem holder){
			this.position = position;
			this.holder = holder;
		}
		@Override
		public void onClick(View view){
			switch(view.getId()){
				case R.id.broadcastListItemRelative:
					Intent intent1 = new Intent(context,BroadCastMesDetailActivity.class);

					// The detail screen receives the wrapped BroadCast under "broadcast", with
					// "broadcast" as the source marker.
					intent1.putExtra("broadcast", dataModel.getItem(position).getBroadCast());
					intent1.putExtra("from_activity", "broadcast");
					context.startActivity(intent1);
					break;

				// The wider touch area toggles the checkbox by hand, so the view and the model
				// change together.
				case R.id.broadcastListItemCheckBox_lly:
					if(holder.broadcastselectCB.isChecked()){
						holder.broadcastselectCB.setChecked(false);
						dataModel.setItemChecked(position, false);
					}else{
						holder.broadcastselectCB.setChecked(true);
						dataModel.setItemChecked(position, true);
					}
					break;

				// A direct tap has already toggled the CheckBox by the time onClick runs, so its
				// new state is copied into the model.
				case R.id.broadcastListItemCheckBox:
					boolean isCheck = ((CheckBox)view).isChecked();
					dataModel.setItemChecked(position, isCheck);
					break;
			}
		}
	}

	private class BroadcastItem{
		RelativeLayout broadcastItemLayout;
		TextView broadcastTimeTv;
		TextView broadcastMesTv;
		CheckBox broadcastselectCB;
		LinearLayout broadcastselectCBLLy;
		ImageView cursorIv;
	}

	public void removeAllItems(){
		dataModel.removeAllItems();
	}

	/**
	 * The model re-sorts after each add, so the new item's position follows the model's order
	 * rather than the end of the list.
	 */
	public void addItem(BroadCast bc){
		dataModel.addItem(bc);
		dataModel.sort();
	}
}
