/*
 * Lets the user pick one member of a group or multi-person chat and returns the choice to the
 * caller. handleIntent picks a model from the launching intent. The model supplies the SQL held in
 * queryStr, and the cursor from that SQL feeds both an alphabet indexer and the adapter the model
 * builds. The right-hand letter bar scrolls the list through that indexer, and a picked row is
 * written under INTENT_RESULT_PERSONIDS before the activity finishes. While alive, the activity
 * listens to PersonCache and requeries the cursor on every person or contact change.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chooseat.AbsChooseAtAdapter;
import com.ixvitro.bossmailQNew.activity.chooseat.AbsChooseAtContactModel;
import com.ixvitro.bossmailQNew.activity.chooseat.ChooseAtSearchBtnListener;
import com.ixvitro.bossmailQNew.activity.chooseat.GroupChooseAtModel;
import com.ixvitro.bossmailQNew.activity.chooseat.MultiChatChooseAtModel;
import com.ixvitro.bossmailQNew.activity.iupdate.IContactChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.organ.RightCharacterListView;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.DatabaseHelper;
import com.ixvitro.bossmailQNew.manage.custom.ZzyAlphabetIndexer;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.List;

public class ChooseAtContactActivity extends CoreActivity implements AdapterView.OnItemClickListener,IPersonChange,IContactChange {

	/**
	 * Letters drawn in the right-hand bar; its 27 entries match the 27 loop passes in
	 * onTouchingLetterChanged, with "#" last as section 26.
	 */
	private String[] rightAlphabet ={"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	
	private Button searchBtn;
	
	public ViewGroup rootLayout;
	private RightCharacterListView letterListView;
	/** 
	 * 选定字母时弹出的提示文字 
	 */  
	private TextView wordTipTv;
	
	/** 
	 * 滑动停止时延迟隐藏Tip的任务 
	 */  
	private HideTipLetterThread hideTipThread;
	
	/**
	 * Values of INTENT_SELECT_TYPE; handleIntent treats any value other than INTENT_SELECT_GROUP
	 * as a multi-chat.
	 */
	public static final int INTENT_SELECT_GROUP = 1;
	public static final int INTENT_SELECT_MULTICHAT = 2;
	public static final String INTENT_SELECT_TYPE = "select_type";
	public final static String INTENT_BASECHAT = "basechat";
	/**
	 * When this extra is missing or 0, the BaseChat object itself must be passed under
	 * INTENT_BASECHAT.
	 */
	public final static String INTENT_BASECHATID = "basechatid";
	private int selectType;
	private long basechatid;
	
	public final static String INTENT_RESULT_PERSONIDS = "personids";//返回所有选择的人
	
	private AbsChooseAtAdapter adapter;
	private Cursor cursor;
	
	private AlphabetIndexer indexer;
	private ListView allPersonLv;
	
	private TextView titleTv;
	private Button backBtn;
	
	public final static String queryStrStart = "select personid as _id,pinyin,headpic_update_time,headpic_search_time,name,remark,alias,headpic,domainname from person where type = 0 and deptid != -1";
	public final static String queryEndStr = " order by pinyin";
	/**
	 * Static, so it is shared by all instances; each handleIntent overwrites it with the model's
	 * query before the cursor is opened.
	 */
	public static String queryStr;
	private AllPersonHandler handler;
	
	private AbsChooseAtContactModel model;
	/**
	 * Public static flag that is cleared on every resume, after the list is refreshed.
	 */
	public static boolean shouldReloadData = false;
	public SearchResultDialog dialog;
	public ViewGroup titleLayout;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_at_contact_act);
		titleLayout = (ViewGroup) findViewById(R.id.titleLayout);
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
		allPersonLv = (ListView) findViewById(R.id.allPersonLv);
		allPersonLv.setSelector(new ColorDrawable(0));
		
		wordTipTv = (TextView) findViewById(R.id.allpersonTipText);
		titleTv = (TextView)findViewById(R.id.common_titlebar_titleName);
		letterListView = (RightCharacterListView)findViewById(R.id.rightCharacterListView);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		// Must run after titleTv is found, because it sets the title, and before rawQuery, because
		// it fills queryStr and model.
		handleIntent();
		handler = new AllPersonHandler();
		SQLiteDatabase database = DatabaseHelper.getDatabaseHelper().getWritableDatabase();
		//创建一个cursor
		cursor = database.rawQuery(queryStr, new String[0]);
		// Indexes the cursor's column 1; its 27 sections are A to Z plus '{', and
		// onTouchingLetterChanged uses '{' for "#".
		ZzyAlphabetIndexer zzyIndexer = new ZzyAlphabetIndexer(cursor, 1, "ABCDEFGHIJKLMNOPQRSTUVWXYZ{");
		indexer = zzyIndexer;
		adapter = model.createPersonAdapter(this, cursor, zzyIndexer);
		allPersonLv.setAdapter(adapter);
		allPersonLv.setOnItemClickListener(this);
		/** 
		 * 交由activity管理cursor的requery和close 
		 */  
		startManagingCursor(cursor);
		setChatListView();
		PersonCache.registerIContactChange(this);
		PersonCache.registerIPersonChange(this);
		// The search button is obtained from the adapter, so this must follow adapter creation.
		searchBtn = adapter.getSearchBtn();
		searchBtn.setOnClickListener(new ChooseAtSearchBtnListener(this));
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void handleIntent(){
		Intent intent = getIntent();
		// An id of 0 means no id was sent; selectType defaults to group selection.
		basechatid = intent.getLongExtra(INTENT_BASECHATID, 0);
		selectType = intent.getIntExtra(INTENT_SELECT_TYPE, INTENT_SELECT_GROUP);
		BaseChat basechat ;
		if(basechatid == 0){
			basechat = (BaseChat) intent.getExtras().get(INTENT_BASECHAT);
		}else{
			//从缓存中取最新的会话对象
			basechat = BaseChatCache.getBaseChatById(basechatid);
		}
		if(selectType == INTENT_SELECT_GROUP){
			// Group mode looks the group up by the chat's createId, so basechat must be non-null
			// here.
			Group group = GroupCache.getInstance().findGroupById(basechat.createId);
			model = new GroupChooseAtModel(this, group);
			titleTv.setText(R.string.select_group_member);
		}else{
			model = new MultiChatChooseAtModel(this, basechat);
			titleTv.setText(R.string.select_member);
		}
		queryStr = model.getQueryString();
	}
	
	@Override
	public void onDestroy() {
		// Unregistering here stops PersonCache from calling refresh on a finished activity.
		PersonCache.removeIContactChange(this);
		PersonCache.removeIPersonChange(this);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void setChatListView(){
		letterListView.setShowWords(rightAlphabet);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}
	
	/**
	 * Maps the touched letter to an indexer section and scrolls the list to that section.
	 */
	public class LetterListViewListener implements RightCharacterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Counts up until the letter matches the indexer alphabet. For "C" the loop breaks at
			// i = 2, so section is 2. "#" goes straight to 26, and a letter that is not found
			// leaves section at 27.
			int section = 0;
			for (int i = 0; i < 27; i++) {  
				if("#".equals(s)){
					section = 26;
					break;
				}
	            // 判断点击的是否与当前字母相同 
	            if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ{".charAt(i) == s.charAt(0)) {
	                break;  
	            }  
	            section++;
			}
			showTipText(s);
			// 最后定位listview
			int position = indexer.getPositionForSection(section);
			// The +2 skips the two leading list positions that onItemClick handles apart from
			// person rows: 0 is ignored and 1 returns "0".
			allPersonLv.setSelection(position+1+1);
		}
		
		private static final int LETTER_HIDE_INTERVAL = 1500; 
		/** 
		 * 显示正在滑动时的字母提示--wordTipTv 
		 */
		private void showTipText(String s) {
			ZzyUtil.printMessage("showTip:"+s);
			wordTipTv.setText(s);
			wordTipTv.setVisibility(View.VISIBLE);
			//取消待执行的隐藏wordTipTv任务  
			handler.removeCallbacks(hideTipThread); 
		}

		@Override
		public void onTouchingUp() {
			// Each release schedules a new hide 1500 ms later; a new touch cancels it through
			// showTipText.
			hideTipThread = new HideTipLetterThread();
			handler.postDelayed(hideTipThread, LETTER_HIDE_INTERVAL); 
		}
	}
	
	/**
	 * Only ever posted as a Runnable on handler and never started as a thread, so run executes on
	 * the main thread, where it may change the view.
	 */
	private class HideTipLetterThread extends Thread	{
		@Override
		public void run()	{
			ZzyUtil.printMessage("hideTip...");
			wordTipTv.setVisibility(View.GONE); 
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		initSkin();
		doOnResume();
	}
	
	private void doOnResume()	{
		// Guards against a resume before the list view exists.
		if(allPersonLv == null) return;
		if(!GlobalData.currentAccount.isOfflineLogin){
			if(GlobalData.IS_FRESH_DATA){
			}
		}
		refleshAdapterData();
		shouldReloadData = false;
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	private void refleshAdapterData(){
		// Posting to the UI thread lets PersonCache callbacks call this from any thread. The
		// cursor is requeried in place, so the indexer and adapter keep the same object.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				cursor.requery();
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	public String getSearchSql(){
		return model.getSearchSql();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 does nothing, position 1 returns "0" instead of a person id, and other
		// positions return the adapter's id string for that row. Every path finishes with result
		// code RESULT_CANCELED and the value in INTENT_RESULT_PERSONIDS.
		if(position < 1){
			return;
		}
		Intent intent = new Intent();
		if(position == 1){
			intent.putExtra(INTENT_RESULT_PERSONIDS, "0");
			setResult(RESULT_CANCELED, intent);
		}else{
			if(position>= 1){
				intent.putExtra(INTENT_RESULT_PERSONIDS, adapter.getItemIdStr(position));
			}
		}
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	
	private class AllPersonHandler extends Handler	{
		public AllPersonHandler()	{
			// Bound to the main looper, so the posted hide tasks touch views on the UI thread.
			super(getMainLooper());
		}
		@Override
		public void handleMessage(Message msg)	{
			super.handleMessage(msg);
		}
		
	}

	private void initSkin() {

	}
	
	public List<IOrganItem> getOtherItemList()	{
		return adapter.getOtherItems();	
	}

	/**
	 * 选定其中一个联系人
	 */
	public void chooseOneContact(long personId) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_RESULT_PERSONIDS, personId+"");
		setResult(RESULT_CANCELED, intent);
		finish();
	}


	@Override
	public void update(Person person, boolean isUpdateHead) {
		refleshAdapterData();
	}

	@Override
	public void allUpdate() {
		// refleshAdapterData already posts to the UI thread, so this adds a second hop with the
		// same effect.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refleshAdapterData();
			}
		});
	}


	@Override
	public void update(Person person, ContactInfo contactInfo) {
		refleshAdapterData();
	}
	
	@Override
	public void addPerson(Person person)	{
		refleshAdapterData();
	}
	
	@Override
	public void removePerson(Person person)	{
		refleshAdapterData();
	}
}
