/*
 * A fragment that loads the people list on a background thread and shows it through
 * ChooseAllPersonAdapter. initData builds queryStr, opens the cursor, builds dataList of
 * OrganPerson from the ids that PersonDB returns for the same query, and builds an alphabet
 * indexer. It then sends LOAD_DATA_OVER to a main-looper handler, which creates the adapter, sets
 * up the right-hand letter bar and wires the header's search button. Touching a letter scrolls to
 * that section's first row, shows the letter as a tip, and hides the tip 1500 ms after release.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.organ.RightCharacterListView;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.DatabaseHelper;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.manage.custom.ZzyAlphabetIndexer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseAllPersonFragment extends ChooseFragment {
	private Cursor cursor;
	private ListView allPersonLv;
	private ChooseAllPersonAdapter adapter;
	private ChooseAllPersonHandler handler;
	private AlphabetIndexer indexer;
	private HideTipLetterThread hideTipThread;
	private TextView wordTipTv;
	private Button searchBtn;
	private RightCharacterListView letterListView;
	/**
	 * The 27 entries map to sections 0 to 26; section 26 is '{' and is shown as "#" in
	 * rightAlphabet and in the row titles.
	 */
	public static final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ{";
	private String[] rightAlphabet = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };

	private List<IOrganItem> dataList = new ArrayList<IOrganItem>();
	/**
	 * Column order matters: pinyin is column 1, which the indexer reads, and rows are sorted by
	 * pinyin so the sections are contiguous.
	 */
	public static final String queryStrStart = "select personid as _id,pinyin,headpic_update_time,headpic_search_time,name,remark,headpic,domainname from person where type = 0 and deptid != -1";
	public static final String queryEndStr = " order by pinyin";
	/**
	 * Static, so it is shared by all instances and rewritten by every initData call.
	 */
	public static String queryStr;
	private static final int LOAD_DATA_OVER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a ChooseChatMemberActivity.
		this.activity = (ChooseChatMemberActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.choose_allperson_fragment, container, false);
		
		allPersonLv = (ListView) layout.findViewById(R.id.allPersonLv);
		wordTipTv = (TextView) layout.findViewById(R.id.allpersonTipText);
		letterListView = (RightCharacterListView) layout
				.findViewById(R.id.rightCharacterListView);
		// The handler must exist before the loader thread starts, because initData posts to it.
		handler = new ChooseAllPersonHandler();
		activity.showDialog();
		new Thread(new Runnable() {
			public void run() {
				loadData();
			}
		}).start();
		return layout;
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		initData();
		// onShow does nothing until the handler has created the adapter.
		onShow();
		activity.hideDialog();
	}

	private void initData() {
		SystemSetting setting = SystemSetting.getInstance();
		// Without show-all, only friends or people in the departments from getAllSafeDeptString
		// are listed.
		if (setting.isShowAllDept()) {
			queryStr = queryStrStart + queryEndStr;
		} else {
			String idStr = DepartmentCache.getAllSafeDeptString();
			queryStr = queryStrStart + " and (isfriend = 1  or deptid in("
					+ idStr + "))" + queryEndStr;
		}

		cursor = DatabaseHelper.getDatabaseHelper().getWritableDatabase()
				.rawQuery(queryStr, new String[] {});

		PersonDB personDB = new PersonDB();
		List<Long> id = new ArrayList<Long>();
		// dataList has to line up with the cursor rows, because the adapter reads
		// dataList.get(cursorPosition).
		id = personDB.getPersonInChoose(queryStr);
		for (Iterator<Long> iterator = id.iterator(); iterator.hasNext();) {
			long persontemp = iterator.next();
			IOrganItem newperson = new OrganPerson(
					PersonCache.getPersonById(persontemp), 0);
			dataList.add(newperson);
		}
		// Column 1 is pinyin, so sections follow the first pinyin letter.
		indexer = new ZzyAlphabetIndexer(cursor, 1, alphabet);
		// Sent last, after cursor, dataList and indexer are all set, because the handler uses all
		// three.
		handler.sendEmptyMessage(LOAD_DATA_OVER);
	}

	/**
	 * 设置为未选中
	 * 
	 * @param personId
	 */
	public void changeItemToUnCheck(long personId) {
		// Requires the adapter, which exists only after LOAD_DATA_OVER has been handled.
		adapter.setUnCheck(personId);
	}

	/**
	 * 设置为选中
	 * 
	 * @param personId
	 */
	public void changeItemToCheck(long personId) {
		adapter.setCheck(personId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void setChatListView() {
		letterListView.setShowWords(rightAlphabet);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	private void refleshAdapterData() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The requery and redraw run on the UI thread because refleshAdapterData is
				// reached from the loader thread.
				cursor.requery();
				adapter.notifyDataSetChanged();
			}
		});
	}

	public class LetterListViewListener implements
			RightCharacterListView.OnTouchingLetterChangedListener {
		private static final int LETTER_HIDE_INTERVAL = 1500;

		public void onTouchingLetterChanged(String s) {
			// The section is the letter's index in alphabet: for "C" the loop counts past A and B
			// and stops at 2. "#" goes straight to 26, and a letter not found leaves 27.
			int section = 0;
			for (int i = 0; i < alphabet.length(); i++) {
				if ("#".equals(s)) {
					section = 26;
					break;
				}
				if (alphabet.charAt(i) == s.charAt(0)) {
					break;
				} else {
					section++;
				}
			}

			showTipText(s);
			int position = indexer.getPositionForSection(section);
			// The +1 skips the search header row.
			allPersonLv.setSelectionFromTop(position + 1, 0);
		}

		private void showTipText(String s) {
			wordTipTv.setText(s);
			wordTipTv.setVisibility(View.VISIBLE);
			// Cancels any pending hide, so the tip stays while the finger is still moving.
			handler.removeCallbacks(hideTipThread);
		}

		public void onTouchingUp() {
			hideTipThread = new HideTipLetterThread();
			handler.postDelayed(hideTipThread, LETTER_HIDE_INTERVAL);
		}
	}

	private class ChooseAllPersonHandler extends Handler {
		public ChooseAllPersonHandler() {
			// The main looper makes handleMessage run on the UI thread; activity is already set in
			// onAttach.
			super(activity.getMainLooper());

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case LOAD_DATA_OVER:
				adapter = new ChooseAllPersonAdapter(activity, cursor, indexer,
						dataList);
				allPersonLv.setAdapter(adapter);
				// Hands the cursor's lifecycle to the activity.
				activity.startManagingCursor(cursor);
				setChatListView();
				searchBtn = adapter.getSearchBtn();
				searchBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.doSearchPerson();
					}
				});
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only ever posted to the handler as a Runnable, so run executes on the main thread.
	 */
	private class HideTipLetterThread extends Thread {
		@Override
		public void run() {
			wordTipTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onShow() {
		if (adapter == null) {
			return;
		}
		refleshAdapterData();
	}

	@Override
	public void onHide() {
	}
}
