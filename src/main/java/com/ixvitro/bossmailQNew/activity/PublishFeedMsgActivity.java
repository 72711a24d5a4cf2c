/*
 * Drives a screen for composing and publishing a feed post made of text, picked or camera images,
 * @-mentions, emoji faces, an optional location and a visibility scope. Images go through
 * addImageItem, which compresses them and appends a thumbnail to the grid adapter and a FeedAttach
 * to attachList in step. atIds records each inserted mention name by character offset, and
 * ChatTextWatch keeps those offsets in line with every edit. On send, a background thread fills
 * feedDetailSend, saves it and its attachments in one database transaction, then uploads each
 * attachment. Upload callbacks, location results and send results all reach PublishMsgHandler on
 * the main looper, which sends the feed request and closes the screen.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.feed.AddPublishImageAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedChooseVisiblePopwin;
import com.ixvitro.bossmailQNew.activity.feed.callback.CreateFeedMessageCallback;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedAtItem;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.bossmailQNew.activity.iupdate.IFeedFileUpdater;
import com.ixvitro.bossmailQNew.activity.location.MyLocationListener;
import com.ixvitro.bossmailQNew.custom.FaceViewPager;
import com.ixvitro.bossmailQNew.custom.MeasureGridView;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.custom.face.SysFacePageAdapter;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.data.entity.FeedSetting;
import com.ixvitro.bossmailQNew.feedDatabase.FeedAttachDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedDB;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.socket.attach.FeedAttachFileMsg;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implements IFeedFileUpdater so that, once registered with AttachRecvManage in doOnCreate, upload
 * results for the attachments arrive at sendFileSuccess and sendFileFailure.
 */
public class PublishFeedMsgActivity extends CoreActivity implements IFeedFileUpdater
{
    /**
     * Set in doOnCreate and cleared in onDestroy, so it is non-null only while this screen exists;
     * being public and static, it lets other classes reach the live screen and call its public
     * methods.
     */
    public static PublishFeedMsgActivity instance = null;

    /**
     * Request codes matched in onActivityResult; the camera result reads the file path stored
     * globally by doTakePhoto.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int TO_CHOOSE_AT_CONTACT = 3;

    /**
     * What codes for PublishMsgHandler; the handler also reacts to the literal codes 10, 11 and
     * 2001 to 2007.
     */
    public static final int PIC_IS_TOO_BIG = 5;
    public static final int LOAD_PIC_FAILURE = 6;
    public static final int ADD_NEW_PIC = 7;
    public static final int ENABLE_THE_SEND_BTN = 8;

    /**
     * Bounds for the image that is stored and uploaded; rotated photos are decoded at half these
     * bounds (480) before rotating.
     */
    public static final int COMPRESS_IMAGE_WIDTH_PX = 960;
    public static final int COMPRESS_IMAGE_HEIGHT_PX = 960;
    /**
     * Bounds for the small thumbnail shown in the picture grid.
     */
    public static final int GRID_COMPRESS_IMAGE_WIDTH_PX = 160;
    public static final int GRID_COMPRESS_IMAGE_HEIGHT_PX = 160;

    /**
     * An insertion of fewer than this many characters in one change is not run through
     * FacesConverter in onTextChanged.
     */
    public static final int MIN_FACE_LENGTH = 5;


    public static final int MAX_INPUT_TEXT_LENGTH = 2048;
    private ScrollView contentTotalView;
    private EditText shareContentEt;
    private MeasureGridView addImageView;
    private View mainView;
    private RelativeLayout faceLayout;// 表情选择的布局
    private FaceViewPager faceVp;
    private Handler mHandler;
    private GestureDetector gestureDetector;
    private RelativeLayout titleLayout;
    private LinearLayout pointLayout;// 存放小圆点
    private TextView titleTv;
    private TextView locationTv, visibleTv;
    private Button sendBtn, backBtn;
    // 选择图片和表情的按钮
    private ImageView choosePicIv, takePhotoIv, chooseFaceIv, chooseAtIv, visibleIv;
    private LinearLayout locationLayout, visibleLayout;
    /**
     * One entry per added image, in the same order as the thumbnails in the adapter; removeAttach
     * drops the same index from both, and the upload callbacks lock this list while scanning it.
     */
    public List<FeedAttach> attachList = new ArrayList<FeedAttach>();// 用于保存图片路径的List
    private InputMethodManager inputMethod;
    private AddPublishImageAdapter adapter;
    /**
     * Scratch dimensions set by addImageItem and CompressAndSaveImg and copied into each new
     * FeedAttach; they must hold the current image's size before that FeedAttach is built.
     */
    public int newWidth, newHeight;
    private Dialog pd;
    private SysFacePageAdapter pageAdapter;// 表情页的adpater
    /**
     * One dot per face page; the disabled dot marks the page being shown.
     */
    private ImageView[] pointImgs;// 圆点数组
    private int pageCount;// 表情页数目
    private int currentPage;// 当前表情页
    /**
     * Initial values only; message 10 replaces them, and they are copied into the feed only when
     * isShowLocation is 2.
     */
    private double latitude = 24.496, lontitude = 118.19;// 定位的经纬度
    private String locationStr = "";
    private int isShowLocation = 0;// 是否显示地理位置 0:不显示,1:正在获取地理位置,2:地理位置获取成功
    private boolean isAllVisible = true;// 是否所有人都可见,默认为所有人都可见
    /**
     * Department ids joined with commas into recv_department on send when isAllVisible is false.
     */
    private List<Long> visibleOrgIds = new ArrayList<Long>();// 可见组织结构
    /**
     * Mentions sorted by position after each change; positions are character offsets into the
     * editor text, including the inserted name text.
     */
    private List<FeedAtItem> atIds = new ArrayList<FeedAtItem>();// @的ID
    private ZzySingleDialog tipDialog;
    private FeedChooseVisiblePopwin visiblePopWin;
    private ZzyDialog backDialog;
    /**
     * Set just before a chosen name is inserted so that beforeTextChanged skips its own offset
     * update for that insertion, because sortAtIds has already shifted the offsets.
     */
    private boolean isChooseReturn = false;// 是否是选择@返回的

    /**
     * The single Feed built on send; case 2001 of the handler reads its id and sends it.
     */
    public Feed feedDetailSend = new Feed();
    private Logger logger = Logger.getLogger("");

    /**
     * Order matters: initView must find the views before initListener attaches to them and before
     * initContent uses pointImgs and sets up the adapters.
     */
    @Override
    protected void doOnCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.publish_circle_msg_layout);
        instance = this;
        initView();
        initListener();
        initContent();
        // Undone in onDestroy, so upload callbacks reach this screen only while it is alive.
        AttachRecvManage.getFeedAttachInstance().registerFeedINotice(this);
    }

    @Override
    protected void onResume()
    {

        super.onResume();

    }

    /**
     * 初始化界面
     */
    private void initView()
    {
        // Kept to show and hide the soft keyboard for the content editor.
        inputMethod = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        mainView = findViewById(R.id.publish_feed_mainview);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        sendBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        titleTv.setText(R.string.publish_feed_title_str);
        backBtn.setText(R.string.goback);
        sendBtn.setText(R.string.send);
        // Stays disabled until the text is non-empty or an image is added; ChatTextWatch and
        // message ENABLE_THE_SEND_BTN enable it.
        sendBtn.setEnabled(false);
        // 初始化底部菜单
        choosePicIv = (ImageView) findViewById(R.id.publish_feed_choose_pic);
        takePhotoIv = (ImageView) findViewById(R.id.publish_feed_take_photo);
        chooseFaceIv = (ImageView) findViewById(R.id.publish_feed_choose_face);
        chooseAtIv = (ImageView) findViewById(R.id.publish_feed_choose_at);
        locationLayout = (LinearLayout) findViewById(R.id.publish_feed_location);
        locationTv = (TextView) findViewById(R.id.location_msg_tv);
        visibleLayout = (LinearLayout) findViewById(R.id.publish_feed_visible);
        visibleTv = (TextView) findViewById(R.id.visible_msg_tv);
        visibleIv = (ImageView) findViewById(R.id.visible_msg_iv);
        // isAllVisible starts true, so the scope label always starts as everyone.
        if (isAllVisible)
        {
            visibleTv.setText(R.string.top_navbar_contact_all);
            visibleIv.setImageResource(R.drawable.publish_feed_whole_icon);
        }

        contentTotalView = (ScrollView) findViewById(R.id.content_total_view);
        shareContentEt = (EditText) findViewById(R.id.share_content_et);
        addImageView = (MeasureGridView) findViewById(R.id.share_content_pic_view);
        // Hidden until the first image; message ADD_NEW_PIC shows or hides it based on the adapter
        // count.
        addImageView.setVisibility(View.GONE);
        // 初始化表情布局
        faceLayout = (RelativeLayout) findViewById(R.id.feedFaceLayout);
        faceVp = (FaceViewPager) findViewById(R.id.feedFaceVp);
        pointLayout = (LinearLayout) findViewById(R.id.feedFaceTabLayout);
        pageCount = FacesConverter.getInstance().getPageCount();

        pointImgs = new ImageView[pageCount];
        // Expects the dot layout to hold 24 children; the first pageCount of them become page dots
        // tagged with their index, and the rest are hidden. pageCount must not exceed 24, because
        // pointImgs entries past index 23 are never filled.
        for (int i = 0; i < 24; i++)
        {
            if (i < pageCount)
            {
                pointImgs[i] = (ImageView) pointLayout.getChildAt(i);
                pointImgs[i].setEnabled(true);
                pointImgs[i].setTag(Integer.valueOf(i));
            }
            else
            {
                pointLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }
        // Shown by the send button when the account lacks either of the two posting rights checked
        // there.
        tipDialog = new ZzySingleDialog(this);
        tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_publish_feed));
        tipDialog.setConfirmListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipDialog.dismiss();
            }
        });
        initSkin();
    }

    private void initSkin()
    {
        // Applies the current skin's resources; it loops only over the pageCount dots that
        // initView filled.
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
        faceLayout.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChatFaceBg()));
        pointLayout.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChatFaceBg()));
        for (int i = 0; i < pageCount; i++)
        {
            pointImgs[i].setImageResource(skinManager.getiSkin().getChatFacePageBtnBg());
        }
        choosePicIv.setImageResource(skinManager.getiSkin().getPublishFeedChoosePicBtnBg());
        chooseAtIv.setImageResource(skinManager.getiSkin().getPublishFeedChooseAtBtnBg());
        chooseFaceIv.setImageResource(skinManager.getiSkin().getPublishFeedChooseFaceBtnBg());
        takePhotoIv.setImageResource(skinManager.getiSkin().getPublishFeedTakePhotoBtnBg());
    }

    /**
     * 初始化事件
     */
    private void initListener()
    {
        // Bound to the main looper so that the send thread and the upload callbacks can post UI
        // work here; MyLocationListener posts its results to the same handler, and cases 10 and 11
        // handle them.
        mHandler = new PublishMsgHandler(getMainLooper());
        MyLocationListener.getInstance().setmHandler(mHandler, 0);
        // 点击事件
        BtnOnClickListener clickListener = new BtnOnClickListener();
        backBtn.setOnClickListener(clickListener);
        sendBtn.setOnClickListener(clickListener);
        choosePicIv.setOnClickListener(clickListener);
        takePhotoIv.setOnClickListener(clickListener);
        chooseFaceIv.setOnClickListener(clickListener);
        chooseAtIv.setOnClickListener(clickListener);
        locationLayout.setOnClickListener(clickListener);
        visibleLayout.setOnClickListener(clickListener);
        shareContentEt.setOnClickListener(clickListener);
        shareContentEt.setOnFocusChangeListener(new OnEditFocusChangeListener());
        faceVp.setOnPageChangeListener(pageChangeListener);
        shareContentEt.addTextChangedListener(new ChatTextWatch());
        // Fed touches from the scroll view; a confirmed single tap hides the face panel and
        // focuses the editor.
        gestureDetector = new GestureDetector(new CommonGestureListener());
        contentTotalView.setOnTouchListener(onTouchListener);
        addImageView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // While fewer than nine images are held, the last grid position is treated as the
                // add tile: with 3 images getCount() is 4, so position 3 opens the picker and
                // positions 0 to 2 open the gallery. At nine images every position opens the
                // gallery.
                if (adapter.getImageCount() < 9)
                {
                    if (position == adapter.getCount() - 1)
                    {
                        // 当前点击的是添加图片图标
                        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
                        {
                            // A remembered album id is used only if it is non-empty and the album
                            // still has a photo; otherwise the album list opens.
                            if (FeedSetting.getInstance().getFeedChoosePhotoDirId().length() > 0
                                    && FeedSetting.isAlbumHasPhoto(PublishFeedMsgActivity.this.getContentResolver()))
                            {
                                PhotoActivity.startPhotoActivity(PublishFeedMsgActivity.this, 0, FeedSetting.getInstance().getFeedChoosePhotoDirId(), 0, -1, false);
                            }
                            else
                            {
                                PhotoAlbumActivity.startPhotoAlbumActivity(PublishFeedMsgActivity.this, 0, false);
                            }
                        }
                        else
                        {
                            AndroidUtil.showShortToast(PublishFeedMsgActivity.this, R.string.sdcard_is_unmount);
                        }

                    }
                    else
                    {
                        // 点击的是一张图片
                        GlobalData.galleryImageData = attachList;
                        // The gallery reads the shared GlobalData.galleryImageData set just above,
                        // so it must be assigned before the launch.
                        GalleryImageActivity.startGalleryImageActivity(PublishFeedMsgActivity.this, 1, position, 0, false, false);
                    }
                }
                else
                {
                    // 点击的是一张图片
                    GlobalData.galleryImageData = attachList;
                    GalleryImageActivity.startGalleryImageActivity(PublishFeedMsgActivity.this, 1, position, 0, false, false);
                }
            }
        });
    }

    public int getAdapterCount()
    {
        // Counts images only; adapter.getCount() is what the grid click and the handler compare
        // against.
        return adapter.getImageCount();
    }

    /**
     * 初始化数据
     */
    private void initContent()
    {
        // Page 0 starts current; setcurrentPoint later moves the disabled state from dot to dot.
        currentPage = 0;
        pointImgs[0].setEnabled(false);
        // 初始化表情区域
        pageAdapter = new SysFacePageAdapter(this, shareContentEt, faceVp, getVisiableHeight());
        // The face pager's adapter is given the editor so that choosing a face can write into it.
        faceVp.setAdapter(pageAdapter);
        adapter = new AddPublishImageAdapter(this);
        addImageView.setNumColumns(3);
        ViewGroup.LayoutParams params = addImageView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Fixed 260dp width split into the three columns set above.
        params.width = AndroidUtil.dip2px(this, 260);
        addImageView.setLayoutParams(params);
        addImageView.setAdapter(adapter);

        // 启动获取地理位置
        isShowLocation = 1;
        // Location is requested on open; isShowLocation stays 1 until message 10 or 11 arrives.
        locationTv.setText(R.string.publish_feed_getting_location);
        MyLocationListener.getInstance().startLocation();
        // The keyboard is shown 200 ms after creation rather than at once, and focus is requested
        // if the editor lacks it.
        shareContentEt.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                PublishFeedMsgActivity.this.inputMethod.showSoftInput(shareContentEt, 0);// 如果默认自动弹出软盘
                if (!shareContentEt.hasFocus())
                {
                    shareContentEt.requestFocus();
                }
            }
        }, 200);

    }

    /**
     * 删除附件
     *
     * @param pos
     */
    public void removeAttach(int pos)
    {
        // Removes the same index from attachList and the adapter so the two stay paired; send is
        // disabled only when no image and no text remain, and ADD_NEW_PIC hides the grid if the
        // adapter becomes empty.
        attachList.remove(pos);
        if(attachList.size() < 1 && shareContentEt.getText().toString().length() < 1){
            sendBtn.setEnabled(false);
        }
        adapter.delItem(pos);
        mHandler.sendEmptyMessage(ADD_NEW_PIC);
    }

    /**
     * 实现翻页滑动时设置圆点效果
     *
     * @param position
     */
    private void setcurrentPoint(int position)
    {
        // Ignores pages outside 0 to pageCount-1 and reselecting the current page, so exactly one
        // dot stays disabled.
        if (position < 0 || position > pageCount - 1 || currentPage == position)
        {
            return;
        }
        pointImgs[currentPage].setEnabled(true);
        pointImgs[position].setEnabled(false);
        currentPage = position;
    }

    private void hideKeyboard()
    {
        // Does nothing when no view has focus, since there is no window token to pass.
        if (getCurrentFocus() != null)
        {
            inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void handleContentClick()
    {
        // The hide is posted rather than done at once; it is a no-op when the panel is already
        // hidden.
        if (faceLayout.getVisibility() == View.VISIBLE)
        {
            // 因为最右边的表情按钮也需要隐藏表情
            faceLayout.post(new Runnable()
            {
                public void run()
                {
                    faceLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 字符串内容变化时,根据字符串的内容来改变@personId 的内容,只有键盘输入或删除的时候,才需要检测@id
     *
     * @param start
     * @param count
     * @param after
     */
    private void changeAtIdsBytext(int start, int count, int after)
    {
        // 用于删除人的时候使用
        List<FeedAtItem> remove = new ArrayList<FeedAtItem>();
        // Called from beforeTextChanged: count characters at start are about to be replaced by
        // after characters. Mentions that overlap the replaced range are dropped, and those after
        // it shift by after minus count. Single-character deletions go to delOneAt instead.
        synchronized (atIds)
        {
            for (FeedAtItem item : atIds)
            {
                // 增加的长度大于1
                if (count > 1)
                {
                    // 选中人的开头正常
                    if (item.position >= start && item.position < start + count || item.position + item.getLength() > start
                            && item.position + item.getLength() <= start + count
                            || item.position < start && item.position + item.getLength() > start + count)
                    {
                        // Example: a mention at 3 with length 4 and a replacement of start 2,
                        // count 3 overlaps the mention's first character, so the mention is
                        // dropped.
                        remove.add(item);
                        continue;
                    }
                    // 选中人在后面,剪切
                    if (item.position >= start + count)
                    {
                        if (count - after >= 0)
                        {
                            // Example: a mention at 10, with 4 characters at 2 replaced by 1: 10
                            // is at least 6, so it moves by -(4-1) to 7.
                            item.position = item.position - (count - after);
                        }
                        else
                        {
                            item.position = item.position + (after - count);
                        }
                    }

                }
                // 粘贴或删除单个字符
                else if (count == 1)
                {
                    // A one-character replacement drops a mention only when start falls on any but
                    // the last character of the name, that is from position to position + length -
                    // 2.
                    if (item.position <= start && item.position + item.getLength() - 1 > start)
                    {
                        remove.add(item);
                        continue;
                    }
                    if (item.position >= start + count)
                    {
                        if (count - after >= 0)
                        {
                            item.position = item.position - (count - after);
                        }
                        else
                        {
                            item.position = item.position + (after - count);
                        }
                    }
                }
                else
                // 其他长度,包括增加和删除0个字符的话,也写在这里,不需要特别处理
                {
                    // With count 0 (pure insertion), a mention is dropped only when start lies
                    // strictly inside it; inserting right at its first character shifts it
                    // instead. Example: a mention at 4 with length 6; inserting at 6 drops it,
                    // while inserting 3 characters at 4 moves it to 7.
                    if (item.position < start && item.position + item.getLength() > start)
                    {
                        remove.add(item);
                        continue;
                    }
                    // 大于起始位置,开始偏移
                    if (item.position >= start)
                    {
                        item.position = item.position + after;
                    }
                }
            }
            atIds.removeAll(remove);
            // Re-sorting keeps atIds in position order, which changeAtToSend and getChangeEtStr
            // rely on.
            Collections.sort(atIds);

        }
    }

    /**
     * 删除一个@的人,如果不在中间删除返回null,否则返回被删除的@人
     *
     * @param start
     * @param count
     * @param after
     * @return
     */
    private FeedAtItem delOneAt(int start, int count, int after)
    {
        // Handles deleting one character at start: finds the mention that covers start, then
        // shifts every mention at or after start+1 left by the whole name length if one was hit,
        // or by 1 otherwise. Example: mention A at 0 with length 4 and mention B at 8; deleting
        // index 2 hits A and moves B to 4. ArrayList.remove(null) leaves the list unchanged when
        // nothing was hit.
        synchronized (atIds)
        {
            FeedAtItem delItem = null;
            for (FeedAtItem item : atIds)
            {
                if (item.position <= start && item.position + item.getLength() - 1 >= start)
                {
                    delItem = item;
                }
            }
            for (FeedAtItem item : atIds)
            {
                if (item.position >= start + count)
                {
                    if (delItem == null)
                    {
                        item.position = item.position - 1;
                    }
                    else
                    {
                        item.position = item.position - delItem.getLength();
                    }
                }
            }
            atIds.remove(delItem);
            Collections.sort(atIds);
            return delItem;
        }
    }

    /**
     * 添加@人的时候,偏移size
     *
     * @param start
     * @param add
     */
    private void sortAtIds(int start, int add)
    {
        // Prepares for inserting add characters at start: mentions strictly spanning start are
        // dropped, and those at or after start move right by add, so the new mention can be added
        // at start without overlap.
        synchronized (atIds)
        {
            List<FeedAtItem> remove = new ArrayList<FeedAtItem>();
            for (FeedAtItem item : atIds)
            {
                if (item.getPosition() < start && item.getPosition() + item.getLength() > start)
                {
                    remove.add(item);
                }
                else if (item.getPosition() >= start)
                {
                    item.position = item.position + add;
                }
            }
            atIds.removeAll(remove);
            Collections.sort(atIds);
        }
    }

    private List<FeedAtItem> changeAtToSend()
    {
        // Converts each mention's offset into its offset in the text with every mention name
        // removed, by subtracting the lengths of all earlier mentions. Example: A at 3 with length
        // 5 and B at 12 become 3 and 7. It assumes atIds is sorted.
        List<FeedAtItem> newItem = new ArrayList<FeedAtItem>();
        // 依次遍历所有的@人
        for (int i = 0; i < atIds.size(); i++)
        {
            newItem.add(new FeedAtItem(atIds.get(i).position - getChangeAtPos(i - 1), atIds.get(i).personId, true));
        }
        return newItem;
    }

    private int getChangeAtPos(int pos)
    {
        // Sums the lengths of mentions 0 to pos inclusive; pos -1 gives 0, so the first mention
        // keeps its offset.
        int step = 0;
        for (int i = pos; i >= 0; i--)
        {
            step = step + atIds.get(i).getLength();
        }
        return step;
    }

    private String getChangeEtStr(String etStr)
    {
        // 依次遍历所有的@人
        for (int i = atIds.size() - 1; i >= 0; i--)
        {
            // Cuts every mention's text out of etStr, working from the last mention to the first
            // so that earlier offsets stay valid. Example: length-10 text with a mention at 2 of
            // length 4 becomes substring(0,2) plus substring(6). The offsets must match etStr
            // exactly, or substring may throw.
            FeedAtItem item = atIds.get(i);
            if (item.position == 0)
            {
                if (item.getLength() == etStr.length())
                {
                    etStr = "";
                }
                else
                {
                    etStr = etStr.substring(item.getLength());
                }
            }
            else
            {
                if (item.position + item.getLength() == etStr.length())
                {
                    etStr = etStr.substring(0, item.position);
                }
                else
                {
                    etStr = etStr.substring(0, item.position) + etStr.substring(item.position + item.getLength());
                }

            }
        }
        return etStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote to GlobalData.photoImgPath, set by doTakePhoto before launch; an
        // exception while adding is only logged.
        if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO)
        {
            try
            {
                addImageItem(GlobalData.photoImgPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (resultCode == RESULT_OK && requestCode == TO_CHOOSE_AT_CONTACT)
        {
            if (data == null)
            {
                return;
            }
            // This local list shadows the field; the field is reached as this.atIds below.
            List<Long> atIds = new ArrayList<Long>();
            atIds = (List<Long>) data.getSerializableExtra("atIds");
            int startPos = shareContentEt.getSelectionEnd();
            for (Long atId : atIds)
            {
                // Each chosen id becomes a mention at the caret. Existing offsets are shifted
                // first, then it is added and sorted, isChooseReturn makes the watcher skip this
                // insertion, and the caret after the insert becomes the next start, so several
                // names follow one another.
                FeedAtItem at = new FeedAtItem(startPos, atId, true);
                String name = at.getName();
                sortAtIds(startPos, at.getLength());
                synchronized (this.atIds)
                {
                    this.atIds.add(at);
                    Collections.sort(this.atIds);
                }
                Editable edit = shareContentEt.getEditableText();// 获取EditText的文字
                isChooseReturn = true;
                // When the caret is at the end or invalid, the name is appended instead of
                // inserted.
                if (startPos >= 0 && startPos < edit.length())
                {
                    edit.insert(startPos, name);
                }
                else
                {
                    edit.append(name);
                }
                startPos = shareContentEt.getSelectionEnd();
            }
        }
    }

    public void setVisibleOrgIds()
    {
        // Switches to department scope using the ids currently checked in DepartmentCache.
        isAllVisible = false;
        visibleIv.setImageResource(R.drawable.publish_feed_structure_icon);
        visibleTv.setText(R.string.enterprise_organ_struct);
        visibleOrgIds = DepartmentCache.getCheckedDeptIds();
    }

    public void setVisibleAll()
    {
        // Also reloads visibleOrgIds, but the send thread reads them only when isAllVisible is
        // false.
        isAllVisible = true;
        visibleTv.setText(R.string.top_navbar_contact_all);
        visibleIv.setImageResource(R.drawable.publish_feed_whole_icon);
        visibleOrgIds = DepartmentCache.getCheckedDeptIds();
    }

    public void addImageItems(List<FeedAttach> fas)
    {
        // Each image is tried on its own; a failing file is logged and skipped so the rest are
        // still added.
        for (FeedAttach fa : fas)
        {
            try
            {
                addImageItem(fa.getPath());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * 添加图片
     *
     * @param path
     * @throws IOException
     */
    private void addImageItem(String path) throws IOException
    {
        // The first decode, bounded to 960 by 960, supplies width and height when the image is not
        // recompressed below; if it returns null the previous newWidth and newHeight remain.
        File file = new File(path);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap bmImg = BitmapUtil.decodeFile(path, opts, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_HEIGHT_PX);
        if (bmImg != null)
        {
            newWidth = bmImg.getWidth();
            newHeight = bmImg.getHeight();
        }
        int degree = 0;
        ExifInterface exifInterface = new ExifInterface(path);
        // Only the three rotation tags map to an angle; any other tag, including a missing one
        // (-1), leaves degree at 0.
        int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        if (tag == ExifInterface.ORIENTATION_ROTATE_90)
        {
            degree = 90;
        }
        else if (tag == ExifInterface.ORIENTATION_ROTATE_180)
        {
            degree = 180;
        }
        else if (tag == ExifInterface.ORIENTATION_ROTATE_270)
        {
            degree = 270;
        }

        long picSize = file.length();
        // 对图片进行缩放处理
        if (!GifImgHelperUtil.isGif(path))
        {
            // Non-GIF images are recompressed when storage allows, and GIFs keep their original
            // file; without enough space the add fails with LOAD_PIC_FAILURE.
            if (ZzyUtil.ToastForSdcardSpaceEnough(false))
            {
                String resultPath = CompressAndSaveImg(file, degree, path);
                File result = new File(resultPath);
                long size = result.length();
                // 保存的文件还变大了,保存原来的文件
                if (size > picSize)
                {
                    // The original is kept when recompression produced a larger file, and its true
                    // pixel size is read by decoding bounds only. If CompressAndSaveImg returned
                    // the original path, the sizes are equal and the else branch keeps the same
                    // file.
                    file = new File(path);
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, bounds);
                    newWidth = bounds.outWidth;
                    newHeight = bounds.outHeight;
                }
                else
                {
                    file = result;
                    picSize = size;
                    path = resultPath;
                }
            }
            else
            {
                path = "";
                mHandler.sendEmptyMessage(LOAD_PIC_FAILURE);
                return;
            }
        }
        // 超过5M的图片不能添加
        if (picSize > 5242880L)
        {
            // The limit is checked on the file actually kept: 5242880 bytes is 5 × 1024 × 1024.
            mHandler.sendEmptyMessage(PIC_IS_TOO_BIG);
            return;
        }
        Bitmap bitmap = null;


        // The grid thumbnail is decoded at 160 by 160 and rotated by the EXIF angle when one was
        // found.
        if (degree == 0)
        {

            bitmap = BitmapUtil.converBitmap(file, GRID_COMPRESS_IMAGE_WIDTH_PX, GRID_COMPRESS_IMAGE_HEIGHT_PX);
        }
        else
        {
            bitmap = BitmapUtil.converBitmap(file, GRID_COMPRESS_IMAGE_WIDTH_PX, GRID_COMPRESS_IMAGE_HEIGHT_PX);
            bitmap = BitmapUtil.rotate(file.getAbsolutePath(), bitmap, degree, GRID_COMPRESS_IMAGE_WIDTH_PX, GRID_COMPRESS_IMAGE_HEIGHT_PX);
        }

        if (bitmap != null)
        {
            // The thumbnail and the FeedAttach are added together, keeping adapter and attachList
            // indices paired; picPath is the compressed copy when one was kept.
            adapter.addItem(bitmap);
            mHandler.sendEmptyMessage(ADD_NEW_PIC);
            FeedAttach fattach = new FeedAttach();
            fattach.picPath = path;
            fattach.picSize = picSize;
            fattach.picwidth = newWidth;
            fattach.picheight = newHeight;
            attachList.add(fattach);
            mHandler.sendEmptyMessage(ENABLE_THE_SEND_BTN);
        }
        else
        {
            mHandler.sendEmptyMessage(LOAD_PIC_FAILURE);
        }
    }

    private String CompressAndSaveImg(File file, int degree, String path) throws IOException
    {
        Bitmap bitmap = null;

        // Rotated photos are decoded at half the bounds, 480 by 480, before rotation; unrotated
        // ones at 960 by 960.
        if (degree == 0)
        {
            bitmap = BitmapUtil.converBitmap(file, COMPRESS_IMAGE_WIDTH_PX, COMPRESS_IMAGE_HEIGHT_PX);
        }
        else
        {
            bitmap = BitmapUtil.converBitmap(file, COMPRESS_IMAGE_WIDTH_PX / 2, COMPRESS_IMAGE_HEIGHT_PX / 2);
            bitmap = BitmapUtil.rotate(file.getAbsolutePath(), bitmap, degree, COMPRESS_IMAGE_WIDTH_PX / 2, COMPRESS_IMAGE_HEIGHT_PX / 2);
        }
        // Output goes to the feedbig directory, named by the current time in milliseconds, and is
        // written as JPEG at quality 90.
        String feedImgPath = DataUtil.mkDirs("feedbig") + "/" + "feed_image_" + System.currentTimeMillis();
        File img = new File(feedImgPath);
        if (bitmap != null)
        {
            FileOutputStream fos = new FileOutputStream(img);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            // newWidth and newHeight now hold the saved bitmap's size, which addImageItem stores
            // unless it falls back to the original.
            newWidth = bitmap.getWidth();
            newHeight = bitmap.getHeight();
            return feedImgPath;
        }
        else
        {
            // If decoding failed nothing is written and the original path is returned, so the
            // caller keeps the original file.
            return path;
        }
    }

    public void setAllVisible()
    {
        // Only updates the flag and the label; visibleOrgIds is left as it was.
        isAllVisible = true;
        visibleTv.setText(R.string.top_navbar_contact_all);
        visibleIv.setImageResource(R.drawable.publish_feed_whole_icon);
    }

    public void setPartVisible()
    {
        // 如果已经选择过了,直接进入选择界面
        for (long id : visibleOrgIds)
        {
            // Marks each remembered department as checked in the cache before opening
            // FeedSetVisibleActivity, skipping ids missing from the cache and departments whose
            // type flag is true.
            Department dept = DepartmentCache.getDeptById(id);
            // 不可能选中企业
            if (dept == null || dept.type == true)
            {
                continue;
            }
            dept.isCheck = true;
        }
        Intent intent = new Intent();
        intent.setClass(this, FeedSetVisibleActivity.class);
        this.startActivity(intent);
    }

    private void doTakePhoto()
    {
        // 文件目录应该存在且可写，前面需要做检查
        String name = "feed_photo_" + System.currentTimeMillis(); // 根据时间产生一个唯一名称
        // The global path is stored before launch because onActivityResult reads it to find the
        // photo the camera writes through EXTRA_OUTPUT.
        final File photo = new File(DataUtil.mkDirs("feedbig"), name);
        GlobalData.photoImgPath = DataUtil.mkDirs("feedbig") + "/" + name;
        try
        {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE", null);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(getImageByCamera, TAKE_PHOTO);
        }
        catch (Exception e)
        {
            // A failed launch shows a toast instead of leaving the screen.
            e.printStackTrace();
            AndroidUtil.showShortToast_All(PublishFeedMsgActivity.this, R.string.chat_cannot_select_pic);
        }
    }

    private void showDialog()
    {
        // Created on first use and reused; the send path shows it and the handler hides it on
        // every result.
        if (pd == null)
        {

            pd = AndroidUtil.createCustomeDialogDisCancle(this, R.string.please_wait);

        }
        pd.show();
    }

    private void hideDialog()
    {
        if (pd != null && pd.isShowing())
        {
            pd.dismiss();
        }
    }

    private boolean checkIsHadContent()
    {
        // Returns true, after showing the confirm dialog, when the trimmed text is non-empty or
        // any image is attached; false means the caller may close without asking.
        String shareContent = shareContentEt.getText().toString().trim();
        if (shareContent == null || shareContent.length() < 1)
        {
            if (attachList.size() > 0)
            {
                showConfirmDialog();
                return true;
            }
        }
        else
        {
            showConfirmDialog();
            return true;
        }
        return false;
    }

    /**
     * 展示确认
     */
    private void showConfirmDialog()
    {
        // The dialog is built once; the confirm listener is set on each show and finishes the
        // screen.
        if (backDialog == null)
        {
            backDialog = new ZzyDialog(this);
            backDialog.setContentText(R.string.publish_feed_sure_to_back);
            backDialog.setCancelBtnListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    backDialog.dismiss();
                }
            });
        }
        backDialog.setConfirmBtnText(R.string.loginout_dialog_confirm);
        backDialog.setConfirmBtnListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backDialog.dismiss();
                finish();
            }
        });

        backDialog.show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed when the confirm dialog was shown; otherwise the default handling
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (checkIsHadContent())
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {

        // Clears the static reference and detaches from the location and upload sources so no
        // further callbacks reach this destroyed screen.
        instance = null;
        MyLocationListener.getInstance().clearmHandler();
        AttachRecvManage.getFeedAttachInstance().removeFeedINotice(this);
        super.onDestroy();
    }

    /**
     * Handler用来处理消息的发布
     */
    private class PublishMsgHandler extends Handler
    {

        /**
         * Bound to the looper passed in, which is the main looper, so every case may touch views.
         */
        public PublishMsgHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case PIC_IS_TOO_BIG:
                AndroidUtil.showShortToast(PublishFeedMsgActivity.this, R.string.image_size_is_too_big);
                break;
            case LOAD_PIC_FAILURE:
                AndroidUtil.showShortToast(PublishFeedMsgActivity.this, R.string.chat_image_load_failed);
                break;
            case ADD_NEW_PIC:
                // getCount() is the adapter's full count, compared here with 1 to decide whether
                // the grid is shown.
                if (adapter.getCount() < 1)
                {
                    addImageView.setVisibility(View.GONE);
                }
                else
                {
                    addImageView.setVisibility(View.VISIBLE);
                }
                adapter.refreshAdapter();
                break;
            case 2001:
            {
                // 成功之后开始发送消息
                if (FeedCache.getInstance().isConnectedFeedServer())
                {
                    // Sends only when the feed server is connected and the feed has a database id,
                    // which the send thread assigns from FeedDB.addItem; the callback is handed
                    // this handler. An IOException becomes 2002 and a missing connection 2004.
                    FeedHandlerManager fhManager = new FeedHandlerManager();
                    logger.info("PublishFeedMsgActivity create new Feed and feed = " + feedDetailSend);
                    if (feedDetailSend != null && feedDetailSend.id != -1)
                    {
                        CreateFeedMessageCallback callback = new CreateFeedMessageCallback(feedDetailSend, mHandler);
                        try
                        {
                            fhManager.sendNewFeedRequest(feedDetailSend, callback);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(2002);
                        }
                    }
                }
                else
                {
                    mHandler.sendEmptyMessage(2004);
                }
            }
                break;
            case 2002:
            case 2004:
            case 2005:
            case 2006:
                // These failure codes close the screen after a toast; the feed saved earlier stays
                // in the database and cache.
                hideDialog();
                AndroidUtil.showShortToast(PublishFeedMsgActivity.this, R.string.publish_feed_failure);
                finish();
                break;
            case 2007:
                // Unlike the other failures, this one keeps the screen open.
                hideDialog();
                AndroidUtil.showShortToast(PublishFeedMsgActivity.this, R.string.publish_feed_source_feed_not_exist);
                break;
            case 2003:
            {
                hideDialog();
                // Success closes the screen.
                AndroidUtil.showShortToast(PublishFeedMsgActivity.this, R.string.publish_feed_success);
                finish();
            }
                break;
            case ENABLE_THE_SEND_BTN:
                sendBtn.setEnabled(true);
                break;
            case 11:
                // Location failed; the label offers a retry and the send thread omits coordinates.
                isShowLocation = 0;
                locationTv.setText(R.string.publish_feed_get_location);
                break;
            case 10:
                // Location ready; the values are read from the listener, and state 2 lets the send
                // thread copy them.
                isShowLocation = 2;
                locationStr = MyLocationListener.getInstance().getLocationStr();
                latitude = MyLocationListener.getInstance().getLatitude();
                lontitude = MyLocationListener.getInstance().getLontitude();
                locationTv.setText(locationStr);
                break;
            default:
                break;
            }
        }
    }

    /**
     * button的点击事件监听器
     */
    private class BtnOnClickListener implements View.OnClickListener
    {

        /**
         * Shared by all buttons; it dispatches on the view id.
         */
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.common_titlebar_leftBtn:
                // Closes at once only when there is nothing to lose.
                if (!checkIsHadContent())
                {
                    finish();
                }
                break;
            case R.id.common_titlebar_rightBtn:
            {
                // Both rights are required; missing either shows tipDialog and sends nothing.
                if (!AuthorityManager.getCircleAbility() || !AuthorityManager.getAuthSendFriendCircle())
                {
                    tipDialog.show();
                    return;
                }
                hideKeyboard();
                handleContentClick();
                String shareContent = shareContentEt.getText().toString();
                // Sending is refused only when the trimmed text is empty and no image is attached;
                // an image alone is enough.
                if (shareContent == null || shareContentEt.getText().toString().trim().length() < 1)
                {
                    // 没有图片
                    if (!(attachList.size() >= 1))
                    {
                        AndroidUtil.showShortToast_All(PublishFeedMsgActivity.this, R.string.publish_feed_please_input);
                        break;
                    }
                }
                // The 2000-character limit applies to the text with mention names removed, because
                // mentions travel separately as offsets.
                feedDetailSend.content = getChangeEtStr(shareContent);
                if (feedDetailSend.content.length() > 2000)
                {
                    AndroidUtil.showShortToast_All(PublishFeedMsgActivity.this, R.string.feed_max_length);
                    break;
                }
                showDialog();
                logger.info("PublishFeedMsgActivity...onClick...send_new_feed");
                new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Runs off the main thread so the database writes and upload starts do not
                        // block the UI; results come back through mHandler.
                        feedDetailSend.isDown = 1;
                        feedDetailSend.state = 3;
                        feedDetailSend.updateTime = System.currentTimeMillis();
                        feedDetailSend.personId = GlobalData.currentAccount.person.personId;
                        // Coordinates and address are sent only in state 2; states 0 and 1 send
                        // empty strings.
                        if (isShowLocation == 2)
                        {
                            feedDetailSend.xPosition = "" + latitude;
                            feedDetailSend.yPosition = "" + lontitude;
                            feedDetailSend.locationStr = locationStr;
                        }
                        else
                        {
                            feedDetailSend.xPosition = "";
                            feedDetailSend.yPosition = "";
                            feedDetailSend.locationStr = "";
                        }

                        // 公开
                        if (isAllVisible)
                        {
                            feedDetailSend.recv_type = 0;
                        }
                        // 部分人
                        else
                        {
                            feedDetailSend.recv_type = 1;
                            // Ids [3, 7] give "3,7,", and the trailing comma is cut off; an empty
                            // list leaves recv_department unset.
                            String ids = "";
                            for (int i = 0; i < visibleOrgIds.size(); i++)
                            {
                                ids = ids + visibleOrgIds.get(i) + ",";
                            }
                            if (ids.length() > 0)
                            {
                                feedDetailSend.recv_department = ids.substring(0, ids.length() - 1);
                            }
                        }
                        // Mention offsets are converted to offsets in the mention-free content
                        // computed above.
                        feedDetailSend.setAtIdList(changeAtToSend());
                        feedDetailSend.getAtStr();
                        FeedDB ChatMsgDB = new FeedDB();
                        FeedAttachDB ChatMsgDetailDB = new FeedAttachDB();
                        // The feed row and all attachment rows share one transaction; it is
                        // committed only if no exception occurs, and endTransaction runs in
                        // finally either way.
                        ChatMsgDB.beginTransaction();
                        try
                        {
                            feedDetailSend.id = ChatMsgDB.addItem(feedDetailSend);
                            for (int i = 0; i < attachList.size(); i++)
                            {
                                FeedAttach detailItem = attachList.get(i);
                                // isDown is cleared here and set again by sendFileSuccess, where
                                // it means the upload finished.
                                detailItem.isDown = false;
                                detailItem.isSend = true;
                                detailItem.idInFeed = feedDetailSend.id;
                                // File ids are consecutive from the first available one, e.g. 40,
                                // 41, 42 for three images, so upload callbacks can be matched by
                                // fileId.
                                if (i == 0)
                                    detailItem.fileId = FileUtil.getAvailableFileId();
                                else
                                {
                                    detailItem.fileId = attachList.get(i - 1).fileId + 1;
                                }
                                detailItem.id = ChatMsgDetailDB.addItem(detailItem);
                            }
                            feedDetailSend.feedAttachs = attachList;
                            ChatMsgDB.setTransactionSuccessful();
                        }
                        catch (Exception ee)
                        {
                            ee.printStackTrace();
                        }
                        finally
                        {
                            ChatMsgDB.endTransaction();
                        }
                        // The feed is put into the cache and, if the list screen is open, into its
                        // list before any upload finishes.
                        FeedItem feedItem = new FeedItem(feedDetailSend);
                        FeedCache.getInstance().addNewFeed(feedItem);
                        if (MyFeedListActivity.instance != null)
                        {
                            MyFeedListActivity.instance.addNewFeed(feedItem);
                        }

                        // With images, 2001 is posted later by sendFileSuccess once all are
                        // uploaded; without images it is posted now. With no network 2002 ends the
                        // screen.
                        if (ZzyUtil.ToastForNetState(PublishFeedMsgActivity.this, false))
                        {
                            // 判断是否有图片附件
                            if (feedDetailSend.feedAttachs.size() > 0)
                            {
                                for (FeedAttach atta : feedDetailSend.feedAttachs)
                                {
                                    FeedAttachFileMsg.sendFeedAttach(atta);
                                }
                            }
                            else
                            {
                                logger.info("publish new feed without pics");
                                mHandler.sendEmptyMessage(2001);
                            }
                        }
                        else
                        {
                            mHandler.sendEmptyMessage(2002);
                        }
                    }
                }).start();
                break;
            }
            case R.id.publish_feed_choose_pic:
                hideKeyboard();
                handleContentClick();
                // Same picker choice as the grid's add tile, guarded by the nine-image limit and
                // mounted storage.
                if (adapter.getImageCount() < 9)
                {
                    if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
                    {
                        if (FeedSetting.getInstance().getFeedChoosePhotoDirId().length() > 0
                                && FeedSetting.isAlbumHasPhoto(PublishFeedMsgActivity.this.getContentResolver()))
                        {
                            PhotoActivity.startPhotoActivity(PublishFeedMsgActivity.this, 0, FeedSetting.getInstance().getFeedChoosePhotoDirId(), 0, -1, false);
                        }
                        else
                        {
                            PhotoAlbumActivity.startPhotoAlbumActivity(PublishFeedMsgActivity.this, 0, false);
                        }
                    }
                    else
                    {
                        AndroidUtil.showShortToast(PublishFeedMsgActivity.this, R.string.sdcard_is_unmount);
                    }
                }
                else
                {
                    AndroidUtil.showShortToast_All(PublishFeedMsgActivity.this, R.string.publish_feed_pic_full);
                }
                break;
            case R.id.publish_feed_take_photo:
                hideKeyboard();
                handleContentClick();
                // The camera needs mounted storage because the photo is written to the feedbig
                // directory.
                if (adapter.getImageCount() < 9)
                {
                    if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
                    {
                        doTakePhoto();
                    }
                    else
                    {
                        AndroidUtil.showShortToast_All(PublishFeedMsgActivity.this, R.string.sdcard_is_unmount);
                    }
                }
                else
                {
                    AndroidUtil.showShortToast_All(PublishFeedMsgActivity.this, R.string.publish_feed_pic_full);
                }
                break;
            case R.id.publish_feed_choose_face:
                hideKeyboard();
                // 显示表情或者隐藏表情
                if (faceLayout.getVisibility() == View.VISIBLE)
                {
                    // A second tap on the face button hides the panel.
                    handleContentClick();
                }
                else
                {
                    // 稍微延迟一点再显示表情,等待输入法收起
                    faceLayout.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            faceLayout.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                break;
            case R.id.publish_feed_choose_at:
                hideKeyboard();
                handleContentClick();
                // At most 10 mentions; the count already used is passed to the chooser.
                if (atIds.size() >= 10)
                {
                    AndroidUtil.showShortToast_All(PublishFeedMsgActivity.this, R.string.feed_at_had_be_max);
                    break;
                }
                Intent intent = new Intent();
                // Global selection state is reset before launching so that the chooser starts from
                // an empty pick.
                GlobalData.IS_NEED_GROUP_CHECK = true;
                GlobalData.chooseChatAddHeads = new ArrayList<>();
                GlobalData.chooseChatMemberNum = 0;
                GlobalData.currentAccount.person.setCheck(true);
                GlobalData.currentAccount.person.setEnable(false);
                intent.setClass(PublishFeedMsgActivity.this, ChooseChatMemberActivity.class);
                intent.putExtra("from_conver", 4);
                intent.putExtra("hadAtCount", atIds.size());
                PublishFeedMsgActivity.this.startActivityForResult(intent, TO_CHOOSE_AT_CONTACT);
                break;
            case R.id.publish_feed_visible:
                hideKeyboard();
                handleContentClick();
                // A new popup is built on every tap and shown at the bottom centre of the main
                // view.
                visiblePopWin = new FeedChooseVisiblePopwin(PublishFeedMsgActivity.this);
                visiblePopWin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.publish_feed_location:
            {
                // Toggles: from state 0 location is requested (state 1); from 1 or 2 it is stopped
                // and reset to 0, so a fix already shown is discarded.
                if (isShowLocation == 0)
                {
                    isShowLocation = 1;
                    locationTv.setText(R.string.publish_feed_getting_location);
                    MyLocationListener.getInstance().startLocation();
                }
                else
                {
                    isShowLocation = 0;
                    locationTv.setText(R.string.publish_feed_location_close);
                    MyLocationListener.getInstance().stopLocation();
                }
            }
                break;
            case R.id.share_content_et:
                // Tapping the editor hides the face panel and brings the keyboard back.
                handleContentClick();
                faceLayout.setVisibility(View.GONE);
                // 弹出键盘
                inputMethod.showSoftInput(shareContentEt, 0);// 如果默认自动弹出软盘
                if (!shareContentEt.hasFocus())
                {
                    shareContentEt.requestFocus();
                }
                break;
            default:
                break;
            }
        }
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Whether the touch is consumed depends only on the gesture detector's result.
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * A confirmed single tap on the content area acts like tapping the editor; it returns false so
     * the event is not reported as consumed.
     */
    public class CommonGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            handleContentClick();
            faceLayout.setVisibility(View.GONE);
            // 弹出键盘
            inputMethod.showSoftInput(shareContentEt, 0);// 如果默认自动弹出软盘
            if (!shareContentEt.hasFocus())
            {
                shareContentEt.requestFocus();
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }
    }

    /**
     * Only page selection matters: it moves the disabled dot to the new page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageSelected(int newCurrentPage)
        {
            setcurrentPoint(newCurrentPage);
        }
    };

    /**
     * Keeps atIds in step with edits and turns inserted face codes into images. beforeTextChanged
     * updates offsets before the change lands, and onTextChanged then finishes a mention deletion
     * or converts faces.
     */
    private class ChatTextWatch implements TextWatcher
    {
        // 如果不加判断，会无限次数的触发onTextChanged()和afterTextChange()
        private boolean isChanged = false;
        /**
         * Set by beforeTextChanged when one deleted character hits a mention, and consumed by the
         * next onTextChanged, which removes the rest of the name.
         */
        private FeedAtItem delAtItem = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Skips the offset update for changes this watcher makes itself.
            if (isChanged)
            {
                return;
            }
            if (!isChooseReturn)
            {
                // Exactly one character removed and none added counts as a single deletion; every
                // other shape of change goes through changeAtIdsBytext.
                if (count == 1 && after == 0)
                {
                    delAtItem = delOneAt(start, count, after);
                }
                else
                {
                    changeAtIdsBytext(start, count, after);
                }
            }
            // Cleared after each callback so that only the one insertion following a mention pick
            // is skipped.
            isChooseReturn = false;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, final int count)
        {

            String shareContent = s.toString().trim();
            if (shareContent != null && shareContent.length() > 0)
            {
                // The send button follows the text on every change, including the watcher's own
                // edits; empty text disables it only when no image is attached.
                sendBtn.setEnabled(true);
            }
            else if(!(attachList.size() >= 1))
            {
                sendBtn.setEnabled(false);
            }

            // Second half of the re-entry guard: the nested call triggered by the watcher's own
            // replace clears the flag and stops here.
            if (isChanged)
            {
                isChanged = false;
                return;
            }
            // 删除一个@人的操作,把整个@人的名字一起删除
            if (delAtItem != null)
            {
                // One character is already gone, so the rest of the name spans from position to
                // position + length - 1. Example: a mention at 4 with length 5 becomes replace(4,
                // 8, ""), removing the 4 remaining characters.
                isChanged = true;
                int delStart = delAtItem.getPosition();
                int delEnd = delAtItem.getPosition() + delAtItem.getLength() - 1;
                delAtItem = null;
                shareContentEt.getText().replace(delStart, delEnd, "");
            }

            // Short insertions such as typed characters are left as plain text.
            if (count < MIN_FACE_LENGTH)
            {
                return;
            }

            // The inserted run is replaced with a SpannableString sized to the editor's line
            // height; isChanged makes the nested callbacks from this replace return early.
            isChanged = true;
            FacesConverter cnv = FacesConverter.getInstance();// 获得魔法表情转换器
            SpannableString ss = cnv.getFacesSpannableString(s.subSequence(start, start + count).toString(), PublishFeedMsgActivity.this, shareContentEt.getLineHeight());

            shareContentEt.getText().replace(start, start + count, ss);
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }

    /**
     * EdiText的焦点改变监听器
     */
    private class OnEditFocusChangeListener implements View.OnFocusChangeListener
    {
        /**
         * Focusing the editor hides the face panel so it and the keyboard are not shown together.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                handleContentClick();
            }
        }
    }

    /**
     * Download callbacks from IFeedFileUpdater are left empty; this screen only reacts to uploads.
     */
    @Override
    public void downLoadFileSuccess(long chatFileId, String path, short cellId)
    {

    }

    @Override
    public void downLoadFileFailure(long chatFileId, short cellId)
    {

    }

    @Override
    public void downLoadProgressUpdate(long chatFileId, int currentLength, short cellId)
    {

    }

    @Override
    public void downLoadFeedBgSuccess(long cellId)
    {

    }

    @Override
    public void sendFileSuccess(long fileId)
    {
        // Marks the matching attachment as uploaded and checks that every other one already is;
        // only then is 2001 posted to send the feed. Example: with three images, the first two
        // callbacks post nothing and the third posts 2001.
        boolean isAllUploadSuccess = true;
        synchronized (attachList)
        {
            Iterator<FeedAttach> i = attachList.iterator();
            while (i.hasNext())
            {
                FeedAttach attach = i.next();
                if (attach.fileId == fileId)
                {
                    attach.isDown = true;
                }
                else
                {
                    if (!attach.isDown)
                    {
                        isAllUploadSuccess = false;
                    }
                }
            }
            if (isAllUploadSuccess)
            {
                logger.info("PublishFeedMsgActivity send file success");
                mHandler.sendEmptyMessage(2001);
            }
        }
    }

    // 上传失败
    @Override
    public void sendFileFailure(long fileId)
    {
        // The first attachment matching fileId is marked not uploaded, and 2002 is posted, which
        // shows the failure toast and closes the screen.
        synchronized (attachList)
        {
            Iterator<FeedAttach> i = attachList.iterator();
            while (i.hasNext())
            {
                FeedAttach attach = i.next();
                if (attach.fileId == fileId)
                {
                    attach.isDown = false;
                    mHandler.sendEmptyMessage(2002);
                    break;
                }
            }
        }
    }

}
