/*
 * Lets the user pick people to add to a custom group (type 0) or a work group (any other type),
 * then sends the add request. initContent reads the group from the intent and a cache. It then
 * adds the organisation fragment as the base screen; the handler can later swap in the
 * all-contacts fragment on the back stack, and titleType records which one is showing. Selection
 * state lives in PersonCache and GlobalData.chooseChatMemberNum, and the bottom head list mirrors
 * it. Fragments, search adapters and network callbacks report back only through AddGroupMemHandler
 * message codes, which run on the main looper.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.addgroupmember.AddGroupMemAllFragment;
import com.ixvitro.bossmailQNew.activity.addgroupmember.AddGroupMemOrgFragment;
import com.ixvitro.bossmailQNew.activity.addmember.AddGroupMemSearchAdapter;
import com.ixvitro.bossmailQNew.activity.addmember.ChooseChatMemHeadAdapter;
import com.ixvitro.bossmailQNew.activity.addmember.HorizontalListView;
import com.ixvitro.bossmailQNew.activity.customgroup.UpdateCustomMessageCallback;
import com.ixvitro.bossmailQNew.activity.iupdate.ISetPersonCheckNotice;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.SendCustomGroupMessage;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.CustomGroupManager;
import com.ixvitro.bossmailQNew.manage.group.GroupManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * @note 添加群成员
 *
 */
public class AddGroupMemberMainActivity extends CoreActivity implements ISetPersonCheckNotice{
    //记录标题是主标题,还是子标题
    private int titleType = TITLE_TYPE_MAIN;
    /**
     * Values stored in titleType by changeTitleBar; any other value leaves both the title text and
     * titleType unchanged.
     */
    public static final int TITLE_TYPE_MAIN = 0;
    public static final int TITLE_TYPE_ALL = 1;
    /**
     * Created in initContent only after the group lookup succeeds; if the activity finishes early
     * because the group is missing, it stays null.
     */
    public AddGroupMemHandler mHandler;
    //用于创建tab的管理工具类
    private LocalActivityManager mLocalActivityManager;
    /**
     * 消息定义
     */
    public static final int TO_SHOW_ORG_FRAGMENT = 9;
    /**
     * Message codes handled in AddGroupMemHandler: 9 returns to the organisation fragment and 10
     * switches to the all-contacts fragment.
     */
    public static final int TO_SHOW_ALL_FRAGMENT = 10;
    public static final int DEL_BOTTOM_HEAD = 20;
    //群成员添加的最大人数1000
    public static final int WORK_GROUP_MEMBER_MAX = 1000;
    /**
     * Checked against the count of checked persons on confirm, and against chosen plus existing
     * members in addGroupMemFinish.
     */
    public static final int CUSTOM_GROUP_MEMBER_MAX = 200;
    /**
     * Intent extra holding how many members the group already has; it is read into hadChooseMember
     * and added to the chosen count before limits are checked.
     */
    public static final String HAD_CHOOSED_MEMBER = "had_choose_member";
    private SearchResultDialog searchDialog ;
    //处于跳出新框的节点的group_id
    private long groupId;
    //底部人头列表
    private HorizontalListView headLv;
    //底部人头列表适配器
    private ChooseChatMemHeadAdapter headAdapter;
    //标题
    private TextView titleTv;
    //确定按钮
    private Button confirmBtn;
    private Button backBtn;
    //开启的类型
    public int type;
    //主体布局
    public RelativeLayout rootLayout;
    //标题栏的布局
    public RelativeLayout titleLayout;
    public static final String INTENT_GROUP_ID = "groupId";
    /**
     * Intent extra for the group kind: 0 selects the custom-group path, and an absent extra also
     * defaults to 0.
     */
    public static final String INTENT_TYPE = "type";

    //群
    private Group group;
    //自定义组
    private CustomGroup customGroup;
    //组织架构tab的fragment
    private AddGroupMemOrgFragment addOrgFragment;
    //全部联系人tab的fragment
    private AddGroupMemAllFragment addAllFragment;
    //用于fragmentmanager
    private FragmentTransaction transaction;
    //已选择成员数
    public int hadChooseMember = 0;

    /**
     * 执行初始化操作
     */
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_group_member_main_layout);
        // The manager is created in single mode and must receive dispatchCreate before use; an
        // empty bundle stands in when there is no saved state.
        mLocalActivityManager = new LocalActivityManager(this, true);
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        mLocalActivityManager.dispatchCreate(savedInstanceState);

        initView();
        initListener();
        initContent();
    }

    /**
     * Wait dialog shown while an add request is in flight; the handler hides it on success (232),
     * failure (233) or a missing group (234).
     */
    private Dialog waitpd;

    private void showWaitDialog() {
        if (waitpd == null) {
            waitpd = AndroidUtil.createCustomeDialogDisCancle(this, getResources().getString(R.string.please_wait));
        }
        waitpd.show();

    }

    private void hideWaitDialog() {
        if (waitpd != null && waitpd.isShowing()) {
            waitpd.dismiss();
        }
    }
    //等待弹出框
    private Dialog pd ;
    /**
     * 显示等待弹出框
     */
    public void showDialog() {
        //直接使用自定义的View
        if(pd == null){
            // Separate, non-cancelable progress dialog, shown while the check-state thread has not
            // finished; noticeAfterCheck dismisses it when that thread is done.
            pd = new Dialog(this, R.style.myDialogTheme);
            View view = getLayoutInflater().inflate(R.layout.menu_progress_popwin, null);
            pd.setContentView(view);
            pd.setCancelable(false);
        }
        pd.show();
    }

    /**
     * 去掉等待弹出框
     */
    public void hideDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout) ;
        rootLayout = (RelativeLayout) findViewById(R.id.add_group_mem_layout_total) ;
        titleTv = (TextView) findViewById(R.id.titlebar_choose_contact_tv) ;
        confirmBtn = (Button) findViewById(R.id.titlebar_choose_person_rightBtn) ;
        backBtn = (Button) findViewById(R.id.titlebar_choose_person_leftBtn) ;
        headLv = (HorizontalListView) findViewById(R.id.addGroupMembHeadBottomBar) ;

        backBtn.setText(R.string.goback) ;
        confirmBtn.setText(R.string.loginout_dialog_confirm) ;

        initSkin();
        // Sets the main title before initContent, so the first screen always opens under the
        // member-add title.
        changeTitleBar(TITLE_TYPE_MAIN);
    }

    /**
     * Labels the confirm button with the chosen count in brackets, e.g. 3 chosen gives the confirm
     * text followed by "(3)"; a count of zero or less shows the plain text.
     */
    public void setConfirmBtnString(){
        if( GlobalData.chooseChatMemberNum > 0 ){
            confirmBtn.setText(getResources().getText(R.string.clean_confirm) + "(" + GlobalData.chooseChatMemberNum +")");
        }else{
            confirmBtn.setText(R.string.clean_confirm);
        }

    }

    /**
     * 用于设置皮肤
     */
    private void initSkin(){
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg()) ;
        headLv.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChooseHeadBgColor())) ;
    }

    /**
     * 获取选择人的选择框的背景
     * @return
     */
    public int getCheckBoxSkin(){
        // Public so that list items in the fragments can take their checkbox background from the
        // current skin.
        return skinManager.getiSkin().getChoosePersonCheckBoxBg() ;
    }

    /**
     * 初始化点击事件
     */
    private void initListener(){
        BtnOnClickListener listener = new BtnOnClickListener() ;
        confirmBtn.setOnClickListener(listener);
        backBtn.setOnClickListener(listener) ;
    }

    /**
     * @note 初始化View内容
     */
    private void initContent() {
        Intent intent = getIntent();
        //获取开启的界面的类型
        type = intent.getIntExtra(INTENT_TYPE, 0);
        // A missing groupId extra becomes 0 and is passed to the cache lookup as is.
        groupId = intent.getLongExtra(INTENT_GROUP_ID, 0);
        hadChooseMember = intent.getIntExtra(HAD_CHOOSED_MEMBER, 0) ;
        //0为自定义组,其他为工作群
        if (type == 0) {
            // On a missing group the method toasts, finishes and returns before the handler,
            // adapter or fragment are created.
            customGroup = CustomGroupCache.getInstance().findCustomGroupById(groupId);
            if (customGroup == null) {
                AndroidUtil.showShortToast_All(this, R.string.custom_group_is_not_exist);
                finish();
                return;
            }
        } else {
            group = GroupCache.getInstance().findGroupById(groupId);
            if (group == null) {
                AndroidUtil.showShortToast_All(this, R.string.work_group_is_not_exist);
                finish();
                return;
            }
        }

        // Must exist before the fragments and search adapters are created, since they post their
        // messages to it.
        mHandler = new AddGroupMemHandler(getMainLooper());
        headAdapter = new ChooseChatMemHeadAdapter(this) ;
        headLv.setAdapter(headAdapter);
        //添加联系人时，点击已选联系人列表 可删除联系人
        headLv.setOnItemClickListener(new HeadItemOnClick());
        // While the check thread is still running, this activity registers itself as the listener
        // and blocks the screen with pd; noticeAfterCheck undoes both.
        if(!BroadCastMesReplyActivity.SET_PERSON_CHECK_FLAG){
            //代表重新设置checked值得线程还没有执行完成，需要等待
            BroadCastMesReplyActivity.ispNotice = this ;
            showDialog();
        }


        // The organisation fragment is added without a back stack entry, so it stays the base
        // screen and a back press from it reaches the activity.
        transaction = this.getSupportFragmentManager().beginTransaction();
        if(addOrgFragment == null){
            addOrgFragment = new AddGroupMemOrgFragment();
        }
        transaction.add(R.id.add_group_mem_tabhost, addOrgFragment);
        transaction.commit();
        //设置确认按钮
        setConfirmBtnString();
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * 跳转到组织结构界面
     */
    private void backToOrgFragment() {
        // onBackPressed pops the all-contacts fragment and resets the title, and the organisation
        // fragment is refreshed to show choices made elsewhere. The all-contacts reference is
        // dropped once it is no longer visible, so the next switch builds a new one.
        onBackPressed();
        if (addOrgFragment != null) {
            addOrgFragment.refreshView();
        }
        if (addAllFragment != null && !addAllFragment.isVisible()) {
            addAllFragment = null;
        }

    }

    @Override
    public void onBackPressed() {
        // The title is reset before the default handling; with an empty back stack that default
        // handling finishes the activity.
        changeTitleBar(TITLE_TYPE_MAIN);
        super.onBackPressed();
    }

    /**
     * The replace is put on the back stack, so back returns to the organisation fragment; an
     * instance that was not cleared is reused.
     */
    private void replaceAllFragment() {
        transaction = this.getSupportFragmentManager().beginTransaction();
        if(addAllFragment == null){
            addAllFragment = new AddGroupMemAllFragment();
        }
        transaction.replace(R.id.add_group_mem_tabhost, addAllFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }


    /**
     * 修改标题栏
     * @param titleType
     */
    public void changeTitleBar(int titleType) {
        // The titleType set here also decides what the back button does in BtnOnClickListener.
        switch (titleType) {
            case TITLE_TYPE_ALL:
                this.titleType = TITLE_TYPE_ALL;
                titleTv.setText(R.string.all_contacts);
                break;

            case TITLE_TYPE_MAIN:
                this.titleType = TITLE_TYPE_MAIN;
                titleTv.setText(R.string.member_add);
                break;
        }
    }

    /**
     * 用于管理点击事件
     */
    private class BtnOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titlebar_choose_person_leftBtn:
                    // On the main title, back closes the whole screen; on the all-contacts title,
                    // it only returns to the organisation fragment.
                    if(titleType == TITLE_TYPE_MAIN){
                        finish() ;
                    }else{
                        backToOrgFragment() ;
                    }

                    break;
                case R.id.titlebar_choose_person_rightBtn:
                    // The checked-person count is compared against the limit for this group kind;
                    // if it is over, the method toasts and skips addGroupMemFinish.
                    int checked = PersonCache.getAllCheckedPersons();
                    if (type == 0) {
                        if (checked > CUSTOM_GROUP_MEMBER_MAX) {
                            AndroidUtil.showShortToast_All(AddGroupMemberMainActivity.this, R.string.add_custom_mem_over_num);
                            break;
                        }
                    } else {
                        if (checked > WORK_GROUP_MEMBER_MAX) {
                            AndroidUtil.showShortToast_All(AddGroupMemberMainActivity.this, R.string.add_group_mem_over_num);
                            break;
                        }
                    }
                    addGroupMemFinish();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 完成
     */
    public void addGroupMemFinish() {
        //首先判断该群列表是自定义还是工作群，分别按照MAX个数不同，进行判断
        if (type == 0 && GlobalData.chooseChatMemberNum + hadChooseMember > CUSTOM_GROUP_MEMBER_MAX - 1) {
            //自定义群最大人数为200人
            AndroidUtil.showShortToast_All(AddGroupMemberMainActivity.this, R.string.add_custom_mem_over_num);
            // The check uses "greater than max minus one", so the chosen count plus existing
            // members must stay below 200, e.g. 150 chosen plus 50 existing is 200 and is
            // rejected.
            return;
        }
        // Same rule for type 1 with a limit of 1000, e.g. 900 plus 99 is 999 and passes, while 900
        // plus 100 is rejected.
        if (type == 1 && GlobalData.chooseChatMemberNum + hadChooseMember > WORK_GROUP_MEMBER_MAX - 1) {
            //工作群最大人数为1000人
            AndroidUtil.showShortToast_All(AddGroupMemberMainActivity.this, R.string.add_group_mem_over_num);
            return;
        }
        // Nothing is sent unless this network-state check returns true.
        if (ZzyUtil.ToastForNetState(this, true)) {
            if (type == 0) {
                showWaitDialog();
                // The custom-group path sends every enabled person, not just the checked ones, and
                // skips the current account. The ids are joined with commas and the trailing comma
                // is cut, e.g. ids 5 and 7 give "5,7"; an empty list sends "".
                ArrayList<Person> mems = PersonCache.getAllEnablePersons();
                StringBuilder sb = new StringBuilder();
                String sumMemStr = "";
                if (mems != null && mems.size()>0) {
                    for(Person p :mems){
                        if(p.personId == GlobalData.currentAccount.person.personId){
                            continue ;
                        }
                        sb.append(p.personId + ",");
                    }
                    if (sb.length() > 0) sumMemStr = sb.substring(0, sb.length() - 1);
                }
                //自定义群添加群成员
                SendCustomGroupMessage msg = new SendCustomGroupMessage(customGroup, customGroup.sId, customGroup.name,
                        sumMemStr, customGroup.orderId, (short) 100);
                CustomGroupManager manager = new CustomGroupManager();
                // The callback is given mHandler, the group and the same member string, so the
                // request's outcome comes back through the handler codes.
                UpdateCustomMessageCallback cb = new UpdateCustomMessageCallback(mHandler, customGroup, customGroup.name, sumMemStr, customGroup.orderId);
                try {
                    manager.sendRequest(msg, cb);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A send that throws is reported as code 233, which hides the wait dialog and
                    // shows the failure toast.
                    mHandler.sendEmptyMessage(233);
                }
            } else {
                //工作群
                List<Long> finalChooseIds = PersonCache.getCheckedPersonIds();
                GroupManager manager = new GroupManager();
                // With no checked ids the screen just closes without a request, and the wait
                // dialog is only shown when something is actually sent.
                if (finalChooseIds.size() > 0) {
                    showWaitDialog();
                    AddGroupMemberCallback cb = new AddGroupMemberCallback(finalChooseIds);
                    try {
                        manager.sendAddMemberRequest(groupId, finalChooseIds, cb);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(233);
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * 监听搜索界面解散后,用于操作界面
     */
    private class OnSearDialogCancelListener implements DialogInterface.OnCancelListener {
        /**
         * Title-bar height, used to undo the offset applied when the search dialog opened.
         */
        private int height;
        private TranslateAnimation animation;

        public OnSearDialogCancelListener(int height, TranslateAnimation animation) {
            this.height = height;
            this.animation = animation;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Moves the root back by the title height, plays the slide-down animation and shows
            // the title bar again.
            rootLayout.offsetTopAndBottom(-height);
            rootLayout.startAnimation(animation);
            titleLayout.setVisibility(View.VISIBLE);
        }

    }

    public void doSearchPerson() {
        // Height is read at call time; the root slides up by that much over 200 ms and keeps that
        // position (fillAfter) until the end listener runs.
        final int height = titleLayout.getHeight();
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -height);
        animation.setDuration(200);
        animation.setFillAfter(true);
        final TranslateAnimation animation2 = new TranslateAnimation(0, 0, -height, 0);
        animation2.setDuration(200);
        rootLayout.startAnimation(animation);
        searchDialog = new SearchResultDialog(this);
        if (type == 0) {
            // The adapter's boolean is true only for a custom group; the adapter posts codes 15
            // and 16 to mHandler when a person is chosen or removed.
            searchDialog.setAdapter(new AddGroupMemSearchAdapter(this, true, mHandler));
        } else {
            searchDialog.setAdapter(new AddGroupMemSearchAdapter(this, false, mHandler));
        }
        searchDialog.setOnCancelListener(new OnSearDialogCancelListener(height, animation2));

        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootLayout.setAnimation(null);
                titleLayout.setVisibility(View.GONE);
                // With the animation cleared and the title gone, the root is offset by the title
                // height, and only then does the search dialog open.
                rootLayout.offsetTopAndBottom(height);
                searchDialog.show();
            }
        });

        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ends the cancel slide by offsetting the root again and asking the title bar to
                // lay out.
                rootLayout.offsetTopAndBottom(height);
                titleLayout.requestLayout();
            }
        });
    }

    /**
     * 用于为群成员添加头像
     *
     * @param personId
     */
    public void addHeadPic(long personId) {
        // Single add and delete refresh the list at once.
        headAdapter.addItem(personId);
        headAdapter.refreshAdapter();
    }

    /**
     * 用于删除底部的群成员头像
     *
     * @param personId
     */
    public void delHeadPic(long personId) {
        headAdapter.deleteItem(personId);
        headAdapter.refreshAdapter();
    }

    /**
     * 用于批量添加群成员
     *
     * @param ids
     */
    public void addHeadPics(List<Long> ids) {
        // Batch add and delete do not refresh; callers must call refreshHeadAdapter afterwards.
        headAdapter.addItems(ids);
    }

    /**
     * 用于批量删除群成员头像
     *
     * @param ids
     */
    public void delHeadPics(List<Long> ids) {
        headAdapter.deleteItems(ids);
    }

    public void refreshHeadAdapter() {
        headAdapter.refreshAdapter();
    }

    public class AddGroupMemHandler extends Handler {

        public AddGroupMemHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // All cases run on the main looper given at construction, so they may touch views and
            // fragments directly.
            super.handleMessage(msg);
            switch (msg.what) {

                case TO_SHOW_ORG_FRAGMENT:

                    changeTitleBar(TITLE_TYPE_MAIN);
                    backToOrgFragment();
                    break;

                case TO_SHOW_ALL_FRAGMENT:
                    changeTitleBar(TITLE_TYPE_ALL);
                    replaceAllFragment();
                    break;

                //添加成功
                case 232:
                    // Success code, sent by the work-group callback on a zero result; it closes
                    // the screen.
                    hideWaitDialog();
                    finish();
                    break;

                //搜索界面取消选择
                case 16:
                    // msg.obj must hold the person id as a Long; searchDialog is set in
                    // doSearchPerson, so these codes assume the search dialog was opened.
                    doRemoveSearchPerson((Long) msg.obj);
                    searchDialog.clearKey();
                    break;

                //搜索界面选择
                case 15:
                    doAddSearchPerson((Long) msg.obj);
                    searchDialog.clearKey();

                    break;

                //发送失败
                case 233:
                    // Failure code, sent on a send exception or a failed result.
                    hideWaitDialog();
                    AndroidUtil.showShortToast_All(AddGroupMemberMainActivity.this, R.string.result_failure);
                    break;

                //自定义组不存在
                case 234:
                    // The custom group no longer exists, so the screen closes.
                    hideWaitDialog();
                    AndroidUtil.showShortToast_All(AddGroupMemberMainActivity.this, R.string.custom_group_is_not_exist);
                    finish();
                    break;
            }
        }
    }

    /**
     * 搜索对话框界面点击了删除,用于处理过程
     */
    private void doRemoveSearchPerson(long personId) {
        // The organisation fragment always exists here; the all-contacts fragment is only updated
        // if it has been created.
        addOrgFragment.changeItemToUnCheck(personId);
        if (addAllFragment != null) {
            addAllFragment.changeItemToUnCheck(personId);
        }
        delHeadPic(personId);
    }

    /**
     * 搜索对话框界面点击了添加,用于处理过程
     */
    private void doAddSearchPerson(long personId) {
        addOrgFragment.changeItemToCheck(personId);
        if (addAllFragment != null) {
            addAllFragment.changeItemToCheck(personId);
        }
        addHeadPic(personId);
    }

    /**
     * 用于删除底部联系人头像listview的点击事件的处理
     *
     */
    private class HeadItemOnClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The global chosen count drops before the item is removed, and the head at this
            // position is mapped back to its person id.
            GlobalData.chooseChatMemberNum--;
            long key = headAdapter.getPersonItem(position);
            doRemoveSearchPerson(key);
        }
    }

    private class AddGroupMemberCallback implements IMessageCallBack {

        /**
         * Ids sent in the request, kept so the response can be applied to exactly those persons.
         */
        private List<Long> addIds;

        public AddGroupMemberCallback(List<Long> ids) {
            this.addIds = ids;
        }

        @Override
        public void doSendSuccess(byte[] responseData) {
        }

        @Override
        public void doSendFailure() {
            mHandler.sendEmptyMessage(233);
        }

        @Override
        public void handleResult(byte[] responseContent) throws ConvertDataException {
            GroupManager manager = new GroupManager();
            // A result of 0 counts as success; any other value is reported as failure (233).
            int result = (int) manager.executeAddMember(responseContent, addIds);
            if (result == 0) {
                mHandler.sendEmptyMessage(232);
                AndroidUtil.showShortToastNotUi(R.string.has_send_application);
            } else {
                mHandler.sendEmptyMessage(233);
            }
        }

    }

    /**
     * 设置选中状态的线程执行完成后回调,关闭等待框
     */
    @Override
    public void noticeAfterCheck() {
        // The check thread calls this method, so the dialog is dismissed on the UI thread and the
        // listener is cleared there.
        this.runOnUiThread(new Runnable() {
            public void run() {
                // 执行UI操作
                if(pd != null){
                    pd.dismiss() ;
                }
                BroadCastMesReplyActivity.ispNotice = null ;
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Resets the shared selection state so the next screen starts with no checks.
        GlobalData.IS_NEED_GROUP_CHECK = false ;
        PersonCache.clearCheckCount() ;
        // Clears the listener only if it is still this activity, so another activity's
        // registration is left in place.
        if (BroadCastMesReplyActivity.ispNotice == this) {
            BroadCastMesReplyActivity.ispNotice = null ;
        }
        hideDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When back is pressed while the all-contacts fragment shows, the reference is dropped
        // before the pop, so the next switch creates a new fragment.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(addAllFragment != null && addAllFragment.isVisible()){
                addAllFragment = null ;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
