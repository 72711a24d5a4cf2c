/*
 * Dialog-style card for one person, showing a round head picture and name with actions to send a
 * message, start a voice call or open the profile. The person id comes from the
 * INTENT_EXTRA_PERSON_ID extra and is resolved through PersonCache in initContent, after views and
 * listeners are set up. Every action except a refused or failed voice call finishes the activity,
 * and so does a touch outside the card.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class ContactTransitionActivity extends CoreActivity {

    private ImageView headPicIv;

    private TextView personNameTv;

    public static final String INTENT_EXTRA_PERSON_ID = "personid";

    private LinearLayout sendMsgBtn;

    private LinearLayout callVoipBtn;

    private ImageView closeIv;

    private View mainView;

    private Person person;

    private ZzySingleDialog tipDialog;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // requestWindowFeature and setTheme run before setContentView, because Android applies
        // window features and the theme when content is first set, and requestWindowFeature throws
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.custom_dialog);
        setContentView(R.layout.contact_transition_act);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initView();
        initListener();
        initContent();
    }

    private void initView() {
        mainView = findViewById(R.id.ctMainLayout);
        sendMsgBtn = (LinearLayout) findViewById(R.id.ctSendMsgLayout);
        callVoipBtn = (LinearLayout) findViewById(R.id.ctCallVoipLayout);
        closeIv = (ImageView) findViewById(R.id.ctCloseIv);
        headPicIv = (ImageView) findViewById(R.id.ctPersonPicIv);
        personNameTv = (TextView) findViewById(R.id.ctPersonNameTv);
    }

    private void initListener() {
        ClickListener myListener = new ClickListener();
        sendMsgBtn.setOnClickListener(myListener);
        callVoipBtn.setOnClickListener(myListener);
        closeIv.setOnClickListener(myListener);
        headPicIv.setOnClickListener(myListener);
        personNameTv.setOnClickListener(myListener);

        // Touches that no child view consumes reach the root view and close the activity; mainView
        // below consumes its own touches, so taps on the card itself do not close it.
        mainView.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // A single tip dialog is created up front and only its text changes later; its confirm
        // button just dismisses it.
        tipDialog = new ZzySingleDialog(this);
        tipDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
    }

    public void showAuthTipAudio() {
        tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_audio));
        tipDialog.show();
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                case R.id.ctSendMsgLayout:

                    // The activity finishes even when getChatIntent returns null, in which case
                    // nothing is started.
                    Intent intent = person.getChatIntent(ContactTransitionActivity.this);
                    if (null != intent) {
                        startActivity(intent);
                    }
                    finish();
                    break;
                case R.id.ctCallVoipLayout:
                    // Without audio authority the tip is shown and the activity stays open; it
                    // also stays open when callVoip returns false.
                    if (!AuthorityManager.getAuthAudio()) {
                        showAuthTipAudio();
                        return;
                    }
                    if (person.callVoip(ContactTransitionActivity.this)) {
                        finish();
                    }
                    break;
                case R.id.ctCloseIv:
                    finish();
                    break;
                case R.id.ctPersonPicIv:
                case R.id.ctPersonNameTv:
                    ZzyUtil.toPersonInfo(ContactTransitionActivity.this, person.personId, 0);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void initContent() {
        // -1 is used when the extra is absent; if the cache lookup yields null, the picture and
        // name are left as the layout defines them.
        long personId = getIntent().getLongExtra(INTENT_EXTRA_PERSON_ID, -1);
        person = PersonCache.getPersonNotNullById(personId);
        if (null == person) {
            return;
        }

        headPicIv.setImageBitmap(BitmapUtil.getCircleHeadPicWithBg(person.personId));
        personNameTv.setText(person.name);
    }

}
