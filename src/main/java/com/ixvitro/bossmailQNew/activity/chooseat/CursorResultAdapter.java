/*
 * Runs a people search against the local database and shows the matches as clickable rows. search
 * clears resultList, runs searchSql with the key, caches column indexes, and turns each row into a
 * Person wrapped as an OrganPerson. getView binds each item into a search_item row with a view
 * holder; tapping the head picture opens the person's info, and tapping the row passes the item to
 * handleClick, which subclasses define.
 */
package com.ixvitro.bossmailQNew.activity.chooseat;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganFactory;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.search.SearchResultAdapter;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.DatabaseHelper;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public abstract class CursorResultAdapter extends SearchResultAdapter{

	/**
	 * Must carry exactly two ? parameters, since search binds the key twice.
	 */
	private String searchSql;
	private LayoutInflater inflater;
	
	/**
	 * Reassigned on each getView call, so it only refers to the row being bound.
	 */
	private OrganSearchHolder holder;
	/**
	 * Column indexes are looked up again on every search from that query's cursor.
	 */
	private int idPos;
	private int namePos;
	private int accPos;
	private int aliasPos;
	private int hpPos;
	private int huTimePos;
	private int hsTimePos;
	private int domainNamePos;
	
	public CursorResultAdapter(Context context,String searchSql) {
		super(null, context);
		this.searchSql = searchSql;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public long getItemId(int position) {
		IOrganItem item = (IOrganItem) getItem(position);
		return item.getId();
	}

	@Override
	public void search(String key) {
		resultList.clear();
		// Each parameter becomes %key%, so LIKE matches the key anywhere in the column; a % or _
		// inside the key also acts as a wildcard.
		Cursor personCursor = DatabaseHelper.getDatabaseHelper().getWritableDatabase().rawQuery(searchSql, 
				new String[]{"%" + key + "%","%" + key + "%"});
		initCursorPos(personCursor);
		while(personCursor.moveToNext()){
			Person person = new Person();
			setPerson(personCursor,person);
			OrganPerson organPerson = OrganFactory.getInstance().createOrganPerson(person, 0);
			resultList.add(organPerson);
		}
		personCursor.close();
	}

	private void initCursorPos(Cursor cursor) {
		idPos = cursor.getColumnIndex("_id");
		huTimePos = cursor.getColumnIndex(PersonDB.HEADPIC_UPDATE_TIME);
		hsTimePos = cursor.getColumnIndex(PersonDB.HEADPIC_SEARCH_TIME);
		namePos = cursor.getColumnIndex(PersonDB.NAME);
		aliasPos = cursor.getColumnIndex(PersonDB.ALIAS);
		hpPos = cursor.getColumnIndex(PersonDB.HEADPIC);
		// accPos holds the PINYIN column index and feeds person.pinyin.
		accPos = cursor.getColumnIndex(PersonDB.PINYIN);
		domainNamePos = cursor.getColumnIndex(PersonDB.DOMAIN_NAME);
	}
	
	private void setPerson(Cursor cursor,Person person) {
		person.personId = cursor.getLong(idPos);
		person.headPicUpdateTime = cursor.getLong(huTimePos);
		person.headPicSearchTime = cursor.getLong(hsTimePos);
		person.name = cursor.getString(namePos);
		person.alias = cursor.getString(aliasPos);
		person.headPic = cursor.getString(hpPos);
		person.pinyin = cursor.getString(accPos);
		person.domainName = cursor.getString(domainNamePos);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new OrganSearchHolder();
			convertView = inflater.inflate(R.layout.search_item, null);
			holder.typeTv = (TextView) convertView.findViewById(R.id.searchItemTypeTv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.searchItemNameTv);
			holder.headIv = (ImageView) convertView.findViewById(R.id.searchItemIv);
			holder.accountTv = (TextView) convertView.findViewById(R.id.searchItemAccountTv);
			holder.itemChb = (CheckBox) convertView.findViewById(R.id.searchItemChb);
			convertView.setTag(holder);
		} else {
			holder = (OrganSearchHolder) convertView.getTag();
		}
		final IOrganItem item = (IOrganItem) getItem(position);
		// The checkbox is hidden on every row, so no selection state is shown.
		holder.itemChb.setVisibility(View.GONE);
		holder.typeTv.setText(item.getTypeName(context));
		holder.nameTv.setText(item.getName());
		holder.headIv.setImageBitmap(item.getHeadPic(context));
		// New listeners are set on each bind so they capture the current item rather than one left
		// from a recycled row.
		holder.headIv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// search adds only OrganPerson items, which this cast and the one below depend on.
				Person p = ((OrganPerson)item).getPerson();
				ZzyUtil.toPersonInfo(context, p.personId,0);
			}
		});
		
		
		String str = ((OrganPerson)item).getPerson().alias;
		
		holder.accountTv.setVisibility(View.VISIBLE);
		holder.accountTv.setText(str);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				handleClick(item);
			}
		});
		return convertView;
	}
	
	/**
	 * Called with the tapped row's item; subclasses decide what choosing it does.
	 */
	protected abstract void handleClick(IOrganItem item);

	private class OrganSearchHolder {
		public TextView typeTv;
		public TextView nameTv;
		public ImageView headIv;
		public TextView accountTv;
		public CheckBox itemChb;
	}
}
