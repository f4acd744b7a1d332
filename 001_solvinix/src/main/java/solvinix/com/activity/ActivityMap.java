/*
 * Draws a train's stops as markers on a 2D AMap map. Each stop in Common.trainInfo_ccInfos gets a
 * marker whose icon is a LocationView, placed at coordinates looked up by station name in the
 * bundled locations.json asset. Markers are drawn once location permission is granted, or when
 * server settings say it isn't required; otherwise a dialog offers the permission screen or closes
 * the activity. Stops between the from and to indexes are highlighted and the camera is fitted to
 * them. A title-bar button toggles the arrival/departure lines, saves the choice and redraws, and
 * every lifecycle callback is forwarded to the MapView.
 */
package solvinix.com.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.location.Criteria;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.sm.utils.PermissionsUtils;
import com.sm.view.BaseActivity;
import com.sm.view.LocationView;
import com.sm.view.TitleBarView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.utils.Common;

public class ActivityMap extends BaseActivity implements View.OnClickListener {

    String TAG = "ActivityMap";
    TitleBarView titleBarView;
    private AMap aMap;
    private MapView mapView;
    /**
     * Zero-based indexes into the stop list, -1 when the extras are absent; with both at -1 no
     * stop falls in the highlighted range, so the camera is never moved.
     */
    private int from, to;
    private String train;

    String[] necessaryPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    public final int RCODE_PERMISSION = 1024;
    /**
     * Codes for handler; the dialog callback posts them so that leaving or closing runs after the
     * dialog is dismissed.
     */
    public final int MSG_JUMP_TO_PERMISSION = 4097;
    public final int MSG_CLOSE_ME = 4098;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, where finish() and starting the permission screen belong.
            switch (msg.what) {

                case MSG_JUMP_TO_PERMISSION:
                    PermissionsUtils.jumpToPermissions(getContext());
                    break;

                case MSG_CLOSE_ME:
                    finish();
                    break;

            }
        }
    };


    /**
     * Station name to JSON object holding lat/lng, filled lazily by getHashMap and then reused for
     * every redraw.
     */
    private HashMap<String, JSONObject> hashMap = null;

    private boolean hideDiscri = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        from = getIntent().getIntExtra("from", -1);
        to = getIntent().getIntExtra("to", -1);
        train = getIntent().getStringExtra("train");

        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        titleBarView = findViewById(R.id.tb_view);
        titleBarView.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setHideDiscri(!isHideDiscri());
                getLocalSettings().setHideDiscri(isHideDiscri());
                getLocalSettings().saveAll(getContext());

                // iniView only adds markers, so the old ones must be cleared first or each toggle
                // would stack a second set on the map.
                aMap.clear();
                iniView();

            }
        });
        // Loaded before the first iniView so the initial drawing already respects the saved
        // preference.
        setHideDiscri(getLocalSettings().isHideDiscri());


        //申请权限
        if (PermissionsUtils.checkAndRequestPermission(this, necessaryPermissions, null, RCODE_PERMISSION)) {
            iniView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RCODE_PERMISSION:
                // Granted: draw now.
                if (PermissionsUtils.hasAllPermissionsGranted(permissions, grantResults, necessaryPermissions))
                    iniView();
                else {
                    //是否需要定位权限
                    if (getApp().getSVRSettings().getPermissionSettings().isXlmapNeedLocation()) {
                        Common.showDialog(getContext(), "提示", "我们需要位置权限用于显示站点位置及信息", "去设置", "关闭", false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The positive button leads to the app's permission screen, and
                                // any other button closes this screen.
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        handler.sendEmptyMessage(MSG_JUMP_TO_PERMISSION);
                                        break;

                                    default:
                                        handler.sendEmptyMessage(MSG_CLOSE_ME);
                                        break;
                                }
                                // Makes onResume check the permission again when the user comes
                                // back from the settings screen.
                                needRefreshPermission = true;
                                dialogInterface.dismiss();
                            }
                        });
                    } else
                        iniView();
                }
                break;
        }
    }

    boolean needRefreshPermission = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();

        // A returning user who granted the permission in settings gets the markers drawn here.
        if (needRefreshPermission) {
            if (PermissionsUtils.checkAndRequestPermission(this, necessaryPermissions, null, RCODE_PERMISSION)) {
                iniView();
            } else {
                // Still not granted: the flag is cleared so later resumes do not repeat the check.
                needRefreshPermission = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();

        // Drops the shared stop list when the screen closes, not when it is recreated (rotation).
        // iniView reads Common.trainInfo_ccInfos without a null check, so it must be set again
        // before this screen is reopened.
        if (isFinishing())
            Common.trainInfo_ccInfos = null;
    }

    /**
     * May run several times (first draw, toggle, return from settings), always over the full stop
     * list.
     */
    public void iniView() {

        titleBarView.setLeftText(train + "线路图", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init();
        LatLngBounds.Builder builder = null;
        // Each stop's distance fields are taken from its cumulative mileage lc.
        int max = Common.trainInfo_ccInfos.size();
        for (int i = 0; i < max; i++) {
            String zm = Common.trainInfo_ccInfos.get(i).getZm();
            String dd = Common.trainInfo_ccInfos.get(i).getDd();
            String kd = Common.trainInfo_ccInfos.get(i).getKd();
            String lc = Common.trainInfo_ccInfos.get(i).getLc();
            //距上一站
            String ls = "0";
            // Distance from the previous stop is the mileage difference, e.g. lc "120" after "85"
            // gives "35"; unparseable mileage counts as 0. The first stop keeps "0".
            if (i > 0) {
                Integer intlc = converToInteger(lc);
                Integer intlc_up = converToInteger(Common.trainInfo_ccInfos.get(i - 1).getLc());
                ls = String.valueOf(intlc - intlc_up);
            }
            //距下一站
            String ld = "0";
            // Same difference to the next stop; the last stop keeps "0".
            if (i < max - 1) {
                Integer intlc = converToInteger(lc);
                Integer intlc_dw = converToInteger(Common.trainInfo_ccInfos.get(i + 1).getLc());
                ld = String.valueOf(intlc_dw - intlc);
            }
            String speed = Common.trainInfo_ccInfos.get(i).getSpeed();
            //判断经纬度
            JSONObject location = getHashMap().get(zm);
            // Stations without an entry in locations.json get no marker, but their index i still
            // counts for numbering and highlighting.
            if (location == null)
                continue;

            // Coordinates are stored as digit strings without a decimal point: lat gets the point
            // after 2 digits, lng after 3, so "3990" becomes 39.90 and "11640" becomes 116.40.
            double lat = formatStringToDouble(location.optString("lat"), 2);
            double lng = formatStringToDouble(location.optString("lng"), 3);
            // A product of zero means one value failed to parse or was too short, so the stop is
            // skipped.
            if (lat * lng == 0)
                continue;

            int drawabale = R.drawable.shape_corner_location;
            // Inclusive range from..to; only these stops feed the bounds builder.
            if (i >= from && i <= to) {
                //出发站至目的站区间高亮显示
                drawabale = R.drawable.shape_corner_location_rev;
                if (builder == null)
                    builder = new LatLngBounds.Builder();
                builder.include(new LatLng(lat, lng));
            }

            // The view is labelled with the 1-based stop number.
            LocationView test = new LocationView(getContext(), i + 1, drawabale,
                    zm, dd + "/" + kd,
                    "当前里程：" + lc + "Km",
                    "距上下站：" + ls + "Km/" + ld + "Km",
                    "运行速度：" + speed + "Km/h");

            //按设置显示或隐藏到时发时
            View view = test.findViewById(R.id.tv_df);
            view.setVisibility(isHideDiscri() ? View.GONE : View.VISIBLE);
            view = test.findViewById(R.id.pnl_discri);
            view.setVisibility(isHideDiscri() ? View.GONE : View.VISIBLE);

            MarkerOptions markerOptions = createMark(zm, lat, lng, BitmapDescriptorFactory.fromView(test));
            aMap.addMarker(markerOptions);
        }

        if (builder != null) {
            // Fits the highlighted stops with 10 pixels of padding, then 100 ms later zooms out
            // one level so the edge markers are not cut off.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.moveCamera(CameraUpdateFactory.zoomOut());
                }
            }, 100);
        }

    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The map object is fetched only once; later redraws reuse it.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
    }

    /**
     * Builds criteria for a fine, low-power fix with no speed, bearing, altitude or cost
     * requirement.
     */
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);// 设置是否需要海拔信息
        criteria.setPowerRequirement(Criteria.POWER_LOW);// 设置电源要求
        return criteria;
    }


    /*****
     * 返回按钮
     */

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Marker at the given position, with the default icon when bd is null.
     */
    private MarkerOptions createMark(String title, double lat, double lng, BitmapDescriptor bd) {
        MarkerOptions ooMap = new MarkerOptions();
        ooMap.position(new LatLng(lat, lng));
        if (bd != null)
            ooMap.icon(bd);
        return ooMap;
    }

    /**
     * Parses the asset on first call only. If parsing throws, the map keeps whatever entries were
     * added before the failure (possibly none) and is not reloaded. Keys whose value is not a JSON
     * object are skipped.
     */
    private HashMap<String, JSONObject> getHashMap() {
        if (hashMap == null) {
            try {
                hashMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject(Common.getAssetFile(getContext(), "locations.json"));
                for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    JSONObject json = jsonObject.optJSONObject(key);
                    if (json != null)
                        hashMap.put(key, json);
                }
            } catch (Exception ignored) {
            }
        }
        return hashMap;
    }

    /**
     * Inserts a decimal point after decLen digits. A string exactly decLen long still parses, e.g.
     * "39" with decLen 2 becomes "39." = 39.0; shorter, null or non-numeric input gives 0.
     */
    private double formatStringToDouble(String num, int decLen) {
        try {
            if (num.length() < decLen)
                return 0;
            return Double.valueOf(num.substring(0, decLen) + "." + num.substring(decLen));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns 0 for null or non-integer text, so a bad mileage yields distances measured from
     * zero.
     */
    private int converToInteger(String num) {
        try {
            return Integer.parseInt(num);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True hides the tv_df and pnl_discri parts of each marker view on the next iniView.
     */
    public boolean isHideDiscri() {
        return hideDiscri;
    }

    public void setHideDiscri(boolean hideDiscri) {
        this.hideDiscri = hideDiscri;
    }

}
