/*
 * Shows group search results as list rows. Each row binds a QueryGroup's name, remark and display
 * id into a recycled row, together with the current skin's group picture. A null result list is
 * replaced by an empty one, so the adapter shows no rows instead of failing on size.
 */
package com.ixvitro.bossmailQNew.activity.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.QueryGroupResultActivity;
import com.ixvitro.bossmailQNew.data.entity.QueryGroup;
import com.ixvitro.bossmailQNew.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class QueryGroupResultAdapter extends BaseAdapter{

	private QueryGroupResultActivity activity;
	private LayoutInflater inflater;
	private List<QueryGroup> queryGroupList;
	/**
	 * One holder field reused across calls; it holds the holder of the row being bound.
	 */
	private QgrHolder holder;
	
	public QueryGroupResultAdapter(QueryGroupResultActivity activity, List<QueryGroup> queryGroupList) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		if(queryGroupList != null){
			this.queryGroupList = queryGroupList;
		}else{
			this.queryGroupList = new ArrayList<QueryGroup>();
		}
	}
	
	@Override
	public int getCount() {
		return queryGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return queryGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions, not group ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows are inflated once and their child views are cached in the holder tag. Recycled
		// rows just read the tag back.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.query_group_result_item, null);
			holder = new QgrHolder();
			holder.headpicIv = (ImageView)convertView.findViewById(R.id.qgrItemHeadpicIv);
			holder.idTv = (TextView)convertView.findViewById(R.id.qgrItemIdTv);
			holder.nameTv = (TextView)convertView.findViewById(R.id.qgrItemNameTv);
			holder.remarkTv = (TextView)convertView.findViewById(R.id.qgrItemRemarkTv);
			convertView.setTag(holder);
		}else{
			holder = (QgrHolder)convertView.getTag();
		}
		QueryGroup queryGroup = queryGroupList.get(position);
		// The picture is read from the active skin on each bind, so a skin change shows on rows
		// bound afterwards.
		holder.headpicIv.setImageResource(SkinManager.getInstance().getiSkin().getGroupChatBg());
		holder.nameTv.setText(queryGroup.getGroupName());
		holder.remarkTv.setText(queryGroup.getRemark());
		holder.idTv.setText(queryGroup.getGroupIdShowStr());
		return convertView;
	}
	
	private class QgrHolder{
		public ImageView headpicIv;
		public TextView idTv;
		public TextView nameTv;
		public TextView remarkTv;
	}

	
}
