/*
 * Shows one person's profile, chosen by the personId extra, and lets the user dial or text them,
 * open a chat, or add or delete them as a friend. doOnCreate reads the extras, fills a PersonInfo
 * from PersonCache and ContactInfoDB, binds the views, and then either draws the profile with
 * setData or shows a placeholder. When the person is missing locally or their type flag is false,
 * it also asks the server for fresh data. Cache changes arrive through the IPersonChange
 * callbacks, which post message 300 to PersonInfoHandler so that setData runs on the main looper.
 * Friend requests report back through callbacks that wrap the same handler; most outcomes hide the
 * progress dialog, return RESULT_OK with isRefresh and finish.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.addfriend.AddFriendMessageCallback;
import com.ixvitro.bossmailQNew.activity.addfriend.DelFriendMessageCallback;
import com.ixvitro.bossmailQNew.activity.addfriend.ReplayFriendMessageCallback;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfoPopwin;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipNotifications;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.custom.textview.LinkTextView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.SeperatedInfoCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.ContactInfoDB;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.manage.addfriend.FriendHandlerManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * doOnCreate overrides the parent's creation hook, and skinManager, used in initSkin, is not
 * declared here, so it comes from CoreActivity or a class above it.
 */
public class PersonInfoActivity extends CoreActivity implements IPersonChange
{
    /** 查看用户信息的类型 */
    public static final String VIEW_INFO_TYPE = "type";

    /** 查看联系人信息的参数 */
    public static final String PERSON_ID_KEY = "personId";

    /**
     * Values for the VIEW_INFO_TYPE extra. With PERSON_INFO_NEED_TO_CHECK the add button answers
     * the friend request of the "infoId" extra instead of sending a new one.
     */
    public static final int PERSON_INFO_NOMAL = 0; // 一般、默认 0

    public static final int PERSON_INFO_NEED_TO_CHECK = 1; // 等待验证 1

    /**
     * The add button only checks for PERSON_INFO_NEED_TO_CHECK, so any other value, this one
     * included, makes it send a fresh friend request.
     */
    public static final int PERSON_INFO_AGREE_OR_ADD = 2; // 同意请求或添加 2

    /** 标题栏 */
    private View mainView;

    /**
     * moreBtn is the title bar's right-hand button that opens the popup; rightBtn is kept
     * invisible by initView.
     */
    private Button leftBtn, rightBtn, moreBtn;

    private TextView titleName;

    private RelativeLayout titleLayout;

    /** 个人照片 */
    private ImageView photoIv;

    /** 人名Tv */
    private TextView nameTv;

    /** 性别图标 */
    private ImageView sexIv;

    /** 帐号 */
    private LinkTextView accountTv;

    /** 跳转我的轻论的按钮布局 */
    private LinearLayout feedLayout;

    /** 部门 */
    private RelativeLayout deptLayout;

    private TextView departmentTv;

    private View deptLine;

    /** 移动电话 */
    private RelativeLayout mobileLayout;

    private TextView mobileTv;

    private Button makeCallMobileBtn;

    /**
     * A divider shown between the call and SMS buttons; setData hides it together with them when
     * the mobile number is empty.
     */
    private TextView mobileLineIv;

    private Button sendMesBtn;

    private View mobileLine;

    /** 电话 */
    private RelativeLayout telLayout;

    private TextView telTv;

    private Button makeCallPhoneBtn;

    private View telLine;

    /** 职位 */
    private RelativeLayout positionLayout;

    private TextView positionTv;

    private View positionLine;

    /** 备注 */
    private TextView reMarkTv;

    /** 表情symbol链接 */
    private Button bqLinkBtn;

    /**
     * Progress dialog, created on first use by showDialog and reused after that; hideDialog
     * tolerates it still being null.
     */
    private Dialog pd;

    /**
     * Stays 0 when the intent carries no personId extra, and the whole screen then works with id
     * 0.
     */
    private long personId = 0;

    /** VIEW_INFO_TYPE, and the verification message and grouping it answers */
    private int viewType;

    /**
     * Both come from intent extras and default to 0; the add button passes them to the server only
     * when viewType is PERSON_INFO_NEED_TO_CHECK.
     */
    private long infoId, contactGroupId;

    /** 添加好友 */
    private Button addFriendBtn;

    private Button toChatBtn; // 发起会话按钮

    /** 个人信息 */
    private PersonInfo personInfo;

    /**
     * Request code checked in onActivityResult; a RESULT_OK answer for it makes this screen finish
     * with isRefresh set as well.
     */
    public static final int TO_ADD_FRIEND = 10;

    /**
     * confirmDialog is built lazily in showConfirmDialog, while authTipDialog is built at the end
     * of doOnCreate, so showAuthTipAudio must not run before that point.
     */
    private ZzySingleDialog confirmDialog, authTipDialog;

    /**
     * Delete-friend confirmation, built once with its cancel listener; showDelFriendDialog sets
     * the confirm listener again on every call.
     */
    private ZzyDialog dialog;

    /**
     * Rebuilt on every showPopwin call, so its item list always matches the current person's
     * flags.
     */
    private PersonInfoPopwin popWin; // 提示窗

    /**
     * Created in doOnCreate before PersonCache registration, so the update callbacks always have a
     * handler to post to.
     */
    private Handler handler;

    /** button 监听器 */
    private View.OnClickListener btnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Every clickable view registered in initListener shares this one listener, and the
            // view id picks the action; an id with no case does nothing.
            switch (v.getId())
            {
            case R.id.common_titlebar_leftBtn:
                finish();
                break;
            case R.id.contactTabTitleRightIb:
                showPopwin();
                break;
            case R.id.per_info_feed_layout:
                // CLEAR_TOP reuses an existing MyFeedListActivity in the task instead of stacking
                // another copy; the feed is chosen by this screen's personId.
                Intent intent = new Intent(PersonInfoActivity.this, MyFeedListActivity.class);
                intent.putExtra(PERSON_ID_KEY, personId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.per_info_btnMakeMobileCall:
                try
                {
                	// ACTION_DIAL only opens the dialer with the number filled in and places no
                	// call, so no call permission is needed.
                	Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + personInfo.getMobile()));
                	// onActivityResult acts only on TO_ADD_FRIEND, so the results for request
                	// codes 3, 2 and 4 used here are ignored.
                	startActivityForResult(intent2, 3);
                } catch (ActivityNotFoundException e) {
					// Thrown when no installed app handles the intent; every other exception gets
					// the same toast, so a failed dial never crashes the screen.
					AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.call_fail);
				} catch (Exception e) {
					AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.call_fail);
				}
                break;
            case R.id.per_info_btnMakePhoneCall:
                try 
                {
                	Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + personInfo.getTel()));
                	startActivityForResult(intent2, 2);
                } catch (ActivityNotFoundException e) {
					AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.call_fail);
				} catch (Exception e) {
					AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.call_fail);
				}
                break;
            case R.id.per_info_btnSendMessage:
                try 
                {
                	// The smsto: URI opens a message composer addressed to the mobile number,
                	// which setData only shows when that number is not empty.
                	Intent intent2 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ personInfo.getMobile()));
                	startActivityForResult(intent2, 4);
                } catch (ActivityNotFoundException e) {
					AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.send_message_fail);
				} catch (Exception e) {
					AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.send_message_fail);
				}
                break;
            case R.id.per_info_bq_link_btn:
                // 会话类型 6：本人的表情会话
                BaseChat baseChat = BaseChatCache.getBaseChatByCreateId(
                        GlobalData.currentAccount.person.personId, (short) 6);
                // When the current account has no chat of this type yet, an unsaved BaseChat with
                // only createId and type set is built, so ChatActivity always receives a chat
                // object.
                if (null == baseChat)
                {
                    baseChat = new BaseChat();
                    baseChat.createId = GlobalData.currentAccount.person.personId;
                    baseChat.type = 6;
                }

                Intent intent2 = new Intent(PersonInfoActivity.this, ChatActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The BaseChat travels inside the intent through putExtra, so it must be
                // Serializable or Parcelable.
                intent2.putExtra("basechat", baseChat);
                startActivity(intent2);
                break;
            case R.id.per_info_bottom_add_btn:
                // Only people in a domain known to DomainGroupCache can be added, so for anyone
                // else this click does nothing. The outcome arrives through
                // AddFriendMessageCallback (ReplayFriendMessageCallback when answering a request)
                // as a handler message, and the handler's cases hide the
                // progress dialog again.
                if (DomainGroupCache.isInDomain(personInfo.person.domainName))
                {
                    // Continues only when ToastForNetState returns true; otherwise nothing is sent
                    // and no progress dialog appears.
                    if (ZzyUtil.ToastForNetState(PersonInfoActivity.this, true))
                    {
                        // The dialog is shown before sending; it is hidden either by the handler
                        // case for the server's answer or by the IOException branch below.
                        showDialog();
                        FriendHandlerManager manager = new FriendHandlerManager();
                        AddFriendMessageCallback callback = new AddFriendMessageCallback(handler);
                        try
                        {
                            // When answering a pending request, the request id infoId and the
                            // group id contactGroupId, both taken from the extras, go to the
                            // server in the reply instead of a new request being sent.
                            if (viewType == PERSON_INFO_NEED_TO_CHECK)
                            {
                                // agree, and add each other
                                manager.sendReplayRequest(personId, contactGroupId, 0L,
                                        (short) FriendHandlerManager.REPLAY_TO_AGREE_AND_ADD, "",
                                        new ReplayFriendMessageCallback(handler, infoId));
                                // Leaving onClick here has the same effect as break and keeps
                                // sendRequest from also running.
                                return;
                            }
                            manager.sendRequest(personId, 0L, "", callback);
                        }
                        catch (IOException e)
                        {
                            // The send threw before any answer could reach the handler, so the
                            // dialog is hidden and a failure toast is shown right here.
                            e.printStackTrace();
                            hideDialog();
                            AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.result_failure);
                        }
                    }
                }
                break;
            case R.id.per_info_to_chat:
                // On the user's own profile this button does nothing.
                if (personInfo.person.personId != GlobalData.currentAccount.person.personId)
                {
                    // 会话类型 1：单人会话
                    BaseChat baseChat1 = BaseChatCache.getBaseChatByCreateId(personInfo.person.personId,
                            (short) 1);
                    // With type true, only an existing single chat can be opened, as a record
                    // list; if there is none, a toast is shown and nothing opens.
                    if (personInfo.person.type)
                    {
                        if (null != baseChat1)
                        {
                            Intent nintent = new Intent(PersonInfoActivity.this, ChatRecordListActivity.class);
                            nintent.putExtra("basechatId", baseChat1.id);
                            nintent.putExtra("createId", baseChat1.createId);
                            startActivity(nintent);
                        }
                        else
                        {
                            AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.chat_person_is_not_exist);
                        }
                    }
                    else
                    {
                        // With type false and no chat yet, a new chat is built, but only if the
                        // person is still in PersonCache; otherwise a toast is shown and the
                        // method returns.
                        if (null == baseChat1)
                        {
                            Person person = PersonCache.getPersonById(personInfo.person.personId);
                            if (null == person)
                            {
                                AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.chat_person_is_not_exist);
                                return;
                            }
                            baseChat1 = new BaseChat();
                            baseChat1.createId = personInfo.person.personId;
                            baseChat1.type = 1;
                        }

                        Intent chat1 = new Intent(PersonInfoActivity.this, ChatActivity.class);
                        chat1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        chat1.putExtra("basechat", baseChat1);
                        startActivity(chat1);
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void doOnCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.person_information);
        Intent intent = getIntent();
        // A missing extra gives 0, which is then looked up in the cache and database like any
        // other id.
        personId = intent.getLongExtra(PERSON_ID_KEY, 0);
        viewType = intent.getIntExtra(VIEW_INFO_TYPE, PERSON_INFO_NOMAL);
        infoId = intent.getLongExtra("infoId", 0L);
        contactGroupId = intent.getLongExtra("contactGroupId", 0L);

        ContactInfoDB contactInfoDB = new ContactInfoDB();
        personInfo = new PersonInfo(PersonInfoActivity.this);
        personInfo.person = PersonCache.getPersonById(personId);

        personInfo.contact = contactInfoDB.findContackInfoByPersonId(personId);

        // From here on contact is never null, because setData reads contact.sex without checking
        // it.
        if (personInfo.contact == null)
        {
            personInfo.contact = new ContactInfo(personId);
        }

        // 初始化 handler
        handler = new PersonInfoHandler(getMainLooper());
        // initView must run before initListener and before setData or the placeholder branch,
        // because all of them use the view fields it assigns.
        initView();
        initListener();

        if (null != personInfo.person)
        {
            setData();
        }
        else
        {
            // With no cached person, the screen shows the system head and the raw id as the name,
            // and hides every action that would read personInfo.person.
            photoIv.setImageBitmap(BitmapUtil.getSysHead());
            nameTv.setText(personId + "");
            feedLayout.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
            bqLinkBtn.setVisibility(View.GONE);
            addFriendBtn.setVisibility(View.GONE);
            toChatBtn.setVisibility(View.GONE);
        }

        // 本地没有此人或 type 为假时，向服务器请求个人信息
        if (personInfo.person == null || !personInfo.person.type)
        {
            List<Long> perids = new ArrayList<Long>();
            perids.add(personId);
            // A person who is cached but has type false is requested again from the server; an
            // unknown person is not requested here.
            if (personInfo.person != null && !personInfo.person.type)
            {
                ContactSingleManager contactSingleManager = new ContactSingleManager();
                try
                {
                    contactSingleManager.sendRequest(personId);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (personInfo.person == null)
            {
                // An unknown person gets an empty cache entry, so later lookups of this id find
                // something.
                PersonCache.insertEmptyNewPersonById(personId, 0, "");
            }
            ContactSingleManager contactSingleManager = new ContactSingleManager();
            try
            {
                // Asks for configuration only for a cached person who is neither a friend nor of
                // type true; perids always holds exactly this one id.
                if (personInfo.person != null && !personInfo.person.isfriend && !personInfo.person.type)
                    contactSingleManager.sendContactConfSelect(perids);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Registered after the first render, so later cache changes reach the update callbacks;
        // onDestroy removes the registration.
        PersonCache.registerIPersonChange(this);

        authTipDialog = new ZzySingleDialog(this);
        authTipDialog.setConfirmListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                authTipDialog.dismiss();
            }
        });
    }

    /**
     * Relies on authTipDialog, which doOnCreate builds, and only swaps the text before showing it.
     */
    public void showAuthTipAudio()
    {
        authTipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_audio));
        authTipDialog.show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Only a RESULT_OK answer to TO_ADD_FRIEND is handled: it is passed on to this screen's caller
     * with isRefresh, and the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果是 添加好友界面返回的确定，则直接 在返回通讯录界面
        if (resultCode == RESULT_OK)
        {
            if (requestCode == TO_ADD_FRIEND)
            {
                Intent intent = new Intent();
                intent.putExtra("isRefresh", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Each cast must match the widget type in person_information, or a ClassCastException is
     * thrown at startup.
     */
    private void initView()
    {
        mainView = findViewById(R.id.totalView);

        leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        moreBtn = (Button) findViewById(R.id.contactTabTitleRightIb);
        titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

        // The title bar text, the back button and the visible more button set here can still be
        // changed later by setData or the placeholder branch.
        leftBtn.setText(R.string.goback);
        titleName.setText(R.string.view_per_info);
        rightBtn.setVisibility(View.INVISIBLE);
        moreBtn.setVisibility(View.VISIBLE);
        moreBtn.setBackgroundResource(R.drawable.titlebar_more_msg_btn_selector);

        photoIv = (ImageView) findViewById(R.id.per_info_photo);
        nameTv = (TextView) findViewById(R.id.per_info_name);
        sexIv = (ImageView) findViewById(R.id.per_info_sex);
        accountTv = (LinkTextView) findViewById(R.id.per_info_account);
        feedLayout = (LinearLayout) findViewById(R.id.per_info_feed_layout);

        deptLayout = (RelativeLayout) findViewById(R.id.dept_Layout);
        departmentTv = (TextView) findViewById(R.id.per_info_department);
        deptLine = findViewById(R.id.dept_line);

        mobileLayout = (RelativeLayout) findViewById(R.id.mobile_view);
        mobileTv = (TextView) findViewById(R.id.per_info_mobile);
        makeCallMobileBtn = (Button) findViewById(R.id.per_info_btnMakeMobileCall);
        mobileLineIv = (TextView) findViewById(R.id.per_info_IvLine);
        sendMesBtn = (Button) findViewById(R.id.per_info_btnSendMessage);
        mobileLine = findViewById(R.id.per_info_mobile_line);

        telLayout = (RelativeLayout) findViewById(R.id.tel_view);
        telTv = (TextView) findViewById(R.id.per_info_phone);
        makeCallPhoneBtn = (Button) findViewById(R.id.per_info_btnMakePhoneCall);
        telLine = findViewById(R.id.per_info_tel_line);

        positionLayout = (RelativeLayout) findViewById(R.id.position_Layout);
        positionTv = (TextView) findViewById(R.id.per_info_position);
        positionLine = findViewById(R.id.per_info_position_line);

        reMarkTv = (TextView) findViewById(R.id.per_info_mark);
        bqLinkBtn = (Button) findViewById(R.id.per_info_bq_link_btn);
        addFriendBtn = (Button) findViewById(R.id.per_info_bottom_add_btn);
        toChatBtn = (Button) findViewById(R.id.per_info_to_chat);
        initSkin();
    }
    
    /**
     * Only the title bar background follows the current skin; the rest of the layout keeps its
     * static resources.
     */
    private void initSkin(){
    	titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    }

    private void initListener()
    {
        leftBtn.setOnClickListener(btnClickListener);
        moreBtn.setOnClickListener(btnClickListener);
        feedLayout.setOnClickListener(btnClickListener);
        makeCallMobileBtn.setOnClickListener(btnClickListener);
        makeCallPhoneBtn.setOnClickListener(btnClickListener);
        sendMesBtn.setOnClickListener(btnClickListener);
        bqLinkBtn.setOnClickListener(btnClickListener);
        addFriendBtn.setOnClickListener(btnClickListener);
        toChatBtn.setOnClickListener(btnClickListener);
    }

    /***************************************************************************
     * 个人信息展示
     **************************************************************************/

    private void setData()
    {
        photoIv.setImageBitmap(personInfo.getPhoto());

        nameTv.setText(personInfo.getName());
        // contact.sex 1 shows the man icon and 2 the woman icon; any other value, including a
        // default contact, hides the icon.
        if (personInfo.contact.sex == 1)
        {
            sexIv.setVisibility(View.VISIBLE);
            sexIv.setImageResource(R.drawable.ic_sex_man);
        }
        else if (personInfo.contact.sex == 2)
        {
            sexIv.setVisibility(View.VISIBLE);
            sexIv.setImageResource(R.drawable.ic_sex_woman);
        }
        else
        {
            sexIv.setVisibility(View.GONE);
        }
        // serverType 2 turns mail-style accounts into a span via StringUtil; serverType 1 shows
        // plain text; any other value leaves accountTv unchanged.
        if (GlobalData.serverType == 2)
        {  
            //用于判断是否为邮箱账号  
            if(personInfo.getMailAccount()){
            	SpannableString ss = new SpannableString(personInfo.getShowAccount());
            	accountTv.setText(StringUtil.getMailWithSpan(personInfo.getShowAccount(), ss));
            }else{
            	accountTv.setText(personInfo.getShowAccount());
            }
            
        }
        else if (GlobalData.serverType == 1)
        {
            accountTv.setText(personInfo.getShowAccount());
        }

        departmentTv.setText(personInfo.getDepartment());
        //职位
        positionTv.setText(personInfo.getPosition());
        //备注
        reMarkTv.setText(personInfo.getRemark());
        //手机
        mobileTv.setText(personInfo.getMobile());
        //电话
        telTv.setText(personInfo.getTel());

        // getMobile must not return null here; an empty number hides the whole mobile row together
        // with its call and SMS buttons.
        if (personInfo.getMobile().equals(""))
        {
            makeCallMobileBtn.setVisibility(View.GONE);
            mobileLineIv.setVisibility(View.GONE);
            sendMesBtn.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
            mobileLine.setVisibility(View.GONE);
        }
        else
        {
            makeCallMobileBtn.setVisibility(View.VISIBLE);
            mobileLineIv.setVisibility(View.VISIBLE);
            sendMesBtn.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.VISIBLE);
            mobileLine.setVisibility(View.VISIBLE);
        }
        // Same rule for the landline: an empty number hides its row, divider and call button.
        if (personInfo.getTel().equals("")) 
        {
        	makeCallPhoneBtn.setVisibility(View.GONE);
        	telLayout.setVisibility(View.GONE);
            telLine.setVisibility(View.GONE);
        }
        else
        {
        	makeCallPhoneBtn.setVisibility(View.VISIBLE);
        	telLayout.setVisibility(View.VISIBLE);
            telLine.setVisibility(View.VISIBLE);
        }

        /*****************************************************************/
        if (personInfo.person.isFriendShow()|| personInfo.person.personId == GlobalData.currentAccount.person.personId)
        {
            // 好友或本人：展示轻论和部门，隐藏职位
            feedLayout.setVisibility(View.VISIBLE);
            deptLayout.setVisibility(View.VISIBLE);
            deptLine.setVisibility(View.VISIBLE);
            positionLayout.setVisibility(View.GONE);
            positionLine.setVisibility(View.GONE);
            moreBtn.setVisibility(View.VISIBLE);
            addFriendBtn.setVisibility(View.GONE);

            // On the user's own profile, the emoji chat button takes the place of the start-chat
            // button.
            if (personInfo.person.personId != GlobalData.currentAccount.person.personId)
            {
                toChatBtn.setVisibility(View.VISIBLE);
                bqLinkBtn.setVisibility(View.GONE);
            }
            else
            {
                toChatBtn.setVisibility(View.GONE);
                bqLinkBtn.setVisibility(View.VISIBLE);
            }
        }
       
        else
        {
            // 不是好友
            if (personInfo.person.isIntDomainPerson())
            {
                // 但是在同域内
                feedLayout.setVisibility(View.GONE);
                deptLayout.setVisibility(View.VISIBLE);
                deptLine.setVisibility(View.VISIBLE);
                mobileLayout.setVisibility(View.GONE);
                mobileLine.setVisibility(View.GONE);
                telLayout.setVisibility(View.GONE);
                telLine.setVisibility(View.GONE);
                positionLayout.setVisibility(View.VISIBLE);
                positionLine.setVisibility(View.VISIBLE);
                moreBtn.setVisibility(View.GONE);
                bqLinkBtn.setVisibility(View.GONE);

                addFriendBtn.setVisibility(View.VISIBLE);
                toChatBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                // 不在同域内
                feedLayout.setVisibility(View.GONE);
                deptLayout.setVisibility(View.GONE);
                deptLine.setVisibility(View.GONE);
                mobileLayout.setVisibility(View.GONE);
                mobileLine.setVisibility(View.GONE);
                telLayout.setVisibility(View.GONE);
                telLine.setVisibility(View.GONE);
                positionLayout.setVisibility(View.GONE);
                positionLine.setVisibility(View.GONE);
                moreBtn.setVisibility(View.GONE);
                bqLinkBtn.setVisibility(View.GONE);

                addFriendBtn.setVisibility(View.VISIBLE);
                toChatBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created once and then reused; every call only replaces the message resource before showing
     * it.
     */
    private void showConfirmDialog(int id)
    {
        if (confirmDialog == null)
        {
            confirmDialog = new ZzySingleDialog(PersonInfoActivity.this);
            confirmDialog.setConfirmListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    confirmDialog.dismiss();
                }
            });
        }
        confirmDialog.setContent(id);
        confirmDialog.show();
    }

    /**
     * The checks run in order and the first match wins. For example, while GlobalData.isAllowSend
     * is false, the general ban toast shows even if the person was also removed.
     */
    public boolean isAllowSend()
    {
        if (!GlobalData.isAllowSend || GlobalData.isAllPersonForbid || GlobalData.isAllDeptForbid)
        {
            // 全员禁言
            showTipMessage(0, null);
            return false;
        }
        else if (PersonCache.isRemovePerson(personInfo.person.personId))
        {
            AndroidUtil.showShortToast_All(PersonInfoActivity.this, R.string.chat_person_is_deleted);
            return false;
        }
        else if (SeperatedInfoCache.isDeletedDept(personInfo.person.deptId)
                || SeperatedInfoCache.isDeletedPerson(personInfo.person.personId))
        {
            // 部分禁言
            showTipMessage(1, personInfo.person.name);
            return false;
        }
        return true;
    }

    /**
     * Type 0 shows the general ban text. Any other type builds part one + name + "," + part two;
     * for name "A" the middle is "A,".
     */
    public void showTipMessage(int type, String name)
    {
        String info = "";
        if (type == 0)
        {
            info = getResources().getString(R.string.chat_forbin);
        }
        else
        {
            info = getResources().getString(R.string.chat_to_forbiddenperson_1) + name + ","
                    + getResources().getString(R.string.chat_to_forbiddenperson_2);
        }
        AndroidUtil.showShortToast(this, info);
    }

    /**
     * Stops quietly when isNet is false, and with a hint toast while another call is active;
     * otherwise it resets the communication instance and then opens CallVoipActivity with this
     * person's id.
     */
    protected void doVoip() {
        if(!VoipNotifications.isNet(this)){
            return;
        }

        if(VoipQServerCommunicator.newInstance().isCalling()){
            AndroidUtil.showShortToastNotUi(R.string.voip_video_do_otherthing_hint);
            return;
        }
        VoipQServerCommunication.newInstance().setInstanceNull();
        Intent intent = new Intent(this, CallVoipActivity.class);
        intent.putExtra("to_call_key", personInfo.person.personId);
        intent.putExtra("is_from_user_to_call",true);
        startActivity(intent);
    }


    /**
     * The confirm listener is set again on every call; when pressed, it checks the network, shows
     * progress and sends the delete request, whose answer reaches the handler through
     * DelFriendMessageCallback.
     */
    public void showDelFriendDialog()
    {
        if (dialog == null)
        {
            dialog = new ZzyDialog(this);
            dialog.setContentText(R.string.del_friend_from_other);
            dialog.setCancelBtnListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        }
        dialog.setConfirmBtnText(R.string.loginout_dialog_confirm);
        dialog.setConfirmBtnListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                if (ZzyUtil.ToastForNetState(PersonInfoActivity.this, true))
                {
                    showDialog();
                    FriendHandlerManager manager = new FriendHandlerManager();
                    DelFriendMessageCallback callback = new DelFriendMessageCallback(handler);
                    try
                    {
                        manager.sendDelRequest(personId, (short) 0, callback);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        hideDialog();
                        AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.result_failure);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示popwin
     */
    private void showPopwin()
    {
        // The user's own profile, or a person with isSafeDeptShow set, gets a menu with two items
        // and mode 1; everyone else gets a third, delete item and mode 0.
        if (personInfo.person.isSafeDeptShow || personId == GlobalData.currentAccount.person.personId)
        {
        	
            popWin = new PersonInfoPopwin(this, new int[] { R.string.per_info_more_msg, R.string.cancel },
                    1, personId);
        }
        else
        {
        	
            popWin = new PersonInfoPopwin(this, new int[] { R.string.per_info_more_msg, R.string.per_info_del,
                    R.string.cancel }, 0, personId);
        }
        // The popup is anchored to the bottom centre of the root view.
        popWin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showDialog()
    {
        if (pd == null)
        {
            pd = AndroidUtil.createCustomeDialog(this, getResources().getString(R.string.please_wait));
        }
        pd.show();
    }

    /**
     * Does nothing when pd was never created or is already hidden, so every handler case can call
     * it without checking.
     */
    private void hideDialog()
    {
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }

    /**
     * A non-static inner class, so it can call the activity's setData, finish and dialog methods
     * directly.
     */
    public class PersonInfoHandler extends Handler
    {
        public PersonInfoHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            // Posted by the three IPersonChange callbacks after they refresh personInfo.
            case 300:
                //  获取新的信息
                setData();
                break;

            case 261:
                hideDialog();
                Intent intent = new Intent();
                intent.putExtra("isRefresh", true);
                setResult(RESULT_OK, intent);
                finish();
                break;

            // Most result cases follow one pattern: hide progress, toast, return RESULT_OK with
            // isRefresh so the caller reloads, and finish.
            case 251:
                hideDialog();
                AndroidUtil.showShortToast_All(PersonInfoActivity.this, R.string.add_friend_send_success);

                Intent intent1 = new Intent();
                intent1.putExtra("isRefresh", true);
                setResult(RESULT_OK, intent1);
                finish();
                break;

            case 250:
                hideDialog();

                AndroidUtil.showShortToast_All(PersonInfoActivity.this, R.string.add_friend_success);
                Intent intent2 = new Intent();
                intent2.putExtra("isRefresh", true);
                setResult(RESULT_OK, intent2);
                finish();
                break;

            // Codes 253 and 264 share one branch, and so do the pairs 254 and 262, 256 and 266,
            // and 265 and 273.
            case 252:
                hideDialog();
                AndroidUtil.showShortToast_All(PersonInfoActivity.this, R.string.add_friend_send_failure);
                break;

            case 253:
            case 264:
                hideDialog();
                AndroidUtil.showShortToast_All(PersonInfoActivity.this, R.string.is_friend_now);
                Intent intent3 = new Intent();
                intent3.putExtra("isRefresh", true);
                setResult(RESULT_OK, intent3);
                finish();
                break;

            case 254:
            case 262:
                hideDialog();
                AndroidUtil.showShortToast_All(PersonInfoActivity.this, R.string.person_not_exist);
                Intent intent4 = new Intent();
                intent4.putExtra("isRefresh", true);
                setResult(RESULT_OK, intent4);
                finish();
                break;
            case 256:
            case 266:
                hideDialog();
                AndroidUtil.showShortToast_All(PersonInfoActivity.this, R.string.person_not_using);
                Intent intent7 = new Intent();
                intent7.putExtra("isRefresh", true);
                setResult(RESULT_OK, intent7);
                finish();
                break;

            // Unlike 267 below, which shows the same toast, 257 keeps the screen open and returns
            // no result.
            case 257:
                hideDialog();
                AndroidUtil.showShortToast_All(PersonInfoActivity.this, R.string.add_friend_is_full);
                break;
            case 267:
                hideDialog();
                AndroidUtil.showShortToast_All(PersonInfoActivity.this, R.string.add_friend_is_full);
                Intent intent8 = new Intent();
                intent8.putExtra("isRefresh", true);
                setResult(RESULT_OK, intent8);
                finish();
                break;
            // Codes 268 and 269 keep the screen open and show a confirm dialog instead of a short
            // toast.
            case 268:
                hideDialog();
                showConfirmDialog(R.string.add_friend_other_is_full);
                break;
            case 269:
                hideDialog();
                showConfirmDialog(R.string.add_friend_handle_is_full);
                break;
            case 255:
                hideDialog();
                // This local dialog is separate from the activity field of the same name and is
                // built fresh each time; the screen finishes only when its confirm button is
                // pressed.
                final ZzyDialog dialog = new ZzyDialog(PersonInfoActivity.this);
                dialog.setAddFriendRejectDialog();
                dialog.hideCancelBtn();
                dialog.setConfirmBtnListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
                break;
            case 263:
                hideDialog();
                AndroidUtil.showShortToast_All(PersonInfoActivity.this, R.string.check_msg_had_not_exist);
                Intent intent9 = new Intent();
                intent9.putExtra("isRefresh", true);
                setResult(RESULT_OK, intent9);
                finish();
                break;
            // 271 and 272 finish without calling setResult, so the caller gets no isRefresh flag
            // from them.
            case 271:
                hideDialog();
                finish();
                break;
            case 272:
                hideDialog();
                AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.chat_msg_not_friend_now);
                finish();
                break;
            // These failure codes leave the screen open, so the user can try again.
            case 265:
            case 273:
                hideDialog();
                AndroidUtil.showShortToast(PersonInfoActivity.this, R.string.result_failure);
                break;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters so PersonCache stops calling back into this activity after it is destroyed.
        PersonCache.removeIPersonChange(this);
    }

    @Override
    public void update(Person person, boolean imgUrlChange)
    {
        // Changes for other ids are ignored; for this person the contact is reloaded from the
        // database, with a default one when none is stored.
        if (this.personId == person.personId)
        {
            ContactInfoDB contactInfoDB = new ContactInfoDB();
            personInfo.person = person;
            personInfo.contact = contactInfoDB.findContackInfoByPersonId(personId);
            if (personInfo.contact == null)
            {
                personInfo.contact = new ContactInfo(personId);
            }
            // Posts message 300 instead of calling setData directly, so the redraw happens on the
            // handler's main looper.
            handler.sendEmptyMessage(300);
        }
    }

    @Override
    public void allUpdate()
    {
        // There is no id filter here: the person is always reloaded from the cache and the contact
        // from the database.
        ContactInfoDB contactInfoDB = new ContactInfoDB();
        personInfo.person = PersonCache.getPersonById(personId);
        personInfo.contact = contactInfoDB.findContackInfoByPersonId(personId);
        if (personInfo.contact == null)
        {
            personInfo.contact = new ContactInfo(personId);
        }
        handler.sendEmptyMessage(300);
    }

    @Override
    public void update(Person person, ContactInfo contactInfo)
    {
        // Uses the given contact as it is, and falls back to a default one only when it is null,
        // so setData can still read its fields.
        if (this.personId == person.personId)
        {
            personInfo.person = person;
            personInfo.contact = contactInfo;
            if (personInfo.contact == null)
            {
                personInfo.contact = new ContactInfo(personId);
            }
            handler.sendEmptyMessage(300);
        }
    }

}
