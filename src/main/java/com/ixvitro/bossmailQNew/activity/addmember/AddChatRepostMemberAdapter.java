/*
 * Backs a checkable organization list for picking chat members. The inherited adapter builds each
 * row, and this class then shows the row's checkbox, syncs it with the item's check state and
 * wires it to a listener that knows the row position. Department rows (type 1) pass a check on to
 * their members. When the department holds more than 500 people, that runs as a background task
 * behind a progress dialog. Person rows toggle only when the person is enabled. The model starts
 * with an empty list and is filled through setItemList.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.adapter.CommonOrganizationAdapter;
import com.ixvitro.bossmailQNew.custom.DialogAsyncTask;
import com.ixvitro.bossmailQNew.daction.SetCheckAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊成员添加
 */
public class AddChatRepostMemberAdapter extends CommonOrganizationAdapter{
    /**
     * Set to true in the constructor and otherwise only read and written through the accessors
     * below.
     */
    private boolean selectMode;//默认是多选
    /**
     * Progress dialog passed to DialogAsyncTask when a large department is checked; created once
     * by initDialog.
     */
    private Dialog pd;

    public AddChatRepostMemberAdapter(Context context, ListView list) {
        // The superclass is given a null model, and a model over an empty list is assigned right
        // after, so model is not null once construction ends.
        super(null, context, list);
        model = new OrganizationAdapterModel(new ArrayList<IOrganItem>());
        selectMode = true;
        initDialog();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View rootView= super.getView(position, contentView, parent);
        // The inherited holder is used after super.getView has run for this same position.
        IOrganItem structData = model.getItem(position);
        holder.selectChb.setVisibility(View.VISIBLE);
        holder.selectChb.setChecked(structData.isCheck());
        // A new listener per bind captures this row's position and replaces whatever listener the
        // recycled view had for its earlier row.
        OnAddClickListener onAddClickListener=new OnAddClickListener(position);
        if(structData.getType() == 1){
            OrganParent organParent = (OrganParent) structData;
            // The department keeps a reference to this row's checkbox.
            organParent.setCheckBox(holder.selectChb);
        }else{
            OrganPerson person = (OrganPerson) structData;
            // Both enabled states are set explicitly because row views are recycled, and a
            // disabled state left by an earlier person would otherwise carry over.
            if(!person.isEnable()){
                holder.selectChb.setEnabled(false);
            }else {
                holder.selectChb.setEnabled(true);
            }
        }
        holder.contentLayout.setOnClickListener(onAddClickListener);
        holder.selectChb.setOnClickListener(onAddClickListener);

        return rootView;
    }
    private class OnAddClickListener implements View.OnClickListener{

        private int position;
        public OnAddClickListener(int position ){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.organItemContentLayout:
                    IOrganItem item = model.getItem(position);
                    // Any non-zero type is handled as a department here; a person row flips its
                    // check only when the person is enabled.
                    if(item.getType() != 0){
                        OrganParent organParent = (OrganParent)item;
                        organParent.checkClickItem(AddChatRepostMemberAdapter.this,model,position,context);
                    }else{
                        if(((OrganPerson) item).isEnable()){
                            item.setCheck(!item.isCheck());
                            notifyDataSetChanged();
                        }
                    }
                    break;
                case R.id.organItemChb:
                    item = model.getItem(position);
                    if(item.getType() == 1){
                        OrganParent organParent = (OrganParent)item;
                        // 人数较多时在后台勾选，并显示进度对话框
                        if(organParent.getAllCount() > 500){
                            SetCheckAction action = new SetCheckAction(item, ((CheckBox) v).isChecked(), AddChatRepostMemberAdapter.this);
                            DialogAsyncTask dialogAsyncTask = new DialogAsyncTask(pd, action);
                            dialogAsyncTask.execute(new Integer[]{0});
                        }else{
                            organParent.setCheck(((CheckBox) v).isChecked());
                            notifyDataSetChanged();
                        }
                    }else{
                        item.setCheck(((CheckBox) v).isChecked());
                        notifyDataSetChanged();
                    }
                    break;
            }
        }

    }
    private void initDialog(){
        if(pd == null){
            pd = new Dialog(context,R.style.myDialogTheme);
            // context must be an Activity, otherwise this cast throws ClassCastException.
            View view = ((Activity)context).getLayoutInflater().inflate(R.layout.menu_progress_popwin, null);
            pd.setContentView(view);
            // Not cancelable, so the back key does not close the dialog while a background check
            // is running.
            pd.setCancelable(false);
        }
    }

    public void setItemList(List<IOrganItem> data){
        model.setItemList(data);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
}
