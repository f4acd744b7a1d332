package solvinix.com.activity.l12306;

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

public class ActivityPassengerBaoXian extends BaseActivity implements View.OnClickListener{
    ArrayList<Passenger> passengers;
    ArrayList<Passenger> selectedPassengers;
    ListView lvPassenger;
    PassengerBaoXianAdapter adapter;
    String ip;
    final int MSG_GET_IP=0x1001;
    final int MSG_GET_IP_OK=0x1002;
    final int MSG_GET_IP_FAILE=0x1003;
    final int MSG_GET_BAOXIAN_RESULT_OK=0x1004;
    final int MSG_FINISH_ACTIVITY=0x1005;
    final int MSG_GET_BAOXIAN_RESULT_FAILE=0x1006;
    int counter=0;

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_GET_IP:
                    getIpAddress(getContext());
                    break;
                case MSG_GET_IP_OK:
                    counter=0;
                    setSelectedPassengers(getSelectedPassengers(adapter.getSelectedIndex()));
                    lqBaoXian(getSelectedPassengers(),getIp());
                    break;
                case MSG_GET_IP_FAILE:
                    Toast.makeText(getContext(),"IP地址错误，操作被取消",Toast.LENGTH_SHORT).show();
                    break;
                case MSG_GET_BAOXIAN_RESULT_OK:
                    counter++;
                    if (counter>=getSelectedPassengers().size()) {
                        Common.showDialog(getContext(), "提示", Common.getAppStringById(getContext(),R.string.pickbx_ok), "确定", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setResult(RESULT_OK);
                                handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY,500);
                            }
                        });
                    }
                    break;
                case MSG_FINISH_ACTIVITY:
                    finish();
                    break;
                case MSG_GET_BAOXIAN_RESULT_FAILE:
                    Toast.makeText(getContext(),"保险领取失败，请稍后再试",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_baoxian);
        lvPassenger=(ListView) findViewById(R.id.lv_passenger);

        iniPassengerList();
    }

    public void onBackClick(View v){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                if (adapter==null||adapter.getSelectedIndex().size()<=0) {
                    Toast.makeText(getContext(),"请选择被保险人",Toast.LENGTH_SHORT).show();
                } else {
                    handler.sendEmptyMessage(MSG_GET_IP);
                }
                break;
        }
    }

    public void iniPassengerList(){
        setPassengers(getPassengerFromTickets(getTickets()));
        adapter= new PassengerBaoXianAdapter(getContext(),getPassengers(),true);
        lvPassenger.setAdapter(adapter);

        View fv=View.inflate(getContext(),R.layout.part_baoxian_footer,null);
        lvPassenger.addFooterView(fv,null,false);
        lvPassenger.setOnItemClickListener(mOnItemClickListener);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.getSelected().set(position,Math.abs(adapter.getSelected().get(position)-1));
            adapter.notifyDataSetChanged();
        }
    };

    public ArrayList<Passenger> getPassengerFromTickets(ArrayList<TicketDetailInfo> tickets){
        ArrayList<Passenger> passengers=new ArrayList<>();
        for(int i=0;i<tickets.size();i++){
            String iNo=tickets.get(i).getIdKey();
            Passenger passenger= HConstructor.getPassengerByIdNo(getApp().getH12306Passenger(),iNo);
            if (passenger!=null) {
                passengers.add(passenger);
            }
        }
        return passengers;
    }

    public ArrayList<Passenger> getSelectedPassengers(ArrayList<Integer> selected){
        ArrayList<Passenger> sp=new ArrayList<>();
        for(int i=0;i<selected.size();i++){
            sp.add(getPassengers().get(selected.get(i)));
        }
        return sp;
    }

    public void lqBaoXian(ArrayList<Passenger> passenger,String ip){
        for(int i=0;i<passenger.size();i++){
            Passenger p=passenger.get(i);
            String n=p.getName();
            String m=p.getMobile();
            String s=p.getIdNo();
            baoxian(getContext(),n,m,s,ip, Common.getUserAgent(this));
        }
    }

    public void baoxian(final Context context,final String name,final String mobile,final String sfz,final String ip,final String ua){
        new Thread(){
            @Override
            public void run() {
                try{
                    String url="https://cpa.insure-partner.example/items/index/submit?adCode=partner";
                    String keys[]=new String[]{"name","phone","idnum","ip","equipment"};
                    String values[]=new String[]{name,mobile,sfz,ip,"2"};
                    Common.httpPOST(context,url,keys,values,ua);
                    handler.sendEmptyMessage(MSG_GET_BAOXIAN_RESULT_OK);
                }catch(Exception e){
                    handler.sendEmptyMessage(MSG_GET_BAOXIAN_RESULT_FAILE);
                }
            }
        }.start();
    }

    public void getIpAddress(final Context context){
        new Thread(){
            @Override
            public void run() {
                try{
                    String ip=Common.httpGET(context,"http://api.railinfo.example:8083/12306/common/checkip");
                    if(!TextUtils.isEmpty(ip)){
                        setIp(ip);
                        handler.sendEmptyMessage(MSG_GET_IP_OK);
                    } else {
                        handler.sendEmptyMessage(MSG_GET_IP_FAILE);
                    }
                }catch(Exception e){
                    handler.sendEmptyMessage(MSG_GET_IP_FAILE);
                }
            }
        }.start();
    }

    public ArrayList<TicketDetailInfo> getTickets(){
        return getApp().getTicketOrders();
    }

    public ArrayList<Passenger> getPassengers(){
        if(passengers==null){
            passengers=new ArrayList<>();
        }
        return passengers;
    }

    public void setPassengers(ArrayList<Passenger> passengers){
        this.passengers=passengers;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public ArrayList<Passenger> getSelectedPassengers() {
        if (selectedPassengers==null) {
            selectedPassengers=new ArrayList<>();
        }
        return selectedPassengers;
    }

    public void setSelectedPassengers(ArrayList<Passenger> selectedPassengers) {
        this.selectedPassengers = selectedPassengers;
    }
}
