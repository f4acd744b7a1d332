/*
 * Shows a login form for a 12306 account and returns the entered user id and password to the
 * calling activity as its result. onCreate pre-fills the fields from intent extras or from the
 * app's temporary account, builds the agreement checkbox with two clickable links, and shows or
 * hides the register and forgot-password links from server settings. onClick handles every button:
 * picking a saved user, clearing the current user, showing or masking the password, and
 * confirming. Confirming is only allowed once the agreement box is checked. Dialogs report back
 * through the handler, which closes the screen or deletes the current user from the saved history.
 * needRefreshPermission links the permission-denied dialog to onResume, so permissions are checked
 * again after the user returns from system settings.
 */
package solvinix.com.activity.l12306;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.utils.Constants;
import com.sm.utils.PermissionsUtils;
import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;

import solvinix.com.R;
import solvinix.com.activity.IEBrowserActivity;
import solvinix.com.pojo.Account12306;
import solvinix.com.pojo.HistoryLoginUserInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.MyAnimation;
import solvinix.com.utils.MyClickSpan;
import solvinix.com.utils.SharedPreferencesUtils;

public class Activity12306Login extends BaseActivity implements View.OnClickListener {

    /**
     * The list is empty, but it is still passed to both the permission request and the result
     * check under RCODE_PERMISSION.
     */
    String[] necessaryPermissions = new String[] { };
    final int RCODE_PERMISSION = 1024;
    final int MSG_CLOSE_ME = 2;
    final int MSG_CLEARN_CURRENT_USER = 3;
    /**
     * Extras from the launching intent; they are used only when both are non-empty, otherwise the
     * app's temporary account fills the form.
     */
    String defaultUserId = null;
    String defaultPassword = null;
    ImageView imgPwdCover;
    CheckBox chkAgreed;
    EditText edUserId;
    EditText edPwd;
    TextView tvRegist;
    TextView tvForgotPassword;
    boolean needRefreshPermission;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_12306_login);

        defaultUserId = getIntent().getStringExtra("userId");
        defaultPassword = getIntent().getStringExtra("password");

        edUserId = findViewById(R.id.ed_12306_userid);
        edPwd = findViewById(R.id.ed_12306_pwd);
        tvRegist = findViewById(R.id.tv_register);
        tvForgotPassword = findViewById(R.id.tv_forgot_password);
        imgPwdCover = findViewById(R.id.btn_cover_password);
        // The tag starts as true, so the first tap on the eye icon makes the password visible.
        imgPwdCover.setTag(true);


        chkAgreed = (CheckBox) findViewById(R.id.chk_agreed);
        chkAgreed.setHighlightColor(Color.TRANSPARENT);
        chkAgreed.setMovementMethod(LinkMovementMethod.getInstance());
        chkAgreed.setVisibility(View.GONE);

        SpannableString ss = new SpannableString(" 我已阅读并同意《服务协议》和《隐私政策》");
        // Span offsets are character indexes with an exclusive end: index 0 is the leading space,
        // so 8 to 14 covers the bracketed service agreement and 15 to 21 covers the bracketed
        // privacy policy.
        ss.setSpan(new MyClickSpan(getContext(), Constants.getURLyhxy(), "服务协议"), 8, 14, 0);
        ss.setSpan(new MyClickSpan(getContext(), Constants.getURLYszc(), "隐私政策"), 15, 21, 0);

        // The flag is written true only when a confirm passes the agreement check, so later visits
        // start with the box already checked.
        boolean privacypolicies = SharedPreferencesUtils.dbGetBoolean(getContext(),"privacypolicies_login", false);
        chkAgreed.setText(ss);

        chkAgreed.setChecked(privacypolicies);
        chkAgreed.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(defaultUserId) && !TextUtils.isEmpty(defaultPassword)) {
            edUserId.setText(defaultUserId);
            edPwd.setText(defaultPassword);
        }else if (!TextUtils.isEmpty(getApp().getTmp12306Account().getUserName())){
            edUserId.setText(getApp().getTmp12306Account().getUserName());
            edPwd.setText(getApp().getTmp12306Account().getPassword());
        }

        // The server's railway settings decide whether the register and forgot-password links
        // appear.
        tvRegist.setVisibility(getApp().getSVRSettings().getRailwaySettings().isRegist() ? View.VISIBLE : View.GONE);
        tvForgotPassword.setVisibility( getApp().getSVRSettings().getRailwaySettings().isForgotPassword() ? View.VISIBLE : View.GONE);

        PermissionsUtils.checkAndRequestPermission(Activity12306Login.this, necessaryPermissions, null, RCODE_PERMISSION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission-denied dialog sets this flag, so the check runs once more when the user
        // comes back from settings or the dialog, then is turned off.
        if(needRefreshPermission) {
            PermissionsUtils.checkAndRequestPermission(Activity12306Login.this, necessaryPermissions, null, RCODE_PERMISSION);
            needRefreshPermission = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackClick(View view)
    {
        finish();
    }

    /**
     * Created as a field while the activity is built, so it is bound to the main looper and can
     * touch views directly.
     */
    Handler handler = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_CLOSE_ME:
                    finish();
                    break;
                // Every history entry whose username equals the field text is removed, and the
                // list is saved even if none matched. Both fields are then blanked.
                case MSG_CLEARN_CURRENT_USER:
                    String userId = edUserId.getText().toString();
                    ArrayList<HistoryLoginUserInfo> his = getApp().get12306Users();
                    if(his!=null && his.size()>0) {
                        for(Iterator<HistoryLoginUserInfo> iterator= his.iterator(); iterator.hasNext();)
                        {
                            HistoryLoginUserInfo hu = iterator.next();
                            if(userId.equals(hu.getUsername())) {
                                iterator.remove();
                            }
                        }
                        getApp().save12306Users(his);
                    }
                    edUserId.setText("");
                    edPwd.setText("");
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.pnl_btn_rigth:
                // The confirm dialog appears only if at least one field has text. Its cancel
                // message uses what value 1, which handleMessage has no case for, so it does
                // nothing.
                if(!TextUtils.isEmpty(edUserId.getText().toString()) || !TextUtils.isEmpty(edPwd.getText().toString())) {
                    Common.showDialog(getContext(), "确定要清除当前用户信息吗?", "确定", Common.nMessage(MSG_CLEARN_CURRENT_USER), "取消", Common.nMessage(1), handler);
                }
                break;
            case R.id.btn_select_user:
                String currUserId = edUserId.getText().toString();
                ArrayList<HistoryLoginUserInfo> his = getApp().get12306Users();
                if(his!=null && his.size()>0) {
                    // The selector starts on the entry matching the current user id, or on index 0
                    // if none matches. If names repeat, the last match wins.
                    int selectIndex = 0;
                    ArrayList<String> users = new ArrayList<>();
                    for(int i=0;i<his.size();i++) {
                        users.add(String.format("%s", his.get(i).getUsername()));
                        if(his.get(i).getUsername().equals(currUserId)) {
                            selectIndex = i;
                        }
                    }
                    Common.showListSelector(getContext(), users,selectIndex, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // The list is fetched again and indexed by position, which assumes its
                            // order has not changed since the selector was built.
                            HistoryLoginUserInfo huser = getApp().get12306Users().get(position);
                            edUserId.setText(huser.getUsername());
                            edPwd.setText(huser.getPassword());
                        }
                    });
                }else {
                    Common.showDialog(getContext(), "没有可以选择的账号", Common.nMessage(-1), null, handler);
                }
                break;
            case R.id.btn_cover_password:
                boolean b = (boolean) imgPwdCover.getTag();
                // the tag holds whether the password is currently masked
                if(!b) {
                    edPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imgPwdCover.setImageResource(R.drawable.icon_eye_hide);
                }else {
                    edPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imgPwdCover.setImageResource(R.drawable.icon_eye_visible);
                }
                imgPwdCover.setTag(!b);
                break;
            case R.id.tv_ok:
                // Without agreement, a hint dialog appears and the checkbox shakes as a cue.
                // Nothing is stored or returned.
                if(!chkAgreed.isChecked()) {
                    Common.showDialog(getContext(), "提示", "请您先阅读并同意服务协议和隐私政策");
                    Animation shake = MyAnimation.shakeAnimation(6);
                    chkAgreed.startAnimation(shake);
                }else {
                    SharedPreferencesUtils.dbSetValue(getContext(), "privacypolicies_login", true);

                    // Both values are trimmed but not checked for emptiness. They are returned
                    // under the keys "userid" and "pwd", which differ from the "userId" and
                    // "password" extras read in onCreate.
                    String userId = edUserId.getText().toString().trim();
                    String pwd = edPwd.getText().toString().trim();
                    Account12306 account12306 = new Account12306(userId, pwd);
                    getApp().setTmp12306Account(account12306);
                    Intent intent = new Intent();
                    String[] keys = new String[]{"userid", "pwd"};
                    String[] values = new String[]{userId, pwd};
                    Bundle bundle = Common.nBundle(keys, values);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
            case R.id.tv_register:
                // Opens the in-app browser, passing a title and a URL as parallel key and value
                // arrays.
                Common.startActivity(getContext(), IEBrowserActivity.class, new String[]{"title","url"}, new String[]{"注册12306账号","https://kyfw.12306.cn/otn/regist/init"});
                break;
            case R.id.tv_forgot_password:
                Common.startActivity(getContext(), IEBrowserActivity.class, new String[]{"title","url"}, new String[]{"找回12306密码","https://kyfw.12306.cn/otn/forgetPassword/initforgetMyPassword"});
                break;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode== RCODE_PERMISSION){
            // This runs only when some requested permission was denied and the server requires
            // phone state for login.
            if (!PermissionsUtils.hasAllPermissionsGranted(permissions,grantResults, necessaryPermissions)){
                if (getApp().getSVRSettings().getPermissionSettings().isLoginNeedPhoneState()){
                    Common.showDialog(getContext(), "提示", "我们需要电话权限用于确保账号登录安全性", "去设置", "关闭", false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Positive opens the system permission screen. Any other button posts
                            // MSG_CLOSE_ME, so the screen closes through the handler.
                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                PermissionsUtils.jumpToPermissions(getContext());
                            } else {
                                handler.sendEmptyMessage(MSG_CLOSE_ME);
                            }
                            // Set on either choice, so onResume asks for permissions again the
                            // next time the activity resumes.
                            needRefreshPermission = true;
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }
}
