/*
 * Shows a fixed privacy page in a WebView under a skinned title bar. Its only control, the back
 * button, closes the activity. doOnCreate inflates the layout and then runs initView, initListener
 * and initContent in order. The last step hands the WebView found in the layout to
 * setContentView(WebView), which starts loading the page and configures the view.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixvitro.bossmailQNew.R;

public class PrivacyLicenseActivity extends CoreActivity {

	private Button gobackBtn;
	private RelativeLayout titleLayout;
	private WebView contentWebView;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_privacy_policy_url);
		initView();
		initListener();
		initContent();

	}

	// UI Component
	private void initView() {
		contentWebView = (WebView) findViewById(R.id.affiche_show_content_html_webview);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		gobackBtn.setText(R.string.goback);
		initSkin();
	}

	// UI Listener
	private void initListener() {
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(btnOnClickListener);
	}

	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	// Data Content
	private void initContent() {

		// This calls the WebView overload below, not Activity.setContentView, so the inflated
		// layout stays in place.
		setContentView(contentWebView);
	}

	/**
	 * The load is started first, and the settings are changed afterwards on the same WebView.
	 * LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one, and
	 * only goes to the network when nothing is cached.
	 */
	public void setContentView(WebView webView) {
		webView.setVisibility(View.VISIBLE);
		String url = "https://app-host.example/bq/privacy_h5.html?" + "111";
		webView.loadUrl(url);
		WebSettings webSettings = webView.getSettings();
		webView.getSettings().setJavaScriptEnabled(true);// 设置WebView是否支持使用JavaScript
		webView.getSettings().setUseWideViewPort(true);// 调整图片至适合webview的大小
		webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容重新布局
		webView.getSettings().setBuiltInZoomControls(true); // 显示放大缩小
		webView.getSettings().setDefaultTextEncodingName("utf-8");// 设置默认字符编码
		webView.getSettings().setLoadsImagesAutomatically(true); // 支持自动加载图片
		webSettings.setAppCacheEnabled(true); //设置应用缓存 
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存模式
	}

	// 点击监听
	private class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The listener switches on view id so one instance can serve several buttons. Only the
			// back button is registered with it.
			switch (view.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			}
		}
	}

}
