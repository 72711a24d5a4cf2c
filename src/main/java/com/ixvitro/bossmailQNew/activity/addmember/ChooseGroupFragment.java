/*
 * Builds the group page of the chat member chooser off the main thread. onCreateView shows the
 * activity's dialog and starts a worker thread. That thread creates the group model and list
 * model, then posts LOAD_DATA_OVER to a handler on the main looper, which builds the adapter and
 * attaches it to the list. The worker thread hides the dialog after the message is sent.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;

//群组
public class ChooseGroupFragment extends ChooseFragment {

	private static final int LOAD_DATA_OVER = 1;

	private ChooseGroupAdapter adapter;
	private OrganizationAdapterModel listModel;

	/**
	 * Built on the activity's main looper, so the adapter is created and set on the UI thread, not
	 * on the loading thread.
	 */
	private LoadHandler handler;
	private View view;
	private ListView groupLv;

	private ChooseGroupModel model;

	/**
	 * Shows the progress dialog, then builds the list data on a worker thread.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.choose_chat_mem_org_list_view, null);
		activity = (ChooseChatMemberActivity) getActivity();
		// Must run before the thread starts, because initData posts its message through handler.
		initWidget();
		activity.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}).start();
		return view;
	}

	/**
	 * adapter exists only after LOAD_DATA_OVER has been handled; check-state changes are forwarded
	 * to it by id.
	 */
	public void changeItemToUnCheck(long id) {
		adapter.setUnCheck(id);
	}

	public void changeItemToCheck(long id) {
		adapter.setCheck(id);
	}

	private void loadData() {
		initData();
		onShow();
		activity.hideDialog();
	}

	private void initWidget() {
		handler = new LoadHandler(activity.getMainLooper());
		groupLv = (ListView) view.findViewById(R.id.choose_chat_mem_org_list);
	}

	private void initData() {
		model = new ChooseGroupModel(activity);
		listModel = new OrganizationAdapterModel(model.getStructList());
		// Signals the main thread that listModel is ready for the adapter.
		handler.sendEmptyMessage(LOAD_DATA_OVER);
	}

	private class LoadHandler extends Handler {
		public LoadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOAD_DATA_OVER:
					adapter = new ChooseGroupAdapter(listModel, activity, groupLv);
					groupLv.setAdapter(adapter);
					break;
				default:
					break;
			}
		}
	}
}
