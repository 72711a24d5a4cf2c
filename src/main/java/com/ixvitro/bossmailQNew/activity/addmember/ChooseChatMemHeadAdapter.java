/*
 * Backs a horizontal strip of the chosen members' heads with a list of person ids. Add and delete
 * calls change the list under a lock on it; none of them redraws, so callers call refreshAdapter
 * afterwards. Each head comes from PersonCache, or the system head when the id is not cached.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseChatMemHeadAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced in the constructor. getDataList returns this live list, so changes made through it
	 * affect the adapter directly.
	 */
	private List<Long> dataList = new ArrayList<Long>();
	private LayoutInflater inflater;

	private MemberHeadHolder holder;

	public ChooseChatMemHeadAdapter(Context context) {
		this.context = context;
		this.dataList = new ArrayList<Long>();
		this.inflater = LayoutInflater.from(context);
	}

	public List<Long> getDataList() {
		return dataList;
	}

	/**
	 * 刷新适配器
	 */
	public void refreshAdapter() {
		notifyDataSetChanged();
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
		// Returns the position, not a person id; use getPersonItem for the id.
		return position;
	}
	
	/**
	 * 获取对应的联系人映射id
	 * @param position
	 * @return
	 */
	public long getPersonItem(int position){
		return dataList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new MemberHeadHolder();
			convertView = inflater.inflate(R.layout.horizontal_listview_item, null);
			holder.headPicIv = (ImageView) convertView
					.findViewById(R.id.member_head_iv);
			convertView.setTag(holder);
		} else {
			holder = (MemberHeadHolder) convertView.getTag();
		}
		Person person = PersonCache.getPersonById(dataList.get(position));
		if (person != null) {
			holder.headPicIv.setImageBitmap(person.getHeadPic(context));
		} else {
			holder.headPicIv.setImageBitmap(BitmapUtil.getSysHead());
		}
		return convertView;
	}

	/**
	 * 添加对象
	 * 
	 * @param personId
	 */
	public void addItem(long personId) {
		synchronized (dataList) {
			// New ids go to the front, so the newest choice shows first.
			if(dataList.size() < 1){
				dataList.add(personId);
			}else{
				dataList.add(0, personId);
			}
		}
	}

	/**
	 * 删除对象
	 * 
	 * @param personId
	 */
	public void deleteItem(long personId) {
		synchronized (dataList) {
			List<Long> dataTemp = new ArrayList<Long>(dataList);
			for (Long mapId : dataTemp) {
				// The Long is unboxed for a numeric compare. remove(mapId) removes by object, not
				// by index, so only the first matching id goes.
				if (mapId == personId) {
					this.dataList.remove(mapId);
					break;
				}
			}
		}
	}

	/**
	 * 添加多个对象
	 * 
	 * @param list
	 */
	public void addItems(List<Long> list) {
		synchronized (dataList) {
			// The whole batch is put in front in its own order.
			if(dataList.size() < 1){
				dataList.addAll(list);
			}else{
				dataList.addAll(0, list);
			}
		}
	}
	
	/**
	 * 批量删除对象
	 * 
	 * @param list
	 */
	public void deleteItems(List<Long> list) {
		synchronized (dataList) {
			// Removes every occurrence of each listed id.
			dataList.removeAll(list);
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public class MemberHeadHolder {
		public ImageView headPicIv;
	}
}
