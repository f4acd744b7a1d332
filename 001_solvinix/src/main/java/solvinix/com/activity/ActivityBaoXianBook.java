/*
 * Shows each booked passenger as a row that can claim a free insurance, checks the phone numbers
 * and the consent box, then sends the claims one at a time. A row click or the submit-all button
 * fills selectedList and posts MSG_GET_BAOXIAN. The handler then starts getBX on a worker thread
 * for the head of that list. Each OK reply removes the head and posts MSG_GET_BAOXIAN again until
 * the list is empty, while a failure clears the list. Phone numbers are kept in shared preferences
 * keyed by ID number, and order IDs from successful claims go into a local file. The busying flag,
 * set by the worker thread, stops the handler from starting a second request while one is still
 * running.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.AESUtils;
import com.sm.utils.SecurityUtil;
import com.sm.view.BaseActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.BaoXianAdapter;
import solvinix.com.pojo.BaoXian;
import solvinix.com.pojo.BaoXianOrderBasicInfo;
import solvinix.com.pojo.BaoXianResult;
import solvinix.com.utils.Common;
import solvinix.com.utils.SharedPreferencesUtils;
import solvinix.com.utils.h12306.beans.Passenger;

public class ActivityBaoXianBook extends BaseActivity implements View.OnClickListener {
    ListView listView;
    ArrayList<BaoXian> list;
    BaoXianAdapter adapter;
    CheckBox chkAgree;
    ArrayList<BaoXian> selectedList;
    /**
     * Maps an ID number to a mobile number. It is filled from preferences, then from the
     * passengers' own numbers, and after each claim reply.
     */
    HashMap<String, String> mobiles;
    ArrayList<Passenger> passengers;  // 登录用户的乘车人
    /**
     * Written by the worker thread in getBX and read on the main thread in MSG_GET_BAOXIAN. While
     * it is true, new claim requests are dropped.
     */
    boolean busying;
    final int MSG_Open_Progress = 0x1001;
    final int MSG_Close_Progress = 0x1002;
    public final int MSG_GENRAL_ERROR = 0x0400; // 一般的错误Toast出来就可以

    // 领保险
    public final int MSG_GET_BAOXIAN = 0x0700;
    public final int MSG_GET_BAOXIAN_OK = 0x0701;
    public final int MSG_GET_BAOXIAN_FAIL = 0x0702;
    // 订单
    ArrayList<BaoXianOrderBasicInfo> orderBasicInfos;
    /**
     * Sent by the final dialog's buttons with a Boolean in obj: true turns on auto-pick, and
     * either answer closes the activity.
     */
    final int MSG_AUTO_PICK_BAOXIAN = 0x0703;



    StringBuilder resultInfo = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoxian);
        iniViews();
    }

    /**
     * Created on the first MSG_Open_Progress and reused afterwards. MSG_Close_Progress only
     * cancels it.
     */
    Dialog dlgWaitting = null;

    private void iniViews(){
        // 初始化
        setMobiles(getSavedMobiles());
        setPassengers(getApp().getBookedPassengers());

        for(int i = 0; i< getPassengers().size(); i++){
            String idNO = getPassengers().get(i).getIdNo();
            String mobile = getPassengers().get(i).getMobile();
            // 优先 乘车人
            if (!TextUtils.isEmpty(mobile)) {
                // put overwrites any saved number for the same ID, so a number carried by the
                // passenger wins over the stored one.
                getMobiles().put(idNO, mobile);
            }
        }

        listView = (ListView) findViewById(R.id.lv_passengers);
        View footerSubmitAll = View.inflate(getContext(), R.layout.part_baoxian_submit_all, null);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerSubmitAll);

        list = new ArrayList<>();
        // One row per passenger, in passenger order. A row's position therefore indexes both list
        // and passengers.
        for (int i = 0; i< getPassengers().size(); i++){
            Passenger pn = getPassengers().get(i);
            list.add(new BaoXian(pn.getName(), pn.getIdNo(), getMobiles().get(pn.getIdNo())));
        }

        // Row buttons get mOnClickListener, which claims for that single row.
        adapter = new BaoXianAdapter(getContext(), list, mOnClickListener);
        listView.setAdapter(adapter);

        chkAgree = (CheckBox)findViewById(R.id.chk_agree);
    }



    /**
     * Parses the "mobiles" preference, a JSON array of "idNo,mobile" strings in the format
     * saveMobiles writes. It returns null when nothing is stored or the text is not a JSON array.
     * An entry without a comma throws at tmp[1], which ends parsing but keeps the entries already
     * read.
     */
    private HashMap<String,String> getSavedMobiles(){
        HashMap<String, String> mobiles = null;
        try {
            String strSave = SharedPreferencesUtils.dbGetString(getContext(), "mobiles");
            if (strSave != null) {
                JSONArray arr = new JSONArray(strSave);
                mobiles = new HashMap<>();
                for (int i = 0; i < arr.length(); i++) {
                    String tmp[] = arr.optString(i).split(",");
                    mobiles.put(tmp[0], tmp[1]);
                }
            }
        }catch (Exception ex){
        }
        return mobiles;

    }

    /**
     * A null or empty map writes nothing, so the stored value stays as it was. Otherwise every
     * entry becomes one "key,value" string and the whole array replaces the preference.
     */
    private void saveMobiles(HashMap<String, String> hashMapMobiles){
        if (hashMapMobiles != null && !hashMapMobiles.isEmpty()){
            JSONArray jsonArray = new JSONArray();
            for(Map.Entry<String, String> entry : hashMapMobiles.entrySet()){
                jsonArray.put(entry.getKey() + "," + entry.getValue());
            }
            SharedPreferencesUtils.dbSetValue(getContext(), SharedPreferencesUtils.defaultDBName, "mobiles", jsonArray.toString());
        }
    }


    // 点领保险
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter's tag on the button is the row position. The button sits two levels
            // below the row view, so its grandparent is the row that holds the EditTexts.
            int p = (int)v.getTag();
            View rowView = (View)((View)v.getParent()).getParent();

            String txtExtId = ((EditText)rowView.findViewById(R.id.ed_id)).getText().toString();
            String mobile = ((EditText) rowView.findViewById(R.id.ed_mobile)).getText().toString().trim();
            // 检查电话号码
            if (mobile.length() == 11 && mobile.startsWith("1")) {
                if (chkAgree.isChecked()) {
                    // The ID typed in the row replaces the stored one, so an edited ID becomes the
                    // key for the saved mobile and the stored order.
                    getList().get(p).setId(txtExtId); // 有可能被编辑过
                    getList().get(p).setMobile(mobile);
                    // Appends without clearing. Any entries still queued from an earlier submit
                    // stay ahead of this one, and the handler always works from the head.
                    getSelectedList().add(getList().get(p));
                    resultInfo = new StringBuilder();
                    // 操作
                    handler.sendEmptyMessage(ActivityBaoXianBook.this.MSG_GET_BAOXIAN);
                } else {
                    Toast.makeText(getContext(), "同意相关条款以后才能免费领取", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                if (TextUtils.isEmpty(mobile)) {
                    Common.showDialog(getContext(), String.format("%s的电话号码不能为空", getList().get(p).getName()), null, null, handler);
                } else {
                    Common.showDialog(getContext(), String.format("%s的电话号码格式不正确", getList().get(p).getName()), null, null, handler);
                }
            }
        }
    };

    // 测试数据
    private ArrayList<Passenger> testGetPassengers(){
        ArrayList<Passenger> list = new ArrayList<>();
        Passenger p;
        p = new Passenger(); p.setName("测试甲"); p.setIdNo("110101199001010011"); list.add(p);
        p = new Passenger(); p.setName("测试乙"); p.setIdNo("110101199001010022"); list.add(p);
        p = new Passenger(); p.setName("测试丙"); p.setIdNo("110101199001010033"); list.add(p);
        return list;
    }


    // 检查所有乘车人的电话号码，全部合格后依次领取
    private void getPassengersBaoXian(ArrayList<BaoXian> baoXianList){
        // Collects names with an empty mobile and names with a badly formed one separately. No
        // request is sent unless both lists end up empty.
        StringBuilder infoEmpty = new StringBuilder();
        StringBuilder infoError = new StringBuilder();
        for(int i = 0; i < baoXianList.size(); i++){
            BaoXian passenger = baoXianList.get(i);
            if(TextUtils.isEmpty(passenger.getMobile())){
                infoEmpty.append(String.format("%s,", passenger.getName()));
            }
            else{
                // 检查电话号码
                if (passenger.getMobile().length() != 11 || !passenger.getMobile().startsWith("1")){
                    infoError.append(String.format("%s,", passenger.getName()));
                }
            }
        }
        if(TextUtils.isEmpty(infoEmpty.toString()) && TextUtils.isEmpty(infoError.toString())){
            // A shallow copy, so the handler's removals from selectedList leave the displayed list
            // unchanged.
            setSelectedList((ArrayList<BaoXian>)baoXianList.clone());
            resultInfo = new StringBuilder();
            handler.sendEmptyMessage(MSG_GET_BAOXIAN);
        }else{
            StringBuilder info = new StringBuilder();
            if (infoEmpty.length() > 0) {
                // Drops the trailing comma. For empty mobiles on X and Y, "X,Y," becomes
                // "X,Y的电话号码不能为空". When both groups are present, they are joined by a blank line.
                infoEmpty.deleteCharAt(infoEmpty.length() - 1);
                infoEmpty.append("的电话号码不能为空");
                info.append(infoEmpty);
            }
            if (infoError.length() > 0) {
                infoError.deleteCharAt(infoError.length() - 1);
                infoError.append("的电话号码格式不正确");
                if (info.length() >0) {
                    info.append("\n\n");
                }
                info.append(infoError);
            }
            Common.showDialog(getContext(), info.toString(), null, null, handler);
        }
    }

    private String getBaoXianResultDiscri(BaoXianResult baoXianResult, String passengerName){
        boolean ok = 1 == baoXianResult.getStatus();
        String infoPostfix = ok ?
                ",订单号:" + baoXianResult.getOrderId() :
                ":" + baoXianResult.getErrorInfo();
        return String.format("%s %s%s", passengerName, ok ? "领取保险成功" : "领取保险失败",  infoPostfix);
    }


    // 后台线程中向保险服务器提交领取请求
    private void getBX(final String name, final String id, final String mobile){
        Thread sendThread = new Thread(){
            @Override
            public void run() {
                try {
                    setBusying(true);
                    // The name is URL-encoded before encryption and again after it. The ID and
                    // mobile are encrypted as they are and then URL-encoded. The signature is an
                    // MD5 of a constant prefix followed by the encoded name, the ID and the
                    // mobile, in that order.
                    String name_ecp = URLEncoder.encode(AESUtils.encrypt("AES_KEY_16_BYTES", URLEncoder.encode(name, "UTF-8")), "UTF-8");
                    String idNo_ecp = URLEncoder.encode(AESUtils.encrypt("AES_KEY_16_BYTES", id), "UTF-8");
                    String mobile_ecp = URLEncoder.encode(AESUtils.encrypt("AES_KEY_16_BYTES", mobile), "UTF-8");
                    String email = "";
                    String signature = SecurityUtil.getMd5("SIGN_SALT_PLACEHOLDER" +
                            URLEncoder.encode(name, "UTF-8") + id + mobile , "UTF-8");
                    String url = String.format("http://baoxian.163.com/zengxian/exfetchZengxian.html?source=%s&name=%s&idNo=%s&mobile=%s&email=%s&sign=%s",
                            "shengming", name_ecp, idNo_ecp, mobile_ecp, email, signature);
                    // Any network, JSON or encryption exception goes to the catch and posts
                    // MSG_GET_BAOXIAN_FAIL instead of OK. busying is cleared at the end on both
                    // paths.
                    JSONObject responseJSON = new JSONObject(Common.httpGET(getContext(), url));
                    BaoXianResult baoX = new BaoXianResult(responseJSON);
                    setBusying(false);
                    // The parsed result travels in msg.obj to the handler on the main thread.
                    handler.sendMessage(Common.nMessage(MSG_GET_BAOXIAN_OK, baoX));
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_GET_BAOXIAN_FAIL);
                }
                setBusying(false);
            }
        };
        sendThread.start();
    }

    // 获得本地保存的订单id
    private ArrayList<BaoXianOrderBasicInfo> getLocalOrders(String path){
        // Returns null when the file cannot be read, is not a JSON array, or is an empty array.
        // getOrderBasicInfos turns that null into an empty list.
        ArrayList<BaoXianOrderBasicInfo> baoXianOrders = null;
        try {
            String orderInfo = Common.readFile(new File(path));
            // 解析
            JSONArray jsonArray = new JSONArray(orderInfo);
            if(jsonArray.length() > 0) {
                baoXianOrders = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    baoXianOrders.add(new BaoXianOrderBasicInfo(jsonArray.optJSONObject(i)));
                }
            }
        }catch (Exception ex){}
        return baoXianOrders;
    }

    // ordersBasicInfo的数据保存到本地
    private void setLocalOrders(ArrayList<BaoXianOrderBasicInfo> ordersBasicInfo, String path, String fileName){
        // A null list writes nothing. Otherwise the full list is serialised through each entry's
        // getJSONObject and written in a single call.
        if(ordersBasicInfo != null){
            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < ordersBasicInfo.size(); i++){
                jsonArray.put(ordersBasicInfo.get(i).getJSONObject());
            }
            Common.writeFile(path, jsonArray.toString(), fileName, false, "UTF-8");
        }
    }

    /**
     *  Property
     */
    public ArrayList<BaoXian> getList() {
        return list;
    }
    public void setList(ArrayList<BaoXian> list) {
        this.list = list;
    }
    public ArrayList<BaoXian> getSelectedList() {
        // Created on demand, so callers never get null, even after the failure path sets it to
        // null.
        if(selectedList == null){
            selectedList = new ArrayList<>();
        }
        return selectedList;
    }
    public void setSelectedList(ArrayList<BaoXian> selectedList) {
        this.selectedList = selectedList;
    }
    public HashMap<String, String> getMobiles() {
        if(mobiles == null){
            mobiles = new HashMap<>();
        }
        return mobiles;
    }
    public void setMobiles(HashMap<String, String> mobiles) {
        this.mobiles = mobiles;
    }
    public ArrayList<Passenger> getPassengers() {
        return passengers;
    }
    public void setPassengers(ArrayList<Passenger> passengers) {
        this.passengers = passengers;
    }
    public boolean isBusying() {
        return busying;
    }
    public void setBusying(boolean busying) {
        this.busying = busying;
    }
    public ArrayList<BaoXianOrderBasicInfo> getOrderBasicInfos() {
        if(orderBasicInfos == null){
            // 从本地文件加载
            orderBasicInfos = getLocalOrders(getApp().getCacheDir(4102) + "bx.dat");
            if (orderBasicInfos == null)
                orderBasicInfos = new ArrayList<>();
        }
        return orderBasicInfos;
    }
    public void setOrderBasicInfos(ArrayList<BaoXianOrderBasicInfo> orderBasicInfos) {
        this.orderBasicInfos = orderBasicInfos;
    }

    /**
     * MsgHandler
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_Open_Progress:
                    if(dlgWaitting == null){
                        dlgWaitting = new Dialog(getContext(), R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    // The optional text comes from the message data's "msg" key. Without it, the
                    // text view is hidden. show is skipped when the dialog is already visible,
                    // because every queued passenger sends this message again.
                    String infoText = msg.getData().getString("msg");
                    if (infoText != null && !TextUtils.isEmpty(infoText)){
                        ((TextView)(dlgWaitting.findViewById(R.id.message))).setText(infoText);
                        ((TextView)(dlgWaitting.findViewById(R.id.message))).setVisibility(View.VISIBLE);
                    }
                    else{
                        ((TextView)(dlgWaitting.findViewById(R.id.message))).setVisibility(View.GONE);
                    }
                    // 看是否显示
                    if(!dlgWaitting.isShowing())
                        dlgWaitting.show();
                    break;
                case MSG_Close_Progress:
                    if(dlgWaitting != null) dlgWaitting.cancel();
                    break;
                case MSG_GENRAL_ERROR:
                    Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_GET_BAOXIAN_OK:
                    BaoXianResult my = (BaoXianResult)msg.obj;
                    // 领完一个小保险
                    BaoXian passenger = getSelectedList().get(0);
                    // The mobile is saved whatever the status, so the number is filled in next
                    // time even if the claim failed.
                    getMobiles().put(passenger.getId(),  passenger.getMobile());
                    saveMobiles(getMobiles());
                    // Only status 1 adds an order. The whole order list is then written back to
                    // the file.
                    if(my.getStatus() == 1){
                        // 有状态的存到本地
                        BaoXianOrderBasicInfo s = new BaoXianOrderBasicInfo();
                        s.setName(passenger.getName());
                        s.setSfzId(passenger.getId());
                        s.setOrderId(my.getOrderId());
                        // 存到本地哦
                        getOrderBasicInfos().add(s);
                        setLocalOrders(getOrderBasicInfos(), getApp().getCacheDir(4102), "bx.dat");
                    }
                    resultInfo = new StringBuilder("保险信息已提交");
                    // 从需要领取的清单中移除
                    getSelectedList().remove(0);
                    // With three passengers queued, the loop makes three request and reply round
                    // trips, and the dialog appears only after the third.
                    if(getSelectedList().size() > 0){
                        handler.sendEmptyMessage(MSG_GET_BAOXIAN);
                        break;
                    }
                    // 全部领完，询问是否以后自动领取
                    Common.showDialog(getContext(), "提示", Common.getAppStringById(getContext(), R.string.auto_pickbx_tip), "同意", Common.nMessage(MSG_AUTO_PICK_BAOXIAN, true), "取消", Common.nMessage(MSG_AUTO_PICK_BAOXIAN, false), handler);
                    handler.sendEmptyMessage(MSG_Close_Progress);
                    break;
                case MSG_AUTO_PICK_BAOXIAN:
                    if((boolean)msg.obj) {
                        // Only agreement changes the setting. saveAll is needed for the flag to be
                        // stored.
                        getLocalSettings().setAutoPickBaoXian(true);
                        getLocalSettings().saveAll(getContext());
                    }
                    finish();
                    break;
                case MSG_GET_BAOXIAN_FAIL:
                    // Drops every claim still queued, so the remaining passengers are not sent.
                    // The user has to submit again.
                    setSelectedList(null);
                    handler.sendEmptyMessage(MSG_Close_Progress);
                    Common.showDialog(getContext(), "服务器忙,请稍后再试", null, null, handler);
                    break;
                case MSG_GET_BAOXIAN:
                    // 根据给定名单 来 领保险
                    if(!isBusying()) {
                        handler.sendEmptyMessage(MSG_Open_Progress);
                        BaoXian baoXian = getSelectedList().get(0);
                        getBX(baoXian.getName(), baoXian.getId(), baoXian.getMobile());
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit_all:
                if(chkAgree.isChecked()){
                    // Sends every row. getPassengersBaoXian validates all of them first and sends
                    // nothing if any row fails.
                    getPassengersBaoXian(getList());
                }else{
                    Toast.makeText(getContext(), "同意相关条款以后才能免费领取", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_baoxian_tiaokuan:
                // The terms text comes from HTML files in the assets and is rendered as Spanned
                // inside the terms dialog layout.
                Spanned tkXxsq = Html.fromHtml(Common.getAssetFile(getContext(), "bxtk.html"));
                Common.showDialog(getContext(), R.layout.dlg_baoxian_tk, "个人信息使用授权条款", tkXxsq, "确定", null, true, null, null);
                break;
            case R.id.tv_baoxian_mianze:
                Spanned mzsm = Html.fromHtml(Common.getAssetFile(getContext(), "zrmctk.html"));
                Common.showDialog(getContext(), R.layout.dlg_baoxian_tk, "责任免除条款", mzsm, "确定", null, true, null, null);
                break;
            case R.id.tv_baoxian_neirong:
                Spanned bxtk = Html.fromHtml("目前平台上由4家保险公司提供支持分别是泰康人寿、大都会保险、北方正大、中银保险。赠险是网易保险服务平台根据被保险人以往保险记录及被保险人年龄、地域等条件免费送出。 保险生效后会以短信的形式通知您，内容包含保单号码、保障内容、保险公司及客服电话等，由于不同保险公司间业务不尽相同，所以具体保障内容请以实际收到的免费赠送交通意外保险投保确认短信内容为准。");
                Common.showDialog(getContext(), R.layout.dlg_baoxian_tk, "保险条款", bxtk, "确定", null, true, null, null);
                break;
        }
    }



    public void onBackClick(View view){
        finish();
    }

}
