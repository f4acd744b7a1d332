/*
 * Drives a screen that shows and edits one passenger record, or creates a new one, and sends the
 * result to a remote passenger service. onResume resets the form, registers mINetWorkHandler with
 * the shared H12306 client and posts MSG_LOAD_JSON_DATA to the UI handler. That message loads the
 * city and school asset tables, then in edit mode fills the form, fetching server details first
 * for student passengers. Network work runs on plain threads and reports back through
 * INetWorkHandler, which maps the tag stored in aTag to a handler message. Picker dialogs feed
 * user choices back through MSG_SELECTED_ITEM_OK.
 */
package solvinix.com.activity.l12306;

import android.app.Activity;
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

public class ActivityPassengerEditSelf extends BaseActivity implements View.OnClickListener {
    //查看和修改联系人页面，兼 新建联系人；即该页面为->查看和修改->模式
    final int RCODE_CHANGE_MOBILE = 2306;

    /**
     * The message codes below are all handled by the handler field. Each request/reply pair, such
     * as MSG_PASSENGER_ADD and MSG_PASSENGER_ADD_OK, marks the point where the UI thread hands off
     * work and where the reply comes back.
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
     * Created lazily on the first MSG_Open_Progress and reused afterwards; MSG_Close_Progress only
     * cancels it, so later requests show the same dialog again.
     */
    Dialog dlgWaitting = null;

    View lstHeader = null;
    Passenger mPassenger;

    TextView edPassengerName;
    TextView edIdNumber;
    TextView edMobile;
    TextView edPassengerIdentity;
    TextView edPassengerType;
    TextView edSchoolCity;
    TextView edSchoolEnterYear;
    TextView edSchoolName;
    TextView edSchoolSystem;

    TextView edPreferenceFrom;
    TextView edPreferenceTo;
    EditText edStudentNo;

    TextView tvMySelfMobile;
    TextView tvSubmit;
    TextView tvVerfiyTip;

    int mSelectedIndex = -1;
    IdentityTypes mIdentityTypes = null;
    PassengerTypes mPassengerTypes = null;

    /**
     * Keyed by province name; each entry holds a "code" string and a "schools" array whose objects
     * carry "chineseName" and "stationTelecode".
     */
    JSONObject mJsonSchools = null;
    /**
     * Keyed by station or city name; each entry carries a "qIndex" shortcut used for prefix
     * filtering and a "stationTelecode".
     */
    JSONObject mJsonCitys = null;

    private int mEditModel; //0:添加新联系人之用 ；1：修改联系人之用（包括自己）

    AlertDialog alertDailog = null;
    String mFailureInformation;
    String mTips;
    /**
     * Each pair holds the qIndex shortcut as name and the city name as value. It is filled once,
     * on the first getCityBykeywords call, and never rebuilt.
     */
    ArrayList<NameValuePair> mAllCitys; //保存所有城市 用于快速检索

    /**
     * Shared between the worker threads that set the tag just before execute() and onFinish, which
     * reads it to choose the reply message. Only the latest request's tag is remembered.
     */
    ActionTag aTag;
    /**
     * The record the server currently holds, set either from mPassenger directly or from the
     * initmodifypassenger reply; it is sent as old_passenger on update.
     */
    Passenger mPassengerDetailsOri;
    Passenger mPassengerDetailsNew;
    /**
     * True when the student panel is shown; getNewPassenger adds the school and preference fields
     * only when it is set.
     */
    boolean mStudentModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_edit_self);

        ((TextView) findViewById(R.id.title)).setText("\u4e2a\u4eba\u4fe1\u606f");

        // Missing extra defaults to 0, so the screen opens in create mode unless the caller asks
        // for edit mode.
        mEditModel = getIntent().getIntExtra("editModel", 0);
        // The logged-in user's own details are the record edited in edit mode.
        mPassenger = getApp().getLoginUser().getDetails();

        mIdentityTypes = new IdentityTypes();
        mPassengerTypes = new PassengerTypes();
        aTag = new ActionTag();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful mobile change is handled: the new number is copied into mPassenger and
        // the login user's verify state is set to "Y". The screen then closes with RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == RCODE_CHANGE_MOBILE) {
            mPassenger.setMobile(data.getStringExtra("newMobile"));
            this.tvMySelfMobile.setText(mPassenger.getMobile());
            getApp().getLoginUser().getVerfiyState().setMobile(mPassenger.getMobile());
            getApp().getLoginUser().getVerfiyState().setState("Y");
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so all form fields are cleared and details are reloaded each time
        // the screen comes back to the front.
        iniViews();
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
        // Posting, rather than calling directly, starts the asset-load → details-load chain on the
        // handler.
        handler.sendEmptyMessage(MSG_LOAD_JSON_DATA);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_12306_passengers_ok:
                // mEditModel 0 adds a new passenger; any other value updates the loaded one.
                if (mEditModel == 0) {
                    handler.sendEmptyMessage(MSG_PASSENGER_ADD);
                    return;
                } else {
                    handler.sendEmptyMessage(MSG_PASSENGER_UPDATE);
                    return;
                }
            case R.id.textview_12306_passengers_cancel:
                finish();
                return;
            case R.id.edit_passenger_identity:
                selectOnItem("\u8bf7\u9009\u62e9\u8bc1\u4ef6\u7c7b\u578b", mIdentityTypes.getIdentityNames(), 0);
                return;
            case R.id.edit_passenger_type:
                selectOnItem("\u8bf7\u9009\u62e9\u65c5\u5ba2\u7c7b\u578b", mPassengerTypes.getIdentityNames(), 1);
                return;
            case R.id.edit_school_city:
                selectOnItem("\u8bf7\u9009\u62e9\u5b66\u6821\u6240\u5728\u7701\u4efd", getCityNames(mJsonSchools), 2);
                return;
            case R.id.edit_school_name:
                // The school list comes from the chosen province, so a province must be picked
                // first; otherwise a toast is shown instead of the picker.
                String mCity = this.edSchoolCity.getText().toString();
                if (!TextUtils.isEmpty(mCity)) {
                    selectOnItem("\u8bf7\u9009\u62e9\u5b66\u6821\u540d\u79f0", getSchoolNames(mJsonSchools, mCity), 3);
                    return;
                } else {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "\u8bf7\u5148\u9009\u62e9\u5b66\u6821\u6240\u5728\u7701\u4efd"));
                    return;
                }
            case R.id.edit_school_system:
                selectOnItem("\u8bf7\u9009\u62e9\u5b66\u5236", new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"}, 4);
                return;
            case R.id.edit_enter_year:
                selectOnItem("\u8bf7\u9009\u62e9\u5165\u5b66\u5e74\u4efd", getYears(), 5);
                return;
            case R.id.edit_school_from_station_name:
                selectOnCity("\u8bf7\u9009\u62e9\u5165\u4f18\u60e0\u533a\u95f4", mJsonCitys, 6);
                return;
            case R.id.edit_school_to_station_name:
                selectOnCity("\u8bf7\u9009\u62e9\u5165\u4f18\u60e0\u533a\u95f4", mJsonCitys, 7);
                return;
            case R.id.pnl_mobile:
                // Passes the current mobile and the login password to the change-mobile screen;
                // its result returns through onActivityResult.
                Common.startActivityForResult(getContext(), ActivityChangeMobile.class,
                        Common.nBundle(new String[]{"mobile", "password"}, new String[]{mPassenger.getMobile(), getApp().getLoginUser().getPassword()}), RCODE_CHANGE_MOBILE);
                return;
            default:
                return;
        }
    }

    public void onBackClick(View v) {
        finish();
    }

    /**
     * The tag is an Integer from 0 to 7 that MSG_SELECTED_ITEM_OK uses to pick the target field.
     * The chosen item's text travels in the bundle under "value".
     */
    public void selectOnItem(final String title, final String[] items, final Object tag) {
        new AlertDialog.Builder(this).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Message m = new Message();
                        m.what = MSG_SELECTED_ITEM_OK;
                        m.obj = tag;
                        m.setData(Common.nBundle("value", items[which]));
                        handler.sendMessage(m);
                    }
                })
                .show();
    }

    /**
     * Shows a filterable city list. The jsonObject parameter is not read; both the list and the
     * filter use the field mJsonCitys.
     */
    public void selectOnCity(final String title, final JSONObject jsonObject, final Object tag) {
        View outerView = View.inflate(this, R.layout.dlg_selecte_city, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(outerView);
        final ListView listview = (ListView) outerView.findViewById(R.id.listview_citys);
        // An empty keyword matches every shortcut prefix, so the dialog opens with the full list.
        listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getCityBykeywords(mJsonCitys, "")));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message m = new Message();
                m.what = MSG_SELECTED_ITEM_OK;
                m.obj = tag;
                m.setData(Common.nBundle("value", ((TextView) view).getText().toString()));
                handler.sendMessage(m);
                // A custom list view does not close the dialog on its own, so the stored
                // alertDailog is cancelled after the choice is posted.
                alertDailog.cancel();
            }
        });
        ((EditText) outerView.findViewById(R.id.ed_short_keywords)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keywords = s.toString();
                // Rebuilds the adapter on every edit. For example, typing "b" becomes "B" in
                // getCityBykeywords and keeps only cities whose qIndex starts with "B".
                listview.setAdapter(new ArrayAdapter<String>(ActivityPassengerEditSelf.this, android.R.layout.simple_list_item_1, getCityBykeywords(mJsonCitys, keywords)));
            }
        });
        alertDailog = builder.show();
    }

    /**
     * Returns city names whose qIndex starts with the uppercased keywords. The first call both
     * builds the mAllCitys cache and filters; later calls scan only the cache.
     */
    public ArrayList<String> getCityBykeywords(JSONObject jsonObject, String keywords) {
        ArrayList<String> filterCitys = new ArrayList<String>();
        // Uppercasing the input makes lowercase typing match; the stored qIndex values are
        // compared as they are.
        keywords = keywords.toUpperCase();
        // jsonObject is read only on this first pass. Later calls ignore it and use the cached
        // pairs.
        if (mAllCitys == null) {
            mAllCitys = new ArrayList<NameValuePair>();
            JSONArray jsonArray = jsonObject.names();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                String name = jsonArray.optString(i);
                String shorcut = jsonObject.optJSONObject(name).optString("qIndex");
                mAllCitys.add(new BasicNameValuePair(shorcut, name));
                // Filtering during the build means the first call returns the same result as later
                // cached calls.
                if (shorcut.startsWith(keywords))
                    filterCitys.add(name);
            }
        } else {
            int count = mAllCitys.size();
            for (int i = 0; i < count; i++) {
                NameValuePair pair = mAllCitys.get(i);
                if (pair.getName().startsWith(keywords))
                    filterCitys.add(pair.getValue());
            }
        }
        return filterCitys;
    }

    /**
     * getNewPassenger returns null on any failure, and then the generic caution string is shown
     * instead of sending a request.
     */
    public void addNewPassengerFirst(boolean self) {
        Passenger passengerNew = getNewPassenger(self);
        if (passengerNew != null) {
            addNewPassenger(passengerNew);
        } else {
            handler.sendMessage(Common.nMessage(MSG_DisplayMessage,
                    "msg", Common.getAppStringById(this, R.string.caution_12306_passenger)));
        }
    }

    /**
     * Builds the JSON body for add or update from the current form. Any exception during building
     * makes the method return null, including a failed lookup of an unknown province, school or
     * station.
     */
    public Passenger getNewPassenger(boolean self) {
        Passenger passenger = null;
        try {
            JSONObject newPassengerJSONObject = new JSONObject();
            // The text of the type field is resolved through mPassengerTypes and stored under
            // passenger_type*. The identity field goes through mIdentityTypes into
            // passenger_id_type*.
            String passengerIdentity = Common.getString(this, R.id.edit_passenger_type);
            String passengerType = Common.getString(this, R.id.edit_passenger_identity);
            String passengerName = ((TextView) findViewById(R.id.edit_passenger_name)).getText().toString();
            String passengerIdentityCode = mPassengerTypes.getIdentityId(passengerIdentity);
            String passengerId = ((TextView) findViewById(R.id.edit_passenger_id)).getText().toString();
            String passengerTypeCode = mIdentityTypes.getIdentityId(passengerType);
            String passengerMobile = edMobile.getText().toString().trim();

            newPassengerJSONObject.put("passenger_name", passengerName);
            newPassengerJSONObject.put("passenger_type", passengerIdentityCode);
            newPassengerJSONObject.put("passenger_type_name", passengerIdentity);
            newPassengerJSONObject.put("passenger_id_no", passengerId);
            newPassengerJSONObject.put("passenger_id_type_code", passengerTypeCode);
            newPassengerJSONObject.put("passenger_id_type_name", passengerType);
            newPassengerJSONObject.put("mobile_no", passengerMobile);
            newPassengerJSONObject.put("isSelf", self ? "Y" : "N");

            // Student fields are added only in student mode, and their codes come from the asset
            // tables by the names shown in the form.
            if (mStudentModel) {
                String provinceName = edSchoolCity.getText().toString();
                String schoolName = edSchoolName.getText().toString();
                String schoolSystem = edSchoolSystem.getText().toString();
                String enterYear = edSchoolEnterYear.getText().toString();
                String preferenceFromStationName = edPreferenceFrom.getText().toString();
                String preferenceToStationName = edPreferenceTo.getText().toString();

                String studentNo = edStudentNo.getText().toString();
                newPassengerJSONObject.put("province_name", provinceName);
                newPassengerJSONObject.put("province_code", getProvinceCode(mJsonSchools, provinceName));
                newPassengerJSONObject.put("school_code", getSchoolCode(mJsonSchools, provinceName, schoolName));
                newPassengerJSONObject.put("school_name", schoolName);
                newPassengerJSONObject.put("student_no", studentNo);
                newPassengerJSONObject.put("school_system", schoolSystem);
                newPassengerJSONObject.put("enter_year", enterYear);
                newPassengerJSONObject.put("preference_from_station_name", preferenceFromStationName);
                newPassengerJSONObject.put("preference_from_station_code", getPerferenceCode(mJsonCitys, preferenceFromStationName));
                newPassengerJSONObject.put("preference_to_station_name", preferenceToStationName);
                newPassengerJSONObject.put("preference_to_station_code", getPerferenceCode(mJsonCitys, preferenceToStationName));
            }

            passenger = new Passenger(newPassengerJSONObject);

        } catch (Exception ex) {
            return null;
        }
        return passenger;
    }

    /**
     * Sets mTips before starting the thread so that onStart can show it in the progress dialog.
     * The passenger JSON is sent as a URL-encoded query parameter.
     */
    public void addNewPassenger(final Passenger passengerNew) {
        mTips = "\u6b63\u5728\u6dfb\u52a0\u65b0\u4e58\u5ba2 ";
        new Thread() {
            @Override
            public void run() {
                String url;
                String passengerNewContent = passengerNew.getJsonObject().toString();
                try {
                    // If encoding throws, the exception is ignored and the raw JSON text goes into
                    // the URL unchanged.
                    passengerNewContent = URLEncoder.encode(passengerNewContent, "UTF-8");

                } catch (Exception ex) {
                }
                url = String.format(Keys.URL_SERVER + "/12306/addpassenger?add_passenger=%s", passengerNewContent);
                // The tag must be set before execute so that onFinish routes the reply to
                // MSG_PASSENGER_ADD_OK.
                aTag.setTag(ActionTag.Tag.PASSENGER_ADD);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    /**
     * Asks the server for the full record of a student passenger. The reply arrives in onFinish
     * under PASSENGER_INI and becomes MSG_GET_PASSENGER_DETAILS_OK.
     */
    public void getPassengerDetails(final Passenger passenger) {
        mTips = "\u6b63\u5728\u83b7\u53d6 " + passenger.getName() + " \u7684\u4fe1\u606f";
        new Thread() {
            @Override
            public void run() {
                String url;
                String passengerContent = passenger.getJsonObject().toString();
                try {
                    passengerContent = URLEncoder.encode(passengerContent, "UTF-8");

                } catch (Exception ex) {
                }
                url = String.format(Keys.URL_SERVER + "/12306/initmodifypassenger?modify_passenger=%s", passengerContent);
                aTag.setTag(ActionTag.Tag.PASSENGER_INI);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    /**
     * Sends both the stored record and the edited one, because the modify call takes old_passenger
     * and new_passenger together; a successful reply becomes MSG_PASSENGER_UPDATE_OK.
     */
    public void updatePassengerDetails(final Passenger passengerOri, final Passenger passengerUpdate) {
        mTips = "\u6b63\u5728\u66f4\u65b0";
        new Thread() {
            @Override
            public void run() {
                String url;
                String modifypassenger = passengerOri.getJsonObject().toString();
                String addpassenger = passengerUpdate.getJsonObject().toString();
                try {
                    modifypassenger = URLEncoder.encode(modifypassenger, "UTF-8");
                    addpassenger = URLEncoder.encode(addpassenger, "UTF-8");
                } catch (Exception ex) {
                }

                // Both values were URL-encoded above. If encoding failed, the raw JSON is used as
                // it is.
                url = String.format(Keys.URL_SERVER + "/12306/modifypassenger?old_passenger=%s&new_passenger=%s",
                        modifypassenger, addpassenger);
                aTag.setTag(ActionTag.Tag.PASSENGER_UPDATE);
                getApp().getH12306().execute(url);
            }
        }.start();
    }

    /**
     * Parses both asset tables off the UI thread while a progress dialog is shown. Only success
     * posts MSG_LOAD_JSON_DATA_OK, which continues the details-load chain.
     */
    public void loadJsonData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "\u6b63\u5728\u521d\u59cb\u5316\u4fe1\u606f"));
                    // Cities are assigned before schools, so after a failure on the second file
                    // mJsonCitys may be set while mJsonSchools is still null.
                    mJsonCitys = new JSONHome(Common.getAssetFile(ActivityPassengerEditSelf.this, "school_citys.json")).getJSONObject();
                    mJsonSchools = new JSONHome(Common.getAssetFile(ActivityPassengerEditSelf.this, "school_info.json")).getJSONObject();
                    handler.sendEmptyMessage(MSG_LOAD_JSON_DATA_OK);
                } catch (Exception e) {
                    // Failure shows the exception text after 300 ms instead of continuing the
                    // chain.
                    handler.sendMessageDelayed(Common.nMessage(MSG_DisplayMessage, "msg", e.toString()), 300);
                }
                // Sent on both paths, so the progress dialog opened above is always closed.
                handler.sendEmptyMessage(MSG_Close_Progress);
            }
        }.start();
    }

    /**
     * Reads an asset file on the calling thread and posts its text with the given message code.
     */
    public void getJSONStr(String fileName, int what) {
        String content = Common.getAssetFile(this, fileName);
        handler.sendMessage(Common.nMessage(what, content));
    }

    /**
     * Returns the province names, in the order JSONObject.names() yields them, for the province
     * picker.
     */
    public String[] getCityNames(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.names();
        int count = jsonArray.length();
        String[] vals = new String[count];
        for (int i = 0; i < count; i++) {
            vals[i] = jsonArray.optString(i);
        }
        return vals;
    }

    /**
     * Reads the "chineseName" of each school under the given province. The province name must be a
     * key of jsonObject.
     */
    public String[] getSchoolNames(JSONObject jsonObject, String cityName) {
        JSONObject jsonCity = jsonObject.optJSONObject(cityName);
        JSONArray jsonSchools = jsonCity.optJSONArray("schools");
        int count = jsonSchools.length();
        String[] schools = new String[count];
        for (int i = 0; i < count; i++) {
            schools[i] = jsonSchools.optJSONObject(i).optString("chineseName");
        }
        return schools;
    }

    /**
     * Returns the keys of the given object sorted with a China-locale Collator, so Chinese names
     * follow that locale's ordering.
     */
    public String[] getPreferenceNames(JSONObject jsonObject) {
        DataPayload data = new DataPayload(jsonObject);
        Collator instance = Collator.getInstance(Locale.CHINA);
        String[] keys = data.getKeys();
        Arrays.sort(keys, instance);
        return keys;
    }

    /**
     * Looks up a province's "code" by its name. An unknown name gives a null object, and the call
     * throws.
     */
    public String getProvinceCode(JSONObject jsonObject, String provinceName) {
        return jsonObject.optJSONObject(provinceName).optString("code");
    }

    /**
     * Reverse lookup by linear scan over the provinces; returns null when no province carries the
     * code.
     */
    public String getProvinceName(JSONObject jsonObject, String provinceCode) {
        JSONArray jsonArray = jsonObject.names();
        int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            String name = jsonArray.optString(i);
            String code = jsonObject.optJSONObject(name).optString("code");
            if (provinceCode.equals(code))
                return name;
        }
        return null;
    }

    /**
     * Finds the school by exact chineseName inside the province and returns its stationTelecode,
     * or null if none matches.
     */
    public String getSchoolCode(JSONObject jsonProvinceName, String provinceName, String schoolName) {
        JSONArray jsonSchools = jsonProvinceName.optJSONObject(provinceName).optJSONArray("schools");
        int count = jsonSchools.length();
        for (int i = 0; i < count; i++) {
            JSONObject jsonSchool = jsonSchools.optJSONObject(i);
            if (jsonSchool.optString("chineseName").equals(schoolName))
                return jsonSchool.optString("stationTelecode");
        }
        return null;
    }

    /**
     * Looks up a station's telecode by its display name in the city table.
     */
    public String getPerferenceCode(JSONObject jsonCitys, String name) {
        return jsonCitys.optJSONObject(name).optString("stationTelecode");
    }

    /**
     * Returns the ten years from the current year downwards. If the current year is Y, index 0
     * holds Y and index 9 holds Y-9.
     */
    public String[] getYears() {
        String[] years = new String[10];
        int currentYear = Integer.parseInt(DateUtils.getCurrentDateTime(System.currentTimeMillis(), "yyyy"));
        int startYear = currentYear - 10;
        // startYear is exclusive, so the loop runs exactly ten times and currentYear - year
        // indexes 0 to 9.
        for (int year = currentYear; year > startYear; year--) {
            years[currentYear - year] = Integer.toString(year);
        }
        return years;
    }

    /**
     * Copies ten basic fields from small onto large and returns large, which is changed in place.
     * Values held by small win for those fields, while every other field, such as the student
     * data, keeps large's value.
     */
    public Passenger combinePassengerInfo(Passenger small, Passenger large) {
        large.setSelf(small.isSelf());
        large.setTypeName(small.getTypeName());
        large.setIdTypeCode(small.getIdTypeCode());
        large.setIdNo(small.getIdNo());
        large.setCheckReason(small.getCheckReason());
        large.setType(small.getType());
        large.setMobile(small.getMobile());
        large.setCheckStatus(small.getCheckStatus());
        large.setIdTypeName(small.getIdTypeName());
        large.setName(small.getName());
        return large;
    }

    /**
     * Resets the form to its empty state for the current mode. It runs on every resume, before any
     * details are loaded.
     */
    public void iniViews() {
        ((TextView) findViewById(R.id.title)).setText(mEditModel == 0 ? "\u65b0\u5efa\u8054\u7cfb\u4eba" : "\u4e2a\u4eba\u4fe1\u606f");
        // The view lookups run only once; edPassengerIdentity serves as the marker that they are
        // done.
        if (edPassengerIdentity == null) {
            this.edPassengerName = (TextView) findViewById(R.id.edit_passenger_name);
            this.edIdNumber = (TextView) findViewById(R.id.edit_passenger_id);
            this.edMobile = (TextView) findViewById(R.id.edit_passenger_mobile);

            this.edPassengerIdentity = (TextView) findViewById(R.id.edit_passenger_identity);
            this.edPassengerType = (TextView) findViewById(R.id.edit_passenger_type);
            this.edSchoolCity = (TextView) findViewById(R.id.edit_school_city);
            this.edSchoolName = (TextView) findViewById(R.id.edit_school_name);
            this.edSchoolSystem = (TextView) findViewById(R.id.edit_school_system);
            this.edSchoolEnterYear = (TextView) findViewById(R.id.edit_enter_year);
            this.edPreferenceFrom = (TextView) findViewById(R.id.edit_school_from_station_name);
            this.edPreferenceTo = (TextView) findViewById(R.id.edit_school_to_station_name);
            this.edStudentNo = (EditText) findViewById(R.id.edit_student_no);
            tvSubmit = (TextView) findViewById(R.id.textview_12306_passengers_ok);

            tvMySelfMobile = (TextView) findViewById(R.id.tv_passenger_mobile);
            tvVerfiyTip = (TextView) findViewById(R.id.tv_verfiy_tip);
        }

        // Every field is cleared, so details must be shown again by displayPassengerDetails after
        // this call.
        this.edPassengerName.setText("");
        this.edIdNumber.setText("");
        this.edMobile.setText("");
        this.edPassengerIdentity.setText(mEditModel == 0 ? "\u4e8c\u4ee3\u8eab\u4efd\u8bc1" : "");
        this.edPassengerType.setText(mEditModel == 0 ? "\u6210\u4eba\u7968" : "");
        this.edSchoolCity.setText("");
        this.edSchoolName.setText("");
        this.edSchoolSystem.setText("");
        this.edSchoolEnterYear.setText("");
        this.edPreferenceFrom.setText("");
        this.edPreferenceTo.setText("");
        this.edStudentNo.setText("");

        this.tvSubmit.setText(mEditModel == 0 ? "\u786e\u5b9a" : "\u66f4\u65b0");
        // The submit button is hidden when the logged-in record is marked as self, so that record
        // cannot be submitted from this screen.
        this.tvSubmit.setVisibility(mPassenger.isSelf() ? View.GONE : View.VISIBLE);
        // The verify tip is shown only while the user has no mobile number.
        this.tvVerfiyTip.setVisibility(TextUtils.isEmpty(mPassenger.getMobile()) ? View.VISIBLE : View.GONE);

        // The student panel starts hidden; it opens again only if the loaded details or the type
        // picker turn on student mode.
        mStudentModel = false;
        findViewById(R.id.pnl_student_info).setVisibility(mStudentModel ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the form from a passenger. Self records show the mobile in a read-only view; others
     * show it in the editable field.
     */
    public void displayPassengerDetails(Passenger passenger) {

        this.edPassengerIdentity.setText(passenger.getTypeCodeDescri());
        this.edPassengerType.setText(passenger.getTypeDescri());
        this.edPassengerName.setText(passenger.getName());
        this.edIdNumber.setText(passenger.getIdNo());
        this.edMobile.setText(passenger.getMobile());
        tvMySelfMobile.setText(passenger.getMobile());

        if (passenger.isSelf()) {
            tvMySelfMobile.setVisibility(View.VISIBLE);
            edMobile.setVisibility(View.GONE);
        } else {
            tvMySelfMobile.setVisibility(View.GONE);
            edMobile.setVisibility(View.VISIBLE);
        }

        // Type "3" is the only type that turns on student mode, matching the server fetch in
        // MSG_GET_PASSENGER_DETAILS.
        mStudentModel = passenger.getType().equals("3");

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
     * Every UI change and every request start goes through this handler on the main thread. Worker
     * threads and network callbacks only post messages to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_Open_Progress:
                    // The dialog's message line is shown only when a non-empty "msg" comes with
                    // the request.
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(ActivityPassengerEditSelf.this, R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    String msg1 = msg.getData().getString("msg");
                    if (msg1 != null && !TextUtils.isEmpty(msg1)) {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setText(msg1);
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
                    String mMsg = msg.getData().getString("msg");
                    SDToast.makeText(ActivityPassengerEditSelf.this, mMsg, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SELECTED_ITEM_OK:
                    // The tag set by selectOnItem or selectOnCity decides which field receives the
                    // chosen value. 0 and 1 are the identity and type pickers, 2 to 5 the school
                    // fields, 6 and 7 the preference stations.
                    int tag = (Integer) msg.obj;
                    String resultVal = msg.getData().getString("value");
                    if (tag == 0)
                        edPassengerIdentity.setText(resultVal);
                    else if (tag == 1) {
                        edPassengerType.setText(resultVal);
                        mStudentModel = false;
                        // Student mode is turned on only when the chosen type text equals this one
                        // fixed label; any other choice hides the student panel.
                        if ("\u5b66\u751f\u7968".equals(resultVal))
                            mStudentModel = true;
                        findViewById(R.id.pnl_student_info).setVisibility(mStudentModel ? View.VISIBLE : View.GONE);
                    } else if (tag == 2)
                        edSchoolCity.setText(resultVal);
                    else if (tag == 3)
                        edSchoolName.setText(resultVal);
                    else if (tag == 4)
                        edSchoolSystem.setText(resultVal);
                    else if (tag == 5)
                        edSchoolEnterYear.setText(resultVal);
                    else if (tag == 6)
                        edPreferenceFrom.setText(resultVal);
                    else if (tag == 7)
                        edPreferenceTo.setText(resultVal);
                    break;
                case MSG_PASSENGER_ADD:
                    // New passengers are always sent with isSelf "N".
                    addNewPassengerFirst(false);
                    break;
                case MSG_PASSENGER_ADD_OK:
                    // Setting this flag asks the passenger list screen to reload when it reads the
                    // value.
                    SharedPreferencesUtils.dbSetValue(ActivityPassengerEditSelf.this, SharedPreferencesUtils.defaultDBName, "ReloadPassengerList", "1");
                    finish();
                    break;
                case MSG_PASSENGER_UPDATE_OK:
                    SharedPreferencesUtils.dbSetValue(ActivityPassengerEditSelf.this, SharedPreferencesUtils.defaultDBName, "ReloadPassengerList", "1");
                    finish();
                    break;
                case MSG_LOAD_JSON_DATA:
                    // A null mJsonCitys is taken to mean the asset tables are not loaded yet, so
                    // later resumes skip the reload.
                    if (mJsonCitys == null)
                        loadJsonData();
                    else
                        handler.sendEmptyMessage(MSG_LOAD_JSON_DATA_OK);
                    break;
                case MSG_LOAD_JSON_DATA_OK:
                    // Create mode stops here; edit mode goes on to load the record.
                    if (mEditModel != 0) {
                        handler.sendEmptyMessage(MSG_GET_PASSENGER_DETAILS);
                    }
                    break;
                // Student passengers need the server's full record for school fields. Others are
                // displayed straight from mPassenger, which then also serves as the stored record.
                case MSG_GET_PASSENGER_DETAILS:
                    //还原联系人信息
                    if (mPassenger.getType().equals("3")) {
                        getPassengerDetails(mPassenger);
                    } else {
                        displayPassengerDetails(mPassenger);
                        mPassengerDetailsOri = mPassenger;
                    }
                    break;
                case MSG_BACKTO_PASSENGER:
                    break;
                case MSG_GET_PASSENGER_DETAILS_OK:
                    ActionMsg actionMsg = (ActionMsg) msg.obj;
                    // The server reply becomes the stored record, and the next step merges it with
                    // the local basic fields.
                    mPassengerDetailsOri = H12306Constructor.getPassenger(actionMsg);
                    handler.sendEmptyMessage(MSG_SHOW_PASSENGER_DETAILS);
                    break;
                case MSG_SHOW_PASSENGER_DETAILS:
                    // The local record's basic fields overwrite the fetched ones, while the
                    // student fields come from the server.
                    mPassengerDetailsOri = combinePassengerInfo(mPassenger, mPassengerDetailsOri);
                    //显示联系人详细信息
                    displayPassengerDetails(mPassengerDetailsOri);
                    break;
                case MSG_PASSENGER_UPDATE://联系人更新
                    // Relies on mPassengerDetailsOri having been set by the details load, and
                    // keeps its self flag in the new record.
                    Passenger passengerNew = getNewPassenger(mPassengerDetailsOri.isSelf());
                    if (passengerNew != null) {
                        updatePassengerDetails(mPassengerDetailsOri, passengerNew);
                    } else {
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage,
                                "msg", Common.getAppStringById(ActivityPassengerEditSelf.this, R.string.caution_12306_passenger)));
                    }
                    break;
            }
        }
    };

    /**
     * Callback set given to the shared H12306 client in onResume. It may be called off the UI
     * thread, so it only touches the UI by posting to the handler.
     */
    INetWorkHandler mINetWorkHandler = new INetWorkHandler() {
        @Override
        public void onStart() {
            // Shows the text that the request method stored in mTips before starting its thread.
            handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
        }

        @Override
        public void onSuccess(HttpResponse response) {

        }

        @Override
        public void onFinish(ActionMsg actionMsg) {
            // Only a DONE reply moves the flow forward; any other state just closes the progress
            // dialog.
            if (actionMsg.getState() == ActionMsg.ActionState.DONE) {
                switch (aTag.getTag()) {
                    case PASSENGER_INI:
                        handler.sendMessage(Common.nMessage(MSG_GET_PASSENGER_DETAILS_OK, actionMsg));
                        break;
                    case PASSENGER_ADD:
                        handler.sendMessage(Common.nMessage(MSG_PASSENGER_ADD_OK, actionMsg));
                        break;
                    case PASSENGER_UPDATE:
                        handler.sendMessage(Common.nMessage(MSG_PASSENGER_UPDATE_OK, actionMsg));
                        break;
                }
            }
            // Clearing mTips makes a request without its own text open an empty progress message.
            mTips = null;
            handler.sendEmptyMessage(MSG_Close_Progress);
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

        @Override
        public void onFailure(Exception ex) {
            mTips = null;
            handler.sendEmptyMessage(MSG_Close_Progress);
            // UException supplies its own localized text; other exceptions show their message
            // followed by the class name.
            if (ex instanceof UException)
                mFailureInformation = ex.getLocalizedMessage();
            else
                mFailureInformation = ex.getMessage() + "\n" + ex.getClass().toString();
            // Posting the dialog to the handler makes it run on the main thread, whatever thread
            // onFailure was called from.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Common.showDialog(ActivityPassengerEditSelf.this, "\u63d0\u793a", mFailureInformation, null, null, null);
                }
            });
        }
    };

}
