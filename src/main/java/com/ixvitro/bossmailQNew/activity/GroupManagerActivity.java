/*
 * Shows the user's custom groups in a list and handles renaming and deleting them. The model loads
 * the items and registers a listener. Results from requests and from other parts of the app come
 * back as Messages on ViewHandler, which change the model and refresh the adapter. Rename and
 * delete both build a SendCustomGroupMessage, send it through CustomGroupManager with a callback
 * that holds the handler, and show a shared progress dialog until a handler case hides it.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.customgroup.DelCustomMessageCallback;
import com.ixvitro.bossmailQNew.activity.customgroup.OrganCustomGroup;
import com.ixvitro.bossmailQNew.activity.customgroup.UpdateCustomMessageCallback;
import com.ixvitro.bossmailQNew.activity.group.CustomGroupManageModel;
import com.ixvitro.bossmailQNew.activity.group.GroupManageAdapter;
import com.ixvitro.bossmailQNew.activity.group.GroupManagerModel;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.SendCustomGroupMessage;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.manage.CustomGroupManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;

public class GroupManagerActivity extends CoreActivity
{
    /**
     * The value is read from the launching intent (default TYPE_CUSTOM_GROUP) and forwarded to
     * CreateGroupActivity. The model created here is a CustomGroupManageModel whatever the type.
     */
    public static final String INTENT_TYPE = "type";
    public static final int TYPE_CUSTOM_GROUP = 0;
    public static final int TYPE_WORK_GROUP = 1;

    public RelativeLayout rootLayout;
    private Button backBtn;
    private TextView titleTv;
    private RelativeLayout titleLayout;
    private Button rightBtn;
    private ListView listView;
    private GroupManagerModel model;
    private GroupManageAdapter adapter;

    private ViewHandler handler;
    private ZzyDialog delDialog;
    private ZzyDialog renameDialog;
    private int type;
    /**
     * One progress dialog is created lazily and reused by showDialog and hideDialog.
     */
    private Dialog pd;

    @Override
    protected void doOnCreate(Bundle arg0)
    {
        setContentView(R.layout.group_manager_layout);
        initViews();
        initListeners();
        initContent();
    }

    private void initViews()
    {
        rootLayout = (RelativeLayout) findViewById(R.id.totalView);
        backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        listView = (ListView) findViewById(R.id.groupManagerLv);
        // The back button is hidden, so the right-hand "complete" button is the only title-bar way
        // to leave.
        backBtn.setVisibility(View.INVISIBLE);
        rightBtn.setText(R.string.complete);
        titleTv.setText(R.string.custom_group_manage);
        initSkin();
    }

    private void initSkin()
    {
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    }

    private void initListeners()
    {
        ClickListener listener = new ClickListener();
        rightBtn.setOnClickListener(listener);
    }

    /**
     * Call this after every model change so the list redraws.
     */
    public void refleshAdapter()
    {
        adapter.notifyDataSetChanged();
    }

    private void initContent()
    {
        handler = new ViewHandler();
        listView.setVerticalScrollBarEnabled(false);
        Intent intent = getIntent();
        type = intent.getIntExtra(INTENT_TYPE, 0);
        // initData must run before the adapter is built from getItemList. registerListener comes
        // after the adapter exists, so handler messages can refresh it.
        model = new CustomGroupManageModel(this);

        model.initData();
        adapter = new GroupManageAdapter(this, model.getItemList());
        listView.setAdapter(adapter);
        model.registerListener();
        refleshAdapter();
    }

    public class ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            switch (id)
            {
                case R.id.common_titlebar_rightBtn:
                    GroupManagerActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Messages are taken from this activity's handler, so code holding the activity can post
     * updates that run in ViewHandler.
     */
    public Message getHandleMessage()
    {
        return handler.obtainMessage();
    }

    private class ViewHandler extends Handler
    {
        public ViewHandler()
        {
            // The handler is bound to the main looper, so handleMessage runs on the UI thread even
            // when messages are sent from background callbacks.
            super(GroupManagerActivity.this.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            long groupid;
            // Each case acts on msg.obj as a Long group id where it reads one. 226 only refreshes.
            // 224 adds the id if it is absent, so repeats are ignored. 225 and 230 remove it. 231
            // and 233 hide the progress dialog and show a failure toast, and 232 only hides it.
            // 234 removes the item, shows a not-exist toast and closes the screen.
            switch (msg.what)
            {
                case 226:
                    refleshAdapter();
                    break;
                case 224:
                    groupid = (Long) msg.obj;
                    if (!model.containsItem(groupid))
                    {
                        model.addItem(groupid);
                    }
                    refleshAdapter();
                    break;
                case 225:
                    groupid = (Long) msg.obj;
                    model.removeItem(groupid);
                    refleshAdapter();
                    break;
                case 231:
                    hideDialog();
                    AndroidUtil.showShortToast_All(GroupManagerActivity.this, R.string.result_failure);
                    break;
                case 232:
                    hideDialog();
                    break;
                case 230:
                    hideDialog();
                    model.removeItem((Long) msg.obj);
                    refleshAdapter();
                    break;
                case 233:
                    hideDialog();
                    AndroidUtil.showShortToast_All(GroupManagerActivity.this, R.string.result_failure);
                    break;
                case 234:
                    groupid = (Long) msg.obj;
                    model.removeItem(groupid);
                    refleshAdapter();
                    hideDialog();
                    AndroidUtil.showShortToast_All(GroupManagerActivity.this,
                            R.string.custom_group_is_not_exist);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    public void toCreateCustom()
    {
        Intent intent = new Intent(this, CreateGroupActivity.class);
        intent.putExtra("type", type);
        this.startActivity(intent);
    }

    public void toCustomMemManager(long id)
    {
        Intent intent = new Intent(this, CustomMemManagerActivity.class);
        intent.putExtra("groupId", id);
        this.startActivity(intent);
    }

    /**
     * The dialog is built once and reused. The confirm listener is replaced on every call so it
     * acts on the customItem just passed in. The prefilled name is reset to that item's name on
     * every call.
     */
    public void showRenameGroupDialog(final OrganCustomGroup customItem)
    {
        if (renameDialog == null)
        {
            renameDialog = new ZzyDialog(this);
            renameDialog.setTitleText(R.string.rename_custom);
            renameDialog.setTitleLine();
            renameDialog.hideContentText();
            renameDialog.setContentTwoText(R.string.rename_custom_group_name_hint);
            // The name is set again below on every call, so this first value is always
            // overwritten.
            renameDialog.setContentEt(customItem.getName());
            renameDialog.setConfirmBtnText(R.string.loginout_dialog_confirm);
            renameDialog.setCancelBtnListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    renameDialog.dismiss();
                }
            });
        }
        renameDialog.setContentEt(customItem.getName());
        renameDialog.setConfirmBtnListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 验证分组名是否已存在
                String text = renameDialog.getContentEtText();
                // checkExist returns true and shows its own toast when the name is taken. In that
                // case the dialog stays open so the user can edit the name.
                if (!checkExist(text, customItem.getId()))
                {
                    renameDialog.dismiss();
                    if (ZzyUtil.ToastForNetState(GroupManagerActivity.this, true))
                    {
                        showDialog();
                        SendCustomGroupMessage message = new SendCustomGroupMessage(
                                customItem.getCustomGroup(), customItem.getId(), text,
                                customItem.getMember(), customItem.getOrderId(),
                                (short) 100);
                        CustomGroupManager manager = new CustomGroupManager();
                        // The callback receives the new name, members and order id along with the
                        // handler, so it can report the result through ViewHandler.
                        UpdateCustomMessageCallback callback = new UpdateCustomMessageCallback(
                                handler, customItem.getCustomGroup(), text, customItem.getMember(),
                                customItem.getOrderId());
                        // On IOException the request is not sent; the progress dialog is hidden
                        // and a failure toast is shown.
                        try
                        {
                            manager.sendRequest(message, callback);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            hideDialog();
                            AndroidUtil.showShortToast_All(GroupManagerActivity.this, R.string.result_failure);
                        }
                    }

                }
            }
        });
        renameDialog.show();
    }

    /**
     * The item's own id is passed to the cache along with the name. A true result has already
     * shown the "name exists" toast.
     */
    public boolean checkExist(String name, long id)
    {
        CustomGroupCache cache = CustomGroupCache.getInstance();
        if (cache.checkCustomsName(name, id))
        {
            AndroidUtil.showShortToast_All(this, R.string.custom_group_name_is_exist);
            return true;
        }
        else
        {
            return false;
        }
    }

    public void showAlertDialog(final OrganCustomGroup customItem)
    {
        if (delDialog == null)
        {
            delDialog = new ZzyDialog(this);
            delDialog.setContentText(R.string.sure_to_del_custom);
            delDialog.setConfirmText(R.string.clean_confirm);
            delDialog.setCancelBtnListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    delDialog.dismiss();
                }
            });
        }
        // As with renaming, the confirm listener is replaced on every call so it deletes the item
        // passed in this time. The dialog text is set only once.
        delDialog.setConfirmBtnListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The confirmation closes before the network check, so a failed check just drops
                // the delete request.
                delDialog.dismiss();
                // 发送删除分组的消息
                if (ZzyUtil.ToastForNetState(GroupManagerActivity.this, true))
                {
                    showDialog();
                    SendCustomGroupMessage message = new SendCustomGroupMessage(
                            customItem.getCustomGroup(), customItem.getId(), customItem.getName(),
                            customItem.getMember(), customItem.getOrderId(),
                            (short) 102);
                    CustomGroupManager manager = new CustomGroupManager();
                    // Only the custom group object and the handler go to the callback. The item is
                    // removed from the list when a matching handler case runs.
                    DelCustomMessageCallback callback = new DelCustomMessageCallback(handler,
                            customItem.getCustomGroup());
                    showDialog();
                    try
                    {
                        manager.sendRequest(message, callback);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        hideDialog();
                        AndroidUtil.showShortToast_All(GroupManagerActivity.this, R.string.result_failure);
                    }
                }
            }
        });
        delDialog.show();
    }

    private void showDialog()
    {
        if (pd == null)
            pd = AndroidUtil.createCustomeDialog(this,
                    getResources().getString(R.string.please_wait));
        pd.show();
    }

    private void hideDialog()
    {
        // The isShowing check makes repeated or early calls harmless, since several handler cases
        // call this without knowing whether a request is pending.
        if (pd != null && pd.isShowing())
        {
            pd.dismiss();
        }
    }

    @Override
    protected void onDestroy()
    {
        // model is null if the activity is destroyed before initContent runs.
        if (model != null)
            model.unregisterListener();
        super.onDestroy();
    }
}
