/*
 * Shows OA messages, each wrapped in a CheckableOAMessage inside an OAMsgManagerAdapterModel, as
 * rows with subject, plain-text content and a date, and handles taps on them. In browse mode a row
 * tap opens OAMessageDetailActivity with the message. In edit mode taps toggle checked flags, and
 * the activity's delete button is enabled exactly when the model counts at least one checked item.
 * The activity fills the model through setItemList, addItems or setSearchList and, after
 * deletions, calls refreshAdatper to sort newest first and redraw.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import android.content.Intent;
import android.text.Html;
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
import com.ixvitro.bossmailQNew.activity.OAMessageDetailActivity;
import com.ixvitro.bossmailQNew.activity.OAMsgManagerActivity;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OAMsgManagerAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ViewHolder holder;

	/**
	 * Created once with the adapter; setItemList and setSearchList replace the model's list, never
	 * this model.
	 */
	private OAMsgManagerAdapterModel dataModel = new OAMsgManagerAdapterModel();
	private OAMsgManagerActivity activity;
	
	private final class ViewHolder {
		public LinearLayout contentLayout;
		public CheckBox check;
		public RelativeLayout checkLayout;
		public TextView name;
		public TextView message;
		public TextView time;
		public ImageView rightIv;
	}

	private SkinManager skinManager;
	
	public OAMsgManagerAdapter(OAMsgManagerActivity activity) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
		skinManager = SkinManager.getInstance();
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
		return dataModel.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CheckableOAMessage checkableOAMessage = dataModel.getItem(position);
		// New rows are inflated and looked up once; recycled rows get their ViewHolder back from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.chat_manager_list_chat_item, null);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.manager_chat_totle_layout);
			holder.check = (CheckBox) convertView.findViewById(R.id.manager_list_item_check);
			holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.manager_check_layout);
			holder.name = (TextView) convertView.findViewById(R.id.manager_list_item_name);
			holder.message = (TextView) convertView.findViewById(R.id.manager_list_item_message);
			holder.time = (TextView) convertView.findViewById(R.id.manager_list_item_time);
			holder.rightIv = (ImageView) convertView.findViewById(R.id.rightIv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(checkableOAMessage.oaMessage.subject);
		// Both branches set all visibilities because recycled rows keep the state of the item they
		// showed before.
		if(dataModel.isEdit()){
			holder.checkLayout.setVisibility(View.VISIBLE);
			holder.check.setChecked(checkableOAMessage.isChecked());
			holder.rightIv.setVisibility(View.GONE);
		}else{
			holder.checkLayout.setVisibility(View.GONE);
			holder.rightIv.setVisibility(View.VISIBLE);
		}
		holder.check.setBackgroundResource(skinManager.getiSkin().getMsgManagerChbBg());
		// getShowDateString chooses between the two DateUtil formats for this message's log time.
		holder.time.setText(getShowDateString(checkableOAMessage.oaMessage.logTime));
		// The content is parsed as HTML and flattened to plain text, so markup never shows in the
		// row.
		holder.message.setText(Html.fromHtml(checkableOAMessage.oaMessage.content).toString());
		View.OnClickListener listener = new ClickListener(position);
		
		holder.contentLayout.setOnClickListener(listener);
		holder.check.setOnClickListener(listener);
		holder.checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isCheck=checkableOAMessage.isChecked();
				checkableOAMessage.setChecked(!isCheck);
				holder.check.setChecked(checkableOAMessage.isChecked());
				// The checked count is recounted over the whole list on each tap, so the button
				// reflects every row, not just this one.
				if(dataModel.getCheckedItemCount() == 0){
					activity.setDeleteButtonEnable(false);
				}else{
					activity.setDeleteButtonEnable(true);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	/**
	 * The OAMessage itself is passed as the "message" extra, which compiles only because OAMessage
	 * is Parcelable or Serializable.
	 */
	public void gotoDetail(int position){
		Intent intent = new Intent(activity, OAMessageDetailActivity.class);
		intent.putExtra("message", dataModel.getItem(position).oaMessage);
		activity.startActivity(intent);
	}
	
	/**
	 * Each message is wrapped and appended in list order, with no duplicate check and no redraw.
	 */
	public void addItems(List<OAMessage> oaMessageList) {
		for(OAMessage oaMessage : oaMessageList){
			dataModel.addItem(oaMessage);
		}
	}
	
	public void addItem(OAMessage oaMessage) {
		dataModel.addItem(oaMessage);
	}
	
	public void setItemList(List<OAMessage> oaMessageList){
		dataModel.setManagerItemList(oaMessageList);
	}

	public void setEdit(boolean isEdit){
		dataModel.setEdit(isEdit);
	}

	public int getCheckedItemCount() {
		return dataModel.getCheckedItemCount();
	}

	public void clearCheckState(){
		dataModel.clearCheckedState();
	}

	public void deleteCheckItems(){
		dataModel.removeCheckedItems();
	}

	public List<Long> getCheckIds() {
		return dataModel.getCheckedItemIds();
	}

	/**
	 * When isDel is true the model's live list is sorted in place, newest log time first, before
	 * the list is redrawn.
	 */
	public void refreshAdatper(boolean isDel) {
		if(isDel)
			Collections.sort(dataModel.dataList, new MyComparetor());
		this.notifyDataSetChanged();
	}

	public void setSearchList(List<CheckableOAMessage> searchItemList) {
		dataModel.setSearchItemList(searchItemList);
	}
	
	/**
	 * Only converts messages into new wrappers; the adapter's own list is untouched until
	 * setSearchList is called.
	 */
	public List<CheckableOAMessage> setSearchItemList(List<OAMessage> oaMessages){
		return dataModel.getManagerSearchItemList(oaMessages);
	}
	
	/**
	 * When the DateUtil.DateToString form of logTime differs from DateUtil.getNow() that form is
	 * shown; only when the two strings match is DateToString2 used.
	 */
	private String getShowDateString(long logTime) {
		if (DateUtil.DateToString(new Date(logTime)).compareTo(DateUtil.getNow()) != 0) {
			return DateUtil.DateToString(new Date(logTime));
		}
		return DateUtil.DateToString2(new Date(logTime));
	}
	
	/**
	 * Orders by descending log time: with log times 200 and 100, compare returns -1, so 200 comes
	 * first; equal times return 0, and the stable Collections.sort keeps their existing order.
	 */
	public static class MyComparetor implements Comparator<CheckableOAMessage> {

		@Override
		public int compare(CheckableOAMessage lhs, CheckableOAMessage rhs) {
			if(lhs.oaMessage.logTime > rhs.oaMessage.logTime){
				return -1;
			}else if(lhs.oaMessage.logTime < rhs.oaMessage.logTime){
				return 1;
			}
			return 0;
		}
		
	}

	private class ClickListener implements View.OnClickListener {
		private int position;

		public ClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.manager_chat_totle_layout:
				// Browse mode opens the detail screen; edit mode toggles the row's checked flag
				// and redraws.
				if (!dataModel.isEdit()) {
					// 查看详情
					gotoDetail(position);
				} else {
					CheckableOAMessage cItem = dataModel.getItem(position);
					cItem.setChecked(!cItem.isChecked());
					if(dataModel.getCheckedItemCount() == 0){
						activity.setDeleteButtonEnable(false);
					}else{
						activity.setDeleteButtonEnable(true);
					}
					notifyDataSetChanged();
				}
				break;
			// The checkbox has already changed its own state, so that state is copied to the item
			// without a redraw.
			case R.id.manager_list_item_check:
				CheckBox isCheckBox = (CheckBox) v;
				boolean isCheck = isCheckBox.isChecked();
				dataModel.getItem(position).setChecked(isCheck);
				if (dataModel.getCheckedItemCount() == 0) {
					activity.setDeleteButtonEnable(false);
				} else {
					activity.setDeleteButtonEnable(true);
				}

				break;
			}
		}
	}
}
