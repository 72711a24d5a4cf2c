package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.iupdate.IMainNotice;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;

/**
 * The main screen: hosts the four tab screens (conversations, contacts, feed, more) as child
 * activities above a bottom bar, and shows the unread badges of the conversation and feed tabs.
 */
public class MainActivity extends CoreActivity implements IMainNotice {

	public static MainActivity instance;
	/** Canvas over the whole screen on which a dragged red unread point is drawn. */
	public static View canvasView;

	private static final Class<?>[] TABS = { ConversationActivity.class, ContactsTabActivity.class,
			FeedCircleActivity.class, MoreActivity.class };
	private static final int[] TAB_IDS = { R.id.mainTabConver, R.id.mainTabContacts,
			R.id.mainTabFeed, R.id.mainTabMore };

	private LocalActivityManager tabManager;
	private FrameLayout mainFrame;
	private View bottomLayout;
	private RadioGroup radioGroup;
	private TextView converNoticeTv;
	private View feedNoticeView;
	private final Handler handler = new Handler();

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		instance = this;
		setContentView(R.layout.main);
		tabManager = new LocalActivityManager(this, true);
		tabManager.dispatchCreate(savedInstanceState);
		mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
		bottomLayout = findViewById(R.id.main_bottom_layout);
		radioGroup = (RadioGroup) findViewById(R.id.mainTabs_radioGroup);
		converNoticeTv = (TextView) findViewById(R.id.message_notice1);
		feedNoticeView = findViewById(R.id.message_notice3);
		canvasView = findViewById(R.id.mainView);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		BaseChatCache.iMainNotice = this;
		FeedCache.getInstance().iMainNotice = this;
		initSkin();
		((RadioButton) findViewById(TAB_IDS[0])).setChecked(true);
		update(false);
		updateFeed(false);
		// the SIP service for voice calls, released again by GlobalData.disConnSip() on exit
		com.ixvitro.bossmailQNew.activity.voip.service.SipServiceConfiguer.getInstance().connSip();
	}

	private void initSkin() {
		int[] selectors = { skinManager.getiSkin().getMainBottomConverBtnSelector(),
				skinManager.getiSkin().getMainBottomOrgstrBtnSelector(),
				skinManager.getiSkin().getMainBottomFriendlySelector(),
				skinManager.getiSkin().getMainBottomMoreBtnSelector() };
		for (int i = 0; i < TAB_IDS.length; i++) {
			((RadioButton) findViewById(TAB_IDS[i])).setCompoundDrawablesWithIntrinsicBounds(0,
					selectors[i], 0, 0);
		}
	}

	/**
	 * Shows tab screen i in the frame, starting it the first time. The other tabs stay in the frame,
	 * hidden, as a tab host keeps them: a list that reloads as its tab resumes (before this shows it)
	 * is attached and so hears of the change.
	 */
	private void showTab(int i) {
		View decor = tabManager.startActivity(TABS[i].getName(), new Intent(this, TABS[i]))
				.getDecorView();
		for (int c = 0; c < mainFrame.getChildCount(); c++) {
			mainFrame.getChildAt(c).setVisibility(View.GONE);
		}
		decor.setVisibility(View.VISIBLE);
		if (decor.getParent() == null) {
			mainFrame.addView(decor, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** The back key goes to the tab shown, which handles it (the task goes to the background). */
	@Override
	public void onBackPressed() {
		tabManager.getCurrentActivity().onBackPressed();
	}

	public Handler getHandler() {
		return handler;
	}

	public void hideBottomLayout() {
		bottomLayout.setVisibility(View.GONE);
	}

	public void showBottomLayout() {
		bottomLayout.setVisibility(View.VISIBLE);
	}

	public void hideBottomNotNotice() {
		bottomLayout.setVisibility(View.GONE);
	}

	public void showBottomHadNotice() {
		bottomLayout.setVisibility(View.VISIBLE);
		updateFeed(false);
	}

	public void justShowBottomHadNotice() {
		showBottomHadNotice();
	}

	/** Refreshes the unread count on the conversation tab. */
	@Override
	public void update(boolean check) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int count = BaseChatCache.getAllUnreadCount();
				converNoticeTv.setText(count > 99 ? "99+" : String.valueOf(count));
				converNoticeTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Shows the mark on the feed tab while colleagues have new posts or there are unread feed
	 * messages; new posts have the feed tab reload them when it shows.
	 */
	@Override
	public void updateFeed(boolean scrollTo) {
		if (FeedCache.getInstance().isFeedNoticeShow) {
			GlobalData.IS_NEED_CHECK_REFRESH_FEED = true;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				feedNoticeView.setVisibility(FeedCache.getInstance().isFeedNoticeShow
						|| FeedCache.getInstance().getAllMyUnreadCount() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tabManager != null) {
			tabManager.dispatchResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (tabManager != null) {
			tabManager.dispatchPause(isFinishing());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (tabManager != null) {
			tabManager.dispatchStop();
		}
	}

	@Override
	protected void onDestroy() {
		if (tabManager != null) {
			tabManager.dispatchDestroy(isFinishing());
		}
		if (instance == this) {
			instance = null;
			BaseChatCache.iMainNotice = null;
		}
		super.onDestroy();
	}

	/** Tab screens start screens through this activity; their results go back to the tab shown. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity current = tabManager.getCurrentActivity();
		if (current instanceof CoreActivity) {
			((CoreActivity) current).onActivityResult(requestCode, resultCode, data);
		}
	}
}
