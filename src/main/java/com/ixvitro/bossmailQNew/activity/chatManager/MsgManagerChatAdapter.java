/*
 * Binds chat-manager items from a ChatManagerAdapterModel to list rows and turns row taps into
 * either navigation or check toggling. The activity fills the model through setItemList,
 * setSearchList or addItems, switches between browsing and selection with setEdit, and redraws
 * with refreshAdatper. In browse mode a tap opens the chat, or a search-result screen while the
 * activity is searching. In edit mode taps flip each item's checked flag and tell the activity
 * whether to enable its delete button. getCheckIds, deleteCheckItems and clearCheckState then act
 * on the checked set kept in the model.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatSearchedActivity;
import com.ixvitro.bossmailQNew.activity.MsgManagerChatActivity;
import com.ixvitro.bossmailQNew.activity.chatManager.item.BaseChatManagerItem;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItem;
import com.ixvitro.bossmailQNew.skin.SkinManager;

import java.util.List;

public class MsgManagerChatAdapter extends BaseAdapter{
	private ChatManagerAdapterModel dataModel;
	private LayoutInflater inflater;
	
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it is not per-row
	 * state.
	 */
	private ViewHolder holder;
	/**
	 * Passed to the model when items are built or added, and read on taps to choose between the
	 * chat screen and the search-result screen.
	 */
	private int type;
	
	private MsgManagerChatActivity context;
	private final class ViewHolder{
		public LinearLayout contentLayout;
		public CheckBox check;
		public RelativeLayout checkLayout;
		public TextView name;
		public TextView message;
		public TextView time;
		public ImageView rightIv;
	}
	
	SkinManager skinManager;
	
	public MsgManagerChatAdapter(MsgManagerChatActivity context,int type){
		dataModel=new ChatManagerAdapterModel(context,type);
		this.context=context;
		this.type=type;
		inflater=LayoutInflater.from(context);
		skinManager = SkinManager.getInstance();
	}
	
	/**
	 * The model is re-sorted only when isAscDateTime is true; otherwise the list is just rebound
	 * in its current order.
	 */
	public void refreshAdatper(boolean isAscDateTime) {
		if(isAscDateTime)
			dataModel.resort();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataModel.getSize();
	}

	@Override
	public Object getItem(int position) {
		return dataModel.getItem(position);
	}

	/**
	 * The id comes from the item itself, not from its position, so it stays with the item when the
	 * list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return dataModel.getItem(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatManagerItem item=dataModel.getItem(position);
		// Views are inflated and looked up only for new rows; recycled rows carry their ViewHolder
		// in the tag, so the findViewById lookups run once per row view.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.chat_manager_list_chat_item, null);
			holder.contentLayout=(LinearLayout)convertView.findViewById(R.id.manager_chat_totle_layout);
			holder.check=(CheckBox)convertView.findViewById(R.id.manager_list_item_check);
			holder.checkLayout=(RelativeLayout)convertView.findViewById(R.id.manager_check_layout);
			holder.name=(TextView)convertView.findViewById(R.id.manager_list_item_name);
			holder.message=(TextView)convertView.findViewById(R.id.manager_list_item_message);
			holder.time=(TextView)convertView.findViewById(R.id.manager_list_item_time);
			holder.rightIv=(ImageView)convertView.findViewById(R.id.rightIv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.name.setText(item.getName());
		// Both branches set every visibility because a recycled row keeps whatever state its
		// previous item left.
		if(dataModel.isEdit()){
			holder.checkLayout.setVisibility(View.VISIBLE);
			holder.check.setChecked(item.isChecked());
			holder.rightIv.setVisibility(View.GONE);
		}else{
			holder.checkLayout.setVisibility(View.GONE);
			holder.rightIv.setVisibility(View.VISIBLE);
		}
		// Applied on every bind, so each row uses the skin that is current when it is bound.
		holder.check.setBackgroundResource(skinManager.getiSkin().getMsgManagerChbBg());
		holder.time.setText(item.getShowDateString());
		// The item writes its own recent-message text into the message view, using the activity as
		// context.
		item.setConverFaceRecentMessage(context, holder.message);
		// A new listener is made on each bind so that it captures the current position, and a
		// recycled view acts on the item it now shows.
		View.OnClickListener listener = new OnAdapterClickListener(position);
		
		holder.contentLayout.setOnClickListener(listener);
		holder.check.setOnClickListener(listener);
		// Flips the item's flag, mirrors it on the checkbox, sets the delete button from the
		// model's getCount, then redraws every row.
		holder.checkLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isCheck=item.isChecked();
				item.setChecked(!isCheck);
				holder.check.setChecked(item.isChecked());
				if(dataModel.getCount() == 0){
					context.setDeleteButtonEnable(false);
				}else{
					context.setDeleteButtonEnable(true);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	/**
	 * The item builds its own Intent; the activity's key is added under "key" before the screen
	 * starts.
	 */
	private void goToChat(int position){
		ChatManagerItem item=dataModel.getItem(position);
		Intent intent=item.getItemIntent(context);
		intent.putExtra("key",context.getKey());
		context.startActivity(intent);
	}
	
	/**
	 * Casts the item to BaseChatManagerItem to read its base chat id, so any other item type here
	 * throws ClassCastException.
	 */
	private void goToSearchedChat(int position){
		ChatManagerItem item=dataModel.getItem(position);
		Intent intent=new Intent(context,ChatSearchedActivity.class);
		intent.putExtra("key",context.getKey());
		intent.putExtra("basechatId", ((BaseChatManagerItem)item).getBaseChat().id);
		context.startActivity(intent);
	}
	
	public List<Long> getCheckIds(){
		return dataModel.getCheckedItemIds();
	}
	
	public void setItemList(List<ChatManagerItem> items){
		dataModel.setManagerItemList(items, type);
	}
	
	/**
	 * Changes nothing in the adapter; it returns the model's conversion of items for this type,
	 * which callers can pass to setSearchList.
	 */
	public List<ChatManagerItem> setSearchItemList(List<ChatManagerItem> items){
		return dataModel.getManagerSearchItemList(items, type);
	}
	
	public void setSearchList(List<ChatManagerItem> items){
		dataModel.setSearchItemList(items);
	}
	
	public void setEdit(boolean isEdit){
		dataModel.setEdit(isEdit);
	}
	
	public void deleteCheckItemById(long id){
		dataModel.removeItem(id);
	}
	
	public void deleteCheckItems(){
		dataModel.removeCheckedItems();
	}
	
	public void clearCheckState(){
		dataModel.clearCheckState();
	}
	
	/**
	 * Null items are ignored, items whose id is already in the model are skipped (the id is
	 * narrowed to int for the lookup), and nothing is added while the activity is searching; no
	 * redraw is triggered, so callers must refresh.
	 */
	public void addItem(ChatManagerItem item){
		if(item == null)
			return;
		if(dataModel.getItemById((int) item.getId())==null){
			if(!context.getIsSearchState()){
				dataModel.addManagerItem(item, type);
			}
		}
	}
	
	/**
	 * Applies the same duplicate and search-state rules as addItem to each element, but with no
	 * null check, so a null element throws on getId.
	 */
	public void addItems(List<ChatManagerItem> items){
		for(ChatManagerItem item : items){
			if(dataModel.getItemById((int) item.getId())==null){
				if(!context.getIsSearchState()){
					dataModel.addManagerItem(item, type);
				}
			}
		}
	}
	
	 @Override
	 public void notifyDataSetChanged() {
		 super.notifyDataSetChanged();
	 }
	     
	 private class OnAdapterClickListener implements View.OnClickListener{
			private int position;
			
			public OnAdapterClickListener(int position){
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.manager_chat_totle_layout:
					// Outside edit mode a tap navigates; in edit mode it only toggles the row's
					// checked flag.
					if(!dataModel.isEdit()){
						//查看详情
						// types 4, 3 and 18 always open the chat itself, even while searching
						if(context.getIsSearchState()&&type!=4
								&&type!=3
								&&type!=18){
							goToSearchedChat(position);
						}else{
							goToChat(position);
						}
                    }else{
                    	// The model item is flipped directly because the content layout has no
                    	// check state of its own, and the redraw then shows the new state on the
                    	// checkbox.
                    	ChatManagerItem cItem = dataModel.getItem(position);
                    	cItem.setChecked(!cItem.isChecked());
                    	if(dataModel.getCount() == 0){
            				context.setDeleteButtonEnable(false);
            			}else{
            				context.setDeleteButtonEnable(true);
            			}
                    	
                    	notifyDataSetChanged();
                    }
					break;
				// The widget has already toggled itself before onClick, so its new state is copied
				// to the item and no redraw is needed.
				case R.id.manager_list_item_check:
					CheckBox isCheckBox = (CheckBox)v;
					boolean isCheck = isCheckBox.isChecked();
					dataModel.getItem(position).setChecked(isCheck);
                 	if(dataModel.getCount() == 0){
         				context.setDeleteButtonEnable(false);
         			}else{
         				context.setDeleteButtonEnable(true);
         			}
					break;
				default:
					break;
				}
				
			}
	    }
}
