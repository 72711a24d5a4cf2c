/*
 * Common base for app screens. It adds an exit item to the options menu and sends menu selections
 * to either the settings screen or logout. On resume it repaints the title bar from the current
 * skin, and when the screen is embedded in a parent activity, back moves the task to the
 * background. Subclasses assign titleLayout and rootLayout and override the empty doOnCreate.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.login.LoginOutModel;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

/**
 * 类说明：BOSSMAIL基础的Activity封装口，可以在此类里
 * 实现公共的方法，在子类里可以直接调用
 * 
 */
public class BaseActivity extends CoreActivity {

	public final static int TO_SEARCH_DATA = 10;	//进行“搜索数据”动作
	public final static int TO_SHOW_POPVIEW = 11;	//进行“显示列表”动作
	
	public SearchResultDialog dialog= null;	//动态搜索结果框
	
	public RelativeLayout rootLayout;
	public RelativeLayout titleLayout;
	
	public BaseActivity() {
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
	}

	/**
	 * 正对所有的menu都有退出设置
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 3 is the one onOptionsItemSelected maps to logout and exit; id 2, for settings,
		// is handled there but not added here.
		MenuItem exitMenuItem=menu.add(Menu.NONE, 3, 2, R.string.exit);
		exitMenuItem.setIcon(R.drawable.menu_exit);
		return true;
	}
	
	/**
	 * 根据皮肤设置标题栏背景
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// titleLayout stays null until a subclass assigns it, so screens that never set it skip
		// the repaint.
		if(titleLayout!=null) {
			titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:// 应用设置
			Intent set = new Intent();
			set.setClass(this, SystemSettingActivity.class);
			startActivity(set);
			break;
		case 3:// 退出系统
			LoginOutModel.logOutAndExit(this);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Inside a parent activity, back sends the whole task to the background instead of
		// finishing this child, and GlobalData.isBackPressed records that this happened.
		if(getParent()!=null) {
			GlobalData.isBackPressed=true;
			getParent().moveTaskToBack(true);
		}else {
			super.onBackPressed();
		}
	}
	
	/**
	 * 查看联系人
	 * @param person
	 */
	protected void viewPersonInfo(Person person) {
		// Opens the person's info screen by personId, passing 0 as the third argument.
		ZzyUtil.toPersonInfo(this, person.personId, 0);
	}

}
