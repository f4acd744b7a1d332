/*
 * Fetches on-time and delay information for one train, station by station, and reports each result
 * to an IOn12306GetZWDInfo listener. doQuery stores the stations, resets index and state, and
 * posts MSG_GET_TRAININFOS. The handler then calls getZWDinfo, whose worker thread downloads the
 * page and posts MSG_GET_TRAININFO_OK with the station and the body. That handler case reports the
 * result and, while stations remain, advances index and schedules the next request after 100 ms.
 * cancel sets state to 1, and the next of those two handler cases consumes that flag to stop the
 * chain.
 */
package com.sm.h12306;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sm.common.AOkHttpClient;
import com.sm.common.Common;
import com.sm.open.IOn12306GetZWDInfo;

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

public class GetZWDInfo {

	/**
	 * Message codes for the handler below: MSG_GET_TRAININFOS starts a request for
	 * stations[index], and MSG_GET_TRAININFO_OK carries its {station, text} result.
	 */
	final int MSG_GET_VERFIYCODE_OK = 1;
	final int MSG_GET_TRAININFO_OK = 2;
	final int MSG_GET_VERFIYCODE = 3;
	final int MSG_ON_EXCEPTION = 4;
	final int MSG_GET_TRAININFOS = 6;

	AOkHttpClient client;
	HttpClient mHttpClient = null;
	IOn12306GetZWDInfo iOn12306GetZWDInfo = null;
	Context context;
	String mVerfiyCode;
	String[] stations;
	String CC;
	boolean traditionalMode = true;
	/**
	 * 0 in normal running; 1 after cancel, until a handler case sets it back to 0.
	 */
	int state = 0;
	/**
	 * Position in stations of the station being queried; the result handler advances it.
	 */
	int index = 0;
	/**
	 * Sent unchanged as the cxlx query parameter.
	 */
	int dir=0;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this object, so the
	 * listener callbacks in this switch run there, while onRequestStart is called from the worker
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_GET_VERFIYCODE_OK:
				Bitmap bmp = (Bitmap) msg.obj;
				iOn12306GetZWDInfo.onRequestVerfiyImageFinish(bmp);
				break;
			case MSG_GET_TRAININFO_OK:
				// On cancel the result is dropped rather than reported, state returns to 0 and no
				// further station is requested. Example with three stations: the results for index
				// 0 and 1 each schedule the next station; after index 2 the test 2 < 2 fails and
				// the chain ends.
				if (getState() == 0) {
					Object[] objs = (Object[]) msg.obj;
					iOn12306GetZWDInfo.onRequestZWDInfoFinish(getCC(),
							(String) objs[0], (String) objs[1]);
					if (index < getStations().length - 1) {
						index++;
						handler.sendEmptyMessageDelayed(MSG_GET_TRAININFOS, 100);
					}
				} else {
					setState(0);
				}
				break;
			case MSG_GET_TRAININFOS:
				// A cancel issued while a request was scheduled stops it here, before any network
				// call.
				if (getState() == 1) {
					setState(0);
					return;
				}
				// Outside traditional mode this case fetches nothing.
				if (traditionalMode) {
					getZWDinfo(mHttpClient,getCC(),
							getStations()[index],getCurrentDateTime(System.currentTimeMillis(), "yyyy-MM-dd"),mVerfiyCode);
				}
				break;

			case MSG_ON_EXCEPTION:
				setState(0);
				iOn12306GetZWDInfo.onRequestException((Exception) msg.obj);
				break;

			}
		};
	};

	public GetZWDInfo(String CC, IOn12306GetZWDInfo On12306GetZWDInfo,
			boolean traditionalMode, Context context) {
		super();
		setContext(context);
		setTraditionalMode(traditionalMode);
		setCC(CC);
		mHttpClient = getNewHttpClient();
		iOn12306GetZWDInfo = On12306GetZWDInfo;
		// In traditional mode the listener is asked for the station array; otherwise
		// MSG_GET_VERFIYCODE is posted.
		if (this.traditionalMode) {
			iOn12306GetZWDInfo.onNeedCHstationsArraysTraditionalMode();
		} else {
			handler.sendEmptyMessage(MSG_GET_VERFIYCODE);
		}
	}

	/**
	 * 接口方法 查询指定车站的正晚点信息
	 * 
	 * @param station
	 *            车站
	 */
	public void doQuery(String station) {
		doQuery(new String[] { station });
	}

	/**
	 * 接口方法 依次查询多个车站的正晚点信息
	 * 
	 * @param queryLineNmaes
	 *            车站
	 */
	public void doQuery(String[] queryLineNmaes) {
		setStations(queryLineNmaes);
		// Resetting index and any pending cancel before posting means a new query starts at the
		// first station.
		index = 0;
		setState(0);
		handler.sendEmptyMessage(MSG_GET_TRAININFOS);
	}
	public void doQuery(String queryLineName,String CC) {
		setCC(CC);
		doQuery(new String[] { queryLineName });
	}

	/**
	 * 接口方法 根据输入的验证码继续查询
	 * 
	 * @param verfiyCode
	 *            输入的验证码
	 */
	public void resumeWithVerfiyCode(String verfiyCode) {
		// The stored code is read again for every later request in the chain until it is replaced.
		mVerfiyCode = verfiyCode;
		handler.sendEmptyMessage(MSG_GET_TRAININFOS);
	}

	/**
	 * Returns the entity only for HTTP 200; any other status yields null, and transport failures
	 * propagate as exceptions.
	 */
	private HttpEntity httpGET(HttpClient httpClient, String urlStr)
			throws Exception {
		HttpEntity res = null;
		HttpGet httpGet = new HttpGet(urlStr);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			res = httpResponse.getEntity();
		}
		return res;
	}

	/**
	 * The caller owns the returned stream and must close it to release the response.
	 */
	private InputStream httpGET(OkHttpClient httpClient, String urlStr)
			throws Exception {
		Request request = new Request.Builder()
				.url(urlStr)
				.header("User-Agent",
						"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:23.0) Gecko/20100101 Firefox/23.0")
				.build();
		Response response = httpClient.newCall(request).execute();
		return response.body().byteStream();
	}
	/**
	 * Uses the lazily created AOkHttpClient and reads the whole body into a string whatever the
	 * status code, so error pages come back as normal results.
	 */
	private String httpGET(String urlStr)
			throws Exception {
		Request request = new Request.Builder()
				.url(urlStr)
				.header("User-Agent",
						"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.71 Safari/537.36")
				.header("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
				.build();
		Response response = getClient().getClient().newCall(request).execute();
		return response.body().string();
	}

	/**
	 * The catch can only trigger if UTF-8 is unsupported, and Java requires every platform to
	 * support it.
	 */
	private String strEncoder(String str) {
		String strEncodered = null;
		try {
			strEncodered = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strEncodered;
	}

	
	/**
	 * Formats the epoch milliseconds with the given pattern in the default time zone; called with
	 * yyyy-MM-dd, it produces today's date for rq.
	 */
	private String getCurrentDateTime(long currenttime, String formartStr) {
		SimpleDateFormat formatter = new SimpleDateFormat(formartStr,
				Locale.CHINA);
		Date curDate = new Date(currenttime);
		String dateStr = formatter.format(curDate);

		return dateStr;
	}

	/**
	 * 在后台线程查询某车站的正晚点信息，结果通过 handler 返回
	 */

	private void getZWDinfo(final HttpClient httpClient,final String cc,
			final String cz, final String rq, final String verfiyCode) {
		// Each station gets a new thread so that the blocking HTTP call stays off the handler's
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// czEn is the URL-encoded name with each % turned into -, so %AB%CD becomes
				// -AB-CD.
				String czEN=strEncoder(cz).replace("%", "-");
				String cxlx = String.valueOf(getDir());
				String url = "http://dynamic.12306.cn/mapping/kfxt/zwdcx/LCZWD/cx.jsp?cz="+strEncoder(cz)+"&cc="+cc+"&cxlx="+cxlx+"&rq="+rq+"&czEn="+czEN;
				// An empty or null code sends a fixed yzm value instead.
				if (TextUtils.isEmpty(verfiyCode)) {
					url += "&yzm=1234";
				} else {
					url += "&yzm=" + verfiyCode;
				}
				try {
					iOn12306GetZWDInfo.onRequestStart(cz);
					
					String result=httpGET(url);
					Message msg = new Message();
					msg.what = MSG_GET_TRAININFO_OK;
					msg.obj = new Object[] { cz, result };
					handler.sendMessage(msg);
				} catch (Exception e) {
					
					// A failure is posted as an ordinary MSG_GET_TRAININFO_OK whose text asks the
					// user to retry later, so the station chain keeps advancing instead of
					// stopping.
					handler.sendMessage(Common.nMessage(MSG_GET_TRAININFO_OK,new Object[] {cz,"请稍后重试"}));
				}
			}
		}).start();
	}

	public void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses HTTP/1.1 and UTF-8, with plain http on port 80 and https on port 443, through a
	 * thread-safe connection pool. It waits up to 10 s for a pooled connection and 5 s each to
	 * connect and to read. Any setup exception falls back to a default client.
	 */
	private HttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			ConnManagerParams.setTimeout(params, 10000);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * Only raises a flag: a running request still finishes, and the handler then discards its
	 * result.
	 */
	public void cancel() {
		setState(1);
	}

	/**
	 * True only while a cancel is pending, since state is 1 only between cancel and the handler
	 * case that clears it.
	 */
	public boolean isBusying() {
		return getState() != 0;
	}
	
	/**
	 * Built on first use from the stored context, so setContext must run before the first request.
	 */
	public AOkHttpClient getClient() {
		if(client==null)client = new  AOkHttpClient(getContext());
		return client;
	}
	public void setClient(AOkHttpClient client) {
		this.client = client;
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

	/**
	 * A null value is replaced by an empty array so that the length check in the handler never
	 * sees null.
	 */
	public String[] getStations() {
		if(stations==null)stations = new String[]{};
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
}
