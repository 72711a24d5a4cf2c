/*
 * Binds organisation search results into list rows built from the search_item layout, with a view
 * holder cached in each row's tag. Each row shows the item's type name, name and head picture;
 * items of type 0 also show the person's alias, and tapping their head image opens person info.
 * Tapping a row passes its item to handleClick, which starts the item's chat intent when there is
 * one.
 */
package com.ixvitro.bossmailQNew.activity.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.List;

public class OrganSearchResultAdapter extends SearchResultAdapter {
    private LayoutInflater inflater;
    protected Context context;
    /**
     * Holds the holder of the row bound by the latest getView call; it is shared across calls, so
     * it is only meaningful inside one call.
     */
    private OrganSearchHolder holder;

    private class OrganSearchHolder {
        public TextView typeTv;
        public TextView accountTv;
        public TextView nameTv;
        public ImageView headIv;
        public CheckBox itemChb;
    }

    public OrganSearchResultAdapter(List<IOrganItem> sourceList, Context context) {
        super(sourceList, context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Leaves sourceList unset, so adapters built this way, such as SearchAllResultAdapter,
     * override search to fill results some other way.
     */
    public OrganSearchResultAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // Casts the result item to IOrganItem, so the result list may hold only IOrganItem
        // instances.
        return ((IOrganItem) getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // in the row's tag is reused.
        if (convertView == null) {
            holder = new OrganSearchHolder();
            convertView = inflater.inflate(R.layout.search_item, null);
            holder.typeTv = (TextView) convertView.findViewById(R.id.searchItemTypeTv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.searchItemNameTv);
            holder.headIv = (ImageView) convertView.findViewById(R.id.searchItemIv);
            holder.accountTv = (TextView) convertView.findViewById(R.id.searchItemAccountTv);
            holder.itemChb = (CheckBox) convertView.findViewById(R.id.searchItemChb);
            convertView.setTag(holder);
        } else {
            holder = (OrganSearchHolder) convertView.getTag();
        }

        final IOrganItem item = (IOrganItem) getItem(position);
        // The check box is hidden on every bind in this adapter.
        holder.itemChb.setVisibility(View.GONE);
        holder.typeTv.setText(item.getTypeName(context));
        holder.nameTv.setText(item.getName());
        holder.headIv.setImageBitmap(item.getHeadPic(context));

        //是人 给个账号栏位...
        if (item.getType() == 0) {
            holder.headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Person person = ((OrganPerson) item).getPerson();
                    ZzyUtil.toPersonInfo(context, person.personId, 0);
                }
            });
            String account = ((OrganPerson) item).getPerson().alias;
            holder.accountTv.setVisibility(View.VISIBLE);
            holder.accountTv.setText(account);
        } else {
            holder.headIv.setOnClickListener(null);
            holder.accountTv.setVisibility(View.GONE);
        }

        //选中后跳转
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(item);
            }
        });
        return convertView;
    }

    /**
     * Subclasses can override this to change what a tap does; a null intent makes the tap do
     * nothing.
     */
    protected void handleClick(IOrganItem item) {
        Intent intent = item.getChatIntent(context);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
