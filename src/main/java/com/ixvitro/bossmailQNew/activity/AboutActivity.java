/*
 * Shows the about screen: the version label and a skinned logo, plus rows that go back, check for
 * updates, or open the feedback and help screens. The activity registers with UpdateManage in
 * doOnCreate and unregisters in onDestroy. In between, notifyUpgrade calls toggle the "new
 * version" marker. The marker starts from the stored SystemSetting flag, so it is correct before
 * any notification arrives.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.iupdate.IUpgradeListener;
import com.ixvitro.bossmailQNew.activity.update.UpdateManage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import org.apache.log4j.Logger;

public class AboutActivity extends CoreActivity implements IUpgradeListener {
	
	/**
	 * These are public, static and not final, so other code can change the label's prefix and
	 * suffix before this screen is built.
	 */
	public static String ABOUT_VERSION_HEAD = "Android版V"; 
	public static String ABOUT_VERSION_END = ""; 

	private RelativeLayout titleLayout;

	private Button leftBtn;

	private RelativeLayout checkUpdateLayou;
	
	private RelativeLayout suggest_relativeLay;
	private RelativeLayout help_relativeLay;

	private TextView chechUpdateNewTv;
	
	private TextView aboutVerTv; 
	
	private ImageView logoIv;
	
	private Logger logger = Logger.getLogger("");
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("onCreate...");
		setContentView(R.layout.about);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		aboutVerTv = (TextView) findViewById(R.id.aboutVerTv);
		leftBtn = (Button) findViewById(R.id.about_titlebar_leftBtn);
		checkUpdateLayou = (RelativeLayout) findViewById(R.id.checkUpdateLayou); 
		chechUpdateNewTv = (TextView) findViewById(R.id.checkUpdateNewTv);
		suggest_relativeLay = (RelativeLayout) findViewById(R.id.suggest_relativeLay);
		help_relativeLay = (RelativeLayout) findViewById(R.id.help_relativeLay);
		logoIv = (ImageView) findViewById(R.id.aboutLogoIv);
		logoIv.setImageResource(skinManager.getiSkin().getAboutLogoBg());
		
		
		// The label joins the prefix, GlobalData.ver and the suffix in that order.
		aboutVerTv.setText(ABOUT_VERSION_HEAD+GlobalData.ver+ABOUT_VERSION_END);
		
		
		leftBtn.setOnClickListener(viewClickListener);
		checkUpdateLayou.setOnClickListener(viewClickListener);
		suggest_relativeLay.setOnClickListener(viewClickListener);
		help_relativeLay.setOnClickListener(viewClickListener);
		
		// This is paired with removeListener in onDestroy. Without that, UpdateManage would keep
		// calling into a closed screen.
		UpdateManage.registerListener(this);
		boolean upgrade = SystemSetting.getInstance().isUpgrade();
		setChechUpdateNew(upgrade);
		
	}

	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.about_titlebar_leftBtn:
				finish();//退出
				break;
			case R.id.checkUpdateLayou:
				// A check runs only while IS_ACCOUNT_ONLINE is 0. Any other value shows the
				// offline-login toast instead.
				if (GlobalData.IS_ACCOUNT_ONLINE == 0) {
					// The shared isUpdating flag stops a second check while one is running. It is
					// set before checkUpdate, so a quick second tap gets the "checking" toast.
					if (GlobalData.isUpdating) {
						AndroidUtil.showShortToast(AboutActivity.this,R.string.update_is_checking);
						return;
					}
					// When appContext is null, the tap does nothing: no toast, and the flag is
					// left unchanged.
					if (GlobalData.appContext != null) {//版本更新
						GlobalData.isUpdating = true;
						GlobalData.appContext.checkUpdate(true, false);
					}
				} else {
					AndroidUtil.showShortToast(AboutActivity.this,R.string.offline_login_cue);
				}
				break;
			case R.id.suggest_relativeLay:
				Intent intent = new Intent();
				intent.setClass(AboutActivity.this, FeedBackActivity.class);
				startActivity(intent);
				break;
			case R.id.help_relativeLay:
				Intent helpIntent = new Intent();
				helpIntent.setClass(AboutActivity.this, HelpActivity.class);
				startActivity(helpIntent);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UpdateManage.removeListener(this);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden marker takes no space in the row.
	 */
	private void setChechUpdateNew(boolean isNew){
		if(isNew){
			chechUpdateNewTv.setVisibility(View.VISIBLE);
			
		}else{
			chechUpdateNewTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void notifyUpgrade(final boolean isUpgrade) {
		// Notifications may arrive on any thread, and views may only be changed on the UI thread,
		// so the update is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setChechUpdateNew(isUpgrade);
			}
		});
	}

}
