/*
 * Looks up train delay information for one train code across a list of stations, one station at a
 * time, driven by messages on a Handler bound to the constructing thread's looper. doQuery resets
 * the position and bumps a generation counter. Each MSG_GET_TRAININFOS step then fetches the
 * current station, either directly over HTTP from a worker thread or through the app's H12306
 * server call, whose listener answers in iNetWorkHandler. Every result comes back as
 * MSG_GET_TRAININFO_OK tagged with its generation. Stale results are dropped, and a current one
 * goes to the callback before the next station is scheduled after queryDelay; cancel only raises a
 * flag that the loop consumes at its next step.
 */
package solvinix.com.utils.h12306;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sm.utils.OkHttpUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

import solvinix.com.SmApplication;
import solvinix.com.inter.IOn12306GetZWDInfo;
import solvinix.com.logger.LogPrinter;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;


public class ZWDRequest {
    /**
     * 网络请求handler用到msg code
     */
    final int MSG_GET_VERFIYCODE_OK = 1;
    /**
     * arg1 carries the query generation and obj is {station, response text}, where the text may be
     * an error message instead of a reply.
     */
    final int MSG_GET_TRAININFO_OK = 2;
    final int MSG_GET_VERFIYCODE = 3;
    final int MSG_ON_EXCEPTION = 4;
    final int MSG_GET_TRAININFOS = 6;
    HttpClient mHttpClient = null;
    String mVerfiyCode;
    String[] stations;
    String CC;
    IOn12306GetZWDInfo iOn12306GetZWDInfo = null;
    boolean traditionalMode = true;// 是否传统模式
    int state = 0;//0-正常 1-手动停止
    /**
     * Position in stations of the station being queried; only the handler advances it, after a
     * current result.
     */
    int index = 0;
    /**
     * Sent as the cxlx parameter in direct mode; server mode always sends direction 0 instead.
     */
    int dir = 0;
    /**
     * Incremented by each doQuery; results whose arg1 differs are discarded, so replies still in
     * flight from an earlier query cannot advance the new one.
     */
    int queryGen = 0;
    /**
     * Set only through setApp; server mode reads it, so it must be set before a non-traditional
     * query.
     */
    SmApplication app;
    Context context;
    OkHttpUtil client;

    /**
     * The callback must be non-null, because the constructor asks it at once for the station
     * arrays. app is not set here.
     */
    public ZWDRequest(String cc, IOn12306GetZWDInfo
            iOn12306GetZWDInfo, boolean traditionalMode, Context context) {
        setContext(context);
        setTraditionalMode(traditionalMode);
        setCC(cc);
        mHttpClient = getNewHttpClient();
        this.iOn12306GetZWDInfo = iOn12306GetZWDInfo;
        this.iOn12306GetZWDInfo.onNeedCHstationsArraysTraditionalMode();
    }

    /**
     * stations must hold at least one entry, since the first step reads stations[index] with index
     * 0 and no length check.
     */
    public void doQuery(String[] stations) {
        setStations(stations);
        index = 0;
        ++queryGen;
        setState(0);
        // Dropping a pending step from an earlier query keeps two loops from running at once; the
        // generation bump above covers requests already sent.
        handler.removeMessages(MSG_GET_TRAININFOS);
        handler.sendEmptyMessage(MSG_GET_TRAININFOS);

    }

    public void doQuery(String station, String CC) {
        this.setCC(CC);
        this.doQuery(new String[]{station});
    }

    /**
     * 带上验证码重新查询
     */
    public void resumeWithVerfiyCode(String mVerfiyCode) {
        // Neither index nor the generation changes, so the same station is asked again, and
        // direct-mode URLs now carry this code.
        this.mVerfiyCode = mVerfiyCode;
        handler.sendEmptyMessage(MSG_GET_TRAININFOS);
    }

    /**
     * HttpGet,获取HttpEntity，状态码不是200时返回null
     */
    private HttpEntity httpGET(HttpClient httpClient, String url)
            throws Exception {
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = httpClient.execute(httpGet);
        // A non-200 response yields null rather than an exception.
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = httpResponse.getEntity();
            return entity;
        }
        return null;
    }

    private InputStream httpGET(OkHttpClient client, String url)
            throws Exception {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:23.0) Gecko/20100101 Firefox/23.0");
        okhttp3.Request request = builder.build();
        Response response = client.newCall(request).execute();
        // The caller owns the returned stream and must close it to release the response.
        return response.body().byteStream();
    }

    private String httpGET(String url)
            throws Exception {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.71 Safari/537.36").header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        okhttp3.Request request = builder.build();
        // Uses the lazily created shared OkHttpUtil client. The body is returned for any status
        // code, so an error page comes back as ordinary text.
        Response response = getClient().getClient().newCall(request).execute();
        return response.body().string();
    }

    /**
     * Stamps the generation into arg1 so the handler can drop results of superseded queries.
     */
    private Message tagged(Message msg, int gen) {
        msg.arg1 = gen;
        return msg;
    }

    private String strEncoder(String target) {
        String result = null;
        try {
            // UTF-8 is a charset every Java platform supports, so the null fallback below is not
            // expected in practice.
            result = URLEncoder.encode(target, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按给定格式格式化时间
     */
    private String getCurrentDateTime(long time, String yyyy_mm_dd) {
        SimpleDateFormat sdf = new SimpleDateFormat(yyyy_mm_dd, Locale.CHINA);
        Date now = new Date(time);
        return sdf.format(now);
    }

    private void getZWDinfo(final HttpClient httpClient, final String CC,
                            final String station, final String date, final String mVerfiyCode) {
        // Captured on the handler thread when the request is issued, so the reply is tagged with
        // the query it belongs to even if doQuery runs again before it returns.
        final int gen = queryGen;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String czEn = strEncoder(station);
                // czEn is the encoded name with each % turned into -, e.g. %AB%CD becomes -AB-CD,
                // while cz keeps the plain encoding.
                czEn = czEn.replace("%", "-");
                String cxlx = String.valueOf(getDir());
                String cz = strEncoder(station);
                // 查询路径
                StringBuilder builder = new StringBuilder();
                builder.append("http://dynamic.12306.cn/mapping/kfxt/zwdcx/LCZWD/");
                builder.append("cx.jsp?cz=");
                builder.append(cz);
                builder.append("&cc=");
                builder.append(CC);
                builder.append("&cxlx=");
                builder.append(cxlx);
                builder.append("&rq=");
                builder.append(date);
                builder.append("&czEn=");
                builder.append(czEn);
                if (TextUtils.isEmpty(mVerfiyCode)) {
                    // 还没有验证码时使用默认值
                    builder.append("&yzm=1234");
                } else {
                    builder.append("&yzm=");
                    builder.append(mVerfiyCode);
                }
                try {
                    // Called on the worker thread, not on the handler's thread.
                    iOn12306GetZWDInfo.onRequestStart(station);
                    String response = httpGET(builder.toString());
                    Message msgTrainInfo = new Message();
                    msgTrainInfo.what = MSG_GET_TRAININFO_OK;
                    msgTrainInfo.obj = new Object[]{station, response};
                    msgTrainInfo.arg1 = gen;
                    handler.sendMessage(msgTrainInfo);
                } catch (Exception e) {
                    // A failure is reported as a normal result whose text is a message, so the
                    // loop still moves on to the next station instead of stopping.
                    handler.sendMessage(tagged(Common.nMessage(MSG_GET_TRAININFO_OK,
                            new Object[]{station, "请稍后重试111"}), gen));
                }
            }
        }).start();
    }

    private void getZWDInfoSelfServer(SmApplication app, String trainName,
                                      String stationName, String date) {
        // The listener is registered before the thread starts so that the H12306 call reports back
        // through iNetWorkHandler.
        app.getH12306().setINetWorkHandler(iNetWorkHandler);
        new Thread() {
            @Override
            public void run() {
                JSONObject jbParam = new JSONObject();
                try {
                    jbParam.put("station_name", stationName);
                    jbParam.put("train_name", trainName);
                    jbParam.put("date", date);
                    jbParam.put("direction", "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = Keys.URL_SERVER + "/12306/common/wandianinfo";
                // Sends through getApp rather than the app argument; the handler passes getApp for
                // both, so they match there.
                getApp().getH12306().execute(url, new String[]{"params"},
                        new String[]{jbParam.toString()}, true);

            }
        }.start();
    }

    /**
     * Builds a pooled, thread-safe client speaking HTTP/1.1 with UTF-8 content. It waits up to 10
     * s for a pooled connection, 5 s to connect and 5 s between reads. If any setup step throws, a
     * default client without these limits is used.
     */
    private HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);
            // Connection polls in milliseconds for thread-safe client
            // connection manager
            ConnManagerParams.setTimeout(params, 10000);
            // TimeOut in milliseconds for httpclient
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * 提供给整个窗口 取消按钮功能
     */
    public void cancel() {
        // Nothing in flight is aborted. The handler sees state 1 at the next step or result,
        // withholds that result, resets state to 0 and ends the loop.
        setState(1);
    }

    public boolean isBusying() {
        // True only while a cancel is waiting for the handler to consume it, since the running
        // loop keeps state at 0.
        return getState() != 0;
    }

    public OkHttpUtil getClient() {
        // Created from the context on first use; httpGET(String) reaches this from worker threads.
        if (client == null) {
            client = new OkHttpUtil(getContext());
        }
        return client;
    }

    public void setClient(OkHttpUtil client) {
        this.client = client;
    }

    /**
     * Bound to the looper of the thread that constructs the object, so every step and result is
     * handled there in order.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_VERFIYCODE_OK:
                    Bitmap body = (Bitmap) msg.obj;
                    iOn12306GetZWDInfo.onRequestVerfiyImageFinish(body);
                    break;
                case MSG_GET_TRAININFO_OK:
                    // A result of a superseded query is ignored without touching index or state.
                    if (msg.arg1 != queryGen) {
                        break;
                    }
                    if (getState() == 0) {// 未被终止状态
                        Object[] list = (Object[]) msg.obj;
                        iOn12306GetZWDInfo.onRequestZWDInfoFinish(getCC(),
                                (String) list[0], (String) list[1]);
                        // E.g. with three stations: after the first result, index becomes 1 and
                        // the next step fires after queryDelay, 1000 ms by default. After the
                        // third result nothing is scheduled and the loop ends.
                        if (index < getStations().length - 1) {
                            // 还有车站未查询，延时后继续查询下一个
                            ++index;
                            handler.sendEmptyMessageDelayed(MSG_GET_TRAININFOS, getQueryDelay());
                        }
                    } else {
                        setState(0);
                    }

                    break;
                case MSG_ON_EXCEPTION:
                    setState(0);// 发生异常时，不管是什么状态都恢复正常状态
                    iOn12306GetZWDInfo.onRequestException((Exception) msg.obj);
                    break;
                case MSG_GET_TRAININFOS:
                    if (getState() == 1) {// 被终止状态 直接停止请求循环
                        setState(0);
                    } else {
                        if (traditionalMode) {
                            // The date is today's in yyyy-MM-dd, so only the current day's delays
                            // are requested.
                            getZWDinfo(mHttpClient, getCC(), getStations()[index],
                                    getCurrentDateTime(System.currentTimeMillis(), "yyyy-MM-dd"), mVerfiyCode);
                        } else {
                            getZWDInfoSelfServer(getApp(), getCC(), getStations()[index],
                                    getCurrentDateTime(System.currentTimeMillis(), "yyyy-MM-dd"));
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Milliseconds between one station's result and the next station's request.
     */
    private int queryDelay = 1000;

    public String[] getStations() {
        // Never returns null, because an unset array is replaced by an empty one.
        if (stations == null) {
            stations = new String[0];
        }
        return stations;
    }

    public void setStations(String[] stations) {
        this.stations = stations;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCC() {
        return CC;
    }

    public void setCC(String cC) {
        CC = cC;
    }

    /**
     * Receives replies to server-mode queries. Unlike the direct path, it reads index and queryGen
     * when the reply arrives, not when the request was sent.
     */
    INetWorkHandler iNetWorkHandler = new INetWorkHandler() {

        @Override
        public void onSuccess(HttpResponse response) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onFinish(ActionMsg msg) {
            // Only the DONE state produces a result; any other state sends nothing, so the loop
            // stays waiting.
            if (msg.getState() == ActionMsg.ActionState.DONE) {
                String station = getStations()[index];
                String result = msg.getResult();
                handler.sendMessage(tagged(Common.nMessage(MSG_GET_TRAININFO_OK, new Object[]{station, result}), queryGen));
            }

        }

        @Override
        public void onFailure(Exception ex) {
            // Failure and cancel both report a message as the station's result, so the loop
            // carries on as it would after a reply.
            handler.sendMessage(tagged(Common.nMessage(MSG_GET_TRAININFO_OK,
                    new Object[]{getStations()[index], "请稍后重试222"}), queryGen));
            LogPrinter.v("正晚点查询错误onFailure：" + ex.getMessage());
            ex.printStackTrace();
        }

        @Override
        public void onCancel() {
            handler.sendMessage(tagged(Common.nMessage(MSG_GET_TRAININFO_OK,
                    new Object[]{getStations()[index], "已取消查询操作"}), queryGen));
        }
    };

    public boolean isTraditionalMode() {
        return traditionalMode;
    }

    public void setTraditionalMode(boolean traditionalMode) {
        this.traditionalMode = traditionalMode;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public SmApplication getApp() {
        return app;
    }

    public void setApp(SmApplication app) {
        this.app = app;
    }

    public int getQueryDelay() {
        return queryDelay;
    }

    public void setQueryDelay(int queryDelay) {
        this.queryDelay = queryDelay;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
    }
}
