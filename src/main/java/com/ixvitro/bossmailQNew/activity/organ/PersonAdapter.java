/*
 * Binds a cursor of person rows to a list whose first row is a fixed search header, so each
 * person's list position is one more than its cursor position. getCount adds one, getItemViewType
 * gives the header type 0 and persons type 1, and getView and getIdByPos subtract one before
 * reaching the cursor. Each bound row fills one reused Person from the cursor and shows a letter
 * heading when it starts a section of the supplied SectionIndexer. Tapping the head picture opens
 * that person.
 */
package com.ixvitro.bossmailQNew.activity.organ;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organization.OrganTransitionPerson;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.PersonDB;

public class PersonAdapter extends CursorAdapter {
	public static final int OTHER_TYPE_COUNT = 1;
	private static final int SEARCH_ITEM_POS = 0;
	private View searchView;
	private Button searchBtn;

	private static final int ITEM_TYPE_COUNT = 2;
	private static final int ITEM_TYPE_PERSON = 1;

	/**
	 * Overwritten on every bindView, so it holds only the row most recently bound.
	 */
	protected Person person = new Person();
	protected Context context;
	/**
	 * Filled once from the constructor's cursor. changeCursor does not refresh them, so later
	 * cursors need the same column layout.
	 */
	private int idPos, aliasPos, hpPos, accPos, namePos, huTimePos,
			hsTimePos, domainNamePos;
	private SectionIndexer mIndexer;
	protected LayoutInflater inflater;
	private int itemSelectorRid;

	public PersonAdapter(Context context, Cursor c,
			SectionIndexer indexer) {
		super(context, c, false);
		this.context = context;
		initCursorPos(c);
		mIndexer = indexer;
		inflater = LayoutInflater.from(context);
		searchView = inflater
				.inflate(R.layout.search_list_header_view, null);
		searchBtn = (Button) searchView.findViewById(R.id.refreshSearchBtn);
	}

	/**
	 * Takes a list position, where 0 is the header; for example, pos 3 reads cursor row 2. Returns
	 * 0 for the header, an invalid cursor or a failed move.
	 */
	public long getIdByPos(int pos) {
		long id = 0;
		if (mDataValid && mCursor != null) {
			if (mCursor.moveToPosition(pos - 1)) {
				id = mCursor.getLong(idPos);
			}
		}
		return id;
	}

	@Override
	public int getCount() {
		return super.getCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Header branch: a null convertView at position 0 becomes the single searchView, while a
		// recycled view only gets its background reset.
		if (type < ITEM_TYPE_PERSON) {
			if (convertView == null) {
				if (position == SEARCH_ITEM_POS) {// search
					convertView = searchView;
					convertView.setPadding(0, 0, 0, 0);
				}
			} else {
				convertView.setBackgroundResource(itemSelectorRid);
			}
		} else {// person
			if (position > SEARCH_ITEM_POS) {
				// Shifts to the cursor row; CursorAdapter then reuses convertView or calls
				// newView, and binds it with bindView.
				convertView = super.getView(position - 1, convertView, parent);
			}
		}
		return convertView;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.organ_all_person_item, null);
		holder = new OrganHolder();
		holder.headPicIv = (ImageView) view.findViewById(R.id.apItemHeadIv);
		holder.nameTv = (TextView) view.findViewById(R.id.apItemNameTv);
		holder.remarkTv = (TextView) view.findViewById(R.id.apItemRemarkTv);
		holder.wordTitleTv = (TextView) view
				.findViewById(R.id.apItemWordTitleTv);
		view.setTag(holder);

		return view;
	}

	protected OrganHolder holder;

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		holder = (OrganHolder) view.getTag();
		setPerson(cursor);
		holder.headPicIv.setImageBitmap(person.getHeadPic(context));
		holder.nameTv.setText(person.name);
		if (person.remark == null || person.remark.length() < 1) {
			holder.remarkTv.setVisibility(View.INVISIBLE);
		} else {
			holder.remarkTv.setVisibility(View.VISIBLE);
			holder.remarkTv.setText(person.remark);
		}

		// Shows the heading only on the first row of a section; for example, if section 2 starts
		// at cursor row 5, row 5 shows "C" and later rows of that section hide it.
		int currentPosition = cursor.getPosition();
		int section = mIndexer.getSectionForPosition(currentPosition);
		int startPosition = mIndexer.getPositionForSection(section);
		if (currentPosition == startPosition) {
			String title = "ABCDEFGHIJKLMNOPQRSTUVWXYZ{".substring(section,
					section + 1);
			holder.wordTitleTv.setVisibility(View.VISIBLE);
			// Section 26 picks the last character of the string and is shown as "#" instead.
			if (section == 26) {
				holder.wordTitleTv.setText("#");
			} else {
				holder.wordTitleTv.setText(title);
			}
		} else {
			holder.wordTitleTv.setVisibility(View.GONE);
		}

		// Captures the id rather than the shared person, because the next bind overwrites that
		// person.
		holder.headPicIv.setOnClickListener(new PersonHeadClickListener(
				person.personId));
		view.setBackgroundResource(itemSelectorRid);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}

	public class OrganHolder {
		public ImageView headPicIv;
		public TextView nameTv;
		public TextView remarkTv;
		public TextView typeTv;
		public TextView wordTitleTv;
	}

	private void initCursorPos(Cursor cursor) {
		idPos = cursor.getColumnIndex("_id");
		huTimePos = cursor.getColumnIndex(PersonDB.HEADPIC_UPDATE_TIME);
		hsTimePos = cursor.getColumnIndex(PersonDB.HEADPIC_SEARCH_TIME);
		namePos = cursor.getColumnIndex(PersonDB.NAME);
		aliasPos = cursor.getColumnIndex(PersonDB.REMARK);
		hpPos = cursor.getColumnIndex(PersonDB.HEADPIC);
		accPos = cursor.getColumnIndex(PersonDB.PINYIN);
		domainNamePos = cursor.getColumnIndex(PersonDB.DOMAIN_NAME);
	}

	private void setPerson(Cursor cursor) {
		person.personId = cursor.getLong(idPos);
		person.headPicUpdateTime = cursor.getLong(huTimePos);
		person.headPicSearchTime = cursor.getLong(hsTimePos);
		person.name = cursor.getString(namePos);
		person.remark = cursor.getString(aliasPos);
		person.headPic = cursor.getString(hpPos);
		person.pinyin = cursor.getString(accPos);
		person.domainName = cursor.getString(domainNamePos);
	}

	public void setItemSelectorRid(int itemSelectorRid) {
		this.itemSelectorRid = itemSelectorRid;
	}

	private class PersonHeadClickListener implements View.OnClickListener {
		private long id;

		public PersonHeadClickListener(long id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Person person = PersonCache.getPersonById(id);
			new OrganTransitionPerson(person, 0).handleClick(context);
		}

	}

	public Button getSearchBtn() {
		return searchBtn;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// Position 0 yields type 0 for the header, and every later position yields
		// ITEM_TYPE_PERSON.
		if (position < ITEM_TYPE_PERSON) {
			type = position;
		} else {
			type = ITEM_TYPE_PERSON;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

}
