/*
 * Shows one group's details and lets the user ask to join it. handleIntent picks the data source:
 * a cached query result chosen by index, or a local database row followed by a fresh server query.
 * setContent fills the views and registers with the JoinGroup singleton. The server query answers
 * through notifyQueryGroup and join attempts answer through notifyJoinGroupResult. onDestroy
 * unregisters from both singletons and clears them, so the order is doOnCreate, then callbacks,
 * then onDestroy.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.entity.EmptyQueryGroup;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.QueryGroup;
import com.ixvitro.bossmailQNew.database.GroupDB;
import com.ixvitro.bossmailQNew.manage.group.JoinGroup;
import com.ixvitro.bossmailQNew.manage.group.QueryGroupObj;
import com.ixvitro.bossmailQNew.model.infomation.GroupCheckInformation;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.List;

public class GroupInformationActivity extends CoreActivity implements JoinGroup.IJoinGroup,
        QueryGroupObj.IQueryGroup
{
    public static final String INTENT_EXTRA_GROUP_SID = "groupId";
    public static final String INTENT_EXTRA_QUERY_GROUP_SUB = "querySub";

    /**
     * The group being shown. It starts from the cache, the database or a placeholder, and
     * notifyQueryGroup may later replace it with fresh server data.
     */
    private QueryGroup queryGroup;
    /**
     * Set only when the intent carries a group id, which is why onDestroy checks it for null.
     */
    private QueryGroupObj queryGroupObj;

    private Button titleLeftBtn;
    private ScrollView contentSv;
    private ImageView headpicIv;
    private TextView idTv;
    private TextView hostNameTv;
    private ViewGroup hostNameLayout;
    private TextView remarkTv;
    private Button applyJoinGroupBtn;
    private TextView nameTv;

    private JoinGroup joinGroup;

    @Override
    protected void doOnCreate(Bundle arg0)
    {
        // The layout must be inflated before initView looks up views. initContent runs last
        // because setContent writes into those views.
        setContentView(R.layout.group_information_act);
        initView();
        initListener();
        initContent();
    }

    @Override
    public void notifyJoinGroupResult(int result, String resultMsg)
    {
        // A result of 0 means the join went through. The value 6 below keeps a check record for
        // this group as well as showing a toast. Any other result shows the server's own message.
        if (result == 0)
        {
            AndroidUtil.showShortToastNotUi(R.string.join_success);
        }
        else
        {
            // 6: 加群申请已发送
            if (result == 6)
            {
                GroupCheckInformation.createCheckInformation(queryGroup.group);
                AndroidUtil.showShortToastNotUi(R.string.has_send);
            }
            else
            {
                AndroidUtil.showShortToastNotUi(resultMsg);
            }
        }
    }

    private class ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            switch (id)
            {
                case R.id.common_titlebar_leftBtn:
                    GroupInformationActivity.this.finish();
                    break;
                case R.id.giApplyJoinGroupBtn:
                    // queryGroup or its group can be missing, for example when the group was not
                    // found in the cache or database, so the user gets a "dissolved" toast instead
                    // of a crash.
                    if (queryGroup == null || queryGroup.group == null)
                    {
                        AndroidUtil.showShortToast(GroupInformationActivity.this,
                                R.string.the_group_has_dissolved);
                        return;
                    }
                    // The join logic runs only when the network check passes. The value passed to
                    // the check is true.
                    if (ZzyUtil.ToastForNetState(GroupInformationActivity.this, true))
                    {
                        // The branch depends on the group's check mode. Mode 1 opens
                        // GroupCheckInformationActivity to collect a message, mode 0 applies at
                        // once with an empty message, mode 2 shows a join-failure toast, and any
                        // other value shows a generic failure toast.
                        if (queryGroup.isMyGroup())
                        {
                            AndroidUtil.showShortToast(GroupInformationActivity.this,
                                    R.string.you_have_been_in_group);
                        }
                        else if (queryGroup.getCheckMode() == 1)
                        {
                            GroupCheckInformation gcInfo = GroupCheckInformation
                                    .createCheckInformation(queryGroup.group);
                            // The check information is handed over through the JoinGroup
                            // singleton, not through the intent. The next screen, or
                            // applyJionGroup, reads it from there.
                            JoinGroup.getInstance().setGcInfo(gcInfo);
                            Intent intent = new Intent(GroupInformationActivity.this,
                                    GroupCheckInformationActivity.class);
                            GroupInformationActivity.this.startActivity(intent);
                        }
                        else if (queryGroup.getCheckMode() == 0)
                        {
                            GroupCheckInformation gcInfo = GroupCheckInformation
                                    .createCheckInformation(queryGroup.group);
                            JoinGroup.getInstance().setGcInfo(gcInfo);
                            JoinGroup.getInstance().applyJionGroup("");
                        }
                        else if (queryGroup.getCheckMode() == 2)
                        {
                            AndroidUtil.showShortToast(GroupInformationActivity.this,
                                    R.string.join_failure);
                        }
                        else
                        {
                            AndroidUtil.showShortToast(GroupInformationActivity.this,
                                    R.string.result_failure);
                        }
                    }

                    break;
                case R.id.giHostNameLayout:
                    // This listener is attached only in setContent, so it never fires while
                    // queryGroup is null.
                    ZzyUtil.toPersonInfo(GroupInformationActivity.this, queryGroup.hostId, 0);
                    break;
                default:
                    break;
            }
        }
    }

    private void initView()
    {
        titleLeftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        Button titleRightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        titleRightBtn.setVisibility(View.GONE);
        TextView titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        titleTv.setText(R.string.group_information);
        contentSv = (ScrollView) findViewById(R.id.giContentSv);
        headpicIv = (ImageView) findViewById(R.id.giHeadpicIv);
        headpicIv.setImageResource(skinManager.getiSkin().getGroupChatBg());
        idTv = (TextView) findViewById(R.id.giIdTv);
        hostNameTv = (TextView) findViewById(R.id.giHostNameTv);
        hostNameLayout = (ViewGroup) findViewById(R.id.giHostNameLayout);
        remarkTv = (TextView) findViewById(R.id.giRemarkTv);
        applyJoinGroupBtn = (Button) findViewById(R.id.giApplyJoinGroupBtn);
        nameTv = (TextView) findViewById(R.id.giNameTv);
        initSkin();
    }

    private void initListener()
    {
        ClickListener listener = new ClickListener();
        titleLeftBtn.setOnClickListener(listener);
        applyJoinGroupBtn.setOnClickListener(listener);
    }

    private void initContent()
    {
        // joinGroup is assigned before handleIntent can return early, so onDestroy can call it
        // even when no content was shown.
        joinGroup = JoinGroup.getInstance();
        boolean haveAnswer = handleIntent();
        if (!haveAnswer)
        {
            // With no cached entry there is nothing to display. The labels stay empty and neither
            // the join listener nor the host-name click is registered.
            return;
        }
        setContent();
    }

    private void setContent()
    {
        // setContent also runs again on every matching server refresh, and each run calls
        // addIJoinGroup again.
        joinGroup.addIJoinGroup(this);
        idTv.setText(queryGroup.getGroupIdShowStr());
        hostNameTv.setText(queryGroup.getHostName());
        remarkTv.setText(queryGroup.getRemark());
        nameTv.setText(queryGroup.getGroupName());
        // Members of the group get no join button. Non-members do.
        if (queryGroup.isMyGroup())
            applyJoinGroupBtn.setVisibility(View.GONE);
        else
            applyJoinGroupBtn.setVisibility(View.VISIBLE);
        ClickListener listener = new ClickListener();
        hostNameLayout.setOnClickListener(listener);
    }

    private boolean handleIntent()
    {
        Intent intent = getIntent();
        // The literal "groupId" has the same value as INTENT_EXTRA_GROUP_SID. A missing extra
        // defaults to -1, which selects the query-cache path.
        long groupId = intent.getLongExtra("groupId", -1);
        if (groupId < 0)
        {
            // sub is an index into QueryGroupObj's current results. It defaults to 0.
            int sub = intent.getIntExtra(INTENT_EXTRA_QUERY_GROUP_SUB, 0);
            queryGroup = QueryGroupObj.getInstance().getQueryGroup(sub);
            if (queryGroup == null)
            {
                return false;
            }
        }
        else
        {
            GroupDB db = new GroupDB();
            Group group = db.findGroupById(groupId);
            if (group == null)
            {
                // When the group is not in the local database, a placeholder holding only the id
                // is shown until the server query answers.
                queryGroup = new EmptyQueryGroup(groupId);
            }
            else
            {
                queryGroup = new QueryGroup(group);
            }
            try
            {
                queryGroupObj = QueryGroupObj.createInstance();
                queryGroupObj.addIQueryGroup(this);
                // The result arrives later through notifyQueryGroup or notifyQueryFailure. If
                // creating the query object throws IOException, only the local or placeholder data
                // is ever shown.
                queryGroupObj.queryGroupWithCheckCache(groupId);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void initSkin()
    {
        RelativeLayout titleLayout = (RelativeLayout) this.findViewById(R.id.titleLayout);
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    }

    @Override
    protected void onDestroy()
    {
        // queryGroupObj is null on the cached-index path because it is created only for group ids.
        if (queryGroupObj != null)
        {
            queryGroupObj.removeIQueryGroup(this);
            queryGroupObj.clear();
        }
        joinGroup.removeIJoinGroup(this);
        joinGroup.clear();
        super.onDestroy();
    }

    @Override
    public void notifyQueryGroup(List<QueryGroup> groups)
    {
        // Only the first returned group is used, and only when its sid matches the group on
        // screen. An empty list changes nothing.
        if (groups.size() > 0 && groups.get(0).getGroupSid() == queryGroup.getGroupSid())
        {
            queryGroup = groups.get(0);
            // setContent writes to views, so it is posted to the UI thread.
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    setContent();
                }
            });
        }
    }

    /**
     * On failure the content already loaded from the database or placeholder stays on screen.
     */
    @Override
    public void notifyQueryFailure()
    {

    }
}
