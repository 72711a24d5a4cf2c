/*
 * Shows the function list (scan, send broadcast, data-link chat) with a back button. initView
 * finds the views and shows the broadcast entry only when AuthorityManager grants that right. It
 * also attaches one click listener that switches on the view id. The broadcast branch resets the
 * selection state held in GlobalData before opening the member chooser. The data-link branch finds
 * or builds a type 6 chat for the current person and opens it, and one tip dialog from initView
 * reports a missing broadcast right.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;

import java.util.ArrayList;

public class MoreFunctionActivity extends CoreActivity {

    private TextView titleName;

    private Button leftBtn;

    private Button rightBtn;

    private RelativeLayout titleLayout;

    private RelativeLayout moreSendBroadcastLayout;

    private RelativeLayout moreScanLayout;

    private RelativeLayout moreBQDatalinkLayout;

    /**
     * Created once in initView and reused by showAuthTipSendBroadCast; its confirm button only
     * dismisses it.
     */
    private ZzySingleDialog tipDialog;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.more_function);

        initView();
    }

    public void initView() {
        leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        leftBtn.setText(R.string.goback);
        titleName.setText(R.string.function);
        rightBtn.setVisibility(View.INVISIBLE);
        moreScanLayout = (RelativeLayout) findViewById(R.id.moreScanLayout);
        moreSendBroadcastLayout = (RelativeLayout) findViewById(R.id.moreSendBroadcastLayout);
        // Hidden when the right is missing; the click handler checks the right again at tap time
        // and shows the tip instead of proceeding.
        moreSendBroadcastLayout.setVisibility(AuthorityManager
                .getAuthSendBoadCast() ? View.VISIBLE: View.GONE);
        moreBQDatalinkLayout = (RelativeLayout) findViewById(R.id.bqDataLinkLayout);
        leftBtn.setOnClickListener(FunctionClickListener);
        moreScanLayout.setOnClickListener(FunctionClickListener);
        moreSendBroadcastLayout.setOnClickListener(FunctionClickListener);
        moreBQDatalinkLayout.setOnClickListener(FunctionClickListener);

        tipDialog = new ZzySingleDialog(this);
        tipDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up here rather than in initView. The skin background is reapplied on every start,
        // so a skin change made elsewhere shows on return.
        this.titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.setBackgroundResource(skinManager.getiSkin()
                .getTitleBarBg());
    }

    private View.OnClickListener FunctionClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_titlebar_leftBtn:
                    finish();
                    break;
                case R.id.moreScanLayout:
                    Intent intent = new Intent();
                    intent.setClass(MoreFunctionActivity.this,
                            ZxingCaptureActivity.class);
                    MoreFunctionActivity.this.startActivity(intent);
                    break;
                case R.id.moreSendBroadcastLayout:
                    //检查权限
                    if(!AuthorityManager.getAuthSendBoadCast()){
                        showAuthTipSendBroadCast();
                        break;
                    }


                    // Clears any selection left in GlobalData by an earlier chooser session, so
                    // the chooser starts with an empty list and a count of 0.
                    GlobalData.IS_NEED_GROUP_CHECK = true;
                    GlobalData.chooseChatAddHeads = new ArrayList<>();
                    GlobalData.chooseChatMemberNum = 0;
                    Intent sendBroadCastIntent = new Intent(
                            MoreFunctionActivity.this,
                            ChooseChatMemberActivity.class);
                    // The current user's own entry is marked checked and not enabled before the
                    // chooser opens; this and the branch below dereference currentAccount.person,
                    // so both must be non-null.
                    GlobalData.currentAccount.person.setCheck(true);
                    GlobalData.currentAccount.person.setEnable(false);
                    sendBroadCastIntent.putExtra(
                            "limit_check_count", false);
                    // 2: opened for sending a broadcast
                    sendBroadCastIntent.putExtra(
                            "from_conver",
                            2);
                    MoreFunctionActivity.this.startActivity(sendBroadCastIntent);
                    break;
                case R.id.bqDataLinkLayout:
                    // chat type 6: the account's own data-link chat
                    BaseChat baseChat = BaseChatCache.getBaseChatByCreateId(GlobalData.currentAccount.person.personId,(short) 6);
                    // When no type 6 chat is cached for this person, a new BaseChat is made with
                    // only createId and type set, and it is passed the same way as a cached one.
                    if(baseChat == null){
                        baseChat = new BaseChat();
                        baseChat.createId = GlobalData.currentAccount.person.personId;
                        baseChat.type = 6;
                    }
                    Intent chatIntent = new Intent(MoreFunctionActivity.this,ChatActivity.class);
                    // If a ChatActivity is already in the task, the activities above it are
                    // cleared and that instance is reused rather than another copy being stacked.
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    chatIntent.putExtra("basechat",baseChat);
                    startActivity(chatIntent);
                default:
                    break;
            }
        }
    };

    /**
     * 显示无权限发送广播
     */
    public void showAuthTipSendBroadCast() {
        // Content is set on every call before showing, so the single dialog instance can be shown
        // again.
        tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_send_broadcast));
        tipDialog.show();
    }
}
