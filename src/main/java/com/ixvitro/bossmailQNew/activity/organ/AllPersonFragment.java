/*
 * Shows every person from the local database as one alphabetical list. The list is backed by a
 * cursor ordered by pinyin, and an alphabet indexer over that cursor maps section letters to rows.
 * The side letter bar uses the indexer to jump, and setupContactsListView uses it to keep the
 * section header pinned at the top. The fragment registers with PersonCache in onCreateView and
 * unregisters in onDestroyView, and every person or contact callback requeries the cursor on the
 * UI thread. Pull-to-refresh starts a RefreshViewTask only when the network is up and the account
 * online flag is 0.
 */
package com.ixvitro.bossmailQNew.activity.organ;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.BaseActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IContactChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.organization.OrganTransitionPerson;
import com.ixvitro.bossmailQNew.activity.refreshableListView.RefreshViewTask;
import com.ixvitro.bossmailQNew.custom.listview.OrganXListView;
import com.ixvitro.bossmailQNew.custom.listview.XListView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.DatabaseHelper;
import com.ixvitro.bossmailQNew.manage.custom.ZzyAlphabetIndexer;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class AllPersonFragment extends CoreFragment implements AdapterView.OnItemClickListener, IPersonChange, IContactChange {
	private OrganXListView allPersonLv;
	private AllPersonHandler handler;
	/**
	 * Labels for the side bar: 26 letters plus "#", which lines up with the 27 characters of
	 * alphabet.
	 */
	private String []rightAlphabet = {
			"A", "B", "C", "D", "E", "F", "G","H","I","J","K","L","M",
			"N", "O", "P", "Q", "R", "S", "T","U",
			"V", "W", "X", "Y", "Z","#"
	};
	private AlphabetIndexer indexer;
	private Button searchBtn;
	private PersonAdapter adapter;
	/**
	 * personid is aliased to _id because a CursorAdapter requires an _id column; pinyin sits at
	 * column 1, the column the indexer reads.
	 */
	public static final String queryStrStart = "select personid as _id,pinyin,headpic_update_time,headpic_search_time,name,remark,headpic,domainname from person where type = 0 and deptid != -1";
	public static final String queryEndStr = " order by pinyin";
	/**
	 * Static, so every instance shares the last query built by setQueryString.
	 */
	public static String queryStr;
	public static boolean shouldReloadData = false;
	private RightCharacterListView letterListView;
	private TextView wordTipTv;
	private LinearLayout wordTitleLayout;
	private HideTipLetterThread hideTipThread;
	private Cursor cursor;
	/**
	 * Section keys for the indexer; the trailing '{' is section 26, the section that "#" on the
	 * side bar jumps to.
	 */
	public final static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ{";
	
	public AllPersonFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ZzyUtil.printMessage("AllPersonFragment -> onCreateView...");
        View view = inflater.inflate(R.layout.allperson_fragment, container, false);  
        allPersonLv = (OrganXListView) view.findViewById(R.id.allPersonLv);
        allPersonLv.setSelector(new ColorDrawable(0));
        wordTipTv = (TextView) view.findViewById(R.id.allpersonTipText);
        wordTitleLayout = (LinearLayout) view.findViewById(R.id.allpersonWordTitleLayout);
        letterListView = (RightCharacterListView) view.findViewById(R.id.rightCharacterListView);
        handler = new AllPersonHandler();
        setQueryString();
        setQueryString();
		// The cursor is opened on the calling thread, so a large person table delays view
		// creation.
		cursor = DatabaseHelper.getDatabaseHelper().getWritableDatabase().
				rawQuery(queryStr, new String[0]);
		
		// column 1 is pinyin
		indexer = new ZzyAlphabetIndexer(cursor, 1, alphabet);
		
		adapter = new PersonAdapter(activity, cursor, indexer);
		
		allPersonLv.setAdapter(adapter);
		allPersonLv.setOnItemClickListener(this);
		// Hands the cursor's lifecycle to the activity, so the fragment does not close it itself.
		activity.startManagingCursor(cursor);
		setChatListView();
        
        searchBtn = adapter.getSearchBtn();
        searchBtn.setOnClickListener(new OrganSearchBtnListener(activity));
        
		// Registration must happen after adapter and cursor exist, because any callback goes
		// straight to refleshAdapterData.
		PersonCache.registerIContactChange(AllPersonFragment.this);
		PersonCache.registerIPersonChange(AllPersonFragment.this);
		
		XListViewPullListener pullListener = new XListViewPullListener();
		allPersonLv.setXListViewListener(pullListener);
        return view;
	}

	@Override
	public void onDestroy() {
		ZzyUtil.printMessage("AllPersonFragment -> onDestroy...");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		ZzyUtil.printMessage("AllPersonFragment -> onDestroyView...");
		// Unregistering here stops the cache from requerying a cursor and list whose views are
		// gone.
		PersonCache.removeIContactChange(AllPersonFragment.this);
		PersonCache.removeIPersonChange(AllPersonFragment.this);
		super.onDestroyView();
	}
	@Override
	public void onDetach() {
		ZzyUtil.printMessage("AllPersonFragment -> onDetach...");
		super.onDetach();
	}

	@Override
	public void onPause() {
		ZzyUtil.printMessage("AllPersonFragment -> onPause...");
		super.onPause();
	}

	@Override
	public void onStart() {
		ZzyUtil.printMessage("AllPersonFragment -> onStart...");
		super.onStart();
	}

	/**
	 * When all departments are hidden, rows are limited to friends or to the department ids listed
	 * by DepartmentCache, giving "... deptid != -1 and (isfriend = 1 or deptid in(<ids>) ) order
	 * by pinyin".
	 */
	private void setQueryString(){
		if(SystemSetting.getInstance().isShowAllDept())
			queryStr = queryStrStart + queryEndStr;
		else
			queryStr = queryStrStart + " and (isfriend = 1 " + 
					" or deptid in(" + DepartmentCache.getAllSafeDeptString() + ") )" + queryEndStr;
	}
	
	private void setChatListView(){
		letterListView.setShowWords(rightAlphabet);
		LetterListViewListener listViewListener = new LetterListViewListener();
		letterListView.setOnTouchingLetterChangedListener(listViewListener);
	}
	
	public class LetterListViewListener implements RightCharacterListView.OnTouchingLetterChangedListener{
		private static final int LETTER_HIDE_INTERVAL = 1500;

		/**
		 * Finds the letter's index in alphabet, e.g. "C" stops at i = 2, giving section 2, and "#"
		 * gives 26. A letter not found there leaves sectionIndex at 27 after the loop.
		 */
		public void onTouchingLetterChanged(String s) {
			int sectionIndex = 0;
			for(int i = 0; i < alphabet.length(); i ++){
				if("#".equals(s)){
					sectionIndex = 26;
					break;
				}
				if(alphabet.charAt(i) == s.charAt(0)){
					break;
				}else{
					sectionIndex ++;
				}
			}
			showTipText(s);
			
			int headNum = 1;
			int itemPos = indexer.getPositionForSection(sectionIndex);
			
			// The row passed to the list is the indexer position plus two: headNum plus one.
			allPersonLv.setSelection(itemPos + headNum + 1);
		}

		private void showTipText(String letter) {
			ZzyUtil.printMessage("showTip:" + letter);
			wordTipTv.setText(letter);
			wordTipTv.setVisibility(View.VISIBLE);
			// Cancels a hide still pending from an earlier touch-up, so the new letter is not
			// hidden early.
			handler.removeCallbacks(hideTipThread);
		}

		public void onTouchingUp() {
			// A new runnable is stored each time, so the next showTipText cancels exactly this
			// pending hide.
			hideTipThread = new HideTipLetterThread();
			handler.postDelayed(hideTipThread, LETTER_HIDE_INTERVAL);
		}
	}
	
	/**
	 * Only run() is used: the handler posts it to the main looper, so the view change happens on
	 * the UI thread.
	 */
	private class HideTipLetterThread extends Thread{
			public void run(){
				ZzyUtil.printMessage("hideTip...");
		        wordTipTv.setVisibility(View.GONE);
			}
	}

	/**
	 * Keeps wordTitleLayout pinned as a section header, and lets the next section's first row push
	 * it upward.
	 */
	private void setupContactsListView() {
		allPersonLv.setOnScrollListener(new AbsListView.OnScrollListener() {
	        private int lastFirstVisibleItem = -1;
	        private String bubbleAlphabet;
	        
			public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				int sectionNum = indexer.getSectionForPosition(firstVisibleItem);
				int nextSectionPos = indexer.getPositionForSection(sectionNum + 1);
				
				// A margin left over from an earlier push is cleared as soon as the first visible
				// row changes.
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) wordTitleLayout.getLayoutParams();
					params.topMargin = 0;
					wordTitleLayout.setLayoutParams(params);
				}
					
				// Only when the next section begins on the second visible row can the header be
				// pushed.
				if (nextSectionPos == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = wordTitleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) wordTitleLayout.getLayoutParams();
						if (bottom < titleHeight) {
							// Example: a title 40 px high and a top child bottom of 25 give a
							// margin of -15, sliding the header up by 15 px.
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							wordTitleLayout.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								wordTitleLayout.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		
		allPersonLv.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}
	
	/**
	 * Posted through runOnUiThread because the cursor and adapter must be touched on the UI
	 * thread; this makes the cache callbacks safe to call from any thread.
	 */
	private void refleshAdapterData(){
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				cursor.requery();
				adapter.notifyDataSetChanged();
				boolean isPersonchangeReflesh = GlobalData.IS_FRESH_DATA;
			}
		});
	}
	
	private class XListViewPullListener implements XListView.IXListViewListener{
		public void onRefresh() {
	        if(!ZzyUtil.isSystemNetAvailable(activity)){
	    		AndroidUtil.showShortToast(activity, R.string.fail_to_connect);
	    		allPersonLv.stopRefresh();
	    		return;// 网络异常，结束这次刷新
	    	}
	        // Any other value of IS_ACCOUNT_ONLINE starts no task and leaves the refresh indicator
	        // to be stopped elsewhere; allUpdate, for one, calls stopRefresh.
	        if(GlobalData.IS_ACCOUNT_ONLINE == 0){
	        	RefreshViewTask refreshTask = new RefreshViewTask(activity, handler);
		    	refreshTask.execute();
	        }else if(GlobalData.IS_ACCOUNT_ONLINE == 2){
	        	AndroidUtil.showShortToast(activity, R.string.offline_login_cue);
	        	allPersonLv.stopRefresh();
        	}
			
		}

		public void onLoadMore() {
		
		}
	}
	
	private void initSkin(){
        
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		
		initSkin();
		doOnResume();
	}
	
	private void doOnResume(){
		// allPersonLv is null until onCreateView has run, so a resume or show before that does
		// nothing.
		if(allPersonLv == null) return;
		
		if(!GlobalData.currentAccount.isOfflineLogin){
			boolean isPersonchangeReflesh = GlobalData.IS_FRESH_DATA;
		}
		refleshAdapterData();
		
		boolean isPersonchangeReflesh = GlobalData.IS_FRESH_DATA;
		shouldReloadData = false;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shifts past the leading list row, then skips index 0 as well: a raw position of 2
		// becomes adapter position 1, while raw positions 0 and 1 are ignored.
		position -= 1;
		if(position >= 1){
			long personId = adapter.getIdByPos(position);
			Person currenitem = PersonCache.getPersonById(personId);
			OrganTransitionPerson organItem = new OrganTransitionPerson(currenitem, 0);
			organItem.handleClick(activity);
		}
	}
	
	/**
	 * Bound to the main looper; RefreshViewTask gets it and the tip-hide runnable is posted to it.
	 * Messages fall through to default handling.
	 */
	private class AllPersonHandler extends Handler{
		
		public AllPersonHandler(){
			super(activity.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
		}
	}
	@Override
	public void onShow(){
		// adapter is still null before onCreateView.
		if(adapter == null) return;
		doOnResume();
	}
	  
	@Override
	public void onHide(){
		
	}

	public void update(Person newPerson, boolean isPersonNotify) {
		refleshAdapterData();
	}

	public void allUpdate() {
		// The refresh indicator is stopped on the UI thread before the data is requeried.
		shouldReloadData = false;
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				allPersonLv.stopRefresh();
				refleshAdapterData();
			}
		});
	}

	public void update(Person per, ContactInfo oldContact) {
		refleshAdapterData();
	}

	public void addPerson(Person person) {
		refleshAdapterData();
	}

	public void removePerson(Person person) {
		refleshAdapterData();
	}
}
