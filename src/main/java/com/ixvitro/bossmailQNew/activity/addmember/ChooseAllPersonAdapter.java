/*
 * A cursor-backed adapter that lists people to choose as chat members, with one search header row
 * in front of them. Position 0 is always the header view, and every later list position maps to
 * cursor row position minus one, through getCount, getItemViewType, getView and getIdByPos. For
 * each row, bindView fills one shared Person from the cursor and shows a letter title when the row
 * is the first of its SectionIndexer section. It takes the enabled and checked state from dataList
 * at the same cursor position. Row, head and checkbox clicks change the selection, update
 * GlobalData.chooseChatMemberNum and the activity's head strip, and are capped by doCheckIsFull.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.List;

public class ChooseAllPersonAdapter extends CursorAdapter {
	private ChooseChatMemberActivity activity;
	/**
	 * One Person is reused for every bound row; setPerson overwrites all its fields, so it only
	 * holds the row currently being bound.
	 */
	private Person person = new Person();
	private List<IOrganItem> dataList;
	private LayoutInflater inflater;
	private SectionIndexer mIndexer;
	/**
	 * Column indexes are resolved once, from the constructor's cursor, so any cursor passed to
	 * changeCursor later must have the same column layout.
	 */
	private int idPos, huTimePos, hsTimePos, namePos, remarkPos, hpPos, accPos,
			domainNamePos;
	public static final int ITEM_TYPE_PERSON = 1;
	public static final int SEARCH_ITEM_POS = 0;
	private ViewHolder holder;
	private View searchView;
	private Button searchBtn;
	public static final int ITEM_TYPE_COUNT = 2;

	public ChooseAllPersonAdapter(ChooseChatMemberActivity context,
			Cursor cursor, SectionIndexer indexer, List<IOrganItem> data) {
		super(context, cursor, false);
		this.activity = context;
		this.dataList = data;
		initCursorPos(cursor);
		mIndexer = indexer;
		inflater = LayoutInflater.from(context);
		searchView = inflater.inflate(R.layout.search_list_header_view, null);
		searchBtn = (Button) searchView.findViewById(R.id.refreshSearchBtn);
	}

	/**
	 * 按列表位置取联系人id（位置0为搜索头）
	 */
	public long getIdByPos(int position) {
		long id = 0;
		// List position 1 is cursor row 0 because of the header. Position 0 gives
		// moveToPosition(-1), which fails, so the result stays 0, as it does for an invalid or
		// null cursor.
		if (mDataValid && mCursor != null) {
			if (mCursor.moveToPosition(position - 1)) {
				id = mCursor.getLong(idPos);
			}
		}
		return id;
	}
	@Override
	public int getCount() {
		// One extra row for the search header on top of the cursor rows.
		return super.getCount() + 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if(type < ITEM_TYPE_PERSON){
			// The header view is only handed out when no view is being recycled; a recycled type-0
			// view is returned unchanged.
			if(convertView == null && position == ChooseAllPersonAdapter.SEARCH_ITEM_POS){
				convertView = searchView;
				convertView.setPadding(0, 0, 0, 0);
			}
			return convertView;
		}else{
			if(position > 0){
				// Shift back by one so CursorAdapter binds cursor row position-1.
				convertView = super.getView(position - 1, convertView, parent);
			}
			return convertView;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 gets type 0; every other position is type 1, which matches
		// ITEM_TYPE_COUNT of 2.
		if (position < ITEM_TYPE_PERSON) {
			return position;
		}
		return ITEM_TYPE_PERSON;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	/**
	 * 设置为未选中
	 * 
	 * @param personId
	 */
	public void setUnCheck(long personId) {
		// Changes the flag on the cached Person; the list is refreshed even when no person is
		// found for the id.
		Person person = PersonCache.getPersonById(personId);
		if (person != null) {
			if (person.isCheck) {
				person.setCheck(false);
			}
		}
		refreshListView();
	}

	/**
	 * 设置为选中
	 * 
	 * @param personId
	 */
	public void setCheck(long personId) {
		Person person = PersonCache.getPersonById(personId);
		if (person != null) {
			if (!person.isCheck) {
				person.setCheck(true);
			}
		}
		refreshListView();
	}

	public void refreshListView() {
		// The activity's confirm button text is updated before the rows are redrawn.
		activity.setConfirmBtnString();
		notifyDataSetChanged();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.choose_all_person_item,
				null);
		// The holder field is only a scratch reference; each row's own holder is kept in its view
		// tag.
		holder = new ViewHolder();
		holder.totalView = (RelativeLayout) convertView
				.findViewById(R.id.choose_all_person_totoal);
		holder.headPicIv = (ImageView) convertView
				.findViewById(R.id.apItemHeadIv);
		holder.nameTv = (TextView) convertView.findViewById(R.id.apItemNameTv);
		holder.remarkTv = (TextView) convertView
				.findViewById(R.id.apItemRemarkTv);
		holder.wordTitleTv = (TextView) convertView
				.findViewById(R.id.apItemWordTitleTv);
		holder.itemChb = (CheckBox) convertView
				.findViewById(R.id.organAllPersonItemChb);
		holder.itemChb.setButtonDrawable(activity.getCheckBoxSkin());
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		holder = (ViewHolder) convertView.getTag();
		setPerson(cursor);
		holder.headPicIv.setImageBitmap(person.getHeadPic(context));
		holder.nameTv.setText(person.name);
		// A null or empty remark hides the remark line completely instead of leaving a blank gap.
		if (person.remark != null && person.remark.length() >= 1) {
			holder.remarkTv.setVisibility(View.VISIBLE);
			holder.remarkTv.setText(person.remark);
		} else {
			holder.remarkTv.setVisibility(View.GONE);
		}
		holder.remarkTv.setText(person.remark);

		// A title shows only on a section's first row. For example, if row 5 is in section 2 and
		// getPositionForSection(2) is 5, "C" is shown. Section 26 is the '{' entry and is shown as
		// "#".
		int position = cursor.getPosition();
		int section = mIndexer.getSectionForPosition(position);
		if (position == mIndexer.getPositionForSection(section)) {
			String character = "ABCDEFGHIJKLMNOPQRSTUVWXYZ{".substring(section,
					section + 1);
			holder.wordTitleTv.setVisibility(View.VISIBLE);
			if (section == 26) {
				holder.wordTitleTv.setText("#");
			} else {
				holder.wordTitleTv.setText(character);
			}
		} else {
			holder.wordTitleTv.setVisibility(View.GONE);
		}
		// dataList is read by cursor position, so it must hold the same rows in the same order as
		// the cursor.
		IOrganItem item = dataList.get(position);
		holder.itemChb.setEnabled(item.isEnable());
		holder.itemChb.setChecked(item.isCheck());
		// 设置监听器
		PersonHeadClickListener listener = new PersonHeadClickListener(
				position);
		holder.headPicIv.setOnClickListener(listener);
		holder.totalView.setOnClickListener(listener);
		holder.itemChb.setOnClickListener(listener);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Delegates only; the cached column indexes are not recomputed for the new cursor.
		super.changeCursor(cursor);
	}

	private void initCursorPos(Cursor cursor) {
		// getColumnIndex returns -1 for a column the query does not select.
		idPos = cursor.getColumnIndex("_id");
		huTimePos = cursor.getColumnIndex(PersonDB.HEADPIC_UPDATE_TIME);
		hsTimePos = cursor.getColumnIndex(PersonDB.HEADPIC_SEARCH_TIME);
		namePos = cursor.getColumnIndex(PersonDB.NAME);
		remarkPos = cursor.getColumnIndex(PersonDB.REMARK);
		hpPos = cursor.getColumnIndex(PersonDB.HEADPIC);
		accPos = cursor.getColumnIndex(PersonDB.PINYIN);
		domainNamePos = cursor.getColumnIndex(PersonDB.DOMAIN_NAME);
	}

	private void setPerson(Cursor cursor) {
		person.personId = cursor.getLong(idPos);
		person.headPicUpdateTime = cursor.getLong(huTimePos);
		person.headPicSearchTime = cursor.getLong(hsTimePos);
		person.name = cursor.getString(namePos);
		person.remark = cursor.getString(remarkPos);
		person.headPic = cursor.getString(hpPos);
		person.pinyin = cursor.getString(accPos);
		person.domainName = cursor.getString(domainNamePos);
	}

	private class PersonHeadClickListener implements View.OnClickListener {
		private int position;

		public PersonHeadClickListener(int pos){
			position = pos;
		}
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.apItemHeadIv) {
				// 点击头像跳转至个人信息
				IOrganItem item = dataList.get(position);
				ZzyUtil.toPersonInfo(activity, item.getId(), 0);

			} else if (i == R.id.choose_all_person_totoal) {
				// 点击条目
				IOrganItem item = dataList.get(position);
				// Disabled items ignore row taps. Selecting first checks the cap, and does nothing
				// if it is full; deselecting is always allowed. Both branches keep the counter,
				// the head strip and the item's flag in step.
				if (item.isEnable()) {
					if (!item.isCheck()) {
						if (!doCheckIsFull(1)) {
							GlobalData.chooseChatMemberNum++;
							activity.addHeadPic(item.getId());
							// 设置数据对象的勾选状态
							item.setCheck(!item.isCheck());
						}
					} else {
						GlobalData.chooseChatMemberNum--;
						activity.delHeadPic(item.getId());
						item.setCheck(!item.isCheck());
					}
					// 刷新界面
					refreshListView();
				}
			} else if (i == R.id.organAllPersonItemChb) {
				// 点击选中框
				IOrganItem item = dataList.get(position);
				CheckBox cbox = (CheckBox) v;
				// The CheckBox has already toggled itself before onClick runs, so isChecked is the
				// new state. When the cap is full the toggle is undone and the list refreshed.
				if (cbox.isChecked()) {
					if (doCheckIsFull(1)) {
						cbox.setChecked(false);
						refreshListView();
						return;
					}
					GlobalData.chooseChatMemberNum++;
					activity.addHeadPic(item.getId());
				} else {
					GlobalData.chooseChatMemberNum--;
					activity.delHeadPic(item.getId());
				}
				// 设置数据对象的勾选状态
				item.setCheck(cbox.isChecked());
				// 刷新界面
				refreshListView();
			}
		}
		
		/**
		 * incre is how many people are about to be added. For example, with 199 already chosen, 199 +
		 * 1 > 199 counts as full. In type 4 the cap is 10 - hadAtCount, so hadAtCount 3 allows 7.
		 * No limit applies unless isLimitCheckMaxCount is set.
		 */
		private boolean doCheckIsFull(int incre) {
			// While isLimitCheckMaxCount is false this always returns false and shows no toast.
			if (activity.isLimitCheckMaxCount) {
				if (activity.choosePersonType != 4) {
					if (GlobalData.chooseChatMemberNum + incre > 199) {
						AndroidUtil.showShortToast_All(activity, "多人会话最多支持200人！");
						return true;
					}
				} else {
					if (GlobalData.chooseChatMemberNum + incre > 10 
							- activity.hadAtCount) {
						AndroidUtil.showShortToast_All(activity, "@人数最多支持10人！");
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Caches the row's child views so bindView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		public ImageView headPicIv;
		public TextView nameTv;
		public TextView remarkTv;
		public TextView wordTitleTv;
		public CheckBox itemChb;
		public RelativeLayout totalView;
	}

	/**
	 * The fragment attaches the search click handler to this header button once the adapter
	 * exists.
	 */
	public Button getSearchBtn() {
		return searchBtn;
	}
}
