/*
 * Queries remaining ticket counts between two stations on a date and delivers them as a map keyed
 * by train code. Query turns station names into codes using a name|code table read from an asset
 * file on first use. It then sends the HTTP GET on a new thread and posts either the raw body or
 * any exception to the Handler. The Handler parses the JSON into YPInfo entries and passes the map
 * or the exception to the IOn12306GetYPInfo callback. The Handler is created in a field
 * initializer, so the object must be built on a thread that has a Looper, and callbacks run on
 * that thread.
 */
package solvinix.com.utils.h12306;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.inter.IOn12306GetYPInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.YPInfo;

public class GetYPInfo {
	// station所对应hash的文件名称
	final String STATION_HASHMAP_NAME = "station.hashmap";
	
	// 本页的消息行为
	final int MSG_GET_STATION_HASHMAP = 1;
	final int MSG_GET_STATION_HASHMAP_OK = 2;
	final int MSG_QUERY_YP = 3;
	/**
	 * MSG_QUERY_YP_OK carries the raw response body as a String in obj.
	 */
	final int MSG_QUERY_YP_OK = 4;
	/**
	 * MSG_ON_EXCEPTION carries the caught Exception in obj, which the Handler forwards to
	 * onRequestException.
	 */
	final int MSG_ON_EXCEPTION = 256;
	
	HttpClient mHttpClient = null;
	IOn12306GetYPInfo iOn12306GetYPInfo = null;
	
	HashMap<String, String> mStationHashMap = null;
	Context mContext = null;
	
	/**
	 * Sets a 10000 ms connect timeout and a 15000 ms socket read timeout on the shared client.
	 */
	public GetYPInfo(Context context, IOn12306GetYPInfo on12306GetYPInfo) {
		mHttpClient = getNewHttpClient();
		mHttpClient.getParams().setParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
		mHttpClient.getParams().setParameter(
				HttpConnectionParams.SO_TIMEOUT, 15000);
		
		mContext = context;
		iOn12306GetYPInfo = on12306GetYPInfo;
	}
	
	/**
	 * 查询余票数
	 */
	public void Query(final String fz, final String dz,
			final String rq) {
		// Each call starts its own thread, so several queries can run at once against the same
		// client.
		new Thread(new Runnable() {
			public void run() {
				try {
					// The station table is loaded on the first query and reused by later ones.
					if (mStationHashMap == null) {
						mStationHashMap = getStationHashmap(mContext, STATION_HASHMAP_NAME);
					}

					// Either code may be null when neither the name nor any suffixed form is in
					// the table.
					String from_station = getStation(mStationHashMap, fz);
					String to_station = getStation(mStationHashMap, dz);
					
					// http://kyfw.12306.cn/otn/lcxxcx/query?purpose_codes=ADULT&queryDate=2014-10-01&from_station=CAS&to_station=SHH
					String _url = "http://kyfw.12306.cn/otn/lcxxcx/query?purpose_codes=ADULT"+
								  "&queryDate=" + rq + "&from_station=" + from_station + "&to_station=" + to_station;
					
					// On a non-200 status httpGET returns null, and EntityUtils.toString then
					// throws, so the failure reaches the handler as MSG_ON_EXCEPTION.
					HttpEntity entity = httpGET(mHttpClient, _url);
					String str = EntityUtils.toString(entity);
	    			Message msg = new Message();
	    			msg.what = MSG_QUERY_YP_OK;
	    			msg.obj = str;
	    			handler.sendMessage(msg);
				} catch (Exception localException) {
	    			Message msg = new Message();
	    			msg.what = MSG_ON_EXCEPTION;
	    			msg.obj = localException;
	    			handler.sendMessage(msg);
				}// end try-catch
			}
		}).start();
	}

	/**
	 * 读取本地的Code Map
	 */
	private HashMap<String, String> getStationHashmap(Context context, String filePath) {
		HashMap<String, String> hashMap = null;
		InputStreamReader inputStreamReader = null;
		
		try {
            // Each asset line is name|code, so a line "A|X" maps key A to value X.
            hashMap = new HashMap<String, String>();
			inputStreamReader = new InputStreamReader(context.getResources().getAssets().open(filePath), "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                String[] array = line.split("\\|");
                // A line without a '|' throws here; the catch stops reading and the entries read
                // so far are still returned.
                hashMap.put(array[0], array[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return hashMap;
	}
	
	// 找不到站名时，依次尝试城市名加东、南、西、北
	private String getStation(HashMap<String, String> hashMap, String start) {
		String station = hashMap.get(start);
		if (station == null) {
			char[] f = {'东', '南', '西', '北'};
			// Falls back to the name as formatted by Common.formatCity. It tries the suffixes 东,
			// 南, 西, 北 in that order and returns the first match, or null if none of them is found.
			String city = Common.formatCity(start);
			for (int i = 0; i < f.length; i++) {
				station = hashMap.get(city + f[i]);
				if (station != null) {
					break;
				}
			}
		}
		return station;
	}
	
	/**
	 * 读取station对应关系
	 */
	@SuppressWarnings("unused")
	private HashMap<String, String> analysisStationStr(String str) {
		Pattern p = Pattern.compile("\"(.*?)\"");
		Matcher m = p.matcher(str);
		
		HashMap<String, String> hashMap = null;
		while (m.find()) {
			hashMap = new HashMap<String, String>();
			String array[] = m.group().split("//|");
			for (int i = 0, len = array.length; i < len; i++) {
				if (i % 5 == 0) {
					String temp = array[i - 3];
					hashMap.put(temp, array[i]);
				}
			}
		}
		
		return hashMap;
	}
	
	/**
	 * 解析余票信息
	 */
	private HashMap<String, YPInfo> analysisYPInfo(String str){
		String train = null;
		HashMap<String, YPInfo> hashMap = null;
		
		try {
			hashMap = new HashMap<String, YPInfo>();
			JSONObject jsonTotal = new JSONObject(str);
			
			JSONObject jsonData = jsonTotal.optJSONObject("data");
			// A missing "data" object makes jsonData null, and the resulting exception is handled
			// by the catch below.
			JSONArray jsonArray = jsonData.optJSONArray("datas");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					YPInfo ypInfo = new YPInfo();
					
					train = json.getString("station_train_code");
					ypInfo.setTrain(train);
					ypInfo.setLeftYd(json.getString("zy_num"));
					ypInfo.setLeftYz(json.getString("yz_num"));
					ypInfo.setLeftEd(json.getString("ze_num"));
					ypInfo.setLeftWz(json.getString("wz_num"));
					ypInfo.setLeftRz(json.getString("rz_num"));
					ypInfo.setLeftYw(json.getString("yw_num"));
					ypInfo.setLeftRw(json.getString("rw_num"));
					ypInfo.setLeftSw(json.getString("swz_num"));
					ypInfo.setLeftTd(json.getString("tz_num"));
					
					ypInfo.setLeftGr(json.getString("gr_num")); // 高级动卧
					ypInfo.setLeftQt(json.getString("qt_num")); // 其它
					
					// Rows with the same train code overwrite earlier ones, so the last row wins.
					hashMap.put(train, ypInfo);
				}// end for
			}// end if
			
		}catch(Exception localException){
			Message msg = new Message();
			msg.what = MSG_ON_EXCEPTION;
			msg.obj  = localException;
			handler.sendMessage(msg);
		}
		
		return hashMap;
	}
	
	private HttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// A thread-safe connection manager lets the one client serve requests from the threads
			// that Query starts.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// If building the configured client fails, a default client is used instead.
			return new DefaultHttpClient();
		}
	}

	/**
	 * 发送GET请求，状态码为200时返回响应实体，否则返回null
	 */
	private HttpEntity httpGET(HttpClient httpClient, String strurl) throws Exception {
		HttpGet httppost = new HttpGet(strurl);
		HttpResponse response = httpClient.execute(httppost);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return response.getEntity();
		} else {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The body of a non-200 response is consumed so its connection is released back to
				// the manager.
				entity.consumeContent();
			}
			return null;
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_STATION_HASHMAP_OK:// 获取stationHashMap文件成功
				break;
			case MSG_QUERY_YP_OK:// 查询余票成功
				// Parsing runs on the handler's thread, not on the network thread.
				HashMap<String, YPInfo> hashMap = analysisYPInfo((String) msg.obj);
				if (hashMap != null) {
					iOn12306GetYPInfo.onRequestYPInfoFinish(hashMap);
				}
				break;
			case MSG_ON_EXCEPTION:
				iOn12306GetYPInfo.onRequestException((Exception) msg.obj);
				break;
			}
		}
	};
}// end Class
