/*
 * Shows the routes of one or more trains on an AMap 2D map, with labelled markers for located
 * stops, route lines and an optional extra marker for one named station. onCreate reads the
 * drawing options from the intent and wires the title bar, then calls iniView once the permission
 * check passes. A denied request can go through a dialog and the handler, and onResume runs the
 * check again when needRefreshPermission is set. iniView copies the application-wide train list
 * and draws it on a worker thread, where drawTrainLine feeds highlighted stops into the shared
 * bounds builder that then sets the camera. This screen clears the shared list only when it
 * finishes.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.sm.utils.PermissionsUtils;
import com.sm.view.BaseActivity;
import com.sm.view.LocationView;
import com.sm.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.CCInfo;
import solvinix.com.pojo.LocInfo;
import solvinix.com.pojo.MapTrain;
import solvinix.com.utils.Common;
import solvinix.com.utils.LocInfoUtils;

public class MapActivity extends BaseActivity implements View.OnClickListener {
    String TAG = "ActivityMap";
    String[] necessaryPermissions = {};
    /**
     * Request code passed to the permission request and matched again in
     * onRequestPermissionsResult.
     */
    public final int RCODE_PERMISSION = 1024;

    /**
     * What codes posted from the permission dialog; the handler turns them into a jump to the
     * permission settings or a finish of this screen.
     */
    public final int MSG_JUMP_TO_PERMISSION = 4097;
    public final int MSG_CLOSE_ME = 4098;
    //参数
    private MapView mapView;
    TitleBarView titleBarView;
    private AMap aMap;
    LocInfoUtils locInfoUtils;
    private String caption;
    private HashMap<String, JSONObject> hashMap = null;
    /**
     * When true, the mileage, distance and speed lines in each stop's label are hidden; read from
     * and saved to local settings.
     */
    private boolean hideDiscri = false;
    /**
     * Set once the permission dialog is answered, so onResume checks the permissions again on
     * return from settings.
     */
    boolean needRefreshPermission = false;
    /**
     * Collects the coordinates of highlighted stops; stays null until the first include, which is
     * what the camera step in iniView tests.
     */
    LatLngBounds.Builder mapBuilder = null;
    Dialog dlgWaitting = null;

    int lineWidth = 10;
    boolean drawLine = true;
    boolean drawLabel = true;
    String highLightStation;


    /**
     * Bound to the looper of the creating thread, so dialog callbacks act through it on that
     * thread.
     */
    final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        //设置参数
        this.setCaption(this.getIntent().getStringExtra("title"));
        // These defaults match the field initialisers, so a missing extra gives lines plus labels
        // at width 10.
        this.setLineWidth(getIntent().getIntExtra("lineWidth", 10));
        this.setDrawLine(getIntent().getBooleanExtra("drawLine", true));
        this.setDrawLabel(getIntent().getBooleanExtra("drawLabel", true));
        this.setHighLightStation(getIntent().getStringExtra("highLightStation"));

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        //设置titleBar
        this.titleBarView = (TitleBarView) this.findViewById(R.id.tb_view);
        // Flips whether stop labels show their detail lines, saves the choice, then clears all
        // markers and lines and draws everything again through iniView.
        this.titleBarView.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHideDiscri(!isHideDiscri());//取反
                getLocalSettings().setHideDiscri(isHideDiscri());
                getLocalSettings().saveAll(getContext());
                aMap.clear();
                iniView();
            }
        });
        // The toggle is hidden when more than one train is shown and visible for zero or one
        // train.
        this.titleBarView.getRightImageButton().setVisible(this.getTrains().size()>1?View.GONE:View.VISIBLE);
        // Runs after the listener is set but before any drawing, so the first draw uses the saved
        // setting.
        setHideDiscri(getLocalSettings().isHideDiscri());


        // iniView runs here only when the check passes at once; otherwise drawing waits for
        // onRequestPermissionsResult.
        if (PermissionsUtils.checkAndRequestPermission(this, necessaryPermissions, null, RCODE_PERMISSION)) {
            iniView();
        }
        MobclickAgent.onEvent(this, "f_map");//统计用户使用频率
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RCODE_PERMISSION:

                if (PermissionsUtils.hasAllPermissionsGranted(permissions, grantResults, necessaryPermissions)) {
                    iniView();
                } else {
                    // A server-provided switch decides whether missing permissions block the map;
                    // if it is off, the map is drawn anyway.
                    boolean needPermission = this.getApp().getSVRSettings().getPermissionSettings().isXlmapNeedLocation();
                    if (needPermission) {
                        Common.showDialog(this.getContext(), "提示", "我们需要位置权限用于显示站点位置及信息", "去设置", "关闭", false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    handler.sendEmptyMessage(MSG_JUMP_TO_PERMISSION);
                                } else {
                                    handler.sendEmptyMessage(MSG_CLOSE_ME);
                                }
                                // Set for both buttons, so the next onResume repeats the
                                // permission check.
                                needRefreshPermission = true;
                                dialog.dismiss();
                            }
                        });
                    } else {
                        iniView();
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // On a pass the map is drawn; on a fail the flag is cleared, so later resumes do not
        // repeat the check unless the dialog sets it again.
        if (this.needRefreshPermission) {
            if (PermissionsUtils.checkAndRequestPermission(this, necessaryPermissions, null, RCODE_PERMISSION)) {
                iniView();
            } else {
                this.needRefreshPermission = false;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
        }
        // The train list lives on the application object, so it is emptied when the screen closes
        // (not when it is recreated) to keep the next map screen from drawing stale trains.
        if (isFinishing()) {
            getTrains().clear();//清空地图trains
        }
    }


    /************************************************/
    public void iniView() {

        // The back action is attached here rather than in onCreate, so it is set only once drawing
        // begins.
        this.titleBarView.setLeftText(this.getCaption(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run first, because the worker thread below uses aMap.
        init();
        // The waiting dialog is shown only for several trains; closeWaittingDialog at the end of
        // the thread does nothing when it was never shown.
        if (this.getTrains().size() > 1) this.showWaittingDialog();
        // Marker and line drawing runs off the UI thread so the waiting dialog can show while many
        // trains are processed. Only the zoom-out step is posted back to the UI thread. The thread
        // draws its own copy of the trains, as the shared list is emptied when the screen closes.
        final ArrayList<MapTrain> trains = new ArrayList<MapTrain>(getTrains());
        new Thread() {
            @Override
            public void run() {
                int trainColor = Color.rgb(0x4b, 0x8b, 0xd8);
                int dcColor = Color.rgb(0xff, 0x00, 0x00);

                for (int i = 0; i < trains.size(); i++) {
                    MapTrain train = trains.get(i);
                    // Trains whose name Common.isDC accepts are drawn red; all others are drawn
                    // blue.
                    int color = Common.isDC(train.getTrainName()) ? dcColor : trainColor;
                    drawTrainLine(aMap, train, color, getLineWidth(), isDrawLine(), isDrawLabel());
                }
                // The named station gets its own marker with the highlighted icon, but it is not
                // added to the bounds, so on its own it does not move the camera.
                if (getHighLightStation() != null) {
                    LocInfo locInfo = getLocInfoUtils().getStationLocation(getHighLightStation());
                    if (locInfo != null) {
                        MarkerOptions markerOptions = createStationMarker(getHighLightStation(), locInfo.getLat(), locInfo.getLng(), R.drawable.shape_corner_location_rev);
                        aMap.addMarker(markerOptions);
                    }
                }

                // getMapBuilder() creates the builder on the first highlighted stop's include, so
                // with no such stop there are no bounds and the camera stays where it is.
                if (mapBuilder != null) {
                    // Fits the camera to all highlighted stops with zero padding.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getMapBuilder().build(), 0));
                    // With a single train, the fitted view is then zoomed out by one level.
                    if (trains.size()<=1) {
                        MapActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                aMap.moveCamera(CameraUpdateFactory.zoomOut());
                            }
                        });
                    }
                }
                closeWaittingDialog();
            }
        }.start();
    }

    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }


    /************************************************/

    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    /********************************/

    private void drawTrainLine(AMap aimap, MapTrain trainInfo, int color, int lineWidth, boolean drawLine, boolean drawLabel) {
        // regionStart and regionEnd are zero-based stop indexes; stops whose index lies between
        // them, both ends included, are highlighted.
        int ssize = trainInfo.getStations().size();
        int trainStart = trainInfo.getRegionStart();
        int trainEnd = trainInfo.getRegionEnd();
        String city = "";
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < ssize; i++) {
            CCInfo stationInfo = trainInfo.getStations().get(i);
            city = stationInfo.getZm();
            String arriveTime = stationInfo.getDd();
            String leaveTime = stationInfo.getKd();
            String distince = stationInfo.getLc();
            // Distances to the neighbouring stops are differences of cumulative mileage, e.g. 120
            // here and 80 at the previous stop gives 40; an unreadable value counts as 0.
            String strPrevious = "0";
            if (i > 0) {
                int D = converToInteger(distince) - converToInteger(trainInfo.getStations().get(i - 1).getLc());
                strPrevious = String.valueOf(D);
            }
            String strNext = "0";
            // The first stop's previous-distance and the last stop's next-distance stay "0".
            if (i < ssize - 1) {
                int D = converToInteger(trainInfo.getStations().get(i + 1).getLc()) - converToInteger(distince);
                strNext = String.valueOf(D);
            }
            LatLng latlng = null;

            String strSpeed = stationInfo.getSpeed();//列车副表中的时速

            try {
                LocInfo locInfo = getLocInfoUtils().getStationLocation(city);
                if (locInfo != null) {
                    double lat = locInfo.getLat();
                    double lng = locInfo.getLng();
                    // Highlighted stops also widen the bounds that iniView fits the camera to, and
                    // they use the reversed icon.
                    boolean highLight = (i >= trainStart && i <= trainEnd);
                    int res = R.drawable.shape_corner_location;
                    if (highLight) {
                        latlng = new LatLng(lat, lng);
                        getMapBuilder().include(latlng);
                        res = R.drawable.shape_corner_location_rev;
                    }
                    if (drawLabel) {
                        // The label number is the one-based stop position, so stop index 0 is
                        // shown as 1.
                        LocationView locationView = new LocationView(this.getContext(), String.valueOf(i + 1), res, city, arriveTime + "/" + leaveTime, "当前里程：" + distince + "Km", "距上下站：" + strPrevious + "Km/" + strNext + "Km", "运行速度：" + strSpeed + "Km/h");
                        locationView.findViewById(R.id.tv_df).setVisibility(isHideDiscri() ? View.GONE : View.VISIBLE);
                        locationView.findViewById(R.id.pnl_discri).setVisibility(isHideDiscri() ? View.GONE : View.VISIBLE);
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(locationView);
                        aimap.addMarker(createMark(city, lat, lng, bitmapDescriptor));
                    }
                    // Only stops with a known location join the line, so an unlocated stop is
                    // skipped and the line runs straight between its neighbours.
                    if (drawLine) {
                        if (latlng == null) latlng = new LatLng(lat, lng);
                        points.add(latlng);
                    }
                }
            } catch (Exception ex) {
                // city still holds this stop's name, so the log names the stop whose lookup
                // failed.
                LogPrinter.v("fuck", "查询站点经纬度出错!!! city=" + city);
                ex.printStackTrace();
            }

            // Runs once per stop and each time adds a new polyline over all points gathered so
            // far; the last one drawn spans every located stop, and the earlier ones lie beneath
            // it.
            if (drawLine && points.size() > 0) aimap.addPolyline(new PolylineOptions().addAll(points).width(lineWidth).color(color));
        }
    }


    /**
     * Returns 0 for null or for any text that is not a plain integer, e.g. "12.5" gives 0.
     */
    private int converToInteger(String s) {
        int i = 0;
        try {
            i = Integer.parseInt(s);
        } catch (Exception e) {
        }
        return i;
    }

    private MarkerOptions createMark(String title, double lat, double lng, BitmapDescriptor bitmapDescriptor) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(lat, lng));
        // Without a descriptor, the marker keeps the map's default icon.
        if (bitmapDescriptor != null) markerOptions.icon(bitmapDescriptor);
        return markerOptions;
    }

    public boolean isHideDiscri() {
        return hideDiscri;
    }

    public void setHideDiscri(boolean hideDiscri) {
        this.hideDiscri = hideDiscri;
    }


    /**
     * The list belongs to the application object and is shared with whatever filled it; onDestroy
     * clears it when this screen finishes.
     */
    public ArrayList<MapTrain> getTrains() {
        return this.getApp().getMapTrains();
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public LatLngBounds.Builder getMapBuilder() {
        // Created on first use; setting it to null lets the next include start fresh bounds.
        if (mapBuilder == null) mapBuilder = new LatLngBounds.Builder();
        return mapBuilder;
    }

    public void setMapBuilder(LatLngBounds.Builder mapBuilder) {
        this.mapBuilder = mapBuilder;
    }

    public MarkerOptions createStationMarker(String stationName, double lat, double lng, int iconRes) {
        // A name-only label: the number and detail texts are empty, and the detail views are
        // hidden whatever hideDiscri says.
        LocationView locationView = new LocationView(this.getContext(), "", iconRes, stationName, "", "", "", "");
        locationView.findViewById(R.id.tv_df).setVisibility(View.GONE);
        locationView.findViewById(R.id.pnl_discri).setVisibility(View.GONE);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(locationView);
        MarkerOptions markerOptions = createMark(stationName, lat, lng, bitmapDescriptor);
        return markerOptions;
    }


    public void showWaittingDialog() {
        // The dialog is built once and reused, and its message is reset to the waiting text on
        // each show.
        if (this.dlgWaitting == null) {
            this.dlgWaitting = new Dialog(this.getContext(), R.style.dialog_transfer);
            this.dlgWaitting.setContentView(R.layout.dlg_waitting);
        }
        ((TextView) this.dlgWaitting.findViewById(R.id.message)).setText("请稍后...");
        ((TextView) this.dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
        this.dlgWaitting.show();
    }

    public void closeWaittingDialog() {
        if (this.dlgWaitting != null && this.dlgWaitting.isShowing()) this.dlgWaitting.dismiss();
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isDrawLine() {
        return drawLine;
    }

    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
    }

    public boolean isDrawLabel() {
        return drawLabel;
    }

    public void setDrawLabel(boolean drawLabel) {
        this.drawLabel = drawLabel;
    }

    public String getHighLightStation() {
        return highLightStation;
    }

    public void setHighLightStation(String highLightStation) {
        this.highLightStation = highLightStation;
    }

    public LocInfoUtils getLocInfoUtils() {
        // Created on first use from the data center, then reused for every station lookup.
        if (this.locInfoUtils == null) {
            this.locInfoUtils = new LocInfoUtils(this.getDataCenter());
        }
        return this.locInfoUtils;
    }
}
