/*
 * Shows and edits a rail passenger's profile, either as a new contact (editModel 0) or as the
 * logged-in user's own details, with an optional student section filled from bundled school and
 * station JSON assets. Each resume clears the form, installs this screen's network callback, loads
 * the assets once on a worker thread, then in edit mode shows the stored passenger or first
 * fetches server details for student passengers. Submitting builds a Passenger from the form and
 * sends it to an add or modify URL on a worker thread. The shared aTag records which request is
 * running, so the network callback can route the result back through the UI handler.
 */
package solvinix.com.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;

import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.pojo.IdentityTypes;
import solvinix.com.pojo.PassengerTypes;
import solvinix.com.utils.Common;
import solvinix.com.utils.DBSP;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.DataPayload;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.JSONHome;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.utils.h12306.net.UException;
import solvinix.com.view.SDToast;

/**
 * Every worker thread and network callback reports through the Handler below, so all view changes
 * happen on the thread that created the activity.
 */
public class ActivityPassengerEditSelf extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the change-mobile screen; onActivityResult acts only on this code with
	 * RESULT_OK.
	 */
	final int RCODE_CHANGE_MOBILE = 2306;

	/**
	 * Handler message codes. The *_OK codes are sent only after the matching load or request has
	 * finished.
	 */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;

	final int MSG_SELECTED_ITEM_OK = 0x1007;
	final int MSG_PASSENGER_ADD = 0x1008;
	final int MSG_PASSENGER_ADD_OK = 0x1009;
	final int MSG_PASSENGER_UPDATE = 0x1010;
	final int MSG_PASSENGER_UPDATE_OK = 0x1011;
	final int MSG_BACKTO_PASSENGER = 0x1012;
	final int MSG_GET_PASSENGER_DETAILS = 0x1017;
	final int MSG_GET_PASSENGER_DETAILS_OK = 0x1018;
	final int MSG_SHOW_PASSENGER_DETAILS = 0x1019;

	final int MSG_LOAD_JSON_DATA = 0x1020;
	final int MSG_LOAD_JSON_DATA_OK = 0x1021;

	/**
	 * Progress text shown by the network onStart callback; it is set just before each request
	 * thread starts and cleared when the request finishes or fails.
	 */
	String mTips;
	String mFailureInformation;

	/**
	 * The logged-in user's details, read in onCreate; this is the passenger edited in update mode.
	 */
	Passenger mPassenger;
	Passenger mPassengerDetailsNew;
	/**
	 * Baseline sent as old_passenger when updating; set either to mPassenger directly or to the
	 * server details merged with mPassenger.
	 */
	Passenger mPassengerDetailsOri;
	Dialog dlgWaitting = null;
	TextView edPassengerName, edIdNumber, edMobile, edPassengerIdentity, edSchoolCity, edSchoolName, edSchoolSystem,
			edSchoolEnterYear, edPassengerType, edPreferenceFrom, edPreferenceTo;
	EditText edStudentNo;
	TextView tvSubmit, tvMySelfMobile, tvVerfiyTip;

	View lstHeader = null;
	int mSelectedIndex = -1;
	IdentityTypes mIdentityTypes = null;
	PassengerTypes mPassengerTypes = null;
	JSONObject mJsonSchools = null;
	JSONObject mJsonCitys = null;
	/**
	 * Shared tag naming the request in flight (add, init-modify or update), read in onFinish to
	 * choose the follow-up message.
	 */
	ActionTag aTag;

	/**
	 * The open city-picker dialog, kept so an item click inside its list can close it.
	 */
	AlertDialog alertDailog = null;
	/**
	 * True when the passenger type is the student type; it controls whether the school and
	 * preference fields are shown and put into the request JSON.
	 */
	boolean mStudentModel;

	/**
	 * Cache of every city as a pair of (qIndex, city name), built on the first keyword search and
	 * reused afterwards.
	 */
	ArrayList<NameValuePair> mAllCitys;
	/**
	 * 0 means adding a new contact; any other value means updating an existing passenger.
	 */
	private int mEditModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only reads state here; views are looked up and reset in iniViews from onResume, so every
		// return to this screen starts with a fresh form.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_edit_self);
		((TextView) findViewById(R.id.title)).setText("个人信息");
		mEditModel = getIntent().getIntExtra("editModel", 0);
		mPassenger = getApp().getLoginUser().getDetails();
		mIdentityTypes = new IdentityTypes();
		mPassengerTypes = new PassengerTypes();
		aTag = new ActionTag();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the mobile number is changed, the new number is copied into the logged-in user,
		// the verify state is marked "Y", and this screen closes with RESULT_OK instead of waiting
		// for the form to reload.
		if (resultCode == RESULT_OK && requestCode == RCODE_CHANGE_MOBILE) {
			mPassenger.setMobile(data.getStringExtra("newMobile"));
			tvMySelfMobile.setText(mPassenger.getMobile());
			getApp().getLoginUser().getVerfiyState().setMobile(mPassenger.getMobile());
			getApp().getLoginUser().getVerfiyState().setState("Y");
			setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Order matters: fields are cleared before the data load starts, so details shown later
		// after MSG_LOAD_JSON_DATA_OK are not wiped out.
		iniViews();
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		handler.sendEmptyMessage(MSG_LOAD_JSON_DATA);
	}

	@Override
	public void onClick(View arg0) {
		// Each picker passes its own selector code (0 to 7), which MSG_SELECTED_ITEM_OK uses to
		// decide which field gets the chosen value.
		switch (arg0.getId()) {
		case R.id.edit_passenger_identity:
			selectOnItem("请选择证件类型", mIdentityTypes.getIdentityNames(), 0);
			break;
		case R.id.edit_passenger_type:
			selectOnItem("请选择旅客类型", mPassengerTypes.getIdentityNames(), 1);
			break;
		case R.id.edit_school_city:
			selectOnItem("请选择学校所在省份", getCityNames(mJsonSchools), 2);
			break;
		case R.id.edit_school_name:
			String schoolCitys = edSchoolCity.getText().toString();
			// School names are listed per province, so a province must be chosen first; otherwise
			// only a toast is shown.
			if (!TextUtils.isEmpty(schoolCitys)) {
				selectOnItem("请选择学校名称", getSchoolNames(mJsonSchools, schoolCitys), 3);
			} else {
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "请先选择学校所在省份"));
			}
			break;
		case R.id.edit_school_system:
			selectOnItem("请选择学制", new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" }, 4);
			break;
		case R.id.edit_enter_year:
			selectOnItem("请选择入学年份", getYears(), 5);
			break;
		case R.id.edit_school_from_station_name:
			selectOnCity("请选择入优惠区间", mJsonCitys, 6);
			break;
		case R.id.edit_school_to_station_name:
			selectOnCity("请选择入优惠区间", mJsonCitys, 7);
			break;
		case R.id.textview_12306_passengers_ok:
			// The submit button sends either an add or an update, depending on the mode chosen
			// when the screen was opened.
			if (mEditModel == 0) {
				handler.sendEmptyMessage(MSG_PASSENGER_ADD);
			} else {
				handler.sendEmptyMessage(MSG_PASSENGER_UPDATE);
			}
			break;
		case R.id.textview_12306_passengers_cancel:
			finish();
			break;
		case R.id.pnl_mobile:
			// Opens the change-mobile screen with the current number and the login password; its
			// result arrives in onActivityResult.
			Common.startActivityForResult(getContext(), ActivityChangeMobile.class, Common.nBundle(new String[] { "mobile", "password" },
					new String[] { mPassenger.getMobile(), getApp().getLoginUser().getPassword() }), RCODE_CHANGE_MOBILE);
			break;
		default:
			break;
		}
	}

	public void onBackClick(View view) {
		this.finish();
	}

	/**
	 * Shows a plain list dialog. The chosen string travels in the message bundle under "value",
	 * and obj, the boxed int selector code, is what the handler casts back to Integer.
	 */
	public void selectOnItem(String title, final String[] items, final Object obj) {
		new AlertDialog.Builder(ActivityPassengerEditSelf.this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Message msg = new Message();
				msg.what = MSG_SELECTED_ITEM_OK;
				msg.obj = obj;
				msg.setData(Common.nBundle("value", items[item]));
				handler.sendMessage(msg);
			}
		}).show();
	}

	/**
	 * Shows a searchable city list: the full list at first, then on each text change a new adapter
	 * with the cities whose qIndex starts with the typed text.
	 */
	public void selectOnCity(String title, final JSONObject jsonCitys, final Object obj) {
		View view = View.inflate(this, R.layout.dlg_selecte_city, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setView(view);
		final ListView listview = (ListView) view.findViewById(R.id.listview_citys);
		listview.setAdapter(new ArrayAdapter<String>(ActivityPassengerEditSelf.this, android.R.layout.simple_list_item_1,
				getCityBykeywords(mJsonCitys, "")));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Message msg = new Message();
				msg.what = MSG_SELECTED_ITEM_OK;
				msg.obj = obj;
				// The row view of simple_list_item_1 is a TextView, so its text is the chosen city
				// name.
				msg.setData(Common.nBundle("value", ((TextView) arg1).getText().toString()));
				handler.sendMessage(msg);
				alertDailog.cancel();
			}
		});
		((EditText) view.findViewById(R.id.ed_short_keywords)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keywords = s.toString();
				listview.setAdapter(new ArrayAdapter<String>(ActivityPassengerEditSelf.this, android.R.layout.simple_list_item_1,
						getCityBykeywords(mJsonCitys, keywords)));
			}
		});
		// The dialog is saved before any click can happen, so the item listener's cancel call has
		// a dialog to close.
		alertDailog = builder.show();
	}

	/**
	 * Returns city names whose qIndex starts with keywords, after keywords is upper-cased. An
	 * empty keyword matches every city. The first call fills mAllCitys from json while it filters,
	 * and later calls filter only the cache. For example, if one city has qIndex "BJ", typing "b"
	 * becomes "B" and keeps that city.
	 */
	public ArrayList<String> getCityBykeywords(JSONObject json, String keywords) {
		ArrayList<String> nameArray = new ArrayList<String>();
		keywords = keywords.toUpperCase();
		if (mAllCitys == null) {
			mAllCitys = new ArrayList<NameValuePair>();
			JSONArray jsonArray = json.names();
			int aSize = jsonArray.length();
			for (int i = 0; i < aSize; i++) {
				String name = jsonArray.optString(i);
				String value = json.optJSONObject(name).optString("qIndex");
				// The pair's name holds the qIndex and its value holds the city name, so the
				// cached branch below matches on getName and returns getValue.
				mAllCitys.add(new BasicNameValuePair(value, name));
				if (value.startsWith(keywords)) {
					nameArray.add(name);
				}
			}
		} else {
			int aSize = mAllCitys.size();
			for (int i = 0; i < aSize; i++) {
				NameValuePair pair = mAllCitys.get(i);
				String name = pair.getName();
				if (name.startsWith(keywords)) {
					nameArray.add(pair.getValue());
				}
			}
		}
		return nameArray;
	}

	/**
	 * Validates by building first; a null Passenger means the form could not be turned into JSON
	 * or a lookup failed, and the user gets the caution text instead of a request.
	 */
	public void addNewPassengerFirst(boolean isSelf) {
		final Passenger passenger = getNewPassenger(isSelf);
		if (passenger != null) {
			addNewPassenger(passenger);
		} else {
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(this, R.string.caution_12306_passenger)));
		}
	}

	/**
	 * Reads the form into the JSON a Passenger is built from. Type names are mapped to ids through
	 * the PassengerTypes and IdentityTypes lookups. Any exception, such as a province or station
	 * name missing from the loaded JSON so that optJSONObject yields null, is caught, and the
	 * method returns null.
	 */
	public Passenger getNewPassenger(boolean isSelf) {
		Passenger passenger = null;
		try {
			JSONObject json = new JSONObject();

			String pTypeName = Common.getString(ActivityPassengerEditSelf.this, R.id.edit_passenger_type);
			String pIdentityTypeName = Common.getString(ActivityPassengerEditSelf.this, R.id.edit_passenger_identity);
			String pName = ((TextView) findViewById(R.id.edit_passenger_name)).getText().toString();
			String pType = mPassengerTypes.getIdentityId(pTypeName);
			String pIdNumber = ((TextView) findViewById(R.id.edit_passenger_id)).getText().toString();
			String pIdType = mIdentityTypes.getIdentityId(pIdentityTypeName);
			String pMobile = edMobile.getText().toString().trim();
			json.put("passenger_name", pName);
			json.put("passenger_type", pType);
			json.put("passenger_type_name", pTypeName);
			json.put("passenger_id_no", pIdNumber);
			json.put("passenger_id_type_code", pIdType);
			json.put("passenger_id_type_name", pIdentityTypeName);
			json.put("mobile_no", pMobile);
			// The isSelf flag travels as "Y" or "N" text in the request JSON.
			json.put("isSelf", isSelf ? "Y" : "N");
			// Student fields and their codes are added only in student mode; the codes are looked
			// up by the shown names in the school and city asset JSON.
			if (mStudentModel) {
				String province_name = edSchoolCity.getText().toString();
				String school_name = edSchoolName.getText().toString();
				String school_system = edSchoolSystem.getText().toString();
				String school_year = edSchoolEnterYear.getText().toString();
				String pFrom = edPreferenceFrom.getText().toString();
				String pTo = edPreferenceTo.getText().toString();
				String pStudentNo = edStudentNo.getText().toString();
				json.put("province_name", province_name);
				json.put("province_code", getProvinceCode(mJsonSchools, province_name));
				json.put("school_code", getSchoolCode(mJsonSchools, province_name, school_name));
				json.put("school_name", school_name);
				json.put("student_no", pStudentNo);
				json.put("school_system", school_system);
				json.put("enter_year", school_year);
				json.put("preference_from_station_name", pFrom);
				json.put("preference_from_station_code", getPerferenceCode(mJsonCitys, pFrom));
				json.put("preference_to_station_name", pTo);
				json.put("preference_to_station_code", getPerferenceCode(mJsonCitys, pTo));
			}
			passenger = new Passenger(json);
		} catch (Exception ex) {
		}
		return passenger;
	}

	/**
	 * Sends the new passenger as URL-encoded JSON in a query parameter on a background thread. The
	 * tag is set before execute so onFinish can recognise an add.
	 */
	public void addNewPassenger(final Passenger passenger) {
		mTips = "正在添加新乘客 ";
		new Thread() {
			public void run() {
				String value = passenger.getJsonObject().toString();
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (Exception ex) {
				}
				String url = String.format(Keys.URL_SERVER + "/12306/addpassenger?add_passenger=%s", value);
				aTag.setTag(ActionTag.Tag.PASSENGER_ADD);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	/**
	 * Asks the server for the full details of the passenger, used for student passengers whose
	 * school data is not in the local login record; the reply comes back as PASSENGER_INI.
	 */
	public void getPassengerDetails(final Passenger passenger) {
		mTips = "正在获取 " + passenger.getName() + " 的信息";
		new Thread() {
			public void run() {
				String value = passenger.getJsonObject().toString();
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (Exception ex) {
				}
				String url = String.format(Keys.URL_SERVER + "/12306/initmodifypassenger?modify_passenger=%s", value);
				aTag.setTag(ActionTag.Tag.PASSENGER_INI);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	/**
	 * Sends both the baseline and the edited passenger, each URL-encoded JSON, so the server
	 * receives the old and the new record in one request.
	 */
	public void updatePassengerDetails(final Passenger passengerOri, final Passenger passengerNew) {
		mTips = "正在更新";
		new Thread() {
			public void run() {
				String valueOri = passengerOri.getJsonObject().toString();
				String valueNew = passengerNew.getJsonObject().toString();
				try {
					valueOri = URLEncoder.encode(valueOri, "UTF-8");
					valueNew = URLEncoder.encode(valueNew, "UTF-8");
				} catch (Exception ex) {
				}
				String url = String.format(Keys.URL_SERVER + "/12306/modifypassenger?old_passenger=%s&new_passenger=%s", valueOri,
						valueNew);
				aTag.setTag(ActionTag.Tag.PASSENGER_UPDATE);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	/**
	 * Reads both asset files off the UI thread and brackets the work with open and close progress
	 * messages. On failure the exception text is shown as a toast after 300 ms, and
	 * MSG_LOAD_JSON_DATA_OK is not sent.
	 */
	public void loadJsonData() {
		new Thread() {
			public void run() {
				try {
					handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "正在初始化信息"));
					mJsonCitys = new JSONHome(Common.getAssetFile(ActivityPassengerEditSelf.this, "school_citys.json")).getJSONObject();
					mJsonSchools = new JSONHome(Common.getAssetFile(ActivityPassengerEditSelf.this, "school_info.json")).getJSONObject();
					handler.sendEmptyMessage(MSG_LOAD_JSON_DATA_OK);
				} catch (Exception ex) {
					handler.sendMessageDelayed(Common.nMessage(MSG_DisplayMessage, "msg", ex.toString()), 300);
				}
				handler.sendEmptyMessage(MSG_Close_Progress);
			}
		}.start();
	}

	/**
	 * Reads an asset file and passes its text to the handler under the given message code.
	 */
	public void getJSONStr(String assetFile, int afterActionMsg) {
		String str = Common.getAssetFile(this, assetFile);
		handler.sendMessage(Common.nMessage(afterActionMsg, str));
	}

	/**
	 * Returns the top-level keys of json, which are the province names in the school data.
	 */
	public String[] getCityNames(JSONObject json) {
		JSONArray array = json.names();
		int aSize = array.length();
		String[] names = new String[aSize];
		for (int i = 0; i < aSize; i++) {
			names[i] = array.optString(i);
		}
		return names;
	}

	public String[] getSchoolNames(JSONObject json, String city) {
		// Each province entry is expected to hold a "schools" array whose items carry a
		// "chineseName".
		JSONArray array = json.optJSONObject(city).optJSONArray("schools");
		int aSize = array.length();
		String[] names = new String[aSize];
		for (int i = 0; i < aSize; i++) {
			names[i] = array.optJSONObject(i).optString("chineseName");
		}
		return names;
	}

	/**
	 * Returns the payload's keys sorted with a Chinese-locale Collator, so the order follows that
	 * locale's collation instead of raw char order.
	 */
	public String[] getPreferenceNames(JSONObject json) {
		DataPayload dataPayload = new DataPayload(json);
		Comparator cmp = Collator.getInstance(Locale.CHINA);
		String[] arrays = dataPayload.getKeys();
		Arrays.sort(arrays, cmp);
		return arrays;
	}

	public String getProvinceCode(JSONObject json, String provinceName) {
		return json.optJSONObject(provinceName).optString("code");
	}

	/**
	 * Reverse lookup from a province code to its top-level key; it returns null when no entry has
	 * that code.
	 */
	public String getProvinceName(JSONObject json, String provinceCode) {
		String ProvinceName = null;
		JSONArray array = json.names();
		int aSize = array.length();
		for (int i = 0; i < aSize; i++) {
			String str = array.optString(i);
			if (provinceCode.equals(json.optJSONObject(str).optString("code"))) {
				ProvinceName = str;
				break;
			}
		}
		return ProvinceName;
	}

	/**
	 * Scans the province's schools for an exact name match and returns that entry's
	 * "stationTelecode", or null when no school matches.
	 */
	public String getSchoolCode(JSONObject json, String provinceName, String schoolName) {
		String schoolCode = null;
		JSONArray jsonArray = json.optJSONObject(provinceName).optJSONArray("schools");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.optJSONObject(i);
			if (jsonObj.optString("chineseName").equals(schoolName)) {
				schoolCode = jsonObj.optString("stationTelecode");
				break;
			}
		}
		return schoolCode;
	}

	public String getPerferenceCode(JSONObject json, String pName) {
		return json.optJSONObject(pName).optString("stationTelecode");
	}

	/**
	 * Lists the last ten years, newest first: for a current year N, index 0 holds N and index 9
	 * holds N-9, because each year i is stored at N-i.
	 */
	public String[] getYears() {
		int aSize = 10;
		String[] years = new String[aSize];
		int thisYear = Integer.parseInt(Common.getCurrentDateTime(System.currentTimeMillis(), "yyyy"));
		int fromYear = thisYear - aSize;
		for (int i = thisYear; i > fromYear; i--) {
			years[thisYear - i] = Integer.toString(i);
		}
		return years;
	}

	/**
	 * Overwrites the basic identity, type, mobile and check fields of details with those from
	 * passenger and returns the same details object, so only the student fields fetched from the
	 * server survive from details.
	 */
	public Passenger combinePassengerInfo(Passenger passenger, Passenger details) {
		details.setSelf(passenger.isSelf());
		details.setTypeName(passenger.getTypeName());
		details.setIdTypeCode(passenger.getIdTypeCode());
		details.setIdNo(passenger.getIdNo());
		details.setCheckReason(passenger.getCheckReason());
		details.setType(passenger.getType());
		details.setMobile(passenger.getMobile());
		details.setCheckStatus(passenger.getCheckStatus());
		details.setIdTypeName(passenger.getIdTypeName());
		details.setName(passenger.getName());
		return details;
	}

	/**
	 * View lookups run once, guarded by edPassengerIdentity; the field reset runs on every call.
	 */
	public void iniViews() {
		((TextView) findViewById(R.id.title)).setText(mEditModel == 0 ? "新建联系人" : "个人信息");
		if (edPassengerIdentity == null) {
			edPassengerName = (TextView) findViewById(R.id.edit_passenger_name);
			edIdNumber = (TextView) findViewById(R.id.edit_passenger_id);
			edMobile = (TextView) findViewById(R.id.edit_passenger_mobile);
			edPassengerIdentity = (TextView) findViewById(R.id.edit_passenger_identity);
			edPassengerType = (TextView) findViewById(R.id.edit_passenger_type);
			edSchoolCity = (TextView) findViewById(R.id.edit_school_city);
			edSchoolName = (TextView) findViewById(R.id.edit_school_name);
			edSchoolSystem = (TextView) findViewById(R.id.edit_school_system);
			edSchoolEnterYear = (TextView) findViewById(R.id.edit_enter_year);
			edPreferenceFrom = (TextView) findViewById(R.id.edit_school_from_station_name);
			edPreferenceTo = (TextView) findViewById(R.id.edit_school_to_station_name);
			edStudentNo = (EditText) findViewById(R.id.edit_student_no);
			tvSubmit = (TextView) findViewById(R.id.textview_12306_passengers_ok);
			tvMySelfMobile = (TextView) findViewById(R.id.tv_passenger_mobile);
			tvVerfiyTip = (TextView) findViewById(R.id.tv_verfiy_tip);
		}
		edPassengerName.setText("");
		edIdNumber.setText("");
		edMobile.setText("");
		// In add mode the identity and passenger types start with default labels; in edit mode
		// they stay empty until details are displayed.
		edPassengerIdentity.setText(mEditModel == 0 ? "二代身份证" : "");
		edPassengerType.setText(mEditModel == 0 ? "成人票" : "");
		edSchoolCity.setText("");
		edSchoolName.setText("");
		edSchoolSystem.setText("");
		edSchoolEnterYear.setText("");
		edPreferenceFrom.setText("");
		edPreferenceTo.setText("");
		edStudentNo.setText("");
		tvSubmit.setText(mEditModel == 0 ? "确定" : "更新");
		// The submit button is hidden when the logged-in passenger is marked self; the verify tip
		// shows only when the stored mobile is empty.
		tvSubmit.setVisibility(mPassenger.isSelf() ? View.GONE : View.VISIBLE);
		tvVerfiyTip.setVisibility(TextUtils.isEmpty(mPassenger.getMobile()) ? View.VISIBLE : View.GONE);

		// Student mode is reset here and set again only by the type picker or by
		// displayPassengerDetails.
		mStudentModel = false;
		findViewById(R.id.pnl_student_info).setVisibility(mStudentModel ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills the form from a passenger. For self, the mobile shows as read-only text that is
	 * changed through the mobile panel; for others, it shows in the editable field. Passenger type
	 * "3" turns on student mode and its panel.
	 */
	public void displayPassengerDetails(Passenger passenger) {
		edPassengerIdentity.setText(passenger.getTypeCodeDescri());
		edPassengerType.setText(passenger.getTypeDescri());
		edPassengerName.setText(passenger.getName());
		edIdNumber.setText(passenger.getIdNo());
		edMobile.setText(passenger.getMobile());
		tvMySelfMobile.setText(passenger.getMobile());
		if (passenger.isSelf()) {
			tvMySelfMobile.setVisibility(View.VISIBLE);
			edMobile.setVisibility(View.GONE);
		} else {
			tvMySelfMobile.setVisibility(View.GONE);
			edMobile.setVisibility(View.VISIBLE);
		}
		mStudentModel = passenger.getType().equals("3") ? true : false;
		if (mStudentModel) {
			edSchoolCity.setText(getProvinceName(mJsonSchools, passenger.getS_ProvinceCode()));
			edSchoolName.setText(passenger.getS_SchoolName());
			edSchoolSystem.setText(passenger.getS_SchoolSystem());
			edSchoolEnterYear.setText(passenger.getS_SchoolEnterYear());
			edPreferenceFrom.setText(passenger.getS_PreferenceFromName());
			edPreferenceTo.setText(passenger.getS_PreferenceToName());
			edStudentNo.setText(passenger.getS_StudentNo());
			findViewById(R.id.pnl_student_info).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.pnl_student_info).setVisibility(View.GONE);
		}
	}

	/**
	 * Handler created on the activity's thread; worker threads and network callbacks send messages
	 * here so that view access happens on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				// The waiting dialog is created lazily once and reused; an empty or missing
				// message hides the text line.
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityPassengerEditSelf.this, R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				String strMessage = msg.getData().getString("msg");
				if (strMessage != null && !TextUtils.isEmpty(strMessage)) {
					((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
				}
				if (!dlgWaitting.isShowing()) {
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null) {
					dlgWaitting.cancel();
				}
				break;
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				Toast toast = SDToast.makeText(ActivityPassengerEditSelf.this, toastStr, Toast.LENGTH_SHORT);
				toast.show();
				break;
			case MSG_SELECTED_ITEM_OK:
				Object obj = msg.obj;
				String str = msg.getData().getString("value");
				// obj is the selector code passed to selectOnItem or selectOnCity: 0 identity, 1
				// type, 2 province, 3 school, 4 school system, 5 enter year, 6 preference from, 7
				// preference to.
				if (((Integer) obj) == 0) {
					edPassengerIdentity.setText(str);
				} else if (((Integer) obj) == 1) {
					edPassengerType.setText(str);
					mStudentModel = false;
					// Choosing the student type label turns on the student panel; any other type
					// hides it.
					if ("学生票".equals(str)) {
						mStudentModel = true;
					}
					findViewById(R.id.pnl_student_info).setVisibility(mStudentModel ? View.VISIBLE : View.GONE);
				} else if (((Integer) obj) == 2) {
					edSchoolCity.setText(str);
				} else if (((Integer) obj) == 3) {
					edSchoolName.setText(str);
				} else if (((Integer) obj) == 4) {
					edSchoolSystem.setText(str);
				} else if (((Integer) obj) == 5) {
					edSchoolEnterYear.setText(str);
				} else if (((Integer) obj) == 6) {
					edPreferenceFrom.setText(str);
				} else if (((Integer) obj) == 7) {
					edPreferenceTo.setText(str);
				}
				break;
			case MSG_LOAD_JSON_DATA:
				// The assets load once per activity instance; later resumes skip straight to the
				// OK step.
				if (mJsonCitys == null) {
					loadJsonData();
				} else {
					handler.sendEmptyMessage(MSG_LOAD_JSON_DATA_OK);
				}
				break;
			case MSG_LOAD_JSON_DATA_OK:
				// Details load only in update mode, and only after the JSON data is ready, because
				// student details need it to map the province code back to a name.
				if (mEditModel != 0) {
					handler.sendEmptyMessage(MSG_GET_PASSENGER_DETAILS);
				}
				break;
			case MSG_PASSENGER_ADD:
				addNewPassengerFirst(false);
				break;
			case MSG_PASSENGER_ADD_OK:
				// Sets a stored flag so the passenger list reloads, then closes this screen.
				DBSP.dbSetValue(ActivityPassengerEditSelf.this, DBSP.defaultDBName, "ReloadPassengerList", "1");
				finish();
				break;
			case MSG_PASSENGER_UPDATE:
				// The self flag from the baseline is kept, so an update never changes whether the
				// record is the user's own.
				Passenger passenger = getNewPassenger(mPassengerDetailsOri.isSelf());
				if (passenger != null) {
					updatePassengerDetails(mPassengerDetailsOri, passenger);
				} else {
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(ActivityPassengerEditSelf.this, R.string.caution_12306_passenger)));
				}
				break;
			case MSG_PASSENGER_UPDATE_OK:
				DBSP.dbSetValue(ActivityPassengerEditSelf.this, DBSP.defaultDBName, "ReloadPassengerList", "1");
				finish();
				break;
			case MSG_GET_PASSENGER_DETAILS:
				// Only student passengers (type "3") need the server details call; others are
				// shown from the login record and also become the update baseline.
				if (mPassenger.getType().equals("3")) {
					getPassengerDetails(mPassenger);
				} else {
					displayPassengerDetails(mPassenger);
					mPassengerDetailsOri = mPassenger;
				}
				break;
			case MSG_GET_PASSENGER_DETAILS_OK:
				// Parses the server reply into a Passenger, which the next message merges with the
				// login record.
				mPassengerDetailsOri = H12306Constructor.getPassenger((ActionMsg) msg.obj);
				handler.sendEmptyMessage(MSG_SHOW_PASSENGER_DETAILS);
				break;
			case MSG_SHOW_PASSENGER_DETAILS:
				mPassengerDetailsOri = combinePassengerInfo(mPassenger, mPassengerDetailsOri);
				displayPassengerDetails(mPassengerDetailsOri);
				break;
			}
		}
	};

	/**
	 * Network callbacks for the shared request client, installed in onResume. The only result
	 * routing uses aTag, so just one request should be in flight at a time.
	 */
	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {
		@Override
		public void onStart() {
			// mTips is set by the request method before its thread starts, so the progress dialog
			// shows that request's text.
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
		}

		@Override
		public void onSuccess(HttpResponse result) {

		}

		@Override
		public void onFinish(ActionMsg msg) {
			// Only a DONE state sends a follow-up message; any other final state only closes the
			// progress dialog.
			if (msg.getState() == ActionMsg.ActionState.DONE) {
				switch (aTag.getTag()) {
				case PASSENGER_ADD:
					handler.sendMessage(Common.nMessage(MSG_PASSENGER_ADD_OK, msg));
					break;
				case PASSENGER_INI:
					handler.sendMessage(Common.nMessage(MSG_GET_PASSENGER_DETAILS_OK, msg));
					break;
				case PASSENGER_UPDATE:
					handler.sendMessage(Common.nMessage(MSG_PASSENGER_UPDATE_OK, msg));
					break;
				}
			}
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onFailure(Exception error) {
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
			// UException carries a display-ready localized message; other errors show the message
			// and the exception class.
			if (error instanceof UException) {
				mFailureInformation = error.getLocalizedMessage();
			} else {
				mFailureInformation = error.getMessage() + "\n" + error.getClass().toString();
			}
			// The dialog is posted to the handler because this callback may run off the activity's
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Common.showDialog(ActivityPassengerEditSelf.this, "提示", mFailureInformation, null, null, null);
				}
			});
		}

		@Override
		public void onResume() {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onCancel() {

		}

	};

}
