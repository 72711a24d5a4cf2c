/*
 * Feeds the organization list on the add-chat-member screen with selectable rows, building on
 * OrganizationAdapter's row rendering by adding checkboxes, enable rules and click handling. Each
 * check or uncheck updates the item and the shared GlobalData.chooseChatMemberNum counter
 * together, then refreshListView updates the activity's confirm button and redraws. The search
 * button slides the activity's root layout up by the title's height, opens a SearchResultDialog
 * backed by AddGroupMemSearchAdapter once the slide ends, and slides back when that dialog is
 * cancelled. Screen access goes through the static AddChatMemberMainActivity.instance, so that
 * activity must exist while this adapter is used.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AddChatMemberMainActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;
import com.ixvitro.bossmailQNew.custom.DialogAsyncTask;
import com.ixvitro.bossmailQNew.daction.DialogAsyncAction;
import com.ixvitro.bossmailQNew.daction.SetCheckAction;
import com.ixvitro.bossmailQNew.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class AddMemberAdapter extends OrganizationAdapter {
	/**
	 * Passed on to each search adapter that the search button creates; nothing else here reads it.
	 */
	private Handler handler;
	private boolean selectMode;
	/**
	 * Created anew on every search button click and null until the first click, so clearSearchEt
	 * must not run before then.
	 */
	private SearchResultDialog dialog;
	/**
	 * Non-cancellable progress dialog, built once, that DialogAsyncTask shows while a large group
	 * is checked in the background.
	 */
	private Dialog pd;

	public AddMemberAdapter(Context context, ListView parentView, Handler handler) {
		// The superclass gets no model, so an empty one is made here and setItemList fills it
		// later.
		super(null, context, parentView, true, false);
		this.handler = handler;
		model = new OrganizationAdapterModel(new ArrayList<IOrganItem>());
		selectMode = true;
		initDialog();
	}
	
	/**
	 * Casts the context to Activity to reach its layout inflater, so the adapter must be built
	 * with an Activity context; the null check keeps a single dialog.
	 */
	private void initDialog(){
		if (pd == null) {
			pd = new Dialog(context, R.style.myDialogTheme);
			View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.menu_progress_popwin,null);
			pd.setContentView(layout);
			pd.setCancelable(false);
		}
	}
	
	/**
	 * Called after every check change so the confirm button's text follows the counter.
	 */
	public void refreshListView(){
		AddChatMemberMainActivity.instance.setConfirmBtnString();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		// Rows before moveOffset are not model items and keep the superclass look; from there on
		// the model index is position minus moveOffset, e.g. offset 1 and position 3 read item 2.
		if (position - this.moveOffset >= 0) {
			IOrganItem item = this.model.getItem(position - this.moveOffset);
			holder.selectChb.setVisibility(View.VISIBLE);
			holder.selectChb.setChecked(item.isCheck());
			
			View.OnClickListener cListener = new OnAddClickListener(position);
			// Type 1 items are groups; a group with no members or that is disabled gets a
			// greyed-out checkbox, and every other type is cast to OrganPerson.
			if (item.getType() == 1) {
				OrganParent op = (OrganParent) item;
				if (op.getAllCount() == 0 || !op.isEnable()) {
					holder.selectChb.setEnabled(false);
				} else {
					holder.selectChb.setEnabled(true);
				}
			} else {
				
				if (!((OrganPerson) (item)).isEnable()) {
					holder.selectChb.setEnabled(false);
				} else {
					holder.selectChb.setEnabled(true);
				}
				
				// Only person rows react to a tap on the whole row; group rows change only through
				// their checkbox.
				holder.contentLayout.setOnClickListener(cListener);
			}
			holder.selectChb.setOnClickListener(cListener);
				
		}
		// Set on every getView call, so the search button always holds a fresh listener.
		searchBtn.setOnClickListener(new SearchClickListener());
		return view;
	}
	
	/**
	 * Replaces the model's list without redrawing; call refreshListView or notifyDataSetChanged
	 * afterwards.
	 */
	public void setItemList(List<IOrganItem> itemList) {
		model.setItemList(itemList);
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}
	
	public void clearSearchEt(){
		dialog.clearKey();
	}
	
	private class SearchClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.refreshSearchBtn:
				// The title height read at click time drives both slides and every layout offset,
				// so they all move by the same amount.
				final int height = AddChatMemberMainActivity.instance.titleLayout.getHeight();
				TranslateAnimation ani = new TranslateAnimation(0, 0, 0, -height);
				ani.setDuration(500);
				// fillAfter keeps the root drawn in its raised spot until onAnimationEnd clears
				// the transform.
				ani.setFillAfter(true);
				TranslateAnimation ani2 = new TranslateAnimation(0, 0, -height, 0);
				ani2.setDuration(200);
				AddChatMemberMainActivity.instance.rootLayout.startAnimation(ani);
				dialog = new SearchResultDialog(AddChatMemberMainActivity.instance);
				dialog.setAdapter(new AddGroupMemSearchAdapter(AddChatMemberMainActivity.instance, true, handler));
				dialog.setOnCancelListener(new OnSearDialogCancelListener(height, ani2));
				// Slide the title away, then show the search dialog in its place
				ani.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Drops the kept transform, hides the title and shifts the root down by
						// the same height before the dialog appears.
						AddChatMemberMainActivity.instance.rootLayout.setAnimation(null);
						AddChatMemberMainActivity.instance.titleLayout.setVisibility(View.GONE);
						AddChatMemberMainActivity.instance.rootLayout.offsetTopAndBottom(height);
						dialog.show();
					}
				});
				ani2.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Together with the upward shift in onCancel this nets the root back to
						// zero offset, and the title is laid out again.
						AddChatMemberMainActivity.instance.rootLayout.offsetTopAndBottom(height);
						AddChatMemberMainActivity.instance.titleLayout.requestLayout();
					}
				});
				break;
			}
		}
		
	}
	
	private class OnSearDialogCancelListener implements DialogInterface.OnCancelListener{
		private int height;
		private TranslateAnimation animation;
		
		public OnSearDialogCancelListener(int height, TranslateAnimation animation){
			this.height = height;
			this.animation = animation;
		}
		
		/**
		 * Shifts the root up by the height, starts the slide from -height back to 0, and shows the
		 * title again.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			AddChatMemberMainActivity.instance.rootLayout.offsetTopAndBottom(-height);
			AddChatMemberMainActivity.instance.rootLayout.startAnimation(animation);
			AddChatMemberMainActivity.instance.titleLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Holds the list row index; moveOffset is subtracted again at click time to find the model
	 * item.
	 */
	private class OnAddClickListener implements View.OnClickListener{
		private int position;
		 public OnAddClickListener(int position){
			 this.position = position;
		 }
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only person rows get this listener on their content layout, so the cast holds; a
			// disabled person is ignored and the counter moves by one toward the new state before
			// the flag flips.
			case R.id.organItemContentLayout:
				IOrganItem iItem = model.getItem(position - moveOffset);
				if (!((OrganPerson) iItem).isEnable()) {
					break;
				}
				boolean isCheck = iItem.isCheck();
				if (!isCheck) {
					GlobalData.chooseChatMemberNum++;
				}else{
					GlobalData.chooseChatMemberNum--;
				}
				iItem.setCheck(!iItem.isCheck());
				refreshListView();
				break;
			case R.id.organItemChb:
				IOrganItem item = model.getItem(position - moveOffset);
				// The CheckBox has already toggled when onClick runs, so this is the new state.
				boolean isItemChecked = ((CheckBox)v).isChecked();
				if (item.getType() == 1) {
					OrganParent op = (OrganParent) item;
					if ( isItemChecked ){
						// Checking a group adds its members not yet checked, e.g. 10 members with
						// 3 checked adds 7; unchecking removes all but the unable ones, e.g. 10
						// members with 2 unable removes 8.
						GlobalData.chooseChatMemberNum += (op.getAllCount()-op.getCheckCount());
					}else{
						GlobalData.chooseChatMemberNum -= (op.getAllCount()-op.getUnableCount());
					}
					// Large groups are (un)checked in the background behind a progress dialog
					if (op.getAllCount() > 500) {
						// The adapter is handed to the action, and unlike the small-group branch
						// this path does not call refreshListView itself.
						DialogAsyncAction action = new SetCheckAction(item, ((CheckBox) v).isChecked(), AddMemberAdapter.this);
						DialogAsyncTask task = new DialogAsyncTask(pd, action);
						task.execute(0);
					}else{
						op.setCheck(((CheckBox) v).isChecked());
						refreshListView();
					}
				}else{
					// A person checkbox moves the counter by one, following the new state.
					if ( isItemChecked ){
						GlobalData.chooseChatMemberNum++;
					}else{
						GlobalData.chooseChatMemberNum--;
					}
					item.setCheck(((CheckBox) v).isChecked());
					refreshListView();
				}
				
				break;

			default:
				break;
			}
		}
		
	}

}
