/*
 * Shows a help page in a WebView under the shared title bar, whose background comes from the
 * current skin. The left button is relabelled as a back button and closes the screen, and the
 * right button is hidden but keeps its space in the layout.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

import org.apache.log4j.Logger;

public class HelpActivity extends CoreActivity {
	private Logger logger = Logger.getLogger("");
	private Button leftBtn;
	private Button rightBtn;
	private TextView titleName;
	private RelativeLayout titleLayout;
	private WebView helpWeb;
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("HelpActivity.class...OnCreate()");
		setContentView(R.layout.help);
		Init();
	}
	private void Init() {
		leftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView)findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.help);
		rightBtn.setVisibility(View.INVISIBLE);
		helpWeb = (WebView) findViewById(R.id.help_webView);
		// A single-column layout reflows the page to the screen width, so the text reads without
		// horizontal scrolling.
		helpWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		helpWeb.loadUrl("https://www.mailapp.example/android_help.html");
		helpWeb.getSettings().setJavaScriptEnabled(true);
		// Going back only finishes this screen and sets no result.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
