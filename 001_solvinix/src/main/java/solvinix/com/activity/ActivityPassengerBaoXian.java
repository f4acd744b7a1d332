/*
 * Lets the user pick passengers from the current ticket orders and submits an insurance claim for
 * each one to an external endpoint. Passengers come from the app's tickets, matched by ID key
 * against the H12306 passenger list. Confirm sends MSG_GET_IP, which fetches the public IP on a
 * worker thread. On success the selection is captured and one thread per passenger posts a claim.
 * Every result returns as a message to the main-thread handler, which counts successes and, once
 * the count reaches the number selected, shows a dialog, sets RESULT_OK and finishes 500 ms later.
 */
package solvinix.com.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sm.view.BaseActivity;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.adapter.PassengerBaoXianAdapter;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.TicketDetailInfo;
import solvinix.com.utils.h12306.constructor.HConstructor;

public class ActivityPassengerBaoXian extends BaseActivity implements View.OnClickListener {

    ListView lvPassenger;

    PassengerBaoXianAdapter adapter;
    ArrayList<Passenger> passengers;
    ArrayList<Passenger> selectedPassengers;
    /**
     * Message codes for the handler, all distinct; the worker threads send them and handleMessage
     * dispatches on them.
     */
    final int MSG_GET_IP = 0x1001;
    final int MSG_GET_IP_OK = 0x1002;
    final int MSG_GET_IP_FAILE = 0x1003;

    final int MSG_GET_BAOXIAN_RESULT_OK = 0x1004;
    final int MSG_FINISH_ACTIVITY = 0x1005;
    final int MSG_GET_BAOXIAN_RESULT_FAILE = 0x1006;

    /**
     * Successful claims in the current round; reset to 0 when the IP arrives, before any claim is
     * sent.
     */
    int counter = 0;

    /**
     * Written on the IP worker thread before MSG_GET_IP_OK is sent, and read on the main thread in
     * the handler.
     */
    String ip;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_IP_OK:
                    counter = 0;
                    // The selection is captured when the IP arrives, not at the confirm click, so
                    // changes made during the lookup are included.
                    setSelectedPassengers(getSelectedPassengers(adapter.getSelectedIndex()));
                    lqBaoXian(getSelectedPassengers(), getIp());
                    break;
                case MSG_GET_IP_FAILE:
                    // An IP failure ends the round before any claim is posted.
                    Toast.makeText(getContext(), "IP地址错误，操作被取消", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_GET_IP:
                    getIpAddress(getContext());
                    break;
                case MSG_GET_BAOXIAN_RESULT_FAILE:
                    // Each failed claim shows its own toast and leaves counter unchanged.
                    Toast.makeText(getContext(), "保险领取失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_GET_BAOXIAN_RESULT_OK:
                    // Only a claim that was taken counts, so the dialog appears once every one
                    // of them has succeeded.
                    counter++;
                    if (counter >= getSelectedPassengers().size()) {
                        Common.showDialog(getContext(), "提示", Common
                                        .getAppStringById(getContext(),
                                                R.string.pickbx_ok),
                                "确定",
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();

                                        setResult(RESULT_OK);
                                        // finish runs 500 ms later through the handler rather than
                                        // straight after the dialog closes.
                                        handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY,500);
                                    }
                                });
                    }
                    break;
                case MSG_FINISH_ACTIVITY:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_baoxian);
        lvPassenger = (ListView) findViewById(R.id.lv_passenger);

        iniPassengerList();
    }

    public void onBackClick(View view){
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_confirm:
                // At least one selected row is required before the IP lookup starts.
                if (adapter != null && adapter.getSelectedIndex().size() > 0) {
                    handler.sendEmptyMessage(MSG_GET_IP);
                } else {
                    Toast.makeText(getContext(), "请选择被保险人", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    public void iniPassengerList() {

        setPassengers(getPassengerFromTickets(getTickets()));
        adapter = new PassengerBaoXianAdapter(getContext(), getPassengers(), true);
        lvPassenger.setAdapter(adapter);

        // The footer is added as non-selectable, so tapping it does not reach
        // mOnItemClickListener.
        lvPassenger.addFooterView(View.inflate(getContext(), R.layout.part_baoxian_footer, null), null, false);
        lvPassenger.setOnItemClickListener(mOnItemClickListener);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /**
     * Tickets with no matching passenger are skipped, so the list can be shorter than the tickets;
     * order follows the tickets, and repeated ID keys give repeated passengers.
     */
    public ArrayList<Passenger> getPassengerFromTickets(ArrayList<TicketDetailInfo> tickets) {
        ArrayList<Passenger> passengers = new ArrayList<>();

        Passenger passenger = null;

        for (int i = 0; i < tickets.size(); i++) {
            String idKey = tickets.get(i).getIdKey();
            passenger = HConstructor.getPassengerByIdNo(getApp().getH12306Passenger(), idKey);
            if (passenger != null)
                passengers.add(passenger);
        }

        return passengers;
    }

    /**
     * The indices come from the adapter, which was built on getPassengers(), so they address that
     * same list.
     */
    public ArrayList<Passenger> getSelectedPassengers(ArrayList<Integer> selecteds) {

        ArrayList<Passenger> aList = new ArrayList<>();
        for (int i = 0; i < selecteds.size(); i++) {
            aList.add(getPassengers().get(selecteds.get(i)));
        }

        return aList;
    }

    /**
     * One thread is started per passenger, so claims run concurrently and their results arrive in
     * any order.
     */
    public void lqBaoXian(ArrayList<Passenger> passengers, String ip) {

        Passenger passenger;
        for (int i = 0; i < passengers.size(); i++) {
            passenger = passengers.get(i);

            String name = passenger.getName();
            String mobile = passenger.getMobile();
            String sfz = passenger.getIdNo();

            baoxian(getContext(), name, mobile, sfz, ip, Common.getUserAgent(this));
        }

    }

    /**
     * Any exception from httpPOST becomes a failure message. Otherwise success is reported, since
     * the response value is not examined.
     */
    public void baoxian(final Context context, String name, String mobile, String sfz, String realIP, String userAgent) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = "https://cpa.insurer.example/items/index/submit?adCode=partner";

                    Common.httpPOST(context, url, new String[]{"name", "phone", "idnum", "ip", "equipment"}, new String[]{name, mobile, sfz,
                            realIP, "2"}, userAgent);
                    handler.sendEmptyMessage(MSG_GET_BAOXIAN_RESULT_OK);
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_GET_BAOXIAN_RESULT_FAILE);
                }
            }
        }.start();
    }

    /**
     * An empty or null response is treated like an exception and reported as a failure.
     */
    public void getIpAddress(Context context){
        new Thread(){
            @Override
            public void run() {
                try {
                    String url = "http://api.timetable.example:8083/12306/common/checkip";
                    String realIp = Common.httpGET(context, url);

                    if (!TextUtils.isEmpty(realIp)) {
                        setIp(realIp);
                        handler.sendEmptyMessage(MSG_GET_IP_OK);
                    }else{
                        handler.sendEmptyMessage(MSG_GET_IP_FAILE);
                    }

                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_GET_IP_FAILE);
                }
            }
        }.start();
    }

    public ArrayList<Passenger> getPassengers() {

        if(passengers==null){
            passengers = new ArrayList<>();
        }
        return passengers;
    }

    public void setPassengers(ArrayList<Passenger> passengers) {
        this.passengers = passengers;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selection flags are 0 or 1, and abs(v - 1) swaps them: 0 becomes 1 and 1 becomes 0.
            adapter.getSelected().set(position, Math.abs(adapter.getSelected().get(position) - 1));
            adapter.notifyDataSetChanged();
        }
    };

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public ArrayList<Passenger> getSelectedPassengers() {
        if(selectedPassengers==null){
            selectedPassengers = new ArrayList<>();
        }
        return selectedPassengers;
    }

    public void setSelectedPassengers(ArrayList<Passenger> selectedPassengers) {
        this.selectedPassengers = selectedPassengers;
    }

    /**
     * Tickets are read from app state on every call; getPassengerFromTickets iterates them, so the
     * list must not be null.
     */
    public ArrayList<TicketDetailInfo> getTickets(){
        return getApp().getTicketOrders();
    }
}
