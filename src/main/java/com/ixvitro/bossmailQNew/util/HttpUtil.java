/*
 * Wraps the app's HTTP traffic: a connectivity check, two request paths that parse a JSON reply
 * with ret, msg and data into a BindResponse, and an image download saved as a PNG file.
 * requestUrl goes through sendRequest, which checks the network via GlobalData.globalContext,
 * sends a POST by HttpURLConnection and reads the body through readData; each failure there
 * becomes a RuntimeException with a short message. requestWithPost uses a fresh Apache
 * DefaultHttpClient with a form body and reports failure only through the returned BindResponse.
 * downloadHttpImageToPng pulls bytes through getHttpInputStream, which yields null instead of
 * throwing.
 */
package com.ixvitro.bossmailQNew.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixvitro.bossmailQNew.activity.bind.BindResponse;
import com.ixvitro.bossmailQNew.data.GlobalData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Milliseconds, so 30 s. sendRequest and getHttpInputStream use it for both connect and
	 * socket reads.
	 */
	public static final int CONNECTION_TIMEOUT = 30000; // 超时时间

	/**
	 * 判断网络是否联接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context or no active network both give false; only a present NetworkInfo decides,
		// through its isAvailable flag.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 发送请求
	 * 
	 * @param request
	 * @return
	 */
	private static String sendRequest(HttpRequest request) {
		String result = null;
		// Runs before any I/O, so with no network or a null GlobalData.globalContext the caller
		// gets this RuntimeException and no connection is opened.
		if (!isNetworkConnected(GlobalData.globalContext)) {
			throw new RuntimeException("网络异常，请检查网络设置！");
		}
		try {
			HashMap<String, String> paramsMap = request.getParamsMap(); // 得到参数
			String requestUrl = request.getRequestUrl(); // 得到url
			Set<String> keys = paramsMap.keySet();
			for (String key : keys) {
				requestUrl += "&" + key + "=" + paramsMap.get(key);
			}
			System.out.println(requestUrl);

			URL url = new URL(requestUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// The request is a POST with no body; every parameter travels in the URL built above.
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			// Both the connect phase and reading the response are bounded.
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(CONNECTION_TIMEOUT);
			conn.connect();

			// Only status 200 is read; any other code is logged and fails the call.
			if (conn.getResponseCode() == 200) {
				result = readData(conn.getInputStream(), "utf-8");

			} else {
				Log.e("getResponseCode()", conn.getResponseCode() + "");
				throw new RuntimeException("请求url失败");
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException("未知url");
		} catch (SocketTimeoutException e) {
			// Listed before the IOException catch because SocketTimeoutException is a subclass of
			// it; the reverse order would not compile.
			e.printStackTrace();
			throw new RuntimeException("连接超时");
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("通讯异常");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("数据异常");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("未知异常");
		}
		return result;
	}

	/** 读取数据 */
	private static String readData(InputStream inSream, String charsetName)
			throws Exception {
		// The whole body is buffered and decoded once at the end, so a multibyte UTF-8 character
		// split across two 1024-byte reads still decodes correctly; inSream is closed here and
		// cannot be reused by the caller.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inSream.close();
		return new String(data, charsetName);
	}

	/**
	 * 请求服务器
	 * 
	 * @param url
	 * @return 0为成功 非0失败
	 */
	public static int requestUrl(String url) {
		BindResponse bindResponse = new BindResponse();
		HttpRequest request = new HttpRequest();
		request.setRequestUrl(url);
		// sendRequest throws on network or HTTP failure and nothing here catches it, so callers
		// must handle RuntimeException.
		String response = sendRequest(request);
		Log.e("response:", response);
		JSONObject json = null;
		// ret and msg are set before data is read, so a reply without a data key still returns its
		// ret; the JSONException is only printed.
		try {
			json = new JSONObject(response);
			bindResponse.setRet(json.getInt("ret"));
			bindResponse.setMsg(json.getString("msg"));
			String data = json.getString("data");
			if (data != null) {
				bindResponse.setData(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("requestUrl:", bindResponse.toString());
		return bindResponse.getRet();
	}

	/**
	 * 发送请求
	 * 
	 * @param infos :type==0,BindTel id=, mobile=, ochecksum=, pcode=, org_id= type==1,CancelBindTel
	 *             id=, mobile=, ochecksum=, pcode=, org_id= type==2,VerifyCode id=,403数字验证码, mobile=,
	 *             ochecksum=,pcode=,org_id= type==3,BindEmail id=, email=邮箱, ochecksum=, pcode=, org_id= type
	 *             == 4,CancelBindEmail id=, email=邮箱, ochecksum=, pcode= type == 5,BindMobileStatus id=,
	 *             mobile=, ochecksum=, pcode=, org_id= type == 6,检测邮箱状态 email=, ochecksum=, pcode=, org_id=
	 */
	public static BindResponse requestWithPost(int type, String url,	HashMap<String, String> infos) {
		BindResponse bindResponse = new BindResponse();
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Fields per type: 1 adds auth_code first; every type sends id, org_id, ochecksum, pcode
		// and user_id; types 0 and 1 add mobile; types 2 and 5 send neither mobile nor email; any
		// other type adds email. E.g. type 3 sends id, email, org_id, ochecksum, pcode, user_id.
		if (type == 1) { // 服务器对cancelmobile还需要有个auth_code
			params.add(new BasicNameValuePair("auth_code", infos.get("auth_code")));
		}
		params.add(new BasicNameValuePair("id", infos.get("id")));
		if (type == 0 || type == 1 || type == 2) { // 手机号操作
			if (type != 2) {
				params.add(new BasicNameValuePair("mobile", infos.get("mobile")));
			}
		} else if (type != 5){// 邮箱操作
			params.add(new BasicNameValuePair("email", infos.get("email")));
		}
		params.add(new BasicNameValuePair("org_id", infos.get("org_id")));
		params.add(new BasicNameValuePair("ochecksum", infos.get("ochecksum")));
		params.add(new BasicNameValuePair("pcode", infos.get("pcode")));
		params.add(new BasicNameValuePair("user_id", infos.get("user_id")));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpPost);
			Log.e("httpResponse:",httpResponse.getStatusLine().getStatusCode()+"");
			// On any non-200 status the BindResponse comes back with nothing set by this method,
			// so its fields are not a server answer.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {// 请求和响应都成功了
				String response = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json;
				try {
					json = new JSONObject(response);
					bindResponse.setRet(json.getInt("ret"));
					bindResponse.setMsg(json.getString("msg"));
					String data = json.getString("data");
					if (data != null) {
						bindResponse.setData(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Transport failures reach the caller only as a null msg; no exception escapes.
			bindResponse.setMsg(null);
		} catch (IOException e) {
			e.printStackTrace();
			bindResponse.setMsg(null);
		} finally {
			// Runs on every path, so each call's client and its connections are released; a new
			// client is built per call.
			httpClient.getConnectionManager().shutdown();
		}
		return bindResponse;
	}
	
	public static void clearCookies(){
	}
	
    /**下载图片，网络直接保存独立文件，非缓存
     * @param filePath 完整的文件名
     * @param httpStrUrl 图片地址
     * */
	public static boolean downloadHttpImageToPng(final String filePath,final String httpStrUrl){
    	// A null stream covers both a non-200 reply and any exception inside getHttpInputStream.
    	InputStream iStream = getHttpInputStream(httpStrUrl);
    	if(iStream == null)//得不到网络数据
    		return false;
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	Bitmap bitmap = null;
    	try{
    		//将输入流转换成字节数组再解码
    		int len = 0;
    		byte[] temp = new byte[1024];
    		while((len = iStream.read(temp))!=-1){
    			baos.write(temp, 0, len);
    		}
    		byte[] byteData = baos.toByteArray();
    		// The bytes are buffered first because decodeByteArray needs the complete image; it
    		// returns null for data it cannot decode, which ends in false below.
    		bitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
    	}catch (IOException e) {
			e.printStackTrace();
		}
    	finally{//释放资源
    		try {
    			baos.close();
    			if(iStream!=null){
    				iStream.close();
    			}
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	if(bitmap != null){
    		File file = new File(filePath);
        	FileOutputStream fileOutputStream = null;
        	boolean result = false;
        	try {
				// Creates or overwrites the file at filePath; if it cannot be opened, result stays
				// false.
				fileOutputStream = new FileOutputStream(file);
				// PNG is lossless, so the encoder ignores the quality value 100.
				// result reflects what compress reports.
				result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
        	// Recycled on every path after writing, since the bitmap is not returned and its
        	// pixels are not needed again.
        	bitmap.recycle();//释放资源
        	return result;
    	}else{
    		return false;
    	}
    }
	/**获取网络图片的输入流
	 * @param httpStrUrl 要素 http:// s  且网址完整
	 * */
	private static InputStream getHttpInputStream(final String httpStrUrl){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(httpStrUrl);
		HttpParams httpParams = httpClient.getParams();
		httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter("http.socket.timeout",CONNECTION_TIMEOUT);
		InputStream istream = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Only a 200 reply yields a stream; other statuses and every swallowed exception leave
			// the result null, and the client is not shut down here, so the returned stream stays
			// tied to its live connection.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				istream = httpResponse.getEntity().getContent();
			}
		} catch (Exception e) {
		}
		return istream;
	}
}
