/*
 * One text-entry screen that creates a custom group, a work group or a contact tag, picked by the
 * type extra. CreateModelFactory gives a CreateModel for that type, which supplies the hint and
 * title and carries out the creation. The model builds its reply messages with getHandlerMessage,
 * so each outcome lands in CreateHandler. There the wait dialog is closed, and the screen shows a
 * toast, opens the member picker or returns the tag name to its caller. The confirm button is
 * enabled only while the trimmed input is non-empty.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.create.CreateModel;
import com.ixvitro.bossmailQNew.activity.create.CreateModelFactory;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

/**
 * 创建群、群标签、通用录入界面
 *
 */
public class CreateGroupActivity extends CoreActivity {

    // 从Intent请求中应该传递过来的参数key
    public static final String INTENT_EXTRA_TYPE = "type";

    /**
     * 自定义群
     */
    public static final int TO_CREATE_NEW_CUSTOM_GROUP = 0;
    /**
     * 工作群
     */
    public static final int TO_CREATE_NEW_WORK_GROUP = 1;

    /**
     * 通讯录标签
     */
    public static final int TO_CREATE_NEW_CONTACT_GROUP = 2;

    /**
     * Custom group created from a multi-person chat. Members are passed in, and the member picker
     * is not opened after success.
     */
    public static final int TO_CREATE_NEW_CUSTOM_GROUP_FROM_MULTICHAT = 4;

    /**
     * Result code set when a contact tag is created and the server returns a name.
     */
    public static final int INTENT_RESULT_CODE = 1;

    public static final String INTENT_RESULT_CONTACT_GROUP_NAME = "result_contact_group_name";

    // 传递过来的群成员
    public static final String INTENT_EXTRA_MEMBERS = "members";

    /**
     * Stays empty unless the type is TO_CREATE_NEW_CUSTOM_GROUP_FROM_MULTICHAT. getStringExtra
     * returns null when that extra is missing.
     */
    public String members = "";
    // 标题栏
    private Button cancelBtn, comfirmBtn;
    // 输入栏
    private EditText inputEt;
    private TextView titleTv;
    private RelativeLayout titleLayout;

    // dialog
    private Dialog pd;
    /**
     * Created in initContent, so getHandlerMessage works only after doOnCreate has run.
     */
    private CreateHandler handler;
    private InputMethodManager inputMethod;

    /**
     * Trimmed text taken when confirm is tapped.
     */
    private String gpName;


    private int type;//录入类型，新建自定义群、新建工作群
    private CreateModel model;//业务model

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.create_group_act);
        Intent intent = getIntent();
        // With no type extra the screen falls back to work-group creation.
        type = intent.getIntExtra(INTENT_EXTRA_TYPE, TO_CREATE_NEW_WORK_GROUP);
        if (type == TO_CREATE_NEW_CUSTOM_GROUP_FROM_MULTICHAT) {
            members = getIntent().getStringExtra(INTENT_EXTRA_MEMBERS);
        }
        // Order matters: listeners need the views, and initContent needs inputEt and titleTv and
        // creates the handler before the model.
        initViews();
        initListeners();
        initContent();
    }

    private void initViews() {
        cancelBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        comfirmBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        inputEt = (EditText) findViewById(R.id.createSearchEt);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        cancelBtn.setText(R.string.cancel);
        comfirmBtn.setText(R.string.loginout_dialog_confirm);
        // 确定按钮默认不可用
        comfirmBtn.setEnabled(false);
        // Relies on skinManager, which CoreActivity sets before doOnCreate.
        initSkin();
    }
    
    private void initSkin(){
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    }

    private void initListeners() {
        ClickListener clickListener = new ClickListener();
        cancelBtn.setOnClickListener(clickListener);
        comfirmBtn.setOnClickListener(clickListener);
        inputEt.addTextChangedListener(new CreateTextWatch());
        inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initContent() {
        handler = new CreateHandler();
        // The model is built only after the handler exists, so any message it obtains has a
        // target.
        model = CreateModelFactory.getCreateModel(type, this);
        inputEt.setHint(model.getInputHintText());
        titleTv.setText(model.getTitleName());
    }

    private void showDialog() {
        // The dialog is built once on first use and reused on later confirms.
        if (pd == null) {
            pd = AndroidUtil.createCustomeDialog(this, getResources()
                    .getString(R.string.please_wait));
        }
        pd.show();
    }

    private void hideDialog() {
        if (null != pd && pd.isShowing()) {
            pd.dismiss();
        }
    }


    /**
     * 提供给model获取handler消息
     */
    public Message getHandlerMessage() {
        // Messages from here target CreateHandler. It was built on the main thread during
        // doOnCreate, so the model's results are handled there.
        return handler.obtainMessage();
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_titlebar_leftBtn:
                    hideKeyBoard();
                    finish();
                    break;
                case R.id.common_titlebar_rightBtn:
                    // The button is enabled only while the trimmed text is non-empty, so gpName is
                    // not blank here.
                    gpName = inputEt.getText().toString().trim();
                    // Only the two custom-group types check names against the local cache before
                    // any network call. The other types rely on the NAME_EXIST replies in
                    // CreateHandler.
                    if ((type == TO_CREATE_NEW_CUSTOM_GROUP
                            || type == TO_CREATE_NEW_CUSTOM_GROUP_FROM_MULTICHAT)
                            &&
                            CustomGroupCache.getInstance().checkCreatCustomsName(gpName)) {
                        AndroidUtil.showShortToast_All(CreateGroupActivity.this, R.string.custom_group_name_is_exist);
                    } else {
                        // Creation starts only when the network check returns true. Otherwise
                        // nothing is sent and no dialog is shown.
                        if (ZzyUtil.ToastForNetState(CreateGroupActivity.this, true)) {
                            showDialog();
                            model.comfirmAdd(gpName);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private class CreateTextWatch implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only input counts as empty, so "  " keeps confirm disabled while " a "
            // enables it.
            if (s.toString().trim().length() > 0) {
                comfirmBtn.setEnabled(true);
            } else {
                comfirmBtn.setEnabled(false);
            }
        }
    }

    private void hideKeyBoard() {
        try {
            // getCurrentFocus returns null when no view has focus. The exception that follows is
            // caught, so cancel still closes the screen.
            inputMethod.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each reply first closes the wait dialog. A what value that matches no case is ignored and
     * leaves the dialog open.
     */
    public class CreateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GlobalConstant.WORK_GROUP_CREATE_GROUP_FAILURE://创建自定义群和工作群的失败
                    hideDialog();
                    AndroidUtil.showShortToast(CreateGroupActivity.this,
                            R.string.result_failure);
                    break;
                case GlobalConstant.WORK_GROUP_CREATE_GROUP_SUCCESS://创建自定义群和工作群的成功
                    hideDialog();
                    // finish does not end the activity at once, so the startActivity below still
                    // runs from this screen.
                    finish();
                    // Resets the picker's shared state before opening AddGroupMemberMainActivity
                    // for the new group.
                    GlobalData.IS_NEED_GROUP_CHECK = false;
                    GlobalData.chooseChatMemberNum = 0;
                    Intent intent = new Intent();
                    //群成员多选界面
                    intent.setClass(CreateGroupActivity.this, AddGroupMemberMainActivity.class);
                    //把自己设置为不可选择
                    GlobalData.currentAccount.person.setCheck(true);
                    // The current user is pre-checked and disabled, so the picker shows them as a
                    // fixed member.
                    GlobalData.currentAccount.person.setEnable(false);
                    // The new group id comes in arg1 and is widened to long for the extra. For
                    // example, arg1 = 57 is sent as 57L.
                    intent.putExtra("groupId", (long) msg.arg1);
                    intent.putExtra("type", type);
                    intent.putExtra("had_choose_member", 0);
                    startActivity(intent);
                    break;
                // Work-group and custom-group name clashes fall through to the same toast.
                case GlobalConstant.WORK_GROUP_CREATE_GROUP_NAME_EXIST://群名字已存在
                case GlobalConstant.CUSTOM_GROUP_CREATE_GROUP_NAME_EXIST://自定义群名字已存在

                    hideDialog();
                    AndroidUtil.showShortToast_All(CreateGroupActivity.this, R.string.custom_group_name_is_exist);
                    break;
                case GlobalConstant.CUSTOM_GROUP_CREATE_GROUP_SUCCESS://创建自定义群成功

                    hideDialog();
                    finish();
                    // From a multi-person chat the members already exist, so only a success toast
                    // is shown. Other custom-group types go on to the member picker, as a work
                    // group does.
                    if (type != TO_CREATE_NEW_CUSTOM_GROUP_FROM_MULTICHAT) {
                        GlobalData.IS_NEED_GROUP_CHECK = false;
                        GlobalData.chooseChatMemberNum = 0;
                        Intent intent1 = new Intent();
                        //群成员多选界面
                        intent1.setClass(CreateGroupActivity.this, AddGroupMemberMainActivity.class);
                        //把自己设置为不可选择
                        GlobalData.currentAccount.person.setCheck(true);
                        GlobalData.currentAccount.person.setEnable(false);
                        intent1.putExtra("groupId", (long) msg.arg1);
                        intent1.putExtra("type", type);
                        intent1.putExtra("had_choose_member", 0);
                        startActivity(intent1);
                    } else {
                        AndroidUtil.showShortToast_All(CreateGroupActivity.this, R.string.custom_group_create_success);
                    }
                    break;
                case GlobalConstant.CUSTOM_GROUP_CREATE_GROUP_FAILURE://创建自定义群失败
                    hideDialog();
                    AndroidUtil.showShortToast(CreateGroupActivity.this,
                            R.string.result_failure);
                    break;

                case GlobalConstant.CONTACT_GROUP_CREATE_GROUP_SUCCESS://通讯录标签创建成功
                    // 通讯录创建新标签用返回结果覆盖用户输入的值
                    if (msg.obj != null) {
                        Intent result = new Intent();
                        result.putExtra(INTENT_RESULT_CONTACT_GROUP_NAME, msg.obj.toString());
                        setResult(INTENT_RESULT_CODE, result);
                    }
                    hideDialog();
                    finish();
                    break;

                case GlobalConstant.CONTACT_GROUP_CREATE_GROUP_FAILURE://通讯录标签创建失败
                    hideDialog();
                    AndroidUtil.showShortToast(CreateGroupActivity.this,
                            R.string.result_failure);
                    break;

                // Tag name already exists. The dialog is closed and the screen stays open so the
                // name can be edited.
                case GlobalConstant.CONTACT_GROUP_CREATE_NAME_EXIST:
                    //标签名存在
                    hideDialog();
                    AndroidUtil.showShortToast_All(CreateGroupActivity.this, R.string.custom_group_name_is_exist);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
