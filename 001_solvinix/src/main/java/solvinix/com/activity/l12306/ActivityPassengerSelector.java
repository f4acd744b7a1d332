/*
 * Lets the user tick which of the stored 12306 passengers to buy tickets for, and returns that
 * choice to the caller. The passenger list is the app-wide copy. The selection is a parallel list
 * of 0/1 flags held by the adapter, seeded from the "selectedPassengers" extra and sent back under
 * the same key when the title bar's confirm button is pressed. Selecting a row whose mobile number
 * is unverified first shows a warning dialog. That dialog is handed two handler messages: one
 * selects the row anyway, the other opens the contacts screen.
 */
package solvinix.com.activity.l12306;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.adapter.PassengerAdapter;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.view.SDToast;

/**
 * 选择购票乘车人
 */
public class ActivityPassengerSelector extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the contacts screen; onActivityResult matches it to rebuild the list when
     * that screen closes.
     */
    final int RCODE_PASSENGER = 0x2001;
    final int MSG_Open_Progress = 0x1001;
    final int MSG_Close_Progress = 0x1002;
    final int MSG_DisplayMessage = 0x1003;
    final int MSG_JUMP_CONTACTS = 0x1004;
    final int MSG_IGNORE_TIP = 0x1005;

    Dialog dlgWaitting = null;

    ListView lvResults = null;
    ArrayList<Passenger> passengers;
    PassengerAdapter adapter;
    TitleBarView titleBarView;

    /**
     * Runs on the main thread and handles progress and toast requests plus the messages built for
     * the warning dialog; the "msg" and "index" values are read from each message's bundle.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle bundle;
            switch (msg.what) {
                case MSG_Open_Progress:
                    // The waiting dialog is built once and reused, so later open requests only
                    // change its text and show it if hidden.
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(ActivityPassengerSelector.this, R.style.dialog_transfer);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    bundle = msg.getData();
                    String strMessage = bundle.getString("msg");
                    // An absent or empty text hides the message line, leaving the dialog without a
                    // caption.
                    if (strMessage == null || TextUtils.isEmpty(strMessage)) {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
                    } else {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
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
                    bundle = msg.getData();
                    String strMsg = bundle.getString("msg");
                    SDToast.makeText(ActivityPassengerSelector.this, strMsg, 0).show();
                    break;
                case MSG_JUMP_CONTACTS:
                    Common.startActivityForResult(getContext(), ActivityPassengers.class, null, RCODE_PASSENGER);
                    break;
                case MSG_IGNORE_TIP:
                    bundle = msg.getData();
                    // The row position was packed into this message when the warning dialog was
                    // built, so the toggle applies to the row that was tapped.
                    int index = bundle.getInt("index");
                    updateItemState(index);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_selector);
        iniViews();
    }

    private void iniViews() {
        // The field holds the app-wide list object, so changes made on the contacts screen appear
        // when this runs again after that screen returns.
        setPassengers(getApp().getH12306Passenger());
        lvResults = (ListView) findViewById(R.id.listview_12306_left_tickets);
        titleBarView = (TitleBarView) findViewById(R.id.tb_view);
        titleBarView.setMidText("选择购票人");
        // The confirm button on the right of the title bar is wired to this activity's onClick.
        titleBarView.getRightImageButton().setImageButton(0, "确定", this);
        bindData(getPassengers());
    }

    /**
     * The selection comes from the "selectedPassengers" extra, one 0/1 flag per row position. It
     * must match the passenger list in size and order, because rows are looked up by position; a
     * list that the contacts screen made longer or shorter starts with no one selected.
     */
    private void bindData(ArrayList<Passenger> passengers) {
        adapter = new PassengerAdapter(ActivityPassengerSelector.this, passengers);
        ArrayList<Integer> selecteds = getIntent().getIntegerArrayListExtra("selectedPassengers");
        if (selecteds != null && selecteds.size() == passengers.size()) {
            adapter.setSelected(selecteds);
        }
        lvResults.setAdapter(adapter);
        lvResults.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the contacts screen returns (it sets no result), the list is rebuilt from the app
        // copy and the selection is reset to the original intent extra.
        if (requestCode == RCODE_PASSENGER) {
            iniViews();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pnl_btn_rigth:
                Intent data = new Intent();
                // The flags are in list-row order, so the caller has to map them back onto its
                // passenger list by position.
                data.putIntegerArrayListExtra("selectedPassengers", adapter.getSelected());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only selecting is checked against mobile verification; tapping a selected row clears
            // it at once.
            if (adapter.getSelected().get(position) == 0) {
                Passenger currentPassenger = getPassengers().get(position);
                // Only the exact status "N" triggers the warning; any other value selects the row
                // straight away.
                if (currentPassenger.getPassenger_mobile_status().equals("N")) {
                    Common.showDialog(getContext(), String.format("%s未通过手机核验,将无法正常购票。建议先去『订火车票』-『常用联系人』核验后再继续购票。", currentPassenger.getName()), "知道了", Common.nMessage(MSG_IGNORE_TIP, "index", position), null, Common.nMessage(MSG_JUMP_CONTACTS), handler);
                } else {
                    updateItemState(position);
                }
            } else {
                updateItemState(position);
            }
        }

    };

    private void updateItemState(int position) {
        int currentState = adapter.getSelected().get(position);
        // Math.abs(state - 1) flips the flag in place: 0 gives |0-1| = 1 and 1 gives |1-1| = 0.
        adapter.getSelected().set(position, Math.abs(currentState - 1));
        // The adapter redraws so the row's tick matches the new flag.
        adapter.notifyDataSetChanged();
    }

    public void onBackClick(View v) {
        finish();
    }

    public ArrayList<Passenger> getPassengers() {
        return passengers;
    }

    public void setPassengers(ArrayList<Passenger> passengers) {
        this.passengers = passengers;
    }
}
