package com.ixvitro.bossmailQNew.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.at.AtItem;
import com.ixvitro.bossmailQNew.activity.at.AtTextHandler;
import com.ixvitro.bossmailQNew.activity.chat.AddPartnerCallback;
import com.ixvitro.bossmailQNew.activity.chat.ChatAdapter;
import com.ixvitro.bossmailQNew.activity.chat.ChatCustomFaceAdapter;
import com.ixvitro.bossmailQNew.activity.chat.ChatFaceAdapter;
import com.ixvitro.bossmailQNew.activity.chat.ChatModel;
import com.ixvitro.bossmailQNew.activity.chat.ChatModelFactory;
import com.ixvitro.bossmailQNew.activity.chat.ChatSysFaceAdapter;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.chat.MultiChatModel;
import com.ixvitro.bossmailQNew.activity.chat.RecorderStateListener;
import com.ixvitro.bossmailQNew.activity.chat.SingleChatModel;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatAudioItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.IChatItem;
import com.ixvitro.bossmailQNew.activity.chat.toolbar.MediaAddGridAdapter;
import com.ixvitro.bossmailQNew.activity.chat.toolbar.MediaAddGridFactory;
import com.ixvitro.bossmailQNew.activity.chatbg.ChatBgListAdapter;
import com.ixvitro.bossmailQNew.activity.chatimage.CustomFacePopwin;
import com.ixvitro.bossmailQNew.activity.chatimage.VideoChatPopwin;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationFactory;
import com.ixvitro.bossmailQNew.activity.customface.CustomFaceData;
import com.ixvitro.bossmailQNew.activity.gestureimageview.RomateOverCallback;
import com.ixvitro.bossmailQNew.activity.iupdate.IReceivingMsgStateChanged;
import com.ixvitro.bossmailQNew.activity.scrawl.ScrawlActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipVideoActivity;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipNotifications;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipDialog;
import com.ixvitro.bossmailQNew.callback.ChatMessageCallBack;
import com.ixvitro.bossmailQNew.custom.FaceViewPager;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.custom.ZzyToast;
import com.ixvitro.bossmailQNew.custom.listview.ChatXListView;
import com.ixvitro.bossmailQNew.custom.listview.XListView;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.BaseMultiChatData;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.PositionChatMessage;
import com.ixvitro.bossmailQNew.data.SendChatMessage;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.SinglePicChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.helper.NewMsgNoticer;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.manage.chat.LocationMsgManager;
import com.ixvitro.bossmailQNew.manage.chat.MessageSyncManager;
import com.ixvitro.bossmailQNew.manage.chat.MultiChatAddManager;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.media.IPlayComplete;
import com.ixvitro.bossmailQNew.media.IZzyRecordInfoListener;
import com.ixvitro.bossmailQNew.media.ZzyPlayer;
import com.ixvitro.bossmailQNew.media.ZzyRecorder;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.socket.offLineFile.OffLineFileManage;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FilePathUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.NetUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * The activity is also its own callback for several sources: the MediaRecorder onInfo overload and
 * the no-argument onInfo from IZzyRecordInfoListener both end a recording, doAfterPlay clears the
 * playing clip after ZzyPlayer finishes, startReceivingMsg and endReceivingMsg follow message sync
 * registered with MessageSyncManager, and notifyRomateOver receives picture rotations from
 * RomateOverCallback.
 */
public class ChatActivity extends CoreActivity implements MediaRecorder.OnInfoListener, IPlayComplete, IZzyRecordInfoListener, IReceivingMsgStateChanged, RomateOverCallback.IRomateOverListener {
  /**
   * 最大可输入文字内容
   */
  public static final int MAX_INPUT_TEXT_LENGTH = 2048;

  /**
   * 字符组成表情的最小字符个数
   */
  public static final int MIN_FACE_LENGTH = 5;

  /**
   * 请求创建聊天
   */
  public static final int REQUEST_ADD_MEMBER = 1;
  /**
   * 请求更新聊天
   */
  public static final int REQUEST_UPDATE_MEMBER = 2;

  /**
   * Request code for the contact picker used when reposting. The result carries "content",
   * "style", "repostChatId", "groupId" and "position" extras, which onActivityResult stores for
   * sendRepostContent to send on the next onResume.
   */
  public static final int REQUSST_REPOST_MEMBER = 3;

  /**
   * Request code for the system camera. The photo is written to GlobalData.photoImgPath, which
   * doTakePhoto sets before launching, and the result opens ImagePreviewActivity on that path.
   */
  public static final int TAKE_PHOTO = 4;

  /**
   * Request code for picking an image from the gallery. The result is resolved to a file path and,
   * if it has a picture suffix, sent on to ImagePreviewActivity.
   */
  public static final int IMAGE_SELECT = 5;

  /**
   * Request code shared by ImagePreviewActivity, ScrawlActivity and the may-send thumbnail. Each
   * returns a "path" extra that sendMultiPhotos sends as a one-element list.
   */
  public static final int IMAGE_SEND = 6;

  /**
   * Request code for VideoMessageActivity. Its result has a "path" and a "state"; only state 1
   * leads to a send.
   */
  public static final int VIDEO_SEND = 7;

  public static final int REQUEST_OPEN_FILE = 8;

  /**
   * Request code for the custom face manager. The face panel is rebuilt whatever the result code
   * is.
   */
  public static final int TO_CUSTOM_FACE_MANAGER = 9;

  /**
   * Request code for GetLocationActivity, which returns a PositionInfo under "position_info".
   */
  public static final int LOCATION_SEND = 10;

  /**
   * Request code for ChooseAtContactActivity, opened when '@' is typed. Its "personids" string
   * goes to addAtPerson.
   */
  public static final int REQUEST_CODE_ADD_ATCONTACT = 11;

  /**
   * 普通文件选择操作
   */
  public static final int FILE_SELECT = 30;

  /**
   * Request code for ChatMessageActivity. Its result may ask this screen to add members
   * ("isAddMem") or to close itself on the next resume ("isFinish").
   */
  public static final int TO_CHAT_MESSAGE = 50;
  /**
   * Static handle to the live screen. doOnCreate sets it and onDestroy clears it, so other code
   * sees null whenever no chat screen exists.
   */
  public static ChatActivity instance = null;
  public ChatXListView chatLv;
  private FaceViewPager faceVp;
  public ChatFaceAdapter pageAdapter;
  /**
   * Older messages gathered page by page while autoScroll is jumping to the first unread message.
   * ChatHandler prepends each page here, and autoScroll moves the whole buffer into the chat list
   * in one step.
   */
  public List<SingleChat> autoPullLoadData = new LinkedList<SingleChat>();
  /**
   * True while autoScroll is loading pages. It makes ChatHandler buffer CHAT_LOAD_MORE_MSG pages
   * in autoPullLoadData instead of showing them right away.
   */
  public boolean isAutoPullDataLoading = false;
  /**
   * Root view of the layout, used as the anchor for the video-call and custom-face popups.
   */
  public View mainView;

  public ImageView chatBg;
  /**
   * Created on first use by showVideoChatPopwin and reused afterwards.
   */
  private VideoChatPopwin popwin;
  private View secondTitleView;
  private RelativeLayout titleLayout;
  private TextView titleTv;
  private Button backBtn;
  private Button chatMsgBtn;
  private LinearLayout sendLayout;
  private ViewGroup bottomLayout;
  private Button clearBtn;
  private ImageButton showSendIb;
  private ImageButton showRecordIb;
  private ImageButton toolBarMoreIb;

  private Button sendBtn;
  /**
   * Timer that hides the new-message banner. CHAT_SHOW_OTHER_MSG cancels it and creates a new one
   * each time, and CHAT_CLOSE_OTHER_MSG cancels it and sets it to null.
   */
  private Timer timer;
  private ProgressDialog pd;
  /**
   * Posts CHAT_CLOSE_OTHER_MSG so that the banner is hidden on the main thread. ChatHandler
   * cancels this task and replaces it with a fresh one every time the banner is shown, since a
   * TimerTask can only be scheduled once.
   */
  private TimerTask newMsgLayout_TimerTask = new TimerTask() {
    @Override
    public void run() {
      Message message = new Message();
      message.what = GlobalConstant.CHAT_CLOSE_OTHER_MSG;
      handler.sendMessage(message);
    }
  };

  /**
   * 底部
   */
  private Button recordBtn;
  private ImageButton chatToolFaceBtn;
  private EditText contentEt;
  private LinearLayout chooseFaceLayout;
  private Button chooseSysFaceBtn;
  private Button chooseCustomFaceBtn;
  private RelativeLayout faceLayout;
  /**
   * Height of the list measured after layout in onResume. The list's touch handler treats any
   * other height as a sign that the keyboard or a panel has resized it, and the load-more handlers
   * use it as the top offset for setSelectionFromTop.
   */
  private int listViewHeight;
  private RelativeLayout newMsgLayout;
  private TextView newMsgTv;
  private ImageView closeNewMsgIv;
  private LinearLayout pointLayout;
  /**
   * Page indicator dots of the face pager, one per page. showSystemFace and showCustomFace rebuild
   * the array; a disabled dot marks the current page.
   */
  private ImageView[] pointImgs;
  private InputMethodManager inputMethod;

  /**
   * 当音频结束回调之后需要停止的条目
   */
  private ChatAudioItem playingItem;
  /**
   * Index into pointImgs of the dot currently shown as selected.
   */
  private int currentPage;
  private int pageCount;
  /**
   * Single player shared by all voice items, so that starting one clip stops the one playing
   * before.
   */
  private ZzyPlayer player;
  private ChatAdapter adapter;
  /**
   * Chat model for the chat on screen. setCurrentChat replaces it when the new chat has a
   * different type, and it holds the message list that the adapter shows.
   */
  private ChatModel model;

  private int whiteTextColor;
  private int faceBtnTextColor;
  private int faceBtnBgColor;

  private GridView mediaAddGridView;
  private LinearLayout mediaAddLayout;
  private MediaAddGridAdapter mediaAddGridAdapter;
  /**
   * ChatHandler bound to the main looper. It is created in initContent before the model, because
   * the model factory receives it and callbacks post to it.
   */
  private Handler handler;
  /**
   * Read from the "chat_record_key" extra. setCurrentChat uses it once, for type 1 chats, to open
   * in voice-record mode, and then resets it.
   */
  private boolean isShowRecord = false;
  /**
   * True while a custom-face preview popup is shown. While it is true the face pager stops
   * intercepting touches.
   */
  private boolean isShowFacePopwin = false;
  private Logger logger = Logger.getLogger("");

  /**
   * Badge counting messages that arrived while the list was not scrolled to the bottom. Tapping it
   * jumps to the end.
   */
  private TextView unReadCountTv;

  private TextView bqDataLinkHint;

  /**
   * 输入框左边的可以发送最后一张图片提示view
   */
  private ViewGroup maySendLayout = null;
  private ImageView maySendIv = null;
  /**
   * Seconds. The newest gallery image is offered for sending only if its DATE_ADDED value (also in
   * seconds) is less than this far in the past.
   */
  private static final int TIME_MAY_SEND_INTERVAL = 10;// 显示最近10秒内拍摄的图片

  /**
   * Milliseconds after which the may-send thumbnail hides itself.
   */
  private static final int TIME_MAY_SEND_AUTOHIDE = 10000;// 10秒后自动隐藏
  /**
   * Path of the gallery image currently offered by the may-send thumbnail. A tap opens it in
   * ImagePreviewActivity.
   */
  private String maySendImagePath = null;
  /**
   * The one custom-face preview popup that may be open. setCustomFacePopwin replaces it and
   * clearCustomFacePopwin dismisses it.
   */
  private CustomFacePopwin customFacePopwin = null;
  private View chatContentV;
  // 转发时要发送的数据
  private boolean isNeedSendNow = false;
  private String contentSendNow = "";
  /**
   * Kind of content to repost, matched in sendRepostContent: 0 text, 1 picture, 2 voice clip, 3
   * file, 4 location. Any other value sends nothing.
   */
  private int styleSendNow = 0;
  private PositionInfo positionSendNow;

  /**
   * Id of an existing local chat to repost into. 0 means the target is built from the picked
   * contacts or group instead.
   */
  private long repostChatId = 0;

  /**
   * Group to repost into. When it is not 0 it wins over the picked contacts and targets a type 5
   * chat.
   */
  private long repostGroupId = 0;

  private TextView lineView;
  private TextView chatSecondTv;
  private TextView cancelSendTv;
  private ImageView chatToHereCancelIv;
  private ImageView chatVideoAnimIv;

  /**
   * Whether the list is scrolled to its end, kept by OnChatScrollListener. ChatHandler refreshes
   * the list for new messages only when this is true; otherwise it raises the unread badge.
   */
  private boolean isInButtom = true;

  /**
   * Number of messages that arrived while scrolled up. Touching or focusing the input, reaching
   * the bottom or switching from the banner resets it to 0, and scrolling past them lowers it.
   */
  private int unReadCount = 0;

  /**
   * Set when a member picker returns people. handleActivityResultTask acts on it in onResume,
   * which runs after onActivityResult.
   */
  private boolean shouldHandleIntent = false;

  /**
   * Set from ChatMessageActivity's result; onResume then finishes the screen before doing anything
   * else.
   */
  private boolean isFinish = false;

  /**
   * Read from the "isFromAdd" extra. When true, the screen opens with shouldHandleIntent already
   * set, so the first onResume creates or extends a multi-person chat from the checked persons.
   */
  private boolean isFromAdd = false;
  /**
   * Wall-clock start of the current recording. sendRecord discards recordings shorter than 1500 ms
   * measured from here.
   */
  private long startRecordTime;

  private TextView unReadTipTv;
  private TextView atMsgTv;
  private ViewGroup atMsgLayout;
  private ImageView closeAtMsgIv;
  /**
   * Read from both the launching intent and onNewIntent. When true, the pending new-message
   * notifications in NewMsgNoticer are cleared.
   */
  private boolean isNeedClearNotifyCount = false;
  /**
   * Animates chatVideoAnimIv from the recorder while recording. A new one is started for each
   * recording.
   */
  private RecorderStateListener recorderState;
  private LinearLayout audioTipLayout;
  /**
   * Created on the first long press of the record button and kept for later recordings; onStop
   * releases it.
   */
  private ZzyRecorder recorder;

  /**
   * Keeps @-mention items in the input text. It is created by the ChatTextWatch constructor, so it
   * exists only after initListener has run.
   */
  private AtTextHandler atTextHandler;
  private ZzySingleDialog tipDialog;
  /**
   * Handshake flag between the autoScroll worker thread and ChatHandler. The worker clears it
   * before each page request and polls it; the handler sets it once the page arrives. volatile
   * makes the handler's write visible to the polling thread.
   */
  private volatile boolean lastLoadFinish = true;
  /**
   * Keeps the scrollTo loop running. Any touch on the list or the record button clears it, which
   * stops an automatic scroll the user has interrupted.
   */
  private boolean isAutoPullDown = false;
  /**
   * Cleared when an automatic load gets a page shorter than 20. autoScroll then uses it to switch
   * pull-to-refresh off.
   */
  private boolean moreMsg = true;

  /**
   * 未读消息提示
   */
  private RelativeLayout unReadTipRl;
  private ZzyDialog dialog;
  /**
   * Unread count of the chat when the screen opened. The unread tip and autoScroll measure from
   * it.
   */
  private int unReadTip;
  /**
   * Unread count still shown in the tip. It only goes down as the user scrolls toward the newer
   * messages.
   */
  private int curUnreadTip;

  /**
   * Order matters: views first, then listeners on those views, then the model and adapter, then
   * the tip that reads the model's chat, and finally registration and a first load of the chat.
   */
  @Override
  protected void doOnCreate(Bundle savedInstanceState) {
    // The field is static, so this writes the class-wide handle that other screens read.
    this.instance = this;
    setContentView(R.layout.chat_act);
    initViews();
    initListener();
    initContent();
    initUnreadTip();
    //6.0动态权限处理
    checkPermission();
    // Subscribes the model to notices; onDestroy and a model swap in setCurrentChat undo this.
    model.registerINotice();
    // Passes the chat the model already holds, so no model swap happens; this loads its messages,
    // fills the adapter and sets up the title and bottom bar for its type.
    setCurrentChat(model.getBaseChat());

  }

  /**
   * Hides the "N new messages" tip. Every send path calls this, so sending counts as having caught
   * up.
   */
  public void cancelUnreadTip() {
    unReadTipTv.setVisibility(View.GONE);
    unReadTipRl.setVisibility(View.GONE);
  }

  /**
   * On API 23 and above, opens the system screen for granting WRITE_SETTINGS when it is missing.
   * It then asks for the runtime permission group in one request.
   */
  private void checkPermission() {
    if (android.os.Build.VERSION.SDK_INT >= 23) {
      boolean b = Settings.System.canWrite(ChatActivity.this);
      if (b) {
        //有WRITE_SETTINGS权限

      } else {
        //没有WRITE_SETTINGS权限，申请权限
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI makes the settings screen open on this app's entry.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);

      }
    }
    // Only RECORD_AUDIO is checked. If it is already granted, camera and storage are not requested
    // here even when they are missing.
    boolean permission = (getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName()) == PackageManager.PERMISSION_GRANTED);
    if (!permission) {
      // Request code 1 has the same value as REQUEST_ADD_MEMBER, but permission answers are
      // delivered to onRequestPermissionsResult, not to onActivityResult.
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
              Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
              Manifest.permission.VIBRATE}, 1
      );
    }
  }

  /**
   * Copies the chat's unread count into unReadTip and curUnreadTip and shows or hides the top tip
   * to match.
   */
  private void initUnreadTip() {
    unReadTip = model.getBaseChat().unReadNum;
    curUnreadTip = unReadTip;
    if (unReadTip > 0) {
      unReadTipRl.setVisibility(View.VISIBLE);
      unReadTipTv.setVisibility(View.VISIBLE);
      // Strictly below 99 shows the count, so 42 gives "42条新消息" while 99 and 150 both give
      // "99+条新消息".
      if (curUnreadTip < 99) {
        unReadTipTv.setText(curUnreadTip + "条新消息");
      } else {
        unReadTipTv.setText("99+条新消息");
      }
    } else {
      cancelUnreadTip();
    }
  }


  /**
   * Undoes what the create path registered: the sync notify, the rotation listener and the model's
   * notices. It also drops the pending auto-hide of the may-send thumbnail and the shared picture
   * cache before clearing the static handle.
   */
  @Override
  protected void onDestroy() {
    MessageSyncManager.removeNotify(this);
    RomateOverCallback.getInstance().removeIRomateOverListener(this);
    model.removeINotice();
    this.handler.removeCallbacks(cancelMaySendtask);
    SinglePicChatCache.clearCache();
    this.instance = null;
    super.onDestroy();
  }

  /**
   * Runs each time the screen comes back, including right after a picker returns, so it is where
   * stored picker results are acted on.
   */
  @Override
  protected void onResume() {
    super.onResume();

    if (GlobalData.isWriteMoreLog) {
      logger.info("onResume...");
    }
    // Set from ChatMessageActivity's result. The screen closes here before any repost or member
    // change can run.
    if (isFinish) {
      isFinish = false;
      this.finish();
      return;
    }

    // Reposting comes before member handling. Both read state that onActivityResult stored just
    // before this resume.
    sendRepostContent();
    handleActivityResultTask();

    // Marks the chat read on the server and in the cache, then reloads the background, which a
    // settings screen may have changed while this one was hidden.
    if (model.getBaseChat() != null) {
      clearUnreadNum(model.getBaseChat());
      setChatBg();
    }

    // 消息数小于20时禁用下拉刷新
    if (model.getChatList().size() < 20) {
      // 20 is the page size the load-more handler also uses. With fewer messages there is nothing
      // older to pull, but this call only ever disables; setCurrentChat is what enables it again.
      this.chatLv.setPullRefreshEnable(false);
    }
    // Posting waits until layout is done, so getHeight returns the real list height instead of 0.
    this.chatLv.post(new Runnable() {

      @Override
      public void run() {
        listViewHeight = chatLv.getHeight();
        adapter.refreshAdapter();
      }
    });

  }

  /**
   * A relaunch with a new intent only clears notifications. It does not switch the chat shown.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The flag is reset at once, so it applies to this intent only.
    isNeedClearNotifyCount = intent.getBooleanExtra("isNeedClearNotifyCount", false);
    if (isNeedClearNotifyCount) {
      isNeedClearNotifyCount = false;
      NewMsgNoticer.getInstance().clear();
    }
  }


  /**
   * ZzyUtil.getChatBgPath returns "0" to "11" for a built-in background, taken from the same index
   * of ChatBgListAdapter.defaultBgNameList. Any other value is taken as an image file path and
   * handed to setCustomChatBg. When a built-in asset fails to decode, or the custom path throws,
   * the default drawable is shown.
   */
  private void setChatBg() {
    String bgName = ZzyUtil.getChatBgPath(model.getBaseChat().type, model.getBaseChat().createId, model.getBaseChat().chatId);
    Bitmap bm = null;
    try {
      if (bgName.equals("0")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[0]);
      } else if (bgName.equals("1")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[1]);
      } else if (bgName.equals("2")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[2]);
      } else if (bgName.equals("3")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[3]);
      } else if (bgName.equals("4")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[4]);
      } else if (bgName.equals("5")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[5]);
      } else if (bgName.equals("6")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[6]);
      } else if (bgName.equals("7")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[7]);
      } else if (bgName.equals("8")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[8]);
      } else if (bgName.equals("9")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[9]);
      } else if (bgName.equals("10")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[10]);
      } else if (bgName.equals("11")) {
        bm = BitmapUtil.decodeAssertFile(ChatBgListAdapter.defaultBgNameList[11]);
      } else {
        //自定义背景
        setCustomChatBg(bgName);
        // Returning skips the fallback, so a custom image that decodes to null leaves the previous
        // background in place; only an exception reaches the fallback.
        return;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    if (bm != null) {
      this.chatBg.setImageBitmap(bm);
    } else {
      this.chatBg.setImageResource(R.drawable.chat_default_bg_preview_1);
    }
  }

  /**
   * Decodes the user's own background image scaled to fit 480 by 480, rotated upright from its
   * EXIF data.
   */
  private void setCustomChatBg(String bgName) throws Exception {
    File picFile = new File(bgName);
    ExifInterface exifIntfc = new ExifInterface(bgName);
    // EXIF orientation values 6, 3 and 8 map to 90, 180 and 270 degrees. Other values, and -1 for
    // a missing tag, leave the image unrotated.
    int orientation = exifIntfc.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
    int rate = 0;
    if (orientation == 6) {
      rate = 90;
    } else if (orientation == 3) {
      rate = 180;
    } else if (orientation == 8) {
      rate = 270;
    }
    // Scaling comes before rotating, so the rotation works on the small bitmap. Bitmap rotation
    // also swaps width and height for 90 and 270.
    Bitmap originBitmap = BitmapUtil.converBitmap(picFile, 480, 480);
    if (rate != 0) {
      originBitmap = BitmapUtil.rotate(picFile.getAbsolutePath(), originBitmap, rate, 480, 480);
    }

    if (originBitmap == null) {
      return;
    }
    this.chatBg.setImageBitmap(originBitmap);
  }

  /**
   * When the item being shown is the chat's first unread @-message, it counts as seen: the chat's
   * unread-@ state is cleared and the banner hidden. Any other message leaves the banner alone.
   */
  public void handleShowSingleChat(SingleChat sc) {
    if (atMsgLayout.getVisibility() == View.VISIBLE) {
      BaseChat bc = model.getBaseChat();
      SingleChat c = bc.getFirstUnreadAtMsg();
      if (c != null && c.id == sc.id) {
        bc.clearUnreadAtmsg();
        hideNofityAtmsg();
      }
    }
  }

  /**
   * Shows the large preview of a face from the custom face panel, with parentV as the cell's
   * rectangle and the visible height as a limit. Pressing the face already shown keeps that popup;
   * another face replaces it.
   */
  public void setCustomFacePopwin(boolean cacheface, int faceId, String path, Rect parentV) {
    // Nothing is shown when there is neither an id nor a path. path must not be null here when
    // faceId is 0.
    if (faceId == 0 && path.equals("")) {
      return;
    }

    if (customFacePopwin != null) {
      if (customFacePopwin.isSameFace(faceId, path)) {
        return;
      }
      customFacePopwin.dismiss();
      customFacePopwin = null;
    }

    // cacheface is passed to the popup as it is; the face is given by faceId or by path.
    customFacePopwin = new CustomFacePopwin(this, cacheface);
    customFacePopwin.setShowPath(mainView, faceId, path, parentV, getVisiableHeight());
  }

  public void clearCustomFacePopwin() {
    if (customFacePopwin != null) {
      customFacePopwin.dismiss();
      customFacePopwin = null;
    }

  }

  /**
   * @param isShowFacePopwin the isShowFacePopwin to set
   */
  public void setIsShowFacePopwin(boolean isShowFacePopwin) {
    // While the popup is up, the pager stops intercepting touches, so sideways finger movement no
    // longer turns pages.
    this.isShowFacePopwin = isShowFacePopwin;
    faceVp.setTouchIntercept(!isShowFacePopwin);
  }

  /**
   * @return the isShowFacePopwin
   */
  public boolean getIsShowFacePopwin() {
    return isShowFacePopwin;
  }

  /**
   * Tells the server the chat is read up to its newest message, then zeroes the local unread
   * count. The local reset happens even when the request throws or the type matches no branch.
   */
  private void clearUnreadNum(BaseChat bc) {
    final long bsChatId = bc.id;
    // 清除未读数
    if (!BaseChatCache.isUnreadnumZero(bsChatId)) {
      // Types 1, 2 and 5 report the highest received sid, under the single, multi and group
      // read-state kinds. Type 3 reports the broadcast sid and type 4 the system sid. Any other
      // type sends no request.
      try {
        ChatReadStateManager mananger = new ChatReadStateManager();
        List<Long> ids = new ArrayList<Long>();
        if (bc.type == 1) {
          ids.add(BaseChatCache.getMaxRevSidById(bsChatId));
          mananger.sendStateSetRequest(ChatReadStateManager.TYPE_SINGLE_CHAT, ids, bc);
        } else if (bc.type == 2) {
          ids.add(BaseChatCache.getMaxRevSidById(bsChatId));
          mananger.sendStateSetRequest(ChatReadStateManager.TYPE_MULI_CHAT, ids, bc);
        } else if (bc.type == 5) {
          ids.add(BaseChatCache.getMaxRevSidById(bsChatId));
          mananger.sendStateSetRequest(ChatReadStateManager.TYPE_GROUP_CHAT, ids, bc);
        } else if (bc.type == 3) {
          ids.add(BaseChatCache.getBroadSidById(bsChatId));
          mananger.sendStateSetRequest(ChatReadStateManager.TYPE_BROAD_CHAT, ids, bc);
        } else if (bc.type == 4) {
          ids.add(BaseChatCache.getSystemSidById(bsChatId));
          mananger.sendStateSetRequest(ChatReadStateManager.TYPE_SYSTEM_CHAT, ids, bc);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    BaseChatCache.reSetUnreadnum(bsChatId);
  }

  /**
   * Sends the content stored by the repost picker or passed in the launching intent, once, into
   * whatever chat setCurrentChat has just switched to. Picture and voice reposts take the ordinary
   * attachment path, except in BQ-data-line chats, where they go as offline files.
   */
  private void sendRepostContent() {
    if (isNeedSendNow) {
      // The flag is cleared before any check can return, so a refused repost is dropped, not
      // retried on the next resume.
      isNeedSendNow = false;
      if (styleSendNow == 0) {
        sendText(contentSendNow, null, false);
        contentEt.setText("");
      } else if (styleSendNow == 1) {
        if (!this.isAllowSend(false)) {
          return;
        }

        if (!this.isAllowSendMessage(false)) {
          return;
        }
        // 模型类型3为bqdatalink
        if (this.model.getModelType() != ChatModel.MODEL_TYPE_BQDATALINE) {
          // contentSendNow is a local picture path here. The next file id comes from
          // FileTranslation.getMaxFileId, and the model wraps the picture in a message.
          BaseChatMessage bcMsg = null;
          try {
            bcMsg = model.getPicBaseChatMessage(FileTranslation.getMaxFileId(), contentSendNow);
            SingleChat sc = model.createChatMessage();
            sc.chatType = 1;
            sc.content = bcMsg.getContent();
            this.sendAttachMessage(sc, bcMsg);
          } catch (IOException e) {
            AndroidUtil.showShortToast_All(this, R.string.chat_repost_failure);
            e.printStackTrace();
          }
        } else {
          try {
            // Copies the picture into the public picture folder first, and the copy's path
            // replaces contentSendNow. A failed copy stops the repost with a toast.
            contentSendNow = this.saveToMobile(contentSendNow);
          } catch (IOException e) {
            AndroidUtil.showShortToast_All(this, R.string.chat_repost_failure);
            e.printStackTrace();
            return;
          }
          File localFile = new File(contentSendNow);
          if (!localFile.exists() || localFile.length() <= 0) {
            // 文件不存在或大小小于等于0
            AndroidUtil.showShortToast_All(this, R.string.chat_file_not_exist);
          } else {
            // In the data-line case files go as offline files of kind 4, to the receivers from
            // getFileRecvIds. The message is saved and shown first, and then the upload starts.
            FileTranslation ft = model.prepareFileTransaction(contentSendNow,
                4, FileTranslation.getMaxFileId());
            String personIds = model.getFileRecvIds();
            BaseChatMessage bcm = model.getSendFileBaseChatMessage(ft);
            sendOfflineFile(bcm);

            OffLineFileManage.getOffLineFileManageInstance().send(ft, personIds, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE ? true : false);
          }

        }
      } else if (styleSendNow == 2) {
        if (!this.isAllowSend(false)) {
          return;
        }

        if (!this.isAllowSendMessage(false)) {
          return;
        }
        // The message id of a reposted clip is the current time in whole seconds.
        long mid = System.currentTimeMillis() / 1000;
        SingleChat sc = model.createChatMessage();
        FileTranslation fileTransaction = null;
        sc.chatType = 2;
        if (this.model.getModelType() != ChatModel.MODEL_TYPE_BQDATALINE) {
          try {
            BaseChatMessage bcm = model.getRecordBaseChatMessage(mid, contentSendNow);
            sc.content = bcm.getContent();
            this.sendAttachMessage(sc, bcm);
            // Only the first FileTranslation of the message is kept on the displayed row.
            fileTransaction = bcm.getFileTrans().get(0);
            sc.fileTrans = fileTransaction;
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          File localFile = new File(contentSendNow);
          if (!localFile.exists() || localFile.length() <= 0) {
            // 文件不存在或大小小于等于0
            AndroidUtil.showShortToast_All(this, R.string.chat_file_not_exist);
          } else {
            FileTranslation ft = model.prepareFileTransaction(contentSendNow,
                4, FileTranslation.getMaxFileId());
            String personIds = model.getFileRecvIds();
            BaseChatMessage bcm = model.getSendFileBaseChatMessage(ft);
            sendOfflineFile(bcm);
            OffLineFileManage.getOffLineFileManageInstance().send(ft, personIds, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE ? true : false);
          }
        }

      } else if (styleSendNow == 3) {
        // File reposts are checked with the file rule (isAllowSendFile) instead of the message
        // rule; there is no data-line split.
        if (!this.isAllowSend(false)) {
          return;
        }

        if (!this.isAllowSendFile(false)) {
          return;
        }

        FileTranslation ft = model.prepareFileTransaction(contentSendNow,
            4, FileTranslation.getMaxFileId());
        String personIds = model.getFileRecvIds();
        BaseChatMessage bcm = model.getSendFileBaseChatMessage(ft);
        sendOfflineFile(bcm);

        OffLineFileManage.getOffLineFileManageInstance().send(ft, personIds, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE ? true : false);

      } else if (styleSendNow == 4) {
        // 转发地理位置
        System.out.println("转发地理位置");
        // A location repost without a PositionInfo extra is skipped without notice.
        if (null != positionSendNow) {
          try {
            BaseChatMessage bcm = model.getLocationBaseChatMessage(positionSendNow);
            SingleChat sc = model.createChatMessage();
            sc.chatType = 8;
            sc.content = positionSendNow.locationStr;
            sc.positionInfo = positionSendNow;
            sendPosition(sc, bcm);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // Forces the list to the bottom after layout so that the reposted message is visible.
      postListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }
  }


  /**
   * Copies a chat picture into the app's public "picture" folder and returns the new path. The
   * file name keeps its suffix when the lowercase path ends with one of FileTypeUtil.PIC_SUFFIX;
   * otherwise ".gif" or ".jpg" is added according to GifImgHelperUtil. For example, a suffix-less
   * file "abc" holding a GIF is saved as "abc.gif".
   */
  public String saveToMobile(String chatItem) throws IOException {
    File originFile = new File(chatItem);

    String filePath = FilePathUtil.getBQSDcardPath() + File.separator + "picture";
    Boolean isPic = false;
    for (String type : FileTypeUtil.PIC_SUFFIX) {
      if ((chatItem.toLowerCase().endsWith(type))) {
        isPic = true;
        break;
      }
    }

    Boolean isGif = GifImgHelperUtil.isGif(chatItem);

    String fileName = originFile.getName();
    if(!isPic){
      if (isGif) {
        fileName = fileName + ".gif";
      } else {
        fileName = fileName + ".jpg";
      }
    }

    FileUtil.copyFile(originFile, filePath, fileName);

    filePath = filePath + File.separator + fileName;

    //保存到手机本地后，刷新一下系统图库图片
    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
        Uri.fromFile(new File(filePath)));
    // The media-scanner broadcast makes the copy appear in the system gallery.
    sendBroadcast(intent);

    return filePath;
  }

  /**
   * Sends a face image from the custom face panel as a picture. The file is first copied into
   * DataUtil.getImagePath(), unless a file of that name is already there, and the copy is what
   * gets sent.
   */
  public void sendCustomFace(String filePath) {
    if (!this.isAllowSend(false)) {
      return;
    }

    if (!this.isAllowSendMessage(false)) {
      return;
    }

    File originFile;
    String imagePath = "";
    try {
      originFile = new File(filePath);
      // A face file removed since the panel was built gives a toast instead of a send.
      if (originFile.exists()) {
        imagePath = DataUtil.getImagePath() + originFile.getName();
        File destDir = new File(imagePath);
        // An existing copy of the same name is reused without comparing contents.
        if (!destDir.exists()) {
          FileUtil.copyFile(originFile, DataUtil.getImagePath(), originFile.getName());
        }

        // Ordinary chats send it as a picture message; data-line chats send it as an offline file
        // of kind 4.
        if (this.model.getModelType() != ChatModel.MODEL_TYPE_BQDATALINE) {
          BaseChatMessage bcMsg = model.getPicBaseChatMessage(FileTranslation.getMaxFileId(),
              imagePath);
          SingleChat sc = model.createChatMessage();
          sc.chatType = 1;
          sc.content = bcMsg.getContent();
          this.sendAttachMessage(sc, bcMsg);
        } else {
          File localFile = new File(imagePath);
          if (!localFile.exists() || localFile.length() <= 0) {
            // 文件不存在或大小小于等于0
            AndroidUtil.showShortToast_All(this, R.string.chat_file_not_exist);
          } else {
            FileTranslation ft = model.prepareFileTransaction(imagePath,
                4, FileTranslation.getMaxFileId());
            String personIds = model.getFileRecvIds();
            BaseChatMessage bcm = model.getSendFileBaseChatMessage(ft);
            //插入文件 bcm
            sendOfflineFile(bcm);
            OffLineFileManage.getOffLineFileManageInstance().send(ft, personIds, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE ? true : false);
          }

        }
      } else {
        AndroidUtil.showShortToast_All(this, R.string.custom_face_not_exist_now);
      }
    } catch (IOException e) {
      AndroidUtil.showShortToast_All(this, R.string.add_friend_send_failure);
      e.printStackTrace();
    }
    // Scroll and panel collapse run even after a failed or refused send.
    this.postListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    handleContentClick();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Leaving the screen mid-recording sends the clip rather than dropping it. Playback is stopped
   * and the chat is marked read.
   */
  @Override
  protected void onPause() {
    super.onPause();

    if ((recorder != null) && (recorder.isRecording())) {
      sendRecord();
    }
    stopPlayAudio();
    hideLastestPicView();
    if (model.getBaseChat() != null) {
      clearUnreadNum(model.getBaseChat());
    }
  }

  /**
   * Releases the recorder while the screen is hidden; the next long press prepares it again. A
   * pending unread @-message is treated as seen.
   */
  @Override
  protected void onStop() {
    super.onStop();
    try {
      if (recorder != null) {
        recorder.release();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (model.getBaseChat() != null) {
      if (model.getBaseChat().getFirstUnreadAtMsg() != null) {
        model.getBaseChat().clearUnreadAtmsg();
        hideNofityAtmsg();
        // Relies on ConversationActivity.instance being set, so that the conversation list drops
        // its @ marker too.
        ConversationActivity.instance.refreshAdapter(false);
      }
    }


    hideLastestPicView();
  }

  /**
   * A first back press closes the face or media panel, and only a second one leaves the screen.
   */
  @Override
  public void onBackPressed() {
    if ((faceLayout.getVisibility() == View.VISIBLE)
        || (mediaAddLayout.getVisibility() == View.VISIBLE)) {
      faceLayout.setVisibility(View.GONE);
      mediaAddLayout.setVisibility(View.GONE);
      hideLastestPicView();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * 创建多人聊天 或者 多人转发
   */
  private void handleActivityResultTask() {
    // Acts on members picked through REQUEST_ADD_MEMBER, ChatMessageActivity or the "isFromAdd"
    // launch. The picked set is read from PersonCache and its checks are cleared straight away.
    if (shouldHandleIntent) {
      final ArrayList<Person> selPersons = PersonCache.getCheckedPersons();
      PersonCache.clearCheckCount();

      if (selPersons.size() < 1) {
        return;
      }

      // A single chat turns into a new multi-person chat made of the picked people, the current
      // account and the peer, and this screen switches to it locally.
      if (model.getModelType() == ChatModel.MODEL_TYPE_SINGLE) {
        // 是单聊聊天窗，创建多人聊天
        BaseChat bc = new BaseChat();
        selPersons.add(GlobalData.currentAccount.person);
        selPersons.add(((SingleChatModel) model).getChatPerson());
        bc.initMultiBasechat(selPersons);
        setCurrentChat(bc);
      } else {
        BaseChat bc = getModel().getBaseChat();
        // 不是单聊聊天窗，向当前多人聊天添加成员
        long personSize = StringUtil.getSplitStrArrayLen(bc.currentPartner.split(","));

        // The combined member count is capped at 200. For example, 3 current partners plus 198
        // picked gives 201, so a toast is shown and nothing is sent.
        if (personSize + selPersons.size() > 200) {
          AndroidUtil.showShortToast(this, R.string.select_person_over_count);
          return;
        }

        StringBuilder personIds = new StringBuilder();
        for (Person p : selPersons) {
          personIds.append(p.personId).append(",");
        }

        // Drops the trailing comma, so picked ids 7 and 8 become "7,8".
        personIds = new StringBuilder(personIds.substring(0, personIds.length() - 1));

        // The request carries the chat's creator, chat id, current partners and the new ids.
        // AddPartnerCallback receives the outcome with the chat's local id and the new ids.
        BaseMultiChatData data = new BaseMultiChatData(bc.createId, bc.chatId, bc.currentPartner, personIds.toString());
        data.setiCallback(new AddPartnerCallback(bc.id, personIds.toString()));
        MultiChatAddManager mManager = new MultiChatAddManager();
        try {
          mManager.sendRequest(data);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    shouldHandleIntent = false;
  }

  /**
   * Each request code stores or acts on its picker's result. Member and repost picks are left for
   * onResume to act on; media picks are sent from here or via a preview screen.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // This branch ignores the result code and decides on the "return_select_person" extra alone.
    // Without it, the picker's checks are dropped.
    if (requestCode == REQUEST_ADD_MEMBER) {
      if ((data == null) || (!data.getBooleanExtra("return_select_person", false))) {
        PersonCache.clearCheckCount();
        return;
      }
      // The actual member change waits for handleActivityResultTask in onResume.
      shouldHandleIntent = true;
    } else if ((Activity.RESULT_OK == resultCode) && (requestCode == REQUSST_REPOST_MEMBER)) {
      cancelUnreadTip();
      // A repost needs both RESULT_OK and the selection extra.
      if ((data == null) || (!data.getBooleanExtra("return_select_person", false))) {
        PersonCache.clearCheckCount();
        return;
      }

      // 转发聊天数据和风格：默认、图片或音频
      contentSendNow = data.getStringExtra("content");
      // These extras are only stored here; sendRepostContent sends them on the next onResume,
      // after setCurrentChat below has switched to the target chat.
      styleSendNow = data.getIntExtra("style", 0);
      repostChatId = data.getLongExtra("repostChatId", 0);
      repostGroupId = data.getLongExtra("groupId", 0);
      positionSendNow = (PositionInfo) data.getSerializableExtra("position");

      isNeedSendNow = true;
      BaseChat bc = null;

      // Target chat when no existing chat id was given: a group id gives a type 5 chat for that
      // group. Exactly one picked person gives that person's type 1 chat. Anything else gives a
      // new multi-person chat of the picked people plus the current account.
      if (repostChatId == 0) {
        long to = 0;
        int type = 0;

        ArrayList<Person> selPersons = PersonCache.getCheckedPersons();
        // 选择联系人是一个人或单个群组

        if ((selPersons.size() == 1) || (this.repostGroupId != 0)) {

          if (this.repostGroupId != 0) {// 转发到群组
            to = this.repostGroupId;
            type = 5;
          } else {// 转发到单人聊天
            to = selPersons.get(0).personId;
            type = 1;
          }

          // An existing chat in the cache is reused; otherwise a new BaseChat carries just the
          // creator id and type.
          bc = BaseChatCache.getBaseChatByCreateId(to, (short) type);
          if (bc == null) {
            bc = new BaseChat();
            bc.createId = to;
            if (this.repostGroupId != 0) {
              bc.type = 5;
            } else {
              bc.type = 1;
            }
          }

        } else {// 选择联系人是多个人而且群组不存在，需要创建多人聊天
          bc = new BaseChat();
          selPersons.add(GlobalData.currentAccount.person);
          bc.initMultiBasechat(selPersons);
        }
      } else {// 转发到本地已经存在的聊天
        // An id that is not in the cache cancels the repost with a toast, and setCurrentChat is
        // skipped.
        bc = BaseChatCache.getBaseChatById(repostChatId);
        if (bc == null) {
          AndroidUtil.showShortToast(this, R.string.chat_can_not_repost);
          return;
        }
      }
      setCurrentChat(bc);
      PersonCache.clearCheckCount();
    } else if (requestCode == REQUEST_UPDATE_MEMBER) {
      // Changing the members of the current chat: one person switches to that person's single
      // chat, found in the cache, then in the database, and otherwise created new.
      if ((data == null) || (!data.getBooleanExtra("return_select_person", false))) {
        PersonCache.clearCheckCount();
        return;
      }
      BaseChat bc = null;

      ArrayList<Person> selPersons = PersonCache.getCheckedPersons();
      if (selPersons.size() == 1) {// 选择构建单人聊天窗
        long to = selPersons.get(0).personId;
        bc = BaseChatCache.getBaseChatByCreateId(to, (short) 1);
        if (bc == null) {
          bc = new BaseChatDB().findBaseChatBySingleCreateId(to);
          if (bc == null) {
            bc = new BaseChat();
            bc.createId = to;
            bc.type = 1;
          }
        }
        setCurrentChat(bc);
      } else {//构建多人聊天，变化setCurrentChat中的currentPartner属性
        StringBuilder sb = new StringBuilder();
        for (Person person : selPersons) {
          sb.append(person.personId);
          sb.append(",");
        }
        // For several persons the model's partner list is set to the picked ids followed by the
        // current account's id, so picked ids 7 and 9 with account 3 give "7,9,3", and the title
        // is redrawn. No request is sent here.
        sb.append(GlobalData.currentAccount.person.personId);
        ((MultiChatModel) model).setCurrentPartner(sb.toString());
        setTitleText();
      }
      PersonCache.clearCheckCount();
    } else if ((Activity.RESULT_OK == resultCode) && (requestCode == IMAGE_SELECT)) {
      // Resolves the gallery URI to a file path through the DATA column and sends pictures on to
      // ImagePreviewActivity. Any exception gives the image-load-failure toast.
      try {
        Uri uri = data.getData();
        Cursor cursor = managedQuery(uri, new String[]{
            android.provider.MediaStore.Images.Media.DATA}, null,
            null, null);
        if (cursor == null) {
          return;
        }
        int column_index = cursor
            .getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String chatItem = cursor.getString(column_index);

        // The cursor is closed here only below ICE_CREAM_SANDWICH. From that level on it is left
        // to the activity's managed-cursor handling.
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          cursor.close();
        }

        Boolean isPic = false;
        for (String type : FileTypeUtil.PIC_SUFFIX) {
          if ((chatItem.toLowerCase().endsWith(type))) {
            isPic = true;
            break;
          }
        }

        // Only files with a suffix from FileTypeUtil.PIC_SUFFIX are accepted.
        if (isPic == false) {
          AndroidUtil.showShortToast_All(this, R.string.please_choose_pic);
          return;
        }


        // Mode 0 is passed for a gallery pick, against 1 for a camera shot; the preview returns
        // through IMAGE_SEND.
        ImagePreviewActivity.startImagePreviewActivity(this, chatItem, 0, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE ? true : false, IMAGE_SEND);
      } catch (Exception e) {
        AndroidUtil.showShortToast_All(this, R.string.image_load_failure);
        e.printStackTrace();
      }
    } else if ((Activity.RESULT_OK == resultCode) && (requestCode == IMAGE_SEND)) {
      // The preview or scrawl result is sent like a one-picture batch.
      String imgePath = data.getExtras().getString("path");
      List<String> f = new ArrayList<String>();
      f.add(imgePath);
      sendMultiPhotos(f);
    } else if ((Activity.RESULT_OK == resultCode) && (requestCode == VIDEO_SEND)) {
      cancelUnreadTip();
      String videoPath = data.getExtras().getString("path");
      // Only state 1 leads to a send. It first shows the folder the video was saved in:
      // "/a/b/c.mp4" shows "/a/b".
      int state = data.getExtras().getInt("state");
      if (state == 1) {
        AndroidUtil
            .showShortToast_All(this,
                getResources().getString(R.string.video_have_saved_to)
                    + " "
                    + videoPath.substring(0,
                    videoPath.lastIndexOf('/')));

        if (!this.isAllowSend(false)) {
          return;
        }

        if (!this.isAllowSendFile(false)) {
          return;
        }

        // An existing file of any size is sent as an offline file of kind 4.
        File localFile = new File(videoPath);
        if (!localFile.exists()) {
          AndroidUtil.showShortToast(this, R.string.chat_file_not_exist);
          return;
        } else {
          FileTranslation ft = model.prepareFileTransaction(videoPath,
              4, FileTranslation.getMaxFileId());
          String personIds = model.getFileRecvIds();
          BaseChatMessage bcm = model.getSendFileBaseChatMessage(ft);
          this.sendOfflineFile(bcm);

          OffLineFileManage.getOffLineFileManageInstance().send(ft, personIds, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE ? true : false);
        }
      }
    } else if ((Activity.RESULT_OK == resultCode) && (requestCode == TAKE_PHOTO)) {
      // The camera wrote to GlobalData.photoImgPath, set by doTakePhoto before launch.
      ImagePreviewActivity.startImagePreviewActivity(this, GlobalData.photoImgPath, 1, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE ? true : false, IMAGE_SEND);
    } else if ((Activity.RESULT_OK == resultCode) && (requestCode == FILE_SELECT)) {
      cancelUnreadTip();
      // Checks run before resolving the path, so a refused send never reads the picked URI.
      if (!this.isAllowSend(false)) {
        return;
      }

      if (!this.isAllowSendFile(false)) {
        return;
      }
      // The result code was already checked, so the conditional reduces to whether data is null.
      String path = FileUtil.getPath(this, (data == null || resultCode != RESULT_OK) ? null : data.getData());
      if (path == null) {
        return;
      }
      File file = new File(path);
      if (!file.exists() || file.length() <= 0) {
        AndroidUtil.showShortToast_All(this, R.string.chat_file_not_exist);
        return;// 文件不存在或大小小于等于0
      }
      FileTranslation ft = model.prepareFileTransaction(path,
          4, FileTranslation.getMaxFileId());
      String personIds = model.getFileRecvIds();
      BaseChatMessage bcm = model.getSendFileBaseChatMessage(ft);
      this.sendOfflineFile(bcm);
      OffLineFileManage.getOffLineFileManageInstance().send(ft, personIds, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE ? true : false);
    } else if ((Activity.RESULT_OK == resultCode) && (requestCode == TO_CHAT_MESSAGE)) {
      if (data == null) {
        PersonCache.clearCheckCount();
        return;
      }

      // Both values are only stored; onResume acts on them.
      shouldHandleIntent = data.getBooleanExtra("isAddMem", false);
      isFinish = data.getBooleanExtra("isFinish", false);
    } else if (requestCode == TO_CUSTOM_FACE_MANAGER) {
      // Rebuilds the face panel whatever the manager returned, but only while the custom set is
      // the one on show.
      refreshCustomFace();
    } else if ((Activity.RESULT_OK == resultCode) && (requestCode == LOCATION_SEND)) {
      // Location sends notify the user when refused, unlike the picture and file paths, which pass
      // false.
      if (!this.isAllowSend(true)) {
        return;
      }

      if (!this.isAllowSendMessage(true)) {
        return;
      }
      // A result without a PositionInfo is ignored.
      PositionInfo sendPositionInfo = (PositionInfo) data
          .getSerializableExtra("position_info");

      if (sendPositionInfo != null) {
        try {
          cancelUnreadTip();
          // create BaseChatMsg
          BaseChatMessage bcm = model
              .getLocationBaseChatMessage(sendPositionInfo);
          SingleChat sc = model.createChatMessage();
          sc.chatType = 8;
          sc.content = sendPositionInfo.locationStr;
          sc.positionInfo = sendPositionInfo;
          sendPosition(sc, bcm);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else if (requestCode == REQUEST_CODE_ADD_ATCONTACT) {
      // A cancelled @-contact picker returns no data, and nothing changes.
      if (data == null) {
        return;
      }
      String ids = data.getStringExtra("personids");
      addAtPerson(ids);
    }
  }

  /**
   * 发送多图
   *
   * @param chatItemPaths
   */
  public void sendMultiPhotos(final List<String> chatItemPaths) {
    // Sends several local pictures in order, each with its own file id starting at
    // FileTranslation.getMaxFileId(), so three paths get that id plus 0, 1 and 2. UI work is
    // posted through runOnUiThread so the method can run on a background thread. Each picture is
    // followed by a 500 ms sleep on the calling thread.
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        cancelUnreadTip();
      }
    });
    // Permission is checked once for the whole batch, without notifying the user.
    if (!this.isAllowSend(false)) {
      return;
    }

    if (!this.isAllowSendMessage(false)) {
      return;
    }
    long fileId = FileTranslation.getMaxFileId();
    if (this.model.getModelType() != ChatModel.MODEL_TYPE_BQDATALINE) {
      for (int i = 0; i < chatItemPaths.size(); i++) {
        try {
          // Ordinary chats send each path as a picture message; the actual upload happens in
          // sendAttachMessage's own thread.
          BaseChatMessage bcMsg = model.getPicBaseChatMessage(fileId + i, chatItemPaths.get(i));
          SingleChat sc = model.createChatMessage();
          sc.chatType = 1;
          sc.content = bcMsg.getContent();
          this.sendAttachMessage(sc, bcMsg);
          // The pause spaces out successive sends.
          Thread.sleep(500);
        } catch (IOException e) {
          e.printStackTrace();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    } else {

      for (int i = 0; i < chatItemPaths.size(); i++) {
        File localFile = new File(chatItemPaths.get(i));
        // In data-line chats a missing or empty file is skipped with a toast, and the remaining
        // files are still sent.
        if (!localFile.exists() || localFile.length() <= 0) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              AndroidUtil.showShortToast_All(ChatActivity.this, R.string.chat_file_not_exist);
            }
          });
          continue;// 文件不存在或大小小于等于0
        }
        FileTranslation ft = model.prepareFileTransaction(chatItemPaths.get(i),
            4, fileId + i);
        String personIds = model.getFileRecvIds();
        BaseChatMessage bcm = model.getSendFileBaseChatMessage(ft);
        this.sendOfflineFile(bcm);

        OffLineFileManage.getOffLineFileManageInstance().send(ft, personIds, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE ? true : false);

        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Adds @-mention items for a comma-joined id string from the contact picker, passing true to
   * AtTextHandler.
   */
  public void addAtPerson(String data) {
    atTextHandler.setAtItemByIdString(data, true);
  }

  /**
   * Same as addAtPerson but passes false to AtTextHandler.setAtItemByIdString.
   */
  public void addAtPersonWithoutRemoveAt(String data) {
    atTextHandler.setAtItemByIdString(data, false);
  }

  /**
   * Builds both halves of a location message from a PositionInfo and sends it like a location
   * picked in GetLocationActivity.
   */
  public void sendPosition(PositionInfo info) {
    BaseChatMessage bcm = model.getLocationBaseChatMessage(info);
    SingleChat sc = model.createChatMessage();
    sc.chatType = 8;
    sc.content = info.locationStr;
    sc.positionInfo = info;
    sendPosition(sc, bcm);
  }

  /**
   * 聊天窗口内发送地理位置
   *
   * @param sc
   * @param bcm
   */
  public void sendPosition(SingleChat sc, final BaseChatMessage bcm) {
    // Sends on the caller's thread. The BaseChat returned by LocationMsgManager replaces the
    // model's chat, so a chat created by this first message is held from now on.
    System.out.println("发送地理位置  发送人：" + bcm.getSendPersonId() + " 接收人:" + bcm.getRecvIds());
    try {
      PositionChatMessage scm = new PositionChatMessage(bcm);
      LocationMsgManager cManager = new LocationMsgManager();
      scm.setmCallback(new ChatMessageCallBack(bcm, handler));
      BaseChat bc = cManager.sendRequest(scm);
      // The row is still added when the request throws, using whatever id, time and flag the
      // message object holds.
      model.setBaseChat(bc);
      sc.state = bcm.isSendflag();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Display fields come from the transport message, so the row and the stored message share the
    // same mid and send time.
    if (bcm != null) {
      sc.id = bcm.getMid();
      sc.logTime = bcm.getSendTime();
      sc.state = bcm.isSendflag();

      this.model.addChatMessage(sc);
      this.adapter.appendChatMessage(sc, this.model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE);
      setBQDataLinkHintSHow();
      this.adapter.refreshAdapter();
      postListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }
  }

  /**
   * Looks up every view, applies the skin and builds the face panel last remembered in
   * GlobalData.isShowCustomFace.
   */
  private void initViews() {
    mainView = findViewById(R.id.chat_act_main);
    secondTitleView = findViewById(R.id.chatTitleSecondLayout);
    titleLayout = (RelativeLayout) findViewById(R.id.iphoneTitlebarLayout);
    backBtn = (Button) findViewById(R.id.iphoneLeftBtn);
    titleTv = (TextView) findViewById(R.id.iphoneCenterTv);
    bottomLayout = (ViewGroup) findViewById(R.id.chatBottomLayout);
    chatSecondTv = (TextView) findViewById(R.id.chatSecondTitleTv);
    bqDataLinkHint = (TextView) findViewById(R.id.bqdatalind_hint);
    chatMsgBtn = (Button) findViewById(R.id.iphoneRightBtn);
    clearBtn = (Button) findViewById(R.id.iphoneRightTvBtn);
    chatLv = (ChatXListView) findViewById(R.id.chatContentLv);
    // 聊天列表背景图片
    this.chatBg = (ImageView) findViewById(R.id.chatContentBg);

    // Always-scroll means the list follows new rows to the bottom until the scroll listener
    // switches it off.
    setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

    showSendIb = (ImageButton) findViewById(R.id.chatShowSendIb);
    showRecordIb = (ImageButton) findViewById(R.id.chatShowRecordBtn);
    recordBtn = (Button) findViewById(R.id.chatRecordBtn);
    toolBarMoreIb = (ImageButton) findViewById(R.id.chatToolBarMoreBtn);
    chatToolFaceBtn = (ImageButton) findViewById(R.id.chatToolFaceBtn);
    contentEt = (EditText) findViewById(R.id.chatContentEt);
    sendBtn = (Button) findViewById(R.id.chatSendBtn);
    sendLayout = (LinearLayout) findViewById(R.id.chatSendMsgLayout);
    faceLayout = (RelativeLayout) findViewById(R.id.chatFaceLayout);
    faceVp = (FaceViewPager) findViewById(R.id.chatFaceVp);
    lineView = (TextView) findViewById(R.id.chatFaceLine);
    chooseFaceLayout = (LinearLayout) findViewById(R.id.changeSysAndCustomFaceLayout);
    chooseSysFaceBtn = (Button) findViewById(R.id.chooseSysFaceBtn);
    chooseCustomFaceBtn = (Button) findViewById(R.id.chooseCustomFaceBtn);
    newMsgLayout = (RelativeLayout) findViewById(R.id.chatNewMsgLayout);
    closeNewMsgIv = (ImageView) findViewById(R.id.chatCloseNewMsgIv);
    newMsgTv = (TextView) findViewById(R.id.chatNewMsgTv);
    inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
    pointLayout = (LinearLayout) findViewById(R.id.chatFaceTabLayout);

    audioTipLayout = (LinearLayout) findViewById(R.id.chatAudioTipLayout);
    cancelSendTv = (TextView) findViewById(R.id.chatCancelSendTv);
    chatToHereCancelIv = (ImageView) findViewById(R.id.chatToHereCancelIv);
    chatVideoAnimIv = (ImageView) findViewById(R.id.chatVideoAnimIv);

    mediaAddGridView = (GridView) findViewById(R.id.mediaadd_grid);
    mediaAddLayout = (LinearLayout) findViewById(R.id.chatMediaAddLayout);

    unReadCountTv = (TextView) findViewById(R.id.chatUnreadCountTv);
    chatContentV = findViewById(R.id.chatContentV);

    unReadTipTv = (TextView) findViewById(R.id.chatUnreadTipTv);
    atMsgLayout = (ViewGroup) findViewById(R.id.chatAtMsgLayout);
    closeAtMsgIv = (ImageView) findViewById(R.id.chatCloseAtMsgIv);
    atMsgTv = (TextView) findViewById(R.id.chatAtMsgTv);
    unReadTipRl = (RelativeLayout) findViewById(R.id.chat_unreadnum_layout_top);

    // The right text button is the clear-all button; setCurrentChat shows it only for type 6
    // chats.
    clearBtn.setText(R.string.check_friend_clearall);

    // 初始化发送最近一张图片控件
    maySendLayout = (ViewGroup) findViewById(R.id.chatMaysendLayout);
    maySendIv = (ImageView) findViewById(R.id.chatMaysendIv);

    // The face buttons swap these colours to show which face set is selected.
    whiteTextColor = getResources().getColor(R.color.white);
    faceBtnTextColor = (getResources().getColor(skinManager.getiSkin().getChatFaceBottomBtnBg()));
    faceBtnBgColor = (getResources().getColor(skinManager.getiSkin().getChatFaceBg()));

    if (!GlobalData.isShowCustomFace) {
      showSystemFace();
    } else {
      showCustomFace();
    }
    initSkin();
    // One dialog is reused for every "no permission" tip; its confirm button only closes it.
    tipDialog = new ZzySingleDialog(this);
    tipDialog.setConfirmListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        tipDialog.dismiss();
      }
    });
  }

  /**
   * Applies the current skin's drawables and colours to the title bar, input bar and face panel.
   */
  private void initSkin() {
    // 动态更换皮肤
    titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    sendBtn.setBackgroundResource(skinManager.getiSkin().getChatSendBtnBg());
    pointLayout.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChatFaceBg()));
    toolBarMoreIb.setImageResource(skinManager.getiSkin().getChatToolbarBtnSelector());
    faceLayout.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChatFaceBg()));
    showRecordIb.setImageResource(skinManager.getiSkin().getChatRecordBtnSelector());
    chatToolFaceBtn.setImageResource(skinManager.getiSkin().getCommentFaceBottomBtnBg());
    showSendIb.setImageResource(skinManager.getiSkin().getChatSendBtnSelector());
    newMsgLayout.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChatMsgPopBgColor()));
    lineView.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChatFaceLineBg()));
    chooseFaceLayout.setBackgroundResource(skinManager.getiSkin().getChatFaceBottomBtnLayout());
    // Setting a background resource replaces the view's padding with the drawable's, so the
    // button's padding is saved first and put back after.
    int paddingBottom = recordBtn.getPaddingBottom();
    int paddingTop = recordBtn.getPaddingTop();
    int paddingRight = recordBtn.getPaddingRight();
    int paddingLeft = recordBtn.getPaddingLeft();
    recordBtn.setBackgroundResource(skinManager.getiSkin().getChatPressRecordBtnDefalutSelector());
    recordBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
  }



  private void initListener() {
    // One click listener serves every button and dispatches on the view id.
    ChatClickListener chatClickListener = new ChatClickListener();
    backBtn.setOnClickListener(chatClickListener);
    chatMsgBtn.setOnClickListener(chatClickListener);
    clearBtn.setOnClickListener(chatClickListener);
    showRecordIb.setOnClickListener(chatClickListener);
    showSendIb.setOnClickListener(chatClickListener);
    toolBarMoreIb.setOnClickListener(chatClickListener);
    sendBtn.setOnClickListener(chatClickListener);
    closeNewMsgIv.setOnClickListener(chatClickListener);
    closeAtMsgIv.setOnClickListener(chatClickListener);
    newMsgTv.setOnClickListener(chatClickListener);
    atMsgTv.setOnClickListener(chatClickListener);
    chatToolFaceBtn.setOnClickListener(chatClickListener);
    unReadTipTv.setOnClickListener(chatClickListener);

    chooseSysFaceBtn.setOnClickListener(chatClickListener);
    chooseCustomFaceBtn.setOnClickListener(chatClickListener);
    unReadCountTv.setOnClickListener(chatClickListener);
    maySendIv.setOnClickListener(chatClickListener);
    // Recording starts on a long press; the touch listener on the same button then handles moves
    // and the release.
    recordBtn.setOnLongClickListener(new ChatLongClickListener());
    // Registers for sync notices that arrive in endReceivingMsg; onDestroy removes the
    // registration.
    MessageSyncManager.registerNotify(this);
    RomateOverCallback.getInstance().addIRomateOverListener(this);
    audioTipLayout.setLongClickable(true);

    // One touch listener serves both the list and the record button and tells them apart by view
    // id.
    OnChatTouchlistener chatTouchlistener = new OnChatTouchlistener();
    chatLv.setOnTouchListener(chatTouchlistener);
    recordBtn.setOnTouchListener(chatTouchlistener);

    faceVp.setOnPageChangeListener(pageChangeListener);

    PullDownListener pullDownListener = new PullDownListener();
    chatLv.setXListViewListener(pullDownListener);

    chatLv.setOnScrollListener(new OnChatScrollListener());


    contentEt.setOnClickListener(chatClickListener);
    // 获得焦点时隐藏表情和加号应用布局
    contentEt.setOnFocusChangeListener(new OnChatFocusChangeListener());

    // 添加输入内容监听
    contentEt.addTextChangedListener(new ChatTextWatch());
    // 隐藏加号应用布局

    contentEt.setOnTouchListener(new View.OnTouchListener() {

      // Touching the input closes both panels and the thumbnail, opens the keyboard and scrolls to
      // the end.
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        unReadCount = 0;
        faceLayout.setVisibility(View.GONE);
        mediaAddLayout.setVisibility(View.GONE);
        if (!contentEt.hasFocus()) {
          contentEt.requestFocus();
        }
        hideLastestPicView();
        inputMethod.showSoftInput(contentEt, 0);
        postListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Returning false lets the EditText still handle the touch, so cursor placement works.
        return false;
      }
    });

  }


  /**
   * 视频聊天弹窗
   */
  public void showVideoChatPopwin() {
    // Built once and shown at the bottom centre of the main view.
    if (popwin == null) {
      popwin = new VideoChatPopwin(this);
    }
    popwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  /**
   * 拍照涂鸦
   */
  public void doScrawl() {
    // The drawing comes back through IMAGE_SEND, like a preview.
    Intent intent = new Intent(this, ScrawlActivity.class);
    intent.putExtra("isBQDataLink", (model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE));
    startActivityForResult(intent, IMAGE_SEND);
    hideAll();
  }


  /**
   * 音频通话 单聊
   */
  public void doVoip() {
    // Guards in order: permission to send (with notice), network, no video call in progress, then
    // the state of the audio call service. A call already in progress with this chat's creator
    // reopens that call screen; a call with someone else gets VoipDialog.callOtherInCall.
    if (!this.isAllowSend(true)) {
      return;
    }

    if (!this.isAllowSendMessage(true)) {
      return;
    }
    if (!VoipNotifications.isNet(this)) {
      return;
    }

    // A running video call blocks starting an audio call.
    if (VoipQServerCommunicator.newInstance().isCalling()) {
      AndroidUtil.showShortToastNotUi(R.string.voip_video_do_otherthing_hint);
      return;
    }

    // callSamePerson is asked before isCalling is read, and the answer is used only when a call is
    // in progress.
    boolean isSamePerson = VoipQServerCommunication.newInstance().callSamePerson(model.getBaseChat().createId);
    if (VoipQServerCommunication.newInstance().isCalling) {
      if (isSamePerson) {
        Intent intent = new Intent(ChatActivity.this, CallVoipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intent_from_notification", true);
        startActivity(intent);
        return;
      } else {
        // 通话中或者来电邀请中拨打通话
        VoipDialog.callOtherInCall();
        return;
      }
    }
    // The old call state is reset before a fresh outgoing call; the callee key is the chat's
    // createId.
    VoipQServerCommunication.newInstance().setInstanceNull();
    Intent intent = new Intent(this, CallVoipActivity.class);
    intent.putExtra("to_call_key", this.model.getBaseChat().createId);
    intent.putExtra("is_from_user_to_call", true);
    startActivity(intent);
    hideAll();
  }

  /**
   * Starts a video call, or an audio call through the video call screen when isAudio is true. 2G
   * networks and a running audio call are refused. A call in progress with the same person reopens
   * its screen; off Wi-Fi the user is asked first through VoipDialog.
   */
  public void doVoipVideo(boolean isAudio) {
    if (!this.isAllowSend(true)) {
      return;
    }

    if (!this.isAllowSendMessage(true)) {
      return;
    }

    if (!VoipNotifications.isNet(this)) {
      return;
    }

    // On 2G the user gets a toast and no call starts.
    if (NetUtil.is2G(this)) {
      AndroidUtil.showShortToastNotUi(R.string.voip_video_net_cannot_support);
      return;
    }
    if (VoipQServerCommunication.newInstance().isCalling) {
      AndroidUtil.showShortToastNotUi(R.string.voip_video_do_otherthing_hint);
      return;
    }

    // Same-person check, as in doVoip but against the video call service.
    boolean isSamePerson = VoipQServerCommunicator.newInstance().callSamePerson(model.getBaseChat().createId);
    if (VoipQServerCommunicator.newInstance().isCalling()) {
      if (isSamePerson) {
        Intent intent = new Intent(ChatActivity.this, CallVoipVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return;
      } else {
        // 通话中或者来电邀请中拨打通话
        VoipDialog.callOtherInCall();
        return;
      }
    }
    // Off Wi-Fi, the VoipDialog takes over the start of the call.
    if (!NetUtil.isWifi(ChatActivity.this)) {
      VoipDialog.voipNotWifiForDialog(model.getBaseChat().createId);
      hideAll();
      return;
    }

    // The old state is reset before a new outgoing video call.
    VoipQServerCommunicator.newInstance().setInstanceNull();
    Intent intent = new Intent(this, CallVoipVideoActivity.class);
    intent.putExtra("is_voip_audio", isAudio);
    intent.putExtra("to_call_key", this.model.getBaseChat().createId);

    startActivity(intent);
    hideAll();

  }

  /**
   * 拍摄小视频
   */
  public void doTakeVideo() {
    // Opens the short-video recorder, but only when no video call is running, external storage is
    // mounted with at least 20 MiB (20 × 1024 × 1024 = 20971520 bytes) free, and the device has a
    // camera that can be opened.
    if (VoipQServerCommunicator.newInstance().isCalling()) {
      AndroidUtil.showShortToast(this, R.string.voip_video_do_otherthing_hint);
      return;
    }
    // 判断是否存在外部存储并且存储卡的可用空间足够
    if (FileUtil.isSDCardMounted()) {
      // FileUtil.getExternalStorageSize is compared in bytes here.
      if (FileUtil.getExternalStorageSize() < 20 * 1024 * 1024) {
        AndroidUtil.showShortToast(this, R.string.sdcard_is_full);
        return;
      }
    } else {
      AndroidUtil.showShortToast(this, R.string.sdcard_is_unmount);
      return;
    }
    // Devices without a camera feature get a toast, and no probe is tried.
    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      AndroidUtil.showShortToast(this, R.string.camera_is_unfound);
      return;
    }

    // 试探照相机是否被占用
    try {
      // Opening and releasing the camera at once tests whether another app holds it.
      Camera camera = Camera.open();
      camera.release();
    } catch (Exception e) {
      AndroidUtil.showShortToast(this, R.string.camera_is_in_using);
      return;
    }

    // The recorded video returns through VIDEO_SEND.
    Intent i = new Intent(this, VideoMessageActivity.class);
    startActivityForResult(i, VIDEO_SEND);
    handleContentClick();
  }

  /**
   * 拍照发送
   */
  public void doTakePhoto() {
    // Launches the system camera to write a new file named "photo_" plus a 14-digit timestamp from
    // SimpleDateFormat in the "image" folder. ".jpg" is appended only in data-line chats.
    if (VoipQServerCommunicator.newInstance().isCalling()) {
      AndroidUtil.showShortToast(this, R.string.voip_video_do_otherthing_hint);
      return;
    }
    Intent intent;
    // 定义照相文件名称
    Date c = new Date();
    // Second precision: two photos in the same second would get the same name.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    String companyName = sdf.format(c);
    // 文件名称前缀
    String fname = "photo_" + companyName;
    if (this.model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE) {
      // BqDataLink 使用 .jpg 后缀
      fname = fname + ".jpg";
    }
    File file = new File(DataUtil.mkDirs("image"), fname);
    // Stored globally because the camera's result intent does not carry the path; the TAKE_PHOTO
    // branch reads it back.
    GlobalData.photoImgPath = DataUtil.mkDirs("image") + "/" + fname;
    try {
      intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
      // 指定照相保存的路径
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
      // An exception here, for example when no camera app exists, gives a toast.
      startActivityForResult(intent, TAKE_PHOTO);
      handleContentClick();
    } catch (Exception e) {
      e.printStackTrace();
      AndroidUtil.showShortToast(this, R.string.chat_cannot_select_pic);
    }
  }

  /**
   * 分享地理位置
   */
  public void doShareLocation() {
    // Sharing a location is offered only in chats of type 1, 2 or 5; other types return without
    // notice after the permission checks.
    if (!this.isAllowSend(true)) {
      return;
    }

    if (!this.isAllowSendMessage(true)) {
      return;
    }
    if (model.getBaseChat().type != 1
        && model.getBaseChat().type != 2
        && model.getBaseChat().type != 5) {
      return;
    }
    // 判断网络状态
    if (NetUtil.isNetworkAvailable(this)) {
      // Requires a network; the picked location comes back through LOCATION_SEND.
      Intent intent = new Intent(this, GetLocationActivity.class);
      startActivityForResult(intent, LOCATION_SEND);
      hideAll();
    } else {
      AndroidUtil.showShortToast(this, R.string.fail_to_connect);
    }
  }

  /**
   * doAfterPlay clears the item's playing flag, because a manual stop does not fire the completion
   * callback.
   */
  private void stopPlayAudio() {
    if (player.isPlaying()) {
      player.stop();
      doAfterPlay();
    }
  }

  /**
   * Stops playback only if the given item is the one playing, matched by id.
   */
  public void stopPlayItem(IChatItem item) {
    if (item != null && playingItem != null) {
      if (item.getId() == playingItem.getId()) {
        stopPlayAudio();
      }
    }
  }

  /**
   * Creates the player, adapter and handler, then reads the launching intent. The rest of the
   * screen assumes the extras carry a "basechat": without extras, no model is created.
   */
  private void initContent() {
    // 音频播放
    player = new ZzyPlayer(this);
    adapter = new ChatAdapter(this);
    chatLv.setAdapter(adapter);
    chatLv.setPullRefreshEnable(true);

    // The handler is created before the model because the model factory receives it.
    this.handler = new ChatHandler(getMainLooper());

    Intent intent = this.getIntent();
    // Repost extras from the launching intent are stored in the same fields that the repost picker
    // fills, so sendRepostContent handles both.
    if (intent.getExtras() != null) {
      BaseChat item = (BaseChat) intent.getSerializableExtra("basechat");
      isNeedSendNow = intent.getBooleanExtra("isNeedSendNow", false);
      contentSendNow = intent.getStringExtra("content");
      styleSendNow = intent.getIntExtra("style", 0);
      positionSendNow = (PositionInfo) intent.getSerializableExtra("position");
      isFromAdd = intent.getBooleanExtra("isFromAdd", false);
      // Opening from the add flow acts as if members had just been picked.
      if (isFromAdd) {
        shouldHandleIntent = true;
        isFromAdd = false;
      }

      isShowRecord = intent.getBooleanExtra("chat_record_key", false);

      ZzyUtil.printMessage("view basechat:" + item);
      // The model class depends only on the chat's type.
      model = ChatModelFactory.getInstance().getChatModelByBasechatType(this, handler,
          item.type);


      // The "+" panel's grid also depends on the chat type.
      this.mediaAddGridAdapter = MediaAddGridFactory.getAdapter(this, item.type);
      mediaAddGridView.setAdapter(mediaAddGridAdapter);

      // Touching the grid hides the may-send thumbnail; returning false lets the grid still handle
      // the touch.
      this.mediaAddGridView.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          hideLastestPicView();
          return false;
        }
      });
      // The cached chat is preferred over the intent copy, since it holds the current unread and @
      // state.
      BaseChat baseChat = BaseChatCache.getBaseChatById(item.id);

      if (baseChat != null) {
        model.setBaseChat(baseChat);
      } else {
        model.setBaseChat(item);
      }

      // For a launch repost the intent's chat is made current here; doOnCreate calls
      // setCurrentChat again afterwards.
      if (isNeedSendNow) {
        setCurrentChat(item);
      }
    }
    // Clears notifications at launch when asked to, as onNewIntent does for relaunches.
    isNeedClearNotifyCount = getIntent().getBooleanExtra("isNeedClearNotifyCount", false);

    if (isNeedClearNotifyCount) {
      isNeedClearNotifyCount = false;
      NewMsgNoticer.getInstance().clear();
    }
  }


  /**
   * Makes basechat the chat on screen. A different type swaps the model, its notice registration
   * and the "+" grid; the model then loads its messages, and the adapter, title and bottom bar are
   * rebuilt. With null nothing reloads, but the adapter and views are redrawn from the current
   * model.
   */
  private void setCurrentChat(BaseChat basechat) {
    if (basechat != null) {
      // A different chat hides the @ banner of the old one.
      if (basechat.id != model.getBaseChat().id) {
        hideNofityAtmsg();
      }
      // Models are per type, so only a type change needs a new model; the old one is unregistered
      // first.
      if (basechat.type != model.getBaseChat().type) {
        model.removeINotice();
        model = ChatModelFactory.getInstance().getChatModelByBasechatType(this, handler,
            basechat.type);

        this.mediaAddGridAdapter = MediaAddGridFactory.getAdapter(this, basechat.type);
        mediaAddGridView.setAdapter(mediaAddGridAdapter);

        model.registerINotice();
      }
      // loadData runs after the chat is set and before the list size is read below.
      model.setBaseChat(basechat);
      model.loadData();

      // The adapter is told the model type before it receives the new list.
      this.adapter.setModelMode(model.getModelType());
      // 消息数小于20时禁用下拉刷新
      if (model.getChatList().size() < 20) {
        this.chatLv.setPullRefreshEnable(false);
      } else {
        this.chatLv.setPullRefreshEnable(true);
      }

    }


    this.adapter.setMsgList(model.getChatList(), model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE);
    setBQDataLinkHintSHow();
    this.adapter.refreshAdapter();
    setTitleText();
    // Layout per chat: type 1 has the single-chat info button and may open in record mode; type 6
    // has only a text input and the clear button; BQ team models have no bottom bar; types other
    // than 2 and 5 get group-style controls; types 2 and 5 also get the @ banner.
    if (model.getBaseChat().type == 1) {

      bottomLayout.setVisibility(View.VISIBLE);
      clearBtn.setVisibility(View.GONE);
      chatMsgBtn.setVisibility(View.VISIBLE);
      chatMsgBtn.setBackgroundResource(R.drawable.chat_title_bar_right_single_selector);
      // Record mode is used once, on the first setup of a single chat.
      if (isShowRecord) {
        isShowRecord = false;
        sendLayout.setVisibility(View.GONE);
        showRecordIb.setVisibility(View.GONE);
        showSendIb.setVisibility(View.VISIBLE);
        recordBtn.setVisibility(View.VISIBLE);
      } else {
        sendLayout.setVisibility(View.VISIBLE);
        showRecordIb.setVisibility(View.VISIBLE);
        showSendIb.setVisibility(View.GONE);
        recordBtn.setVisibility(View.GONE);
      }
      chatToolFaceBtn.setVisibility(View.VISIBLE);

    } else if (model.getBaseChat().type == 6) {
      // Type 6 chats have text input only: no record, face or send-toggle buttons, and no info
      // button.
      bottomLayout.setVisibility(View.VISIBLE);
      clearBtn.setVisibility(View.VISIBLE);
      chatMsgBtn.setVisibility(View.GONE);
      sendLayout.setVisibility(View.VISIBLE);
      showRecordIb.setVisibility(View.GONE);
      chatToolFaceBtn.setVisibility(View.GONE);
      showSendIb.setVisibility(View.GONE);
      recordBtn.setVisibility(View.GONE);
    } else if (model.getModelType() == ChatModel.MODEL_TYPE_BQTEAM) {
      // BQ team chats are read-only here: no input bar and no title buttons.
      bottomLayout.setVisibility(View.GONE);
      chatMsgBtn.setVisibility(View.GONE);
      clearBtn.setVisibility(View.GONE);
    } else if (model.getBaseChat().type != 2
        && model.getBaseChat().type != 5) {

      bottomLayout.setVisibility(View.VISIBLE);
      clearBtn.setVisibility(View.GONE);
      chatMsgBtn.setVisibility(View.VISIBLE);
      chatMsgBtn.setBackgroundResource(R.drawable.chat_title_bar_right_group_selector);
      sendLayout.setVisibility(View.VISIBLE);
      showRecordIb.setVisibility(View.VISIBLE);
      chatToolFaceBtn.setVisibility(View.VISIBLE);
      showSendIb.setVisibility(View.GONE);
      recordBtn.setVisibility(View.GONE);

    } else {
      // Types 2 and 5 get the same controls as the previous branch and may also show the @ banner.
      bottomLayout.setVisibility(View.VISIBLE);
      clearBtn.setVisibility(View.GONE);
      chatMsgBtn.setVisibility(View.VISIBLE);
      chatMsgBtn.setBackgroundResource(R.drawable.chat_title_bar_right_group_selector);
      sendLayout.setVisibility(View.VISIBLE);
      showRecordIb.setVisibility(View.VISIBLE);
      chatToolFaceBtn.setVisibility(View.VISIBLE);
      showSendIb.setVisibility(View.GONE);
      recordBtn.setVisibility(View.GONE);
      // 尝试显示有人@你消息
      if (model.getBaseChat().getFirstUnreadAtMsg() != null) {
        // The banner is tried only when the chat has an unread @-message.
        showNofityAtmsg();
      }
    }

    // 保证mediaadd触发内容更新
    if (mediaAddLayout.getVisibility() == View.VISIBLE) {
      // An open "+" panel is told that its adapter's data may have changed.
      mediaAddGridAdapter.notifyDataSetChanged();
    }

  }

  /**
   * Type 6 chats show a hint and disable the clear button while the list is empty. For every other
   * type the hint is hidden and the button enabled.
   */
  public void setBQDataLinkHintSHow() {
    if (model.getBaseChat().type == 6) {
      if (adapter.getMsgListSize() < 1) {
        bqDataLinkHint.setVisibility(View.VISIBLE);
        clearBtn.setEnabled(false);
      } else {
        bqDataLinkHint.setVisibility(View.GONE);
        clearBtn.setEnabled(true);
      }
    } else {
      bqDataLinkHint.setVisibility(View.GONE);
      clearBtn.setEnabled(true);
    }
  }

  /**
   * False while no model exists yet.
   */
  public boolean isBQDataLinkChat() {
    if (model != null && model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The model fills the title and optional second line itself.
   */
  private void setTitleText() {
    model.setTitle(this.titleTv, this.secondTitleView, this.chatSecondTv);
  }

  /**
   * Shows "someone @ me" with the sender and text of the newest unread @-message, or hides the
   * banner when there is none.
   */
  private void showNofityAtmsg() {
    BaseChat bc = model.getBaseChat();
    SingleChat c = bc.getNewUnreadAtMsg();


    if (c != null) {
      atMsgLayout.setVisibility(View.VISIBLE);

      String name = c.sender + ":";

      // A person found in PersonCache by the chat's lastPersonInfo gives the shown name; otherwise
      // the message's sender field is shown.
      Person person = PersonCache.getPersonById(bc.lastPersonInfo);
      if (person != null) {
        name = person.name + ":";
      }

      atMsgTv.setText(
          getString(R.string.somebody_at_me) + name + c.getResultContent());
    } else {
      hideNofityAtmsg();
    }
  }

  /**
   * Only hides the banner; the chat's unread-@ state is kept.
   */
  private void hideNofityAtmsg() {
    atMsgLayout.setVisibility(View.GONE);
  }

  /**
   * @param item
   * @Title: playAudio
   * @Description: 播放音频
   */
  public void playAudio(ChatAudioItem item) {
    // Acts as a toggle. Tapping the clip that is playing stops it. Tapping another clip during
    // playback stops the first and plays the second. Tapping while nothing plays starts the clip.
    boolean isPlaying = false;
    if (player.isPlaying()) {
      stopPlayAudio();
      isPlaying = true;
    }

    // After a stop, playback starts again only for a different item.
    if ((item != playingItem) || (!isPlaying)) {
      player.setFilePath(item.getFileTrans().filePath);
      try {
        player.play();
      } catch (IOException e) {
        e.printStackTrace();
        AndroidUtil.showShortToast(this, R.string.chat_record_file_not_exist);
        return;
      }
      // The playing flag is what the adapter uses to draw the clip as playing; doAfterPlay clears
      // it.
      playingItem = item;
      playingItem.isPlaying = true;
      this.adapter.refreshAdapter();
    }
  }

  /**
   * 点击表情图标时把表情字符添加到input布局的输入框中
   */
  public void insertFacesString(SpannableString s) {
    // A selected range is deleted first, so the face replaces the selection.
    if ((contentEt.getSelectionEnd() - contentEt.getSelectionStart()) > 0) {
      deleteContent();
    }
    // Leaves room for one face: with MAX_INPUT_TEXT_LENGTH 2048 and MIN_FACE_LENGTH 5, text of
    // 2043 characters still accepts a face, while 2044 does not, and nothing is inserted.
    if (contentEt.getText().length() <= (MAX_INPUT_TEXT_LENGTH
        - MIN_FACE_LENGTH)) {
      contentEt.getText().insert(contentEt.getSelectionStart(), s); // insert
    }
  }

  /**
   * 点击表情布局上的删除按钮执行模拟backspace事件，控制删除内容
   */
  public void deleteContent() {
    // 模拟backspace事件
    KeyEvent deleteKey = new KeyEvent(KeyEvent.ACTION_DOWN,
        KeyEvent.KEYCODE_DEL);
    // Sends a delete key to the input, which removes the character before the cursor, or the
    // selection.
    contentEt.onKeyDown(KeyEvent.KEYCODE_DEL, deleteKey);
  }

  /**
   * Closes the keyboard and both panels, before leaving for another screen.
   */
  public void hideAll() {
    hideKeyboard();
    hideFaceLayout();
    hideMediaAddLayout();
  }

  /**
   * Without a focused view there is no window token to hide the keyboard from.
   */
  private void hideKeyboard() {
    if (getCurrentFocus() != null) {
      inputMethod.hideSoftInputFromWindow(
          getCurrentFocus().getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * The panel is hidden only when some view has focus, as with the keyboard.
   */
  private void hideFaceLayout() {
    if (getCurrentFocus() != null) {
      faceLayout.setVisibility(View.GONE);
    }
  }

  private void hideMediaAddLayout() {
    if (getCurrentFocus() != null) {
      mediaAddLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Moves the page indicator to the given page. Out-of-range pages and the page already selected
   * are ignored.
   */
  private void setcurrentPoint(int position) {
    if (position < 0 || position > pageCount - 1 || currentPage == position) {
      return;
    }
    // The enabled state drives the dot's drawable: the selected page's dot is the disabled one.
    pointImgs[currentPage].setEnabled(true);
    pointImgs[position].setEnabled(false);
    currentPage = position;

  }

  /**
   * ViewPager改变图标背景状态
   */
  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    // Keeps the indicator in step with the face pager.
    @Override
    public void onPageSelected(int position) {
      setcurrentPoint(position);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
  };

  /**
   * Built once, not cancellable, with the "quitting chat" text. ChatHandler dismisses it on the
   * quit success or failure codes.
   */
  public void showDialog() {
    if (pd == null) {
      pd = new ProgressDialog(this);
      pd.setMessage(getString(R.string.chat_quiting_basechat));
      pd.setCancelable(false);
    }
    if (!pd.isShowing()) {
      pd.show();
    }
  }

  /**
   * Safe to call when the dialog was never built.
   */
  public void dismissDialog() {
    if (pd != null) {
      if (pd.isShowing()) {
        pd.dismiss();
      }
    }

  }

  /**
   * The media query runs on a new thread, so opening the "+" panel does not wait for it.
   */
  private void checkShouldShowLastestPicView() {
    new CheckShouldShowLastestPicViewTask().start();
  }

  /**
   * 查找图库中最近添加的图片，若在最近时间内添加则在输入框左边显示缩略图，并定时隐藏
   */
  private class CheckShouldShowLastestPicViewTask extends Thread {
    /**
     * Finds the newest image in the external media store and, if it was added less than
     * TIME_MAY_SEND_INTERVAL seconds ago, shows it as a send suggestion next to the input, hidden
     * again after TIME_MAY_SEND_AUTOHIDE ms.
     */
    public void run() {
      // 图片媒体库查找最近的一张图片
      Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      // The max() column makes the provider's query an aggregate, so the single row returned
      // should belong to the most recently modified image.
      String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA,
          MediaStore.Images.Media.DATE_ADDED,
          MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
          "max(" + MediaStore.Images.ImageColumns.DATE_MODIFIED + ")"};
      Cursor cursor = getContentResolver().query(uri, filePathColumn, null, new String[]{}, "");
      if (cursor == null) {
        return;
      }
      if (cursor.moveToFirst()) {
        final String data = cursor.getString(cursor
            .getColumnIndex(MediaStore.Images.Media.DATA));
        final long date_added = cursor.getLong(cursor
            .getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

        // DATE_ADDED is in seconds, so the clock is cut to seconds too. An image added at 100
        // checked at 105 is 5 s old and shown; at 110 it is 10 s old and not shown.
        long thisTime = System.currentTimeMillis() / 1000;
        if ((thisTime - date_added) < TIME_MAY_SEND_INTERVAL) {
          // 可以发送提示，在UI线程来做
          runOnUiThread(new Runnable() {
            public void run() {
              showLastestPicView(data);
              // A new hide task replaces the reference; hideLastestPicView removes the one held
              // here.
              cancelMaySendtask = new CancelShowMaySendPicTask();
              handler.postDelayed(cancelMaySendtask,
                  TIME_MAY_SEND_AUTOHIDE);
            }
          });
        }
      }
      cursor.close();
    }
  }

  /**
   * Pending auto-hide of the may-send thumbnail. hideLastestPicView and onDestroy remove it from
   * the handler.
   */
  private Runnable cancelMaySendtask;

  /**
   * Posted with a delay to hide the thumbnail when its time is up.
   */
  private class CancelShowMaySendPicTask implements Runnable {
    public void run() {
      // 时间到，隐藏图片视图
      hideLastestPicView();
    }
  }


  /**
   * Shows a thumbnail of the image at path about 80 dp in size and remembers the path for a tap.
   */
  private void showLastestPicView(String path) {
    this.maySendImagePath = path;
    maySendLayout.setVisibility(View.VISIBLE);

    float thumbsize = AndroidUtil.dip2px(ChatActivity.this, 80f);

    BitmapFactory.Options opts = new BitmapFactory.Options();
    // The first decode reads only the image size, without allocating pixels.
    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(this.maySendImagePath, opts);

    float ratew = thumbsize / opts.outWidth;
    float rateh = thumbsize / opts.outHeight;
    // Uses the larger of the two ratios. For example, with 80 dp at 160 px and a 1600 by 800
    // image, width gives 0.1 and height 0.2, so 0.2 is passed to BitmapUtil.decodeFile.
    float rate = (ratew > rateh) ? ratew : rateh;

    Bitmap bmp = BitmapUtil.decodeFile(this.maySendImagePath, rate);
    maySendIv.setImageBitmap(bmp);

  }

  /**
   * Hides the thumbnail and cancels its pending auto-hide; does nothing when it is already hidden.
   */
  private void hideLastestPicView() {
    if (maySendLayout.getVisibility() == View.VISIBLE) {
      maySendLayout.setVisibility(View.GONE);
      handler.removeCallbacks(cancelMaySendtask);
    }
  }


  /**
   * Messages added by CHAT_ADD_MSG since the screen opened. Subtracting it keeps the unread jump
   * and tip pointing at the messages that were unread at open.
   */
  private int newMsgCount;

  /**
   * Scrolls to the first message that was unread when the screen opened. If fewer messages are
   * loaded than were unread, it first loads older pages from a worker thread, buffers them, and
   * inserts them all at once.
   */
  private void autoScroll() {
    Thread s = new Thread() {
      public void run() {
        try {
          // The list's count includes the header and footer rows of XListView, hence the 2
          // subtracted.
          int listViewCount = chatLv.getCount() - 2;
          System.out.println("listViewCount=" + listViewCount);

          if ((listViewCount) >= unReadTip) {
            // Target position counted from the top, including the header. For example, 50 loaded
            // rows, 10 unread and no new arrivals give 50 − 10 + 1 − 0 = 41.
            scrollTo(listViewCount - unReadTip + 1 - newMsgCount);
          } else {
            // Scrolls to the top first, so the refresh header shown next is visible.
            scrollTo(1);
            sleep(1000);

            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                chatLv.startRefresh();
              }
            });
            sleep(1000);
            // From here CHAT_LOAD_MORE_MSG pages go into autoPullLoadData instead of the list.
            isAutoPullDataLoading = true;

            // Missing messages are fetched in pages of 20, rounded up: 45 missing gives 3 loads,
            // 40 gives 2.
            int needLoadMsg = unReadTip - listViewCount;
            int needLoadNum = 0;

            if (needLoadMsg % 20 == 0) {
              needLoadNum = needLoadMsg / 20;
            } else {
              needLoadNum = needLoadMsg / 20 + 1;
            }

            System.out.println("还需要读取的消息数 = " + needLoadMsg);
            System.out.println("需要读取的次数 = " + needLoadNum);

            for (int i = 0; i < needLoadNum; i++) {
              // Each load clears the flag, and the loop waits in 200 ms steps until ChatHandler
              // sets it again on arrival; this serialises the requests.
              lastLoadFinish = false;
              model.loadMoreMessage();
              while (true) {
                if (lastLoadFinish) {
                  break;
                } else {
                  sleep(200);
                }
              }
            }
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // The buffer is already oldest-first, since each page was prepended to it, so it
                // goes in front of the existing list in one call.
                model.getChatList().addAll(0, autoPullLoadData);

                for (SingleChat sc : autoPullLoadData) {
                  adapter.addChatMessage(sc, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE);
                }
                setBQDataLinkHintSHow();
                // moreMsg is false once a page came back with fewer than 20 messages.
                chatLv.setPullRefreshEnable(moreMsg);
                adapter.refreshAdapter();

                int top = autoPullLoadData.size();
                int bottom = 0;

                // Keeps the previously top message in place: the first row after the inserted
                // block (counting the header) is selected at listViewHeight from the top.
                if (adapter.getCount() > top) {
                  bottom = top + 1;
                } else {
                  bottom = adapter.getCount();
                }

                chatLv.setSelectionFromTop(bottom, listViewHeight);
                chatLv.stopRefresh();
                isAutoPullDataLoading = false;

                // The final target is computed again from the list count that now includes the
                // inserted rows.
                int listViewCount = chatLv.getCount() - 2;
                System.out.println("最后滚动 listItems = " + listViewCount);
                System.out.println("scrollTo = " + (listViewCount - unReadTip + 1 - newMsgCount));
                scrollTo(listViewCount - unReadTip + 1 - newMsgCount);

              }
            });
          }
        } catch (Exception e) {
          System.out.println(e);
        }
      }
    };
    s.start();
  }

  /**
   * Smooth-scrolls until position is on screen. It repeats the scroll every 150 ms, because a
   * single smooth scroll may stop short on long lists. The loop ends when the row is visible or a
   * touch clears isAutoPullDown.
   */
  private void scrollTo(final int position) {
    Thread s = new Thread() {
      public void run() {
        int firstP = chatLv.getFirstVisiblePosition();
        int lastP = chatLv.getLastVisiblePosition();
        int wantP = position;

        System.out.println("***firstP = " + firstP);
        System.out.println("***lastP = " + lastP);
        System.out.println("***wantP = " + position);

        // Set before the loop starts; the touch listener clears it to stop the loop.
        isAutoPullDown = true;
        while (isAutoPullDown) {
          chatLv.post(new Runnable() {
            @Override
            public void run() {
              // The scroll itself is posted to the list, since view calls belong to the UI thread.
              chatLv.smoothScrollToPosition(position);
            }
          });
          try {
            sleep(150);
          } catch (InterruptedException e) {
            System.out.println(e);
          }
          firstP = chatLv.getFirstVisiblePosition();
          lastP = chatLv.getLastVisiblePosition();

          System.out.println("firstP = " + firstP);
          System.out.println("lastP = " + lastP);
          System.out.println("wantP = " + position);
          // Visible means between the first and last visible positions, both inclusive.
          if (wantP >= firstP && wantP <= lastP) {
            break;
          }
        }
      }
    };
    s.start();

  }

  /**
   * Rebuilds the custom face pages only while they are the set on show.
   */
  public void refreshCustomFace() {
    if (GlobalData.isShowCustomFace) {
      showCustomFace();
    }
  }

  /**
   * Switches the face panel to the built-in faces, with one indicator dot per FacesConverter page.
   */
  private void showSystemFace() {
    chooseSysFaceBtn.setTextColor(whiteTextColor);
    chooseSysFaceBtn.setBackgroundColor(faceBtnTextColor);
    chooseCustomFaceBtn.setTextColor(faceBtnTextColor);
    chooseCustomFaceBtn.setBackgroundColor(faceBtnBgColor);

    // The layout provides 24 indicator children, which caps the number of pages that get a dot.
    this.pageCount = FacesConverter.getInstance().getPageCount();
    this.pointImgs = new ImageView[pageCount];

    // Dots beyond pageCount are hidden; pages up to 24 get a clickable, tagged dot.
    for (int i = 0; i < 24; i++) {
      if (i < pageCount) {
        this.pointLayout.getChildAt(i).setVisibility(View.VISIBLE);
        this.pointImgs[i] = (ImageView) this.pointLayout.getChildAt(i);
        this.pointImgs[i].setImageResource(
            skinManager.getiSkin().getChatFacePageBtnBg());
        this.pointImgs[i].setEnabled(true);
        this.pointImgs[i].setTag(i);
      } else {
        this.pointLayout.getChildAt(i).setVisibility(View.GONE);
      }
    }

    // Pager and indicator both start on page 0.
    currentPage = 0;
    this.pointImgs[currentPage].setEnabled(false);

    this.pageAdapter = new ChatSysFaceAdapter(this);
    faceVp.setAdapter(pageAdapter);
    pageAdapter.notifyDataSetChanged();

  }

  /**
   * Switches the face panel to the user's own faces read from storage, 8 cells per page.
   */
  private void showCustomFace() {
    chooseSysFaceBtn.setTextColor(faceBtnTextColor);
    chooseSysFaceBtn.setBackgroundColor(faceBtnBgColor);
    chooseCustomFaceBtn.setTextColor(whiteTextColor);
    chooseCustomFaceBtn.setBackgroundColor(faceBtnTextColor);

    List<CustomFaceData> list = BitmapUtil.getCustomFaceFromPath();
    // One cell more than the number of faces.
    int size = list.size() + 1;

    // Rounds up: 15 faces give 16 cells and 2 pages, 16 faces give 17 cells and 3 pages.
    this.pageCount = (size) / 8 + ((size % 8 == 0) ? 0 : 1);

    this.pointImgs = new ImageView[pageCount];

    // A single page needs no indicator, so every dot is hidden and currentPage is left as it was.
    if (pageCount < 2) {
      for (int i = 0; i < 24; i++) {
        this.pointLayout.getChildAt(i).setVisibility(View.GONE);
      }
    } else {
      for (int i = 0; i < 24; i++) {
        if (i < pageCount) {
          this.pointLayout.getChildAt(i).setVisibility(View.VISIBLE);
          this.pointImgs[i] = (ImageView) this.pointLayout
              .getChildAt(i);
          this.pointImgs[i].setImageResource(
              skinManager.getiSkin().getChatFacePageBtnBg());
          this.pointImgs[i].setEnabled(true);
          this.pointImgs[i].setTag(i);
        } else {
          this.pointLayout.getChildAt(i).setVisibility(View.GONE);
        }
      }

      currentPage = 0;
      this.pointImgs[currentPage].setEnabled(false);
    }


    // The adapter gets the face list and the page count so that it can split the faces into pages.
    this.pageAdapter = new ChatCustomFaceAdapter(this, list, pageCount);
    faceVp.setAdapter(pageAdapter);
    pageAdapter.notifyDataSetChanged();

  }

  /**
   * Asks before erasing the data-line chat. Confirming deletes its messages and chat entry from
   * the cache and its row from the database, then reloads the model and list.
   */
  private void showClearBQDataLinkDialog() {
    // The dialog and its cancel action are built once; the confirm action is set again on every
    // show.
    if (dialog == null) {
      dialog = new ZzyDialog(this);
      dialog.setContentText(R.string.sure_to_clean_bqdatalink);
      dialog.setCancelBtnListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          dialog.dismiss();

        }
      });
    }
    dialog.setConfirmBtnText(R.string.loginout_dialog_confirm);
    dialog.setConfirmBtnListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Cache entries go first, then the database row inside a transaction.
        BaseChatCache.deleteSingleChat(model.getBaseChat().id);
        BaseChatCache.deleteBaseChat(model.getBaseChat().id);
        BaseChatDB baseChatDB = new BaseChatDB();
        try {
          // The transaction is ended in finally, so a failed delete still releases it.
          baseChatDB.beginTransaction();
          baseChatDB.deleteBaseChatById(model.getBaseChat().id);
          baseChatDB.setTransactionSuccessful();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          baseChatDB.endTransaction();
        }
        // loadData reads again from the now-emptied store, and pull-to-refresh is set from the new
        // size.
        model.loadData();
        if (model.getChatList().size() < 20) {
          chatLv.setPullRefreshEnable(false);
        } else {
          chatLv.setPullRefreshEnable(true);
        }

        adapter.setMsgList(model.getChatList(),
            model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE);
        setBQDataLinkHintSHow();
        adapter.refreshAdapter();
        dialog.dismiss();

      }
    });

    dialog.show();
  }

  /**
   * Hides an open face or "+" panel. The hide is posted, so it happens after the current event has
   * been handled.
   */
  public void handleContentClick() {
    if (faceLayout.getVisibility() == View.VISIBLE) {
      faceLayout.post(new Runnable() {
        @Override
        public void run() {
          faceLayout.setVisibility(View.GONE);
        }
      });
    }

    if (mediaAddLayout.getVisibility() == View.VISIBLE) {
      mediaAddLayout.post(new Runnable() {
        @Override
        public void run() {
          mediaAddLayout.setVisibility(View.GONE);
        }
      });
    }
  }

  /**
   * Ends the current recording and sends it as a voice message. The button and hint are reset
   * first, so they return to normal even if stopping fails.
   */
  private void sendRecord() {
    cancelUnreadTip();
    // Padding is saved and restored around setBackgroundResource, which replaces it.
    int paddingBottom = recordBtn.getPaddingBottom();
    int paddingTop = recordBtn.getPaddingTop();
    int paddingRight = recordBtn.getPaddingRight();
    int paddingLeft = recordBtn.getPaddingLeft();
    recordBtn.setBackgroundResource(skinManager.getiSkin().getChatPressRecordBtnDefalutSelector());
    recordBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    audioTipLayout.setVisibility(View.GONE);
    chatContentV.setVisibility(View.GONE);
    ZzyUtil.printMessage("record:end record...");
    // End time is read before stop, so time spent stopping does not count.
    long endTime = System.currentTimeMillis();
    // If the recorder fails to stop, it is released and no message is sent.
    try {
      recorder.stop();
    } catch (Exception e) {
      AndroidUtil.showShortToast(this, R.string.chat_record_failure);
      recorder.release();
      return;
    }
    // Clips under 1.5 s only get a "too short" toast and are not sent.
    if (endTime - startRecordTime < 1500) {
      ZzyToast.showPicToast(this, R.string.chat_record_too_short,
          R.drawable.toast_exclamation);
      return;
    }
    // The recorder's file-name time becomes the message id.
    long mid = recorder.getFileNameTime();

    SingleChat sc = model.createChatMessage();
    sc.chatType = 2;
    BaseChatMessage bm = null;
    try {
      // The model builds a voice message from the id and file path, and sendAttachMessage uploads
      // it on its own thread.
      bm = model.getRecordBaseChatMessage(mid, recorder.getPath());
      sc.content = bm.getContent();

      this.sendAttachMessage(sc, bm);
      FileTranslation fileTransaction = bm.getFileTrans().get(0);
      sc.fileTrans = fileTransaction;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the mode at once; used where the current layout pass does not matter.
   */
  public void setListViewTranscriptModel(int mode) {
    chatLv.setTranscriptMode(mode);
  }

  /**
   * Sets the mode after pending layout, so rows added just before are laid out when the list
   * decides to scroll.
   */
  public void postListViewTranscriptModel(final int mode) {
    chatLv.post(new Runnable() {
      @Override
      public void run() {
        chatLv.setTranscriptMode(mode);
      }
    });
  }


  /**
   * Sends a text message with optional @-mention items. Refusals from the permission checks are
   * shown to the user.
   */
  public void sendText(String content, List<AtItem> atItems, boolean isTipMsg) {
    this.cancelUnreadTip();
    if (!this.isAllowSend(true)) {
      return;
    }

    if (!this.isAllowSendMessage(true)) {
      return;
    }
    // The model creates a display row, and the transport message is built separately from the same
    // content.
    SingleChat sc = model.createChatMessage();
    sc.isTipMsg = isTipMsg;
    sc.chatType = 0;
    sc.content = content;
    // atItems may be null; the transport message and the display row both receive it as given.
    if (atItems != null) {
      sc.setAtItems(atItems);
    }

    BaseChatMessage bcm = model.getBaseChatMessage(content);
    bcm.setAtItems(atItems);
    sc.setAtItems(atItems);
    bcm.setTipText(isTipMsg);

    // sendMessage sends on this thread and appends the row.
    this.sendMessage(sc, bcm);
  }

  /**
   * Adds a local notice line in the chat, such as the text posted by CHAT_CAN_NOT_SEND_MESSAGE. No
   * permission check runs, since the notice usually reports that sending is not allowed.
   */
  public void sendTipText(String content, boolean isTipMsg) {
    SingleChat sc = model.createChatMessage();
    sc.isTipMsg = isTipMsg;
    sc.chatType = 0;
    sc.content = content;

    BaseChatMessage bcm = model.getBaseChatMessage(content);
    bcm.setTipText(isTipMsg);

    // sendTipMessage marks it as sent regardless of the request and does not move the list.
    this.sendTipMessage(sc, bcm);
  }

  /**
   * 发送离线文件消息
   *
   * @param bcm
   */
  public void sendOfflineFile(final BaseChatMessage bcm) {
    // Saves the message here, so the upload the caller starts next through OffLineFileManage finds
    // its chat and row; on a new thread, reloads the stored row by its mid and appends it on the
    // UI thread.
    ChatMessageManager cManager = new ChatMessageManager();
    cManager.saveMessage(bcm, true);
    new Thread() {
      public void run() {
        // The permission checks run again on the worker thread, without notice; a refusal returns
        // before the saved message is shown.
        if (!isAllowSend(false)) {
          return;
        }

        if (!isAllowSendFile(false)) {
          return;
        }

        // findSingleChatDataById reads the row saved by saveMessage above.
        SingleChat chat = (new SingleChatDb()).findSingleChatDataById(bcm.getMid());
        addMessageToView(chat);
        isAllowSend(true);
        isAllowSendFile(true);
      }

    }.start();
  }

  /**
   * Adds a stored row to the model and adapter on the UI thread and scrolls to it, so worker
   * threads can call it.
   */
  private void addMessageToView(final SingleChat sc) {
    runOnUiThread(
        new Runnable() {
          public void run() {
            model.addChatMessage(sc);
            adapter.appendChatMessage(sc, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE);
            setBQDataLinkHintSHow();
            adapter.refreshAdapter();
            // The mode is set directly, since this already runs on the UI thread.
            setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
          }
        });
  }

  /**
   * 发送图片或音频
   *
   * @param sc
   * @param bcm
   */
  public void sendAttachMessage(final SingleChat sc, final BaseChatMessage bcm) {
    // Sends a picture or voice message on a new thread: the message request first, then the upload
    // of each attached file, then showing the stored row. An IOException at any step stops the
    // later steps, including the display.
    new Thread() {
      public void run() {
        try {
          // Checks without notice, since callers have usually run the same checks already.
          if (!isAllowSend(false)) {
            return;
          }
          if (!isAllowSendMessage(false)) {
            return;
          }
          // The callback passes send results back to handler as CHAT_SEND_* codes.
          SendChatMessage scm = new SendChatMessage(bcm);
          ChatMessageManager cManager = new ChatMessageManager();
          scm.setmCallback(new ChatMessageCallBack(bcm, handler));
          BaseChat bc = cManager.sendRequest(scm);
          // The returned chat replaces the model's chat, which matters when this message created
          // the chat.
          model.setBaseChat(bc);
          // The attachment itself (voice clip, picture) goes to the attachment server for the
          // receivers, who fetch it by the file id the message carries.
          for (FileTranslation ft : bcm.getFileTrans()) {
            AttachRecvManage.getAttachInstance().send(ft, model.getFileRecvIds());
          }

          // The row shown is read back from SingleChatDb by the message's mid, not the sc passed
          // in.
          SingleChat chat = (new SingleChatDb()).findSingleChatDataById(bcm.getMid());
          addMessageToView(chat);
          isAllowSend(true);
          isAllowSendMessage(true);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }.start();
  }

  /**
   * 发送消息
   *
   * @param sc
   * @param bcm
   */
  public void sendMessage(final SingleChat sc, final BaseChatMessage bcm) {
    // Sends a text message on the caller's thread and then appends its row. The result arrives
    // later through the callback on handler, which may mark the row as failed.
    try {
      SendChatMessage scm = new SendChatMessage(bcm);
      ChatMessageManager cManager = new ChatMessageManager();
      scm.setmCallback(new ChatMessageCallBack(bcm, handler));
      // The returned chat replaces the model's chat, as in the other send paths.
      BaseChat bc = cManager.sendRequest(scm);
      model.setBaseChat(bc);
      sc.state = bcm.isSendflag();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The row is added even when the request threw, with the message's own mid and send flag.
    if (bcm != null) {
      sc.id = bcm.getMid();
      sc.logTime = bcm.getSendTime();
      sc.state = bcm.isSendflag();

      this.model.addChatMessage(sc);
      this.adapter.appendChatMessage(sc, this.model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE);
      setBQDataLinkHintSHow();
      this.adapter.refreshAdapter();
      postListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }
  }

  /**
   * 发送tip消息
   *
   * @param sc
   * @param bcm
   */
  public void sendTipMessage(final SingleChat sc, final BaseChatMessage bcm) {
    // Sends a notice line through sendTipRequest, with no result callback, and shows it as already
    // sent.
    try {
      SendChatMessage scm = new SendChatMessage(bcm);
      ChatMessageManager cManager = new ChatMessageManager();
      // A notice's result is not tracked, so no callback is attached.
      BaseChat bc = cManager.sendTipRequest(scm);
      model.setBaseChat(bc);
      sc.state = true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (bcm != null) {
      sc.id = bcm.getMid();
      sc.logTime = bcm.getSendTime();
      sc.state = true;

      this.model.addChatMessage(sc);
      this.adapter.appendChatMessage(sc, this.model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE);
      setBQDataLinkHintSHow();
      this.adapter.refreshAdapter();
    }
  }

  /**
   * 查看聊天记录
   */
  public void viewChatRecord() {
    // The record screen gets the chat's local id and creator id when a chat is set.
    Intent viewChat = new Intent(this, ChatRecordListActivity.class);
    if (model.getBaseChat() != null) {
      viewChat.putExtra("basechatId", model.getBaseChat().id);
      viewChat.putExtra("createId", model.getBaseChat().createId);
    }
    startActivity(viewChat);
  }

  /**
   * Handles touches on the list and on the record button. For the record button it tracks whether
   * the finger is in the cancel area: releasing there discards the clip, releasing elsewhere sends
   * it.
   */
  private class OnChatTouchlistener implements View.OnTouchListener {
    /**
     * Starts true, so the first move outside the cancel area switches the hint to "move here to
     * cancel".
     */
    private boolean isInCancelArea = true;

    public boolean onTouch(View v, MotionEvent event) {

      // Any touch on these views stops an automatic scrollTo run.
      if (isAutoPullDown) {
        isAutoPullDown = false;
      }

      switch (v.getId()) {
        case R.id.chatContentLv:
          // 列表高度与初始高度不同时收起键盘和面板
          if (chatLv.getHeight() != listViewHeight) {
            // A list height that differs from the one measured in onResume means the keyboard or a
            // panel is open, so they are closed.
            hideKeyboard();
            hideFaceLayout();
            hideMediaAddLayout();
          }

          hideLastestPicView();

          break;
        case R.id.chatRecordBtn:
          // Moves and the release matter only while a recording is running, which the long-press
          // handler starts.
          if ((recorder != null) && (recorder.isRecording())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
              if (this.isInCancelArea(event)) {
                // Cancelling stops the recorder and deletes its file, so nothing is sent.
                recorder.stop();
                FileUtil.deleteFile(recorder.getPath());
                int paddingBottom = recordBtn.getPaddingBottom();
                int paddingTop = recordBtn.getPaddingTop();
                int paddingRight = recordBtn.getPaddingRight();
                int paddingLeft = recordBtn.getPaddingLeft();
                recordBtn.setBackgroundResource(skinManager.getiSkin().getChatPressRecordBtnDefalutSelector());
                recordBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                audioTipLayout.setVisibility(View.GONE);
                chatContentV.setVisibility(View.GONE);
              } else {
                // Releasing outside the cancel area sends the clip, subject to the 1.5 s minimum.
                sendRecord();
              }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
              boolean isInCandelArea = this.isInCancelArea(event);
              // The hint changes only when the finger crosses the cancel area's edge, not on every
              // move.
              if ((isInCandelArea) && (!isInCancelArea)) {
                isInCancelArea = true;
                chatToHereCancelIv.setVisibility(View.VISIBLE);
                chatVideoAnimIv.setVisibility(View.GONE);
                cancelSendTv.setText(R.string.chat_release_cancel_send);
              } else if ((!isInCandelArea) && (isInCancelArea)) {
                isInCancelArea = false;
                chatToHereCancelIv.setVisibility(View.GONE);
                chatVideoAnimIv.setVisibility(View.VISIBLE);
                cancelSendTv.setText(R.string.chat_move_here_to_cancel_send);
              }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            }
          }

          break;
        default:
          break;
      }
      // Returning false keeps normal handling, so the button's long-press detection still fires.
      return false;
    }

    /**
     * Tests whether the finger is over the audio tip panel. Raw screen coordinates are compared
     * with the panel's bounds within its parent, with Y shifted up by 25 px: for bounds 300 to
     * 500, raw Y from 325 to 525 counts.
     */
    private boolean isInCancelArea(MotionEvent event) {
      return ((event.getRawY() - 25) >= audioTipLayout.getTop())
          && ((event.getRawY() - 25) <= audioTipLayout.getBottom())
          && (event.getRawX() >= audioTipLayout.getLeft())
          && (event.getRawX() <= audioTipLayout.getRight());
    }
  }

  /**
   * MediaRecorder's limit notice: at the maximum duration, the clip is sent as if the finger had
   * been lifted.
   */
  @Override
  public void onInfo(MediaRecorder mr, int what, int extra) {
    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
      audioTipLayout.setVisibility(View.GONE);
      chatContentV.setVisibility(View.GONE);
      sendRecord();
    }
  }

  /**
   * Called when playback ends or is stopped, so the item no longer draws as playing.
   */
  @Override
  public void doAfterPlay() {
    if (playingItem != null) {
      playingItem.isPlaying = false;
      this.adapter.refreshAdapter();
    }
  }

  /**
   * Hides the badge at 0 or below; above 99 it shows "99+", so 99 shows "99" and 100 shows "99+".
   */
  private void setUnreadCountText() {
    if (unReadCount <= 0) {
      unReadCountTv.setVisibility(View.GONE);
    } else {
      unReadCountTv.setVisibility(View.VISIBLE);
      unReadCountTv.setText("" + (unReadCount > 99 ? "99+" : unReadCount));
    }
  }

  /**
   * General permission to write in this chat, decided by the model; the flag is passed through to
   * the model.
   */
  public boolean isAllowSend(boolean isNotify) {
    return model.checkChatMember(isNotify);
  }

  /**
   * Permission to send files, as decided by the model.
   */
  public boolean isAllowSendFile(boolean isNotify) {
    return model.sendFileCheckChatMember(isNotify);
  }

  /**
   * Permission to send messages, as decided by the model.
   */
  public boolean isAllowSendMessage(boolean isNotify) {
    return model.sendMessageCheckChatMember(isNotify);
  }

  /**
   * The recorder's limit notice may come from another thread, so the stop and send are posted to
   * the handler.
   */
  @Override
  public void onInfo() {
    // 409：录音到达上限，停止并发送
    handler.sendEmptyMessage(GlobalConstant.CHAT_STOP_RECORD);
  }

  public ChatModel getModel() {
    return model;
  }

  @Override
  public void startReceivingMsg() {
  }


  /**
   * Sync notices: after a full sync the current chat is reloaded; an empty sync ends the
   * pull-to-refresh spinner; when the synced chat is the one on screen, its next page is
   * requested.
   */
  @Override
  public void endReceivingMsg(final long bcId) {
    logger.info("endReceivingMsg:" + bcId);
    // Set before the UI work, so the picture cache reloads from the database next time.
    SinglePicChatCache.isFromDbToCache = true;
    ChatActivity.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (bcId == MessageSyncManager.SYNC_ALL_BASECHAT) {
          System.out.println("chatactivity endReceivingMsg SYNC_ALL_BASECHAT 首次消息同步完成??");
          setCurrentChat(model.getBaseChat());
        } else if (bcId == MessageSyncManager.SYNC_BASECHAT_EMPTY) {
          // Nothing was fetched, so only the spinner needs to stop.
          chatLv.stopRefresh();
        } else if (model.getBaseChat().id == bcId) {
          System.out.println("chatactivity endReceivingMsg model.getBaseChat().id == bcId");

          // Its page arrives as CHAT_LOAD_MORE_MSG through the handler.
          model.loadMoreMessage();
        }
      }
    });
  }

  /**
   * Passes a voice message's sid to the adapter, which updates that item's read mark.
   */
  public void updateAudioReadState(int sid) {
    this.adapter.updateAudioReadState(sid);
  }

  /**
   * Redraws the current chat from a fresh load.
   */
  public void reloadBasechatData() {
    setCurrentChat(model.getBaseChat());
  }

  /**
   * The three tips share tipDialog and differ only in the text.
   */
  public void showAuthTipMulChat() {
    tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_send_in_mul_chat));
    tipDialog.show();
  }

  public void showAuthTipVideo() {
    tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_video));
    tipDialog.show();
  }

  public void showAuthTipAudio() {
    tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_audio));
    tipDialog.show();
  }

  /**
   * Only type 0 notices concern pictures here; the adapter then redraws the picture with the given
   * id at the new rotation.
   */
  @Override
  public void notifyRomateOver(int type, long id, int rate) {
    if (type == 0) {
      this.adapter.changePicRotation(id, rate);
    }
  }

  public void doShareFriendCard() {

  }

  /** 长按开始录音 */
  private class ChatLongClickListener implements View.OnLongClickListener {

    /**
     * Starts a recording on a long press. The checks return false without recording when
     * permission, storage or an ongoing call prevents it; otherwise the button shows as pressed,
     * the cancel hint is shown and the recorder starts.
     */
    @Override
    public boolean onLongClick(View v) {
      // Starting a recording also marks the chat read.
      if (model.getBaseChat() != null) {
        clearUnreadNum(model.getBaseChat());
      }
      // Checks run without notice; a refusal leaves the press to normal handling.
      if (!isAllowSend(false)) {
        return false;
      }

      if (!isAllowSendMessage(false)) {
        return false;
      }

      // FileUtil.getExternalStorageSize below 1 counts as a full card.
      if (FileUtil.getExternalStorageSize() < 1) {
        AndroidUtil.showShortToast(ChatActivity.this, R.string.sdcard_is_full);
        return false;
      }

      // Either kind of call blocks recording, since both use the microphone.
      if (VoipQServerCommunication.newInstance().isCalling) {
        AndroidUtil.showShortToast(ChatActivity.this, R.string.voip_video_do_otherthing_hint);
        return false;
      }
      if (VoipQServerCommunicator.newInstance().isCalling()) {
        AndroidUtil.showShortToast(ChatActivity.this, R.string.voip_video_do_otherthing_hint);
        return false;
      }
      // Padding is saved and restored around the pressed background.
      int paddingBottom = recordBtn.getPaddingBottom();
      int paddingTop = recordBtn.getPaddingTop();
      int paddingRight = recordBtn.getPaddingRight();
      int paddingLeft = recordBtn.getPaddingLeft();
      recordBtn.setBackgroundResource(skinManager.getiSkin().getChatPressRecordBtnPressSelector());
      recordBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
      audioTipLayout.setVisibility(View.VISIBLE);
      chatContentV.setVisibility(View.VISIBLE);
      chatToHereCancelIv.setVisibility(View.GONE);
      chatVideoAnimIv.setVisibility(View.VISIBLE);
      cancelSendTv.setText(R.string.chat_move_here_to_cancel_send);
      stopPlayAudio();
      // The recorder is created once and reused; this activity receives its limit notices.
      if (recorder == null) {
        recorder = new ZzyRecorder();
        recorder.setMotoListener(ChatActivity.this);
      }
      try {
        // resetPath gives each recording a new file before start.
        recorder.resetPath(ChatActivity.this);
        recorder.start();
        // A new state listener drives the level animation of this recording.
        recorderState = new RecorderStateListener(chatVideoAnimIv, recorder);
        recorderState.start();
      } catch (Exception e) {
        e.printStackTrace();
        AndroidUtil.showShortToast(ChatActivity.this, "录音失败");
        audioTipLayout.setVisibility(View.GONE);
        chatContentV.setVisibility(View.GONE);
        try {
          recorder.release();
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
      // Set even when starting failed, so the release then gives the "too short" toast path.
      startRecordTime = System.currentTimeMillis();
      // Returning true consumes the long press, so no click follows it.
      return true;
    }
  }

  /**
   * Routes every button tap by view id.
   */
  private class ChatClickListener implements View.OnClickListener {

    @Override
    public void onClick(final View view) {
      switch (view.getId()) {
        case R.id.iphoneLeftBtn:
          finish();
          break;
        // Opens the chat info screen with the current chat; its result can add members or close
        // this screen.
        case R.id.iphoneRightBtn:
          Intent gotoChatMessage = new Intent();
          gotoChatMessage.setClass(ChatActivity.this, ChatMessageActivity.class);
          gotoChatMessage.putExtra("baseChat", model.getBaseChat());
          startActivityForResult(gotoChatMessage, TO_CHAT_MESSAGE);
          break;
        // Clearing a data-line chat needs a confirmation dialog, opened with the keyboard and
        // panels closed.
        case R.id.iphoneRightTvBtn: {
          hideKeyboard();
          handleContentClick();
          showClearBQDataLinkDialog();
        }
        break;
        // Tapping "N new messages" jumps to the first of them; autoScroll loads older pages when
        // needed.
        case R.id.chatUnreadTipTv: {
          System.out.println("click unread tip");
          unReadTipTv.setVisibility(View.GONE);
          unReadTipRl.setVisibility(View.GONE);

          autoScroll();
        }

        break;
        // Jumps to the last row; the badge is hidden right away.
        case R.id.chatUnreadCountTv:
          unReadCountTv.setVisibility(View.GONE);
          chatLv.setSelection(chatLv.getCount());
          break;
        // Switches from voice mode back to the text input. Outside data-line chats the record and
        // face buttons come back.
        case R.id.chatShowSendIb:
          sendLayout.setVisibility(View.VISIBLE);
          if (model.getModelType() != ChatModel.MODEL_TYPE_BQDATALINE) {
            showRecordIb.setVisibility(View.VISIBLE);
            chatToolFaceBtn.setVisibility(View.VISIBLE);
          }
          showSendIb.setVisibility(View.GONE);
          recordBtn.setVisibility(View.GONE);
          contentEt.requestFocus();
          break;
        // Toggles the "+" panel. The keyboard is hidden first and the panel change waits 100 ms,
        // so the keyboard has time to close.
        case R.id.chatToolBarMoreBtn:
          hideKeyboard();
          handler.postDelayed(new Runnable() {
            public void run() {
              sendLayout.setVisibility(View.VISIBLE);
              if (model.getModelType() != ChatModel.MODEL_TYPE_BQDATALINE) {
                showRecordIb.setVisibility(View.VISIBLE);
                chatToolFaceBtn.setVisibility(View.VISIBLE);
              }
              showSendIb.setVisibility(View.GONE);
              recordBtn.setVisibility(View.GONE);

              // An open panel is closed; a closed one opens with the face panel hidden, and a
              // check for a fresh photo to offer.
              if (mediaAddLayout.getVisibility() == View.VISIBLE) {
                handleContentClick();
                hideLastestPicView();
              } else {
                checkShouldShowLastestPicView();
                faceLayout.setVisibility(View.GONE);
                mediaAddLayout.setVisibility(View.VISIBLE);
              }
            }
          }, 100);
          break;
        // Closing the @ banner keeps the chat's unread-@ state.
        case R.id.chatCloseAtMsgIv: {
          hideNofityAtmsg();
        }


        break;
        // Jumps to the first unread @-message. A loaded message is scrolled to and the @ state is
        // cleared.
        case R.id.chatAtMsgTv: {
          BaseChat bc = model.getBaseChat();
          final SingleChat c = bc.getFirstUnreadAtMsg();
          if (c != null) {

            if (model.getSingleChatById(c.id) != null) {
              // The row position is shifted by one for the list header.
              int pos = adapter.getPosByChatId((int) c.id);
              scrollTo((pos) + 1);
              bc.clearUnreadAtmsg();
              hideNofityAtmsg();
            } else {
              // An unloaded message is fetched from local storage from its time onward on a worker
              // thread, and the list is then scrolled to the top; the @ state stays until the
              // message is shown.
              scrollTo(1);
              Thread thread = new Thread() {
                @Override
                public void run() {
                  ChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      chatLv.startRefresh();
                    }
                  });

                  model.loadSingleChatAfterTimeFromLocal(c.logTime);
                  scrollTo(1);
                }
              };
              thread.start();

            }


          } else {
            hideNofityAtmsg();
          }

        }

        break;
        case R.id.chatCloseNewMsgIv:

          newMsgLayout.setVisibility(View.GONE);
          break;
        // Opens the chat named in the new-message banner. Chats of types 1, 2, 5 and 6 are
        // switched to here; types 3, 4 and 18 open their own screens.
        case R.id.chatNewMsgTv:
          BaseChat bc = model.getNewMsgBaseChat();
          hideKeyboard();
          handleContentClick();
          // With no chat to open, only the banner is hidden.
          if (bc != null) {
            clearUnreadNum(bc);
            if ((bc.type == 1)
                || (bc.type == 2)
                || (bc.type == 5)
                || (bc.type == 6)) {
              // The switched-to chat starts at the bottom with no pending badge.
              isInButtom = true;
              unReadCount = 0;

              setCurrentChat(bc);
            } else if (bc.type == 3) {
              Intent intent = new Intent(ChatActivity.this, BroadCastMesDetailActivity.class);
              intent.putExtra("conversation", ConversationFactory.createConversationByBasechat(bc));
              intent.putExtra("from_activity", "basechat");
              startActivity(intent);
            } else if (bc.type == 4) {
              Intent intent = new Intent(ChatActivity.this, SysMsgDetialActivity.class);
              intent.putExtra("basechat", bc);
              intent.putExtra("from_activity", "basechat");
              startActivity(intent);
            } else if (bc.type == 18) {
              Intent intent = new Intent(ChatActivity.this, AfficheListActivity.class);
              startActivity(intent);
            }

            // Text typed for the old chat is not carried over.
            contentEt.setText("");
          }
          newMsgLayout.setVisibility(View.GONE);
          break;
        case R.id.chatSendBtn:
          // An empty input sends nothing.
          if (contentEt.getText().toString().length() < 1) {
            return;
          }
          // The text and @ items both come from AtTextHandler, which keeps the mentions next to
          // the plain text.
          sendText(atTextHandler.getChangeEtStr(), atTextHandler.getResultAtItems(), false);
          contentEt.setText("");
          setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
          if (model.getBaseChat() != null) {
            clearUnreadNum(model.getBaseChat());
          }
          break;
        // Switches to voice mode: the text bar gives way to the hold-to-talk button, and panels
        // and the keyboard are closed.
        case R.id.chatShowRecordBtn:
          sendLayout.setVisibility(View.GONE);
          showRecordIb.setVisibility(View.GONE);
          showSendIb.setVisibility(View.VISIBLE);
          recordBtn.setVisibility(View.VISIBLE);
          hideLastestPicView();
          hideKeyboard();
          handleContentClick();
          break;
        // Toggles the face panel, returning to text mode first when needed.
        case R.id.chatToolFaceBtn:
          hideKeyboard();
          hideLastestPicView();
          sendLayout.setVisibility(View.VISIBLE);
          if (model.getModelType() != ChatModel.MODEL_TYPE_BQDATALINE) {
            showRecordIb.setVisibility(View.VISIBLE);
            chatToolFaceBtn.setVisibility(View.VISIBLE);
          }
          showSendIb.setVisibility(View.GONE);
          recordBtn.setVisibility(View.GONE);
          // A face panel already open is closed.
          if (faceLayout.getVisibility() == View.VISIBLE) {
            hideLastestPicView();
            faceLayout.setVisibility(View.GONE);
          } else {
            hideMediaAddLayout();
            // Opening waits 200 ms so that the keyboard can close first and the panel and keyboard
            // do not show together.
            faceLayout.postDelayed(new Runnable() {

              @Override
              public void run() {
                faceLayout.setVisibility(View.VISIBLE);
              }
            }, 200);
          }

          break;
        // Tapping the input closes the panels, since the keyboard takes their place.
        case R.id.chatContentEt:
          handleContentClick();
          break;
        // The choice is stored in GlobalData, so new chat screens open on the same face set.
        case R.id.chooseSysFaceBtn:
          GlobalData.isShowCustomFace = false;
          showSystemFace();
          break;
        case R.id.chooseCustomFaceBtn:
          GlobalData.isShowCustomFace = true;
          showCustomFace();
          break;
        // The suggested photo goes through the preview before it is sent, like a gallery pick.
        case R.id.chatMaysendIv:
          // 从提示想要发送的图片进入预览
          ImagePreviewActivity.startImagePreviewActivity(ChatActivity.this, maySendImagePath, 0, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE ? true : false, ChatActivity.IMAGE_SEND);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Receives every asynchronous update for this screen on the main thread, keyed by GlobalConstant
   * codes. Senders post from callbacks, timers and worker threads.
   */
  private class ChatHandler extends Handler {

    public ChatHandler(Looper Looper) {
      super(Looper);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Each case updates the model or adapter for one kind of event.
      switch (msg.what) {


        // New incoming messages, given as a list in obj.
        case GlobalConstant.CHAT_ADD_MSG:
          List<SingleChat> data = (List<SingleChat>) msg.obj;
          // Appended to the end of the model list, and also counted in newMsgCount so that unread
          // positions stay correct.
          model.getChatList().addAll(data);
          newMsgCount += data.size();
          boolean shownewmsgcount = false;
          for (SingleChat sc : data) {
            if (sc.hasAtMe()) {
              shownewmsgcount = true;
            }
            // The adapter gets each message too; picture messages (chatType 1) are also added to
            // the shared picture cache.
            adapter.addChatMessage(sc, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE);
            if (sc != null && sc.chatType == 1) {
              SinglePicChatCache.updateSinglePicChatList(sc);
            }
          }

          setBQDataLinkHintSHow();
          // At the bottom the list is redrawn; otherwise only the badge goes up, and a message
          // that mentions this user brings up the @ banner.
          if (isInButtom) {
            adapter.refreshAdapter();
          } else {
            unReadCount += data.size();
            setUnreadCountText();

            if (shownewmsgcount) {
              showNofityAtmsg();
            }

          }

          // The title is redrawn because it may show counts or state that the new messages change.
          setTitleText();
          break;
        // Shows "name:content" from obj in the banner for 5 s. A content whose first
        // comma-separated piece starts with "[voip]" or "[voipvideo]" and that has at least 3
        // pieces is shown as the call label plus the third piece.
        case GlobalConstant.CHAT_SHOW_OTHER_MSG:
          String notifyBarStr = "";
          if (msg.obj != null) {
            notifyBarStr = (String) msg.obj;
            // obj is expected to contain a ':'; the name is the part before the first one.
            String name = notifyBarStr.substring(0, notifyBarStr.indexOf(":"));
            String content = notifyBarStr.substring(notifyBarStr.indexOf(":") + 1);
            String[] contentStr = content.split(",");
            if (contentStr.length > 0) {
              // For example "A:[voip],x,y" becomes "A:[" + the voip string + "]y".
              if (contentStr.length > 2) {
                if (contentStr[0].startsWith("[voip]")) {
                  notifyBarStr = name + ":[" + getString(R.string.voip) + "]" + contentStr[2];
                } else if (contentStr[0].startsWith("[voipvideo]")) {
                  notifyBarStr = name + ":[" + getString(R.string.voipvideo) + "]" + contentStr[2];
                }
              }
            }
          }
          newMsgTv.setText(notifyBarStr);
          newMsgLayout.setVisibility(View.VISIBLE);
          // Any running hide timer is dropped, so each new banner gets a full 5 s.
          if (timer != null) {
            timer.cancel();
            timer = null;
          }
          if (newMsgLayout_TimerTask != null) {
            newMsgLayout_TimerTask.cancel();
            newMsgLayout_TimerTask = null;
          }
          // A fresh Timer and TimerTask are created, because cancelled ones cannot be scheduled
          // again.
          timer = new Timer();
          newMsgLayout_TimerTask = new TimerTask() {
            @Override
            public void run() {
              Message message = new Message();
              message.what = GlobalConstant.CHAT_CLOSE_OTHER_MSG;
              handler.sendMessage(message);
            }
          };
          timer.schedule(newMsgLayout_TimerTask, 5000);
          break;
        // Hides the banner and drops its timer, whether the timer fired or a tap closed it.
        case GlobalConstant.CHAT_CLOSE_OTHER_MSG:
          newMsgLayout.setVisibility(View.GONE);
          if (timer != null) {
            timer.cancel();
            timer = null;
          }
          if (newMsgLayout_TimerTask != null) {
            newMsgLayout_TimerTask.cancel();
            newMsgLayout_TimerTask = null;
          }
          break;

        // Upload or download progress: obj is the message id and arg1 the value. The visible range
        // is passed along, so the adapter can limit which rows it touches.
        case GlobalConstant.CHAT_UPDATE_PROGRESS:
          int firstVisiblePosition = chatLv.getFirstVisiblePosition();
          int lastVisiblePosition = chatLv.getLastVisiblePosition();

          adapter.updateProgress((Long) msg.obj,
              msg.arg1, firstVisiblePosition, lastVisiblePosition);
          break;
        // Redraws all rows and the title.
        case GlobalConstant.CHAT_REFRESH_ADAPTER:
          adapter.refreshAdapter();
          setTitleText();
          break;
        // arg1 holds the failed message's id; the row is marked as not sent.
        case GlobalConstant.CHAT_SEND_FAIL:
          int selectId = msg.arg1;
          SingleChat sc = model.getSingleChatById(selectId);
          if (sc != null) {
            sc.state = false;
          }
          adapter.refreshAdapter();
          break;
        // The server's rev_sid and time are copied onto the local row with the same id.
        case GlobalConstant.CHAT_SEND_SUCCESS:
          SingleChat sentChat = (SingleChat) msg.obj;
          if (sentChat != null) {
            SingleChat localChat = model.getSingleChatById(sentChat.id);
            if (localChat != null) {
              localChat.rev_sid = sentChat.rev_sid;
              localChat.logTime = sentChat.logTime;
            }
            adapter.refreshAdapter();
          }

          break;
        // Recording reached its limit; it is sent as in onPause.
        case GlobalConstant.CHAT_STOP_RECORD:
          audioTipLayout.setVisibility(View.GONE);
          chatContentV.setVisibility(View.GONE);
          sendRecord();
          break;
        // Leaving the chat succeeded, so the screen closes.
        case GlobalConstant.CHAT_QUIT_BASECHAT_SUCCESS:
          dismissDialog();
          finish();
          break;

        case GlobalConstant.CHAT_QUIT_BASECHAT_FAILURE:
          AndroidUtil.showShortToast(ChatActivity.this, R.string.chat_net_cannot_connect);
          dismissDialog();
          break;

        // A file changed state. ft.type must parse as an int; types 1 and 5 redraw the whole list,
        // other types update just that file's view.
        case GlobalConstant.CHAT_UPDATE_FILE_VIEW:
          FileTranslation ft = (FileTranslation) msg.obj;
          if (Integer.parseInt(ft.type) == 1
              || Integer.parseInt(ft.type) == 5) {
            adapter.refreshAdapter();
          } else {
            adapter.updateFileView(ft);
          }
          break;

        // Redraws with state refreshed, as the adapter's refreshStateAdapter defines, plus the
        // title.
        case GlobalConstant.CHAT_RESET_REFRESH_ADAPTER:

          adapter.refreshStateAdapter();

          setTitleText();
          break;

        // A page of older messages in obj, at most 20, which is the size the code treats as a full
        // page.
        case GlobalConstant.CHAT_LOAD_MORE_MSG:
          List<SingleChat> scl = (List<SingleChat>) msg.obj;

          // During autoScroll the page is only buffered and the waiting worker thread is released.
          if (isAutoPullDataLoading) {
            lastLoadFinish = true;
            // A short page means the history has ended.
            if (scl.size() < 20) {
              moreMsg = false;
            }
            autoPullLoadData.addAll(0, scl);
            System.out.println("一次为自动下拉准备的读取数据");
            System.out.println("scl size = " + scl.size());
            System.out.println("autoPullLoadData size = " + autoPullLoadData.size());

          } else {
            // For a manual pull, a short page switches pull-to-refresh off.
            if (scl.size() < 20) {
              chatLv.setPullRefreshEnable(false);
            }
            if (scl.size() > 0) {
              // Older messages go in front of the list.
              model.getChatList().addAll(0, scl);

              for (SingleChat sc1 : scl) {
                adapter.addChatMessage(sc1, model.getModelType() == ChatModel.MODEL_TYPE_BQDATALINE);
              }

              setBQDataLinkHintSHow();
              adapter.refreshAdapter();

              int top = 0;

              // Keeps the old first message in view: with more than 20 rows, row 21 (header plus
              // 20 loaded rows) is placed at listViewHeight from the top; otherwise the last row
              // is.
              if (adapter.getCount() > 20) {
                top = 21;
              } else {
                top = adapter.getCount();
              }

              chatLv.setSelectionFromTop(top, listViewHeight);
            }
            // The spinner stops even when the page was empty.
            chatLv.stopRefresh();
          }
          break;
        // arg1 holds the sid whose row the adapter moves to its sorted place.
        case GlobalConstant.CHAT_RESORT_ADAPTER: {
          long sid = msg.arg1;
          adapter.updateSingleChatResort(sid);
          adapter.refreshAdapter();
          setTitleText();
        }
        break;
        case GlobalConstant.CHAT_UPDATE_POSITION_VIEW: {
          System.out.println("chatactivity  更新下载后的地理位置图片");
          adapter.refreshAdapter();
        }
        break;
        // The model refused a send; obj's text is shown as a local notice line.
        case GlobalConstant.CHAT_CAN_NOT_SEND_MESSAGE:
          String str = msg.obj.toString();
          sendTipText(str, true);
          break;
        // Redraws and asks the list for a new layout, for rows whose height may have changed.
        case GlobalConstant.CHAT_MESSAGE_CHANGGE_REFRESH: {
          if (adapter != null) {
            adapter.refreshAdapter();
            chatLv.requestLayout();
          }
        }
        break;
        default:
          break;
      }
    }
  }

  /**
   * Watches the input text. It opens the @-contact picker when '@' is typed in group and multi
   * chats, switches between the send and "+" buttons, and turns inserted face codes into images.
   */
  private class ChatTextWatch implements TextWatcher {
    /**
     * Set just before the face codes are replaced, so the onTextChanged call that the replacement
     * triggers returns early.
     */
    private boolean isChanged = false;

    /**
     * The @ handler is created with the watcher, so it exists once initListener has run.
     */
    public ChatTextWatch() {
      atTextHandler = new AtTextHandler(contentEt);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      atTextHandler.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // An '@' counts only as a single typed character in group or multi models; an '@' that is
      // pasted with other text does not open the picker.
      int modelType = getModel().getModelType();
      boolean shouldTriggleAt = (modelType == ChatModel.MODEL_TYPE_GROUP
          || modelType == ChatModel.MODEL_TYPE_MULI)
          && count == 1
          && s.charAt(start) == '@';

      if (shouldTriggleAt) {
        int selectType = ChooseAtContactActivity.INTENT_SELECT_MULTICHAT;
        if (modelType == ChatModel.MODEL_TYPE_GROUP) {
          selectType = ChooseAtContactActivity.INTENT_SELECT_GROUP;
        }
        Intent intent = new Intent(ChatActivity.this, ChooseAtContactActivity.class);
        intent.putExtra("basechatid", getModel().getBaseChat().id);
        // An unsaved chat (id 0) has no stored members to look up, so the whole chat object goes
        // along.
        if (getModel().getBaseChat().id == 0) {
          intent.putExtra("basechat", getModel().getBaseChat());
        }
        intent.putExtra("select_type", selectType);
        startActivityForResult(intent, ChatActivity.REQUEST_CODE_ADD_ATCONTACT);
      }

      // This skips the call caused by the face replacement below, including the button toggle and
      // the @ handling.
      if (isChanged) {
        isChanged = false;
        return;
      }

      // Empty input shows the "+" button; any text shows the send button.
      if (s.toString().equals("")) {
        toolBarMoreIb.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.GONE);
      } else {
        toolBarMoreIb.setVisibility(View.GONE);
        sendBtn.setVisibility(View.VISIBLE);
      }

      // Inserts of 5 or more characters, such as a face code or pasted text, are converted by
      // FacesConverter to image spans.
      if (count >= MIN_FACE_LENGTH) {
        isChanged = true;

        FacesConverter faceConverter = FacesConverter.getInstance();
        String str = s.subSequence(start, start + count).toString();
        SpannableString spannableString = faceConverter.getFacesSpannableString(str, ChatActivity.this, contentEt.getLineHeight());
        atTextHandler.setChanged(true);
        // The replacement changes the text again, which re-enters this method once with isChanged
        // set.
        contentEt.getText().replace(start, start + count, spannableString);
      }
      // The '@' that opened the picker is not passed to AtTextHandler here; the picked contacts
      // arrive through addAtPerson.
      if (!shouldTriggleAt) {
        atTextHandler.onTextChanged(s, start, before, count);
      }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  }

  /**
   * Focusing the input closes the panels and clears the arrival count.
   */
  private class OnChatFocusChangeListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
        unReadCount = 0;
        handleContentClick();
      }
    }
  }

  /**
   * Pulling down requests the next older page; it arrives as CHAT_LOAD_MORE_MSG.
   */
  public class PullDownListener implements XListView.IXListViewListener {

    @Override
    public void onRefresh() {
      ZzyUtil.printMessage("onRefresh->laodMoreMessage...");
      model.loadMoreMessage(); // 获取更多聊天记录
    }

    @Override
    public void onLoadMore() {

    }
  }

  /**
   * Keeps the unread tip, the bottom state, the transcript mode and the arrival badge in step with
   * scrolling.
   */
  public class OnChatScrollListener implements AbsListView.OnScrollListener {
    /**
     * Skips bottom tracking until the content first fills the list.
     */
    private boolean isFirst = true;
    /**
     * The first callback comes from the initial layout and does not count as reading.
     */
    boolean firstLayout = true;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {


      // Tip update: up counts the rows from the first visible one to the end, without the header,
      // footer and new arrivals.
      if (firstLayout) {
        firstLayout = false;
      } else {
        if (unReadTipTv.getVisibility() == View.VISIBLE) {
          int up = 0;

          // 减去列表头尾两项
          if (firstVisibleItem == 0) {
            int i = totalItemCount - 2;
            up = i - newMsgCount;

          } else {
            // For example, 52 rows with the first visible at 30 give 52 − 2 − 30 + 1 = 21.
            int i = totalItemCount - 2 - firstVisibleItem + 1;
            up = i - newMsgCount;
          }

          // When all unread messages fit in that range the tip disappears; otherwise it shows how
          // many remain above.
          if (up >= unReadTip) {
            unReadTipTv.setVisibility(View.GONE);
            unReadTipRl.setVisibility(View.GONE);
          } else {
            int readedMsgCount = unReadTip - up;
            // The count only goes down, so scrolling back up does not raise the tip again. With 25
            // unread and up = 21, it becomes 4.
            if (readedMsgCount < curUnreadTip) {//向下滑阅读未读消息时更新显示
              curUnreadTip = unReadTip - up;
              if (curUnreadTip < 99) {
                unReadTipTv.setText(curUnreadTip + "条新消息");
              } else {
                unReadTipTv.setText("99+条新消息");
              }
            }
          }
        }
      }

      // Until the last row's bottom plus the title height reaches the list's bottom, scroll events
      // are ignored, since the list does not yet fill the screen.
      if (isFirst) {
        if (chatLv.getBottom() >= (chatLv.getChildAt(chatLv.getChildCount() - 1).getBottom()
            + titleLayout.getHeight())) {
          isFirst = false;
        }
        return;
      } else {
        // The end of the data is visible only when the visible rows reach the adapter's count.
        if ((firstVisibleItem + visibleItemCount) >= adapter.getCount()) {
          // 可见条目多于1条时才判断是否在底部
          if (visibleItemCount > 1) {
            // The last real row, before the footer, is in view.
            if (chatLv.getLastVisiblePosition() >= (chatLv.getCount() - 2)) {
              // Child index of that row: its list position minus the first visible position.
              View lastView = chatLv.getChildAt(
                  chatLv.getCount() - 2 - firstVisibleItem);
              if (lastView != null) {
                int[] locationLayout = new int[2];
                int[] locationHead = new int[2];

                bottomLayout.getLocationOnScreen(locationLayout);
                lastView.getLocationOnScreen(locationHead);

                int yBottomLayout = locationLayout[1];
                int yHeadView = locationHead[1];

                System.out.println("yBottomLayout = " + yBottomLayout);
                System.out.println("yHeadView+height = " + (yHeadView + lastView.getHeight()));

                // At the bottom when the last row ends above the bottom bar's top on screen; then
                // new rows are followed and the badge count resets. Otherwise following is
                // switched off.
                if (yBottomLayout >= (yHeadView + lastView.getHeight())) {
                  isInButtom = true;
                  unReadCount = 0;
                  setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else {
                  isInButtom = false;
                  setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_DISABLED);
                }
              } else {
                // A last row that is not attached counts as being at the bottom.
                isInButtom = true;
                unReadCount = 0;
                setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
              }
            } else {
              // Scrolled above the last row: new rows are not followed.
              isInButtom = false;
              setListViewTranscriptModel(AbsListView.TRANSCRIPT_MODE_DISABLED);
            }
          }

        } else {
          // The transcript mode is left unchanged here.
          isInButtom = false;
        }
      }
      if ((unReadCount > 0)) {
        // Reaching the row just above the unread block lowers the count by one: with 52 rows and 3
        // unread, that is when the last visible position is 48.
        if (view.getLastVisiblePosition() == (view.getCount() - unReadCount - 1)) {
          unReadCount--;
        }
      }
      // The badge is redrawn on every scroll event.
      setUnreadCountText();

    }
  }
}
