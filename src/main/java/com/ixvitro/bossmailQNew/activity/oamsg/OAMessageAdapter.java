/*
 * Binds OA messages to list rows, each showing an unread marker, the subject, a time label and the
 * content with its HTML turned into plain text. Rows are recycled through a ViewHolder kept in
 * each view's tag. The adapter reads the list it was given directly, so changes to that list
 * appear after the usual data-set refresh. Item ids are each message's own id rather than its
 * position.
 */
package com.ixvitro.bossmailQNew.activity.oamsg;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.OAMessageListActivity;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * @ClassName:     OAMessageAdapter.java
 * @Description: OA消息列表适配器
 *
 */
public class OAMessageAdapter extends BaseAdapter {
	
	private OAMessageListActivity activity;
	private List<OAMessage> dataList;
	/**
	 * Reassigned on every getView call, so it only ever holds the holder of the row bound last.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	
	public OAMessageAdapter(List<OAMessage> adapterList, OAMessageListActivity mactivity) {
		dataList = adapterList;
		activity = mactivity;
		inflater = LayoutInflater.from(mactivity);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Using message ids keeps an item's id stable when other rows are inserted or removed.
		return dataList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OAMessage conver = dataList.get(position);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conver_message_list_item, null);
			holder = new ViewHolder();
			holder.unreadIv = (ImageView) convertView.findViewById(R.id.converMsgItemUnreadIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.converMsgItemNameTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.converMsgItemTimeTv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.converMsgItemContentTv);
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A message whose state is true shows no unread marker; false shows it.
		holder.unreadIv.setVisibility(conver.state?View.GONE:View.VISIBLE);
		holder.nameTv.setText(conver.subject);
		holder.timeTv.setText(getShowDateString(conver.logTime));
		// fromHtml parses the markup and toString drops the styling, so tags do not show as text.
		holder.contentTv.setText(Html.fromHtml(conver.content).toString());
		return convertView;
	}
	
	/** 为不同日期选择显示样式 */
	private String getShowDateString(long time) {
		// The time is formatted with DateToString and compared with DateUtil.getNow. When they
		// differ that format is returned; only when they match is DateToString2 used instead.
		String isToDay = DateUtil.DateToString(new Date(time));
		if (isToDay.compareTo(DateUtil.getNow()) != 0)
			return DateUtil.DateToString(new Date(time));
		else
			return DateUtil.DateToString2(new Date(time));
	}


	/**
	 * 
	 * @ClassName:     ViewHolder.java
	 * @Description:
	 * 消息列表ViewHolder定义，包含(未读标记，标题，内容，时间)
	 *
	 */
	private class ViewHolder {
		public ImageView unreadIv;
		public TextView nameTv;
		public TextView timeTv;
		public TextView contentTv;
	}

}
