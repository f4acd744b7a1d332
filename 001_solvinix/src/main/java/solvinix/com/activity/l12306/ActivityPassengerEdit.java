/*
 * Screen that adds, edits or deletes one passenger record by sending it as URL-encoded JSON to the
 * server's passenger endpoints. The first resume resets the form and posts MSG_LOAD_JSON_DATA.
 * That loads two asset JSON maps (stations, and schools by province) on a worker thread. In edit
 * mode it then requests details for the static mPassenger, merges them and fills the form. Each
 * request sets mTips and the shared aTag before running. mINetWorkHandler reads that tag on finish
 * to pick the handler message, so results and picker choices all land on the main-thread handler,
 * which alone touches views.
 */
package solvinix.com.activity.l12306;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.utils.Constants;
import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;

import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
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
import solvinix.com.utils.MyAnimation;
import solvinix.com.utils.MyClickSpan;
import solvinix.com.utils.SharedPreferencesUtils;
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

public class ActivityPassengerEdit extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for ActivityChangeMobile; onActivityResult acts only on a RESULT_OK result
	 * carrying this code.
	 */
	final int RCODE_CHANGE_MOBILE = 2306;

	/**
	 * Message codes for the handler below; they only need to be distinct from each other within
	 * this screen.
	 */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_DELETE_PASSENGER = 0x1005;
	final int MSG_DELETE_PASSENGER_OK = 0x1006;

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
	 * Set once from the "editModel" intent extra before any view setup; it chooses update versus
	 * add, the title, button labels and whether the agreement checkbox shows.
	 */
	boolean editModel;
	TextView tvConfirm;
	TextView tvSubmit;
	TextView tvMySelfMobile;
	CheckBox chkAgreed;

	ActionTag aTag;
	Dialog dlgWaitting = null;
	IdentityTypes mIdentityTypes = null;
	PassengerTypes mPassengerTypes = null;
	AlertDialog alertDailog = null;
	/**
	 * Passenger being edited or deleted, set by the launching screen. In edit mode it must be
	 * non-null, because delete, mobile change, the detail request and the merge all read it
	 * without a check.
	 */
	public static Passenger mPassenger;

	TextView edPassengerName;
	TextView edIdNumber;
	TextView edMobile;

	TextView edPassengerIdentity;
	TextView edPassengerType;
	TextView edSchoolCity;
	TextView edSchoolName;
	TextView edSchoolSystem;
	TextView edSchoolEnterYear;
	TextView edPreferenceFrom;
	TextView edPreferenceTo;
	EditText edStudentNo;
	/**
	 * True while the student panel is shown; getNewPassenger adds the school and
	 * preference-station fields to the request only when it is set.
	 */
	boolean mStudentModel;

	/**
	 * Keyed by province name; each value holds a "code" and a "schools" array whose items have
	 * "chineseName" and "stationTelecode". mJsonCitys is keyed by station name with "qIndex" and
	 * "stationTelecode" per entry.
	 */
	JSONObject mJsonSchools = null;
	JSONObject mJsonCitys = null;
	/**
	 * Cache of (qIndex, station name) pairs, built during the first keyword search and reused by
	 * every later one.
	 */
	ArrayList<NameValuePair> mAllCitys;

	/**
	 * Text for the progress dialog that the network onStart callback shows; each request method
	 * sets it before starting its thread, and onFinish/onFailure reset it to null.
	 */
	String mTips;
	String mFailureInformation;
	/**
	 * Server details merged with mPassenger; sent as the old record in an update. It stays null
	 * until the detail load completes, and an update pressed before then does nothing.
	 */
	Passenger mPassengerDetailsOri;
	Passenger mPassengerDetailsNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_edit);
		// Must run before the checkbox block and iniViews, which both branch on edit mode.
		setEditModel(getIntent().getBooleanExtra("editModel", false));

		mIdentityTypes = new IdentityTypes();
		mPassengerTypes = new PassengerTypes();
		aTag = new ActionTag();

		chkAgreed = (CheckBox) findViewById(R.id.chk_agreed);
		// A transparent highlight avoids a coloured flash on tapped spans, and LinkMovementMethod
		// is what lets spans inside the checkbox text receive clicks.
		chkAgreed.setHighlightColor(0x00000000);
		chkAgreed.setMovementMethod(LinkMovementMethod.getInstance());
		// Hidden by default; only add mode makes it visible below.
		chkAgreed.setVisibility(View.GONE);

		if (!isEditModel()) {
			SpannableString ss = new SpannableString(" 我已阅读并同意《服务协议》和《隐私政策》");
			// Offsets index into the text including its leading space: 8 to 14 covers the first
			// bracketed title with both brackets, 15 to 21 the second (the text is 21 chars long).
			// Editing the sentence shifts these ranges.
			ss.setSpan(new MyClickSpan(getContext(),
					Constants.getURLyhxy(), "服务协议"), 8, 14,
					0);
			ss.setSpan(new MyClickSpan(getContext(),
					Constants.getURLYszc(), "隐私政策"), 15, 21,
					0);

			// Agreement is remembered under this key once the user confirms with the box ticked,
			// so later add screens open pre-ticked.
			boolean agreed = SharedPreferencesUtils.dbGetBoolean(getContext(), "privacypolicies_contact_add", false);

			chkAgreed.setText(ss);
			chkAgreed.setChecked(agreed);
			chkAgreed.setVisibility(View.VISIBLE);
		}

		// The policy row mirrors the checkbox, so it shows only in add mode.
		findViewById(R.id.lyt_yszc).setVisibility(chkAgreed.getVisibility());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The new number is written to the static passenger and to both mobile views, so the
		// read-only label and the editable field stay in step.
		if (resultCode == RESULT_OK && requestCode == RCODE_CHANGE_MOBILE) {
			mPassenger.setMobile(data.getStringExtra("newMobile"));
			tvMySelfMobile.setText(mPassenger.getMobile());
			edMobile.setText(mPassenger.getMobile());
		}
	}

	/**
	 * The first resume clears the form and starts the load chain. Every resume re-registers this
	 * screen as the shared network handler. In edit mode that chain fetches the passenger's details.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean firstResume = edPassengerIdentity == null;
		if (firstResume)
			iniViews();
		// Registration must come before the first load message is handled, so that the detail
		// request sent later by that chain reports back to this screen.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		if (firstResume)
			handler.sendEmptyMessage(MSG_LOAD_JSON_DATA);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			// Delete asks for confirmation first; only the positive button, handled in
			// mOnClickListener, starts the delete.
			case R.id.textview_12306_passengers_ok:
				Common.showDialog(
						getContext(),
						"提示",
						"确定要删除 " + mPassenger.getName() + " 吗?",
						"删除",
						"取消", true, mOnClickListener);
				break;
			case R.id.textview_12306_passengers_cancel:
				finish();
				break;
			case R.id.edit_passenger_identity:
				selectOnItem("请选择证件类型", mIdentityTypes.getIdentityNames(), 0);
				break;

			case R.id.edit_passenger_type:
				selectOnItem("请选择旅客类型", mPassengerTypes.getIdentityNames(), 1);
				break;

			// Province choices are the keys of mJsonSchools in JSON order.
			case R.id.edit_school_city:
				selectOnItem("请选择学校所在省份", getCityNames(mJsonSchools), 2);
				break;

			// School names are looked up under the chosen province, so a province must be picked
			// first; otherwise only a toast is shown.
			case R.id.edit_school_name: {
				String city = edSchoolCity.getText().toString();
				if (!TextUtils.isEmpty(city)) {
					selectOnItem("请选择学校名称", getSchoolNames(mJsonSchools, city), 3);
				} else
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "请先选择学校所在省份"));
			}
			break;
			case R.id.edit_school_system:
				// School length choices are fixed at 1 to 9 years.
				selectOnItem("请选择学制", new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"}, 4);
				break;

			case R.id.edit_enter_year:
				selectOnItem("请选择入学年份", getYears(), 5);
				break;

			// Both station pickers open the same searchable dialog and differ only in the target
			// index, 6 for the start station and 7 for the end.
			case R.id.edit_school_from_station_name:
				selectOnCity("请选择入优惠区间", mJsonCitys, 6);
				break;

			case R.id.edit_school_to_station_name:
				selectOnCity("请选择入优惠区间", mJsonCitys, 7);
				break;

			// Edit mode updates without the agreement check; add mode requires the box ticked,
			// stores the agreement, then posts the add. Unticked, it shows a prompt and shakes the
			// checkbox.
			case R.id.tv_confirm:

				if (isEditModel()) {
					handler.sendEmptyMessage(MSG_PASSENGER_UPDATE);
				} else if (chkAgreed.isChecked()) {
					SharedPreferencesUtils.dbSetValue(getContext(), "privacypolicies_contact_add", true);
					handler.sendEmptyMessage(MSG_PASSENGER_ADD);
				} else {
					Common.showDialog(getContext(), "提示", "请您先阅读并同意服务协议和隐私政策");
					chkAgreed.startAnimation(MyAnimation.shakeAnimation(6));
				}
				break;

			// This label is visible only for a self passenger. The number is changed through
			// ActivityChangeMobile using the current mobile and the logged-in user's password, and
			// the result comes back in onActivityResult.
			case R.id.tv_passenger_mobile:
				Common.startActivityForResult(getContext(), ActivityChangeMobile.class,
						Common.nBundle(new String[]{"mobile", "password"},
								new String[]{mPassenger.getMobile(), getApp().getLoginUser().getPassword()}),
						RCODE_CHANGE_MOBILE);
				break;
		}
	}

	public void onBackClick(View view) {
		finish();
	}

	private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case Dialog.BUTTON_POSITIVE:
					// The delete is posted 300 ms later instead of run directly; any button closes
					// the dialog.
					handler.sendEmptyMessageDelayed(MSG_DELETE_PASSENGER, 300);
					break;
			}
			dialog.dismiss();
		}
	};

	/**
	 * Shows a single-choice list and posts the chosen text with target as msg.obj. The handler
	 * casts target to Integer and matches 0 to 7 to pick the field, so callers pass one of those
	 * boxed ints.
	 */
	public void selectOnItem(String title, String[] items, Object target) {
		new AlertDialog.Builder(this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Message msg = new Message();
						msg.what = MSG_SELECTED_ITEM_OK;
						msg.obj = target;
						msg.setData(Common.nBundle("value", items[which]));
						handler.sendMessage(msg);
					}
				})
				.show();
	}

	/**
	 * Searchable station picker: the list comes from mJsonCitys and is refiltered on every
	 * keystroke in the search box, and a tap posts the station name with the target index.
	 */
	public void selectOnCity(String title, final JSONObject citys, final Object target) {

		View v = View.inflate(this, R.layout.dlg_selecte_city, null);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(title);
		b.setView(v);

		final ListView listview = (ListView) v.findViewById(R.id.listview_citys);
		// An empty keyword matches everything, since every string starts with "", so the dialog
		// opens with the full list.
		ArrayList<String> list = getCityBykeywords(mJsonCitys, "");
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message msg = new Message();
				msg.what = MSG_SELECTED_ITEM_OK;
				msg.obj = target;
				msg.setData(Common.nBundle("value", ((TextView) view).getText().toString()));
				handler.sendMessage(msg);
				// alertDailog is assigned by b.show() at the end of this method, before any item
				// can be tapped, so cancel here closes this dialog.
				alertDailog.cancel();
			}
		});

		EditText ed = (EditText) v.findViewById(R.id.ed_short_keywords);
		ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit swaps in a fresh adapter holding only the entries matching the new
				// prefix.
				String keywords = s.toString();
				listview.setAdapter(new ArrayAdapter<String>(ActivityPassengerEdit.this,
						android.R.layout.simple_list_item_1, getCityBykeywords(mJsonCitys, keywords)));
			}
		});

		alertDailog = b.show();
	}

	/**
	 * Prefix search on the uppercased keyword against each station's qIndex. The first call walks
	 * the JSON names, filling mAllCitys and filtering at once; later calls scan only the cache, so
	 * the citys argument matters only on the first call. Example: "sh" becomes "SH" and keeps
	 * names whose qIndex starts with "SH". Results keep the JSON name order.
	 */
	public ArrayList<String> getCityBykeywords(JSONObject citys, String word) {

		ArrayList<String> list = new ArrayList<String>();
		// The comparison is case-sensitive, so only qIndex values held in upper case can match a
		// typed keyword.
		word = word.toUpperCase();

		if (mAllCitys == null) {
			mAllCitys = new ArrayList<NameValuePair>();
			JSONArray names = citys.names();
			for (int i = 0, s = names.length(); i < s; i++) {
				String n = names.optString(i);
				String qIndex = citys.optJSONObject(n).optString("qIndex");
				mAllCitys.add(new BasicNameValuePair(qIndex, n));
				if (qIndex.startsWith(word))
					list.add(n);
			}
		} else {
			for (int i = 0, s = mAllCitys.size(); i < s; i++) {
				NameValuePair nvp = mAllCitys.get(i);
				if (nvp.getName().startsWith(word))
					list.add(nvp.getValue());
			}
		}
		return list;
	}

	/**
	 * getNewPassenger returns null when building fails, and the user then gets the caution string
	 * instead of a request.
	 */
	public void addNewPassengerFirst(boolean mySelf) {
		Passenger passenger = getNewPassenger(mySelf);
		if (passenger != null)
			addNewPassenger(passenger);
		else
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(
					ActivityPassengerEdit.this, R.string.caution_12306_passenger)));
	}

	/**
	 * Reads the form into a JSON object, maps the two type display names to ids through the type
	 * tables, and wraps it in a Passenger. Any exception yields null. In student mode an empty or
	 * unknown province or station makes the optJSONObject lookups return null and throw, so an
	 * incomplete student form also ends as null.
	 */
	public Passenger getNewPassenger(boolean mySelf) {

		Passenger psg = null;
		try {
			JSONObject jobj = new JSONObject();
			String cardTypeName = Common.getString(this, R.id.edit_passenger_type);
			String idTypeName = Common.getString(this, R.id.edit_passenger_identity);
			String name = ((TextView) findViewById(R.id.edit_passenger_name)).getText().toString();
			String cardTypeId = mPassengerTypes.getIdentityId(cardTypeName);
			String idNo = ((TextView) findViewById(R.id.edit_passenger_id)).getText().toString();
			String idTypeId = mIdentityTypes.getIdentityId(idTypeName);
			String mobileNo = edMobile.getText().toString().trim();
			jobj.put("passenger_name", name);
			jobj.put("passenger_type", cardTypeId);
			jobj.put("passenger_type_name", cardTypeName);
			jobj.put("passenger_id_no", idNo);
			jobj.put("passenger_id_type_code", idTypeId);
			jobj.put("passenger_id_type_name", idTypeName);
			jobj.put("mobile_no", mobileNo);
			// The self flag is sent as "Y" or "N"; updates pass the flag of the loaded details,
			// adds always pass false.
			jobj.put("isSelf", mySelf ? "Y" : "N");

			if (mStudentModel) {
				String schoolCity = edSchoolCity.getText().toString();
				String schoolName = edSchoolName.getText().toString();
				String schoolSystem = edSchoolSystem.getText().toString();
				String enterYear = edSchoolEnterYear.getText().toString();
				String prefFrom = edPreferenceFrom.getText().toString();
				String prefTo = edPreferenceTo.getText().toString();
				String studentNo = edStudentNo.getText().toString();

				jobj.put("province_name", schoolCity);
				jobj.put("province_code", getProvinceCode(mJsonSchools, schoolCity));
				jobj.put("school_code", getSchoolCode(mJsonSchools, schoolCity, schoolName));
				jobj.put("school_name", schoolName);
				jobj.put("student_no", studentNo);
				jobj.put("school_system", schoolSystem);
				jobj.put("enter_year", enterYear);
				jobj.put("preference_from_station_name", prefFrom);
				jobj.put("preference_from_station_code", getPerferenceCode(mJsonCitys, prefFrom));
				jobj.put("preference_to_station_name", prefTo);
				jobj.put("preference_to_station_code", getPerferenceCode(mJsonCitys, prefTo));
			}

			psg = new Passenger(jobj);
		} catch (Exception e) {
		}

		return psg;
	}

	/**
	 * Runs the request on a new thread. mTips is set first so onStart can show it, and aTag is set
	 * just before execute so onFinish routes the result to MSG_PASSENGER_ADD_OK. If encoding
	 * throws, the raw JSON text is used unchanged.
	 */
	public void addNewPassenger(final Passenger passenger) {
		mTips = "正在添加新乘客 ";
		new Thread() {

			public void run() {
				String post = passenger.getJsonObject().toString();
				try {
					post = URLEncoder.encode(post, "UTF-8");
				} catch (Exception e) {
				}
				String url = String.format(Keys.URL_SERVER + "/12306/addpassenger?add_passenger=%s", post);
				aTag.setTag(ActionTag.Tag.PASSENGER_ADD);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	/**
	 * Same request pattern as addNewPassenger, tagged PASSENGER_DELETE so success posts
	 * MSG_DELETE_PASSENGER_OK.
	 */
	public void deletePassenger(final Passenger passenger) {
		mTips = "正在删除 " + passenger.getName() + " 的信息";
		new Thread() {

			public void run() {
				String post = passenger.getJsonObject().toString();
				try {
					post = URLEncoder.encode(post, "UTF-8");
				} catch (Exception e) {
				}
				String url = String.format(Keys.URL_SERVER + "/12306/deletepassenger?delete_passenger=%s", post);
				aTag.setTag(ActionTag.Tag.PASSENGER_DELETE);
				getApp().getH12306().execute(url);
			}
		}.start();

	}

	/**
	 * Requests the full record for the given passenger; tagged PASSENGER_INI so success hands the
	 * ActionMsg to MSG_GET_PASSENGER_DETAILS_OK for parsing.
	 */
	public void getPassengerDetails(final Passenger passenger) {
		mTips = "正在获取 " + passenger.getName() + " 的信息";
		new Thread() {

			public void run() {
				String post = passenger.getJsonObject().toString();
				try {
					post = URLEncoder.encode(post, "UTF-8");
				} catch (Exception e) {
				}
				String url = String.format(Keys.URL_SERVER + "/12306/initmodifypassenger?modify_passenger=%s", post);
				aTag.setTag(ActionTag.Tag.PASSENGER_INI);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	/**
	 * Sends both the old and the new record, each encoded separately as its own query parameter;
	 * tagged PASSENGER_UPDATE.
	 */
	public void updatePassengerDetails(final Passenger passenger, final Passenger newPassenger) {
		mTips = "正在更新";
		new Thread() {

			public void run() {
				String post_ori = passenger.getJsonObject().toString();
				String post_new = newPassenger.getJsonObject().toString();
				try {
					post_ori = URLEncoder.encode(post_ori, "UTF-8");
					post_new = URLEncoder.encode(post_new, "UTF-8");
				} catch (Exception e) {
				}
				String url = String.format(Keys.URL_SERVER + "/12306/modifypassenger?old_passenger=%s&new_passenger=%s",
						post_ori, post_new);
				aTag.setTag(ActionTag.Tag.PASSENGER_UPDATE);
				getApp().getH12306().execute(url);
			}
		}.start();
	}

	/**
	 * Loads both asset maps off the main thread with a progress dialog around it. Success posts
	 * MSG_LOAD_JSON_DATA_OK; failure shows the exception text after 300 ms. The progress close is
	 * sent in both cases. mJsonCitys is assigned first, so if the schools file fails it can still
	 * be non-null.
	 */
	public void loadJsonData() {
		new Thread() {
			@Override
			public void run() {

				try {
					handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "正在初始化信息"));
					mJsonCitys = new JSONHome(Common.getAssetFile(ActivityPassengerEdit.this,
							"school_citys.json")).getJSONObject();
					mJsonSchools = new JSONHome(Common.getAssetFile(ActivityPassengerEdit.this,
							"school_info.json")).getJSONObject();
					handler.sendEmptyMessage(MSG_LOAD_JSON_DATA_OK);
				} catch (Exception e) {
					handler.sendMessageDelayed(Common.nMessage(MSG_DisplayMessage, "msg", e.toString()), 300);
				}

				handler.sendEmptyMessage(MSG_Close_Progress);
			}
		}.start();
	}

	/**
	 * Reads an asset file on the calling thread and hands its text to the handler under the given
	 * message code.
	 */
	public void getJSONStr(String file, int msg) {
		String s = Common.getAssetFile(this, file);
		handler.sendMessage(Common.nMessage(msg, s));
	}

	/**
	 * Returns the object's keys in JSON order; the caller passes mJsonSchools, so these are
	 * province names.
	 */
	public String[] getCityNames(JSONObject citys) {
		JSONArray names = citys.names();
		String[] res = new String[names.length()];

		for (int i = 0, s = res.length; i < s; i++) {
			res[i] = names.optString(i);
		}

		return res;
	}

	/**
	 * The city must be a key of the map, since the lookup chains directly on optJSONObject; the
	 * result lists each school's "chineseName" in array order.
	 */
	public String[] getSchoolNames(JSONObject citys, String city) {
		JSONArray schools = citys.optJSONObject(city).optJSONArray("schools");
		String[] res = new String[schools.length()];

		for (int i = 0, s = res.length; i < s; i++) {
			res[i] = schools.optJSONObject(i).optString("chineseName");
		}
		return res;
	}

	/**
	 * Returns the payload's keys sorted with a Chinese-locale Collator, so they follow Chinese
	 * collation order rather than code-point order.
	 */
	public String[] getPreferenceNames(JSONObject jsonObject) {
		DataPayload pl = new DataPayload(jsonObject);
		Collator c = Collator.getInstance(Locale.CHINA);
		String[] names = pl.getKeys();
		Arrays.sort(names, c);
		return names;
	}

	/**
	 * The province name must be a key of the map; its "code" is returned, or "" when that field is
	 * absent.
	 */
	public String getProvinceCode(JSONObject citys, String city) {
		return citys.optJSONObject(city).optString("code");
	}

	/**
	 * Reverse of getProvinceCode by linear scan; returns the first province whose "code" equals
	 * the given one, or null if none does. code itself must not be null.
	 */
	public String getProvinceName(JSONObject citys, String code) {
		JSONArray names = citys.names();
		for (int i = 0, s = names.length(); i < s; i++) {
			String n = names.optString(i);
			if (code.equals(citys.optJSONObject(n).optString("code"))) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Returns the "stationTelecode" of the first school in the province whose "chineseName" equals
	 * schoolName, or null when no school matches.
	 */
	public String getSchoolCode(JSONObject schoolInfo, String provinceName, String schoolName) {
		String code = null;
		JSONArray schools = schoolInfo.optJSONObject(provinceName).optJSONArray("schools");
		for (int i = 0; i < schools.length(); i++) {
			JSONObject school = schools.optJSONObject(i);
			if (school.optString("chineseName").equals(schoolName)) {
				code = school.optString("stationTelecode");
				break;
			}
		}
		return code;
	}

	/**
	 * The name must be a key of the station map; the result is that entry's "stationTelecode".
	 */
	public String getPerferenceCode(JSONObject citys, String name) {
		return citys.optJSONObject(name).optString("stationTelecode");
	}

	/**
	 * Ten years counting down from the current one: index is current - i, so if the current year
	 * is N the array holds N at 0, N-1 at 1, down to N-9 at 9.
	 */
	public String[] getYears() {
		String[] years = new String[10];

		int current = Integer.parseInt(DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyy"));
		int bottom = current - years.length;
		for (int i = current; i > bottom; i--) {
			years[current - i] = Integer.toString(i);
		}
		return years;
	}

	/**
	 * Copies the identity, type, mobile and check fields from the list entry onto the detail
	 * record and returns that same detail object, so its other fields, such as the student data,
	 * stay as the server sent them.
	 */
	public Passenger combinePassengerInfo(Passenger opsg, Passenger npsg) {
		npsg.setSelf(opsg.isSelf());
		npsg.setTypeName(opsg.getTypeName());
		npsg.setIdTypeCode(opsg.getIdTypeCode());
		npsg.setIdNo(opsg.getIdNo());
		npsg.setCheckReason(opsg.getCheckReason());
		npsg.setType(opsg.getType());
		npsg.setMobile(opsg.getMobile());
		npsg.setCheckStatus(opsg.getCheckStatus());
		npsg.setIdTypeName(opsg.getIdTypeName());
		npsg.setName(opsg.getName());
		return npsg;
	}

	public void iniViews() {
		((TextView) findViewById(R.id.title)).setText(isEditModel() ? "编辑联系人" : "新建联系人");

		// Views are looked up only on the first resume, and every field below is reset.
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
			tvConfirm = (TextView) findViewById(R.id.tv_confirm);
		}

		edPassengerName.setText("");
		edIdNumber.setText("");
		edMobile.setText("");
		// Add mode presets the identity and passenger type names, which getNewPassenger later maps
		// to ids; edit mode leaves them blank until the details arrive.
		edPassengerIdentity.setText(!isEditModel() ? "二代身份证" : "");
		edPassengerType.setText(!isEditModel() ? "成人票" : "");
		edSchoolCity.setText("");
		edSchoolName.setText("");
		edSchoolSystem.setText("");
		edSchoolEnterYear.setText("");
		edPreferenceFrom.setText("");
		edPreferenceTo.setText("");
		edStudentNo.setText("");
		tvConfirm.setText(isEditModel() ? "更新" : "确定");
		tvSubmit.setText("删除");
		// Delete appears only in edit mode, and the self-mobile label and student panel start
		// hidden until displayPassengerDetails decides.
		tvSubmit.setVisibility(isEditModel() ? View.VISIBLE : View.GONE);
		tvMySelfMobile.setVisibility(View.GONE);
		mStudentModel = false;
		findViewById(R.id.pnl_student_info).setVisibility(mStudentModel ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills the form from merged details. A self passenger gets the mobile as a label that opens
	 * the change screen; others get the editable field. Type "3" turns on student mode, and the
	 * province name is recovered from its code.
	 */
	public void displayPassengerDetails(Passenger psg) {

		edPassengerIdentity.setText(psg.getTypeCodeDescri());
		edPassengerType.setText(psg.getTypeDescri());
		edPassengerName.setText(psg.getName());
		edIdNumber.setText(psg.getIdNo());
		edMobile.setText(psg.getMobile());
		tvMySelfMobile.setText(psg.getMobile());

		if (psg.isSelf()) {
			tvMySelfMobile.setVisibility(View.VISIBLE);
			edMobile.setVisibility(View.GONE);
		} else {
			tvMySelfMobile.setVisibility(View.GONE);
			edMobile.setVisibility(View.VISIBLE);
		}

		mStudentModel = psg.getType().equals("3");
		if (mStudentModel) {
			edSchoolCity.setText(getProvinceName(mJsonSchools, psg.getS_ProvinceCode()));
			edSchoolName.setText(psg.getS_SchoolName());
			edSchoolSystem.setText(psg.getS_SchoolSystem());
			edSchoolEnterYear.setText(psg.getS_SchoolEnterYear());
			edPreferenceFrom.setText(psg.getS_PreferenceFromName());
			edPreferenceTo.setText(psg.getS_PreferenceToName());
			edStudentNo.setText(psg.getS_StudentNo());
			findViewById(R.id.pnl_student_info).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.pnl_student_info).setVisibility(View.GONE);
	}

	public boolean isEditModel() {
		return editModel;
	}

	public void setEditModel(boolean edit) {
		this.editModel = edit;
	}

	/**
	 * Bound to the looper of the thread that creates the activity, the main thread, so every view
	 * update below runs there while worker threads and network callbacks only post messages.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {

		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case MSG_Open_Progress:
					// The progress dialog is created once and reused; each open only changes its
					// message text.
					if (dlgWaitting == null) {
						dlgWaitting = new Dialog(ActivityPassengerEdit.this, R.style.dialog_transfer_dim);
						dlgWaitting.setContentView(R.layout.dlg_waitting);
					}

					String msgstr = msg.getData().getString("msg");
					// An empty or null message hides the text line so only the spinner shows.
					if (msgstr != null && !TextUtils.isEmpty(msgstr)) {
						((TextView) dlgWaitting.findViewById(R.id.message)).setText(msgstr);
						((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
					} else
						((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);

					if (!dlgWaitting.isShowing())
						dlgWaitting.show();
					break;
				case MSG_Close_Progress:
					if (dlgWaitting != null)
						dlgWaitting.cancel();
					break;
				case MSG_DELETE_PASSENGER:
					deletePassenger(mPassenger);
					break;
				case MSG_DELETE_PASSENGER_OK:
					// Sets the "ReloadPassengerList" flag to "1" in the default preference store
					// before closing; the add and update success cases do the same.
					SharedPreferencesUtils.dbSetValue(ActivityPassengerEdit.this,
							SharedPreferencesUtils.defaultDBName, "ReloadPassengerList", "1");
					finish();
					break;
				case MSG_DisplayMessage:
					String text = msg.getData().getString("msg");
					SDToast.makeText(ActivityPassengerEdit.this, text, 0).show();
					break;
				case MSG_SELECTED_ITEM_OK:
					// target is the field index passed to selectOnItem / selectOnCity from onClick
					int target = (Integer) msg.obj;
					String value = msg.getData().getString("value");
					if (target == 0)
						edPassengerIdentity.setText(value);
					else if (target == 1) {
						edPassengerType.setText(value);
						mStudentModel = false;
						// Only this exact label turns student mode on; picking any other type
						// hides the panel.
						if ("学生票".equals(value))
							mStudentModel = true;
						findViewById(R.id.pnl_student_info)
								.setVisibility(mStudentModel ? View.VISIBLE : View.GONE);
					} else if (target == 2)
						edSchoolCity.setText(value);
					else if (target == 3)
						edSchoolName.setText(value);
					else if (target == 4)
						edSchoolSystem.setText(value);
					else if (target == 5)
						edSchoolEnterYear.setText(value);
					else if (target == 6)
						edPreferenceFrom.setText(value);
					else if (target == 7)
						edPreferenceTo.setText(value);
					break;
				case MSG_PASSENGER_ADD:
					addNewPassengerFirst(false);
					break;
				case MSG_PASSENGER_ADD_OK:
					SharedPreferencesUtils.dbSetValue(ActivityPassengerEdit.this,
							SharedPreferencesUtils.defaultDBName, "ReloadPassengerList", "1");
					finish();
					break;
				// Update needs the loaded details as the old record and keeps their self flag;
				// before they arrive the press is ignored.
				case MSG_PASSENGER_UPDATE:
					if (mPassengerDetailsOri == null)
						break;
					Passenger passenger = getNewPassenger(mPassengerDetailsOri.isSelf());
					if (passenger != null)
						updatePassengerDetails(mPassengerDetailsOri, passenger);
					else
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(
								ActivityPassengerEdit.this, R.string.caution_12306_passenger)));
					break;
				case MSG_PASSENGER_UPDATE_OK:
					SharedPreferencesUtils.dbSetValue(ActivityPassengerEdit.this,
							SharedPreferencesUtils.defaultDBName, "ReloadPassengerList", "1");
					finish();
					break;
				// The assets load once per activity; if already present the chain jumps straight
				// to the OK step.
				case MSG_LOAD_JSON_DATA:
					if (mJsonCitys == null)
						loadJsonData();
					else
						handler.sendEmptyMessage(MSG_LOAD_JSON_DATA_OK);
					break;

				case MSG_LOAD_JSON_DATA_OK:
					// In add mode the chain ends here; edit mode goes on to fetch the passenger's
					// details.
					if (isEditModel())
						handler.sendEmptyMessage(MSG_GET_PASSENGER_DETAILS);
					break;

				case MSG_GET_PASSENGER_DETAILS:
					getPassengerDetails(mPassenger);
					break;
				case MSG_GET_PASSENGER_DETAILS_OK:
					// Parses the server reply into a Passenger, then shows it through a separate
					// message.
					mPassengerDetailsOri = H12306Constructor.getPassenger((ActionMsg) msg.obj);
					handler.sendEmptyMessage(MSG_SHOW_PASSENGER_DETAILS);
					break;
				case MSG_SHOW_PASSENGER_DETAILS:
					// The merge puts the list entry's identity fields over the server copy before
					// the form is filled.
					mPassengerDetailsOri = combinePassengerInfo(mPassenger, mPassengerDetailsOri);
					displayPassengerDetails(mPassengerDetailsOri);
					break;
			}
		};
	};

	/**
	 * Callbacks from the shared network object. The requests start on worker threads, so these
	 * only post to the handler or set fields and never touch views.
	 */
	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

		@Override
		public void onStart() {
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
		}

		@Override
		public void onSuccess(HttpResponse response) {

		}

		@Override
		public void onFinish(ActionMsg am) {

			// Only a DONE result posts a success message; any other state just clears mTips and
			// closes the progress dialog.
			if (am.getState() == ActionMsg.ActionState.DONE) {
				// Routing reads aTag when the request finishes, so it follows whichever request
				// was started most recently.
				switch (aTag.getTag()) {
					case PASSENGER_INI:
						handler.sendMessage(Common.nMessage(MSG_GET_PASSENGER_DETAILS_OK, am));
						break;
					case PASSENGER_DELETE:
						handler.sendMessage(Common.nMessage(MSG_DELETE_PASSENGER_OK, am));
						break;
					case PASSENGER_UPDATE:
						handler.sendMessage(Common.nMessage(MSG_PASSENGER_UPDATE_OK, am));
						break;
					case PASSENGER_ADD:
						handler.sendMessage(Common.nMessage(MSG_PASSENGER_ADD_OK, am));
						break;
				}
			}

			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onFailure(Exception exc) {
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);

			// A UException shows its localized message alone; any other exception shows its
			// message plus its class name.
			if (exc instanceof UException)
				mFailureInformation = exc.getLocalizedMessage();
			else
				mFailureInformation = exc.getMessage()
						+ "\n" + exc.getClass().toString();

			// The error dialog is posted to the handler's thread and shown with no button labels.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Common.showDialog(ActivityPassengerEdit.this,
							"提示",
							mFailureInformation,
							null,
							null, null);
				}
			});
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onResume() {

		}
	};
}
