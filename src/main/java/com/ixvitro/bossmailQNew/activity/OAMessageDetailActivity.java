/*
 * Displays one OA message received as the serializable "message" extra. The screen shows the
 * subject (or a fallback string), the sender followed by the system name in parentheses, a
 * formatted time, and the HTML body in a WebView with JavaScript off. When the view is built, a
 * read-state request carrying the message's rev_sid is sent through ChatReadStateManager. Every
 * onStop marks the message read in the local OAMessageDB.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.database.OAMessageDB;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OAMessageDetailActivity extends CoreActivity {
    private TextView subjectTv;
    private TextView senderTv;
    private TextView timeTv;
    private WebView contentTv;
    private Button leftBt;
    private TextView titleTv;
    private RelativeLayout titleLayout;
    /**
     * Must be present in the intent, because initView and onStop read its fields.
     */
    private OAMessage oaMessage;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.oa_message_detail);
        oaMessage = (OAMessage) getIntent().getSerializableExtra("message");
        initView();
    }

    private void hideSoftInput() {
        new Thread() {
            public void run() {
                while (true) {
                    OAMessageDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(contentTv.getWindowToken(), 0);
                        }
                    });
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        OAMessageDB oaMesDb = new OAMessageDB();
        // Runs on every stop, so the message is marked read locally even if the activity is later
        // resumed; repeated calls write the same value.
        oaMesDb.setReadState(oaMessage.id, true);
    }

    private void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        leftBt = (Button) findViewById(R.id.common_titlebar_leftBtn);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        subjectTv = (TextView) findViewById(R.id.oamsg_subject);
        senderTv = (TextView) findViewById(R.id.oamsg_sender);
        timeTv = (TextView) findViewById(R.id.oamsg_time);
        contentTv = (WebView) findViewById(R.id.oamsg_detail);
        leftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        titleTv.setText(GlobalData.appContext.getString(R.string.check_oa_msg));
        subjectTv
                .setText(StringUtil.isEmpty(oaMessage.subject) ? GlobalData.appContext
                        .getString(R.string.oa_no_title) : oaMessage.subject);
        // With an empty senderName and oaSystemName "OA" this shows "(OA)". A sender "X" gives
        // "X(OA)".
        senderTv.setText(StringUtil.isEmpty(oaMessage.senderName) ? "("
                + oaMessage.oaSystemName + ")" : oaMessage.senderName + "("
                + oaMessage.oaSystemName + ")");
        timeTv.setText(getShowDateString(oaMessage.logTime));
        setWebViewAttr();
        String content = oaMessage.content;
        // The HTML is loaded with a null base URL and null history URL, declared as text/html in
        // utf-8.
        contentTv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        initSkin();
        // Runs after the views are filled, so the server request is sent once per onCreate.
        clearReadState();
    }

    public void setWebViewAttr() {
        // Scripts in the message HTML are not executed; images still load automatically.
        contentTv.getSettings().setJavaScriptEnabled(false);
        contentTv.getSettings().setDefaultTextEncodingName("utf-8");
        contentTv.getSettings().setLoadsImagesAutomatically(true);
        contentTv.getSettings().setAppCacheEnabled(true);
        contentTv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Passing false clears only the in-memory cache and keeps disk cache files.
        contentTv.clearCache(false);
    }

    /**
     * Sends a state-set request with 10 as the first argument, a list holding only this message's
     * rev_sid, and null. An IOException is only logged.
     */
    private void clearReadState() {
        try {
            ChatReadStateManager chatReadStateManager = new ChatReadStateManager();
            List<Long> pathList = new ArrayList<Long>();
            pathList.add(oaMessage.rev_sid);
            chatReadStateManager.sendStateSetRequest(10,
                    pathList, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initSkin() {
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    }

    /**
     * The Date constructor treats logTime as epoch milliseconds; the string format comes from
     * DateUtil.formatDate2.
     */
    private String getShowDateString(long showTime) {
        String showDateString = "";
        Date showDate = new Date(showTime);
        showDateString = DateUtil.formatDate2(showDate);
        return showDateString;
    }
}
