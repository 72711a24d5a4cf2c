/*
 * Shows one conversation's message history a page at a time, with first/previous/next/last paging,
 * audio playback, highlighting of a searched message and deletion of all records. doOnCreate calls
 * initComponent, initView, initData and getData in that order. initData works out the conversation
 * id and the record, page and current-page counts, and getData loads that page into
 * ChatRecordAdapter through ChatRecordModel. As an IMsgNotice registered with BaseChatCache, the
 * activity updates its counters when new or changed messages arrive, then posts a message to
 * ChatRecordHandler on the main looper, which reloads the list. Leaving the screen reports read
 * state, and onDestroy removes the listeners added in initData.
 */
package com.ixvitro.bossmailQNew.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.callrecord.CharRecordDelPopwin;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatAudioItem;
import com.ixvitro.bossmailQNew.activity.chat.itemview.IChatItem;
import com.ixvitro.bossmailQNew.activity.chatrecord.ChatRecordAdapter;
import com.ixvitro.bossmailQNew.activity.chatrecord.ChatRecordModel;
import com.ixvitro.bossmailQNew.activity.iupdate.IMsgNotice;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.SinglePicChatCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.media.IPlayComplete;
import com.ixvitro.bossmailQNew.media.ZzyPlayer;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录列表
 */
public class ChatRecordListActivity extends CoreActivity implements IMsgNotice,IPlayComplete {
    private RelativeLayout titleLayout;
    private Button leftBtn;
    private Button rightBtn;
    private TextView titleName;
    private ListView chatRecordLV;
    private Button firstPageBtn;
    private Button previousPageBtn;
    private Button nextPageBtn;
    private Button endPageBtn;
    private Button deleteBtn;
    
    /**
     * Item last started by playAudio. doAfterPlay clears its isPlaying flag but keeps the
     * reference, so playAudio can tell a second tap on the same item apart from a tap on another
     * item.
     */
    private ChatAudioItem playingItem;
    /**
     * Filled from the "selectionpos" extra, where 0 means no selection and so the last page is
     * shown. onStop overwrites it with the id of the top visible row.
     */
    private int currentSelectionChatId; //选中的聊天记录id
    /**
     * 0 means no conversation is known yet. initData may resolve it from createId, and
     * noticeSingleChat may fill it when the first matching message arrives.
     */
    private long basechatId;
    private long createId;
    private String createrName = "";
    
    /**
     * Pages are 1-based. currpage and totalpage stay 0 when there are no records, and handler
     * message 601 moves currpage from 0 to the last page once records appear.
     */
    private int currpage; //当前主页面页数
    private int totalpage;
    private int totalRecord; //总纪录数
    /**
     * Message codes for ChatRecordHandler. FLICKER colors the found row, and FLICKER_OVER sets it
     * back to white 500 ms later.
     */
    public static final int CHAT_RECORD_SEARCHED_FLICKER = 1;
    public static final int CHAT_RECORD_SEARCHED_FLICKER_OVER = 2;
    
    private ZzyPlayer player;
    private ChatRecordModel chatRecordModel;
    private ChatRecordAdapter chatRecordAdapter;
    private CharRecordDelPopwin deletePopwin;

    private Handler handler;
    private boolean isNeedFlicker = false;//是否闪烁查找到的消息
    
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.chat_record_list);
        initComponent();
        initView();
        initData();
        // getData depends on the counters set by initData. The selection call after it overrides
        // setListData's scroll to the last row and jumps to the row whose chat id was passed in.
        getData();
        //定位到当前单聊id
        chatRecordLV.setSelection(chatRecordAdapter.getPosByChatId(currentSelectionChatId));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before posting, so the highlight runs once per launch rather than on
        // every resume. The delay is 500 ms.
        if(isNeedFlicker){ 
        	isNeedFlicker = false;
        	new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				handler.sendEmptyMessage(ChatRecordListActivity.CHAT_RECORD_SEARCHED_FLICKER);
    			}
    		}, 500);
        }
    }

    @Override
    protected void onPause() {
        stopPlayAudio();
        //如果有未读消息,将未读消息发到服务器
        if(!BaseChatCache.isUnreadnumZero(basechatId)){
        	BaseChat bc = BaseChatCache.getBaseChatById(basechatId);
            try {
                ChatReadStateManager crsm = new ChatReadStateManager();
                List<Long> chatList = new ArrayList<Long>();
                if(bc.type == 1){
                    chatList.add(BaseChatCache.getMaxRevSidById(basechatId));
                    crsm.sendStateSetRequest(1, chatList, bc);
                }else if(bc.type == 2){
                    chatList.add(BaseChatCache.getMaxRevSidById(basechatId));
                    crsm.sendStateSetRequest(2, chatList, bc);
                }else if(bc.type == 5){
                    chatList.add(BaseChatCache.getMaxRevSidById(basechatId));
                    crsm.sendStateSetRequest(3, chatList, bc);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The unread count is reset whether or not a request was sent or failed with an
        // IOException.
        BaseChatCache.reSetUnreadnum(basechatId);
        super.onPause();
    }

    protected void onStart() {
        super.onStart();
    };

    @Override
    protected void onStop() {
        super.onStop();
        //记录当前选择的聊天id
        int pos = chatRecordLV.getFirstVisiblePosition();
        if(pos<chatRecordAdapter.getCount()){
            currentSelectionChatId = (int)chatRecordAdapter.getItemId(pos);
        }else{
            currentSelectionChatId = 0;
        }
        BaseChat bc = BaseChatCache.getBaseChatById(basechatId);
        // Pending @ mentions of this conversation are cleared here, and ConversationActivity is
        // refreshed so its list stops showing them.
        if(bc != null && bc.getFirstUnreadAtMsg()!=null){
            bc.clearUnreadAtmsg();
            ConversationActivity.instance.refreshAdapter(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in initData.
        BaseChatCache.removeMsgNotice(this);
        chatRecordModel.removeINotice();
        SinglePicChatCache.clearCache();
        super.onDestroy();
    }
    
    private void initComponent() {
        leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        chatRecordLV = (ListView) findViewById(R.id.chat_record_listView);
        
        firstPageBtn = (Button) findViewById(R.id.bottombar_beginIndexBtn);
        previousPageBtn = (Button) findViewById(R.id.bottombar_previousBtn);
        nextPageBtn = (Button) findViewById(R.id.bottombar_nextBtn);
        endPageBtn = (Button) findViewById(R.id.bottombar_endIndexBtn);
        deleteBtn = (Button) findViewById(R.id.bottombar_deleteBtn);
        
        titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
        
        initSkin();
    }

    private void initView() {
    	leftBtn.setText(R.string.goback);
    	rightBtn.setVisibility(View.INVISIBLE);
        
        leftBtn.setOnClickListener(btnClickListener);
        rightBtn.setOnClickListener(btnClickListener);
        firstPageBtn.setOnClickListener(btnClickListener);
        previousPageBtn.setOnClickListener(btnClickListener);
        nextPageBtn.setOnClickListener(btnClickListener);
        endPageBtn.setOnClickListener(btnClickListener);
        deleteBtn.setOnClickListener(btnClickListener);
    }
    
    private void initSkin() {
    	// rightBtn's own padding values are read and written back unchanged.
    	int paddingBottom = rightBtn.getPaddingBottom();
    	int paddingTop = rightBtn.getPaddingTop();
    	int paddingRight = rightBtn.getPaddingRight();
    	int paddingLeft = rightBtn.getPaddingLeft();
    	rightBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    	// Title bar and bottom buttons take their backgrounds from the current skin.
    	titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    	firstPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomFirstBtnSelector());
    	previousPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomPrevBtnSelector());
    	nextPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomNextBtnSelector());
    	endPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomEndBtnSelector());
    	deleteBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomDelBtnSelector());
    }

    private void initData() {
        //获取跳转此Activit数据
        Intent intent = getIntent();
        // Missing extras default to 0. The selected chat id arrives as a long and is narrowed to
        // int.
        basechatId = intent.getLongExtra("basechatId", 0);
        createId = intent.getLongExtra("createId",0);
        currentSelectionChatId = (int)intent.getLongExtra("selectionpos", 0);
        isNeedFlicker = intent.getBooleanExtra("isNeedFlicker", false);
        player = new ZzyPlayer(this);
        // Built on the main looper so that model callbacks and message notices reach the views
        // only through this handler.
        this.handler = new ChatRecordHandler(getMainLooper());
        chatRecordModel = new ChatRecordModel(this,this.handler);
        BaseChatCache.registerMsgNotice(this);
        chatRecordModel.registerINotice();
        chatRecordAdapter = new ChatRecordAdapter(this,currentSelectionChatId);
        chatRecordLV.setAdapter(chatRecordAdapter);
        //如果没有会话id,根据创建者id查询
        if(basechatId == 0){
            // If this lookup also yields 0, the method returns below with totalRecord, totalpage
            // and currpage left at 0. setListData then loads nothing, and the title reads (0/0).
            basechatId = chatRecordModel.getBaseChatId(createId);
        }
        Person person = PersonCache.getPersonById(createId);
        if(null!=person)
        	createrName = person.name;
        if(basechatId==0){
            return;
        }
        //根据聊天记录条数和每页显示聊天记录条数，获取最后一页页码
        totalRecord = chatRecordModel.getTotalRecord(basechatId);
        // For example, if the model reports 3 pages and no chat id was passed, currpage becomes 3.
        totalpage = chatRecordModel.getTotalPage(totalRecord);
        //如果没有传入消息记录id,默认显示最后一页
        //否则，根据传入消息记录id，查询此消息记录所在页码
        if(currentSelectionChatId==0){
            currpage = totalpage;
        }else{
            currpage = chatRecordModel.getCurrPageById(basechatId,currentSelectionChatId);
        }
        //群聊时列表使用多人模式
        BaseChat bc = chatRecordModel.getBaseChatById(basechatId);
        if(null!=bc){
            if(bc.type == 2){
                // Only conversation type 2 switches the adapter to multi-person display.
                chatRecordAdapter.setMultiMode(true);
            }
        }
    }
    
    private void getData() {
        //显示标题
        setTitle();
        //初始化数据，主界面列表滚动到最后
        setListData(true);
    }

    private void stopPlayAudio(){
        if(player!=null&&player.isPlaying()){
            player.stop();
            doAfterPlay();
        }
    }
    
    /**
     * Acts as a toggle. Tapping the item that is playing stops it and starts nothing. Tapping
     * another item while one plays stops the old one and starts the new one. Tapping while idle
     * starts the item. If play throws, a toast is shown and playingItem stays unchanged.
     */
    public void playAudio(ChatAudioItem audioItem) throws IOException{
        //播放前是否正在播放
        boolean playBefor = false;
        //如果正在播放,停止
        if(player!=null&&player.isPlaying()){
            stopPlayAudio();
            playBefor = true;
        }
        //如果正在播放的item与点击播放的item不同,或者之前没有在播放,播放新item
        if(audioItem!=playingItem||!playBefor){
            //设置文件路径，播放音频
            if(this.player!=null){
                player.setFilePath(audioItem.getFileTrans().filePath);
                try{
                    player.play();
                }catch(IOException e){
                    e.printStackTrace();
                    AndroidUtil.showShortToast(this, R.string.chat_record_file_not_exist);
                    return;
                }
                playingItem = audioItem;
                audioItem.isPlaying = true;
                chatRecordAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setTitle(){
    	// The type is looked up by createId, not basechatId. Type 1 shows only the page counter,
    	// and every other type adds a label before it.
    	if(chatRecordModel.getBaseChatType(createId)== 1){
    		this.titleName.setText("("+currpage+"/"+totalpage+")");
    	}else{
    		this.titleName.setText(getString(R.string.chat_chat_record_item)+"("+currpage+"/"+totalpage+")");
    	}
    }

    //根据当前页数设置数据
    private void setListData(boolean isFirst){
        // The model is asked for the page starting at offset (currpage-1)*perPageNum. With
        // perPageNum 20 and page 3 that offset is 40. Page 0 loads nothing and leaves the previous
        // list in place.
        if(currpage>0){
            chatRecordAdapter.setMsgList(chatRecordModel.getSingleChatList(basechatId, (currpage-1)*chatRecordModel.perPageNum));
            chatRecordAdapter.notifyDataSetChanged();
        }
        //定位到消息列表第一条或最后一条
        if(isFirst){
            // isFirst true scrolls to the last row and false to the first. First and Previous pass
            // true, while Next and End pass false.
            if(chatRecordAdapter.getCount() > 0){
                chatRecordLV.setSelection(chatRecordAdapter.getCount() - 1);
            }
        }else{
            if(chatRecordAdapter.getCount() > 0){
                chatRecordLV.setSelection(0);
            }
        }
        handleViewStatus();
    }
    
    private void handleViewStatus() {
        // The checks are not exclusive, so later ones override earlier ones. An empty adapter with
        // totalpage 1 ends with only Delete enabled. An empty list with totalpage 0 leaves every
        // button disabled.
        if(chatRecordAdapter.getCount()==0){
            setViewStatus(false,false,false,false,false);
        }
        if(totalpage==1){
            setViewStatus(false,false,false,false,true);
        }
        if(totalpage>1){
            if(currpage==1){
                setViewStatus(false,false,true,true,true);
            }else if(currpage==totalpage){
                setViewStatus(true,true,false,false,true);
            }else if(currpage>1&&currpage<totalpage){
                setViewStatus(true,true,true,true,true);
            }
        }
    }
    
    /**
     * The flags enable, in order, first, previous, next, last and delete.
     */
    private void setViewStatus(boolean b1,boolean b2,boolean b3,boolean b4,boolean b5) {
        firstPageBtn.setEnabled(b1);
        previousPageBtn.setEnabled(b2);
        nextPageBtn.setEnabled(b3);
        endPageBtn.setEnabled(b4);
        deleteBtn.setEnabled(b5);
    }
    
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_titlebar_leftBtn:
                    finish();
                    break;
                case R.id.bottombar_beginIndexBtn:
                    // Every paging case needs records. previous and next also stay within
                    // 1..totalpage, so a stray click cannot move past either end.
                    if(totalRecord>0){
                        currpage = 1;
                        setListData(true);
                        setTitle();
                    }
                    break;
                case R.id.bottombar_previousBtn:
                    if(totalRecord>0&&currpage>1){
                        currpage--;
                        setListData(true);
                        setTitle();
                    }
                    break;
                case R.id.bottombar_nextBtn:
                    if(totalRecord>0&&currpage<totalpage){
                        currpage++;
                        setListData(false);
                        setTitle();
                    }
                    break;
                case R.id.bottombar_endIndexBtn:
                    if(totalRecord>0){
                        currpage = totalpage;
                        setListData(false);
                        setTitle();
                    }
                    break;
                case R.id.bottombar_deleteBtn:
                    if(totalRecord>0){
                        // Only the confirmation popup opens here. Any audio that is playing is
                        // stopped at the same time.
                        InitPopWin();
                        stopPlayAudio();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public long getBaseChatId(){
        return basechatId;
    }
    
    private void InitPopWin(){
        // The popup is created once and reused on later clicks.
        if(deletePopwin==null){
            deletePopwin = new CharRecordDelPopwin(this);
        }
        deletePopwin.showAtLocation((View) findViewById(R.id.chat_record), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    //删除该聊天会话所有聊天记录
    public void deleteAllRecord(){
        //清空缓存数据
        BaseChatCache.deleteSingleChat(basechatId);
        // Cache entries are removed before the database work, so they stay removed even if the
        // database step fails.
        BaseChatCache.deleteBaseChat(basechatId);
        
        //操作数据库，清空该会话所有聊天内容
        BaseChatDB bcDB = new BaseChatDB();
        // Within one transaction, records are deleted by conversation id, then the conversation is
        // read back and saved with an empty subject and state 2. Any exception, including a null
        // record, skips setTransactionSuccessful before endTransaction runs.
        bcDB.beginTransaction();
        try {
            bcDB.deleteBaseChatById(basechatId);
            BaseChat tmp = bcDB.findBaseChatById(basechatId);
            tmp.subject = "";
            tmp.state = 2;
            bcDB.updateBaseChatById(tmp);
            bcDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bcDB.endTransaction();
        }
        //通知ChatActivity,同步缓存
        if(null!=ChatActivity.instance){
            ChatActivity.instance.reloadBasechatData();
            ChatActivity.instance.cancelUnreadTip();
        }
        finish();
    }
    
    @Override
    public void noticeSingleChat(BaseChat bc, List<SingleChat> scList,boolean isNew,boolean isWaiting) {
        // A type 1 conversation is matched by creator id and a type 2 one by conversation id. In
        // both cases the new message count is added to totalRecord and the page count is
        // recomputed.
        if(bc.createId== createId&&bc.type == 1){
            if(basechatId == 0){
                basechatId = bc.id;
            }
            totalRecord+=scList.size();
            int temp = totalpage;
            totalpage = chatRecordModel.getTotalPage(totalRecord);
            
            IChatItem temItem = chatRecordAdapter.getCount()>0 ? (IChatItem)chatRecordAdapter.getItem(0) : null;
            // If the first row shown is newer than the first incoming message and was sent
            // successfully, the page number moves by the number of added pages so the same rows
            // stay in view. For example, with 3 pages growing to 4, page 2 becomes page 3.
            if(temItem!=null&&temItem.getTime().getTime()>scList.get(0).logTime&&temItem.isSendSuccess()){
                currpage = currpage+totalpage-temp;
            }
            // Views are not touched here. Handler message 601 reloads or refreshes them on the
            // main looper.
            handler.sendEmptyMessage(600+1);
        }else if(bc.id==basechatId&&bc.type == 2){
            totalRecord+=scList.size();
            totalpage = chatRecordModel.getTotalPage(totalRecord);
            
            handler.sendEmptyMessage(600+1);
        }

    }

    @Override
    public void noticeSysChat(BaseChat bc, SystemChat sc,boolean isWaiting) {

    }

    @Override
    public void noticeBroadcast(BaseChat bc, BroadCast bcc,boolean isNew,boolean isWaiting) {

    }

    @Override
    public void noticeCheckChat(BaseChat bc) {

    }

    @Override
	public void noticeOAMsg(BaseChat basechat, OAMessage oaMsg,boolean isWaiting) {
		
	}

    @Override
    public void noticeAffiche(BaseChat bc, Affiche at,boolean isNew,boolean isWaiting) {
        
    }
    
    @Override
	public void noticeVoipChatUpdate(BaseChat bc, SingleChat sc) {
		
	}


    @Override
    public void noticeSelfQuitBaseChat(BaseChat bc,boolean isRefresh) {
        // When this conversation is left and a refresh is requested, MainActivity is started with
        // CLEAR_TOP. This removes the activities above an existing MainActivity in the task.
        if(bc.id == basechatId&&isRefresh){
            Intent intent = new Intent(this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void noticeMsgSendState(BaseChat bc, SingleChat sc,boolean isWaiting) {
        if(bc.id == basechatId){
            // The model's copy of the message takes the new send state, and the handler is sent
            // message 603.
            SingleChat sc_tem = chatRecordModel.getSingleChatById(sc.id);
            if(sc_tem!=null){
                sc_tem.state = sc.state;
                handler.sendEmptyMessage(600+3);
            }
        }
    }

    @SuppressLint("HandlerLeak")    
    private class ChatRecordHandler extends Handler {      
        public ChatRecordHandler(Looper mainLooper) {
            super(mainLooper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case GlobalConstant.RECORD_REFRESH_PROGRESS:
                //只更新可见范围内的进度
                int firstPos = chatRecordLV.getFirstVisiblePosition();
                int lastPos = chatRecordLV.getLastVisiblePosition();
                chatRecordAdapter.updateProgress((Long)msg.obj, msg.arg1, firstPos, lastPos);
                break;
            case 600+1:
                // A first record arriving on an empty screen moves currpage from 0 to the last
                // page. Only the last page reloads its rows. Other pages just refresh the buttons,
                // and the title is updated every time.
                if(currpage==0){
                    currpage = totalpage;
                }
                if (currpage == totalpage) {
                    setListData(true);//当处于最后一页，需要更改listview的显示内容
                } else {
                    handleViewStatus();
                }
                setTitle();
                break;
            case 600+2:
                // Message 602 carries a FileTranslation whose row view the adapter updates.
                FileTranslation ft = (FileTranslation)msg.obj;
                chatRecordAdapter.updateFileView(ft);
                break;
            case GlobalConstant.CHAT_UPDATE_POSITION_VIEW:
                chatRecordAdapter.refreshAdapter();
                break;
            case CHAT_RECORD_SEARCHED_FLICKER://闪烁背景颜色，高亮显示查找到的消息
                // Any exception while coloring, such as a missing flicker view, is printed and
                // ignored. The reset to white is still scheduled 500 ms later.
                try{
                    ChatRecordListActivity.this.chatRecordAdapter.getFlickerView().setBackgroundColor(getResources().getColor(R.color.chat_record_flicker));
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                new Handler().postDelayed(new Runnable() { 
                    @Override
                    public void run() {
                        ChatRecordListActivity.this.handler.sendEmptyMessage(CHAT_RECORD_SEARCHED_FLICKER_OVER);
                    }
                },500);
                break;
            case CHAT_RECORD_SEARCHED_FLICKER_OVER:
                try{
                    ChatRecordListActivity.this.chatRecordAdapter.getFlickerView().setBackgroundColor(getResources().getColor(R.color.white));
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void doAfterPlay() {
        if(playingItem!=null){
            playingItem.isPlaying = false;
            chatRecordAdapter.notifyDataSetChanged();
        }
    }

}
