/*
 * Shows one mail, or the whole inbox, in a WebView after fetching a one-time key pair from the
 * account's server. getMailUrl runs checkOpenKey on a worker thread while a non-cancelable dialog
 * is shown. checkOpenKey builds a signed mail URL and posts a result code to GetKeyHandler on the
 * main thread, which either loads the URL or shows the failure layout. Five seconds after each
 * load, a queued message can trigger one full re-fetch, unless the user has followed a link by
 * then. File uploads requested by the page go through a system chooser, and the pick comes back
 * through onActivityResult to whichever WebView callback is pending.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.HttpUtil;
import com.ixvitro.bossmailQNew.util.MD5;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 在WebView中查看个人邮件
 */
public class ShowMailActivity extends CoreActivity {

	/**加载进度条*/
	private ProgressBar loadProgress;

	/**请求成功*/
	public static final int GET_KEY_VALUE_SUCC = 1;
	/**
	 * Both failure codes are handled identically by GetKeyHandler: the error view is shown and the
	 * WebView is hidden.
	 */
	public static final int GET_KEY_VALUE_FAILED = 2;
	public static final int GET_KEY_VALUE_ERROR = 3;
	public static final int WEBVIEW_IS_NEED_RELOAD = 4;
	/**WebView文件选取的请求码*/
	public static final int WEBVIEW_CHOOSE_FILE = 5;
	/**邮件contentWeb*/
	private WebView mailWeb;
	/**获取公钥失败的布局*/
	private RelativeLayout getKeyFailedView;
	/**邮件地址*/
	private String mailUrl = "";
	/**网络请求地址*/
	private String getKeyUrl = "";
	/**重新加载Web*/
	private boolean isReload = true;
	/**正在加载对话框*/
	private Dialog GetKidDialog;
	/**标题栏返回按钮*/
	private Button gobackBtn;
	/**按钮点击监听器*/
	private BtnOnClickListener btnListener;
	/**处理获取公钥结果和重新加载的消息*/
	private GetKeyHandler handler;
	/**选择文件的回调（单个文件）*/
	private ValueCallback<Uri> mUploadMessage;
	/**选择文件的回调（文件数组）*/
	private ValueCallback<Uri[]> mUploadMessageArr;

	/**邮件夹名称*/
	private String mailbox = "INBOX";
	/**邮件唯一ID*/
	private String xmid = "3232273076.2213710922.0.1376966093.47466.21537";
	/**是否显示收件箱*/
	private boolean isGoToInbox = true;

	private Logger logger = Logger.getLogger("");

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The intent values replace the field defaults whenever an intent exists; a missing
		// boolean extra gives false, so the single-mail URL is used unless the caller asks for the
		// inbox.
		Intent intent = getIntent();
		if(intent != null){
			mailbox = intent.getStringExtra("mail_folder_name");
			xmid = intent.getStringExtra("mail_xmid");
			isGoToInbox = intent.getBooleanExtra("mail_goto_inbox", false);
		}
		setContentView(R.layout.show_mail_layout);
		Init();
	}

	private void Init(){
		// The handler is bound to the main looper so the worker thread in getMailUrl can hand
		// results back for view updates.
		handler = new GetKeyHandler(getMainLooper());
		btnListener = new BtnOnClickListener();
		gobackBtn = (Button) findViewById(R.id.show_mail_goback_btn);
		mailWeb = (WebView) findViewById(R.id.mail_webView);
		getKeyFailedView = (RelativeLayout) findViewById(R.id.getKeyFailed);

		loadProgress = (ProgressBar) findViewById(R.id.webViewloadprogress);

		gobackBtn.setOnClickListener(btnListener);

		// 在本WebView中打开链接,而不是弹出浏览器新窗口
		mailWeb.setWebViewClient(new WebViewClient(){
			// Links open in this same WebView. Clearing isReload here means the pending
			// five-second check will not re-fetch the key and throw away the page the user moved
			// to.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				isReload = false;
				view.loadUrl(url);
				return true;
			}
		});

		// 接收进度加载事件（可选）
		mailWeb.setWebChromeClient(new ShowMailActivity.myWebChromeClient());

		// 添加一个手机网页浏览下载监听器，
		// 当webkit接受到一个需要下载的文件时通知给其注册者
		mailWeb.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Any download the page starts is handed to whatever app handles ACTION_VIEW for
				// that URL.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		getMailUrl();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only picks started by the chooser methods in myWebChromeClient are handled here. On
		// cancel, a missing result or an unresolvable path, every pending callback gets null and
		// both are cleared, so the next chooser request starts with no stale callback.
		if (requestCode == WEBVIEW_CHOOSE_FILE) {

			if (null == mUploadMessage && null == mUploadMessageArr){
				return;
			}
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			if (result == null) {
				if (null != mUploadMessage) {
					mUploadMessage.onReceiveValue(null);
				}
				if (null != mUploadMessageArr) {
					mUploadMessageArr.onReceiveValue(null);
				}
				mUploadMessage = null;
				mUploadMessageArr = null;
				return;
			}
			String path = FileUtil.getPath(ShowMailActivity.this, result);
			logger.info("path:" + path);
			if (TextUtils.isEmpty(path)) {
				if (null != mUploadMessage) {
					mUploadMessage.onReceiveValue(null);
				}
				if (null != mUploadMessageArr) {
					mUploadMessageArr.onReceiveValue(null);
				}
				mUploadMessage = null;
				mUploadMessageArr = null;
				return;
			}
			Uri uri = Uri.fromFile(new File(path));

			// From Lollipop on, the array callback set in onShowFileChooser is answered; older
			// versions answer the single-Uri callback set by openFileChooser.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mUploadMessageArr.onReceiveValue(new Uri[] { uri });
			} else {
				mUploadMessage.onReceiveValue(uri);
			}
			mUploadMessage = null;
			mUploadMessageArr = null;
		}
	}

	/**
	 * 加载URL
	 */
	private void LoadWebView(String url){
		// JavaScript is enabled on every load, and a reload check is queued 5000 ms later.
		mailWeb.getSettings().setJavaScriptEnabled(true);
		mailWeb.loadUrl(url);
		handler.sendEmptyMessageDelayed(WEBVIEW_IS_NEED_RELOAD, 5000);
	}

	/**
	 * Runs on the main looper and turns the worker thread's result codes into view changes. It
	 * also runs the delayed reload check.
	 */
	private class GetKeyHandler extends Handler{

		public GetKeyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GET_KEY_VALUE_SUCC:
					getKeyFailedView.setVisibility(View.GONE);
					mailWeb.setVisibility(View.VISIBLE);
					hideGetKidDialog();
					LoadWebView(mailUrl);
					break;
				case GET_KEY_VALUE_FAILED:
					getKeyFailedView.setVisibility(View.VISIBLE);
					mailWeb.setVisibility(View.GONE);
					hideGetKidDialog();
					break;
				case GET_KEY_VALUE_ERROR:
					getKeyFailedView.setVisibility(View.VISIBLE);
					mailWeb.setVisibility(View.GONE);
					hideGetKidDialog();
					break;
				// isReload starts true and is never set back to true, so at most one automatic
				// re-fetch happens per activity. The second load queues another check, but that
				// check finds isReload false and does nothing.
				case WEBVIEW_IS_NEED_RELOAD:
					if (isReload) {
						getMailUrl();
					}
					isReload = false;
					break;
			}
		}
	}

	/**
	 * @see 请求KID和KVALUE
	 */
	private void checkOpenKey() {
		// Runs on the worker thread with 30-second connect and read timeouts, and ends by posting
		// exactly one result code to the handler.
		getKeyUrl = "http://" + ZzyUtil.getPhpInterfaceUrl(GlobalData.currentAccount.person.domainName) + "/api/openkey/get/id/pm";
		HttpGet get = new HttpGet(getKeyUrl);
		DefaultHttpClient dhttpclient = new DefaultHttpClient();
		HttpParams httpParams = dhttpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		try {
			HttpResponse response = dhttpclient.execute(get);
			int resCode = response.getStatusLine().getStatusCode();
			if (resCode == HttpStatus.SC_OK) {
				String resStr = EntityUtils.toString(response.getEntity());
				// The response is expected to look like {"data":{"kid":...,"kvalue":...}}. If
				// "data" is absent, parseToGetKid throws and the catch below reports ERROR.
				List<String> list = parseToGetKid(resStr);
				if (list != null && list.size() >= 2) {
					if (isGoToInbox) {
						mailUrl = parseToGetAddress_InBox(list);
					}else {
						mailUrl = parseToGetAddress(list);
					}
					handler.sendEmptyMessage(ShowMailActivity.GET_KEY_VALUE_SUCC);
				} else {
					handler.sendEmptyMessage(ShowMailActivity.GET_KEY_VALUE_FAILED);
				}
			} else {
				handler.sendEmptyMessage(ShowMailActivity.GET_KEY_VALUE_FAILED);
			}
		} catch (Exception e) {
			// Any failure, including network timeouts and JSON errors, ends as
			// GET_KEY_VALUE_ERROR. The finally block shuts down the client on every path.
			handler.sendEmptyMessage(ShowMailActivity.GET_KEY_VALUE_ERROR);
		} finally {
			dhttpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Always returns two entries when it returns: kid, then kvalue. Missing keys become empty
	 * strings through optString.
	 */
	private List<String> parseToGetKid(String resStr) throws Exception {
		List<String> list = new ArrayList<String>();
		JSONObject json = new JSONObject(resStr);
		JSONObject json_info = json.optJSONObject("data");
		list.add(json_info.optString("kid"));
		list.add(json_info.optString("kvalue"));
		return list;
	}

	private String parseToGetAddress(List<String> list){
		//密码MD5加密两次、然后根据kid、kvalue生成网络地址
		String pcode = MD5.md5(MD5.md5(GlobalData.currentAccount.singleName) + GlobalData.currentAccount.getMD5Password());
		String URLStr = "http://" +  ZzyUtil.getPhpInterfaceUrl(GlobalData.currentAccount.person.domainName) ;
		URLStr += "/smart/site/readMailFromQ";
		URLStr += "/username/" + GlobalData.currentAccount.singleName;
		URLStr += "/pcode/" + pcode;
		URLStr += "/language/cn";
		// The mailbox is URL-encoded in the path, but the checksum below uses the raw name; the
		// server must hash the decoded value to match.
		URLStr += "/mailbox/" + URLEncoder.encode(mailbox);
		URLStr += "/xmid/" + xmid;
		URLStr += "/openkid/" + list.get(0);
		// kvalue never appears in the URL, only inside the checksum. The checksum is md5 of
		// username, pcode, "cn", mailbox, xmid, kid, kvalue and a fixed suffix, concatenated in
		// that order.
		URLStr += "/checksum/" + MD5.md5(GlobalData.currentAccount.singleName + pcode + "cn" + mailbox + xmid + list.get(0) + list.get(1) + "CHECKSUM_SALT_PLACEHOLDER");
		return URLStr;
	}

	private String parseToGetAddress_InBox(List<String> list){
		//密码MD5加密两次、然后根据kid、kvalue生成网络地址
		String pcode = MD5.md5(MD5.md5(GlobalData.currentAccount.singleName) + GlobalData.currentAccount.getMD5Password());
		String URLStr = "http://" +  ZzyUtil.getPhpInterfaceUrl(GlobalData.currentAccount.person.domainName) ;
		URLStr += "/smart/site/loginBossmailQ";
		URLStr += "/username/" + GlobalData.currentAccount.singleName;
		URLStr += "/pcode/" + pcode;
		URLStr += "/language/cn";
		URLStr += "/openkid/" + list.get(0);
		// Same signing scheme as parseToGetAddress, but mailbox and xmid are left out of both the
		// path and the checksum.
		URLStr += "/checksum/" + MD5.md5(GlobalData.currentAccount.singleName + pcode + "cn" + list.get(0) + list.get(1) + "CHECKSUM_SALT_PLACEHOLDER");
		return URLStr;
	}

	/**
	 * @see 检查公钥并发送
	 */
	private void getMailUrl(){

			// The network call must stay off the main thread. The dialog is shown right after the
			// thread starts and is hidden only by a result message.
			new Thread(new Runnable() {
				@Override
				public void run() {
					checkOpenKey();
				}
			}).start();
			showGetKidDialog();
	}

	/**
	 * @see	显示提示框
	 */
	private void showGetKidDialog(){
		// The dialog is built once and reused, and it cannot be cancelled, so the user waits for a
		// result or leaves with the back button in the title bar.
		if (GetKidDialog == null) {
			GetKidDialog = new Dialog(ShowMailActivity.this, R.style.myDialogTheme);
			View view = getLayoutInflater().inflate(R.layout.menu_refresh_popwin, null);
			TextView meunText = (TextView) view.findViewById(R.id.menuRefreshMesTv);
			meunText.setText(R.string.chat_is_loading);
			GetKidDialog.setContentView(view);
			GetKidDialog.setCancelable(false);
		}
		if (!GetKidDialog.isShowing()) {
			GetKidDialog.show();
		}
	}

	/**
	 * @see	隐藏提示框
	 */
	private void hideGetKidDialog(){
		if(GetKidDialog != null && GetKidDialog.isShowing()){
			GetKidDialog.cancel();
		}
	}

	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.show_mail_goback_btn) {
				ShowMailActivity.this.finish();
			}
		}
	}

	public class myWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// On reaching 100 the bar is reset to 0, so a finished load shows an empty bar instead
			// of a full one.
			loadProgress.setProgress(newProgress);
			if (newProgress == 100) {
				loadProgress.setProgress(0);
			}
		}

		/**
		 * 选择文件
		 * @param AcceptType 可以根据AcceptType作相应的处理
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
			// Each of the three openFileChooser variants stores the single-Uri callback and opens
			// a chooser for any file type. The result returns in onActivityResult under
			// WEBVIEW_CHOOSE_FILE.
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i,ShowMailActivity.this.getResources().getString(R.string.chat_please_select)), WEBVIEW_CHOOSE_FILE);
		}

		/**
		 * 选择文件
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i,ShowMailActivity.this.getResources().getString(R.string.chat_please_select)), WEBVIEW_CHOOSE_FILE);
		}

		/**
		 * 选择文件
		 * @param AcceptType 可以根据AcceptType作相应的处理
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i,ShowMailActivity.this.getResources().getString(R.string.chat_please_select)), WEBVIEW_CHOOSE_FILE);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// A still-pending single-Uri callback is answered with null before the array callback
			// takes over.
			if(mUploadMessage != null){
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessageArr = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// getAcceptTypes()----"" 或者 image/*  或者 *"/*"
			if (fileChooserParams == null || fileChooserParams.getAcceptTypes() == null
					|| fileChooserParams.getAcceptTypes().length <= 0) {
				i.setType("*/*");
			} else {
				i.setType(fileChooserParams.getAcceptTypes()[0]);
				if(fileChooserParams.getAcceptTypes()[0] == null||"".equals(fileChooserParams.getAcceptTypes()[0])){
					i.setType("*/*");
				}
			}

			startActivityForResult(Intent.createChooser(i,ShowMailActivity.this.getResources().getString(R.string.chat_please_select)), WEBVIEW_CHOOSE_FILE);
			// Returning true tells the WebView that this client will deliver the result through
			// filePathCallback.
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the queued reload check and any result still queued, so neither fires after the
		// activity is gone. Cookies are then cleared through HttpUtil.
		handler.removeCallbacksAndMessages(null);
		HttpUtil.clearCookies();
	}
}
