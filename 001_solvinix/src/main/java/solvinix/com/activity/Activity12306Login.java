/*
 * Edits the 12306 account that the caller will use and hands it back as the activity result. The
 * fields are filled from the "userId"/"password" intent extras when both are present, otherwise
 * from the app's temporary account. OK saves the trimmed pair as that temporary account and
 * returns it under "userid"/"pwd". Saved history accounts can be picked from a list or removed.
 * The password mask can be toggled. READ_PHONE_STATE is requested in onCreate. If it is denied
 * while the server settings require it, a dialog sends the user to settings or closes the screen,
 * and onResume asks again afterwards.
 */
package solvinix.com.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.utils.PermissionsUtils;
import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;

import solvinix.com.R;
import solvinix.com.pojo.Account12306;
import solvinix.com.pojo.HistoryLoginUserInfo;
import solvinix.com.utils.Common;

public class Activity12306Login extends BaseActivity implements View.OnClickListener {
    EditText edUserId;
    EditText edPwd;
    TextView tvRegist;
    TextView tvForgotPassword;
    String defaultUserId = null;
    String defaultPassword = null;
    ImageView imgPwdCover;
    /**
     * Passed to every permission request and also used to judge the grant result.
     */
    String[] necessaryPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    final int RCODE_PERMISSION = 1024;// 申请权限
    final int MSG_CLOSE_ME = 2;
    final int MSG_CLEARN_CURRENT_USER = 3;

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
        // The tag records whether the password is masked. Starting it at true makes the first tap
        // on the eye reveal the text.
        imgPwdCover.setTag(true);
        // Both extras must be non-empty. With only one present, the temporary account from the app
        // is used instead.
        if (!TextUtils.isEmpty(defaultUserId) && !TextUtils.isEmpty(defaultPassword)) {
            edUserId.setText(defaultUserId);
            edPwd.setText(defaultPassword);
        } else if (!TextUtils.isEmpty(getApp().getTmp12306Account().getUserName())) {
            edUserId.setText(getApp().getTmp12306Account().getUserName());
            edPwd.setText(getApp().getTmp12306Account().getPassword());
        }

        tvRegist.setVisibility(getApp().getSVRSettings().getRailwaySettings().isRegist() ? View.VISIBLE : View.GONE);
        tvForgotPassword.setVisibility(getApp().getSVRSettings().getRailwaySettings().isForgotPassword() ? View.VISIBLE : View.GONE);

        PermissionsUtils.checkAndRequestPermission(this, necessaryPermissions, null, RCODE_PERMISSION);
    }

    /**
     * Set once the permission dialog is answered, so the next onResume, for example after
     * returning from the settings screen, checks the permission again, but only once.
     */
    boolean needRefreshPermission;

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefreshPermission) {
            PermissionsUtils.checkAndRequestPermission(this, necessaryPermissions, null, RCODE_PERMISSION);
            needRefreshPermission = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_ok) {
            // Both values are trimmed. Storing them as the temporary account makes the next
            // opening of this screen prefill them.
            String userid = edUserId.getText().toString().trim();
            String pwd = edPwd.getText().toString().trim();
            getApp().setTmp12306Account(new Account12306(userid, pwd));
            Intent intent = new Intent();
            // The result keys differ from the extras read in onCreate ("userId", "password"), so
            // callers must read "userid" and "pwd".
            intent.putExtras(Common.nBundle(new String[]{"userid", "pwd"}, new String[]{userid, pwd}));
            setResult(RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.btn_select_user) {

            final String tmpUserId = edUserId.getText().toString();
            final ArrayList<HistoryLoginUserInfo> users = getApp().get12306Users();
            if (users == null || users.size() <= 0) {
                // The dialog's message has what = -1, which the handler has no case for.
                Common.showDialog(getContext(), "没有可以选择的账号", Common.nMessage(-1), null, handler);
                return;
            }

            ArrayList<String> list = new ArrayList<String>();
            // Stays 0 when nothing matches. If several entries match, the last one wins: with
            // users [a, b, a] and "a" typed, the index is 2.
            int defaultIndex = 0;
            for (int i = 0; i < users.size(); i++) {
                list.add(String.format("%s", users.get(i).getUsername()));
                if (users.get(i).getUsername().equals(tmpUserId)) {
                    defaultIndex = i;
                }
            }
            Common.showListSelector(getContext(), list, defaultIndex, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the list from the app again at selection time and looks it up by
                    // position, so it matches the list shown only while the order stays the same.
                    HistoryLoginUserInfo user = getApp().get12306Users().get(position);
                    edUserId.setText(user.getUsername());
                    edPwd.setText(user.getPassword());
                }
            });
        } else if (v.getId() == R.id.tv_forgot_password) {
            Common.startActivity(getContext(), ActivityIEBrowser.class, new String[]{"title", "url"}, new String[]{"找回12306密码", "https://kyfw.12306.cn/otn/forgetPassword/initforgetMyPassword"});
        } else if (v.getId() == R.id.tv_register) {
            Common.startActivity(getContext(), ActivityIEBrowser.class, new String[]{"title", "url"}, new String[]{"注册12306账号", "https://kyfw.12306.cn/otn/regist/init"});
        } else if (v.getId() == R.id.pnl_btn_rigth) {
            // 清除当前用户
            if (TextUtils.isEmpty(edUserId.getText().toString()) && TextUtils.isEmpty(edPwd.getText().toString())) {

            } else {
                // 清除当前账号？
                Common.showDialog(getContext(), "确定要清除当前用户信息吗?", "确定", Common.nMessage(MSG_CLEARN_CURRENT_USER), "取消", Common.nMessage(1), handler);
            }
        } else if (v.getId() == R.id.btn_cover_password) {
            // Flips the stored state. For example, tag true gives isCover false, so the password
            // shows as plain text with the visible-eye icon.
            boolean isCover = !(Boolean) imgPwdCover.getTag();
            edPwd.setTransformationMethod(isCover ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            imgPwdCover.setImageResource(isCover ? R.drawable.icon_eye_hide : R.drawable.icon_eye_visible);
            imgPwdCover.setTag(isCover);
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_ME:
                    finish();
                    break;
                case MSG_CLEARN_CURRENT_USER:
                    // Compared untrimmed, unlike the OK path, so a user id with a trailing space
                    // does not match its saved entry.
                    String tmpUserId = edUserId.getText().toString();
                    ArrayList<HistoryLoginUserInfo> users = getApp().get12306Users();
                    // Removes every history entry whose username equals the field, using the
                    // iterator so removal during the loop does not fail. The list is saved only
                    // when it was non-empty, but both fields are cleared either way.
                    if (users != null && users.size() > 0) {
                        Iterator<HistoryLoginUserInfo> userInfoIt = users.iterator();
                        while (userInfoIt.hasNext()) {
                            HistoryLoginUserInfo currentUser = userInfoIt.next();
                            if (tmpUserId.equals(currentUser.getUsername())) {
                                userInfoIt.remove();
                            }
                        }
                        getApp().save12306Users(users);
                    }
                    edUserId.setText("");
                    edPwd.setText("");
                    break;

            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RCODE_PERMISSION) {
            boolean grantedNecessary = PermissionsUtils.hasAllPermissionsGranted(permissions, grantResults, necessaryPermissions);
            // A denial alone does nothing; the prompt appears only when the server's permission
            // settings say login needs phone state.
            if (!grantedNecessary && getApp().getSVRSettings().getPermissionSettings().isLoginNeedPhoneState()) {
                Common.showDialog(getContext(), "提示", "我们需要电话权限用于确保账号登录安全性", "去设置", "关闭", false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            PermissionsUtils.jumpToPermissions(getContext());
                        } else {
                            // Closing goes through the handler rather than calling finish()
                            // directly.
                            handler.sendEmptyMessage(MSG_CLOSE_ME);
                        }
                        // Set for both buttons, so returning to this screen asks for the
                        // permission again.
                        needRefreshPermission = true;
                        dialog.dismiss();
                    }
                });
            }
        }
    }
}
