/*
 * Builds the organization page of the chat member chooser synchronously on the main thread.
 * onCreateView inflates the list, creates the organization model, wraps its struct list in an
 * adapter model and attaches a ChooseOrgAdapter. The adapter's search view supplies the search
 * button, whose click is passed to the activity. Check-state changes reach the adapter through
 * changeItemToCheck and changeItemToUnCheck.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationModel;

/**
 * Organization-tree page of the chat member chooser, with the group, custom group and all-contacts
 * entries above the tree. Its view and adapter are built synchronously in onCreateView.
 */
public class ChooseOrgFragment extends ChooseFragment {

	private View view;
	private ListView organLv;
	private ChooseOrgAdapter adapter;
	private OrganizationModel model;
	private OrganizationAdapterModel listModel;
	private Button searchBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.choose_chat_mem_org_list_view, null);
		activity = (ChooseChatMemberActivity) getActivity();
		// Must come before initData, which hands organLv to the adapter.
		initWidget();
		initData();
		onShow();
		return view;
	}

	public void changeItemToUnCheck(long personId) {
		adapter.setUnCheck(personId);
	}

	public void changeItemToCheck(long personId) {
		adapter.setCheck(personId);
	}

	/**
	 * Only redraws the rows; the adapter's data is not rebuilt.
	 */
	public void refreshView() {
		adapter.notifyDataSetChanged();
	}

	private void initWidget() {
		organLv = (ListView) view.findViewById(R.id.choose_chat_mem_org_list);
	}

	private void initData() {
		model = new OrganizationModel(null, null, true);
		listModel = new OrganizationAdapterModel(model.getStructList());
		adapter = new ChooseOrgAdapter(activity, organLv, listModel);
		// The search button belongs to the adapter's own search view, not to the fragment layout,
		// so it is looked up there.
		searchBtn = (Button) adapter.getSearchView().findViewById(R.id.refreshSearchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.doSearchPerson();
			}
		});
		organLv.setAdapter(adapter);
	}
}
