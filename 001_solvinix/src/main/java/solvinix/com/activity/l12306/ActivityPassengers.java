/*
 * Shows the account's 12306 contacts and lets the user refresh them, open one for editing, add
 * one, or send one for mobile verification. Network calls go through the app-wide H12306 client,
 * which reports back through mINetWorkHandler, and that callback forwards its results to the
 * main-thread handler as messages. A finished contacts request is parsed into the app-wide
 * passenger list, which the display step then binds to the list view, so other screens reading
 * that list see the new data. Requests run on plain background threads and record the action in
 * flight in aTag, which onFinish reads to decide what a result means.
 */
package solvinix.com.activity.l12306;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.view.BaseActivity;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

import solvinix.com.R;
import solvinix.com.adapter.ContactAdapter;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.UserReceiveState;
import solvinix.com.utils.h12306.constructor.H12306Constructor;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;
import solvinix.com.view.SDToast;

/**
 * 联系人模块
 */
public class ActivityPassengers extends BaseActivity implements View.OnClickListener {
    final int RCODE_DATEPICKER = 0x0901;
    /**
     * Request code used when opening the self-edit screen for the account holder's own entry.
     */
    final int RCODE_12306_BROWSER_MYSELF_INFORMATION = 0x0706;

    final int MSG_Open_Progress = 0x1001;
    final int MSG_Close_Progress = 0x1002;
    final int MSG_DisplayMessage = 0x1003;
    final int MSG_DISPLAY_PASSENGERS = 0x1004;

    final int MSG_12306_GET_CONTACTS = 0x1007;

    final int MSG_12306_GET_CONTACTS_OK = 0x1008;
    final int MSG_12306_GET_CONTACTS_FAILE = 0x1009;

    /**
     * Progress text for the next request: onStart shows it and onFinish clears it, so it has to be
     * set before the request starts.
     */
    String mTips;
    Dialog dlgWaitting = null;
    ArrayList<Passenger> passengers;
    ListView lvResults = null;

    /**
     * Written by the worker threads and read by the network callback; it holds the tag of the most
     * recently started request, whatever request the arriving result belongs to.
     */
    ActionTag aTag;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle bundle;
            switch (msg.what) {
                case MSG_Open_Progress:
                    if (dlgWaitting == null) {
                        // Built once with the dimmed dialog style and reused for every later
                        // progress message.
                        dlgWaitting = new Dialog(ActivityPassengers.this, R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }
                    bundle = msg.getData();
                    String strMessage = bundle.getString("msg");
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
                    SDToast.makeText(ActivityPassengers.this, strMsg, 0).show();
                    break;
                case MSG_DISPLAY_PASSENGERS:
                    // Reads the app-wide list rather than the passengers field, so it reflects the
                    // latest fetch; a null list empties the view and shows a no-contacts notice
                    // instead.
                    if (getApp().getH12306Passenger() != null) {
                        ArrayList<Passenger> passengers = getApp().getH12306Passenger();
                        // The account's verification state is passed to the adapter along with the
                        // rows.
                        UserReceiveState verfiyState = getApp().getLoginUser().getVerfiyState();
                        ContactAdapter adapter = new ContactAdapter(ActivityPassengers.this, passengers, verfiyState);
                        lvResults.setAdapter(adapter);
                        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The row is looked up in the app-wide list at tap time, by its
                                // position.
                                Passenger passenger = getApp().getH12306Passenger().get(position);
                                // The account holder's own entry is copied into the login user and
                                // opened on a separate self-edit screen; other entries are handed
                                // to the edit screen through its static mPassenger field.
                                if (passenger.isSelf()) {
                                    getApp().getLoginUser().setDetails(passenger);
                                    Common.startActivityForResult(getContext(), ActivityPassengerEditSelf.class, Common.nBundle("editModel", 1), RCODE_12306_BROWSER_MYSELF_INFORMATION);
                                } else {
                                    ActivityPassengerEdit.mPassenger = getApp().getH12306Passenger().get(position);
                                    Common.startActivity(getContext(), ActivityPassengerEdit.class, Common.nBundle("editModel", true));
                                }

                            }

                        });

                    } else {
                        lvResults.setAdapter(null);
                        Common.showDialog(ActivityPassengers.this, null, "没有联系人信息::>_<:: ", null, null, null);
                    }
                    break;
                case MSG_12306_GET_CONTACTS:
                    getContacts();
                    break;
                case MSG_12306_GET_CONTACTS_OK:
                    // Replaces the app-wide passenger list with the parsed response, then posts
                    // the display message so the list is rebuilt from it.
                    getApp().setH12306Passenger(H12306Constructor.getPassengers((ActionMsg) msg.obj));
                    handler.sendEmptyMessage(MSG_DISPLAY_PASSENGERS);
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passengers);
        ((TextView) findViewById(R.id.title)).setText("常用联系人");
        setPassengers(getApp().getH12306Passenger());
        lvResults = (ListView) findViewById(R.id.listview_12306_passengers);
        // The client is app-wide, so this screen sets itself as the listener here and again in
        // onResume before any request is made.
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
        aTag = new ActionTag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
        // Each time the screen comes forward, the progress dialog opens and the fetch starts three
        // seconds later, so returning from an edit screen reloads the list.
        handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", "正在获取乘客列表"));
        handler.sendEmptyMessageDelayed(MSG_12306_GET_CONTACTS, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending open and fetch messages are dropped so that a fetch still waiting out its three
        // seconds doesn't start after the screen has gone; the dialog is closed too.
        handler.removeMessages(MSG_Open_Progress);
        handler.removeMessages(MSG_12306_GET_CONTACTS);
        if (dlgWaitting != null) {
            dlgWaitting.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_12306_passenger_edit:
                Common.startActivity(getContext(), ActivityPassengerEdit.class, Common.nBundle("editModel", true));
                break;

            case R.id.textview_12306_passengers_add:
                Common.startActivity(getContext(), ActivityPassengerEdit.class, Common.nBundle("editModel", false));
                break;
            case R.id.textview_12306_passengers_refresh:
                handler.sendEmptyMessage(MSG_12306_GET_CONTACTS);
                break;
            case R.id.pnl_copy:
                // The tapped view's tag carries the row position, which picks the passenger to
                // verify.
                Passenger passenger = getApp().getH12306Passenger().get((Integer) v.getTag());
                vaildMobile(passenger);
                break;
        }
    }

    INetWorkHandler mINetWorkHandler = new INetWorkHandler() {

        @Override
        public void onStart() {
            // Shows the progress dialog with the text set by the request method.
            handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
        }

        @Override
        public void onFinish(ActionMsg msg) {
            // Only a DONE result while the tag reads CONTACTS refreshes the list; any other
            // finished request just clears the tip and closes the dialog.
            if (msg.getState() == ActionMsg.ActionState.DONE) {
                switch (aTag.getTag()) {
                    case CONTACTS:
                        handler.sendMessage(Common.nMessage(MSG_12306_GET_CONTACTS_OK, msg));
                        break;

                    default:
                        break;
                }
            }
            mTips = null;
            handler.sendEmptyMessage(MSG_Close_Progress);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onPause() {
            handler.sendEmptyMessage(MSG_Close_Progress);
        }

        @Override
        public void onResume() {

        }

        @Override
        public void onSuccess(HttpResponse response) {

        }

        @Override
        public void onFailure(Exception e) {
            handler.sendEmptyMessage(MSG_Close_Progress);
            if (e != null) {
                // A toast shows the exception's message whenever an exception is given.
                handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", e.getMessage()));
            }
        }
    };

    public void getContacts() {
        // Set on the calling thread before the worker starts, so onStart can show it.
        mTips = "正在获取乘客列表";
        new Thread() {
            @Override
            public void run() {
                String url = Keys.URL_SERVER + "/12306/passenger";
                // The tag is set on the worker just before execute, and the callback later reads
                // it to route the result.
                aTag.setTag(ActionTag.Tag.CONTACTS);
                getApp().getH12306().execute(url);
            }

        }.start();
    }

    public void vaildMobile(Passenger passenger) {
        mTips = "手机号核验";
        new Thread() {
            @Override
            public void run() {
                String url = Keys.URL_SERVER + "/12306/passenger/validmobile";
                aTag.setTag(ActionTag.Tag.MOBILE_VAILD);
                // The passenger is sent as its JSON text under the single form field "passenger".
                getApp().getH12306().execute(url, new String[]{"passenger"}, new String[]{passenger.getJsonObject().toString()});
            }

        }.start();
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
