/*
 * A list adapter that shows people with checkboxes so the user can choose chat members. Every item
 * is cast to OrganPerson, so the list may hold only person entries. A tap on a row or its checkbox
 * flips the person's isCheck flag and moves the shared counter GlobalData.chooseChatMemberNum. It
 * then asks the owning activity to update its confirm button before the list is redrawn. The
 * Person objects in the list and the global counter are the state shared with the activity.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AddChatGroupMemActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.skin.SkinManager;

import java.util.List;

public class AddChatGroupMemAdapter extends BaseAdapter{

	private AddChatGroupMemActivity context;	
	private LayoutInflater inflater;
	private List<IOrganItem> datas;
	/**
	 * Reassigned on every getView call, so it is only meaningful inside a single bind.
	 */
	private ViewHolder holder;
	public AddChatGroupMemAdapter(AddChatGroupMemActivity context, List<IOrganItem> datas){
		this.context = context;		
		this.datas = datas;
		inflater = LayoutInflater.from(context);	
	}
	
	@Override
	public int getCount(){

		return datas.size();
	}

	@Override
	public Object getItem(int position){

		return datas.get(position);
	}

	@Override
	public long getItemId(int position){
		
		return position;
	}
	/**
	 * 增加刷新列表方法
	 */
	public void refreshListView(){
		// The activity rebuilds its confirm-button text from the updated counter first, then the
		// rows redraw with the new check states.
		context.setConfirmBtnString();
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// A non-person item at this position would throw ClassCastException here.
		Person person = ((OrganPerson)datas.get(position)).getPerson();
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.organ_list_person_item, null);
			holder.remarkTv = (TextView)convertView.findViewById(R.id.organItemRemarkTv);	
			holder.groupLeverIv = (ImageView)convertView.findViewById(R.id.organItemGroupLeverIv);
			holder.selectChb = (CheckBox)convertView.findViewById(R.id.organItemChb);
			holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.organItemContentLayout);
			holder.headPicIv = (ImageView)convertView.findViewById(R.id.organItemHeadPicIv);
			holder.showNameTv = (TextView)convertView.findViewById(R.id.organItemShownameTv);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A fresh listener is made on every bind and captures the current position, so a recycled
		// row acts on the item it now shows.
		View.OnClickListener cListener = new OnAddClickListener(position);
		holder.selectChb.setVisibility(View.VISIBLE);
        holder.selectChb.setChecked(person.isCheck);
		holder.headPicIv.setImageBitmap(person.getHeadPic(context));
		holder.showNameTv.setText(person.name);
		holder.contentLayout.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListPersonBg());
		// Disabled people get a disabled checkbox; the row-click path below also ignores them.
		if(!person.isEnable){
			holder.selectChb.setEnabled(false);
		}else{
			holder.selectChb.setEnabled(true);
		}
		holder.contentLayout.setOnClickListener(cListener);
		holder.selectChb.setOnClickListener(cListener);
		return convertView;
	}
	
	
	public class ViewHolder{
		
		public TextView remarkTv;	
		public ImageView groupLeverIv;
		public CheckBox selectChb;
		public RelativeLayout contentLayout;
		public ImageView headPicIv;
		public TextView showNameTv;
	}
	private class OnAddClickListener implements View.OnClickListener
	{
		private int position;

		public OnAddClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			Person person;
			switch (v.getId())
			{
				// The counter moves by the model's stored flag before it is updated. For example,
				// an unchecked person (isCheck false) is tapped: the counter goes up by 1, then
				// isCheck takes the checkbox's new checked state.
				case R.id.organItemChb:
					person = ((OrganPerson)datas.get(position)).getPerson();
					if(!person.isCheck){
						GlobalData.chooseChatMemberNum++;	
					}else{
						GlobalData.chooseChatMemberNum--;
					}//else
					person.setCheck(((CheckBox)v).isChecked());
					refreshListView();
					break;
				// A row tap flips the flag itself rather than reading a checkbox. A disabled
				// person leaves both the counter and the flag unchanged.
				case R.id.organItemContentLayout:
					Person ps = ((OrganPerson)datas.get(position)).getPerson();
					if(!ps.isEnable){
						break;
					}
					if(!ps.isCheck){
						GlobalData.chooseChatMemberNum++;
					}else{
						GlobalData.chooseChatMemberNum--;
					}//else
					ps.setCheck(!ps.isCheck);
					refreshListView();	
				default:
					break;
			}//switch
		}//onClick()
	}//OnAddClickListener	

}
