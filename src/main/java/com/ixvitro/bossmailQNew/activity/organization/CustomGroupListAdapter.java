/*
 * Shows the organization tree held in an OrganizationAdapterModel as a flat list, with a search
 * header fixed at adapter position 0. Every adapter position is shifted by moveOffset to reach a
 * model index, so position 1 shows model item 0. getView builds department or person rows and
 * binds an ItemClickListener that carries the model index. A click opens a chat, shows a person's
 * details, or passes the row to the item's own clickItem together with this adapter and the model.
 * The scrolling helpers post to the ListView so they run after layout.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CustomGroupActivity;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.List;

public class CustomGroupListAdapter extends BaseAdapter {
    private LayoutInflater    inflater;
	public static final int   DIP_VALUE      = 0;								// 缩进单位
	public static int         PADDING_RIGHT; 	// 控制右边的空隙

	public static int         INDENTATION;										// 缩进单位
	private ListView          listView;

	/**
	 * Number of header rows ahead of the model items; it is 1 for the search header and is
	 * subtracted from each adapter position before the model is indexed.
	 */
	private int moveOffset;

	private Button searchBtn;
	private View          searchView;

	public Dialog            pd;

	private OrganizationAdapterModel    model;

	/**
	 * Holder of the row currently being bound; getView reassigns it on every call, so it is only
	 * meaningful during that call.
	 */
	private GroupHolder   holder;

	private CustomGroupActivity activity;

	public CustomGroupListAdapter( OrganizationAdapterModel model,ListView listView,CustomGroupActivity activity ) {
	    moveOffset = 1;
		PADDING_RIGHT = AndroidUtil.dip2px(activity, DIP_VALUE);
		// Both values are DIP_VALUE converted to pixels for this activity's density; being static,
		// they are shared by every instance and the most recent constructor call sets them.
		INDENTATION = AndroidUtil.dip2px(activity, DIP_VALUE);

		this.model =model ;
		this.listView = listView;
		this.activity = activity;
		inflater = LayoutInflater.from( activity );
		// The search header is inflated once here, and the same view is returned for position 0
		// each time it is built.
		searchView = inflater.inflate( R.layout.search_list_header_view, null );
		initDialog();
	}

	@Override
	public int getCount() {
		// One extra row for the header: a model of 5 items gives 6 rows.
		return model.getSize() + moveOffset;
	}

	@Override
	public int getViewTypeCount( ) {
		return IOrganItem.TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType( int position )
	{
	    if(position-moveOffset<0)
        {
            // -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so the ListView does not recycle the header as
            // an item row; item rows use the item's own type, 0 or 1, which stays below
            // TYPE_COUNT.
            return -1;
        }
        return model.getItem( position-moveOffset ).getType();
	}

	@Override
	public Object getItem( int position ) {
		if(position-moveOffset<0)
		{
			return null;
		}
		return model.getItem( position-moveOffset );
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}

    @Override
	public View getView( final int position,View convertView,ViewGroup parent ) {
	    if(convertView==null)
	    {
	        holder=new GroupHolder(  );
	        // Position 0 uses the pre-inflated header; its holder stays empty because header
	        // binding only touches searchBtn.
	        if(position-moveOffset<0)
	        {
	            convertView=searchView;
	            searchBtn=(Button)convertView.findViewById( R.id.refreshSearchBtn );	            
	            convertView.setTag( holder );
	        }
	        else
	        {
	            // Department rows get the chat-icon views and person rows get the remark and lever
	            // views. A recycled view keeps the holder built for its own layout, so the casts
	            // and field uses below depend on the same type always mapping to the same layout.
	            if(getItemViewType( position )==IOrganItem.DEPT_TYPE)
	            {
	                convertView=inflater.inflate( R.layout.organ_list_group_item,null );
	                holder.toChatLayout=(RelativeLayout)convertView.findViewById( R.id.organDeptCheckLayout );
	                holder.toChatIv=(ImageView)convertView.findViewById( R.id.organItemToChatIv );
	                holder.toChatIv.setImageResource(
	                        SkinManager.getInstance().getiSkin().getFeedCommentTextIconBg());
	                holder.organItemLayout=(RelativeLayout)convertView.findViewById( R.id.organItemLayout );
                    holder.organItemLayout.setPadding( 0, 0, 0, 0 );
	            }
	            else
	            {
	                convertView=inflater.inflate( R.layout.organ_list_person_item,null );
	                holder.remarkTv=(TextView)convertView.findViewById( R.id.organItemRemarkTv );
	                holder.groupLeverIv=(ImageView)convertView.findViewById( R.id.organItemGroupLeverIv );
	            }
                // These four views are looked up for both row layouts, so both layouts must
                // contain these ids.
                holder.selectChb=(CheckBox)convertView.findViewById( R.id.organItemChb );
                holder.contentLayout=(RelativeLayout)convertView.findViewById( R.id.organItemContentLayout );
	            holder.headPicIv=(ImageView)convertView.findViewById( R.id.organItemHeadPicIv );
	            holder.groupNameTv=(TextView)convertView.findViewById( R.id.organItemShownameTv );

	            convertView.setTag( holder );
	        }
	    }
	    else
	    {
	        holder=(GroupHolder)convertView.getTag();
	    }
		if ( position-moveOffset>= 0 ) {
			final IOrganItem item = model.getItem( position-moveOffset );
			
			// A new listener holding this row's position is bound on each call, so a recycled view
			// never acts on the row it showed before.
			ItemClickListener listener = new ItemClickListener(position);
			holder.contentLayout.setOnClickListener( listener  );
			
			if ( item.getType() == IOrganItem.DEPT_TYPE ) {
				OrganParent organItem = (OrganParent) item;
				organItem.setHeadPic( holder.headPicIv );
                organItem.isShowToChatIcon( holder.toChatLayout, 
                		holder.toChatIv, holder.headPicIv);
                
				// Only department rows put the listener on the chat layout, which is why toChat
				// can cast the item to OrganParent.
				holder.toChatLayout.setOnClickListener( listener );
				
			} else {
				OrganPerson person = (OrganPerson) item;
				// On person rows a tap on the head picture opens that person's details.
				holder.headPicIv.setOnClickListener( listener  );
				holder.headPicIv.setImageBitmap( person.getHeadPic( activity ) );
				person.resetSizeForRemarkName( person.getRemarkNotBracket(),
						holder.remarkTv, holder.groupNameTv );
				person.setLeverIv( holder.groupLeverIv );
			}
			holder.groupNameTv.setText( item.getName() );

			int px = INDENTATION ;

			int leve = item.lever;
			// Indentation grows with depth: with an INDENTATION of 10 px, an item at lever 2 gets
			// 20 px of left padding. The padding is set on every bind because the view may be
			// recycled from a row at another depth.
			int paddingLeft = px * leve;
			holder.contentLayout.setPadding( paddingLeft, 0, 0, 0 );
		} else {
			// The header listener is rebound on each call; searchBtn is the button found when the
			// header view was first built.
			searchBtn.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					
					activity.doSearchPerson();
				}
			} );
			convertView.setBackgroundResource( SkinManager.getInstance().
	                getiSkin().getOrganListPersonBg() );
		}

		return convertView;
	}

	private void initDialog() {
		// The non-cancelable progress dialog is created only once; it is only built here, and
		// showing and dismissing it happens through the public pd field.
		if(pd== null){
		    pd= new Dialog( activity,R.style.myDialogTheme );
			View view=activity.getLayoutInflater().inflate(R.layout.menu_progress_popwin,null);
			pd.setContentView(view);
			pd.setCancelable(false);
		}
	}
	

	/**
	 * Takes a model index, not an adapter position; items that are not persons are ignored.
	 */
	protected void viewPersonContact(int position) 
	{
		IOrganItem item=model.getItem( position );
		if(item.getType() == IOrganItem.PERSON_TYPE)
		{
			OrganPerson organPerson=(OrganPerson)item;
			Person person = organPerson.getPerson();
			
			// 查看人员信息
            ZzyUtil.toPersonInfo( activity, person.personId,0 );
		}
	}

	public class GroupHolder {
		public RelativeLayout contentLayout;
		public CheckBox   selectChb;
		public RelativeLayout organItemLayout;
		public RelativeLayout toChatLayout;
		public ImageView  headPicIv;
		public ImageView    toChatIv;
		public TextView   groupNameTv;
		public TextView   remarkTv;
		public ImageView groupLeverIv;
	}

	public void srollerToPosition( final int pos ) {
		listView.post( new Runnable() {
			@Override
			public void run() {
				if ( listView.getLastVisiblePosition()
						- listView.getFirstVisiblePosition() < getCount() ) {

					// smoothScrollToPosition(position, boundPosition) scrolls toward the last row
					// while keeping the requested item on screen, with pos shifted past the
					// header.
					listView.smoothScrollToPosition( getCount() - 1, pos+moveOffset );
				}

			}
		} );
	}

	public void srollerToSearchView( ) {
		listView.post( new Runnable() {
			@Override
			public void run() {
				if ( listView.getLastVisiblePosition()
						- listView.getFirstVisiblePosition() < getCount() ) {
					// Selecting row 0 brings the search header to the top.
					listView.setSelection( 0 );
					
				}

			}
		} );
	}

	public void addSameLeverItemAfterItem( IOrganItem iOrganItem, long targetItemId ) {		
	    if(targetItemId<0)
	    {
	        // A negative target id puts the new item first in the model, which is adapter position
	        // 1, just below the header.
	        model.addItem( 0,iOrganItem );
	    }
	    else
	    {
	        int position=model.getLastestSubChildPos( targetItemId );
	        // Otherwise the item goes directly after the position the model reports for the target
	        // id; a reported 4 inserts at index 5.
	        model.addItem( position+1,iOrganItem );
	    }
	}

	public void removeItemById( int id ) {
		IOrganItem item=getItemByItem( id );
		// An id that matches no item leaves the model unchanged.
		if(item!=null)
		{
			model.removeItem( item );
		}
	}
	/**
	 * Like addItem(int, IOrganItem), this takes a model index, not an adapter position.
	 */
	public void removeItem( int position ) {
		model.removeItem( position);
	}

	public void addItem( IOrganItem item ) {
		model.addItem( item );
	}
	
	public void addItem( int position,IOrganItem item ) {
		model.addItem(position,item);
	}
	
	public void addItems( List<IOrganItem> items ) {
		model.addAll( items );
	}

	public IOrganItem getItemByItem(int id ) {
		return model.getItemById( id );
	}
	
	public class ItemClickListener implements View.OnClickListener
	{
		private int position;

		public ItemClickListener(int position)
		{
			// Stores the model index, so adapter position 3 becomes index 2; every handler below
			// uses this shifted value.
			this.position = position-moveOffset;
		}
		@Override
		public void onClick( View view )
		{
			switch(view.getId())
			{
				case R.id.organDeptCheckLayout:
					// In custom-group mode, a user without multi-chat authority gets a notice
					// instead of the chat.
					if ( activity.type == CustomGroupActivity.TYPE_CUSTOM_GROUP &&
							!AuthorityManager.getAuthMulChat()  ) {
						activity.showAuthTipMulChat();
					} else {
						toChat();
					}
					break;
				case R.id.organItemContentLayout:
					clickItem();
					break;
				case R.id.organItemHeadPicIv:
					viewPersonContact( position );
					break;
			}
		}
		
		private void toChat()
		{
		    IOrganItem item=model.getItem( position );
			Intent intent = ( (OrganParent) item ).getChatIntent( activity );
			// Items such as OrganContactGroup and OrganFriendly return null, so tapping their chat
			// icon starts nothing.
			if ( intent != null ) {
				activity.startActivity( intent );
			}
		}

		private void clickItem( )
		{
		    IOrganItem item=model.getItem( position );
			if(item.getType() == IOrganItem.PERSON_TYPE)
			{
				viewPersonContact( position );
			}
			else
			{
				// Rows that are not persons decide what a click does, through the clickItem
				// overload that takes this adapter type.
				item.clickItem( CustomGroupListAdapter.this, model, position, activity );
			}
		}
	}
}
