/*
 * Shows one point on an AMap 2D map, taken from intent extras, with a custom info window that
 * displays the passed location text. doOnCreate builds the title bar and forwards onCreate to the
 * MapView. It then calls init, which reads the coordinates and zoom (with defaults), adds a single
 * marker and animates the camera to it. The activity is its own marker-click, map-loaded and
 * info-window listener, and onDestroy detaches these and clears the map. The MapView's lifecycle
 * calls are forwarded in step with the activity's.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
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
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.GaodeMapUtil;

public class LocationActivity extends CoreActivity implements
        AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter {
    /**
     * Keys for the intent extras read in init. Latitude and longitude must be put as doubles and
     * the zoom as an int, because getDoubleExtra and getIntExtra return their default when the
     * stored type differs.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONTITUDE = "lontitude";
    public static final String LOCATIONSTR = "locationStr";
    public static final String ZOOMSIZE = "zoomsize";

    private RelativeLayout titleLayout;
    private TextView titleTv;
    private Button backBtn, rightBtn;

    private MapView mMapView = null;
    private AMap aMap;
    private Marker marker;

    private LatLonPoint latLonPoint;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.baidu_location_layout);
        initView();
        // initView must run first so mMapView is set, and onCreate must reach the MapView before
        // init calls getMap.
        mMapView.onCreate(savedInstanceState);
        initListener();
        init();
    }

    private void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);

        titleTv.setText(R.string.feed_location_title);
        backBtn.setText(R.string.goback);
        rightBtn.setVisibility(View.GONE);

        mMapView = (MapView) findViewById(R.id.map);

        initSkin();
    }

    private void initSkin() {
        titleLayout.setBackgroundResource(SkinManager.getInstance().getiSkin()
                .getTitleBarBg());

    }

    private void initListener() {
        BtnOnClickListener listener = new BtnOnClickListener();
        backBtn.setOnClickListener(listener);
    }

    private void init() {
        // Missing extras fall back to 24.496 / 118.19 and zoom level 16, so the screen still opens
        // with no data.
        double latitude = getIntent().getDoubleExtra(LATITUDE, 24.496);
        double lontitude = getIntent().getDoubleExtra(LONTITUDE, 118.19);
        int zoomSize = getIntent().getIntExtra(ZOOMSIZE, 16);
        String locationStr = getIntent().getStringExtra(LOCATIONSTR);
        latLonPoint = new LatLonPoint(latitude, lontitude);
        // aMap is null only on the first call, so the marker and listeners are created once per
        // activity instance.
        if (aMap == null) {
            aMap = mMapView.getMap();
            // The marker is added at the initial position; it is moved below, together with the camera.
            // Its snippet is locationStr, which is null when the extra is absent.
            marker = aMap.addMarker(new MarkerOptions()
                    .position(GaodeMapUtil.convertToLatLng(latLonPoint))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_marka))
                    .snippet(locationStr));

            setUpMap();
        }
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // The camera animates to the point from wherever the map starts. zoomSize is passed as the
        // zoom level, so an extra of 16 gives level 16.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                GaodeMapUtil.convertToLatLng(latLonPoint), zoomSize));
        marker.setPosition(GaodeMapUtil.convertToLatLng(latLonPoint));

    }

    private void setUpMap() {
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false does not consume the click, so the map still runs its default marker
        // handling.
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Because this returns a non-null view, it replaces the whole info window, and
        // getInfoContents is not used for it. The view is inflated without a parent and rebuilt on
        // each call.
        View infoWindow = getLayoutInflater().inflate(
                R.layout.custom_location_marker_window, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * 自定义infowindow窗口
     */
    public void render(Marker marker, View view) {
        String snippet = marker.getSnippet();
        TextView textTV = ((TextView) view.findViewById(R.id.snippet));
        // A null snippet, from a missing locationStr extra, leaves the text view empty.
        textTV.setText(snippet);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only the back button is given this listener, so the left-button id is the only case
            // that can arrive.
            switch (view.getId()) {
                case R.id.common_titlebar_leftBtn:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drawable callbacks are cleared and child views removed before the MapView itself is
        // destroyed.
        unbindDrawables(mMapView);
        mMapView.removeAllViews();

        mMapView.onDestroy();

        if (marker != null) {
            marker.destroy();
        }
        marker = null;

        // Detaching the listeners drops the map's references to this activity before the map is
        // cleared and released.
        aMap.setOnMapLoadedListener(null);
        aMap.setOnMarkerClickListener(null);
        aMap.setInfoWindowAdapter(null);
        aMap.clear();
        aMap = null;
        System.gc();
    }

    /**
     * Walks the view tree depth-first, clearing each background's callback, then empties each
     * ViewGroup after visiting its children. AdapterView is skipped because its removeAllViews
     * throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup
                && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

    }

    /**
     * Required by OnMapLoadedListener; nothing is done when the map finishes loading.
     */
    @Override
    public void onMapLoaded() {
    }
}
