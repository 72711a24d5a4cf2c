/*
 * Finds the device's position and lets the user send it back to the calling screen. doOnCreate
 * attaches a GetLocationHandler to the shared MyLocationListener, starts locating and starts a
 * six-second Timer, and whichever arrives first decides the path. Message 10 cancels the timer,
 * copies the fix into a PositionInfo and shows it on the map. Message 11 from the timer stops
 * locating and offers a retry dialog. The send button stays disabled until a fix has been shown,
 * so a RESULT_OK result always carries a PositionInfo. Back and the dialog's cancel return
 * RESULT_CANCELED, and onDestroy detaches the handler, the map listeners and the timer.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.location.MyLocationListener;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.GaodeMapUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 地理位置获取
 */
public class GetLocationActivity extends CoreActivity implements
		AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter {

	/**
	 * This is the extra key under which the send button returns the PositionInfo in the result
	 * Intent.
	 */
	public static final String KEY_EXTRA_POSITION = "position_info";

	public static final String TAG = "GetLocationActivity";

	private MapView mMapView = null;

	private Marker marker;

	private LatLonPoint latLonPoint;

	private Handler handler;

	private Timer timer;

	private ZzyDialog dialog;

	private RelativeLayout titleLayout;

	private TextView titleTV;

	private Button rightBtn, backBtn;

	private RelativeLayout hintLayout;

	private AMap aMap;

	private PositionInfo positionInfo;

	/**
	 * This is how long to wait for a fix, in milliseconds: 1000 * 6 = 6000, which is six seconds.
	 * It is used for the first attempt and for every retry.
	 */
	private static final int TIME_LIMIT = 1000 * 6;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.get_location_layout);
		
		initView();// 初始化控件

		initListener();// 初始化监听器

		// The MapView must be passed the activity's lifecycle calls, and onPause, onResume and
		// onDestroy below forward the rest.
		mMapView.onCreate(savedInstanceState);// 此方法必须重写

		// 创建处理定位结果的Handler
		handler = new GetLocationHandler();
		// The handler is created on the UI thread, so a message sent to it from the Timer's
		// background thread is handled on the UI thread, where the views may be changed.
		MyLocationListener.getInstance().setmHandler(handler, 1);
		MyLocationListener.getInstance().startLocation();// 开始定位
		timer = new Timer();
		// 6秒后未收到定位，发出Handler
		timer.schedule(new TimeLimitTask(), TIME_LIMIT);

	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		rightBtn.setOnClickListener(btnOnClickListener);
		backBtn.setOnClickListener(btnOnClickListener);
		// The button is disabled here as well as in initView; showLocation is the only place that
		// enables it.
		rightBtn.setClickable(false);
		rightBtn.setEnabled(false);
	}

	private void initSkin() {
		titleLayout
				.setBackgroundResource(SkinManager.getInstance().getiSkin()
						.getTitleBarBg());// 标题栏背景
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleTV = (TextView) findViewById(R.id.common_titlebar_titleName);
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleTV.setText(R.string.my_location);
		backBtn.setText(R.string.back);
		rightBtn.setText(R.string.send);
		rightBtn.setBackgroundDrawable(null);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setClickable(false);
		rightBtn.setEnabled(false);
		hintLayout = (RelativeLayout) findViewById(R.id.progress_hint_rl);
		hintLayout.setVisibility(View.VISIBLE);
		mMapView = (MapView) findViewById(R.id.map);
		// The map stays hidden behind the progress hint until showLocation receives the first fix.
		mMapView.setVisibility(View.GONE);
		dialog = new ZzyDialog(GetLocationActivity.this);
		dialog.setContentText(R.string.get_location_fail_try_again);
		dialog.setConfirmText(R.string.try_again_get_location);
		dialog.setCancelText(R.string.cancel);
		dialog.setCancelBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetLocationActivity.this.setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		dialog.setConfirmBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyLocationListener.getInstance().startLocation();// 开始定位
				dialog.dismiss();
				// A cancelled java.util.Timer cannot schedule again, so each retry cancels the old
				// timer and creates a new one for a fresh six-second window.
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimeLimitTask(), TIME_LIMIT);// 6秒后未收到定位，发出Handler
			}
		});
		initSkin();
	}

	private void showLocation() {
		System.out.println("显示地图");
		hintLayout.setVisibility(View.GONE);
		mMapView.setVisibility(View.VISIBLE);
		// PositionInfo holds these values as strings, so they are parsed back here. zoomsize is
		// always set to "16", which gives zoom level 16.
		double lat = Double.valueOf(positionInfo.latitude);
		double lon = Double.valueOf(positionInfo.longitude);
		int zoom = Integer.valueOf(positionInfo.zoomsize);
		String locationStr = positionInfo.locationStr;
		latLonPoint = new LatLonPoint(lat, lon);
		// The map, marker and listeners are set up only on the first location. Later locations
		// only move the camera and the marker and update the marker's address.
		if (aMap == null) {
			aMap = mMapView.getMap();
			marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_marka))
					.snippet(locationStr));
			setUpMap();
		}

		aMap.setMapType(1);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				GaodeMapUtil.convertToLatLng(latLonPoint), zoom));
		marker.setPosition(GaodeMapUtil.convertToLatLng(latLonPoint));
		marker.setSnippet(locationStr);
		// Calling showInfoWindow on a window that is already open rebuilds it through
		// getInfoWindow, so the updated address appears.
		if (marker.isInfoWindowShown()) {
			marker.showInfoWindow();
		}
		rightBtn.setClickable(true);
		rightBtn.setEnabled(true);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);// 设置地图加载完成监听
		aMap.setOnMarkerClickListener(this);// 设置点击标记监听
		aMap.setInfoWindowAdapter(this);// 设置信息窗口适配器
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here is enough, because getInfoWindow supplies the whole window view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_location_marker_window, null);
		// The renderer uses the activity's own marker, which is the only marker this screen adds.
		render(this.marker, infoWindow);
		return infoWindow;
	}

	public void render(Marker marker, View view) {
		String lacStr = marker.getSnippet();
		TextView tv = (TextView) view.findViewById(R.id.snippet);
		tv.setText(lacStr);
	}

	/**
	 * 方法必须重写
	 */
	protected void onDestroy() {
		// 移除定位Handler
		MyLocationListener.getInstance().clearmHandler();
		// Background drawables are detached from their views and the view tree is emptied before
		// the map itself is destroyed.
		unbindDrawables(mMapView);
		mMapView.removeAllViews();
		mMapView.onDestroy();
		if (marker != null) {
			marker.destroy();
		}
		marker = null;
		if (aMap != null) {
			aMap.setOnMapLoadedListener(null);// 移除地图加载完成监听
			aMap.setOnMarkerClickListener(null);// 移除点击标记监听
			aMap.setInfoWindowAdapter(null);// 移除信息窗口适配器
			aMap.clear();
			aMap = null;
		}
		// 销毁定时器
		timer.cancel();
		System.gc();
		super.onDestroy();
	}

	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView throws on removeAllViews, so those are left alone. Every other group is
		// walked child by child and then emptied.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false lets the map run its default marker-click handling.
		return false;
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	private class TimeLimitTask extends TimerTask {

		@Override
		public void run() {
			// 11 is the timeout case in GetLocationHandler. The message is sent from the Timer's
			// thread, and the handler moves it to the UI thread.
			handler.sendEmptyMessage(11);

		}

	}

	/**
	 * 处理定位结果
	 */
	private class GetLocationHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 10:// 获取位置
				// 1.取消定时器
				timer.cancel();

				// 2.保存位置信息
				positionInfo = new PositionInfo();
				// The fix is copied from the shared listener into a new PositionInfo as strings. A
				// later message 10 replaces this object, so the send button returns the newest
				// fix.
				positionInfo.longitude = MyLocationListener.getInstance()
						.getLontitude() + "";
				positionInfo.latitude = MyLocationListener.getInstance()
						.getLatitude() + "";
				positionInfo.locationStr = MyLocationListener.getInstance()
						.getLocationStr();
				positionInfo.zoomsize = "16";
				Log.d(TAG, "地理位置获取成功 ,PositionInfo=" + positionInfo.toString());
				showLocation();
				break;
			// The timer fired before any fix arrived. Locating is stopped, and the retry dialog
			// lets the user either try again or leave with RESULT_CANCELED.
			case 11:// 位置获取失败(6秒内未获取到Location)
				// 1.停止定位
				MyLocationListener.getInstance().stopLocation();
				// 2.界面提醒
				dialog.show();
				Log.d(TAG, "地理位置获取失败");
				break;

			default:
				break;
			}
		}

	}

	private class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intent;
			switch (id) {
			case R.id.common_titlebar_leftBtn:// 返回
				System.out.println("返回按钮点击");
				GetLocationActivity.this.setResult(Activity.RESULT_CANCELED);// 结束Activity同时，发送回执Activity
				GetLocationActivity.this.finish();
				break;
			case R.id.common_titlebar_rightBtn:// 发送
				System.out.println("发送按钮点击");
				intent = new Intent();
				// positionInfo is non-null here, because this button is enabled only by
				// showLocation, which runs after a fix has been stored.
				intent.putExtra(KEY_EXTRA_POSITION, positionInfo);
				GetLocationActivity.this.setResult(Activity.RESULT_OK, intent);// 结束Activity同时，发送回执Activity
				GetLocationActivity.this.finish();
				break;
			default:
				break;
			}

		}

	}



}
