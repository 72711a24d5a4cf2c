/*
 * Lets the user pick one of three skins: 0 blue, 1 green, 2 pink. The stored choice lives in
 * SystemSetting.skinSet. On open, loadSetting marks the current choice. A tap stores the new
 * value, has the inherited skinManager switch skins, moves the check marker, and recolours the
 * title bar from the now-active skin.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

/**
 * 皮肤设置界面
 */
public class SkinSettingActivity extends CoreActivity {

	private Button leftBtn;
	private TextView titleName;
	private Button rightBtn;
	private RelativeLayout titleLayout;

	/**
	 * Each colour has a tile view and a separate marker view; only the marker of the active skin
	 * is visible.
	 */
	public ImageView blueSkin;

	public ImageView greenSkin;

	public ImageView pinkSkin;

	public ImageView blueSkinSelect;

	public ImageView greenSkinSelect;

	public ImageView pinkSkinSelect;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.skin_setting);
		initView();
		initListener();
	}
	
	private void initView(){
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.skin_setting);
		rightBtn.setVisibility(View.INVISIBLE);

		blueSkin = (ImageView) findViewById(R.id.skin_setting_blue);
		blueSkinSelect = (ImageView) findViewById(R.id.skin_setting_blue_select);

		greenSkin = (ImageView) findViewById(R.id.skin_setting_green);
		greenSkinSelect = (ImageView) findViewById(R.id.skin_setting_green_select);

		pinkSkin = (ImageView) findViewById(R.id.skin_setting_pink);
		pinkSkinSelect = (ImageView) findViewById(R.id.skin_setting_pink_select);
		
		// The marker views must already be found before this call. The title bar is coloured after
		// it, from the skin that is currently active.
		loadSetting();

		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	private void initListener(){
		leftBtn.setOnClickListener(skinSetListener);

		blueSkin.setOnClickListener(skinSetListener);
		greenSkin.setOnClickListener(skinSetListener);
		pinkSkin.setOnClickListener(skinSetListener);
	}
	
	/**
	 * 加载当前皮肤设置
	 */
	private void loadSetting() {
		// Only the selected marker gets the checked background, and the other two are hidden. Any
		// value other than 0, 1 or 2 leaves all markers as the layout defines them.
		if (SystemSetting.getInstance().skinSet == 0) {
			blueSkinSelect.setBackgroundResource(R.drawable.skin_choose_clicked);
			greenSkinSelect.setVisibility(View.INVISIBLE);
			pinkSkinSelect.setVisibility(View.INVISIBLE);
		}else if (SystemSetting.getInstance().skinSet == 1) {
			greenSkinSelect.setBackgroundResource(R.drawable.skin_choose_clicked);
			blueSkinSelect.setVisibility(View.INVISIBLE);
			pinkSkinSelect.setVisibility(View.INVISIBLE);
		}else if (SystemSetting.getInstance().skinSet == 2) {
			pinkSkinSelect.setBackgroundResource(R.drawable.skin_choose_clicked);
			blueSkinSelect.setVisibility(View.INVISIBLE);
			greenSkinSelect.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shared by the back button and the three tiles; the tiles differ only in the stored value and
	 * which marker is shown.
	 */
	private View.OnClickListener skinSetListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.skin_setting_blue:
				SystemSetting.getInstance().setSkinSet(0);
				skinManager.changeToOtherSkin();
				// The marker is made visible again because loadSetting may have hidden it when
				// another skin was active on open.
				blueSkinSelect.setVisibility(View.VISIBLE);
				blueSkinSelect.setBackgroundResource(R.drawable.skin_choose_clicked);
				greenSkinSelect.setVisibility(View.INVISIBLE);
				pinkSkinSelect.setVisibility(View.INVISIBLE);
				break;
			case R.id.skin_setting_green:
				SystemSetting.getInstance().setSkinSet(1);
				skinManager.changeToOtherSkin();
				greenSkinSelect.setVisibility(View.VISIBLE);
				greenSkinSelect.setBackgroundResource(R.drawable.skin_choose_clicked);
				blueSkinSelect.setVisibility(View.INVISIBLE);
				pinkSkinSelect.setVisibility(View.INVISIBLE);
				break;
			case R.id.skin_setting_pink:
				SystemSetting.getInstance().setSkinSet(2);
				skinManager.changeToOtherSkin();
				pinkSkinSelect.setVisibility(View.VISIBLE);
				pinkSkinSelect.setBackgroundResource(R.drawable.skin_choose_clicked);
				blueSkinSelect.setVisibility(View.INVISIBLE);
				greenSkinSelect.setVisibility(View.INVISIBLE);
				break;
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			}
			// Runs after every click, including back, so the title bar matches the skin that
			// skinManager now reports.
			titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		}
	};

}
