/*
 * Binds the item list of a ForbiddenModel to swipe-to-delete rows, inflating person or group
 * content depending on type. Each call reads model.getItemList() afresh, so changes to the model
 * appear once notifyDataSetChanged or refreshAdapter runs. Person rows show a letter header when
 * their start letter differs from the row above. Delete taps go to the activity by position, and a
 * tap on a person row's content opens that person's info. Every refresh also sends a slide-off
 * notice.
 */
package com.ixvitro.bossmailQNew.activity.forbidden;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ForbiddenListActivity;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.custom.widget.slide.IOnSlideNotice;
import com.ixvitro.custom.widget.slide.SlideView;
import com.ixvitro.custom.widget.slide.SlideViewTouchListener;

public class ForbiddenListAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ForbiddenListActivity activity;
	// 0 = person list, otherwise group list
	private int type;

	/**
	 * Shared by all getView calls and valid only while one row is being bound.
	 */
	private ViewHolder holder;

	private ForbiddenModel model;

	/**
	 * 构造方法，指定加载的Context和数据源
	 */
	public ForbiddenListAdapter(ForbiddenModel model,
			ForbiddenListActivity activity, int type) {
		super();
		this.model = model;
		this.activity = activity;
		this.type = type;
		inflater = LayoutInflater.from(activity);
	}

	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	/**
	 * Every refresh, including those from refreshAdapter, also closes slid-open rows through
	 * IOnSlideNotice.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		IOnSlideNotice.getInstance().notifyOnSlideOff(null);
	}

	@Override
	public int getCount() {
		return model.getItemList().size();
	}

	@Override
	public Object getItem(int position) {
		return model.getItemList().get(position);
	}

	@Override
	public long getItemId(int position) {
		ForbidenItem item = model.getItemList().get(position);
		return item.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// lastItem, the row above, decides whether a letter header is needed. It stays null only
		// at position 0, which the branch below checks before using it.
		ForbidenItem item = model.getItemList().get(position);
		ForbidenItem lastItem = null;
		if (position > 0) {
			lastItem = model.getItemList().get(position - 1);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_slideview_layout2,
					null);
			holder = new ViewHolder();
			View v = null;
			// The layout is chosen only when a row is first made. Recycled rows keep their
			// content, which is consistent because type is fixed per adapter.
			if (type == 0) {
				// 加载不同的层
				v = inflater.inflate(R.layout.fobbidden_list_person_item, null);
			} else {
				v = inflater.inflate(R.layout.fobbidden_list_group_item, null);
			}
			holder.itemSV = (SlideView) convertView
					.findViewById(R.id.custom_mem_manager_sv);
			holder.itemSV.setContentView(v);
			holder.varchar = (TextView) convertView
					.findViewById(R.id.itemVarchatTv);
			holder.head = (ImageView) convertView
					.findViewById(R.id.forbidItemHeadPicIv);
			holder.name = (TextView) convertView
					.findViewById(R.id.forbidItemNameTv);
			holder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.forbidItemLayout);
			holder.delBtn = (Button) convertView.findViewById(R.id.delete);
			// The remark view is looked up only for person rows. It stays null on group rows,
			// where it is never used.
			if (type == 0) {
				holder.remark = (TextView) convertView
						.findViewById(R.id.forbidItemMarkTv);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(item.getName());
		holder.head.setImageBitmap(item.getHeadPic(activity));
		if (type == 0) {
			holder.remark.setText(item.getMark());
			// Example: for rows "Bai", "Bo" and "Chen", "Bo" hides its header because it shares B
			// with the row above, while "Chen" shows C.
			if (position > 0) {
				if (item.getStartChar().equals(lastItem.getStartChar())) {
					holder.varchar.setVisibility(View.GONE);
				} else {
					holder.varchar.setVisibility(View.VISIBLE);
					// A start character of "{" is labelled "#" instead.
					if (item.getStartChar().equals("{")) {
						holder.varchar.setText("#");
					} else {
						holder.varchar.setText(item.getStartChar());
					}
				}
			} else {
				holder.varchar.setVisibility(View.VISIBLE);
				if (item.getStartChar().equals("{")) {
					holder.varchar.setText("#");
				} else {
					holder.varchar.setText(item.getStartChar());
				}
			}
		} else {
			// Group rows never show a letter header.
			holder.varchar.setVisibility(View.GONE);
		}

		// A new listener is made per bind so it captures the position this row shows now.
		OnAdapterClickListener itemClickListener = new OnAdapterClickListener(
				position);
		holder.contentLayout.setOnClickListener(itemClickListener);
		holder.delBtn.setOnClickListener(itemClickListener);
		SlideViewTouchListener onTouchListener = new SlideViewTouchListener();
		holder.contentLayout.setOnTouchListener(onTouchListener);
		holder.delBtn.setOnTouchListener(onTouchListener);
		return convertView;
	}

	/**
	 * Removes the item from the model only. The caller must refresh for the row to disappear.
	 */
	public void deleteCheckItems(long id) {
		model.removeItem(id);
	}

	private class OnAdapterClickListener implements View.OnClickListener {

		private int position;

		public OnAdapterClickListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete:
				// Here the position indexes the model's own list, so the activity can delete by
				// position.
				activity.delItemByPos(position);
				break;
			// Only the content layout is handled here, and only for the person list.
			case R.id.forbidItemLayout:
				if (type == 0) {
					ForbidenItem forbidenItem = model.getItemList().get(
							position);
					long personId = forbidenItem.getId();
					ZzyUtil.toPersonInfo(activity,personId,0);//前往个人信息界面
				}
				break;
			}
		}
	}

	public class ViewHolder {
		public SlideView itemSV;
		public RelativeLayout contentLayout;
		public ImageView head;
		public TextView name;
		public TextView varchar;
		public TextView remark;
		public Button delBtn;
	}

}
