/*
 * Renders an indented department tree with a checkbox per row for choosing who can see a feed. It
 * reads its rows from a FeedVisibleAdapterModel, whose list grows and shrinks as departments
 * expand and collapse. Each bind attaches listeners that remember the row position: a checkbox
 * click marks the department and redraws, while a row click hands the position to the item's own
 * clickDeptItem. Redraws go through refreshListView, which refreshes the activity before notifying
 * the list. The pixel sizes are static, so each new adapter resets them for every instance.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.FeedSetVisibleActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.util.List;

public class FeedSetVisibleAdapter extends BaseAdapter {
    public final static int DIP_VALUE = 10;
    public static int PADDING_RIGHT;
    public static int INDENTATION;

    protected FeedVisibleAdapterModel model;
    protected OrganHolder holder;
    private LayoutInflater inflater;
    private ListView listView;
    private FeedSetVisibleActivity activity;

    private class OrganHolder {
        public TextView showNameTv;
        public TextView allCountTv;
        public CheckBox selectChb;
        public ImageView headPicIv;
        public RelativeLayout contentLayout;
    }

    public FeedSetVisibleAdapter(FeedSetVisibleActivity context, FeedVisibleAdapterModel model, ListView listView) {
        // Example: if dip2px turns 10dp into 20px, PADDING_RIGHT is 20 and INDENTATION 40.
        PADDING_RIGHT = AndroidUtil.dip2px(context, DIP_VALUE);
        INDENTATION = AndroidUtil.dip2px(context, DIP_VALUE * 2);

        // When the doubled value comes out as 0, indentation falls back to one unit plus the width
        // of the expand icon.
        if (INDENTATION == 0) {
            INDENTATION = AndroidUtil.dip2px(context, DIP_VALUE)
                    + BitmapUtil.decodeResource(R.drawable.organ_item_expand, 1, context).getWidth();
        }

        this.model = model;
        this.listView = listView;
        activity = context;
        inflater = LayoutInflater.from(context);
    }

    public void refreshListView() {
        activity.refreshView();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return model.getSize();
    }

    @Override
    public Object getItem(int position) {
        return model.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are inserted or removed above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        IOrganItem item = model.getItem(position);
        if (convertView == null) {
            holder = new OrganHolder();
            convertView = inflater.inflate(R.layout.organ_list_dept_item, null);
            holder.allCountTv = (TextView) convertView.findViewById(R.id.organItemAllCountTv);
            holder.selectChb = (CheckBox) convertView.findViewById(R.id.organItemChb);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.organItemContentLayout);
            holder.headPicIv = (ImageView) convertView.findViewById(R.id.organItemHeadPicIv);
            holder.showNameTv = (TextView) convertView.findViewById(R.id.organItemShownameTv);
            convertView.setTag(holder);
        } else {
            holder = (OrganHolder) convertView.getTag();
        }

        // Every row is cast to OrganParent, so the model must hold only such items.
        OrganParent organDept = (OrganParent) item;
        organDept.setHeadPic(holder.headPicIv);
        organDept.setCountView(holder.allCountTv, null, null);

        // Top-level rows pad the name by PADDING_RIGHT and leave the content layout flush; deeper
        // rows do the reverse further down.
        if (item.lever >= 1) {
            holder.showNameTv.setPadding(0, 0, 0, 0);
        } else {
            holder.showNameTv.setPadding(PADDING_RIGHT, 0, 0, 0);
        }

        holder.selectChb.setVisibility(View.VISIBLE);
        holder.selectChb.setButtonDrawable(SkinManager.getInstance().getiSkin().getChoosePersonCheckBoxBg());
        holder.selectChb.setChecked(item.isCheck());
        if (!organDept.isEnable()) {
            holder.selectChb.setEnabled(false);
        } else {
            holder.selectChb.setEnabled(true);
        }
        // INVISIBLE hides the count but keeps its space in the layout.
        holder.allCountTv.setVisibility(View.INVISIBLE);
        holder.showNameTv.setText(item.getName());

        if (item.lever >= 1) {
            // Example: with 20 and 40 px, a row at lever 2 is inset 20 + 40 × 2 = 100 px.
            int padding = PADDING_RIGHT + INDENTATION * item.lever;
            holder.contentLayout.setPadding(padding, 0, 0, 0);
        } else {
            holder.contentLayout.setPadding(0, 0, 0, 0);
        }

        // New listeners on every bind capture the current position, so a recycled view never acts
        // on the row it showed before.
        OnAddClickListener listener = new OnAddClickListener(position);
        holder.selectChb.setOnClickListener(listener);

        ItemClickListener itemClickListener = new ItemClickListener(position);
        holder.contentLayout.setOnClickListener(itemClickListener);

        return convertView;
    }

    private class OnAddClickListener implements View.OnClickListener {
        private int position;

        public OnAddClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.organItemChb:
                    OrganParent organDept = (OrganParent) model.getItem(position);
                    // The checkbox has already toggled when onClick runs, so isChecked gives the
                    // new state passed to the department.
                    organDept.setDeptChecked(((CheckBox) v).isChecked());
                    refreshListView();
                    break;
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.organItemContentLayout:
                    clickItem();
                    break;
            }
        }

        private void clickItem() {
            IOrganItem item = model.getItem(position);
            // The item decides what a row click means, and receives the adapter, model, position
            // and activity to act on them.
            item.clickDeptItem(FeedSetVisibleAdapter.this, model, position, activity);
        }
    }

    public void setItemList(List<IOrganItem> list) {
        model.setItemList(list);
    }

    /**
     * Toggles a department: expanding inserts its children after it and then scrolls; collapsing
     * removes them without scrolling.
     */
    protected void extendItem(int position) {
        IOrganItem item = model.getItem(position);

        if (!item.isExtended) {
            model.extendDept(position);
            refreshListView();
            srollerToPosition(position);
        } else {
            model.collapse(position);
            refreshListView();
        }
    }

    public void srollerToPosition(final int pos) {
        // Posted so it runs after the list has laid out the changed rows.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // This difference is one less than the number of visible rows, and scrolling only
                // happens when the list holds more rows than that.
                int screenCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                if (screenCount < getCount()) {
                    // Scrolls toward the last row while keeping pos on screen, so the newly
                    // inserted children come into view below it.
                    listView.smoothScrollToPosition(getCount() - 1, pos);
                }
            }
        });
    }

    public void srollerToSearchView() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                int screenCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                if (screenCount < getCount()) {
                    // Jumps straight back to the first row without animation.
                    listView.setSelection(0);
                }
            }
        });
    }

    public void addItem(IOrganItem item) {
        model.addItem(item);
    }

    public void addItems(List<IOrganItem> list) {
        model.addAll(list);
    }

    /**
     * Looks up by item id, not by position; null when nothing matches.
     */
    public IOrganItem getItemByItem(int itemid) {
        return model.getItemById(itemid);
    }

    /**
     * The model ignores positions outside the list.
     */
    public void removeItem(int position) {
        model.removeItem(position);
    }
}
