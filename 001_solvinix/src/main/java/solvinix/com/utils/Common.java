package solvinix.com.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Handler;
import android.os.Parcelable;
import android.util.TypedValue;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import com.sm.utils.DateUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import solvinix.com.SmApplication;
import solvinix.com.pojo.NoticeBlock;

/**
 * Static helpers shared by the screens and the query core.
 */
public class Common {

    public static boolean needCheckPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * How many times the text, drawn at sp, fits into width pixels (at least 1).
     */
    public static int getCHCharWidth(Context context, int width, String text, int sp) {
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
        float textWidth = paint.measureText(text);
        return textWidth <= 0 ? 1 : Math.max(1, (int) (width / textWidth));
    }

    /**
     * Minutes after midnight of "HH:MM".
     */
    public static int getMinutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /**
     * Pads str with leading zeros to length.
     */
    public static StringBuilder addZeroForNum(String str, int length) {
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb;
    }

    /**
     * Days from the yyyyMMdd date start to end; negative when end is earlier.
     */
    public static int daysBetween(int start, int end) {
        return (int) Math.round((toMillis(end) - toMillis(start)) / 86400000.0);
    }

    private static long toMillis(int yyyyMMdd) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yyyyMMdd / 10000, yyyyMMdd / 100 % 100 - 1, yyyyMMdd % 100);
        return c.getTimeInMillis();
    }

    /**
     * The app's folder of the given kind (4098 data, 4099 downloads, 4102 other files), created if
     * missing; the path ends with '/'.
     */
    public static String getCacheDir(Context context, int type) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        String name;
        switch (type) {
            case 4098:
                name = "data";
                break;
            case 4099:
                name = "download";
                break;
            default:
                name = "cache";
                break;
        }
        File dir = new File(root, "solvinix.com/" + name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in, "utf-8");
        }
    }

    static String readStream(InputStream in, String charset) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString(charset);
    }

    public static boolean writeFile(String content, File file, boolean append, String charset) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, append), charset)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeFile(String path, String content, String fileName, boolean append, String charset) {
        return writeFile(content, new File(path, fileName), append, charset);
    }

    /**
     * GET of url; the body as text. Runs on the calling thread.
     */
    public static String httpGET(Context context, String url) throws IOException {
        OkHttpClient client = new OkHttpClient();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    public static Bundle nBundle(String key, Object value) {
        return nBundle(new String[]{key}, new Object[]{value});
    }

    /**
     * A bundle of keys[i] → values[i], each put by its type (String, Integer, Long, Boolean, ...).
     */
    public static Bundle nBundle(String[] keys, Object[] values) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keys.length; i++) {
            Object v = values[i];
            if (v == null || v instanceof String) {
                bundle.putString(keys[i], (String) v);
            } else if (v instanceof Integer) {
                bundle.putInt(keys[i], (Integer) v);
            } else if (v instanceof Long) {
                bundle.putLong(keys[i], (Long) v);
            } else if (v instanceof Boolean) {
                bundle.putBoolean(keys[i], (Boolean) v);
            } else if (v instanceof String[]) {
                bundle.putStringArray(keys[i], (String[]) v);
            } else if (v instanceof Parcelable) {
                bundle.putParcelable(keys[i], (Parcelable) v);
            } else if (v instanceof java.io.Serializable) {
                bundle.putSerializable(keys[i], (java.io.Serializable) v);
            } else {
                bundle.putString(keys[i], String.valueOf(v));
            }
        }
        return bundle;
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A message of what with no data.
     */
    public static Message nMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    public static Message nMessage(int what, String key, Object value) {
        Message msg = nMessage(what);
        msg.setData(nBundle(key, value));
        return msg;
    }

    public static Message nMessage(int what, String[] keys, Object[] values) {
        Message msg = nMessage(what);
        msg.setData(nBundle(keys, values));
        return msg;
    }

    public static Message nMessage(int what, Bundle data) {
        Message msg = nMessage(what);
        msg.setData(data);
        return msg;
    }

    /**
     * "HH:MM" of minutes after midnight (540 gives "09:00").
     */
    public static String toTime(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * "HH:MM" of a duration in minutes; the hours may pass 24 (970 gives "16:10").
     */
    public static String covert2StringTime(int minutes) {
        return toTime(minutes);
    }

    /**
     * Minutes from leaving at fromKd to arriving at dd, days being the difference of the two
     * stops' day numbers. A stop's day is that of its departure, so when it leaves (kd) earlier
     * than it arrives (dd) it arrived one day sooner.
     */
    public static int getMinites(int dd, int kd, int fromKd, int days) {
        return days * 1440 + dd - fromKd - (kd < dd ? 1440 : 0);
    }

    /**
     * The train number without a trailing letter that marks a variant ("K101A" gives "K101").
     */
    public static String removeLastZM(String cc) {
        if (cc != null && cc.length() > 1 && Character.isLetter(cc.charAt(cc.length() - 1))
                && Character.isDigit(cc.charAt(cc.length() - 2))) {
            return cc.substring(0, cc.length() - 1);
        }
        return cc;
    }

    /**
     * Whether a train with this run rule runs on theDate at a stop nts days after its origin: the
     * origin date lies in kxrq..jsrq, and the pattern (kxgl in binary, low bit first, padded to
     * kxzq days) has '1' at its day in the cycle counted from kxrq.
     */
    public static boolean RunToday(int theDate, int kxzq, int kxgl, int kxrq, int jsrq, int nts) {
        int originDate = DateUtils.dayOfTomorrow(theDate, -nts);
        if (originDate < kxrq || originDate > jsrq || kxzq <= 0) {
            return false;
        }
        String runMap = addZeroForNum(Integer.toBinaryString(kxgl), kxzq).reverse().toString();
        return runMap.charAt(daysBetween(kxrq, originDate) % kxzq) == '1';
    }

    /**
     * Days from start to end, both dates in format; 0 when one does not parse.
     */
    public static int daysBetween(String start, String end, String format) {
        long s = DateUtils.getDateLng(start, format);
        long e = DateUtils.getDateLng(end, format);
        return s == 0 || e == 0 ? 0 : (int) Math.round((e - s) / 86400000.0);
    }

    /**
     * The timetable notices start..end of the loaded data.
     */
    public static ArrayList<NoticeBlock> getNotice(Context context, int start, int end) {
        return ((SmApplication) context.getApplicationContext()).getDataCenter().getNotice(start, end);
    }

    /**
     * Sets a WebView up for the app's pages (JavaScript, storage, zoom off) with the screen's
     * client, and loads url when it is given.
     */
    public static void webHtmlNew(android.webkit.WebView webView, String url, android.webkit.WebViewClient client) {
        webHtmlNew(webView, url, client, null);
    }

    /**
     * As above, with jsInterface reachable from the page's scripts as window.android.
     */
    @android.annotation.SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void webHtmlNew(android.webkit.WebView webView, String url, android.webkit.WebViewClient client, Object jsInterface) {
        android.webkit.WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(client);
        if (jsInterface != null) {
            webView.addJavascriptInterface(jsInterface, "android");
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * A message carrying obj.
     */
    public static Message nMessage(int what, Object obj) {
        Message msg = nMessage(what);
        msg.obj = obj;
        return msg;
    }

    /**
     * The user agent of the app's own requests: the system's HTTP agent, else one naming this
     * Android build.
     */
    public static String getUserAgent(Context context) {
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.isEmpty()) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent;
    }

    /**
     * The text (UTF-8) of an asset file; null when it cannot be read.
     */
    public static String getAssetFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A dialog with message; "确定" sends ok to handler, "取消" (shown when cancel is given)
     * sends cancel. Messages are sent only when a handler is given.
     */
    public static void showDialog(Context context, String message, final Message ok, final Message cancel, final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        builder.setPositiveButton("确定", (dialog, which) -> {
            if (handler != null && ok != null) {
                handler.sendMessage(Message.obtain(ok));
            }
        });
        if (cancel != null) {
            builder.setNegativeButton("取消", (dialog, which) -> {
                if (handler != null) {
                    handler.sendMessage(Message.obtain(cancel));
                }
            });
        }
        builder.show();
    }

    // ---- the 12306 account screens and the on-time screen ----

    public static Intent nIntent(Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent nIntent(String key, Object value) {
        return nIntent(nBundle(key, value));
    }

    /**
     * A message box with an OK button.
     */
    public static android.app.Dialog showDialog(Context context, String title, String message) {
        return showDialog(context, title, message, "确定", null, true, null);
    }

    /**
     * A message box with a positive and, unless negative is null, a negative button; both tell
     * listener (when given) and close the box.
     */
    public static android.app.Dialog showDialog(Context context, String title, String message, String positive,
                                                String negative, boolean cancelable,
                                                android.content.DialogInterface.OnClickListener listener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context)
                .setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positive, listener);
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        return builder.show();
    }

    public static boolean isNetworkConnected(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppStringById(Context context, int id) {
        return context.getString(id);
    }

    /**
     * As above, cancelable; with no positive text the box shows the message alone.
     */
    public static android.app.Dialog showDialog(Context context, String title, String message, String positive,
                                                String negative, android.content.DialogInterface.OnClickListener listener) {
        return showDialog(context, title, message, positive, negative, true, listener);
    }

    /**
     * A dialog with message: its positive button (okText, else "确定") sends ok to handler, its
     * negative button (cancelText, else "取消"; shown when cancel is given) sends cancel.
     */
    public static void showDialog(Context context, String message, String okText, final Message ok, String cancelText,
                                  final Message cancel, final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        builder.setPositiveButton(okText != null ? okText : "确定", (dialog, which) -> {
            if (handler != null && ok != null) {
                handler.sendMessage(Message.obtain(ok));
            }
        });
        if (cancel != null) {
            builder.setNegativeButton(cancelText != null ? cancelText : "取消", (dialog, which) -> {
                if (handler != null) {
                    handler.sendMessage(Message.obtain(cancel));
                }
            });
        }
        builder.show();
    }

    /**
     * A list of items to pick one from, index checked; the pick closes it and goes to listener
     * with its position.
     */
    public static android.app.Dialog showListSelector(Context context, java.util.List<String> items, int index,
                                                      final android.widget.AdapterView.OnItemClickListener listener) {
        return new AlertDialog.Builder(context).setSingleChoiceItems(items.toArray(new String[0]), index, (dialog, which) -> {
            dialog.dismiss();
            listener.onItemClick(((AlertDialog) dialog).getListView(), null, which, which);
        }).show();
    }

    public static void startActivity(Context context, Class<?> cls, String[] keys, String[] values) {
        startActivity(context, cls, nBundle(keys, values));
    }

    /**
     * Starts cls with bundle's extras; its result comes back to the activity context is.
     */
    public static void startActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((android.app.Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The position of the first item equal to value; -1 when none is.
     */
    public static int getIdxInArray(String value, String[] items) {
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether train is a train number: an optional class letter and 1 to 4 digits ("G1", "K101",
     * "1461"), with complete a whole number, else its beginning as typed so far.
     */
    public static boolean isRegularTrain(String train, boolean complete) {
        return train != null && train.toUpperCase(Locale.US).matches(complete ? "[A-Z]?\\d{1,4}" : "[A-Z]?\\d{0,4}");
    }

    /**
     * Whether s is a mainland mobile number (11 digits, 13x to 19x).
     */
    public static boolean isMobileNO(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /**
     * Whether s is a whole number of digits.
     */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+");
    }

    /**
     * The text of the activity's TextView id.
     */
    public static String getString(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * POST of keys/values as a form (UTF-8) with userAgent; the body as text. Runs on the calling
     * thread.
     */
    public static String httpPOST(Context context, String url, String[] keys, String[] values, String userAgent) throws IOException {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        for (int i = 0; i < keys.length; i++) {
            form.add(keys[i], values[i] == null ? "" : values[i]);
        }
        Request request = new Request.Builder().url(url).header("User-Agent", userAgent).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * Writes content into path + fileName in GB2312; false, with nothing written, when there is no
     * content.
     */
    public static boolean writeFileGB2312(String content, String path, String fileName, boolean append) {
        return content != null && writeFile(path, content, fileName, append, "GB2312");
    }
}
