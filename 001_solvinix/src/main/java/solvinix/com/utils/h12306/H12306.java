/*
 * Runs a server-scripted sequence of HTTP steps for one account. Each text response that arrives
 * with an empty queue is parsed into a DAction chain; its follow-up actions are queued in
 * mDActions, and each step then issues a GET or POST through a per-host HttpActions, reports a
 * finish, or reports a failure. Steps that need a person (picture code entry, seat choice, an HTML
 * page) are posted to the handler, which opens an activity. The activity answers through
 * setPasscode, setChooseSeats or setHtmlAction, and the queue resumes on a new thread.
 * mReloadParams (last content and passcode) and mHashMap (values gathered from action preferences)
 * carry data from one step to the next.
 */
package solvinix.com.utils.h12306;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sm.common.Base64BitmapUtil;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.activity.l12306.ActivityChooseSeat;
import solvinix.com.activity.l12306.ActivityHTML;
import solvinix.com.activity.l12306.ActivityPasscode;
import solvinix.com.activity.l12306.ActivityPasscode2;
import solvinix.com.pojo.Seat;
import solvinix.com.pojo.SeatCheckOptions;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.DAction;
import solvinix.com.utils.h12306.net.DataPayload;
import solvinix.com.utils.h12306.net.HttpActions;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.ReloadParams;
import solvinix.com.utils.h12306.net.UException;

/**
 * Passed as the INetWorkHandler to every HttpActions request, so every network result comes
 * through onSuccess or onFailure here before being forwarded to mINetWorkHandler.
 */
public class H12306 implements INetWorkHandler, Serializable {
	Context mContext;

	/**
	 * Both maps must exist before any execute call, and reset then leaves an empty action queue
	 * and a fresh ReloadParams.
	 */
	public H12306(Context context, String userId, String password,
			INetWorkHandler iNetWorkHandler) {
		this.mContext = context;
		mHttpActions = new HashMap<String, HttpActions>();
		this.mINetWorkHandler = iNetWorkHandler;
		mHashMap = new HashMap<String, Object>();

		this.setUserId(userId);
		this.setPassword(password);

		reset();
	}

	public void setINetWorkHandler(INetWorkHandler iNetWorkHandler) {
		mINetWorkHandler = iNetWorkHandler;
	}

	public INetWorkHandler getINetWorkHandler() {
		return mINetWorkHandler;
	}

	private static final long serialVersionUID = -7060210544600464481L;

	/**
	 * Resetting first clears the queue, so the first text response is treated as a new action
	 * description by createNewAction rather than as the reply to a queued step.
	 */
	public void execute(String actionURL) {
		reset();
		execute(actionURL, ActionType.ActionURL);
	}

	/**
	 * This overload does not reset. A URL containing the login path is remembered so that a later
	 * passcode3 screen can be given the login address.
	 */
	public void execute(String actionURL, ActionType actionType) {
		if (actionURL.contains("/12306/login?username=")) {
			setLoginURL(actionURL);
		}
		setActionType(actionType);
		// The action type must be set before the request, because onSuccess reads it to decide
		// whether the body is decoded as text or as a bitmap.
		getHttpActions(actionURL).get(actionURL, this);
	}

	/**
	 * Uses the get overload that takes no handler, so none of the callbacks, the queue or
	 * mReloadParams are touched for this request.
	 */
	public HttpResponse executeOnly(String actionURL) {
		HttpResponse response = getHttpActions(actionURL).get(actionURL);
		return response;
	}

	public void execute(String actionUrl, String[] keys, String[] values) {
		execute(actionUrl, keys, values, false);
	}

	public void execute(String actionUrl, String[] keys, String[] values,
			boolean clean) {
		// With clean set, every stored HttpActions is dropped, so each host gets a newly built one
		// on its next request.
		reset();
		if (clean) {
			mHttpActions = new HashMap<String, HttpActions>();
		}
		setActionType(ActionType.ActionURL);
		getHttpActions(actionUrl).post(actionUrl, keys, values, this);
	}

	/**
	 * Called at the start of each new flow so that a previous flow's queued actions, content and
	 * passcode cannot leak into it.
	 */
	private void reset() {
		mReloadParams = new ReloadParams();
		mDActions = new ArrayList<DAction>();
	}

	INetWorkHandler mINetWorkHandler;

	@Override
	public void onStart() {
		if (mINetWorkHandler != null)
			mINetWorkHandler.onStart();
	}

	@Override
	public void onFinish(ActionMsg actionMsg) {
		if (mINetWorkHandler != null)
			mINetWorkHandler.onFinish(actionMsg);
	}

	HttpResponse mHttpResponse;

	@Override
	public void onSuccess(HttpResponse responsestream) {
		// Kept so that doActionAfterInputPasscode can read this response's entity again after the
		// user has typed the code.
		mHttpResponse = responsestream;

		// Any passcode-type step expects an image, so its body is decoded with BitmapFactory
		// instead of read as a UTF-8 string.
		boolean getBitmap = getActionType() == ActionType.ActionPasscode
				|| getActionType() == ActionType.ActionPasscode2
				|| getActionType() == ActionType.ActionPasscode3;

		Object result = getEntityStr(responsestream.getEntity(), getBitmap);
		// Null means decoding threw (onFailure has already run) or produced no bitmap; in either
		// case the flow stops here.
		if (result != null) {
			if (getActionType() == ActionType.ActionURL) {

				// Stored so that a following action with an "html" payload slot can send this body
				// back.
				mReloadParams.setContent((String) result);

				// An empty queue means the body describes a new action. Otherwise the body is the
				// reply to the previous step, and the head of the queue runs next.
				if (mDActions == null || mDActions.size() < 1) {
					createNewAction((String) result);
				} else {
					currentAction = mDActions.get(0);
					mDActions.remove(0);
					nextAction(currentAction, mReloadParams);
				}

			} else if (getActionType() == ActionType.ActionPasscode) {
				Bitmap bitmap = (Bitmap) result;
				// Posted rather than handled here, so the passcode screen is started from the
				// handler's looper. mVerfiyUrl was set in nextAction when the image request was
				// built.
				handler.sendMessage(Common.nMessage(MSG_INPUT_PASSCODE,
						Common.nBundle(new String[] { "bitmap", "url" },
								new Object[] { bitmap, mVerfiyUrl })));
			} else if (getActionType() == ActionType.ActionPasscode2) {
				Bitmap bitmap = (Bitmap) result;
				handler.sendMessage(Common.nMessage(MSG_INPUT_PASSCODE2,
						Common.nBundle(new String[] { "bitmap", "url" },
								new Object[] { bitmap, mVerfiyUrl })));
			}
		}
	}

	@Override
	public void onFailure(Exception e) {

		if (mINetWorkHandler != null)
			mINetWorkHandler.onFailure(e);
	}

	String mVerfiyUrl;

	@Override
	public void onPause() {

		if (mINetWorkHandler != null)
			mINetWorkHandler.onPause();
	}

	@Override
	public void onResume() {

		if (mINetWorkHandler != null)
			mINetWorkHandler.onResume();
	}

	@Override
	public void onCancel() {

		if (mINetWorkHandler != null)
			mINetWorkHandler.onCancel();
	}

	/**
	 * ActionFinish is the fallback that setActionType(String) gives to any unrecognised action
	 * type string.
	 */
	public enum ActionType {
		ActionURL, ActionPasscode, ActionPasscode2, ActionFinish, ActionChooseSeat, ActionPasscode3, ActionHtml
	}

	ActionType mActionType;

	public ActionType getActionType() {
		return mActionType;
	}

	public void setActionType(ActionType actionType) {
		this.mActionType = actionType;
	}

	// ============================== HTTP
	// ==============================
	HashMap<String, HttpActions> mHttpActions;

	public HttpActions getHttpActions(String actionUrl) {
		String host = getHost(actionUrl);
		HttpActions httpActions = mHttpActions.get(host);
		if (httpActions == null) {
			httpActions = new HttpActions(mContext);
			mHttpActions.put(host, httpActions);
		}
		return httpActions;
	}

	/**
	 * Parses the body into a DAction, queues its follow-up chain, and then either hands control to
	 * a user-facing screen or runs the action at once.
	 */
	private void createNewAction(String result) {
		if (mDActions == null) {
			mDActions = new ArrayList<DAction>();
		}
		currentAction = new DAction(result);

		mDActions.addAll(diguiActions(currentAction));

		// A seat step does not call nextAction. The queued step after it runs only once the seat
		// screen answers through setChooseSeats.
		if (currentAction.getActionType().equals("choose_seat")) {
			handler.sendEmptyMessage(MSG_CHOOSE_SEAT);
		} else if (currentAction.getActionType()
				.equals("passcode3")) {
			// A passcode3 picture is carried base64-encoded in action_data, so no image request is
			// made for it.
			Bitmap bitmap = Base64BitmapUtil
					.base64ToBitmap(currentAction.getJSONObject().optString(
							"action_data"));

			handler.sendMessage(Common.nMessage(MSG_INPUT_PASSCODE3,
					Common.nBundle(new String[] { "bitmap", "url",
							"fromPassword3" }, new Object[] { bitmap,
							getLoginURL(), true })));
		} else if (currentAction.getActionType()
				.equals("html")) {
			String url = currentAction.getJSONObject()
					.optString("action_data");

			handler.sendMessage(Common.nMessage(MSG_HTML,
					Common.nBundle("data", url)));

			// Pauses the outer handler while the HTML page is being shown.
			mINetWorkHandler.onPause();
		} else {
			nextAction(currentAction, mReloadParams);
		}
	}

	/**
	 * Dispatches on the action's state. "processing" makes a request or finishes an intent step,
	 * "done" reports a finish, "error" reports a failure, and any other state does nothing.
	 */
	private void nextAction(DAction action, ReloadParams reloadParams) {
		String state = action.getState();
		if (state.equals("processing")) {
			setActionType(action.getActionType());

			// Preferences are merged before the payload is built, so getDataPayloads can already
			// use this action's own values.
			updatePreferences(action.getPreferences());

			// The full URL is the getHttp prefix joined to the action path. A prefix of "intent"
			// means no request is made at all.
			String actionUrl = action.getHttp() + action.getActionUrl();
			if (!"intent".equals(action.getHttp())) {
				if (action.getActionMethod().equals("get")) {
					String url = reloadUrl(actionUrl,
							action.getDataPayLoad(), reloadParams);
					// The built URL is remembered for passcode and passcode2 steps, and it travels
					// with the decoded image to the passcode screen.
					if (action.getActionType().equals("passcode")){
						mVerfiyUrl = url;
					}
					if (action.getActionType().equals("passcode2")){
						mVerfiyUrl = url;
					}
					getHttpActions(actionUrl).get(url,
							action.getClientHeader().getHeaders(),
							action.getCookies(), this);
				} else if (action.getActionMethod().equals("post")) {
					// POST bodies get their placeholders filled by getDataPayloads. keys and
					// values stay null when the payload is absent or empty.
					DataPayload payload = getDataPayloads(action, mHashMap,
							reloadParams);
					String[] keys = null;
					String[] values = null;
					if (payload != null && payload.getKeyValues().size() > 0) {
						keys = payload.getKeys();
						values = payload.getValues();
					}

					// The "muilt" sub-method is passed on as the final boolean flag of post.
					getHttpActions(actionUrl).post(actionUrl, keys, values,
							action.getClientHeader().getHeaders(),
							action.getCookies(), this,
							"muilt".equals(action.getActionSubMethod()));

				}
			} else {
				try {
					// An intent step is marked done in its own JSON and reported through onFinish.
					// A JSON error here is swallowed and nothing is reported.
					action.getJSONObject().putOpt("action_state", "done");
					onFinish(new ActionMsg(action.getJSONObject().toString()));
				} catch (Exception e) {
				}

			}
		} else if (state.equals("done")) {

			updatePreferences(action.getPreferences());
			onFinish(new ActionMsg(action.getJSONObject().toString()));

		} else if (state.equals("error")) {
			onFailure(new UException(action.getJSONObject().optString(
					"action_msg", "")));
		}
	}

	/**
	 * Returns a Bitmap or a UTF-8 String depending on the flag. If reading throws, onFailure is
	 * called and null is returned, and callers treat that null as "stop".
	 */
	private Object getEntityStr(HttpEntity entity, boolean bitmap) {
		Object ret = null;
		try {
			if (bitmap) {
				ret = BitmapFactory.decodeStream(entity.getContent());
			} else {
				ret = EntityUtils.toString(entity, "UTF-8"); // 获取字符串
			}
		} catch (Exception e) {
			e.printStackTrace();
			onFailure(e);
		}
		return ret;
	}

	/**
	 * 获取host
	 * **/
	private String getHost(String url) {
		// 根据URL得到出HOST
		java.net.URI uri = null;
		if (url != null) {
			try {
				uri = new java.net.URI(url);
				return uri.getHost();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		// 如果是得不到返回NULL
		return null;
	}

	/** 用户名 */
	String userId;

	/** 密码 */
	String password;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/***************************************************************************
	 * 发送验证码，需要Handler切换回UI线程。
	 **************************************************************************/
	final int MSG_INPUT_PASSCODE = 8193;
	final int MSG_INPUT_PASSCODE3 = 131121;
	final int RCODE_PASSCODE = 4097;

	/**
	 * May be called from any thread; posting to the handler makes the flow resume from the
	 * handler's looper.
	 */
	public void setPasscode(String passcode) {
		handler.sendMessage(Common.nMessage(MSG_INPUT_PASSCODE_OK, "passcode",
				passcode));
	}

	/**
	 * 输入验证码取消
	 */
	public void onPasscodeCancel() {
		// Only forwards the cancel event; the queued actions are left in place.
		onCancel();
	}

	final int MSG_INPUT_PASSCODE_OK = 8194;
	final int MSG_INPUT_PASSCODE2 = 8195;

	// 选座
	final int MSG_CHOOSE_SEAT = 8196;
	final int MSG_CHOOSE_SEAT_OK = 8197;

	final int MSG_HTML = 8198;
	final int MSG_HTML_ACTION_OK = 8199;

	/**
	 * 当前行为
	 * */
	DAction currentAction;

	String choosenInfo;

	/**
	 * 已选择信息
	 * */
	public String getChoosenInfo() {
		return choosenInfo;
	}

	public void setChoosenInfo(String choosenInfo) {
		this.choosenInfo = choosenInfo;
	}

	/**
	 * 登陆URL
	 * **/
	String loginURL;

	public String getLoginURL() {
		return loginURL;
	}

	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}

	/**
	 * 设置选座信息并刷新
	 * */
	public void setChooseSeats(String chooseSeats) {
		// The seat string is stored in choosenInfo by the handler before the next queued step
		// runs.
		handler.sendMessage(Common.nMessage(MSG_CHOOSE_SEAT_OK,
				"chooseSeats", chooseSeats));
	}

	public void onChooseSeatsCancel() {
		onCancel();
	}

	/**
	 * Parses a query string by prefixing a throwaway base URL so that Uri can read the parameters.
	 * For example, "a=1&b=2" becomes {"a":"1","b":"2"}. A repeated key keeps the first value
	 * returned by getQueryParameter.
	 */
	public void setHtmlAction(String aurl) {
		JSONObject jsonObject = new JSONObject();
		Uri uri = Uri.parse("http://test.com?" + aurl);
		Set<String> querys = uri.getQueryParameterNames();

		Iterator<String> iterator = querys.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = uri.getQueryParameter(key);

			try {
				jsonObject.put(key, value);
			} catch (Exception e) {
			}
		}

		handler.sendMessage(Common.nMessage(MSG_HTML_ACTION_OK,
				"data", jsonObject.toString()));
	}

	public void setHtmlProcessAction(String url) {

		// Treats the given string as a new action description and runs it on the caller's thread.
		createNewAction(url);
	}

	/**
	 * 提交验证码完成
	 */
	private void doActionAfterInputPasscode(String passcode) {
		if (mDActions == null || mDActions.size() < 1) {
			return;
		}
		DAction action = mDActions.get(0);
		mDActions.remove(0);

		// If the next step has an "html" slot, the response that carried the picture is read again
		// as text and sent as its content. Otherwise old content is cleared so it is not resent.
		if (action.getDataPayLoad().getKeyIndex("html") >= 0) {
			mReloadParams.setContent((String) getEntityStr(
					mHttpResponse.getEntity(), false));
		} else {
			mReloadParams.setContent(null);
		}

		mReloadParams.setPasscode(passcode);
		nextAction(action, mReloadParams);
	}

	/**
	 * 提交乘客完成
	 */
	private void doActionAfterChooseSeat(String data) {
		// The seat choice reaches the request through getChoosenInfo inside getDataPayloads, not
		// through mReloadParams.
		if (mDActions == null || mDActions.size() < 1) {
			return;
		}
		DAction action = mDActions.get(0);
		mDActions.remove(0);

		nextAction(action, mReloadParams);
	}

	/**
	 * 提交html操作
	 */
	private void doActionAfterHtmlAcion(String data) {
		if (mDActions == null || mDActions.size() < 1) {
			return;
		}
		DAction action = mDActions.get(0);
		mDActions.remove(0);

		// Content is replaced only when the next step has an "html" slot. Otherwise the previously
		// stored content stays in mReloadParams.
		if (action.getDataPayLoad().getKeyIndex("html") >= 0) {
			mReloadParams.setContent(data);
		}

		nextAction(action, mReloadParams);
	}

	String mHtmlActionData;

	String mVerfiyCode;

	private String reloadUrl(String url, DataPayload datapayloads,
			ReloadParams reloadParams) {
		StringBuilder urlstr = null;
		urlstr = new StringBuilder(url);

		if (datapayloads != null && datapayloads.size() > 0) {
			int index = datapayloads.getKeyIndex("html");
			if (index >= 0 && reloadParams.getContent() != null) {
				datapayloads.set(index, reloadParams.getContent());
			} else {
				datapayloads.remove(index);
			}

			int index1 = datapayloads.getKeyIndex("passcode");
			int index2 = datapayloads.getKeyIndex("passcode2");
			int index3 = datapayloads.getKeyIndex("passcode3");

			// Only one passcode slot is filled, the one with the highest index. For example,
			// passcode at index 1 and passcode2 at index 3 fills index 3.
			int idIndex = Math.max(Math.max(index1, index2), index3);
			if (idIndex >= 0) {
				datapayloads.set(idIndex, new BasicNameValuePair(
						datapayloads.get(idIndex).getValue(), reloadParams
								.getPasscode()));
			}

			StringBuilder field = new StringBuilder();
			try {
				int size = datapayloads.size();

				for (int i = 0; i < size; i++) {
					NameValuePair pair = datapayloads.get(i);
					// Values are URL-encoded as UTF-8 but names are not. If an encoding failure
					// occurs, the loop stops and keeps the pairs appended so far.
					field.append(pair.getName() + "="
							+ URLEncoder.encode(pair.getValue(), "UTF-8") + "&");
				}
			} catch (Exception e) {
			}
			int len = field.lastIndexOf("&");
			if (len >= 0) {
				field.deleteCharAt(len);
			}
			// Adds "?" unless the URL already holds a "?" after its first character. A "?" at
			// index 0 counts as absent.
			urlstr.append(urlstr.indexOf("?") <= 0 ? "?" : "&");
			urlstr.append(field);
		}
		return urlstr.toString();
	}

	/**
	 * Fills named placeholder slots in the action's payload, then appends values from mHashMap
	 * listed by getShouldUsePreferences. A passcode or choosen_info slot becomes a pair named by
	 * the slot's original value.
	 */
	private DataPayload getDataPayloads(DAction action,
			HashMap<String, Object> preferenceMap, ReloadParams reloadParams) {
		DataPayload payload = action.getDataPayLoad();
		String useJSONObjectKey = action.getShouldUsePreferences();

		if (payload != null) {
			HashMap<String, Integer> map = payload.getKeyHashMap();
			if (map.containsKey("html") && reloadParams.getContent() != null) {
				int index = map.get("html");
				payload.set(index, reloadParams.getContent());
			}

			if (map.containsKey("passcode")) {
				int index = map.get("passcode");
				payload.set(index,
						new BasicNameValuePair(payload.get(index).getValue(),
								reloadParams.getPasscode()));
			}

			if (map.containsKey("passcode2")) {
				int index = map.get("passcode2");
				payload.set(index,
						new BasicNameValuePair(payload.get(index).getValue(),
								reloadParams.getPasscode()));
			}

			if (map.containsKey("passcode3")) {
				int index = map.get("passcode3");
				payload.set(index,
						new BasicNameValuePair(payload.get(index).getValue(),
								reloadParams.getPasscode()));
			}
			// The four device and app slots always receive the fixed literal values written here,
			// whatever the slot held before.
			if (map.containsKey("solvinix_device_info")) {
				int index = map.get("solvinix_device_info");
				payload.set(index, new BasicNameValuePair("solvinix_device_info",
						"iPhone4,1"));

			}
			if (map.containsKey("solvinix_os_version")) {
				int index = map.get("solvinix_os_version");
				payload.set(index, new BasicNameValuePair("solvinix_os_version",
						"7.1.1"));
			}
			if (map.containsKey("solvinix_app_version")) {
				int index = map.get("solvinix_app_version");
				payload.set(index,
						new BasicNameValuePair(
								"solvinix_app_version",
								"ios_9.6.5"));
			}
			if (map.containsKey("solvinix_app_env")) {
				int index = map.get("solvinix_app_env");
				payload.set(index,
						new BasicNameValuePair("solvinix_app_env",
								"iphone"));
			}

			// Credentials come from the constructor or the setters, and are sent only when the
			// action's payload has these slots.
			if (map.containsKey("solvinix_12306_username")) {
				int index = map.get("solvinix_12306_username");
				payload.set(index, new BasicNameValuePair(
						"solvinix_12306_username", getUserId()));
			}
			if (map.containsKey("solvinix_12306_password")) {
				int index = map.get("solvinix_12306_password");
				payload.set(index, new BasicNameValuePair(
						"solvinix_12306_password", getPassword()));
			}
			if (map.containsKey("choosen_info")) {
				int index = map.get("choosen_info");
				payload.set(index, new BasicNameValuePair(payload.get(index)
						.getValue(), getChoosenInfo()));
			}

		}

		// The key list is "|"-separated; for example, "a|b" looks up "a" and "b", and missing keys
		// are skipped. For dir "server" each value is sent as a string; otherwise a JSONObject
		// value is expanded into its own pairs.
		if (!TextUtils.isEmpty(useJSONObjectKey) && mHashMap != null) {
			payload = payload == null ? new DataPayload() : payload;

			String[] keys = useJSONObjectKey.split("\\|");

			for (int i = 0; i < keys.length; i++) {
				Object v = mHashMap.get(keys[i]);
				if (v != null) {
					if ("server".equals(action.getDir())) {
						payload.add(new BasicNameValuePair(keys[i], v
								.toString()));
					} else if (v instanceof JSONObject) {
						DataPayload jpayload = new DataPayload((JSONObject) v);

						for (int j = 0; j < jpayload.size(); j++) {
							payload.add(jpayload.get(j));
						}
					} else {
						payload.add(new BasicNameValuePair(keys[i], v
								.toString()));
					}
				}
			}
		}
		return payload;
	}

	/**
	 * Maps the server's action type string to the enum; any unrecognised string becomes
	 * ActionFinish.
	 */
	public void setActionType(String actionType) {

		if (actionType.equals("url")) {
			setActionType(ActionType.ActionURL);
		} else if (actionType.equals("passcode")) {
			setActionType(ActionType.ActionPasscode);
		} else if (actionType.equals("passcode2")) {
			setActionType(ActionType.ActionPasscode2);
		} else if (actionType.equals("choose_seat")) {
			setActionType(ActionType.ActionChooseSeat);
		} else if (actionType.equals("passcode3")) {
			setActionType(ActionType.ActionPasscode3);
		} else if (actionType.equals("html")) {
			setActionType(ActionType.ActionHtml);
		} else {
			setActionType(ActionType.ActionFinish);
		}
	}

	/**
	 * Bound to the looper of the constructing thread, so H12306 must be built on a thread that has
	 * a Looper.
	 */
	final Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INPUT_PASSCODE:
				// The outer handler is paused while the user reads the picture and types the code.
				H12306.this.onPause();

				Common.startActivity(mContext, ActivityPasscode.class,
						msg.getData());
				break;
			case MSG_INPUT_PASSCODE2:
				H12306.this.onPause();
				Common.startActivity(mContext, ActivityPasscode2.class,
						msg.getData());
				break;
			case MSG_INPUT_PASSCODE3:
				H12306.this.onPause();
				// passcode3 reuses the passcode2 screen, with "fromPassword3" set in the bundle.
				Common.startActivity(mContext, ActivityPasscode2.class,
						msg.getData());
				break;
			case MSG_INPUT_PASSCODE_OK:
				H12306.this.onResume();

				mVerfiyCode = msg.getData().getString("passcode");

				// Resumes the queue on a new thread so that the next request is not started from
				// the looper thread. The code is passed through the mVerfiyCode field.
				new Thread() {
					public void run() {
						doActionAfterInputPasscode(mVerfiyCode);
					}
				}.start();
				break;
			case MSG_CHOOSE_SEAT: {
				H12306.this.onPause();
				// The seat screen reads its rows, limit and options from static fields, so these
				// must be set before it starts.
				ActivityChooseSeat.list = getChooseSeat(currentAction);
				ActivityChooseSeat.limitCount = getChooseSeatLimitCount(currentAction);
				ActivityChooseSeat.checkOptions = getSeatCheckOptions(currentAction);
				Common.startActivity(mContext, ActivityChooseSeat.class, null);
			}
				break;
			case MSG_CHOOSE_SEAT_OK: {
				H12306.this.onResume();
				String info = msg.getData().getString("chooseSeats");

				setChoosenInfo(info);

				new Thread() {
					public void run() {
						doActionAfterChooseSeat(getChoosenInfo());

					}
				}.start();
			}
				break;
			case MSG_HTML: {
				H12306.this.onResume();

				Common.startActivity(mContext, ActivityHTML.class,
						msg.getData());
			}
				break;
			case MSG_HTML_ACTION_OK: {
				H12306.this.onResume();

				Bundle bundle = msg.getData();
				// The HTML result is kept in a field so the worker thread can read it.
				mHtmlActionData = bundle.getString("data");
				new Thread() {
					public void run() {
						doActionAfterHtmlAcion(mHtmlActionData);
					}
				}.start();
			}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 当前链接参数
	 * ***/
	ReloadParams mReloadParams;

	/**
	 * 改变时的行为
	 * **/
	ArrayList<DAction> mDActions;

	/**
	 * Copies each top-level key into mHashMap, and a later action's value replaces an earlier one
	 * under the same key.
	 */
	private void updatePreferences(JSONObject jsonObject) {
		if (jsonObject != null) {
			Iterator<String> iterator = jsonObject.keys();

			while (iterator.hasNext()) {
				String key = iterator.next();

				mHashMap.put(key, jsonObject.opt(key));
			}
		}
	}

	/**
	 * mHashMap
	 */
	HashMap<String, Object> mHashMap;

	/**
	 * Walks the linked chain and leaves out the head, so A→B→C gives [B, C].
	 */
	private ArrayList<DAction> diguiActions(DAction action) {
		ArrayList<DAction> lista = new ArrayList<DAction>();

		DAction tmp = action;

		while (tmp.hasNextAction()) {
			tmp = tmp.getNextAction();
			lista.add(tmp);
		}
		return lista;

	}

	/**
	 * Turns data_payload.row[].items[] into one list of Seat per row, in the same order as the
	 * JSON.
	 */
	private ArrayList<ArrayList<Seat>> getChooseSeat(DAction action) {

		ArrayList<ArrayList<Seat>> lista = new ArrayList();

		JSONObject jsonObject = action.getJSONObject().optJSONObject(
				"data_payload");
		JSONArray infoJSONArrayl = jsonObject.optJSONArray("row");

		for (int i = 0; i < infoJSONArrayl.length(); i++) {

			JSONObject rowJsonObject = infoJSONArrayl.optJSONObject(i);
			ArrayList seats = new ArrayList();

			JSONArray seatsJSONArray = rowJsonObject.optJSONArray("items");

			for (int j = 0; j < seatsJSONArray.length(); j++) {
				Seat seat = new Seat(seatsJSONArray.optJSONObject(j));

				seats.add(seat);
			}
			lista.add(seats);
		}
		return lista;
	}

	private int getChooseSeatLimitCount(DAction action) {
		// Defaults to 1 passenger when passenger_count is absent.
		return currentAction.getJSONObject().optJSONObject("data_payload")
				.optInt("passenger_count", 1);
	}

	private ArrayList<SeatCheckOptions> getSeatCheckOptions(DAction action) {
		ArrayList<SeatCheckOptions> checkOptions = new ArrayList<SeatCheckOptions>();
		JSONArray seatsJSONArray = action.getJSONObject()
				.optJSONObject("data_payload").optJSONArray("check_options");
		// A missing check_options array gives an empty list rather than null.
		if (seatsJSONArray != null) {
			for (int i = 0; i < seatsJSONArray.length(); i++) {
				SeatCheckOptions checkOption = new SeatCheckOptions(
						seatsJSONArray.optJSONObject(i));

				checkOptions.add(checkOption);
			}
		}
		return checkOptions;
	}
}
