/*
 * Sends GET and POST requests through one lazily built Apache HttpClient and reports each outcome
 * to an INetWorkHandler; one get variant returns the response directly instead. Each call sets
 * 30-second timeouts on the client, can add cookies to the client's cookie store, builds headers
 * from a persistent header map via combineHeaders, and reuses a single HttpPost or HttpGet object.
 * Status codes accepted by isSuccessCode go to onSuccess with the live response. Any other code
 * has its body consumed and is reported through onFailure, as is any thrown exception. The request
 * objects, cookie store and header map are shared fields, so each call's settings stay on them for
 * the next call.
 */
package solvinix.com.utils.h12306.net;

import android.content.Context;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import solvinix.com.logger.LogPrinter;
import solvinix.com.utils.Common;

public class HttpActions {

	/**
	 * Headers sent with every request. Entries added by callers or by combineHeaders stay for
	 * later requests until clearHeader or setmHashMapHeader replaces the map.
	 */
	private HashMap<String, String> mHashMapHeader;

	/**
	 * One request object per method, created on first use by the getters below and then reused, so
	 * each call overwrites its URI, headers and entity.
	 */
	HttpEntityEnclosingRequestBase mHttpPost;
	HttpGet mHttpGet;
	private DefaultHttpClient mHttpClient;
	private Context mContext;
	
	/**
	 * Both timeouts are in milliseconds (30 s) and are reapplied to the client's params at the
	 * start of every request.
	 */
	final int CONNECTION_TIMEOUT = 30000;
	final int SO_TIMEOUT = 30000;

	public HttpActions(Context context) {
		mContext = context;
	}

	/**
	 * Same as the full post with multipart false, which means a URL-encoded form body.
	 */
	public void post(String url, String[] paramKeys, String[] paramValues,
			ArrayList<NameValuePair> header, List<Cookie> cookies,
			INetWorkHandler netWorkHandler) {
		post(url, paramKeys, paramValues, header, cookies, netWorkHandler, false);
	}
	
	public void post(String url, String[] paramKeys, String[] paramValues,
			ArrayList<NameValuePair> header, List<Cookie> cookies,
			INetWorkHandler netWorkHandler, boolean multipart) {

		// This only logs; a matching URL is still sent like any other.
		boolean filterRequest = url.contains("slide-passcode");
		if (filterRequest) {
			LogPrinter.v("fuck", "filterRequest:" + "slide-passcode");
		}

		// onStart runs before any work, so handlers see it even when building the request fails
		// and ends in onFailure.
		netWorkHandler.onStart();
		try {
			HttpParams params = getHttpClient().getParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			
			// Cookies go into the store of the client kept in mHttpClient, so they remain there
			// for later requests made by this instance.
			if (cookies != null && cookies.size() > 0) {
				CookieStore store = getHttpClient().getCookieStore();
				for (int i = 0; i < cookies.size(); i++) {
					store.addCookie(cookies.get(i));
				}
				getHttpClient().setCookieStore(store);
			}

			getmHttpPost().setHeaders(
					combineHeaders(url, mHashMapHeader, header));
			getmHttpPost().setURI(new URI(url));

			// With null keys no new entity is set. paramValues must be at least as long as
			// paramKeys; otherwise the index error is caught and turned into onFailure.
			if (paramKeys != null) {
				if (multipart) {
					MultipartEntity entity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
					for (int i = 0; i < paramKeys.length; i++) {
						// A field named compressResponse is always sent as false, whatever the
						// caller passed; in this branch the caller's array is not changed.
						entity.addPart(paramKeys[i], new StringBody("compressResponse".equals(paramKeys[i]) ? "false" : paramValues[i], Charset.forName("UTF-8")));
					}
					getmHttpPost().setEntity(entity);
					
				} else {
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					for (int i = 0; i < paramKeys.length; i++) {
						// In this branch the override writes into the caller's paramValues array,
						// so the caller also sees false afterwards.
						if (paramKeys[i].equals("compressResponse")) {
							paramValues[i] = "false";
						}
						NameValuePair nvp = new BasicNameValuePair(paramKeys[i],
								paramValues[i]);
						params2.add(nvp);
					}
					// Values are URL-encoded as UTF-8. For example, keys a and b with values 1 and
					// "x y" give the body a=1&b=x+y.
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
							params2, "UTF-8");
					getmHttpPost().setEntity(formEntity);
				}
			}
			HttpResponse response = getHttpClient().execute(getmHttpPost());

			int code = response.getStatusLine().getStatusCode();

			// Accepted codes hand the response, with its body unread, to the handler, which is
			// then responsible for reading it.
			if (isSuccessCode(code)) {
				netWorkHandler.onSuccess(response);
			} else {
				consume(response);
				netWorkHandler.onFailure(new UException(code));
			}
		} catch (Exception e) {
			// Any exception, including a bad URI or a timeout, is reported with UException's fixed
			// network message rather than its own text.
			netWorkHandler.onFailure(new UException(e));
		}
	}

	/**
	 * Shorter post: no cookies, no extra headers and no compressResponse override, and the body is
	 * always URL-encoded.
	 */
	public void post(String url, String[] paramKeys, String[] paramValues,
			INetWorkHandler netWorkHandler) {
		netWorkHandler.onStart();
		try {
			HttpParams params = getHttpClient().getParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			getmHttpPost().setHeaders(combineHeaders(url, mHashMapHeader, null));
			getmHttpPost().setURI(new URI(url));

			if (paramKeys != null) {
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				for (int i = 0; i < paramKeys.length; i++) {

					NameValuePair nvp = new BasicNameValuePair(paramKeys[i],
							paramValues[i]);
					params2.add(nvp);
				}

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						params2, "UTF-8");
				getmHttpPost().setEntity(formEntity);
			}

			HttpResponse response = getHttpClient().execute(getmHttpPost());

			int code = response.getStatusLine().getStatusCode();

			if (isSuccessCode(code)) {
				netWorkHandler.onSuccess(response);
			} else {
				consume(response);
				netWorkHandler.onFailure(new UException(code));
			}
		} catch (Exception e) {
			netWorkHandler.onFailure(new UException(e));
		}
	}

	/**
	 * Same flow as post but with no body: cookies and extra headers are merged before the shared
	 * HttpGet is sent.
	 */
	public void get(String url, ArrayList<NameValuePair> header,
			List<Cookie> cookies, INetWorkHandler netWorkHandler) {
		netWorkHandler.onStart();
		try {
			HttpParams params = getHttpClient().getParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			if (cookies != null && cookies.size() > 0) {
				CookieStore store = getHttpClient().getCookieStore();

				for (int i = 0; i < cookies.size(); i++) {
					store.addCookie(cookies.get(i));
				}
				getHttpClient().setCookieStore(store);
			}

			getmHttpGet().setHeaders(
					combineHeaders(url, mHashMapHeader, header));
			getmHttpGet().setURI(new URI(url));

			HttpResponse response = getHttpClient().execute(getmHttpGet());

			int code = response.getStatusLine().getStatusCode();

			if (isSuccessCode(code)) {
				netWorkHandler.onSuccess(response);
			} else {
				consume(response);
				netWorkHandler.onFailure(new UException(code));
			}
		} catch (Exception e) {
			netWorkHandler.onFailure(new UException(e));
		}
	}

	/**
	 * Reads a refused response's body to its end, so that its pooled connection is released.
	 */
	private static void consume(HttpResponse response) throws IOException {
		if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
	}

	public void get(String url, INetWorkHandler netWorkHandler) {
		netWorkHandler.onStart();
		try {
			HttpParams params = getHttpClient().getParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			getmHttpGet().setHeaders(combineHeaders(url, mHashMapHeader, null));
			getmHttpGet().setURI(new URI(url));

			HttpResponse response = getHttpClient().execute(getmHttpGet());
			int code = response.getStatusLine().getStatusCode();

			if (isSuccessCode(code)) {
				netWorkHandler.onSuccess(response);
			} else {
				consume(response);
				netWorkHandler.onFailure(new UException(code));
			}
		} catch (Exception e) {
			netWorkHandler.onFailure(new UException(e));
		}
	}

	/**
	 * Synchronous variant with no handler. It returns the response for accepted codes and null for
	 * any other code or exception, so callers must check for null.
	 */
	public HttpResponse get(String url) {
		try {
			HttpParams params = getHttpClient().getParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			getmHttpGet().setHeaders(combineHeaders(url, mHashMapHeader, null));
			getmHttpGet().setURI(new URI(url));

			HttpResponse response = getHttpClient().execute(getmHttpGet());
			int code = response.getStatusLine().getStatusCode();

			if (isSuccessCode(code)) {
				return response;
			}
			consume(response);
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Registers plain sockets on port 80 and the default SSL factory on 443 under a thread-safe
	 * connection manager. If building that fails, a default client is returned instead.
	 */
	private DefaultHttpClient newHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// getHttpClient switches expect-continue off again right after creation.
			HttpProtocolParams.setUseExpectContinue(params, true);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * The client is built once and kept. Cookie policy and expect-continue settings are applied
	 * only on that first build, so a client passed to setHttpClient does not get them.
	 */
	private DefaultHttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = newHttpClient();
			mHttpClient
					.getParams()
					.setParameter(ClientPNames.COOKIE_POLICY,
							CookiePolicy.BROWSER_COMPATIBILITY);
			mHttpClient.getParams().setParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		}
		return mHttpClient;
	}

	private void setHttpClient(DefaultHttpClient httpClient) {
		mHttpClient = httpClient;
	}

	/**
	 * Merges newHeader into the field map, so later requests keep those values, then snapshots the
	 * map into Header objects.
	 */
	private Header[] combineHeaders(String url,
			HashMap<String, String> mHeaders,
			ArrayList<NameValuePair> newHeader) {

		// A default Accept is added only while the map is still null. After clearHeader or
		// getmHashMapHeader has created an empty map, it is not added.
		if (mHashMapHeader == null) {
			mHashMapHeader = new HashMap<String, String>();
			mHashMapHeader.put("Accept", "*/*");
		}

		// A duplicate name overwrites the stored value.
		if (newHeader != null) {
			for (int i = 0; i < newHeader.size(); i++) {
				NameValuePair pair = newHeader.get(i);
				mHashMapHeader.put(pair.getName(), pair.getValue());
			}
		}

		// For URLs containing invoke, these two headers apply to this request only. They are added
		// before the snapshot and removed after it, which also drops any caller-supplied value
		// under the same names.
		if (url.contains("invoke")) {
			mHashMapHeader.put(
					"Accept-Encoding", "gzip,deflate");
			mHashMapHeader.put(
					"Proxy-Connection", "keep-alive");
		}

		// The User-Agent is added once and then kept in the map for later requests.
		if (!mHashMapHeader.containsKey("User-Agent")) {
			mHashMapHeader.put("User-Agent", Common.getUserAgent(mContext));
		}

		final String[] keys = mHashMapHeader.keySet().toArray(new String[0]);
		final Header[] result = new Header[keys.length];
		for (int i = 0; i < result.length; i++) {
			final String key = keys[i];
			final String value = mHashMapHeader.get(key);
			result[i] = new BasicHeader(key, value);
		}

		if (url.contains("invoke")) {
			mHashMapHeader.remove("Accept-Encoding");
			mHashMapHeader.remove("Proxy-Connection");
		}

		return result;
	}

	/**
	 * Joins the strings with commas, for example {a, b} gives "a,b"; null input gives null.
	 */
	private String arrayToString(String[] strings) {
		String result = null;
		if (strings != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < strings.length; i++) {
				sb.append(strings[i] + ",");
			}
			sb.deleteCharAt(sb.length() - 1);
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Empties the headers. The next combineHeaders will not restore Accept but will add User-Agent
	 * again.
	 */
	public void clearHeader() {
		mHashMapHeader = new HashMap<String, String>();
	}

	public HttpEntityEnclosingRequestBase getmHttpPost() {
		if (mHttpPost == null) {
			mHttpPost = new HttpPost();
		}
		return mHttpPost;
	}

	public HttpGet getmHttpGet() {
		if (mHttpGet == null) {
			mHttpGet = new HttpGet();
		}
		return mHttpGet;
	}

	public HashMap<String, String> getmHashMapHeader() {
		if(mHashMapHeader == null) {
			mHashMapHeader = new HashMap<String, String>();
		}
		return mHashMapHeader;
	}

	public void setmHashMapHeader(HashMap<String, String> mHashMapHeader) {
		this.mHashMapHeader = mHashMapHeader;
	}

	/**
	 * Besides 200, the codes 302, 401, 403 and 405 also count as accepted, so handlers receive
	 * those responses and must check the status themselves. A 404 or 500, for example, becomes
	 * onFailure with a UException built from the code.
	 */
	private boolean isSuccessCode(int code) {
		return code == 200 || code == 401 || code == 403 || code == 302
				|| code == 405;
	}

}
