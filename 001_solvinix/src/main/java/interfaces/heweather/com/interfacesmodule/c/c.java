/*
 * Tracks the device position through Android's LocationManager and answers each call to a through
 * a caller-supplied a_2 callback. The first call made with location permission builds, under a
 * class lock, one shared manager, one location listener and one GPS status listener, and
 * subscribes to every enabled provider; later calls reuse them. The location listener passes each
 * fix through the package's a_2.a, scales and rounds the result into the static d and e, and
 * clears b on the first fix, while the status listener keeps c_3 current. Each call to a then
 * answers from d and e, reports an error string, or leaves the answer to the listener's first fix.
 */
package interfaces.heweather.com.interfacesmodule.c;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.text.DecimalFormat;
import java.util.Iterator;

/**
 * 定位辅助类
 */

public class c {

    /**
     * f and g are set only while f is null, so every later call reuses the manager and listener
     * from the first successful setup.
     */
    private static LocationManager f;
    private static LocationListener g;
    /**
     * Last longitude (d) and latitude (e), kept multiplied by 100 and rounded to two decimals
     * after each fix; both stay null until the first fix arrives.
     */
    private static Double d;
    private static Double e;

    // 获取定位权限标识
    private static boolean a;
    // 获取首次标识 ( 有数据依赖关联 )
    private static boolean b = true;

    // 卫星数量是否足够
    private static boolean c_3;

    /**
     * 定位回调
     */
    public interface a_2 {

        /**
         * 定位信息回调
         */
        void a(double longitude, double latitude);

        /**
         * 定位信息回调失败
         */
        void a(String error);
    }

    /**
     * @param context
     *              当前上下文
     */
    public static void a(final Context context, final a_2 callback) {

        // f stays null while permission is missing, so a later call made after permission is
        // granted still performs the setup.
        if (f == null) {

            // 获取权限
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Only records the denial; the permission check further down runs again and sends
                // the "no access" error through the callback.
                a = false;
            } else {

                // Checked again under the class lock so that concurrent first calls create only
                // one manager and one set of listeners.
                synchronized (c.class) {
                    if (f == null) {
                        // 获取系统定位
                        f = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                        // 注册监听
                        g = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                // The callback used here is the one captured by the call that
                                // built this listener, so later callers of a never receive a fix
                                // from this method.
                                if (null == location) return;

                                // 处理原始经纬度
                                double[] latLonObj = interfaces.heweather.com.interfacesmodule.c.a_2.a(location.getLongitude(), location.getLatitude());

                                // 属性赋值 ( 还需要做处理 )
                                if (latLonObj != null && latLonObj.length == 2) {
                                    // The conversion must return exactly two values, longitude
                                    // first; any other result drops the fix and leaves the
                                    // previous d and e unchanged.
                                    d = latLonObj[0];
                                    e = latLonObj[1];
                                } else {
                                    return;
                                }

                                // Scales by 100 and rounds to two decimals through a text round
                                // trip: 1.234567 becomes 123.4567, is formatted as "123.46" and is
                                // parsed back to 123.46.
                                DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                                String longiStr = decimalFormat.format(d * 100.0);
                                String latiStr = decimalFormat.format(e * 100.0);

                                // 赋值
                                d = Double.parseDouble(longiStr);
                                e = Double.parseDouble(latiStr);

                                // Only the first fix reaches the callback. After that b stays
                                // false, so later fixes only refresh d and e for a to return.
                                if (b) {
                                    b = false;
                                    callback.a(d, e);
                                }

                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {}

                            @Override
                            public void onProviderEnabled(String provider) {
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                // Subscribes again to the provider that was just switched on,
                                // using the same 15 s (15 * 1000 ms) minimum interval and zero
                                // minimum distance, so updates resume.
                                if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                                    f.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15 * 1000, 0, g);
                                } else if (LocationManager.GPS_PROVIDER.equals(provider)) {
                                    f.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15 * 1000, 0, g);
                                }
                            }

                            @Override
                            public void onProviderDisabled(String provider) {}
                        };


                        GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
                            @Override
                            public void onGpsStatusChanged(int event) {
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                // 查看 GPS 状态
                                GpsStatus status = f.getGpsStatus(null);
                                // b returns 0 for any event other than a satellite status, so c_3
                                // drops to false on those events until the next status snapshot.
                                int count = b(event, status);
                                // Four satellites with a signal count as enough. c_3 decides
                                // whether the low-power error is raised below.
                                c_3 = count >= 4;
                            }
                        };

                        // 获取定位
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            // 注册监听
                            f.addGpsStatusListener(gpsStatusListener);

                            // GPS 信息源
                            if (f.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                // Same interval and zero distance as every other subscription in
                                // this class.
                                f.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15 * 1000, 0, g);
                            }

                            // 网络信息源
                            if (f.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                f.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15 * 1000, 0, g);
                            }
                        }
                    }
                }
            }
        }

        // 是否有安卓定位权限
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is checked again on every call, apart from the setup, because it can be
            // revoked after f was created.
            a = false;
        } else {
            a = true;
        }

        // 是否有权限获取当前位置
        if (a) {
            // 是否有开启 GPS
            boolean isGPSOpen = f.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // 去获取位置更新
            if (isGPSOpen) {
                // Each call requests updates again for every enabled provider, always with the
                // same listener g.
                f.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15 * 1000, 0, g);
            }

            // 是否有开启网络定位
            boolean isNetworkAllow = f.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // 网络定位允许上报
            if (isNetworkAllow) {
                f.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15 * 1000, 0, g);
            }

            // 判断网络或者 GPS 是否打开
            if (!isNetworkAllow && !isGPSOpen) {
                // With both providers off no fix can arrive, so the error is reported at once.
                callback.a(" GPS is error [ not open ] ");
            } else {

                // 已经获取到位置信息
                if (!b) {
                    // The cached d and e were already scaled once by the listener, so they are
                    // only formatted here, not scaled again.
                    DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                    String longiStr = decimalFormat.format(d);
                    String latiStr = decimalFormat.format(e);

                    // 赋值
                    d = Double.parseDouble(longiStr);
                    e = Double.parseDouble(latiStr);
                    // Answers the current caller directly from the cached values; a stored 123.46
                    // comes back as 123.46.
                    callback.a(d, e);
                } else if (!isNetworkAllow && !c_3) {
                    // Reached only before the first fix. With network location off and fewer than
                    // four satellites, the call ends in this error. In every other case before the
                    // first fix, no callback is made here.
                    callback.a(" GPS is error [ low power ] ");
                }

            }

        } else {
            callback.a(" GPS is error [ no access ] ");
        }

    }


    /**
     * Counts the satellites in a satellite-status snapshot whose signal-to-noise ratio is nonzero,
     * and returns 0 for any other event. The loop stops once count exceeds getMaxSatellites, so
     * the result is at most that maximum plus one. For example, SNRs of 0, 21.5, 30, 0 and 18 give
     * 3.
     */
    private static int b(int event, GpsStatus status) {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            int maxSatellites = status.getMaxSatellites();
            Iterator<GpsSatellite> iterator = status.getSatellites().iterator();
            int count = 0;
            while (iterator.hasNext() && count <= maxSatellites) {
                GpsSatellite satellite = iterator.next();
                float snr = satellite.getSnr();
                if (snr != 0) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }
}
