/*
 * Searches people by text and shows them as checkable rows for adding group members. search runs
 * the lookup on a worker thread handed to SingleSearchTaskPool, wraps each Person as an
 * OrganPerson, sorts the list and posts it to AdapterHandler. AdapterHandler swaps the list into
 * the inherited resultList on the main thread and refreshes. Checking or unchecking a row updates
 * the Person's own flag and shows a toast. It also sends a message with the person id to the
 * handler given by the caller and adjusts the global chosen-member counter.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganFactory;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.search.SearchResultAdapter;
import com.ixvitro.bossmailQNew.activity.search.SingleSearchTaskPool;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索适配器
 */
public class AddGroupMemSearchAdapter extends SearchResultAdapter {

    private Context context;
    private Handler handler;
    private LayoutInflater inflater;
    private ViewHolder holder;
    /**
     * Handler bound to the main looper; search results reach the list only through it.
     */
    private AdapterHandler mhandler;
    private List<IOrganItem> temp;

    private boolean isShowAll;//是否显示全部，true：全部、false：仅本域

    public AddGroupMemSearchAdapter(Context context,boolean isShowAll,Handler handler) {
        this.isShowAll = isShowAll;
        this.context = context;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
        mhandler = new AdapterHandler();
    }
    @Override
    public void search(final String search) {
        // The lookup runs off the main thread, so its results are not applied to the adapter here
        // but posted through mhandler.
        Thread t = new Thread(){
            public void run() {
                List<Person> persons = new ArrayList<Person>();
                if(isShowAll){
                    // true searches all persons, false only those of the own domain.
                    persons = PersonCache.searchPerson(search);
                }else{
                    persons = PersonCache.searchDomainPerson(search);
                }
                // A local list that shadows the field of the same name; sized to persons so it
                // does not grow during the loop.
                final List<IOrganItem> temp = new ArrayList<IOrganItem>(persons.size());
                for (int i = 0 ; i < persons.size();i++) {
                    Person person = persons.get(i);
                    // The second argument 0 is passed for every person.
                    OrganPerson op = OrganFactory.getInstance().createOrganPerson(person,0);
                    temp.add(op);
                }
                // Sorted with the inherited comparator before posting, so rows appear in that
                // order.
                Collections.sort(temp, comparator);
                mhandler.obtainMessage(0, temp).sendToTarget();
            }
        };
        // The thread is handed to SingleSearchTaskPool rather than started here.
        SingleSearchTaskPool.getInstance().putThread(t);
    }

    @Override
    public long getItemId(int position) {
        // Casts every item to IOrganItem, so the result list must hold only such items.
        return ((IOrganItem)getItem(position)).getId();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Row views are recycled. A new row inflates the layout and stores its views in a
        // ViewHolder tag, and a reused row reads them back. The holder field is overwritten on
        // each call, so it only refers to the row being bound.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.search_item, null);
            holder.typeTv = (TextView) contentView.findViewById(R.id.searchItemTypeTv);
            holder.nameTv = (TextView) contentView.findViewById(R.id.searchItemNameTv);
            holder.headIv = (ImageView) contentView.findViewById(R.id.searchItemIv);
            holder.accountTv = (TextView) contentView.findViewById(R.id.searchItemAccountTv);
            holder.selectChb = (CheckBox) contentView.findViewById(R.id.searchItemChb);
            holder.contentLayout = (RelativeLayout)contentView.findViewById(R.id.searchItemTotalLayout);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // A fresh listener per bind captures this position and replaces the one left by the view's
        // previous row.
        OnAddClickListener onAddClickListener=new OnAddClickListener(position);
        IOrganItem data = (IOrganItem) getItem(position);
        // Every result is cast to OrganPerson, which is the only kind search creates.
        OrganPerson op = (OrganPerson)data;
        Person person = op.getPerson();
        holder.selectChb.setVisibility(View.VISIBLE);
        holder.selectChb.setButtonDrawable(SkinManager.getInstance().getiSkin().getChoosePersonCheckBoxBg());
        // Check state is read from the Person, not the row, so recycled views show each person's
        // own state.
        holder.selectChb.setChecked(person.isCheck);
        holder.headIv.setImageBitmap(person.getHeadPic(context));
        holder.nameTv.setText(person.name);
        holder.typeTv.setText(data.getTypeName(context));
        holder.accountTv.setVisibility(View.VISIBLE);
        holder.accountTv.setText(person.alias);
        //  不可选的人员无需设置整行点击事件

        holder.contentLayout.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListPersonBg());
        // Both branches set the checkbox state and row listener explicitly because a recycled view
        // may carry the other person's state.
        if(!person.isEnable){
            holder.selectChb.setEnabled(false);
            holder.contentLayout.setOnClickListener(null);
        }else{
            holder.selectChb.setEnabled(true);
            holder.contentLayout.setOnClickListener(onAddClickListener);
        }
        // The checkbox listener is set in both cases; a disabled CheckBox does not deliver clicks.
        holder.selectChb.setOnClickListener(onAddClickListener);
        return contentView;
    }
    private class ViewHolder {
        public TextView typeTv;
        public TextView nameTv;
        public ImageView headIv;
        public TextView accountTv;
        public CheckBox selectChb;
        public RelativeLayout contentLayout;
    }

    private class OnAddClickListener implements View.OnClickListener{

        private int position;
        public OnAddClickListener(int position ){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.searchItemChb:
                    IOrganItem data = (IOrganItem)getItem(position);
                    Person person = ((OrganPerson)data).getPerson();
                    // The CheckBox has toggled itself before onClick, so isChecked() gives the new
                    // state, which is copied into the Person.
                    person.setCheck(((CheckBox)v).isChecked());
                    if(person.isCheck){
                        // Checking sends what 15 with the personId to the caller's handler and
                        // raises GlobalData.chooseChatMemberNum by one; unchecking sends what 16
                        // and lowers it. Example: checking and then unchecking the same person
                        // leaves the counter where it started.
                        AndroidUtil.showShortToast_All(context,context.getResources().getString(R.string.add_choose)+"\""+person.name+"\"");
                        Message message = new Message();
                        message.what = 15;
                        message.obj = person.personId;
                        handler.sendMessage(message);
                        GlobalData.chooseChatMemberNum ++;
                    }else{
                        AndroidUtil.showShortToast_All(context,context.getResources().getString(R.string.cancel_choose)+"\""+person.name+"\"");
                        Message message = new Message();
                        message.what = 16;
                        message.obj = person.personId;
                        handler.sendMessage(message);
                        GlobalData.chooseChatMemberNum --;
                    }
                    notifyDataSetChanged();
                    break;

                case R.id.searchItemTotalLayout:
                    // A row click flips the person's flag itself, then follows the same toast,
                    // message and counter steps as a checkbox click.
                    data = (IOrganItem)getItem(position);
                    person = ((OrganPerson)data).getPerson();
                    person.setCheck(!person.isCheck);
                    if(person.isCheck){
                        AndroidUtil.showShortToast_All(context,context.getResources().getString(R.string.add_choose)+"\""+person.name+"\"");
                        Message message = new Message();
                        message.what = 15;
                        message.obj = person.personId;
                        handler.sendMessage(message);
                        GlobalData.chooseChatMemberNum ++;
                    }else{
                        AndroidUtil.showShortToast_All(context,context.getResources().getString(R.string.cancel_choose)+"\""+person.name+"\"");
                        Message message = new Message();
                        message.what = 16;
                        message.obj = person.personId;
                        handler.sendMessage(message);
                        GlobalData.chooseChatMemberNum --;
                    }
                    notifyDataSetChanged();
                    break;
            }
        }

    }
    private class AdapterHandler extends Handler {
        public AdapterHandler() {
            // Built on the context's main looper, so handleMessage and the list swap run on the UI
            // thread even though the message is sent from the search thread.
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                // Only what 0 is handled; the posted list replaces resultList as a whole.
                resultList = (List<IOrganItem>) msg.obj;
                AddGroupMemSearchAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
