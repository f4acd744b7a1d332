/*
 * Lets the user verify their mobile number or change it through the H12306 network helper. The
 * change path runs when the logged-in user's verify state is "Y"; otherwise only verification
 * runs. The confirm click stores the typed number and code in fields and posts a message to
 * handler. The handler starts a worker thread that calls execute on the shared H12306 object. That
 * object's callbacks (mINetWorkHandler) read aTag to tell which request finished and post the
 * matching message back. In change mode a successful change is followed by the verify request, and
 * a successful verify returns the new number to the caller and closes the screen.
 */
package solvinix.com.activity.l12306;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import org.apache.http.HttpResponse;

import solvinix.com.R;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.net.ActionMsg;
import solvinix.com.utils.h12306.net.ActionTag;
import solvinix.com.utils.h12306.net.INetWorkHandler;
import solvinix.com.utils.h12306.net.Keys;

public class ActivityChangeMobile extends BaseActivity implements View.OnClickListener {


    TitleBarView titleBarView;

    EditText edMobile;
    EditText edRcode;

    /**
     * Filled from the inputs on confirm and read back by the handler when it starts a request.
     */
    String mobile;
    String password;
    String defaultMobile;
    String Rcode;
    boolean changeMobileMode;

    /**
     * Written on the worker thread just before execute and read in onFinish to pick the follow-up
     * message, so only one request should be in flight at a time.
     */
    ActionTag aTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);


        // The caller supplies the current number to prefill and the password that the mobilemodify
        // request needs.
        setDefaultMobile(getIntent().getStringExtra("mobile"));
        setPassword(getIntent().getStringExtra("password"));
        // Change mode needs both a verify state object and the exact state "Y"; a null state or
        // any other value gives plain verification.
        setChangeMobileMode(getApp().getLoginUser().getVerfiyState() != null && "Y".equals(getApp().getLoginUser().getVerfiyState().getState()));


        titleBarView = (TitleBarView) this.findViewById(R.id.tb_view);
        titleBarView.setLeftText(isChangeMobileMode() ? "修改手机号" : "手机核验");
        edMobile = (EditText) this.findViewById(R.id.ed_mobile);
        edRcode = (EditText) this.findViewById(R.id.ed_rcode);


        // The field is prefilled only when the extra is non-empty, so a missing extra leaves the
        // field blank.
        if (!TextUtils.isEmpty(getDefaultMobile())) {
            edMobile.setText(getDefaultMobile());
        }

        // Registering here routes the shared helper's progress, success and failure callbacks to
        // this screen.
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);

        aTag = new ActionTag();


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume in case another screen set its own handler on the shared
        // H12306 object while this one was paused.
        getApp().getH12306().setINetWorkHandler(mINetWorkHandler);
    }
    //============================= Handlers start ================================


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_get_rcode:


                // The prompt embeds the trimmed number typed so far, and its button listener only
                // dismisses the dialog.
                String format = Common.getAppStringById(getContext(), R.string.info_12306_receive_verfiy_short);
                String mobile = edMobile.getText().toString().trim();


                Common.showDialog(getContext(), "提示", String.format(format, mobile), "确定", null, mOnClickListener);


                break;

            case R.id.tv_confirm:
                String Rcode = edRcode.getText().toString().trim();
                String mobile2 = edMobile.getText().toString().trim();

                // The number is checked before the code, so a bad number gives the number warning
                // even when the code is also empty.
                if (Common.isMobileNO(mobile2)) {
                    if (!TextUtils.isEmpty(Rcode)) {
                        this.setMobile(mobile2);
                        this.setRCode(Rcode);

                        // The request is not started here but queued on handler, which then starts
                        // the worker thread.
                        if (isChangeMobileMode())
                            handler.sendEmptyMessage(MSG_12306_CHANGE_MOBILE);
                        else
                            handler.sendEmptyMessage(MSG_12306_RECEIVE_VERFIY);

                    } else {
                        Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "请正确输入手机号", Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }

    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    //============================= Handlers end ================================
    public void onBackClick(View view) {
        finish();
    }

    //============================= Actions start ================================
    public void receiveVerfiy(String mobile, String rcode) {
        // This text is shown by onStart in the progress dialog, and onFinish resets it to null
        // afterwards.
        mTips = "正在验证手机号";
        new Thread() {

            @Override
            public void run() {
                String url = Keys.URL_SERVER + "/12306/passenger/mobileverifycodecheck";
                // The tag is set before execute so that onFinish can already read it when the
                // request completes.
                aTag.setTag(ActionTag.Tag.USER_RECEIVE_VERFIY);
                getApp().getH12306().execute(url, new String[]{"mobile_no", "rand_code"}, new String[]{mobile, rcode});
            }
        }.start();
    }

    public void changeMobile(String mobile, String password) {
        // No tip is set here, so the progress dialog for the change request hides its message line
        // unless a tip is left from earlier.
        new Thread() {
            @Override
            public void run() {
                String url = Keys.URL_SERVER + "/12306/passenger/mobilemodify";
                aTag.setTag(ActionTag.Tag.USER_CHANGE_MOBILE);

                getApp().getH12306().execute(url, new String[]{"mobile_no", "pwd"}, new String[]{mobile, password});
            }
        }.start();
    }

    //============================= Actions end ================================
//================= getter setter start ==================================

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDefaultMobile() {
        return defaultMobile;
    }

    public void setDefaultMobile(String defaultMobile) {
        this.defaultMobile = defaultMobile;
    }

    public String getRCode() {
        return Rcode;
    }

    public void setRCode(String rcode) {
        this.Rcode = rcode;
    }

    public boolean isChangeMobileMode() {
        return changeMobileMode;
    }

    public void setChangeMobileMode(boolean changeMobileMode) {
        this.changeMobileMode = changeMobileMode;
    }
//================== getter setter end ===================================

    //========================== Constants start =============================
    final int RCODE_DATEPICKER = 0x901;
    /**
     * These ids are final with constant initializers, so they can serve as case labels in handler.
     */
    final int MSG_Open_Progress = 0x1001;
    final int MSG_Close_Progress = 0x1002;
    final int MSG_DisplayMessage = 0x1003;
    /**
     * Progress text shared between the action methods and onStart; null hides the message line.
     */
    String mTips;
    Dialog dlgWaitting = null;

    final int MSG_12306_RECEIVE_VERFIY = 0x1007;
    final int MSG_12306_RECEIVE_VERFIY_OK = 0x1008;
    final int MSG_12306_CHANGE_MOBILE = 0x1009;
    final int MSG_12306_CHANGE_MOBILE_OK = 0x1010;
    final int MSG_JUMP_TO_SMS = 0x1011;
    //========================== Constants end =============================

    private Handler handler = new Handler() {
        // Runs on the thread that created the activity's fields, the main thread, so network
        // callbacks post here instead of touching views directly.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DisplayMessage:
                    String string = msg.getData().getString("msg");
                    Toast.makeText(ActivityChangeMobile.this, string, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_Open_Progress:
                    // The waiting dialog is created once and reused, and later opens only update
                    // its text and show it if hidden.
                    if (dlgWaitting == null) {
                        dlgWaitting = new Dialog(ActivityChangeMobile.this, R.style.dialog_transfer_dim);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                    }

                    String message = msg.getData().getString("msg");
                    if (message == null || TextUtils.isEmpty(message)) {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
                    } else {
                        ((TextView) dlgWaitting.findViewById(R.id.message)).setText(message);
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
                // Also reached from MSG_12306_CHANGE_MOBILE_OK, so in change mode the new number
                // is verified with the same code right after the change succeeds.
                case MSG_12306_RECEIVE_VERFIY:
                    receiveVerfiy(getMobile(), getRCode());
                    break;

                case MSG_12306_RECEIVE_VERFIY_OK:
                    Toast.makeText(getContext(), "手机号核验成功", Toast.LENGTH_SHORT).show();
                    // The caller receives the stored number under "newMobile" with RESULT_OK.
                    setResult(RESULT_OK, Common.nIntent("newMobile", getMobile()));
                    finish();
                    break;

                case MSG_12306_CHANGE_MOBILE:
                    changeMobile(getMobile(), getPassword());
                    break;

                // Chains the second step: a successful change starts the verify request for the
                // same number and code.
                case MSG_12306_CHANGE_MOBILE_OK:
                    handler.sendEmptyMessage(MSG_12306_RECEIVE_VERFIY);
                    break;


            }
        }


    };


    //========================= NetWork handler start ===========================
    INetWorkHandler mINetWorkHandler = new INetWorkHandler() {


        @Override
        public void onStart() {
            handler.sendMessage(Common.nMessage(MSG_Open_Progress, "msg", mTips));
        }

        @Override
        public void onSuccess(HttpResponse response) {

        }

        @Override
        public void onFinish(ActionMsg result) {
            // Only a DONE result leads to a follow-up step; any other state just closes the
            // progress dialog.
            if (result.getState() == ActionMsg.ActionState.DONE) {
                switch (aTag.getTag()) {

                    case USER_RECEIVE_VERFIY:
                        handler.sendMessage(Common.nMessage(MSG_12306_RECEIVE_VERFIY_OK, result));
                        break;

                    case USER_CHANGE_MOBILE:
                        handler.sendMessage(Common.nMessage(MSG_12306_CHANGE_MOBILE_OK, result));
                        break;
                }
            }
            // mTips is cleared before closing, so the next request shows no text unless its action
            // method sets a new tip.
            mTips = null;
            handler.sendEmptyMessage(MSG_Close_Progress);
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

        @Override
        public void onFailure(Exception e) {
            // The exception's own message is shown, and it may be null, which gives an empty
            // toast.
            handler.sendEmptyMessage(MSG_Close_Progress);
            handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", e.getMessage()));
        }
    };
    //========================= Network handler end ============================
}
