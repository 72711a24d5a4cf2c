/*
 * Lists persons from a cursor for picking discussion group members, with a search header fixed at
 * list position 0 and every cursor row shifted down by one. Name, remark and head picture come
 * from the cursor, while the enabled and checked states come from dataList at the same cursor
 * position. Taps change dataList, the shared GlobalData.chooseChatMemberNum counter and the
 * activity's selected head pictures together. Column indexes are read once in the constructor, so
 * any cursor swapped in later must keep the same column layout.
 */
package com.ixvitro.bossmailQNew.activity.addgroupmember;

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
import com.ixvitro.bossmailQNew.activity.AddGroupMemberMainActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.List;

/**
 * 讨论组添加成员Adapter
 */
public class AddGroupMemAllAdapter extends CursorAdapter {
	
	public static final int ITEM_TYPE_COUNT=2;
	
	public static final int SEARCH_ITEM_POS=0;
	
	public static final int ITEM_TYPE_PERSON=1;
	
	/**
	 * One Person is reused for every bind and setPerson overwrites it from the current row, so its
	 * contents are only meaningful during bindView.
	 */
	private Person person=new Person();
	/**
	 * Column indexes filled by initCursorPos from the constructor's cursor.
	 */
	private int idPos;//id列
	private int huTimePos;//头像更新时间列
	private int hsTimePos;//头像搜索时间列
	private int namePos;//名称列
	private int remarkPos;//备注列
	private int hpPos;//头像列
	private int accPos;//拼音列
	private int domainNamePos;//域用户名列
	
	private ViewHolder holder;
	
	private AddGroupMemberMainActivity activity;
	
	private LayoutInflater inflater;
	
	/**
	 * Gives the section of a cursor position and the first position of a section, which bindView
	 * uses to show a letter title only on each section's first row.
	 */
	private SectionIndexer mIndexer;
	
	
	private List<IOrganItem> dataList;
	
	private Button searchBtn;
	
	/**
	 * Header view inflated once and used for position 0. searchBtn is found inside it and exposed
	 * through getSearchBtn.
	 */
	private View searchView;
	
	
	public AddGroupMemAllAdapter(AddGroupMemberMainActivity activity,Cursor c,SectionIndexer mIndexer
			,List<IOrganItem> dataList){
		super(activity, c, false);
		this.activity=activity;
		this.dataList=dataList;
		initCursorPos(c);
		this.mIndexer=mIndexer;
		inflater=LayoutInflater.from(activity);
		searchView=inflater.inflate(R.layout.search_list_header_view, null);
		searchBtn=(Button)searchView.findViewById(R.id.refreshSearchBtn);
	}
	
	/**
	 * Takes a list position, so 1 maps to cursor row 0 because of the header. Returns 0 when the
	 * cursor is invalid or missing or the row cannot be reached, which includes position 0 mapping
	 * to row -1.
	 */
	public long getIdByPos(int position){
		if (mDataValid && mCursor != null) {
            if (mCursor.moveToPosition(position-1)) {
            	return mCursor.getLong(idPos);
            }
        }
		return 0;
	}
	
	@Override
	public int getCount() {
		// Adds one row for the search header, so 5 cursor rows give 6 list items.
		return super.getCount()+1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemVtype=getItemViewType(position);
		if(itemVtype<ITEM_TYPE_PERSON){
			if(convertView==null&&position==SEARCH_ITEM_POS){
				convertView=searchView;
				convertView.setPadding(0, 0, 0, 0);
			}
		}else {
			if(position>0){
				// Person rows ask the cursor adapter for position minus one, so list position 3
				// binds cursor row 2.
				convertView=super.getView(position-1, convertView, parent);
			}
		}
		return convertView;
	}
	
	/**
	 * Clears the cached Person's check flag if it is set, then refreshes whether or not the person
	 * was found.
	 */
	public void setUnCheck(long id){
		Person person = PersonCache.getPersonById(id);
		if (person != null) {
			if (person.isCheck) {
				person.setCheck(false);
			}
		}
		refreshListView();
	}
	/**
	 * Same as setUnCheck, but it sets the flag.
	 */
	public void setCheck(long id) {
		Person person = PersonCache.getPersonById(id);
		if (person != null) {
			if (!person.isCheck) {
				person.setCheck(true);
			}
		}
		refreshListView();
	}
	
	
	/** 刷新列表 */
	public void refreshListView() {
		activity.setConfirmBtnString();
		notifyDataSetChanged();
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view=inflater.inflate(R.layout.choose_all_person_item, null);
		holder=new ViewHolder();
		holder.totalView=(RelativeLayout)view.findViewById(R.id.choose_all_person_totoal);
		holder.headPicIv=(ImageView)view.findViewById(R.id.apItemHeadIv);
		holder.nameTv=(TextView)view.findViewById(R.id.apItemNameTv);
		holder.remarkTv=(TextView)view.findViewById(R.id.apItemRemarkTv);
		holder.wordTitleTv=(TextView)view.findViewById(R.id.apItemWordTitleTv);
		holder.itemChb=(CheckBox)view.findViewById(R.id.organAllPersonItemChb);
		holder.itemChb.setButtonDrawable(activity.getCheckBoxSkin());
		view.setTag(holder);
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		holder=(ViewHolder)view.getTag();
		//从游标读取联系人数据
		setPerson(cursor);
		
		holder.headPicIv.setImageBitmap(person.getHeadPic(context));
		holder.nameTv.setText(person.name);
		if(person.remark==null||person.remark.length()<1){
			holder.remarkTv.setVisibility(View.GONE);
		}else {
			holder.remarkTv.setVisibility(View.VISIBLE);
			holder.remarkTv.setText(person.remark);
		}
		holder.remarkTv.setText(person.remark);
		// This cursor position is already the shifted row because getView passed position minus
		// one. It indexes both the section indexer and dataList, so dataList must follow the
		// cursor's order.
		int position=cursor.getPosition();
        int section=mIndexer.getSectionForPosition(position);
        if(position==mIndexer.getPositionForSection(section)){
            // Sections 0 to 25 map to A to Z, and section 26 takes the final character but is
            // shown as #. For example, section 2 gives C, shown only when this row is the first of
            // its section.
            String t="ABCDEFGHIJKLMNOPQRSTUVWXYZ{";
            String title=t.substring(section,section+1);
            holder.wordTitleTv.setVisibility(View.VISIBLE);
            if(section==26){
                holder.wordTitleTv.setText("#");
            }else {
                holder.wordTitleTv.setText(title);
            }
        }else {
            holder.wordTitleTv.setVisibility(View.GONE);
        }
        
        // The enabled and checked states come from dataList, not from the cursor or PersonCache.
        IOrganItem item=dataList.get(position);
        holder.itemChb.setEnabled(item.isEnable());
        holder.itemChb.setChecked(item.isCheck());
        
        // The listener keeps the cursor position so taps read the same dataList entry that was
        // bound.
        PersonHeadClickListener listener=new PersonHeadClickListener(position);
		holder.headPicIv.setOnClickListener(listener);
		holder.totalView.setOnClickListener(listener);
		holder.itemChb.setOnClickListener(listener);
	}
	
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}
	
	private void initCursorPos(Cursor cursor){
		idPos=cursor.getColumnIndex("_id");
		huTimePos=cursor.getColumnIndex(PersonDB.HEADPIC_UPDATE_TIME);
		hsTimePos=cursor.getColumnIndex(PersonDB.HEADPIC_SEARCH_TIME);
		namePos=cursor.getColumnIndex(PersonDB.NAME);
		remarkPos=cursor.getColumnIndex(PersonDB.REMARK);
		hpPos=cursor.getColumnIndex(PersonDB.HEADPIC);
		accPos=cursor.getColumnIndex(PersonDB.PINYIN);
		domainNamePos=cursor.getColumnIndex(PersonDB.DOMAIN_NAME);
	}
	
	private void setPerson(Cursor cursor){
		person.personId=cursor.getLong(idPos);
		person.headPicUpdateTime=cursor.getLong(huTimePos);
		person.headPicSearchTime=cursor.getLong(hsTimePos);
		person.name=cursor.getString(namePos);
		person.remark=cursor.getString(remarkPos);
		person.headPic=cursor.getString(hpPos);
		person.pinyin=cursor.getString(accPos);
		person.domainName=cursor.getString(domainNamePos);
	}
	
	public Button getSearchBtn(){
		return searchBtn;
	}
	@Override
	public int getItemViewType(int position) {
		if(position<ITEM_TYPE_PERSON){
			return position;
		}else {
			return ITEM_TYPE_PERSON;
		}
	}
	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}
	private class ViewHolder{
		public RelativeLayout totalView;
		public ImageView headPicIv;
		public TextView nameTv;
		public TextView remarkTv;
		public TextView wordTitleTv;
		public CheckBox itemChb;
	}
	private class PersonHeadClickListener implements View.OnClickListener{
		private int position;
		public PersonHeadClickListener(int position){
			this.position=position;
		}
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.apItemHeadIv:
				IOrganItem item=dataList.get(position);
				ZzyUtil.toPersonInfo(activity, item.getId(),0);
				break;
			case R.id.choose_all_person_totoal:
				//变更选中状态
	            item=dataList.get(position);
	            // Disabled entries ignore row taps. Checking first asks doCheckIsFull about one
	            // more member and changes nothing if the limit is reached, while unchecking needs
	            // no limit test. The counter, the head picture and the flag change together.
	            if(item.isEnable()){
	            	 if(!item.isCheck()){
		                 if(!doCheckIsFull(1)){
		                	 GlobalData.chooseChatMemberNum++;
		                     activity.addHeadPic(item.getId());
		                     item.setCheck(!item.isCheck());
		                 }//否则成员已满 返回
		             }else {
		                 GlobalData.chooseChatMemberNum--;
		                 //将选中头像中去除 
		                 activity.delHeadPic(item.getId());
		                 item.setCheck(!item.isCheck());
		             }
		             refreshListView();
	            }
				break;

			case R.id.organAllPersonItemChb:
		        //变更选中状态
		        item=dataList.get(position);
		        CheckBox chb=(CheckBox)view;
		        // The box has already toggled when onClick runs, so isChecked is the new state. If
		        // the limit is hit, the box is reverted, the list refreshed, and the method
		        // returns before the flag is stored.
		        if(chb.isChecked()){
		        	if(doCheckIsFull(1)){
		        		chb.setChecked(false);
	        			refreshListView();
	        			return;
	        		}else {
	        			GlobalData.chooseChatMemberNum++;
		                activity.addHeadPic(item.getId());
					}
		        }else {
		            GlobalData.chooseChatMemberNum--;
		            //将选中头像中去除 
		            activity.delHeadPic(item.getId());
		        }
		    	item.setCheck(chb.isChecked());
		        refreshListView();
				break;
			default:
				break;
			}
		}
		/**是否已达上限*/
		private boolean doCheckIsFull(int incre){
			// The total is activity.hadChooseMember plus GlobalData.chooseChatMemberNum plus
			// incre. For type 0 a total above 199 is full, so 150 + 49 + 1 = 200 shows a toast and
			// returns true. Other types allow totals up to 999.
			if(activity.type==0){
				if((activity.hadChooseMember+GlobalData.chooseChatMemberNum
	        			+incre)>199){
					AndroidUtil.showShortToast_All(activity, R.string.add_custom_mem_over_num);
	        		return true;
				}
			}else {
				if((activity.hadChooseMember+GlobalData.chooseChatMemberNum
	        			+incre)>999){
	        		AndroidUtil.showShortToast_All(activity, R.string.add_group_mem_over_num);
	        		return true;
	        	}
			}
			return false;
		}
	}
}
