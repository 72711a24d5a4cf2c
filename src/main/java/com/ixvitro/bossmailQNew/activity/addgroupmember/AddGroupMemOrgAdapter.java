/*
 * Adapter for the organization tree in the add-group-member screen, with checkboxes for choosing
 * departments and persons. Three header rows come first: search, the all-persons entry and the
 * organization item. Every later position maps to model index position minus the header count.
 * Checking or unchecking updates the shared GlobalData.chooseChatMemberNum, adds or removes head
 * pictures on the activity and sets the item's check flag. Batches above 500 persons run through
 * AddHeadPicAction under a progress dialog. Each change ends in refreshListView, which also
 * updates the activity's confirm button text.
 */
package com.ixvitro.bossmailQNew.activity.addgroupmember;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AddGroupMemberMainActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.adapter.CommonOrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.organization.adapter.OrganizationItemView;
import com.ixvitro.bossmailQNew.activity.organization.adapter.SearchItemView;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;
import com.ixvitro.bossmailQNew.custom.DialogAsyncTask;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class AddGroupMemOrgAdapter extends CommonOrganizationAdapter {

    private AddGroupMemberMainActivity activity;

    private SearchItemView searchItemView;

    private boolean selectMode;
    private SearchResultDialog dialog;

    public AddGroupMemOrgAdapter(AddGroupMemberMainActivity activity,
            ListView listView, OrganizationAdapterModel model) {
        super(model, activity, listView);
        this.activity = activity;
        // The inherited inflater must be set before the search row is inflated just below.
        this.inflater = LayoutInflater.from(activity);
        searchItemView = new SearchItemView(activity);
        searchItemView.inflateView(inflater);

        searchItemView.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddGroupMemOrgAdapter.this.activity.doSearchPerson();
            }
        });
        // The order of insertion fixes the header positions at 0, 1 and 2.
        headItems.add(searchItemView);
        headItems.add(new AddGroupMemAllPersonItemView(activity));
        headItems.add(new OrganizationItemView(context));
        selectMode = true;
    }

    /**
     * Updates the activity's confirm button text before redrawing the rows.
     */
    public void refreshListView() {
        activity.setConfirmBtnString();
        notifyDataSetChanged();
    }

    /**
     * Flips the cached Person only when it is found and currently checked; the list is refreshed
     * either way.
     */
    public void setUnCheck(long personId) {
        Person person = PersonCache.getPersonById(personId);
        if ((person != null) && person.isCheck) {
            person.setCheck(false);
        }
        refreshListView();
    }

    public void setCheck(long personId) {
        Person person = PersonCache.getPersonById(personId);
        if ((person != null) && !person.isCheck) {
            person.setCheck(true);
        }
        refreshListView();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // 头部项不显示选择框，点击没有响应的事件
        if (position < getHeadItemsCount()) {
            return view;
        }

        IOrganItem iOrganItem;
        // The header count is subtracted, so with three headers list position 3 shows model item
        // 0.
        iOrganItem = model.getItem(position
                - getHeadItemsCount());
        holder.selectChb.setVisibility(View.VISIBLE);
        holder.selectChb.setChecked(iOrganItem.isCheck());// 根据数据对象的isCheck()显示

        // One listener per bound row, capturing its list position for both the checkbox and the
        // row.
        View.OnClickListener onClickListener = new OnAddClickListener(position);

        if (iOrganItem.getType() == IOrganItem.PARENT) { // 如果为组织结构
            OrganParent organizeParent = (OrganParent) iOrganItem;
            // A department with no members, or one marked disabled, cannot be toggled.
            if (organizeParent.getAllCount() == 0
                    || !organizeParent.isEnable()) {
                holder.selectChb.setEnabled(false);// 组的选择框checkbox不使能
            } else {
                holder.selectChb.setEnabled(true);
            }
        } else {
            // Only person rows get the whole-row click; department rows react to the checkbox
            // alone.
            holder.contentLayout.setOnClickListener(onClickListener);
            OrganPerson person = (OrganPerson) iOrganItem;
            if (!person.isEnable()) {
                holder.selectChb.setEnabled(false);
            } else {
                holder.selectChb.setEnabled(true);
            }
        }

        holder.selectChb.setOnClickListener(onClickListener);

        return view;
    }

    private class OnAddClickListener implements View.OnClickListener {

        private int position;

        public OnAddClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The view id decides the path: the checkbox carries its new state, while a row tap
            // toggles the item's own check flag.
            switch (v.getId()) {
            case R.id.organItemChb:
                // 选中或者取消按钮触发
                IOrganItem item = model
                        .getItem(position - getHeadItemsCount());
                CheckBox cb = (CheckBox) v;
                boolean isChecked = cb.isChecked();

                if (item.getType() == IOrganItem.PARENT) {
                    // 部门
                    OrganParent organizationParent = (OrganParent) item;
                    List<Long> personIdList = new ArrayList<Long>();
                    if (isChecked) {
                        // 要增加的人数

                        int addCount = organizationParent.getAllCount()
                                - organizationParent.getCheckCount();

                        // 是否超过选择上限
                        if (doCheckIsFull(addCount)) {
                            // The click has already checked the box, so it is reverted when the
                            // limit would be exceeded.
                            cb.setChecked(false); // 需要将多余的选中进行取消
                            refreshListView();
                            break;
                        }
                        // Counted before the head pictures are added, in the async branch as well.
                        GlobalData.chooseChatMemberNum += addCount;

                        personIdList = organizationParent.getAllUnCheckedIds();
                        // Above 500 persons the work moves to a DialogAsyncTask with a
                        // non-cancelable progress dialog, and AddHeadPicAction then sets the
                        // department's check flag.
                        if (addCount > 500) {
                            AddHeadPicAction addHeadPicAction = new AddHeadPicAction(
                                    activity, personIdList, true, item,
                                    cb.isChecked(), AddGroupMemOrgAdapter.this);
                            initDialog();
                            new DialogAsyncTask(pd, addHeadPicAction)
                                    .execute(0);
                        } else {
                            activity.addHeadPics(personIdList);
                            activity.refreshHeadAdapter();
                            organizationParent.setCheck(cb.isChecked());
                        }
                    } else {
                        // Removal subtracts all members minus the disabled ones, not the checked
                        // count that was used when adding.
                        GlobalData.chooseChatMemberNum -= (organizationParent
                                .getAllCount() - organizationParent
                                .getUnableCount());
                        personIdList = organizationParent.getAllCheckedIds();
                        // Same 500 threshold, here measured on the checked ids being removed.
                        if (personIdList.size() > 500) {
                            AddHeadPicAction addHeadPicAction = new AddHeadPicAction(
                                    activity, personIdList, false, item,
                                    cb.isChecked(), AddGroupMemOrgAdapter.this);
                            initDialog();
                            new DialogAsyncTask(pd, addHeadPicAction)
                                    .execute(0);
                        } else {
                            activity.delHeadPics(personIdList);
                            activity.refreshHeadAdapter();
                            organizationParent.setCheck(cb.isChecked());
                        }
                    }
                    refreshListView();
                } else {
                    // 人员
                    if (isChecked) {
                        if (doCheckIsFull(1)) {
                            cb.setChecked(false); // 需要将多余的选中进行取消
                            refreshListView();
                            break;
                        }
                        GlobalData.chooseChatMemberNum++;
                        activity.addHeadPic(item.getId());
                    } else {
                        GlobalData.chooseChatMemberNum--;
                        activity.delHeadPic(item.getId());
                    }
                    // Reached only when the limit did not block the change, so the item follows
                    // the checkbox state.
                    item.setCheck(cb.isChecked());
                    refreshListView();
                }
                break;

            case R.id.organItemContentLayout:
                // 这里是单击项触发事件
                IOrganItem organItem = model
                        .getItem(position - getHeadItemsCount());
                // Disabled items ignore row taps. An unchecked item is checked only if one more
                // person fits under the limit; otherwise only the toast from doCheckIsFull
                // appears.
                if (organItem.isEnable()) {
                    if (!organItem.isCheck()) {
                        if (!doCheckIsFull(1)) { // 超过上限 不能添加
                            GlobalData.chooseChatMemberNum++;
                            activity.addHeadPic(organItem.getId());
                            organItem.setCheck(!organItem.isCheck());
                        }
                    } else {
                        GlobalData.chooseChatMemberNum--;
                        activity.delHeadPic(organItem.getId());
                        organItem.setCheck(!organItem.isCheck());
                    }
                    refreshListView();
                }

            // Row taps fall through into this case, which just leaves the switch.
            default:
                break;
            }
        }

        // 判断选择人数是否已满，已有 + 已选择 >= 上限
        private boolean doCheckIsFull(int selectedNum) {
            // The limit is 1000, or 200 when the activity type is 0, and the total with the new
            // persons must stay at most limit minus 1. Example: type 0 with hadChooseMember 150
            // and 48 chosen; adding 1 gives 199 and passes, while adding 2 gives 200 and is full.
            int personLimit = 1000;
            if (activity.type == 0) {
                personLimit = 200;
            }
            if ((activity.hadChooseMember + GlobalData.chooseChatMemberNum + selectedNum) > (personLimit-1)) {
                if (activity.type == 0) {
                    // The toast text also depends on the activity type.
                    AndroidUtil.showShortToast_All(activity,
                            R.string.add_custom_mem_over_num);
                } else {
                    AndroidUtil.showShortToast_All(activity,
                            R.string.add_group_mem_over_num);
                }
                return true;
            } else {
                return false;
            }
        }

    }

    public void setItemList(List<IOrganItem> itemList) {
        model.setItemList(itemList);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Does nothing while no search dialog has been assigned.
     */
    public void clearSearchEt() {
        if (dialog != null) {
            dialog.clearKey();
        }
    }

    private Dialog pd;

    /**
     * Created lazily once and reused for every later bulk operation; the user cannot cancel it.
     */
    private void initDialog() {
        if (pd == null) {
            pd = new Dialog(context, R.style.myDialogTheme);
            View dialogLay = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.menu_progress_popwin, null);
            pd.setContentView(dialogLay);
            pd.setCancelable(false);
        }
    }

    /**
     * The search header row, from which the fragment fetches its search button.
     */
    public View getSearchView() {
        return searchItemView.getView();
    }

}
