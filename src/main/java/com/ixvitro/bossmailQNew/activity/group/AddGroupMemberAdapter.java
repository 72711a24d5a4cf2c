/*
 * List adapter for picking members to add to a group, built on the organization tree adapter. It
 * shows a checkbox on every item row and enables it from the item's own state. checkNum is a
 * running count of selected people, which the hosting activity reads through getCheckNum and is
 * told about through refreshListView. Clicks on a row or checkbox go to OnAddClickListener, which
 * updates checkNum before changing the item's check state. Departments with many members are
 * checked on a background task behind a progress dialog that cannot be cancelled.
 */
package com.ixvitro.bossmailQNew.activity.group;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AddGroupMemberActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.custom.DialogAsyncTask;
import com.ixvitro.bossmailQNew.daction.DialogAsyncAction;
import com.ixvitro.bossmailQNew.daction.SetCheckAction;

import java.util.ArrayList;
import java.util.List;

public class AddGroupMemberAdapter extends OrganizationAdapter {

	public static final int WORK_GROUP_MAX_COUNT = 1000;
	public static final int CUSTOM_GROUP_MAX_COUNT = 200;
	private AddGroupMemberActivity activity;
	private int type;
	/**
	 * Number of selected people. The caller seeds it, every click changes it, and refreshListView
	 * then lets the activity redraw its confirm button from it.
	 */
	private int checkNum;
	private Dialog progressDialog;

	public AddGroupMemberAdapter(AddGroupMemberActivity context,
			ListView parentView, int type, int checkNum) {
		// No data is passed to the superclass. An empty model is installed right after this call
		// and filled later through setItemList.
		super(null, context, parentView, false, false);
		model = new OrganizationAdapterModel(new ArrayList<IOrganItem>());
		activity = context;
		this.type = type;
		this.checkNum = checkNum;

		initDialog();
	}

	/**
	 * 初始化progressDialog
	 */
	private void initDialog() {
		if (progressDialog == null) {
			// A single dialog that cannot be cancelled, reused by every large batch check below.
			progressDialog = new Dialog(context, R.style.myDialogTheme);
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			View layout = inflater.inflate(R.layout.menu_progress_popwin, null);
			progressDialog.setContentView(layout);
			progressDialog.setCancelable(false);
		}
	}

	public int getCheckNum() {
		return checkNum;
	}

	/**
	 * Moves checkNum up by one, then refreshes both the list and the confirm button.
	 */
	public void getAddCheckNum() {
		++checkNum;
		refreshListView();
	}

	public void getRemoveCheckNum() {
		--checkNum;
		refreshListView();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Rows below moveOffset belong to the superclass and get no checkbox. The model index is
		// the row position minus moveOffset, so position 3 with an offset of 1 reads item 2.
		if (position - moveOffset >= 0) {
			IOrganItem item = model.getItem(position - moveOffset);
			holder.selectChb.setVisibility(View.VISIBLE);
			holder.selectChb.setChecked(item.isCheck());

			// A fresh listener is made on each bind so that it holds the position this recycled
			// view now shows.
			OnAddClickListener cListener = new OnAddClickListener(position);

			// Type 1 items are OrganParent. Their checkbox is enabled only when the parent has at
			// least one member and is itself enabled, and this holds for either value of type.
			if (item.getType() == 1) {
				OrganParent op = (OrganParent) item;
				if (type == 0) {
					if (op.getAllCount() != 0 && op.isEnable()) {
						holder.selectChb.setEnabled(true);
					} else {
						holder.selectChb.setEnabled(false);
					}
				} else {
					if (op.getAllCount() != 0 && op.isEnable()) {
						holder.selectChb.setEnabled(true);
					} else {
						holder.selectChb.setEnabled(false);
					}
				}
			} else {
				OrganPerson op = (OrganPerson) item;
				// A disabled person can be neither checked nor tapped, so both the checkbox and
				// the row stop taking input.
				if (op.isEnable() == false) {
					holder.selectChb.setEnabled(false);
					holder.contentLayout.setClickable(false);
					holder.contentLayout.setEnabled(false);
				} else {
					holder.selectChb.setEnabled(true);
					holder.contentLayout.setEnabled(true);
					holder.contentLayout.setClickable(true);
	
					holder.contentLayout.setOnClickListener(cListener);
				}
			}

			holder.selectChb.setOnClickListener(cListener);
		}
		return view;
	}

	public void setItemList(List<IOrganItem> itemList) {
		model.setItemList(itemList);
	}

	public void refreshListView() {
		activity.setConfirmBtnString();
		notifyDataSetChanged();
	}

	/**
	 * 选择-选项监听事件
	 * 
	 *
	 */
	private class OnAddClickListener implements View.OnClickListener {
		private int position;

		public OnAddClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			boolean isItemChecked = false;
			IOrganItem item = null;
			OrganParent op = null;
			CheckBox chb = null;
			IOrganItem currentItem;
			boolean isCurItemChecked;
			switch (v.getId()) {
			// Tapping the row toggles one person and moves checkNum by one in the matching
			// direction.
			case R.id.organItemContentLayout: {
				currentItem = model.getItem(position - moveOffset);

				isCurItemChecked = currentItem.isCheck();

				if (isCurItemChecked == false) {
					checkNum++;
				} else {
					checkNum--;
				}
				currentItem.setCheck(!isCurItemChecked ? true : false);
				refreshListView();
				break;
			}
			case R.id.organItemChb:
				item = model.getItem(position - moveOffset);
				chb = (CheckBox) v;
				// The checkbox has already flipped before onClick runs, so isChecked is the new
				// state.
				isItemChecked = chb.isChecked();

				if (item.getType() == 1) {
					op = (OrganParent) item;

					if (isItemChecked == true) {
						// Checking a parent adds only the members not yet checked. For example, 10
						// members with 3 already checked gives +7.
						checkNum += op.getAllCount() - op.getCheckCount(); 
					} else {
						// Unchecking a parent removes every member except the disabled ones. For
						// example, 10 members with 2 unable gives -8.
						checkNum -= op.getAllCount() - op.getUnableCount(); 
					}

					// Above 500 members, the check runs in SetCheckAction on a DialogAsyncTask
					// while the progress dialog shows. Smaller parents are set directly on the UI
					// thread, and the list is then refreshed.
					if (op.getAllCount() > 500) {
						DialogAsyncAction action = new SetCheckAction(item,
								isItemChecked, AddGroupMemberAdapter.this);
						DialogAsyncTask task = new DialogAsyncTask(
								progressDialog, action);
						task.execute(0);
					} else {
						op.setCheck(isItemChecked);
						refreshListView();
					}
				} else {
					if (isItemChecked == true) {
						checkNum++;
					} else {
						checkNum--;
					}
					item.setCheck(isItemChecked);
					refreshListView();
				}
				break;
			default:
				break;
			}
		}
	};

}
