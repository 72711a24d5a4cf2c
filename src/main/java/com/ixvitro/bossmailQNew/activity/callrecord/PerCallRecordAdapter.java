/*
 * Shows one person's call history as a list with two fixed rows ahead of the records. Position 0
 * is a title with the head picture and name of the activity's current item. Position 1 is a menu
 * with a clear-all action, or a notice when there are no records. Each later position shows the
 * call record two slots back, with a day header when it is the first record or its day differs
 * from the record above. Clear-all is handed to PerCallRecordActivity.
 */
package com.ixvitro.bossmailQNew.activity.callrecord;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.PerCallRecordActivity;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PerCallRecordAdapter extends BaseAdapter {
	private List<CallRecordItem> itemList = new ArrayList<CallRecordItem>();
	private LayoutInflater inflater;
	private PerCallRecordActivity context;
	private PCRItemHolder pItemHolder;
	private PCRTitleItemHolder pTitleItemHolder;
	private PCRMenuItemHolder pMenuItemHolder;
	
	public PerCallRecordAdapter(PerCallRecordActivity context,List<CallRecordItem> dataList){
		this.itemList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		// Adds the two fixed rows. Three records give a count of 5, and an empty list still shows
		// the title and menu rows.
		return itemList.size()+2;
	}

	public Object getItem(int index) {
		// Positions 0 and 1 have no backing item, so they give null here and -1 from getItemId.
		if(index>1){
			return itemList.get(index-2);
		}else{
			return null;
		}
	}

	public long getItemId(int index) {
		if(index>1){
			return itemList.get(index-2).getId();
		}else{
			return -1;
		}
	}
	
	public List<CallRecordItem> getDataList(){
		return this.itemList;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		int type = getItemViewType(index);

        // Each recycled view's tag holds the holder for its own type. This works because
        // getItemViewType and getViewTypeCount make ListView hand back only views of the same
        // type.
        if (convertView == null) {
        	switch (type) {
			case CallRecordItem.TYPE_TITLE:
				pTitleItemHolder = new PCRTitleItemHolder();
				convertView = inflater.inflate(R.layout.person_call_record_title_item, null);
				pTitleItemHolder.pCrItemHeadPicIv = (ImageView) convertView.findViewById(R.id.pCrItemHeadPicIv);
				pTitleItemHolder.pCrItemPersonNameTv = (TextView) convertView.findViewById(R.id.pCrItemPersonNameTv);
				convertView.setTag(pTitleItemHolder);
				break;
			case CallRecordItem.TYPE_MENU:
				pMenuItemHolder = new PCRMenuItemHolder();
				convertView = inflater.inflate(R.layout.person_call_record_menu_item, null);
				pMenuItemHolder.pCrHaveItemLayout = convertView.findViewById(R.id.pCrHaveItemLayout);
				pMenuItemHolder.pCrNoItemTv = convertView.findViewById(R.id.pCrNoItemTv);
				pMenuItemHolder.pCrItemClearAllTv = (TextView) convertView.findViewById(R.id.pCrItemClearAllTv);
				convertView.setTag(pMenuItemHolder); 
				break;
			case CallRecordItem.TYPE_DATA:
				pItemHolder = new PCRItemHolder();
				convertView = inflater.inflate(R.layout.person_call_record_item, null);
				pItemHolder.recentMsgTv = (TextView) convertView.findViewById(R.id.pCrItemLastMsgTv);
				pItemHolder.recentTimeTv = (TextView) convertView.findViewById(R.id.pCrItemTimeTv);
				pItemHolder.chatCallRecordTimeLayout=convertView.findViewById(R.id.chatCallRecordTimeLayout);
				pItemHolder.timeTv=(TextView)convertView.findViewById(R.id.chatCallRecordTimeTv);
				convertView.setTag(pItemHolder);
				break;
			default:
				break;
			}
        } else {
        	switch (type) {
			case CallRecordItem.TYPE_TITLE:
				pTitleItemHolder = (PCRTitleItemHolder) convertView.getTag();
				break;
			case CallRecordItem.TYPE_MENU:
				pMenuItemHolder = (PCRMenuItemHolder) convertView.getTag();
				break;
			case CallRecordItem.TYPE_DATA:
				pItemHolder = (PCRItemHolder) convertView.getTag();
				break;
			default:
				break;
			}
        }
        
        switch (type) {
		case CallRecordItem.TYPE_TITLE:
			// The title row reads from the activity's getCurLastCrItem, not from itemList, so it
			// shows even when the list is empty.
			pTitleItemHolder.pCrItemHeadPicIv.setImageBitmap(context.getCurLastCrItem().getHeadPic(context));
			pTitleItemHolder.pCrItemPersonNameTv.setText(context.getCurLastCrItem().getPersonNameStr());
			break;
		case CallRecordItem.TYPE_MENU:
			pMenuItemHolder.pCrItemClearAllTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					clearAllCallRecord();
				}
			});
			// Switches between the clear-all layout and the no-records notice, so this row must be
			// rebound whenever the list size changes.
			if(getDataList().size()>0){
				pMenuItemHolder.pCrHaveItemLayout.setVisibility(View.VISIBLE);
				pMenuItemHolder.pCrNoItemTv.setVisibility(View.GONE);
			}else{
				pMenuItemHolder.pCrHaveItemLayout.setVisibility(View.GONE);
				pMenuItemHolder.pCrNoItemTv.setVisibility(View.VISIBLE);
			}
			
			break;
		case CallRecordItem.TYPE_DATA:
			// Position index maps to itemList[index - 2]; for example, position 2 shows item 0.
			CallRecordItem item = itemList.get(index-2);
			// index < 3 short-circuits for the first record, so itemList[-1] is never read.
			// Otherwise the record is compared with the one above it: position 4 compares item 2
			// with item 1, and a header shows only if they fall on different days.
			if(index < 3 || !DateUtil.isTheSameDay(item.getTime().getTime(), itemList.get(index-3).getTime().getTime())){
				pItemHolder.chatCallRecordTimeLayout.setVisibility(View.VISIBLE);
				// Compares the formatted date with DateUtil.getNow() as strings. When they are
				// equal, the localized today text is shown instead of a date.
				if(DateUtil.DateToString(item.getTime()).compareTo(DateUtil.getNow()) == 0){
					pItemHolder.timeTv.setText(context.getResources().getString(R.string.chat_today));
				}else{
					if(DateUtil.isCurrentYear(item.getTime().getTime())){
						pItemHolder.timeTv.setText(DateUtil.DateToStringDay(item.getTime()));
					}else{
						pItemHolder.timeTv.setText(DateUtil.DateToString(item.getTime()));
					}
					
					if(index < 2){
						pItemHolder.chatCallRecordTimeLayout.setVisibility(View.GONE);
					}
				}
			}else{
				pItemHolder.chatCallRecordTimeLayout.setVisibility(View.GONE);
			}
			
			// The row's own time text from getTimeStr is separate from the day header above it.
			pItemHolder.recentTimeTv.setText(item.getTimeStr());
			pItemHolder.recentMsgTv.setText(item.getRecentMessage(context));
			break;
		default:
			break;
		}
		
		return convertView;
	}
	protected void clearAllCallRecord() {
		context.clearAllCallRecord();
	}
	
	private class PCRMenuItemHolder{
		public View pCrHaveItemLayout;
		public TextView pCrItemClearAllTv;
		public View pCrNoItemTv;
	}

	private class PCRTitleItemHolder{
		public ImageView pCrItemHeadPicIv;
		public TextView pCrItemPersonNameTv;
	}
	
	private class PCRItemHolder {
		public TextView recentMsgTv;
		public TextView recentTimeTv;
		public TextView timeTv;
		public View chatCallRecordTimeLayout;
	}
	
	public CallRecordItem getItemById(long itemId) {
		for (CallRecordItem item : itemList) {
            if (item.getId() == itemId){
            	return item;
            }
        }
		
		return null;
	}
	
	public void addCallRecordItem(CallLog callLog){
		// Unlike CallRecordAdapter, this merges by call record id. A known id replaces that row's
		// log, and a new id is inserted at the top.
		CallRecordItem item = this.getItemById(callLog.getId());
		if(null==item){
			item = new CallRecordItem(callLog);
			itemList.add(0,item);
		}else{
			item.setCallLog(callLog);
		}
	}
	
	public void clearAllCallRecordItem() {
		// Does not call notifyDataSetChanged, so the caller must refresh the list afterwards.
		this.itemList.clear();
	}

	/**
	 * 按照type来实现列表项
	 */
	@Override
	public int getItemViewType(int position) {
		// Returns the CallRecordItem constants: 0 for the title, 1 for the menu, and 2 for every
		// record row from position 2 on.
		if(position == 0){
			return CallRecordItem.TYPE_TITLE;
		}else if(position == 1){
			return CallRecordItem.TYPE_MENU;
		}else{
			return CallRecordItem.TYPE_DATA;
		}
	}

	/**
	 * 获取列表项种类个数
	 */
	@Override
	public int getViewTypeCount() {
		return CallRecordItem.TYPE_COUNT;
	}
}
