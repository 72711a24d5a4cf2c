/*
 * Organization-tree tab of the add-group-member screen. onCreateView inflates the layout and takes
 * the hosting activity. It then builds an OrganizationModel and its adapter model synchronously,
 * wires the search button and calls onShow. changeItemToCheck, changeItemToUnCheck and refreshView
 * forward to the adapter, so they need onCreateView to have run.
 */
package com.ixvitro.bossmailQNew.activity.addgroupmember;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AddGroupMemberMainActivity;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationModel;

public class AddGroupMemOrgFragment extends AddGroupMemFragment {

    private View view;
    private ListView organLv;
    private AddGroupMemOrgAdapter adapter;
    private OrganizationModel model;
    private OrganizationAdapterModel listModel;
    private Button searchBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied.
        view = inflater.inflate(R.layout.choose_chat_mem_org_list_view, null);
        // Assigned before initData, because both the model choice and the adapter read the
        // activity.
        activity = (AddGroupMemberMainActivity) getActivity();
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

    public void refreshView() {
        adapter.notifyDataSetChanged();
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

    private void initWidget() {
        organLv = (ListView) view.findViewById(R.id.choose_chat_mem_org_list);
    }

    private void initData() {

        if (activity.type == 0 || activity.getGroupId() > 20000L) { // 显示已开通的企业用户
            model = new OrganizationModel(null, null, true);
        } else {
            model = new OrganizationModel(null, null, false);
        }

        listModel = new OrganizationAdapterModel(model.getStructList());
        adapter = new AddGroupMemOrgAdapter(activity, organLv, listModel);
        // The search button lives in the adapter's search header row, so the adapter must exist
        // before this lookup; its click opens the activity's person search.
        searchBtn = (Button) adapter.getSearchView().findViewById(R.id.refreshSearchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.doSearchPerson();
            }
        });
        organLv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
