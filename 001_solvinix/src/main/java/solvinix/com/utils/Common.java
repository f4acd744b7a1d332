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

    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in, "utf-8");
        } catch (IOException e) {
            return null;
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
        showDialog(context, message, null, ok, null, cancel, handler);
    }


    // ---- transfer and insurance screens ----

    /**
     * An intent carrying bundle as its extras (a result for setResult).
     */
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
    public static android.app.Dialog showDialog(Context context, String title, CharSequence message, String positive,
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

    public static void showListSelector(Context context, java.util.List<String> items, int checked,
                                        final android.widget.AdapterView.OnItemClickListener listener) {
        showListSelector(context, items, checked, listener, null);
    }

    /**
     * A list of items to pick one from, titled title; checked (-1 for none) is shown as chosen.
     * A pick closes the list, then calls listener with the row's position.
     */
    public static void showListSelector(Context context, java.util.List<String> items, int checked,
                                        final android.widget.AdapterView.OnItemClickListener listener, String title) {
        new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(items.toArray(new String[0]), checked, (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onItemClick(((AlertDialog) dialog).getListView(), null, which, which);
            }
        }).show();
    }

    /**
     * A dialog titled title with message; okText sends ok to handler, cancelText (shown when
     * given) sends cancel.
     */
    public static void showDialog(Context context, String title, String message, String okText, final Message ok,
                                  String cancelText, final Message cancel, final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        sendOnClick(builder, okText, ok, cancelText, cancel, handler);
        builder.show();
    }

    /**
     * Adds the positive button (okText, sends ok to handler) and, when cancelText is given, the
     * negative one (sends cancel).
     */
    private static void sendOnClick(AlertDialog.Builder builder, String okText, final Message ok,
                                    String cancelText, final Message cancel, final Handler handler) {
        builder.setPositiveButton(okText, (dialog, which) -> {
            if (handler != null && ok != null) {
                handler.sendMessage(Message.obtain(ok));
            }
        });
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, (dialog, which) -> {
                if (handler != null && cancel != null) {
                    handler.sendMessage(Message.obtain(cancel));
                }
            });
        }
    }

    /**
     * A dialog in the given layout (tv_title, message, btn_ok, btn_cancel): a button shows only
     * when its text is given; with a listener, a button calls it (BUTTON_POSITIVE / NEGATIVE) and
     * the listener closes the dialog, without one the button closes it.
     */
    public static android.app.Dialog showDialog(Context context, int layoutId, String title, CharSequence message,
                                                String okText, String cancelText, boolean cancelable,
                                                android.content.DialogInterface.OnCancelListener onCancel,
                                                final android.content.DialogInterface.OnClickListener listener) {
        final android.app.Dialog dialog = new android.app.Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        ((android.widget.TextView) dialog.findViewById(solvinix.com.R.id.tv_title)).setText(title);
        ((android.widget.TextView) dialog.findViewById(solvinix.com.R.id.message)).setText(message);
        int[] ids = {solvinix.com.R.id.btn_ok, solvinix.com.R.id.btn_cancel};
        String[] texts = {okText, cancelText};
        final int[] which = {android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < ids.length; i++) {
            android.widget.TextView button = (android.widget.TextView) dialog.findViewById(ids[i]);
            if (texts[i] == null) {
                button.setVisibility(android.view.View.GONE);
                continue;
            }
            button.setText(texts[i]);
            final int w = which[i];
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, w);
                } else {
                    dialog.dismiss();
                }
            });
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancel);
        dialog.show();
        return dialog;
    }

    // ---- station board, weather, sign, web pages ----

    /**
     * The city of a station name: a last 东/南/西/北 after two or more characters is dropped
     * ("北京南" gives "北京", "济南" stays); null gives "".
     */
    public static String formatCity(String station) {
        if (station == null) {
            return "";
        }
        String s = station.trim();
        if (s.length() > 2 && "东南西北".indexOf(s.charAt(s.length() - 1)) >= 0) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A random whole number from min up to, not including, max.
     */
    public static int rndNumber(int min, int max) {
        return min + new java.util.Random().nextInt(max - min);
    }

    public static String getAppStringById(Context context, int id) {
        return context.getString(id);
    }

    /**
     * Whether the train number is of a multiple-unit train (G, D, C).
     */
    public static boolean isDC(String train) {
        char chr = train.charAt(0);
        return chr == 'D' || chr == 'G' || chr == 'C';
    }

    public static String RunInWeek(int kxgl, int startDate) {
        return RunInWeek(kxgl, startDate, false);
    }

    /**
     * The weekdays ("一三五") of a weekly run rule: kxgl in binary, low bit first, marks the run
     * days of the week from startDate (yyyyMMdd); inverse gives the days it does not run.
     */
    public static String RunInWeek(int kxgl, int startDate, boolean inverse) {
        String names = "日一二三四五六";
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(toMillis(startDate));
        int first = c.get(Calendar.DAY_OF_WEEK) - 1;
        boolean[] run = new boolean[7];
        for (int i = 0; i < 7; i++) {
            run[(first + i) % 7] = (((kxgl >> i) & 1) == 1) != inverse;
        }
        StringBuilder sb = new StringBuilder();
        for (int d = 1; d <= 7; d++) {
            if (run[d % 7]) {
                sb.append(names.charAt(d % 7));
            }
        }
        return sb.toString();
    }

    /**
     * Whether the system keyboard comes up when the field gets focus (false: the screen's own
     * keypad is used).
     */
    public static void disableShowSoftInput(boolean show, android.widget.EditText editText) {
        editText.setShowSoftInputOnFocus(show);
    }

    public static void showKeyboard(android.widget.EditText editText) {
        editText.requestFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(android.widget.EditText editText) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void startActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((android.app.Activity) context).startActivityForResult(intent, requestCode);
    }

    // ---- the More screens (settings, update, feedback, discovery) ----

    /**
     * Set when the server's settings offer an update (MainActivity), cleared after the update.
     */
    public static boolean mNewVersionFounded;

    /**
     * Starts cls with the extras keys[i] → values[i] (none when keys is null).
     */
    public static void startActivity(Context context, Class<?> cls, String[] keys, String[] values) {
        startActivity(context, cls, keys == null ? null : nBundle(keys, values));
    }

    /**
     * Starts the activity of the given class name with bundle as its extras.
     */
    public static void startActivity(Context context, String className, Bundle bundle) throws ClassNotFoundException {
        startActivity(context, Class.forName(className), bundle);
    }

    /**
     * A bundle of the object's keys, each put by its type; null for a null object.
     */
    public static Bundle nBundel(org.json.JSONObject o) {
        if (o == null) {
            return null;
        }
        java.util.Iterator<String> keys = o.keys();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        while (keys.hasNext()) {
            String key = keys.next();
            names.add(key);
            values.add(o.opt(key));
        }
        return nBundle(names.toArray(new String[0]), values.toArray());
    }

    public static void showToast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static String getCurrentDateTime(long millis, String format) {
        return DateUtils.getCurrentDateTime(millis, format);
    }

    /**
     * The time (millis) in the Date header of url's answer: 0 when it has none, -1 when the site
     * does not answer.
     */
    public static long getWebsiteDatetime(String url) {
        try {
            java.net.URLConnection connection = new java.net.URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            long date = connection.getDate();
            if (connection instanceof java.net.HttpURLConnection) {
                ((java.net.HttpURLConnection) connection).disconnect();
            }
            return date;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * POST of the form keys[i]=values[i] to url; the body as text, null when the request fails.
     * Runs on the calling thread.
     */
    public static String httpPOST(Context context, String url, String[] keys, String[] values) {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        for (int i = 0; i < keys.length; i++) {
            form.add(keys[i], values[i] == null ? "" : values[i]);
        }
        Request request = new Request.Builder().url(url).header("User-Agent", getUserAgent(context)).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The file at url as text; an error when it cannot be fetched. Runs on the calling thread.
     */
    public static String httpGETFile(String url) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body().string();
        }
    }

    /**
     * Opens url in the app's browser (IEBrowserActivity).
     */
    public static void openUrl(Context context, String url) {
        openUrl(context, url, false);
    }

    /**
     * Opens url outside the app (an app that shows web pages) or in the app's browser; false
     * when no app outside can show it.
     */
    public static boolean openUrl(Context context, String url, boolean outside) {
        if (!outside) {
            startActivity(context, solvinix.com.activity.IEBrowserActivity.class, nBundle("url", url));
            return true;
        }
        return openAnyIntent(context, url);
    }

    /**
     * Hands uri (web page, app scheme) to whichever app takes it; false when none does.
     */
    public static boolean openAnyIntent(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks the system to install the APK at path (through the app's FileProvider), in a new task
     * when newTask.
     */
    public static void installAPK(Context context, String path, boolean newTask) {
        android.net.Uri uri = android.support.v4.content.FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The app's version code (the manifest's); 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A dialog with message: its positive button (okText, else "确定") sends ok to handler, its
     * negative button (cancelText, else "取消"; shown when cancel is given) sends cancel.
     */
    public static void showDialog(Context context, String message, String okText, final Message ok, String cancelText,
                                  final Message cancel, final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        sendOnClick(builder, okText != null ? okText : "确定", ok,
                cancel == null ? null : cancelText != null ? cancelText : "取消", cancel, handler);
        builder.show();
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
     * POST of keys/values as a form (UTF-8) with userAgent; the body as text, an error when the
     * server answers with an error. Runs on the calling thread.
     */
    public static String httpPOST(Context context, String url, String[] keys, String[] values, String userAgent) throws IOException {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        for (int i = 0; i < keys.length; i++) {
            form.add(keys[i], values[i] == null ? "" : values[i]);
        }
        Request request = new Request.Builder().url(url).header("User-Agent", userAgent).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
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

    /**
     * How long before now the moment time was (both in milliseconds): "刚刚" under a minute (or in
     * the future), then whole minutes, hours or days ("5分钟前", "3小时前", "2天前").
     */
    public static String getSimpleTime(long now, long time) {
        long minutes = (now - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return minutes / (24 * 60) + "天前";
    }

    /**
     * Whether the package packageName is installed on the device.
     */
    public static boolean isPackageAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- ticket flow, train detail, train and station query ----

    /**
     * Whether now is within the 12306 login hours the settings give ("HH:mm" start to end).
     */
    public static boolean is12306OpenTime(solvinix.com.pojo.SVRSettings settings) {
        solvinix.com.pojo.YuShou y = settings.getRailwaySettings().getYushou();
        return inHours(y.getOpenLoginStartTime(), y.getOpenLoginEndTime());
    }

    /**
     * Whether now is within the 12306 booking hours the settings give.
     */
    public static boolean is12306OpenBookTime(solvinix.com.pojo.SVRSettings settings) {
        solvinix.com.pojo.YuShou y = settings.getRailwaySettings().getYushou();
        return inHours(y.getOpenBookStartTime(), y.getOpenBookEndTime());
    }

    private static boolean inHours(String start, String end) {
        int now = getMinutes(DateUtils.getCurrentDateTime(System.currentTimeMillis(), "HH:mm"));
        return now >= getMinutes(start) && now <= getMinutes(end);
    }

    /**
     * The settings' text for a login outside the login hours; the hours when it gives none.
     */
    public static String getProhibitLoginTip(solvinix.com.pojo.SVRSettings settings) {
        solvinix.com.pojo.YuShou y = settings.getRailwaySettings().getYushou();
        return isNullOrEmpty(y.getProhibitOpenLoginTip())
                ? String.format("12306每日%s-%s提供登录服务", y.getOpenLoginStartTime(), y.getOpenLoginEndTime())
                : y.getProhibitOpenLoginTip();
    }

    /**
     * The settings' text for a booking outside the booking hours; the hours when it gives none.
     */
    public static String getProhibitBookTip(solvinix.com.pojo.SVRSettings settings) {
        solvinix.com.pojo.YuShou y = settings.getRailwaySettings().getYushou();
        return isNullOrEmpty(y.getProhibitOpenBookTip())
                ? String.format("12306每日%s-%s提供订票服务", y.getOpenBookStartTime(), y.getOpenBookEndTime())
                : y.getProhibitOpenBookTip();
    }

    /**
     * Whether a seats-left text means none left ("0", "无", or nothing).
     */
    public static boolean isWuPiao(String leftCount) {
        String s = leftCount == null ? "" : leftCount.trim();
        return s.isEmpty() || "0".equals(s) || "无".equals(s) || "--".equals(s);
    }

    /**
     * A number's text without trailing zeros after the point, nor the point ("553.0" gives "553",
     * "86.50" gives "86.5"); other text as given.
     */
    public static String subZeroAndDot(String s) {
        if (s != null && s.matches("\\d+\\.\\d*")) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }

    /**
     * The whole number of s; 0 when it is none.
     */
    public static int toNumeric(String s) {
        return toNumeric(s, 0);
    }

    public static int toNumeric(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Seconds after midnight of "HH:mm:ss".
     */
    public static int getSeconds(String time) {
        return getSeconds(time, true, true, true);
    }

    /**
     * Seconds after midnight of a time whose ':'-separated parts are those flagged, in the order
     * hours, minutes, seconds ("09:30" with hours and minutes gives 34200).
     */
    public static int getSeconds(String time, boolean hours, boolean minutes, boolean seconds) {
        String[] parts = time.trim().split(":");
        int[] scale = {3600, 60, 1};
        boolean[] has = {hours, minutes, seconds};
        int total = 0, p = 0;
        for (int i = 0; i < 3; i++) {
            if (has[i]) {
                total += Integer.parseInt(parts[p++].trim()) * scale[i];
            }
        }
        return total;
    }

    public static long getDateLng(String date, String format) {
        return DateUtils.getDateLng(date, format);
    }

    /**
     * The yyyyMMdd date days after date.
     */
    public static int dayOfTomorrow(int date, int days) {
        return DateUtils.dayOfTomorrow(date, days);
    }

    public static android.graphics.drawable.Drawable getAppDrawableById(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }

    /**
     * A duration "HH:MM" as words ("05:32" gives "5小时32分", "00:45" gives "45分").
     */
    public static String time2humanTime_short(String time) {
        int m = getMinutes(time);
        return m >= 60 ? String.format(Locale.CHINA, "%d小时%d分", m / 60, m % 60) : String.format(Locale.CHINA, "%d分", m);
    }

    /**
     * The screen's width in pixels (0 in a plain JVM, where there is no display).
     */
    public static int screenWidth = systemScreenWidth();

    private static int systemScreenWidth() {
        try {
            return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Calendar days from the day of from to the day of to; negative when to is earlier.
     */
    public static int getGapCount(java.util.Date from, java.util.Date to) {
        return daysBetween(Integer.parseInt(DateUtils.getCurrentDateTime(from.getTime(), "yyyyMMdd")),
                Integer.parseInt(DateUtils.getCurrentDateTime(to.getTime(), "yyyyMMdd")));
    }

    /**
     * Puts text on the clipboard; false when that fails.
     */
    public static boolean snapToClipboard(Context context, String text) {
        try {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(android.content.ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The digits of s in order ("K101" gives "101").
     */
    public static String getNumbers(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /**
     * Whether s is Chinese characters only (a station name rather than a train number).
     */
    public static boolean isChineseChar(String s) {
        return s != null && s.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * The stations of an order as the timetable query takes them: the names without the
     * full-width blanks that pad them.
     */
    public static String[] looperStationsProcess(String fz, String dz) {
        return new String[]{fz.replace("　", "").trim(), dz.replace("　", "").trim()};
    }

    /**
     * The pay channels of the pay step.
     */
    public enum PAYChannel {
        ALIAPY_CLIENT, ALIAPY_WEB, WECHAT_CLIENT, CCB_PAY, CMB_PAY
    }

    /**
     * The ticket host's name ("way") of a pay channel.
     */
    public static String getPayChannelString(PAYChannel channel) {
        switch (channel) {
            case WECHAT_CLIENT:
                return "wechat";
            case CCB_PAY:
                return "ccb";
            case CMB_PAY:
                return "cmb";
            default:
                return "alipay";
        }
    }

    /**
     * The day of a stop counted from the train's first day ("当天", "次日", then "3日" ...).
     */
    public static String getDaysDiscri(int days) {
        return days <= 0 ? "当天" : days == 1 ? "次日" : (days + 1) + "日";
    }

    /**
     * Days from the yyyyMMdd date start to end.
     */
    public static int daysBetween(String start, String end) {
        return daysBetween(start, end, "yyyyMMdd");
    }

    public static void startActivity(Context context, Class<?> cls, String[] keys, String[] values, int flags) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(nBundle(keys, values));
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode, int flags) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(flags);
        ((android.app.Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * A dialog with title and message, a positive and a negative button; both tell listener.
     */
    public static void showDialog(Context context, String title, CharSequence message, String positive, String negative,
                                  android.content.DialogInterface.OnClickListener listener) {
        showDialog(context, title, message, positive, negative, true, listener);
    }

    public static void showListSelector(Context context, String[] items, int checked,
                                        final android.widget.AdapterView.OnItemClickListener listener) {
        showListSelector(context, java.util.Arrays.asList(items), checked, listener);
    }

    /**
     * A dialog titled title showing view; okText sends ok to handler, cancelText (shown when
     * given) sends cancel.
     */
    public static void showDialog(Context context, String title, android.view.View view, String okText, final Message ok,
                                  String cancelText, final Message cancel, boolean cancelable,
                                  android.content.DialogInterface.OnCancelListener onCancel, final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view)
                .setCancelable(cancelable).setOnCancelListener(onCancel);
        sendOnClick(builder, okText, ok, cancelText, cancel, handler);
        builder.show();
    }

    // ---- station-to-station query ----

    /**
     * The transfer stations of the last transfer search, nearest (by total distance) first.
     */
    public static java.util.ArrayList<solvinix.com.pojo.TransferInfo> intersections_zzcx = new java.util.ArrayList<>();

    /**
     * The hour of an "HH:MM" time, which the result list's fast-scroll tip shows.
     */
    public static String cutTime(String time) {
        if (time == null) {
            return "";
        }
        int i = time.indexOf(':');
        return i < 0 ? time : time.substring(0, i);
    }

    // ---- start and the main screen ----

    /**
     * Deletes file, a folder with everything in it.
     */
    public static void DeleteRecursive(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                DeleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * True when the active network is Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A message box titled title: "确定" sends ok to handler, "取消" (shown when cancel is given)
     * sends cancel.
     */
    public static void msgTohandler(Context context, String title, String message, Message ok, Message cancel, Handler handler) {
        showDialog(context, title, message, "确定", ok, cancel == null ? null : "取消", cancel, handler);
    }
}
