/*
 * Shows a web page from the intent extras in a WebView under a skinned title bar, with a progress
 * ring and a title taken from the intent or the page. The step counter rises on each link followed
 * and falls on each back step, and the close button is shown only while it is non-zero.
 * MyChromeClient moves fullscreen content into videoFullFry and back, tracking it in myView and
 * myCallBack, which onPause, onBackPressed and onDestroy also read. The lifecycle callbacks pause,
 * resume and destroy the WebView.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.custom.progressbar.RoundProgressBar;
import com.ixvitro.bossmailQNew.skin.SkinManager;

import java.lang.reflect.Method;

public class BqPublicWebActivity extends CoreActivity {
	public static final String INTENT_ARTICLE_TITLE = "article_title";
	public static final String INTENT_ARTICLE_URL = "article_url";

	

	private WebView webView;
	private WebSettings webSettings;
	private WebChromeClient chromeClient;

	private RelativeLayout titleLayout;
	private Button leftBtn,rightBtn;
	private TextView titleTv;
	private RoundProgressBar loadProgress;
	private FrameLayout chatContentLayout,videoFullFry;
	private LinearLayout chatTitleLayout;
	
	
	/**
	 * intentTitle is cleared by the first onReceivedTitle, so the intent title stays up for the
	 * first page only.
	 */
	private String url, intentTitle;
	/**
	 * Counts in-page navigations made through shouldOverrideUrlLoading, minus back steps. The
	 * close button is shown only while it is non-zero. It is saved with the instance state and
	 * restored together with the history.
	 */
	private int step=0;
	/**
	 * Holds the last page title received; onProgressChanged shows the URL only while both this and
	 * intentTitle are empty.
	 */
	private String webTitle="";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		url = getIntent().getStringExtra(INTENT_ARTICLE_URL);
		setContentView(R.layout.bq_article_web);

		// findView must run first because initSetting configures webView; the clients are attached
		// before initContent starts the load.
		findView();
		initSetting();
		initListener();
		initContent();

		// On recreation the saved history and step are restored, so the close button matches the
		// restored page depth.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
			step = savedInstanceState.getInt("step", 0);
			showRightBtn(step);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myView is non-null only while fullscreen content is shown; hiding it puts the WebView
		// back before it is destroyed.
		if(myView!=null)
			chromeClient.onHideCustomView();
		if (webView != null) {
			// webView is set to null afterwards, and onPause and onResume check for that before
			// calling into it.
			videoFullFry.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The back/forward list and the step counter are saved together so doOnCreate can restore
		// both.
		webView.saveState(outState);
		outState.putInt("step", step);
	}

	private void destory() {

		finish();
	}

	private void findView() {
		
		chatTitleLayout=(LinearLayout)findViewById(R.id.chatTitleLayout);
		titleLayout = (RelativeLayout) findViewById(R.id.iphoneTitlebarLayout);
		titleTv = (TextView) findViewById(R.id.iphoneCenterTv);
		leftBtn = (Button) findViewById(R.id.iphoneLeftBtn);
		rightBtn = (Button) findViewById(R.id.iphoneRightBtn);

		loadProgress = (RoundProgressBar) findViewById(R.id.loadProgress);
		chatContentLayout=(FrameLayout)findViewById(R.id.chatContentLayout);
		videoFullFry=(FrameLayout)findViewById(R.id.videoFullFry);
		webView = (WebView) findViewById(R.id.webView);
		

		leftBtn.setVisibility(View.VISIBLE);
		titleTv.setVisibility(View.VISIBLE);
		loadProgress.setVisibility(View.VISIBLE);
		intentTitle = getIntent().getStringExtra(INTENT_ARTICLE_TITLE);
		if (intentTitle != null && intentTitle.length() > 0) {
			titleTv.setText(intentTitle);
		} else {
			titleTv.setText("");
		}
		titleLayout.setBackgroundResource(SkinManager.getInstance().getiSkin().getTitleBarBg());

	}

	private void initSetting() {

		chromeClient = new MyChromeClient();
		webSettings = webView.getSettings();
		// Network images stay blocked until onPageFinished unblocks them, so the first page's text
		// loads before its images.
		webSettings.setBlockNetworkImage(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadWithOverviewMode(true);
	
		webSettings.setDatabaseEnabled(true);
		final String dbPath = getApplicationContext().getDir(
				"database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dbPath);
		webSettings.setDomStorageEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// This later call sets the final value to true, replacing the false set above.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		
		 // With the WebView focused, a back key press steps back in history and decrements step,
		 // or finishes when there is no history; returning true consumes the key. Example: after
		 // two links step is 2, and one back press makes it 1, leaving close visible.
		 webView.setOnKeyListener(new View.OnKeyListener() 
		    {
		        @Override
		        public boolean onKey(View v, int keyCode, KeyEvent event) 
		        {
		            if (event.getAction() == KeyEvent.ACTION_DOWN)
		            {
		                if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		                {
		                    webView.goBack();
		                    step--;
		    				showRightBtn(step);
		                    return true;
		                }else if(keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack())
		                   { destory();
		                    return true;
		                   }
		            }
		            return false;
		        }
		    });


		webView.setWebChromeClient(chromeClient);

		// 设置WebViewClient类
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				step++;
				showRightBtn(step);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Unblocks images and loads once the first page finishes; nothing blocks them
				// again later.
				webSettings.setBlockNetworkImage(false);
				webSettings.setBlockNetworkLoads(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			
			}
			
		});

	}

	
	
    
	@Override
	protected void onPause() {
		super.onPause();
		
		 // Leaves fullscreen before pausing; this is a no-op when nothing is shown.
		 chromeClient.onHideCustomView();
		
		if (webView != null) {
			try {
				// Looks up the public onPause() of the WebView. If the method
				// is absent or the call fails, the error is only printed.
				Method onPauseMethod = webView.getClass().getMethod("onPause");
				onPauseMethod.setAccessible(true);
				onPauseMethod.invoke(webView, (Object[]) null);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			try {
				// Resumes the WebView through the same reflective lookup used in onPause.
				webView.getClass().getMethod("onResume").invoke(webView,(Object[]) null);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		
	
		
	}

	
	/**
	 * Set while fullscreen content is shown and read by onPause, onBackPressed and onDestroy.
	 */
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	
	 public class MyChromeClient extends WebChromeClient{

	
	
	      public void onReceivedTitle(WebView view, String title) {
	    	  super.onReceivedTitle(view, title);
	    	 
	    	  // When the screen was opened with a title, the first page title is only stored and
	    	  // intentTitle is cleared, so later titles reach the bar. Example: opened as "News",
	    	  // the bar keeps "News" for the first page and then shows the next page's title.
	    	  if(intentTitle!=null&&intentTitle.length()>=1){
	    		  intentTitle=null;
	    		  webTitle=title;
	    		
	    	  }else{
	    		    webTitle=title;
	    		  titleTv.setText(title);
	    	  }
	    	  
	      } 
	      
	      
	      public void onProgressChanged(WebView view, int progress) {
	    	  super.onProgressChanged(view, progress);
	  		// Below 100 the ring shows progress; at 100 it is hidden, and the URL becomes the
	  		// title if no title exists yet.
	  		if (progress < 100) {		
				loadProgress.setVisibility(View.VISIBLE);
				loadProgress.setProgress(progress);
			} else {
				
				loadProgress.setVisibility(View.GONE);
				if((intentTitle==null||intentTitle.length()<1)&&webTitle.length()<1){
			    	  titleTv.setText(view.getUrl());
			    	  }
			}
	      }

	     
	     @Override
	     public void onShowCustomView(View view, CustomViewCallback callback) {
	    
	         // A second request while one view is active is declined at once through its callback.
	         if (myCallBack != null) {
	             callback.onCustomViewHidden();
	             return;
	         }
	         
	         // The WebView and title bar give way so the custom view fills videoFullFry.
	         chatContentLayout.removeView(webView);	   
	         chatTitleLayout.setVisibility(View.GONE);
	         videoFullFry.addView(view);  
	         myView = view;
	         myCallBack = callback;

	         chromeClient = this;
	     }
	     

	     @Override
	     public void onHideCustomView() {
	 	
	         // Returning when nothing is shown makes repeated calls harmless.
	         if (myView == null)
	             return;
	         
	         videoFullFry.removeView(myView);
	         myView = null;
	         // Restores the WebView and title bar, then notifies the callback once and clears it.
	         chatContentLayout.addView(webView);
	         chatTitleLayout.setVisibility(View.VISIBLE);
	         if (myCallBack != null) {
	             myCallBack.onCustomViewHidden();
	            
	             myCallBack = null;
	         }
	     }

	     @Override
	     public View getVideoLoadingProgressView() {
	         FrameLayout frameLayout = new FrameLayout(BqPublicWebActivity.this);
	         // -1 is MATCH_PARENT in both dimensions.
	         frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
	         return frameLayout;
	     }
	     
	    
	     public boolean onConsoleMessage(ConsoleMessage cm) {
	         // Forwards page console output to logcat with its source and line.
	         Log.d("ZR", cm.message() + " at " 
	          + cm.sourceId() + ":" + cm.lineNumber()); 
	         return super.onConsoleMessage(cm);
	     }
	     
	         

	     
	 }
	 

	 @Override
		public void onBackPressed() {	
			// Back first leaves fullscreen content; only without it does the default back handling
			// run.
			if (myView == null) {					
				super.onBackPressed();
				}else{
					chromeClient.onHideCustomView();}	
		}

	private void initListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same rule as the back key: step back through history if possible, otherwise
				// finish.
				if (webView.canGoBack()) {
					webView.goBack();
					step--;
					showRightBtn(step);
				} else {
					destory();
				}
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				destory();
			
			}
		});

	}

	private void initContent() {
		webView.loadUrl(url);
	}
	
	/**
	 * INVISIBLE keeps the button's space in the title bar; any non-zero step shows it.
	 */
	private void showRightBtn(int step){
		if(step==0){
			rightBtn.setVisibility(View.INVISIBLE);
			
		}else{
			rightBtn.setVisibility(View.VISIBLE);
		}
		
	}

	

}
