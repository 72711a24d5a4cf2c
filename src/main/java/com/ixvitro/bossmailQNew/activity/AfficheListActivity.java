/*
 * Shows the stored announcements in a list backed by a database cursor and lets the user clear
 * them all. The activity registers with the AfficheNotify singleton on create and unregisters on
 * destroy. A fresh cursor is fetched from AfficheDB and swapped into the adapter on the UI thread
 * in three cases: when announcements are added or deleted, on every resume after the first, and
 * after a clear. refreshAdapter keeps the clear button enabled only while the current cursor has
 * rows. On pause it zeroes the unread count of the local type 18 chat entry and saves the highest
 * announcement id.
 */
package com.ixvitro.bossmailQNew.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.affiche.AfficheListAdapter;
import com.ixvitro.bossmailQNew.activity.affiche.AfficheNotify;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.AfficheAttach;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.AfficheDB;
import com.ixvitro.bossmailQNew.database.BaseChatDB;

import java.util.List;

/**
 * 公告列表
 */
public class AfficheListActivity extends CoreActivity implements AfficheNotify.IAfficheNotify {

	private ListView afficheLv;
	
	private Button backBtn,clearBtn;
	
	private TextView titleTv;
	
	private ViewGroup titleLayout;
	
	private AfficheListAdapter adapter;
	
	private AfficheDB afficheDB;
	
	private Cursor cursor;
	
	/**
	 * Created lazily on the first showConfirmDialog call and reused after that; only its text and
	 * confirm listener are set again on each call.
	 */
	private ZzyDialog delDialog;	//清空公告消息的确认框
	
	/**
	 * Lets onResume skip the requery on the first resume, because initData has just built the
	 * cursor in doOnCreate.
	 */
	private boolean isFirstIn=true;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// initViews must run before initListeners and initData, since both read the view fields it
		// assigns.
		setContentView(R.layout.affiche_list_layout);
		initViews();
		initListeners();
		initData();
		AfficheNotify.getInstance().addIAfficheNotify(this);
	}
	
	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	private void initViews() {
		titleLayout=(ViewGroup) findViewById(R.id.titleLayout);
		titleTv=(TextView) findViewById(R.id.common_titlebar_titleName);
		backBtn=(Button) findViewById(R.id.common_titlebar_leftBtn);
		Button rightBtn=(Button) findViewById(R.id.common_titlebar_rightBtn);
		clearBtn=(Button) findViewById(R.id.contactTabTitleRightIb);
		rightBtn.setVisibility(View.GONE);
		//列表
		afficheLv=(ListView) findViewById(R.id.affichelistLv);
		View noItemView=findViewById(R.id.noItemLayout);
		// The ListView shows this view by itself while the adapter has no rows, so no manual
		// toggle is needed.
		afficheLv.setEmptyView(noItemView);
		//文字内容
		clearBtn.setVisibility(View.VISIBLE);
		clearBtn.setBackgroundResource(R.drawable.titlebar_del_btn_selector);
		backBtn.setText(R.string.goback);
		titleTv.setText(R.string.affiche_chat_msg_manager);
		initSkin();
	}

	private void initData() {
		afficheDB=new AfficheDB();
		cursor=getCursor();
		adapter=new AfficheListAdapter(this, cursor);
		afficheLv.setAdapter(adapter);
		//托管
		startManagingCursor(cursor);
		refreshAdapter();
	}

	/**
	 * 获取公告游标
	 * @return
	 */
	public Cursor getCursor() {
		return afficheDB.getAfficheCursor();
	}
	
	/**
	 * 刷新Adapter
	 */
	public void refreshAdapter() {
		// A null cursor or zero rows disables clearing; with three announcements, getCount() is 3
		// and the button is enabled.
		if(cursor!=null && cursor.getCount()>=1) {
			clearBtn.setEnabled(true);
		}else {
			clearBtn.setEnabled(false);
		}
		adapter.notifyDataSetChanged();
	}

	private void initListeners() {
		ClickListener listener=new ClickListener();
		backBtn.setOnClickListener(listener);
		clearBtn.setOnClickListener(listener);
	}
	
	@Override
	protected void onPause() {
		BaseChatDB baseChatDB=new BaseChatDB();
		// The cached entry is zeroed in memory and then written through BaseChatDB, so the cache
		// and the database both show no unread items.
		BaseChat baseChat=BaseChatCache.getBasechatByLocalType((short) 18);
		baseChat.unReadNum=0;
		baseChatDB.updateUnreadnum(baseChat.id, baseChat.unReadNum);
		long lastMaxId=afficheDB.getLastAfficheId();
		// The largest current announcement id is stored in SystemSetting as the last max id seen
		// when leaving this screen.
		SystemSetting.getInstance().setAfficheLastInMaxId(lastMaxId);
		super.onPause();
	}
	
	/**
	 * 显示清空确认框
	 */
	public void showConfirmDialog() {
		if(delDialog==null) {
			delDialog=new ZzyDialog(this);
			delDialog.setCancelBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delDialog.dismiss();
				}
			});
		}
		delDialog.setContentText(R.string.affiche_confirm_to_clear_all);
		delDialog.setConfirmBtnText(R.string.loginout_dialog_confirm);
		delDialog.setConfirmBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
				//这里进行自定义业务操作开始
				BaseChat baseChat=BaseChatCache.getBasechatByLocalType((short) 18);
				BaseChatCache.deleteBaseChat(baseChat.id);
				BaseChatDB baseChatDB=new BaseChatDB();
				try {
					afficheDB.beginTransaction();
					afficheDB.deleteAllAfficheByState();
					baseChatDB.deleteBaseChatById(baseChat.id);
					afficheDB.setTransactionSuccessful();
				}catch(Exception e) {
					e.printStackTrace();
				}finally {
					afficheDB.endTransaction();
				}
				//这里进行自定义业务操作结束
				cursor=getCursor();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The old cursor is released from activity management before changeCursor
						// replaces it, because CursorAdapter.changeCursor closes the previous
						// cursor.
						stopManagingCursor(adapter.getCursor());
						adapter.changeCursor(cursor);
						refreshAdapter();
					}
				});
			}
		});
		delDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering first stops notifyAddAndDelAffiches from swapping cursors while the
		// activity is being torn down.
		AfficheNotify.getInstance().removeIAfficheNotify(this);
		if(cursor!=null) {
			cursor.close();
		}
		super.onDestroy();
	}

	public class ClickListener  implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int vId=v.getId();
			switch(vId) {
			case R.id.common_titlebar_leftBtn://返回
				finish();
				break;
			case R.id.contactTabTitleRightIb://弹出清空消息提示框
				showConfirmDialog();
				break;
			}
		}
	}

	@Override
	public void notifyAddAndDelAffiches(List<Affiche> affiches, List<Long> affichesId) {
		// Both lists are ignored, so any add or delete triggers a full requery. The swap is posted
		// with runOnUiThread so the adapter is only touched on the UI thread.
		cursor=getCursor();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopManagingCursor(adapter.getCursor());
				adapter.changeCursor(cursor);
				refreshAdapter();
			}
		});
	}

	@Override
	public void notifyAttachDown(AfficheAttach afficheAttach) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requeries when the user comes back to the screen so that changes made elsewhere appear.
		if(!isFirstIn) {
			cursor=getCursor();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stopManagingCursor(adapter.getCursor());
					adapter.changeCursor(cursor);
					refreshAdapter();
				}
			});
		}
		isFirstIn=false;
	}

}
