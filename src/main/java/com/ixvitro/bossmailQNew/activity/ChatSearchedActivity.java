/*
 * Shows the search hits for one chat, chosen by the "basechatId" intent extra and matched against
 * the "key" extra, a page at a time, with first, previous, next and last buttons. doOnCreate
 * builds the views, wires the buttons and runs initData, which creates the model and adapter, sets
 * the title name from the chat type and loads the last page. onStart then reloads the current page
 * through getData and scrolls back to the chat id saved in onStop. Every page change updates
 * currentpage, loads the rows at offset (currentpage-1)*perPageNum through setListData, and then
 * enables only the buttons that make sense for that page.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chatManager.ChatSearchedAdapter;
import com.ixvitro.bossmailQNew.activity.chatManager.ChatSearchedModel;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.StringUtil;

public class ChatSearchedActivity extends CoreActivity {
	
	private Button leftBtn;
	private TextView titleName;  //标题
	private Button rightBtn;
	
	private ListView searchedRecordLv;
	
	private Button firstPageBtn;
	private Button previousPageBtn;
	private Button nextPageBtn;
	private Button endPageBtn;
	private Button deleteBtn;
	private String key;
	/**
	 * Defaults to 0 when the extra is absent; initData stops before any paging in that case.
	 */
	private long basechatId;
	
    private ChatSearchedModel model;
    private ChatSearchedAdapter adapter;
    
    private int currentpage;
    
    private int totalRecord;
    
    private RelativeLayout titleLayout;
    
    private int totalpage;
    private String createrName="";
    
    /**
     * Id of the first visible row, taken in onStop and used in onStart to restore the scroll
     * position after the page is reloaded.
     */
    private int currentSelectionChatId;
    
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.chat_searched_activity_layout);
        key=getIntent().getStringExtra("key");
        basechatId=getIntent().getLongExtra("basechatId", 0);
		initView();
		initListener();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		int firstVisiblePos = searchedRecordLv.getFirstVisiblePosition();
		// Stores 0 when the first visible position is past the adapter's rows, for example when
		// the list is empty and both values are 0.
		if(firstVisiblePos < adapter.getCount()) {
			currentSelectionChatId = (int)adapter.getItemId(firstVisiblePos);
		} else {
			currentSelectionChatId = 0;
		}
		super.onStop();
	}
	
	private void initView(){
		leftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView)findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		searchedRecordLv = (ListView)findViewById(R.id.chat_searched_listView);
	
		firstPageBtn = (Button)findViewById(R.id.bottombar_beginIndexBtn);
		previousPageBtn = (Button)findViewById(R.id.bottombar_previousBtn);
		nextPageBtn = (Button)findViewById(R.id.bottombar_nextBtn);
		endPageBtn = (Button)findViewById(R.id.bottombar_endIndexBtn);
		deleteBtn = (Button)findViewById(R.id.bottombar_deleteBtn);
		titleLayout=(RelativeLayout)findViewById(R.id.titleLayout);
		
		deleteBtn.setVisibility(View.INVISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		initSkin();
	}

	private void initListener(){
		leftBtn.setText(R.string.goback);
		leftBtn.setOnClickListener(btnClickListener);
		
		firstPageBtn.setOnClickListener(btnClickListener);
		previousPageBtn.setOnClickListener(btnClickListener);
		nextPageBtn.setOnClickListener(btnClickListener);
		endPageBtn.setOnClickListener(btnClickListener);
		
	}
	/**
	 * 初始化皮肤
	 */
	private void initSkin(){
		int topBottom=rightBtn.getPaddingBottom();
		int topTop=rightBtn.getPaddingTop();
		int topRight=rightBtn.getPaddingRight();
		int topLeft=rightBtn.getPaddingLeft();
		rightBtn.setPadding(topLeft, topTop, topRight, topBottom);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		firstPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomFirstBtnSelector());
		
		previousPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomPrevBtnSelector());
		nextPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomNextBtnSelector());
		endPageBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomEndBtnSelector());
		deleteBtn.setBackgroundResource(skinManager.getiSkin().getCommonBottomDelBtnSelector());
	}
	public BaseChat getReplyBaseChat(){
		return model.getBaseChatById(basechatId);
	}
	/**
	 * 判断是否可回复
	 * @return
	 */
	public boolean getIsCanReply(){
		// Reads the chat's fields without checking for null, so the model must exist (initData has
		// run) and must return a chat for basechatId; for type 5 the group lookup must also return
		// a group.
		BaseChat baseChat=model.getBaseChatById(basechatId);
		if(baseChat.type == 2
				&& !StringUtil.isStrContainsPerson(baseChat.currentPartner, GlobalData.currentAccount.person.personId)) {
			return false;
		}
		if(baseChat.type == 5){
			if(GroupCache.getInstance().findGroupById(baseChat.createId).isDeleted()){
				return false;
			}
		}
		return true;
	}
	private void initData(){
		model = new ChatSearchedModel(this,key);
		adapter = new ChatSearchedAdapter(this, model.getBaseChatById(basechatId),key);
		searchedRecordLv.setAdapter(adapter);
		// Type 1 uses the creator's cached name and stays "" if the person is not cached; types 2
		// and 5 use fixed string resources; any other type leaves "".
		if(model.getBaseChatById(basechatId).type==1){
			Person person=PersonCache.getPersonById(model.getBaseChatById(basechatId).createId);
			if(person!=null)
				createrName=person.name;
		}
		else if(model.getBaseChatById(basechatId).type==2){
			createrName=getResources().getString(R.string.muli_chat_msg_manager);
		}else if(model.getBaseChatById(basechatId).type==5){
			createrName=getResources().getString(R.string.group_chat_msg_manager);
		}
		
		if(basechatId==0) return;
		totalRecord=model.getTotalSearchedRecord(basechatId);
		totalpage = model.getTotalSearchedPage(totalRecord);
		// Opening on the last page means the offset is (totalpage-1)*perPageNum, so with 10 rows
		// per page and 3 pages the rows start at offset 20.
		currentpage=totalpage;
		//显示
		if(totalpage>0) {
			//获取
			adapter.setMsgList(model.getSearchedSingleChatList(basechatId, (totalpage-1)*model.perPageNum));
			adapter.notifyDataSetChanged();
		}
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.common_titlebar_leftBtn:  //返回键，结束该Activity
				finish();
				break;
				
			case R.id.bottombar_beginIndexBtn: //第一页
				if(totalRecord>0){
					currentpage=1;
					setListData(true);
					setTitle();
				}
				break;
			case R.id.bottombar_previousBtn: //上一页
				if(totalRecord>0){
					// The guard keeps currentpage at 1 or above; the next-page case keeps it at
					// totalpage or below.
					if (currentpage > 1) {
						--currentpage;
						setListData(true);
						setTitle();
							
					}
				}
				break;
			case R.id.bottombar_nextBtn: //下一页
				if(totalRecord>0){
					if (currentpage < totalpage) {
						++currentpage;
						// Moving forward passes false so the new page shows its first row, while
						// moving back passes true so it shows its last row.
						setListData(false);
						setTitle();		

					}
				}
				break;
			case R.id.bottombar_endIndexBtn: //尾页
				if(totalRecord>0){
					currentpage = totalpage;
					setListData(false);
					setTitle();
				}
				break;
			}
		}
	};

	/**
	 * Runs from onStart: sets the title first, then reloads the current page and selects its last
	 * row.
	 */
	private void getData(){
		setTitle();
		setListData(true);
	}
	
	private void setTitle(){
		titleName.setText(createrName+"("+currentpage+"/"+totalpage+")");
	}

	private boolean checkData() {
		// Asks the model for the count again instead of reading totalRecord, so a result set that
		// has since become empty is caught here.
		return (model.getTotalSearchedRecord(basechatId)==0);
	}
	/**
	 * If nothing matches, hides the list, zeroes both page counters so the title reads "(0/0)",
	 * and disables every button; otherwise loads the page and moves the selection to the last row
	 * (true) or the first row (false).
	 */
	private void setListData(boolean type){
		if(checkData()) {
        			searchedRecordLv.setVisibility(View.INVISIBLE);
        			totalpage=0;
            		currentpage=0;
            		setTitle();
            		setViewStatus(false, false, false, false);
        	}
	        else {
	            //显示
	            adapter.setMsgList(model.getSearchedSingleChatList(basechatId, (currentpage-1)*model.perPageNum));
	            adapter.notifyDataSetChanged();
	            if(type){
	            	if(adapter.getCount()>0){
	            		searchedRecordLv.setSelection(adapter.getCount()-1);
	            	}
	            }else{
	            	if(adapter.getCount()>0){
	            		searchedRecordLv.setSelection(0);
	            	}
	            }
	            
	            handleViewStatus();
	        }
	}
	
	/**
	 * The checks run one after another, not as else-if branches. With 3 pages, page 1 enables only
	 * next and last, page 3 only first and previous, and page 2 all four. If currentpage is
	 * outside 1..totalpage, the multi-page branch changes nothing.
	 */
	private void handleViewStatus()
    {
    	//无记录
    	if(adapter.getCount() == 0){
    		setViewStatus(false, false, false, false);
    	}
        //只有一页
        if(totalpage == 1)
        {
        	setViewStatus(false, false, false, false);
        }
        //多页
        if(totalpage > 1)
        {	
        	if(currentpage  == 1){ //第一页
        		setViewStatus(false, false, true, true); 
        	}
        	else if(currentpage == totalpage){ //最后一页
        		setViewStatus(true, true, false, false);
        	}
        	else if(currentpage > 1 && currentpage < totalpage){ //中间
				setViewStatus(true, true, true, true);
			}

        }
        
    }
	
	private void setViewStatus(boolean first, boolean pre, boolean next, boolean end){
		firstPageBtn.setEnabled(first);
		previousPageBtn.setEnabled(pre);
		nextPageBtn.setEnabled(next);
		endPageBtn.setEnabled(end);		
	}

	@Override
	protected void onStart() {
		super.onStart();
		getData();
		// This has to run after getData, because setListData has just selected a row at one end of
		// the page; getPosByChatId turns the saved id back into a position.
		searchedRecordLv.setSelection(adapter.getPosByChatId(currentSelectionChatId));
	}
	
	
}
