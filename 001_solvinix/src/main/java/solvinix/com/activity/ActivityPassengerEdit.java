/*
 * Android screen that adds, edits or deletes one passenger record through a remote server, with an
 * extra student section whose choices come from two bundled JSON assets. Clicks and dialog picks
 * post messages to a single Handler. Worker threads send URL-encoded passenger JSON through the
 * app's shared H12306 client. The registered INetWorkHandler maps each finished request back to a
 * message through the shared aTag field. On each resume the form is reset, the assets are loaded
 * once, and in edit mode the server details of the static mPassenger are fetched, merged with it
 * and shown. A successful add, update or delete stores a reload flag in DBSP and closes the
 * screen.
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

public class ActivityPassengerEdit extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code used when opening ActivityChangeMobile; onActivityResult only accepts a result
	 * carrying this code.
	 */
	final int RCODE_CHANGE_MOBILE = 2306;

	/**
	 * Read from the "editModel" intent extra. It decides whether confirm updates or adds, the
	 * title and button texts, whether delete is visible, and whether details are fetched after the
	 * assets load.
	 */
	boolean editModel;
	TextView tvConfirm, tvSubmit, tvMySelfMobile;
	View lstHeader = null;
	/**
	 * Passenger being edited or deleted, assigned outside this class. It must be non-null in edit
	 * mode, because the detail fetch, delete, mobile change and merge all read it.
	 */
	public static Passenger mPassenger;
	TextView edPassengerName, edIdNumber, edMobile;
	TextView edPassengerIdentity, edPassengerType;
	TextView edSchoolCity, edSchoolName, edSchoolSystem;
	TextView edSchoolEnterYear, edPreferenceFrom, edPreferenceTo;
	EditText edStudentNo;
	/**
	 * Cache built on the first getCityBykeywords call. Each pair's name is the city's "qIndex" and
	 * its value is the city name, and later filtering relies on that order.
	 */
	ArrayList<NameValuePair> mAllCitys;

	int mSelectedIndex = -1;
	IdentityTypes mIdentityTypes=null;
	PassengerTypes mPassengerTypes=null;
	/**
	 * Both stay null until loadJsonData runs. Schools are keyed by province name, each with "code"
	 * and a "schools" array. Cities are keyed by city name, each with "qIndex" and
	 * "stationTelecode".
	 */
	JSONObject mJsonSchools=null, mJsonCitys=null;
	/**
	 * Progress text set just before each request starts; onStart shows it, and onFinish or
	 * onFailure clears it.
	 */
	String mTips;

	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_DELETE_PASSENGER = 0x1005;
	final int MSG_DELETE_PASSENGER_OK = 0x1006;
	final int MSG_SELECTED_ITEM_OK = 0x1007;
	final int MSG_PASSENGER_ADD = 0x1008;
	/**
	 * The offsets keep every code distinct: ADD 0x1008, ADD_OK 0x1009, UPDATE 0x1010, UPDATE_OK
	 * 0x1011, BACKTO 0x1012, GET_DETAILS 0x1017, its OK 0x1018, SHOW 0x1019, LOAD 0x1020 and
	 * LOAD_OK 0x1021, none of them overlapping 0x1001 to 0x1007.
	 */
	final int MSG_PASSENGER_ADD_OK = MSG_PASSENGER_ADD + 1;
	final int MSG_PASSENGER_UPDATE = MSG_PASSENGER_ADD + 0x0008;
	final int MSG_PASSENGER_UPDATE_OK = MSG_PASSENGER_UPDATE + 0x0001;
	final int MSG_BACKTO_PASSENGER = MSG_PASSENGER_UPDATE + 0x0002;
	final int MSG_GET_PASSENGER_DETAILS = MSG_PASSENGER_UPDATE + 0x0007;
	final int MSG_GET_PASSENGER_DETAILS_OK = MSG_GET_PASSENGER_DETAILS + 1;
	final int MSG_SHOW_PASSENGER_DETAILS = MSG_GET_PASSENGER_DETAILS + 0x0002;
	final int MSG_LOAD_JSON_DATA = MSG_SHOW_PASSENGER_DETAILS + 0x0007;
	final int MSG_LOAD_JSON_DATA_OK = MSG_LOAD_JSON_DATA + 1;
	/**
	 * Written in onFailure and then read by the runnable it posts, so the dialog shows the latest
	 * failure.
	 */
	String mFailureInformation;
	/**
	 * Server copy of the passenger merged with mPassenger. It is sent as old_passenger on update
	 * and stays null until the detail fetch succeeds.
	 */
	Passenger mPassengerDetailsOri;
	Passenger mPassengerDetailsNew;
	/**
	 * Holds only the tag of the most recently started request. Each worker sets it right before
	 * execute, and onFinish reads it to choose the success message.
	 */
	ActionTag aTag;

	/**
	 * Created on the first MSG_Open_Progress and reused for every later progress display.
	 */
	Dialog dlgWaitting = null;
	/**
	 * The open city picker, kept so that an item click can close it.
	 */
	AlertDialog alertDailog=null;
	/**
	 * Whether the student panel is shown and student fields are sent. iniViews resets it to false;
	 * choosing "学生票" or loading a passenger of type "3" sets it true.
	 */
	boolean mStudentModel;

	/** Activity */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_edit);
		// A missing extra defaults to false, which means add mode.
		setEditModel(getIntent().getBooleanExtra("editModel", false));
		mIdentityTypes=new IdentityTypes();
		mPassengerTypes=new PassengerTypes();
		aTag=new ActionTag();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result must carry "newMobile". Only the static mPassenger and the read-only label
		// change here. The next onResume clears the form, and in edit mode it refetches and merges
		// mPassenger, so the new number comes back through combinePassengerInfo.
		if(resultCode==RESULT_OK && requestCode == RCODE_CHANGE_MOBILE) {
			mPassenger.setMobile(data.getStringExtra("newMobile"));
			tvMySelfMobile.setText(mPassenger.getMobile());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so any typed input is cleared whenever the screen returns to the
		// foreground.
		iniViews();
		// Re-registers this screen's callbacks on the app-wide client each time the screen becomes
		// visible.
		getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
		// Starts the chain LOAD_JSON_DATA, then LOAD_JSON_DATA_OK, then in edit mode
		// GET_PASSENGER_DETAILS and SHOW_PASSENGER_DETAILS.
		handler.sendEmptyMessage(MSG_LOAD_JSON_DATA);
	}

	/** Events */
	@Override
	public void onClick(View arg0) {
		int nViewId = arg0.getId();
		switch (nViewId) {
		case R.id.tv_confirm:
			if (isEditModel())
				handler.sendEmptyMessage(MSG_PASSENGER_UPDATE);
			else
				handler.sendEmptyMessage(MSG_PASSENGER_ADD);
			break;
		case R.id.textview_12306_passengers_cancel:
			finish();
			break;
		case R.id.tv_passenger_mobile:
			// Hands the current mobile and the logged-in user's password to the change screen as a
			// bundle; the result arrives in onActivityResult.
			Common.startActivityForResult(getContext(), ActivityChangeMobile.class, Common.nBundle(new String[] {"mobile","password"},
					new String[]{mPassenger.getMobile(),getApp().getLoginUser().getPassword() }),
					RCODE_CHANGE_MOBILE);
			break;
		case R.id.textview_12306_passengers_ok:
			// Only the positive button triggers deletion, through mOnClickListener with a 300 ms
			// delay.
			Common.showDialog(getContext(), "提示", "确定要删除 " + mPassenger.getName() + " 吗?", "删除", "取消", true, mOnClickListener);
			break;
		case R.id.edit_passenger_identity:
			// The last argument is a selector tag. It returns in msg.obj, and MSG_SELECTED_ITEM_OK
			// uses it to pick the target field.
			selectOnItem("请选择证件类型", mIdentityTypes.getIdentityNames(), 0);
			break;
		case R.id.edit_passenger_type:
			selectOnItem("请选择旅客类型", mPassengerTypes.getIdentityNames(), 1);
			break;
		case R.id.edit_school_city:
			// The province names are the keys of the school asset, so this needs the asset load to
			// have finished.
			selectOnItem("请选择学校所在省份", getCityNames(mJsonSchools), 2);
			break;
		case R.id.edit_school_name:
			String province=edSchoolCity.getText().toString();
			// The school list depends on the province text, so an empty province only produces a
			// toast.
			if(!TextUtils.isEmpty(province)) {
				selectOnItem("请选择学校名称", getSchoolNames(mJsonSchools,province), 3);
			}else{
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "请先选择学校所在省份"));
			}
			break;
		case R.id.edit_school_system:
			selectOnItem("请选择学制", new String[]{"1","2","3","4","5","6","7","8","9"}, 4);
			break;
		case R.id.edit_enter_year:
			selectOnItem("请选择入学年份", getYears(), 5);
			break;
		case R.id.edit_school_from_station_name:
			// Both ends of the discount range use the same city picker and are told apart by tags
			// 6 and 7.
			selectOnCity("请选择入优惠区间", mJsonCitys, 6);
			break;
		case R.id.edit_school_to_station_name:
			selectOnCity("请选择入优惠区间", mJsonCitys, 7);
			break;

		default:
			break;
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	/**
	 * The choice goes back through the Handler instead of setting text directly, so every field
	 * update from a picker passes through MSG_SELECTED_ITEM_OK.
	 */
	public void selectOnItem(String title, final String[] items, final Object obj) {
		new AlertDialog.Builder(this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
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
	 * Builds a list dialog with a keyword box. The list is always filled from the mJsonCitys
	 * field, and the first list uses the empty keyword.
	 */
	public void selectOnCity(String title,final JSONObject jsonCitys,final Object obj) {
		View view = View.inflate(this, R.layout.dlg_selecte_city, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setView(view);
		final ListView listview=(ListView)view.findViewById(R.id.listview_citys);
		// An empty keyword matches every entry, because every string starts with "", so the full
		// city list appears first.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getCityBykeywords(mJsonCitys,""));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
				Message msg = new Message();
				msg.what = MSG_SELECTED_ITEM_OK;
				msg.obj = obj;
				// The chosen value is the text of the clicked row, which is the city name.
				msg.setData(Common.nBundle("value", ((TextView)arg1).getText().toString()));
				handler.sendMessage(msg);
				// alertDailog is assigned by builder.show(), and a row can only be clicked after
				// the dialog is shown.
				alertDailog.cancel();
			}});
		EditText editText=(EditText)view.findViewById(R.id.ed_short_keywords);
		editText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				String keywords=arg0.toString();
				// Every edit rebuilds the adapter from a freshly filtered list.
				listview.setAdapter(new ArrayAdapter<String>(ActivityPassengerEdit.this, android.R.layout.simple_list_item_1, getCityBykeywords(mJsonCitys, keywords)));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}});
		alertDailog=builder.show();
	}

	/**
	 * The keyword is upper-cased and compared against the start of each qIndex, and the matching
	 * city names are returned in the order of json.names(). For example, typing "bj" keeps the
	 * cities whose qIndex starts with "BJ". The first call builds the mAllCitys cache and filters
	 * in the same pass; later calls only scan the cache, and the json argument is then unused.
	 */
	public ArrayList<String> getCityBykeywords(JSONObject json, String keywords) {
		String kName;
		ArrayList<String> nameArray = new ArrayList<String>();
		keywords=keywords.toUpperCase();
		if (mAllCitys == null) {
			mAllCitys = new ArrayList<NameValuePair>();
			JSONArray jsonArray = json.names();
			int aSize = jsonArray.length();
			for (int i = 0; i < aSize; i++) {
				kName = jsonArray.optString(i);
				String value = json.optJSONObject(kName).optString("qIndex");
				mAllCitys.add(new BasicNameValuePair(value, kName));
				if(value.startsWith(keywords))nameArray.add(kName);
			}
		} else {
			int aSize = mAllCitys.size();
			for (int i = 0; i < aSize; i++) {
				NameValuePair nvp = mAllCitys.get(i);
				kName =nvp.getName();
				if(kName.startsWith(keywords))nameArray.add(nvp.getValue());
			}
		}
		return nameArray;
	}

	/**
	 * A null passenger means reading the form failed, and the generic caution string is shown
	 * instead of sending anything.
	 */
	public void addNewPassengerFirst(boolean isMyself) {
		Passenger passenger = getNewPassenger(isMyself);
		if (passenger != null)
			addNewPassenger(passenger);
		else
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(this, R.string.caution_12306_passenger)));
	}

	/**
	 * Builds the request JSON from the form. The displayed type and identity names are mapped to
	 * ids through the type tables. Any exception makes the method return null. In student mode
	 * this includes a province or station name absent from the assets, such as an empty province,
	 * because org.json's optJSONObject then returns null and the next call throws.
	 */
	public Passenger getNewPassenger(boolean isMySelf) {
		Passenger passenger = null;
		try {
			JSONObject json = new JSONObject();
			String passengerTypeName = Common.getString(this,R.id.edit_passenger_type);
			String passengerIdentityName = Common.getString(this,R.id.edit_passenger_identity );
			String passengerName = ((TextView) findViewById(R.id.edit_passenger_name)).getText().toString();
			String passengerType = mPassengerTypes.getIdentityId(passengerTypeName);
			String passengerIdNo = ((TextView) findViewById(R.id.edit_passenger_id)).getText().toString();
			String passengerIdTypeCode = mIdentityTypes.getIdentityId(passengerIdentityName);
			String passengerMobile = edMobile.getText().toString().trim();
			json.put("passenger_name", passengerName);
			json.put("passenger_type", passengerType);
			json.put("passenger_type_name", passengerTypeName);
			json.put("passenger_id_no", passengerIdNo);
			json.put("passenger_id_type_code", passengerIdTypeCode);
			json.put("passenger_id_type_name", passengerIdentityName);
			json.put("mobile_no", passengerMobile);
			// The server receives isSelf as the string "Y" or "N".
			json.put("isSelf", isMySelf ? "Y" : "N");
			// Student fields are added only while the student panel is active.
			if(mStudentModel){
				String province_name=edSchoolCity.getText().toString();
				String school_name=edSchoolName.getText().toString();
				String school_system=edSchoolSystem.getText().toString();
				String school_year=edSchoolEnterYear.getText().toString();
				String pFrom=edPreferenceFrom.getText().toString();
				String pTo=edPreferenceTo.getText().toString();
				String studentId=edStudentNo.getText().toString();

				json.put("province_name",province_name);
				json.put("province_code",getProvinceCode(mJsonSchools,province_name));
				json.put("school_code",getSchoolCode(mJsonSchools,province_name,school_name));
				json.put("school_name",school_name);
				json.put("student_no",studentId);
				json.put("school_system",school_system);
				json.put("enter_year",school_year);
				json.put("preference_from_station_name",pFrom);
				json.put("preference_from_station_code",getPerferenceCode(mJsonCitys,pFrom));
				json.put("preference_to_station_name",pTo);
				json.put("preference_to_station_code",getPerferenceCode(mJsonCitys,pTo));
			}
			passenger = new Passenger(json);
		} catch (Exception e) {

		}
		return passenger;
	}

	/**
	 * mTips is set on the UI thread before the worker starts, so onStart can show it. UTF-8 is
	 * always supported by Java, so the encode step does not fall back to raw JSON in practice.
	 * aTag is set before execute so that onFinish sends ADD_OK.
	 */
	public void addNewPassenger(final Passenger passenger) {
		mTips = "正在添加新乘客 ";
		new Thread() {
			@Override
			public void run() {
				String passengerJson = passenger.getJsonObject().toString();
				try {
					passengerJson = URLEncoder.encode(passengerJson, "UTF-8");
				} catch (Exception ee) {

				}
				String strUrl = String.format(Keys.URL_SERVER + "/12306/addpassenger?add_passenger=%s", passengerJson);
				aTag.setTag(ActionTag.Tag.PASSENGER_ADD);
				getApp().getH12306().execute(strUrl);
			}
		}.start();
	}

	/**
	 * Same request pattern as add. It sends the whole passenger JSON as delete_passenger and tags
	 * the request PASSENGER_DELETE.
	 */
	public void deletePassenger(final Passenger passenger) {
		mTips = "正在删除 " + passenger.getName() + " 的信息";
		new Thread() {
			@Override
			public void run() {
				String passengerJson = passenger.getJsonObject().toString();
				try {
					passengerJson = URLEncoder.encode(passengerJson, "UTF-8");
				} catch (Exception ee) {

				}
				String strUrl = String.format(Keys.URL_SERVER + "/12306/deletepassenger?delete_passenger=%s", passengerJson);
				aTag.setTag(ActionTag.Tag.PASSENGER_DELETE);
				getApp().getH12306().execute(strUrl);
			}
		}.start();
	}

	/**
	 * Sends the list entry's JSON to the details endpoint. Its PASSENGER_INI tag leads onFinish to
	 * post GET_PASSENGER_DETAILS_OK with the response.
	 */
	public void getPassengerDetails(final Passenger passenger) {
		mTips = "正在获取 " + passenger.getName() + " 的信息";
		new Thread() {
			@Override
			public void run() {
				String passengerJson = passenger.getJsonObject().toString();
				try {
					passengerJson = URLEncoder.encode(passengerJson, "UTF-8");
				} catch (Exception ee) {

				}
				String strUrl = String.format(Keys.URL_SERVER + "/12306/initmodifypassenger?modify_passenger=%s", passengerJson);
				aTag.setTag(ActionTag.Tag.PASSENGER_INI);
				getApp().getH12306().execute(strUrl);
			}
		}.start();
	}

	/**
	 * The old and new passenger JSON are encoded separately and sent as two query parameters of
	 * one request.
	 */
	public void updatePassengerDetails(final Passenger passengerOri, final Passenger passengerNew) {
		mTips = "正在更新";
		new Thread() {
			@Override
			public void run() {
				String passengerJsonOri = passengerOri.getJsonObject().toString();
				String passengerJsonNew = passengerNew.getJsonObject().toString();
				try {
					passengerJsonOri = URLEncoder.encode(passengerJsonOri, "UTF-8");
					passengerJsonNew = URLEncoder.encode(passengerJsonNew, "UTF-8");
				} catch (Exception ee) {

				}
				String strUrl = String.format(Keys.URL_SERVER + "/12306/modifypassenger?old_passenger=%s&new_passenger=%s", passengerJsonOri,
						passengerJsonNew);
				aTag.setTag(ActionTag.Tag.PASSENGER_UPDATE);
				getApp().getH12306().execute(strUrl);
			}
		}.start();
	}

	/**
	 * Reads both assets off the UI thread. On failure the error text is shown as a toast 300 ms
	 * later. Progress is closed on both paths.
	 */
	public void loadJsonData() {
		new Thread() {
			public void run() {
				try {
					handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "正在初始化信息"));
					mJsonCitys=new JSONHome(Common.getAssetFile(ActivityPassengerEdit.this, "school_citys.json")).getJSONObject();
					mJsonSchools=new JSONHome(Common.getAssetFile(ActivityPassengerEdit.this, "school_info.json")).getJSONObject();
					handler.sendEmptyMessage(MSG_LOAD_JSON_DATA_OK);
				} catch (Exception ee) {
					handler.sendMessageDelayed(Common.nMessage(MSG_DisplayMessage, "msg", ee.toString()),300);
				}
				handler.sendEmptyMessage(MSG_Close_Progress);
			};
		}.start();
	}

	/**
	 * Reads the asset on the calling thread and posts its raw text under the given message code.
	 */
	public void getJSONStr(String fileName, int MSG_What) {
		String jsonStr = Common.getAssetFile(this, fileName);
		handler.sendMessage(Common.nMessage(MSG_What, jsonStr));
	}

	public String[] getCityNames(JSONObject json) {
		JSONArray jsonArray = json.names();
		int aSize = jsonArray.length();
		String[] names = new String[aSize];

		for (int i = 0; i < aSize; i++) {
			names[i] = jsonArray.optString(i);
		}
		return names;
	}

	/**
	 * Returns each school's "chineseName" for the given province, in array order.
	 */
	public String[] getSchoolNames(JSONObject json, String provinceName) {
		JSONArray jsonArray = json.optJSONObject(provinceName).optJSONArray("schools");
		int aSize = jsonArray.length();
		String[] names = new String[aSize];
		for (int i = 0; i < aSize; i++) {
			names[i] = jsonArray.optJSONObject(i).optString("chineseName");
		}
		return names;
	}

	/**
	 * Keys come from DataPayload and are sorted with the Collator for Locale.CHINA.
	 */
	public String[] getPreferenceNames(JSONObject json) {
		DataPayload t = new DataPayload(json);
		Comparator cmp = Collator.getInstance(Locale.CHINA);
		String[] keys = t.getKeys();
		Arrays.sort(keys, cmp);
		return keys;
	}

	public String getProvinceCode(JSONObject json,String provinceName) {
		return json.optJSONObject(provinceName).optString("code");
	}

	/**
	 * Scans every province for a matching "code". kName is reset after each miss, so an unknown
	 * code returns null.
	 */
	public String getProvinceName(JSONObject json,String provinceCode) {
		JSONArray jsonArray = json.names();
		int aSize = jsonArray.length();
		String kName=null;
		for (int i = 0; i < aSize; i++) {
			kName = jsonArray.optString(i);
			if(provinceCode.equals(json.optJSONObject(kName).optString("code")))break;
			kName=null;
		}
		return kName;
	}

	/**
	 * Returns the matching school's "stationTelecode", or null when no "chineseName" equals the
	 * given name.
	 */
	public String getSchoolCode(JSONObject json,String provinceName,String schoolName) {
		JSONArray jsonArray = json.optJSONObject(provinceName).optJSONArray("schools");
		JSONObject jsonObj;
		String sCode=null;
		for(int i=0;i<jsonArray.length();i++) {
			jsonObj=jsonArray.optJSONObject(i);
			if(jsonObj.optString("chineseName").equals(schoolName)){
				sCode=jsonObj.optString("stationTelecode");
				break;
			}
		}
		return sCode;
	}

	/**
	 * A name that is not a key in the city asset throws; getNewPassenger turns that into a null
	 * passenger.
	 */
	public String getPerferenceCode(JSONObject json,String pName) {
		return json.optJSONObject(pName).optString("stationTelecode");
	}

	/**
	 * Returns ten years, newest first. If the current year is N, then i runs from N down to N-9,
	 * and index N - i runs from 0 to 9.
	 */
	public String[] getYears() {
		int aSize = 10;
		String[] Years = new String[aSize];
		String strYear = Common.getCurrentDateTime(System.currentTimeMillis(), "yyyy");
		int nThisYear = Integer.parseInt(strYear);
		int nLastYear = nThisYear - aSize;
		for (int i = nThisYear; i > nLastYear; i--) {
			Years[nThisYear - i] = Integer.toString(i);
		}
		return Years;
	}

	/**
	 * Changes pd in place and returns it. The identity, type, mobile and check fields come from
	 * the list entry ori, while every other field of the server copy, such as the student data, is
	 * kept.
	 */
	public Passenger combinePassengerInfo(Passenger ori, Passenger pd) {
		pd.setSelf(ori.isSelf());
		pd.setTypeName(ori.getTypeName());
		pd.setIdTypeCode(ori.getIdTypeCode());
		pd.setIdNo(ori.getIdNo());
		pd.setCheckReason(ori.getCheckReason());
		pd.setType(ori.getType());
		pd.setMobile(ori.getMobile());
		pd.setCheckStatus(ori.getCheckStatus());
		pd.setIdTypeName(ori.getIdTypeName());
		pd.setName(ori.getName());
		return pd;
	}

	/**
	 * Views are looked up only once, guarded by edPassengerIdentity, but every field is reset on
	 * each call. Add mode starts with the default identity and ticket type texts.
	 */
	public void iniViews() {
		TextView tvView = (TextView) findViewById(R.id.title);
		tvView.setText(isEditModel() ? "编辑联系人" : "新建联系人");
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
			edStudentNo=(EditText)findViewById(R.id.edit_student_no);
			tvSubmit = (TextView) findViewById(R.id.textview_12306_passengers_ok);
			tvMySelfMobile = (TextView) findViewById(R.id.tv_passenger_mobile);
			tvConfirm = (TextView) findViewById(R.id.tv_confirm);
		}

		edPassengerName.setText("");
		edIdNumber.setText("");
		edMobile.setText("");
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

		tvSubmit.setVisibility(isEditModel() ? View.VISIBLE : View.GONE);
		// Both the read-only mobile label and the student panel stay hidden until details are
		// shown or a student ticket is chosen.
		tvMySelfMobile.setVisibility(View.GONE);
		mStudentModel=false;
		findViewById(R.id.pnl_student_info).setVisibility(mStudentModel ? View.VISIBLE : View.GONE);
	}

	/**
	 * A self passenger's mobile appears as a label that opens the change-mobile screen; other
	 * passengers get the editable field.
	 */
	public void displayPassengerDetails(Passenger pd) {
		edPassengerIdentity.setText(pd.getTypeCodeDescri());
		edPassengerType.setText(pd.getTypeDescri());
		edPassengerName.setText(pd.getName());
		edIdNumber.setText(pd.getIdNo());
		edMobile.setText(pd.getMobile());
		tvMySelfMobile.setText(pd.getMobile());
		if (pd.isSelf()) {
			tvMySelfMobile.setVisibility(View.VISIBLE);
			edMobile.setVisibility(View.GONE);
		} else {
			tvMySelfMobile.setVisibility(View.GONE);
			edMobile.setVisibility(View.VISIBLE);
		}

		// Type "3" is treated as student. The province is stored as a code and mapped back to a
		// name through the school asset.
		mStudentModel=pd.getType().equals("3");
		if(mStudentModel){
			edSchoolCity.setText(getProvinceName(mJsonSchools,pd.getS_ProvinceCode()));
			edSchoolName.setText(pd.getS_SchoolName());
			edSchoolSystem.setText(pd.getS_SchoolSystem());
			edSchoolEnterYear.setText(pd.getS_SchoolEnterYear());
			edPreferenceFrom.setText(pd.getS_PreferenceFromName());
			edPreferenceTo.setText(pd.getS_PreferenceToName());
			edStudentNo.setText(pd.getS_StudentNo());
			findViewById(R.id.pnl_student_info).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.pnl_student_info).setVisibility(View.GONE);
		}
	}

	public boolean isEditModel() {
		return editModel;
	}

	public void setEditModel(boolean editModel) {
		this.editModel = editModel;
	}

	/** Handler */
	private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button schedules the delete, 300 ms later; the dialog is dismissed
			// for every button.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				handler.sendEmptyMessageDelayed(MSG_DELETE_PASSENGER, 300);
			}
			dialog.dismiss();
		}
	};

	/**
	 * Created as a field during activity construction, so it runs on the main thread. Every UI
	 * change from worker threads and network callbacks goes through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				if (dlgWaitting == null) {
					dlgWaitting = new Dialog(ActivityPassengerEdit.this, R.style.dialog_transfer_dim);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
				}
				String strMsg = msg.getData().getString("msg");
				// A missing or empty text hides the message line instead of showing a blank one.
				if (strMsg != null && !TextUtils.isEmpty(strMsg)) {
					((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMsg);
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
				}

				if (!dlgWaitting.isShowing())
					dlgWaitting.show();
				break;
			case MSG_Close_Progress:
				if (dlgWaitting != null)
					dlgWaitting.cancel();
				break;
			case MSG_DisplayMessage:
				String strMessage = msg.getData().getString("msg");
				Toast tst = SDToast.makeText(ActivityPassengerEdit.this, strMessage, Toast.LENGTH_SHORT);
				tst.show();
				break;
			case MSG_DELETE_PASSENGER:
				deletePassenger(mPassenger);
				break;
			case MSG_DELETE_PASSENGER_OK:
				// Stores "1" under ReloadPassengerList in the default DBSP store before closing;
				// add and update do the same.
				DBSP.dbSetValue(ActivityPassengerEdit.this, DBSP.defaultDBName, "ReloadPassengerList", "1");
				finish();
				break;
			case MSG_PASSENGER_ADD:
				addNewPassengerFirst(false);
				break;
			case MSG_PASSENGER_ADD_OK:
				DBSP.dbSetValue(ActivityPassengerEdit.this, DBSP.defaultDBName, "ReloadPassengerList", "1");
				finish();
				break;
			case MSG_PASSENGER_UPDATE:
				// The "Y"/"N" isSelf flag is kept from the loaded details. Until
				// GET_PASSENGER_DETAILS_OK has set mPassengerDetailsOri, only a message is shown.
				if (mPassengerDetailsOri == null) {
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "乘客信息尚未加载，请稍后再试"));
					break;
				}
				Passenger passengerNew = getNewPassenger(mPassengerDetailsOri.isSelf());
				if (passengerNew != null)
					updatePassengerDetails(mPassengerDetailsOri, passengerNew);
				else
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(ActivityPassengerEdit.this,R.string.caution_12306_passenger)));
				break;
			case MSG_PASSENGER_UPDATE_OK:
				DBSP.dbSetValue(ActivityPassengerEdit.this, DBSP.defaultDBName, "ReloadPassengerList", "1");
				finish();
				break;
			case MSG_GET_PASSENGER_DETAILS:
				getPassengerDetails(mPassenger);
				break;
			case MSG_GET_PASSENGER_DETAILS_OK:
				// Parses the response into a Passenger. SHOW_PASSENGER_DETAILS then merges it with
				// mPassenger and fills the form.
				mPassengerDetailsOri=H12306Constructor.getPassenger((ActionMsg) msg.obj);
				handler.sendEmptyMessage(MSG_SHOW_PASSENGER_DETAILS);
				break;
			case MSG_SHOW_PASSENGER_DETAILS:
				mPassengerDetailsOri = combinePassengerInfo(mPassenger, mPassengerDetailsOri);
				displayPassengerDetails(mPassengerDetailsOri);
				break;
			case MSG_SELECTED_ITEM_OK:
				// 0 identity, 1 passenger type, 2 school province, 3 school name,
				// 4 school system, 5 enter year, 6 preference from, 7 preference to
				int selectType = (Integer) msg.obj;
				String selectedName = msg.getData().getString("value");
				if (selectType != 0) {
					if (selectType == 1) {
						edPassengerType.setText(selectedName);
						mStudentModel=false;
						// Only the exact text "学生票" turns the student panel on. Any other type
						// hides the panel but leaves the student fields' text as it was.
						if("学生票".equals(selectedName)){
							mStudentModel=true;
						}
						findViewById(R.id.pnl_student_info).setVisibility(mStudentModel ? View.VISIBLE : View.GONE);
					} else if (selectType == 2) {
						edSchoolCity.setText(selectedName);
					} else if (selectType == 3) {
						edSchoolName.setText(selectedName);
					} else if (selectType == 4) {
						edSchoolSystem.setText(selectedName);
					} else if (selectType == 5) {
						edSchoolEnterYear.setText(selectedName);
					} else if (selectType == 6) {
						edPreferenceFrom.setText(selectedName);
					} else if (selectType == 7) {
						edPreferenceTo.setText(selectedName);
					}
				} else {
					edPassengerIdentity.setText(selectedName);
				}
				break;
			case MSG_LOAD_JSON_DATA:
				// Only mJsonCitys is tested, so once it is set a later resume goes straight to
				// LOAD_OK without reading the assets again.
				if (mJsonCitys == null) {
					loadJsonData();
				} else {
					handler.sendEmptyMessage(MSG_LOAD_JSON_DATA_OK);
				}
				break;
			case MSG_LOAD_JSON_DATA_OK:
				// In add mode the chain ends here.
				if(isEditModel())handler.sendEmptyMessage(MSG_GET_PASSENGER_DETAILS);
				break;
			}
		}
	};

	/**
	 * The callbacks only set fields and post to the Handler, so no UI work runs on the client's
	 * callback thread.
	 */
	INetWorkHandler mINetWorkHandler = new INetWorkHandler() {
		@Override
		public void onStart() {
			handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
		}

		@Override
		public void onFinish(ActionMsg actionMsg) {
			// Only a DONE state is routed to a success message. Any other state just clears the
			// tip and closes progress.
			if (actionMsg.getState() == ActionMsg.ActionState.DONE) {
				switch (aTag.getTag()) {
				case PASSENGER_UPDATE:
					handler.sendMessage(Common.nMessage(MSG_PASSENGER_UPDATE_OK, actionMsg));
					break;
				case PASSENGER_ADD:
					handler.sendMessage(Common.nMessage(MSG_PASSENGER_ADD_OK, actionMsg));
					break;
				case PASSENGER_DELETE:
					handler.sendMessage(Common.nMessage(MSG_DELETE_PASSENGER_OK, actionMsg));
					break;
				case PASSENGER_INI:
					handler.sendMessage(Common.nMessage(MSG_GET_PASSENGER_DETAILS_OK, actionMsg));
					break;
				default:
					break;
				}
			}
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
		}

		@Override
		public void onSuccess(HttpResponse mResponse) {
		}

		@Override
		public void onFailure(Exception e) {
			mTips = null;
			handler.sendEmptyMessage(MSG_Close_Progress);
			// A UException shows only its localized message; any other exception shows its message
			// followed by its class name.
			if (e instanceof UException) {
				mFailureInformation = e.getLocalizedMessage();
			} else {
				mFailureInformation = e.getMessage() + "\n" + e.getClass().toString();
			}
			// The dialog is posted to the Handler so it is built on the main thread after progress
			// closes.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Common.showDialog(ActivityPassengerEdit.this, "提示", mFailureInformation, null, null, null);
				}
			});
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onCancel() {
		}
	};
}
