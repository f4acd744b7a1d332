/*
 * Shows a seat picker whose rows, options and selection limit come from static fields that the
 * launching code fills in. Each seat tap toggles a "row-column" key in the adapter's state map, up
 * to limitCount keys. Confirm sends JSON built from those keys and the option check boxes to the
 * H12306 helper's setChooseSeats, and cancel sends an empty string. Both calls go through
 * reflection. If the screen is destroyed without either button, onDestroy calls
 * onChooseSeatsCancel on the helper instead.
 */
package solvinix.com.activity.l12306;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.ChooseSeatAdapter;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.Seat;
import solvinix.com.pojo.SeatCheckOptions;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.H12306;

public class ActivityChooseSeat extends BaseActivity implements View.OnClickListener {
    TitleBarView titleBarView;
    TextView btnConfirm;
    ListView lv;
    ChooseSeatAdapter adapter;
    LinearLayout pnlOptions;
    /**
     * View ids of the generated check boxes, kept in the same index order as checkOptions so
     * getSelectedSeats can pair each box with its option.
     */
    ArrayList<Integer> checkOptionIds;







    /**
     * Static so the caller can set them before starting the activity; they hold their values
     * across instances.
     */
    public static ArrayList<SeatCheckOptions> checkOptions;
    public static ArrayList<ArrayList<Seat>> list;
    public static int limitCount; //最多容许选择的座位数

    /**
     * Set by both buttons so onDestroy does not also send a cancel after a seat choice or an empty
     * choice was already posted.
     */
    boolean setChooseSeatOk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_seat);

        titleBarView = (TitleBarView) findViewById(R.id.tb_view);
        lv = (ListView) findViewById(R.id.listview);
        titleBarView.setMidText("座位选择");
        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        pnlOptions = (LinearLayout) findViewById(R.id.pnl_options);
        ini();
    }

    @Override
    protected void onDestroy() {
        if(!setChooseSeatOk)
            postCancel(getApp().getH12306());
        super.onDestroy();
    }

    public void ini(){
        adapter =new ChooseSeatAdapter(getContext(), getList(), onItemClickListener);
        lv.setAdapter(adapter);

        if(checkOptions != null && checkOptions.size() > 0){
            pnlOptions.removeAllViews();
            for(int i=0; i<checkOptions.size(); i++){

                // The id is generated and stored before the box is built, so id i always belongs
                // to checkOptions entry i.
                getCheckOptionIds().add(View.generateViewId());
                CheckBox cb = new CheckBox(getContext());
                cb.setId(getCheckOptionIds().get(getCheckOptionIds().size()-1));
                cb.setText(checkOptions.get(i).getTitle());
                // A default value of "N" starts the box checked; any other value, or null, leaves
                // it unchecked.
                if("N".equals(checkOptions.get(i).getDefault_value()))
                    cb.setChecked(true);
                // The alert text rides in the tag; it is shown on the first check only, because
                // the listener clears the tag afterwards.
                cb.setTag(checkOptions.get(i).getAlert());
                cb.setTextColor(0xFF333333);
                cb.setButtonDrawable(R.drawable.my_checkbox);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox)v;
                        String note = (String)cb.getTag();
                        if(cb.isChecked() && !TextUtils.isEmpty(note)){
                            // Closing the alert sends a message with what -1 to handler, which
                            // matches no case, so nothing more happens.
                            Common.showDialog(getContext(), note, Common.nMessage(-1), null, handler);
                            cb.setTag(null);
                        }
                    }
                });
                pnlOptions.addView(cb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            pnlOptions.setVisibility(View.VISIBLE);
        }else
            pnlOptions.setVisibility(View.GONE);
        // Starts at zero selected, for example "确定(0/3)" when limitCount is 3.
        btnConfirm.setText(String.format("确定(%d/%d)", 0, limitCount));
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

            }
        }
    };

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_cancel:
                postChooseSeats("", getApp().getH12306());
                setChooseSeatOk = true;
                finish();
                break;

            case R.id.btn_confirm:
                postChooseSeats(getSelectedSeats(), getApp().getH12306());
                setChooseSeatOk = true;
                finish();
                break;
        }
    }

    View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // The adapter tags each seat view "row-column"; re-formatting the parsed parts gives
            // the same key string the state map uses.
            String[] data = tag.split("-");
            int parentPos = Integer.parseInt(data[0]);
            int childPos = Integer.parseInt(data[1]);
            String key = String.format("%d-%d", parentPos, childPos);
            if(!adapter.getItemStates().containsKey(key)){

                // When the map already holds limitCount keys, a new seat is refused with a toast,
                // but tapping a selected seat still removes it.
                if(adapter.getItemStates().size() >= limitCount)
                    Toast.makeText(getContext(), String.format("最多只能选择%d个座位", limitCount), Toast.LENGTH_SHORT).show();
                else
                    adapter.getItemStates().put(key, key);

            }else{
                adapter.getItemStates().remove(key);
            }
            adapter.notifyDataSetChanged();

            btnConfirm.setText(String.format("确定(%d/%d)", adapter.getItemStates().size(), limitCount));
        }
    };

    private String getSelectedSeats(){
        String seats = "";
        for(Map.Entry<String, String> entry : adapter.getItemStates().entrySet()){
            String[] s = entry.getKey().split("-");
            int parentPos = Integer.parseInt(s[0]);
            int childPos = Integer.parseInt(s[1]);
            // Seat values are concatenated with no separator, so selected seats with values A and
            // F give "AF".
            seats += getList().get(parentPos).get(childPos).getValue();
        }
        JSONObject obj = new JSONObject();
        // If any put throws, the exception is dropped and the JSON built so far is returned.
        try {
            obj.put("choose_seats", seats);
            JSONObject jCheckOption = new JSONObject();
            for(int i=0; i<getCheckOptionIds().size(); i++){
                CheckBox cb = (CheckBox) findViewById(getCheckOptionIds().get(i));
                SeatCheckOptions item = checkOptions.get(i);
                // Each option key maps to its checked or unchecked value according to the box with
                // the same index.
                jCheckOption.put(item.getOption_key(), cb.isChecked() ? item.getChecked_value() : item.getUnchecked_value());
            }
            obj.put("check_options", jCheckOption);
        }catch (Exception e){
            //ignore
        }
        LogPrinter.v("fuck", "seats info：" + obj.toString());
        return obj.toString();
    }

    public void postChooseSeats(String seats, Object helper){
        try {
            // setAccessible lets the call reach setChooseSeats even if it is not public, and any
            // failure is swallowed, so the helper may receive nothing.
            Method method = Class.forName(H12306.class.getName()).getDeclaredMethod("setChooseSeats", String.class);
            method.setAccessible(true);
            method.invoke(helper, seats);
        }catch (Exception e){

        }

    }

    public void postCancel(Object helper){
        try {
            // Called only from onDestroy when no button was used, so the helper learns that the
            // choice was abandoned.
            Method method = Class.forName(H12306.class.getName()).getDeclaredMethod("onChooseSeatsCancel");
            method.setAccessible(true);
            method.invoke(helper);
        }catch (Exception e){
            LogPrinter.v("fuck", e.toString());
        }

    }
    //============ getter setter start

    public ArrayList<ArrayList<Seat>> getList() {
        // Created lazily so the adapter gets an empty list, not null, when the caller set none.
        if(list == null)
            list = new ArrayList<>();
        return list;
    }

    public void setList(ArrayList<ArrayList<Seat>> list) {
        ActivityChooseSeat.list = list;
    }

    public ArrayList<Integer> getCheckOptionIds() {
        if(checkOptionIds == null)
            checkOptionIds = new ArrayList<>();
        return checkOptionIds;
    }

    public void setCheckOptionIds(ArrayList<Integer> checkOptionIds) {
        this.checkOptionIds = checkOptionIds;
    }

    //============ getter setter end

}
