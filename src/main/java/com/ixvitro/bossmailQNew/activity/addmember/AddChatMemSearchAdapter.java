/*
 * An adapter for search results in member selection, built on SearchResultAdapter, which supplies
 * the items. The type fixed at construction decides how every row is read: 0 shows people with
 * checkboxes, 1 shows custom groups, and any other value shows groups. Selecting or deselecting a
 * person flips its isCheck flag, shows a toast, sends message 1 or 2 to the handler and moves
 * GlobalData.chooseChatMemberNum. Tapping a group that has members opens AddChatGroupMemActivity
 * for that group, passing a type of 2 or 3, its id and its name as extras.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AddChatGroupMemActivity;
import com.ixvitro.bossmailQNew.activity.customgroup.OrganCustomGroup;
import com.ixvitro.bossmailQNew.activity.customgroup.OrganGroup;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.search.SearchResultAdapter;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.List;

public class AddChatMemSearchAdapter extends SearchResultAdapter{

	private LayoutInflater inflater;
	/**
	 * 0 means person rows, 1 means custom-group rows, and any other value means group rows. All
	 * rows in one adapter share the same type.
	 */
	private int type;
	private ViewHolder holder;	
	/**
	 * Receives what 1 when a person is selected and what 2 when one is deselected.
	 */
	private Handler handler;
	private Context context;
	public AddChatMemSearchAdapter(List<IOrganItem> sourceList, Context context, int type, Handler handler){

		super(sourceList, context);
		this.context = context;
		this.type = type;
		this.context = context;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public long getItemId(int position){
		
		// The id comes from the item itself, not from its position in the list.
		return ((IOrganItem)getItem(position)).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.search_item, null);
			holder.typeTv = (TextView)convertView.findViewById(R.id.searchItemTypeTv);	
			holder.nameTv = (TextView)convertView.findViewById(R.id.searchItemNameTv);
			holder.headIv = (ImageView)convertView.findViewById(R.id.searchItemIv);
			holder.accountTv = (TextView)convertView.findViewById(R.id.searchItemAccountTv);
			holder.selectChb = (CheckBox)convertView.findViewById(R.id.searchItemChb);
			holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.searchItemTotalLayout);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Captures the position so a recycled row acts on its current item.
		View.OnClickListener cListener = new OnAddClickListener(position);
		Person person;
		CustomGroup custom;
		Group group;
		IOrganItem item = (IOrganItem)getItem(position);
		// With type 0 every item is cast to OrganPerson; any other item kind would throw
		// ClassCastException.
		if(type == 0){
			person = ((OrganPerson)item).getPerson();		
			holder.selectChb.setVisibility(View.VISIBLE);
	        holder.selectChb.setChecked(person.isCheck);
			holder.headIv.setImageBitmap(person.getHeadPic(context));
			holder.nameTv.setText(person.name);
			holder.typeTv.setText(item.getTypeName(context));
			holder.accountTv.setVisibility(View.VISIBLE);
			holder.accountTv.setText(person.account);
			holder.contentLayout.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListPersonBg());
			if(!person.isEnable){
				holder.selectChb.setEnabled(false);
			}else{
				holder.selectChb.setEnabled(true);
			}
			holder.contentLayout.setOnClickListener(cListener);
			holder.selectChb.setOnClickListener(cListener);
		}else if(type == 1){
			custom = ((OrganCustomGroup)getItem(position)).getCustomGroup();
			// The checkbox is hidden because groups are not selected directly; tapping one opens
			// its members instead.
			holder.selectChb.setVisibility(View.GONE);
			holder.headIv.setImageBitmap(item.getHeadPic(context));
			holder.nameTv.setText(custom.name);
			holder.typeTv.setText(item.getTypeName(context));	
			holder.accountTv.setVisibility(View.GONE);
			holder.contentLayout.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListPersonBg());
			// A custom group whose member string is null or empty gets no click action.
			if(custom.member != null && custom.member.length()>0){
				holder.contentLayout.setOnClickListener(cListener);
			}else{
				// Clearing the listener matters because a recycled row may still hold one from a
				// group that had members.
				holder.contentLayout.setOnClickListener(null);
			}
		}else{
				group = ((OrganGroup)getItem(position)).getGroup();
				holder.selectChb.setVisibility(View.GONE);
				holder.headIv.setImageBitmap(item.getHeadPic(context));
				holder.nameTv.setText(group.name);
				holder.typeTv.setText(item.getTypeName(context));
				holder.accountTv.setVisibility(View.GONE);
				holder.contentLayout.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListPersonBg());
				// Same rule as for custom groups: only a group whose members list is non-empty is
				// clickable.
				if(group.members != null && group.members.size()>0){
					holder.contentLayout.setOnClickListener(cListener);
				}else{
					holder.contentLayout.setOnClickListener(null);
				}
		}
		return convertView;
	}
	
	private class ViewHolder{
		
		public TextView typeTv;
		public TextView nameTv;
		public ImageView headIv;
		public TextView accountTv;
		public CheckBox selectChb;
		public RelativeLayout contentLayout;
	}
	private class OnAddClickListener implements View.OnClickListener{
		
		private int position;
		
		
		public OnAddClickListener(int position)
		{
			this.position = position;
			
		}
		@Override
		public void onClick(View v){
						
			switch (v.getId())
			{
			case R.id.searchItemChb:
				// The model takes the checkbox's new state first, and the toast, message and
				// counter follow that new state. For example, tapping an unchecked person sets
				// isCheck to true, shows the "add" toast, sends 1 and adds 1 to the counter.
				Person person = ((OrganPerson)getItem(position)).getPerson();
				person.setCheck(((CheckBox)v).isChecked());
				if(person.isCheck){	//添加
					AndroidUtil.showShortToast_All(context, context.getResources().getString(
							R.string.add_choose)+"\""+person.name+"\"");
					handler.sendEmptyMessage(1);
					GlobalData.chooseChatMemberNum++;
				}else{	//取消
					AndroidUtil.showShortToast_All(context, context.getResources().getString(
							R.string.cancel_choose)+"\""+person.name+"\"");
					handler.sendEmptyMessage(2);
					GlobalData.chooseChatMemberNum--;
				}
				// Redraws so the row matches the model.
				notifyDataSetChanged();
				break;
			case R.id.searchItemTotalLayout:
				// A person row tap flips the flag itself and does nothing for a disabled person.
				if(type == 0){
					Person ps = ((OrganPerson)getItem(position)).getPerson();
					if(!ps.isEnable){
						break;
					}
					ps.setCheck(!ps.isCheck);
					if(ps.isCheck){	//添加
						AndroidUtil.showShortToast_All(context, context.getResources().getString(R.string.add_choose)+"\""+ps.name+"\"");
						handler.sendEmptyMessage(1);
						GlobalData.chooseChatMemberNum++;
					}else{	//取消
						AndroidUtil.showShortToast_All(context, context.getResources().getString(R.string.cancel_choose)+"\""+ps.name+"\"");	
						handler.sendEmptyMessage(2);
						GlobalData.chooseChatMemberNum--;
					}
					notifyDataSetChanged();
				}else if(type == 1){
					// Custom groups open a nested chooser with type 2, but only when getAllCount()
					// is non-zero.
					OrganParent op = (OrganParent)getItem(position);
					if(op.getAllCount()!= 0){
						Intent tochoose = new Intent();
						tochoose.setClass(context, AddChatGroupMemActivity.class);
						tochoose.putExtra("type", 2);                            //群组
						tochoose.putExtra("groupId", op.getId());
						tochoose.putExtra("title", op.getName());
						context.startActivity(tochoose);
					}
				}else{
					// Any other group opens the same chooser with type 3, again only when it has
					// members.
					OrganParent op = (OrganParent)getItem(position);
					if(op.getAllCount()!= 0){
						Intent tochoose = new Intent();
						tochoose.setClass(context, AddChatGroupMemActivity.class);
						tochoose.putExtra("type", 3);
						tochoose.putExtra("groupId", op.getId());
						tochoose.putExtra("title", op.getName());
						context.startActivity(tochoose);
					}
				}
			}
		}
	}
}
