/*
 * Bulk head-picture change run by DialogAsyncTask. doAction adds or removes all the given person
 * ids on the activity and then sets the item's check flag. doAferAction refreshes the activity's
 * head list and then the adapter.
 */
package com.ixvitro.bossmailQNew.activity.addgroupmember;

import android.widget.BaseAdapter;

import com.ixvitro.bossmailQNew.activity.AddGroupMemberMainActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.daction.DialogAsyncAction;

import java.util.ArrayList;
import java.util.List;

public class AddHeadPicAction implements DialogAsyncAction {

    private AddGroupMemberMainActivity activity;
    private List<Long> changeHeadIds = new ArrayList<Long>(); // 需要添加或者删除头像的person对象ID的集合
    private boolean isAdd = false; // true添加头像，false删除头像
    private IOrganItem item;
    /**
     * State applied to the item once the head pictures have been changed.
     */
    private boolean isCheck;
    /**
     * Notified in doAferAction, after the head adapter has been refreshed.
     */
    private BaseAdapter adapter;

    public AddHeadPicAction(AddGroupMemberMainActivity activity,
            List<Long> changeHeadIds, boolean isAdd, IOrganItem item,
            boolean isCheck, BaseAdapter adapter) {
        this.activity = activity;
        this.changeHeadIds = changeHeadIds;
        this.isAdd = isAdd;
        this.item = item;
        this.isCheck = isCheck;
        this.adapter = adapter;
    }

    // 在此处添加或删除头像
    @Override
    public void doAction() {
        if (isAdd) {
            activity.addHeadPics(changeHeadIds);
        } else {
            activity.delHeadPics(changeHeadIds);
        }
        item.setCheck(isCheck);
    }

    // 刷新头像列表和adapter
    @Override
    public void doAferAction() {
        activity.refreshHeadAdapter();
        adapter.notifyDataSetChanged();
    }

}
