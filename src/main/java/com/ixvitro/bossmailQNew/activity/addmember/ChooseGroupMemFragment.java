/*
 * Builds the member picker for one group inside ChooseChatMemberActivity. onCreateView inflates
 * the list, shows the activity's title progress and posts loadData to the view. loadData fills the
 * list through initData, calls onShow, then sends message 4 to the activity's handler. initData
 * picks the person source by type, wraps each person in an OrganPerson and hands the items to a
 * ChooseChatGroupMemAdapter, whose clicks mark the same Person objects.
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
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the members of one custom or regular group for selection, loading them on the main
 * thread after the view is created.
 */
public class ChooseGroupMemFragment extends ChooseFragment {
	private Button searchBtn;
	private ListView memLv;
	/**
	 * Starts empty so that a group id with no matching group leaves an empty list rather than
	 * null.
	 */
	private List<Person> persons = new ArrayList<Person>();
	/**
	 * Shared with the adapter, one OrganPerson per entry in persons.
	 */
	private List<IOrganItem> personsItem = new ArrayList<IOrganItem>();
	private long groupId;
	private View view;
	private int type;
	private ChooseChatGroupMemAdapter adapter;
	
	/**
	 * Both values are only read later, when initData runs.
	 */
	public ChooseGroupMemFragment(int type, long groupId){
		this.type = type;
		this.groupId = groupId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.choose_chat_mem_org_list_view, null);
		// Sets the inherited activity field that loadData and the adapter use, so the host must be
		// a ChooseChatMemberActivity.
		activity = (ChooseChatMemberActivity) getActivity();
		initWidget();
		activity.showTitlePro();
		// Posting defers the cache reads until after the view is returned, so the title progress
		// can appear first.
		view.post(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		});
		return view;
	}
	
	private void loadData(){
		initData();
		onShow();
		// Sent only after the adapter is in place and onShow has run.
		activity.mHandler.sendEmptyMessage(4);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void initWidget(){
		memLv = (ListView) view.findViewById(R.id.choose_chat_mem_org_list);
		searchBtn = (Button) view.findViewById(R.id.refreshSearchBtn);

	}
	
	private void initData(){
		BtnOnClickListener listener = new BtnOnClickListener();
		searchBtn.setOnClickListener(listener);
		
		// type 0 is a custom group, otherwise a regular group
		if (type == 0) {
			persons  = CustomGroupCache.getInstance().findPersonsByGid(groupId);
		}
		else{
			// If no group has this id, persons stays the empty initial list and the adapter shows
			// no rows.
			Group group = GroupCache.getInstance().findGroupById(groupId);
			if (group != null) {
				persons = group.getMemberPersonList();
			}
		}
		if (persons.size() > 0) {
			for (Person person : persons) {
				personsItem.add(new OrganPerson(person, 1));
			}
		}
		
		// The adapter gets personsItem itself, not a copy.
		adapter = new ChooseChatGroupMemAdapter(activity, personsItem);
		memLv.setAdapter(adapter);
	}
	
	private class BtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.refreshSearchBtn:
				break;
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
}
