/*
 * Shows every selectable person from the local person table in an alphabetically indexed list, for
 * adding group members. onCreateView shows a progress dialog and starts a worker thread. That
 * thread builds the SQL, opens a cursor, collects a list of person items and an alphabet indexer,
 * then posts LOAD_DATA_OVER. The handler is bound to the main looper; it builds the adapter,
 * attaches the letter side bar and wires the search button. The cursor, indexer and adapter are
 * shared fields: the worker thread writes them, and the main thread reads them only after that
 * message.
 */
package com.ixvitro.bossmailQNew.activity.addgroupmember;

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
import com.ixvitro.bossmailQNew.activity.AddGroupMemberMainActivity;
import com.ixvitro.bossmailQNew.activity.organ.RightCharacterListView;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.DatabaseHelper;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.manage.custom.ZzyAlphabetIndexer;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AddGroupMemAllFragment extends AddGroupMemFragment {

    private ListView allPersonLv;
    private AlphabetIndexer indexer; // 右侧条索引类
    private Cursor cursor; // 数据来源
    private ChooseAllPersonHandler handler; // 处理自定义消息
    private RightCharacterListView letterListView; // 右侧条自定义控件
    private HideTipLetterThread hideThread; // 消失提示字母的线程
    private TextView wordTipTv; // 触摸字母时提示字母
    private AddGroupMemAllAdapter adapter; // 适配器
    /**
     * Section letters for the indexer; the 27th character is the section that the side bar's "#"
     * entry selects.
     */
    public static final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ{"; // 右侧条词汇
    private List<IOrganItem> dataList = new ArrayList<IOrganItem>();
    /**
     * Labels drawn on the side bar, one per alphabet section and in the same order, with "#" shown
     * for the last section.
     */
    private String[] rightAlphabet = { "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#" }; // 右侧需要显示内容
    private static final int LOAD_DATA_OVER = 1; // 线程处理数据完毕
    /**
     * Column order matters: pinyin is column 1, which the indexer reads, and personid is aliased
     * to _id for the cursor adapter.
     */
    public static final String queryStrStart = "select personid as _id,pinyin,headpic_update_time,headpic_search_time,name,remark,headpic,domainname"
            + " from person where type = 0 and deptid != -1";
    /**
     * Built once, when the class is initialised, from the account that is current at that time;
     * the domain passes through StringUtil.changeChar before it is quoted.
     */
    public static final String queryDomainStr = " and domainname like '"
            + StringUtil.changeChar(GlobalData.currentAccount.person.domainName) + "'";
    public static final String queryEndStr = " order by pinyin";
    /**
     * Rebuilt from the pieces above on every initData call, and also handed to
     * PersonDB.getPersonInChoose.
     */
    public static String queryStr;
    private Button searchBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must run before onCreateView, because the handler takes its looper from this activity.
        this.activity = (AddGroupMemberMainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_allperson_fragment, container,
                false);
        allPersonLv = (ListView) view.findViewById(R.id.allPersonLv);
        wordTipTv = (TextView) view.findViewById(R.id.allpersonTipText);
        letterListView = (RightCharacterListView) view
                .findViewById(R.id.rightCharacterListView);

        handler = new ChooseAllPersonHandler();
        // The dialog stays up until loadData finishes on the worker thread.
        activity.showDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadData(); // 初始化耗时
            }
        }).start();
        return view;
    }

    private void loadData() {
    	initData();
        // While the LOAD_DATA_OVER message is still pending the adapter is null, so onShow returns
        // without requerying.
        onShow(); // 刷新重新加载
        activity.hideDialog();
    }

    private void initData() {
        // Picks between all type-0 persons outside department -1, or only friends and persons in
        // the departments listed by DepartmentCache.getAllSafeDeptString.
        if (SystemSetting.getInstance().isShowAllDept()) { // 显示全部人员
            queryStr = queryStrStart;
        } else { // 只显示好友和授权的人员
            queryStr = queryStrStart
                    + " and (isfriend = 1 "
                    + " or deptid in("
                    + DepartmentCache.getAllSafeDeptString()
                    + "))";
        }
        // Type 1 additionally limits rows to the current account's domain.
        if (activity.type == 1) {
        	queryStr += queryDomainStr;
		}
        queryStr += queryEndStr;
        // Runs on the worker thread; the cursor stays open and is later handed to the activity to
        // manage.
        cursor = DatabaseHelper.getDatabaseHelper().getWritableDatabase().rawQuery(queryStr, new String[] {});

        PersonDB db = new PersonDB();
        List<Long> canNotChooseIds = new ArrayList<Long>();
        // Each returned id is looked up in PersonCache and wrapped as an OrganPerson; the
        // resulting list goes to the adapter together with the cursor.
        canNotChooseIds = db.getPersonInChoose(queryStr);
        dataList = new ArrayList<IOrganItem>();
        for (long personId : canNotChooseIds) {
        	OrganPerson person2 = new OrganPerson(PersonCache.getPersonById(personId), 0);
        	dataList.add(person2);
		}
        // Sections are computed from column 1 (pinyin) against the 27-character alphabet, so the
        // query has to keep its order by pinyin.
        indexer = new ZzyAlphabetIndexer(cursor, 1, alphabet);
        // Posted last, so the cursor, the list and the indexer are all assigned before the main
        // thread reads them.
        handler.sendEmptyMessage(LOAD_DATA_OVER);
    }

    /**
     * Relies on the adapter that is built when LOAD_DATA_OVER is handled.
     */
    public void changeItemToUnCheck(long personId) {
        adapter.setUnCheck(personId);
    }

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

    /**
     * Never started as a thread here; it is only posted as a Runnable to the main-looper handler,
     * so hiding the tip runs on the UI thread.
     */
    private class HideTipLetterThread extends Thread {
        @Override
        public void run() {
            wordTipTv.setVisibility(View.GONE);
        }
    };

    /**
     * Bound to the activity's main looper so that handleMessage may touch views, even though the
     * message is sent from the loader thread.
     */
    private class ChooseAllPersonHandler extends Handler {
        public ChooseAllPersonHandler() {
            super(activity.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOAD_DATA_OVER) {
                adapter = new AddGroupMemAllAdapter(activity, cursor,
                        indexer, dataList);
                allPersonLv.setAdapter(adapter);
                // Hands the cursor's lifecycle over to the activity.
                activity.startManagingCursor(cursor);
                // 设置侧边字符栏
                setChatListView();
                // 为搜索添加监听
                searchBtn = adapter.getSearchBtn();
                searchBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.doSearchPerson();
                    }
                });
            }
        }
    }

    private void setChatListView() {
        letterListView.setShowWords(rightAlphabet);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
    }

    public class LetterListViewListener implements
            RightCharacterListView.OnTouchingLetterChangedListener {

        private static final int LETTER_HIDE_INTERVAL = 1500;

        @Override
        public void onTouchingLetterChanged(String letter) {
            // Maps the letter to a section index. Example: "C" skips A and B, so position becomes
            // 2. "#" gives 26 at once, and a letter absent from alphabet leaves position at 27.
            int position = 0;
            for (int i = 0; i < alphabet.length(); i++) {
                if ("#".equals(letter)) {
                    position = 26;
                    break;
                }
                if (alphabet.charAt(i) == letter.charAt(0)) {
                    break;
                }
                position++;
            }
            showTipText(letter);
            // 返回最前面显示的位置
            // 切换会出现跳动是因为有一行高度问题
            position = indexer.getPositionForSection(position);

            allPersonLv.setSelectionFromTop(position + 1, 0);
        }

        private void showTipText(String letter) {
            wordTipTv.setText(letter);
            wordTipTv.setVisibility(View.VISIBLE);
            // Cancels any pending hide, so a tip shown during a new touch is not hidden by the
            // timer from an earlier release.
            handler.removeCallbacks(hideThread);
        }

        @Override
        public void onTouchingUp() {
            // A new runnable is made on every release; the tip vanishes 1500 ms after the finger
            // lifts unless another touch cancels it first.
            hideThread = new HideTipLetterThread();
            handler.postDelayed(hideThread, LETTER_HIDE_INTERVAL);
        }
    }

    private void refleshAdapterData() {
        // The requery, which re-runs the stored query, and the adapter redraw both happen on the
        // UI thread, so callers on any thread may use this.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // adapter刷新数据
                cursor.requery();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onShow() {
        if (adapter == null) { // 有可能在加载数据没有完成前就从搜索界面回来
            return;
        }
        refleshAdapterData();
    }

    @Override
    public void onHide() {

    }

}
