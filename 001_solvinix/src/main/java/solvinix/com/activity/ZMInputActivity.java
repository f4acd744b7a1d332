/*
 * Lets the user pick a station name, from the shared city list filtered by typed text, from
 * stations in past searches or from a past route, and returns it to the caller. Setup waits for
 * the first layout that gives the container a width, because the grid column count comes from that
 * width. Every pick goes through the handler, which puts the name and the entry mode into the
 * result intent and finishes. A long press on a station opens a reference page for it when the
 * network is up.
 */
package solvinix.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import solvinix.com.R;
import solvinix.com.adapter.CityAdapter;
import solvinix.com.adapter.HistoryLineAdapter;
import solvinix.com.adapter.HistoryZmAdapter;
import solvinix.com.pojo.HistoryZZCX;
import solvinix.com.pojo.LocalSettings;
import solvinix.com.utils.Common;

public class ZMInputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code for a chosen station; the handler turns it into the activity result and
     * finishes.
     */
    public final int MSG_ZM_SELECTED =0x1001;
    final int MSG_DisplayMessage =0x0107;

    /**
     * Entry mode from the "where" intent extra (0 if absent), returned in the result; a route pick
     * changes it to 2.
     */
    int inputWhere;

    /**
     * Makes sure ini runs only once, also on platform versions where the layout listener cannot be
     * removed.
     */
    boolean onGlobalLayouted;

    View pnlContainer;
    View pnlHistory;
    View pnlDynamic;
    GridView gvHistoryLine;
    GridView gvHistoryZm;
    GridView gvZm;
    AutoCompleteTextView tvZm;

    private Handler handler =new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_ZM_SELECTED:
                    Bundle bn =msg.getData();
                    String zm =bn.getString("zm");

                    // The result carries "zm" (one name, or "from,to" for a route) and "where" so
                    // the caller knows which field to fill.
                    Intent intent=Common.nIntent(Common.nBundle(new String[]{"zm","where"},new Object[]{zm,getInputWhere()}));
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                    break;
                case MSG_DisplayMessage:
                    String tips =msg.getData().getString("msg");
                    Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zm_input);

        setInputWhere(getIntent().getIntExtra("where",0));
        tvZm =(AutoCompleteTextView)findViewById(R.id.ed_input_zhanming);
        gvZm =(GridView)findViewById(R.id.gv_zm);
        gvHistoryZm =(GridView)findViewById(R.id.gv_history_zm);
        gvHistoryLine =(GridView)findViewById(R.id.gv_history_line);
        pnlHistory =findViewById(R.id.pnl_history);
        pnlDynamic =findViewById(R.id.pnl_input_dynamic);
        pnlContainer =findViewById(R.id.pnl_container);
        pnlContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before the first real layout the width is 0, and the column count computed from
                // it would be useless.
                if(pnlContainer.getWidth()<=0) return;
                if(!onGlobalLayouted){
                    onGlobalLayouted =true;
                    // removeOnGlobalLayoutListener only exists from Jelly Bean on; on older
                    // versions the listener stays and the flag stops repeated setup.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        pnlContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    ini();
                }
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pnl_item_about:
                break;
        }
    }

    private void ini(){
        int gw =pnlContainer.getWidth();
        //按一个较长站名的宽度计算每行可放的列数
        int maxCHCharNum  = Common.getCHCharWidth(getContext(),gw,"乌鲁木齐南",17);
        gvZm.setNumColumns(maxCHCharNum);
        gvHistoryZm.setNumColumns(maxCHCharNum);
        gvHistoryLine.setNumColumns(1);
        tvZm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (!TextUtils.isEmpty(input)) {
                    pnlHistory.setVisibility(View.GONE);
                    pnlDynamic.setVisibility(View.VISIBLE);
                    // Filtering runs asynchronously on the app-wide city adapter; the grid gets
                    // the adapter and click listener only when results are ready.
                    getCityAdapter().getFilter().filter(input, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            gvZm.setAdapter(getCityAdapter());
                            gvZm.setOnItemClickListener(mOnItemClickListener);
                        }
                    });
                } else {
                    pnlHistory.setVisibility(View.VISIBLE);
                    pnlDynamic.setVisibility(View.GONE);
                    // Clearing the text shows the history panel again and detaches the adapter, so
                    // the filtered grid holds no stale results.
                    gvZm.setAdapter(null);
                    gvZm.setOnItemClickListener(null);
                }
            }
        });

        gvHistoryZm.setAdapter(getHistoryZmAdapter(getLocalSettings()));
        gvHistoryZm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv =(TextView)view.findViewById(R.id.tv_title);
                handler.sendMessage(Common.nMessage(MSG_ZM_SELECTED,"zm",tv.getText().toString()));
            }
        });
        gvHistoryZm.setOnItemLongClickListener(onItemLongClickListener);
        gvZm.setOnItemLongClickListener(onItemLongClickListener);
        gvHistoryLine.setAdapter(getHistoryLineAdapter(getLocalSettings()));
        gvHistoryLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvfz =(TextView)view.findViewById(R.id.tv_fz);
                TextView tvdz =(TextView)view.findViewById(R.id.tv_dz);
                // A route pick sends "from,to" and switches the entry mode to 2, which the result
                // returns instead of the mode from the intent.
                setInputWhere(2);
                handler.sendMessage(Common.nMessage(MSG_ZM_SELECTED,"zm", String.format("%s,%s",tvfz.getText().toString(),tvdz.getText().toString())));
            }
        });

        pnlHistory.setVisibility(View.VISIBLE);
        pnlDynamic.setVisibility(View.GONE);
    }

    AdapterView.OnItemLongClickListener onItemLongClickListener =new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if(!Common.isNetworkConnected(getContext())){
                handler.sendMessage(Common.nMessage(MSG_DisplayMessage,"msg", Common.getAppStringById(getContext(),R.string.caution_no_network_v1)));
                return false;
            }
            try{
                TextView tv =(TextView)view.findViewById(R.id.tv_title);
                // Items of the filtered grid are plain TextViews with no tv_title child, so the
                // view itself is used.
                if(tv==null) tv =(TextView)view;
                String zm =tv.getText().toString();
                // Any exception while reading the name or opening the page is ignored, and false
                // is returned so the long press is not consumed.
                Common.startActivity(getContext(),BaiKeActivity.class,Common.nBundle("zm",zm));
            }catch (Exception e){

            }
            return false;
        }
    };

    public HistoryZmAdapter getHistoryZmAdapter(LocalSettings setting){
        // Collects each departure and arrival station once, in first-seen order, with the map keys
        // used as a seen-set; for history A to B then B to C the list is A, B, C.
        ArrayList<String> zms =new ArrayList<String>();
        HashMap<String,Object> map =new HashMap<>();
        ArrayList<HistoryZZCX> items =setting.getHistoryZZ();
        for (int i = 0; i < items.size(); i++) {
            HistoryZZCX zzcx =items.get(i);
            if(!map.containsKey(zzcx.getFz())){
                zms.add(zzcx.getFz());
                map.put(zzcx.getFz(), null);
            }
            if(!map.containsKey(zzcx.getDz())){
                zms.add(zzcx.getDz());
                map.put(zzcx.getDz(), null);
            }
        }
        return new HistoryZmAdapter(getContext(), zms);
    }

    public HistoryLineAdapter getHistoryLineAdapter(LocalSettings setting){
        ArrayList<HistoryZZCX> items =setting.getHistoryZZ();
        return new HistoryLineAdapter(getContext(), items);
    }

    /**
     * The adapter lives on the application object, so its city list and filter state are shared
     * beyond this screen.
     */
    public CityAdapter getCityAdapter(){
        return getApp().getCityAdapter();
    }

    public void setCityAdapter(CityAdapter cityAdapter){
        getApp().setCityAdapter(cityAdapter);
    }


    AdapterView.OnItemClickListener mOnItemClickListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items in the filtered grid are TextViews, so the cast reads the station name
            // directly.
            String zm =((TextView)view).getText().toString();
            handler.sendMessage(Common.nMessage(MSG_ZM_SELECTED,"zm",zm));
        }
    };

    public int getInputWhere() {
        return inputWhere;
    }

    public void setInputWhere(int inputWhere) {
        this.inputWhere = inputWhere;
    }
}
