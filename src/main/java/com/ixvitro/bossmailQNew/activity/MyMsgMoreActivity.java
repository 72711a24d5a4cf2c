/*
 * Shows one person's extended profile: position, mobile, phone and mail with buttons to dial, text
 * or email them, plus address and description fields. doOnCreate reads the person id and display
 * mode from the intent and loads the Person and ContactInfo from the local database, using
 * placeholder objects when either is missing. It then builds the views, fills them, and asks
 * ContactSingleManager to fetch the person when the person's type flag is false. The activity
 * registers with PersonCache as an IPersonChange listener. Each update callback replaces
 * personInfo's data and posts message 300 to a main-looper handler, which reruns initContent. The
 * activity unregisters in onDestroy.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.EmptyPerson;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.ContactInfoDB;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.IOException;

public class MyMsgMoreActivity extends CoreActivity implements IPersonChange {
    /**
     * Intent extra key that selects the display mode. initContent compares the value with
     * INTENT_INFO_MY_CARD, and the mode defaults to INTENT_INFO_PERSON_INFO when the extra is
     * absent.
     */
    public static final String INTENT_INFO_TYPE = "intent_info_type";
    public static final int INTENT_INFO_PERSON_INFO = 0;
    public static final int INTENT_INFO_MY_CARD = 1;
    private int type;
    private Button goBack;
    private Button rightBtn;
    private TextView titleTv;
    private RelativeLayout titleLayout;

    /**
     * Id of the person shown, read from the "personId" extra (0 if missing). The id-filtered
     * update callbacks compare against it so that changes for other people are ignored.
     */
    private long personId;

    private LinearLayout positionLayout;
    private TextView positionTv;

    private LinearLayout contactInfoLayout;
    private TextView mobileTv;
    private Button makeCallMobileBtn;
    private TextView mobileLineIv;
    private Button sendMesBtn;
    private TextView telTv;
    private Button makeCallPhoneBtn;
    private TextView mailTv;
    private Button sendMailBtn;

    private TextView countryTv;
    private TextView provinceTv;
    private TextView cityTv;
    private TextView addressTv;
    private TextView explainTv;

    /**
     * Holds the current Person and ContactInfo, and the getters used by initContent read from it.
     * Its fields must be replaced before initContent runs again, or the screen shows stale values.
     */
    private PersonInfo personInfo;

    /**
     * Bound to the main looper, so initContent, which touches views, runs on the UI thread
     * whichever thread the callbacks are invoked on.
     */
    private Handler handler;
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.my_msy_more_layout);
        Intent intent = getIntent();
        personId = intent.getLongExtra("personId", 0l);
        type = intent.getIntExtra(INTENT_INFO_TYPE, INTENT_INFO_PERSON_INFO);
        ContactInfoDB contactInfoDB = new ContactInfoDB();
        PersonDB personDB = new PersonDB();

        personInfo = new PersonInfo(this);
        // Local database lookup. A null result is replaced with an EmptyPerson for the current
        // account, so later code can read person fields directly.
        personInfo.person = personDB.findPersonById(personId);
        if (personInfo.person == null) {
            personInfo.person = new EmptyPerson(GlobalData.currentAccount);
        }

        // A missing contact row becomes an empty ContactInfo for this id, so initContent can read
        // the address fields directly.
        personInfo.contact = contactInfoDB.findContackInfoByPersonId(personId);
        if (personInfo.contact == null) {
            personInfo.contact = new ContactInfo(personId);
        }
        // Created before PersonCache registration, because every update callback posts to this
        // handler.
        handler = new PersonMoreInfoHandler(getMainLooper());
        // initView must run first, since initListener and initContent both use the view fields it
        // assigns.
        initView();
        initListener();
        if (personInfo.person != null) {
            initContent();
        }
        // When the loaded person's type flag is false, a request for this id is sent through
        // ContactSingleManager. An IOException is only logged and leaves the locally loaded data
        // on screen.
        if (personInfo.person == null || !personInfo.person.type) {
            ContactSingleManager contactManager = new ContactSingleManager();
            try {
                contactManager.sendRequest(personId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Pairs with the removal in onDestroy. While registered, PersonCache can invoke the update
        // methods below.
        PersonCache.registerIPersonChange(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        goBack = (Button) findViewById(R.id.common_titlebar_leftBtn);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

        positionLayout = (LinearLayout) findViewById(R.id.position_layout);
        positionTv = (TextView) findViewById(R.id.per_info_position);

        contactInfoLayout = (LinearLayout) findViewById(R.id.contact_way_layout);
        mobileTv = (TextView) findViewById(R.id.per_info_mobile);
        makeCallMobileBtn = (Button) findViewById(R.id.per_info_btnMakeMobileCall);
        mobileLineIv = (TextView) findViewById(R.id.per_info_IvLine);
        sendMesBtn = (Button) findViewById(R.id.per_info_btnSendMessage);
        telTv = (TextView) findViewById(R.id.per_info_phone);
        makeCallPhoneBtn = (Button) findViewById(R.id.per_info_btnMakePhoneCall);
        mailTv = (TextView) findViewById(R.id.per_info_mail);
        sendMailBtn = (Button) findViewById(R.id.per_info_btnSendMail);

        countryTv = (TextView) findViewById(R.id.msg_more_country);
        provinceTv = (TextView) findViewById(R.id.msg_more_province);
        cityTv = (TextView) findViewById(R.id.msg_more_city);
        addressTv = (TextView) findViewById(R.id.msg_more_address);
        explainTv = (TextView) findViewById(R.id.msg_more_explain);

        goBack.setText(R.string.goback);
        titleTv.setText(R.string.my_msg_more);
        rightBtn.setVisibility(View.INVISIBLE);
        // Applies the skin's title-bar background. skinManager is inherited from CoreActivity.
        initSkin();
    }

    /**
     * One shared listener serves all five buttons and dispatches on the view id.
     */
    private void initListener() {
        goBack.setOnClickListener(btnClickListener);
        makeCallMobileBtn.setOnClickListener(btnClickListener);
        makeCallPhoneBtn.setOnClickListener(btnClickListener);
        sendMesBtn.setOnClickListener(btnClickListener);
        sendMailBtn.setOnClickListener(btnClickListener);
    }

    private void initSkin()
    {
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    }

    /**
     * Copies personInfo into the views. It is called once from doOnCreate and again for every
     * message 300.
     */
    private void initContent() {
        // Own card: position and contact details are hidden
        if(personId == GlobalData.currentAccount.person.personId && type == INTENT_INFO_MY_CARD){
            positionLayout.setVisibility(View.GONE);
            contactInfoLayout.setVisibility(View.GONE);
        }else{
            positionLayout.setVisibility(View.VISIBLE);
            positionTv.setText(personInfo.getPosition());
            contactInfoLayout.setVisibility(View.VISIBLE);
            mobileTv.setText(personInfo.getMobile());
            telTv.setText(personInfo.getTel());
            mailTv.setText(personInfo.getMail());
            // An empty mobile string hides the call button, the divider and the SMS button
            // together; a non-empty one shows all three. Visibility is set in both branches
            // because initContent reruns after updates and must undo an earlier hide.
            if (personInfo.getMobile().equals("")) {
                makeCallMobileBtn.setVisibility(View.GONE);
                mobileLineIv.setVisibility(View.GONE);
                sendMesBtn.setVisibility(View.GONE);
            } else {
                makeCallMobileBtn.setVisibility(View.VISIBLE);
                mobileLineIv.setVisibility(View.VISIBLE);
                sendMesBtn.setVisibility(View.VISIBLE);
            }
            if (personInfo.getTel().equals("")) {
                makeCallPhoneBtn.setVisibility(View.GONE);
            } else {
                makeCallPhoneBtn.setVisibility(View.VISIBLE);
            }
            if (personInfo.getMail().equals("")) {
                sendMailBtn.setVisibility(View.GONE);
            } else {
                sendMailBtn.setVisibility(View.VISIBLE);
            }
        }
        // Address fields are filled outside the if/else, so they stay populated on the own-card
        // view too.
        countryTv.setText(personInfo.contact.country);
        provinceTv.setText(personInfo.contact.provice);
        cityTv.setText(personInfo.contact.city);
        addressTv.setText(personInfo.contact.address);
        explainTv.setText(personInfo.contact.desp);
    }

    /**
     * Each action builds a URI from the current personInfo value and starts an external activity.
     * If no handler is found, or any other exception occurs, a short toast is shown instead.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.common_titlebar_leftBtn:
                finish();
                break;
            case R.id.per_info_btnSendMessage:
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the mobile
                // number.
                Uri smsToUri = Uri.parse("smsto:" + personInfo.getMobile());
                try {
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    startActivityForResult(mIntent, 4);
                } catch (ActivityNotFoundException e) {
                    AndroidUtil.showShortToast(MyMsgMoreActivity.this,
                            R.string.send_message_fail);
                } catch (Exception e) {
                    AndroidUtil.showShortToast(MyMsgMoreActivity.this, R.string.send_message_fail);
                }
                break;
            case R.id.per_info_btnSendMail:
                // A mailto: URI with ACTION_SENDTO opens an email composer addressed to the mail
                // value.
                Uri mailToUri = Uri.parse("mailto:" + personInfo.getMail());
                try {
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, mailToUri);
                    startActivityForResult(mIntent, 1);
                } catch (ActivityNotFoundException e) {
                    AndroidUtil.showShortToast(MyMsgMoreActivity.this, R.string.send_mail_fail);
                } catch (Exception e) {
                    AndroidUtil.showShortToast(MyMsgMoreActivity.this, R.string.send_mail_fail);
                }
                break;
            case R.id.per_info_btnMakeMobileCall:
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                Uri mMobileUri = Uri.parse("tel:" + personInfo.getMobile());
                try {
                    Intent mIntent = new Intent(Intent.ACTION_DIAL, mMobileUri);
                    startActivityForResult(mIntent, 3);
                } catch (ActivityNotFoundException e) {
                    AndroidUtil.showShortToast(MyMsgMoreActivity.this, R.string.call_fail);
                } catch (Exception e) {
                    AndroidUtil.showShortToast(MyMsgMoreActivity.this, R.string.call_fail);
                }
                break;
            case R.id.per_info_btnMakePhoneCall:
                Uri mPhoneUri = Uri.parse("tel:" + personInfo.getTel());
                try {
                    Intent mIntent = new Intent(Intent.ACTION_DIAL, mPhoneUri);
                    startActivityForResult(mIntent, 2);
                } catch (ActivityNotFoundException e) {
                    AndroidUtil.showShortToast(MyMsgMoreActivity.this, R.string.call_fail);
                } catch (Exception e) {
                    AndroidUtil.showShortToast(MyMsgMoreActivity.this, R.string.call_fail);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Only what == 300 does anything here; every other message is ignored.
     */
    public class PersonMoreInfoHandler extends Handler {
        public PersonMoreInfoHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Posted by the update callbacks after personInfo has been refreshed.
            case 300:
                initContent();
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops PersonCache from calling back into a destroyed activity.
        PersonCache.removeIPersonChange(this);
    }

    @Override
    public void update(Person person, boolean reLoad) {
        if (personId == person.personId) {
            ContactInfoDB contactInfoDB = new ContactInfoDB();
            personInfo.person = person;
            personInfo.contact = contactInfoDB.findContackInfoByPersonId(personId);
            if (personInfo.contact == null) {
                personInfo.contact = new ContactInfo(personId);
            }
            handler.sendEmptyMessage(300);
        }
    }

    @Override
    public void allUpdate() {
        ContactInfoDB contactInfoDB = new ContactInfoDB();
        personInfo.person = PersonCache.getPersonById(personId);
        personInfo.contact = contactInfoDB.findContackInfoByPersonId(personId);
        if (personInfo.contact == null) {
            personInfo.contact = new ContactInfo(personId);
        }
        handler.sendEmptyMessage(300);
    }

    @Override
    public void update(Person person, ContactInfo contactInfo) {
        if (personId == person.personId) {
            personInfo.person = person;
            personInfo.contact = contactInfo;
            if (personInfo.contact == null) {
                personInfo.contact = new ContactInfo(personId);
            }
            handler.sendEmptyMessage(300);
        }
    }
}
