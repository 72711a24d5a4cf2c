/*
 * Feeds a ListView with one row per call record item, showing head picture, name, time text and a
 * call-state line built by CallRecordItem. The adapter holds the caller's list itself rather than
 * a copy, so adds and clears act on that same list object. New call logs are merged by phone
 * number: a known number updates its existing row, and an unknown one is inserted at the top.
 * Tapping a row's head picture starts the person-info screen for that row's person.
 */
package com.ixvitro.bossmailQNew.activity.callrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

import java.util.ArrayList;
import java.util.List;

public class CallRecordAdapter extends BaseAdapter {
	private List<CallRecordItem> itemList = new ArrayList<CallRecordItem>();
	private LayoutInflater inflater;
	private Context context;
	private CRItemHolder holder;
	
	public CallRecordAdapter(Context context,List<CallRecordItem> dataList){
		this.itemList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int index) {
		return itemList.get(index);
	}

	public long getItemId(int index) {
		return itemList.get(index).getId();
	}
	
	public List<CallRecordItem> getDataList(){
		return this.itemList;
	}
	
	public void setDataList(List<CallRecordItem> dataList){
		// The old list object is emptied before the reference is swapped, so a caller still
		// holding that list sees it cleared.
		this.itemList.clear();
		this.itemList = dataList;
		this.notifyDataSetChanged();
	}
	
	public void addItem(CallRecordItem item){
		// Unlike setDataList, addItem and clearAll do not call notifyDataSetChanged, so the caller
		// must refresh the view itself.
		this.itemList.add(item);
	}
	
	public void clearAll(){
		this.itemList.clear();
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		
		// A recycled row already carries its holder in the tag, so the findViewById lookups run
		// only when a row is first inflated.
		if(null==convertView){
			holder = new CRItemHolder();
			convertView = inflater.inflate(R.layout.call_record_item, null);
			holder.headPic = (ImageView) convertView.findViewById(R.id.crItemHeadPic);
			holder.personNameTv = (TextView) convertView.findViewById(R.id.crItemPersonNameTv);
			holder.recentMsgTv = (TextView) convertView.findViewById(R.id.crItemLastMsgTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.crItemTimeTv);
			convertView.setTag(holder);
		}else{
			holder = (CRItemHolder) convertView.getTag();
		}
		
		CallRecordItem item = itemList.get(index);
		holder.headPic.setImageBitmap(item.getHeadPic(context));
		holder.timeTv.setText(item.getTimeStr());
		holder.personNameTv.setText(item.getPersonNameStr());
		holder.recentMsgTv.setText(item.getRecentMessage(context));
		// A new listener is set on every bind, so a recycled row opens the item it shows now
		// rather than the one it showed before.
		holder.headPic.setOnClickListener(new CRItemClickListener(item));
		return convertView;
	}

	private class CRItemHolder{
		 public ImageView headPic;
		 public TextView personNameTv;
		 public TextView recentMsgTv;
		 public TextView timeTv;
	}
	
	public CallRecordItem getItemById(long itemId){
		for (CallRecordItem item : itemList) {
            if (item.getId()==itemId){
            	return item;
            }
        }
		
		return null;
	}
	
	public CallRecordItem getItemByTelno(String telno){
		for (CallRecordItem item : itemList) {
            if (item.getTelno().equals(telno)){
            	return item;
            }
        }
		
		return null;
	}
	
	public void addCallRecordItem(CallLog callLog){
		// Two logs from the same number collapse into one row that shows the newer log. An updated
		// row stays where it is; only new rows go to index 0.
		CallRecordItem item = this.getItemByTelno(callLog.getCallRecord().telno);
		if(null==item){
			item = new CallRecordItem(callLog);
			itemList.add(0,item);
		}else{
			// setCallLog also clears the item's cached time text, so the row shows the new log's
			// time.
			item.setCallLog(callLog);
		}
	}
	
	private class CRItemClickListener implements View.OnClickListener{
		private CallRecordItem item;
		
		public CRItemClickListener(CallRecordItem item){
			this.item = item;
		}

		public void onClick(View arg0) {
			context.startActivity(item.getHeadPicIntent(context));
		}
	}
	
	
}
