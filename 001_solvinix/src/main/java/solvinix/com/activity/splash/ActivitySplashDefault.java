/*
 * Default splash screen, used when no ad runs. It reads a start reason and permission lists from
 * the intent, then moves through steps posted to one Handler. The steps are policy consent if it
 * is not yet stored, then the permission check, then doWorking. doWorking logs the reason, may
 * clear the data cache, copies bundled data when the cache directory is empty, and loads data.
 * After one second it opens MainActivity and finishes one second later. A refusal, a copy or load
 * error, or closing the permission dialog posts MSG_CLOSE_ME, which finishes the activity.
 */
package solvinix.com.activity.splash;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.sm.utils.Constants;
import com.sm.utils.PermissionsUtils;
import com.sm.view.BaseActivity;

import java.io.File;
import java.util.Arrays;

import solvinix.com.R;
import solvinix.com.activity.MainActivity;
import solvinix.com.inter.IPoliciesListener;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.inter.OnFileCopyListener;
import solvinix.com.logger.LogPrinter;
import solvinix.com.utils.Common;
import solvinix.com.utils.SharedPreferencesUtils;

/**
 * 默认开屏界面
 **/
public class ActivitySplashDefault extends BaseActivity {
    /**
     * Defaults to -1 when the intent has no extra. doWorking reads codes 0 to 6 and logs any other
     * value as unknown.
     */
    int startReason;
    final int RCODE_REQUERST_PREMISSION = 1;
    /**
     * Either list is null when the intent lacks that extra. Both go unchanged to PermissionsUtils.
     */
    String[] necessaryPermissions = null, optionalPermissions = null;
    final int MSG_CHECK_PERMISSION = 0x1001;
    final int MSG_START_MAIN_ACTIVITY = 0x1002;
    final int MSG_CLOSE_ME = 0x1003;
    /**
     * Set when the permission dialog is closed, so the next onResume, for example after returning
     * from system settings, checks permissions again.
     */
    boolean needRefreshPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStartReason(getIntent().getIntExtra("startReason", -1));
        setNecessaryPermissions(getIntent().getStringArrayExtra("necessaryPermissions"));
        setOptionalPermissions(getIntent().getStringArrayExtra("optionalPermissions"));
        init();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RCODE_REQUERST_PREMISSION) {
            // Only the necessary list decides. If it is not fully granted, the dialog is shown
            // when the server requires phone state at startup; otherwise work goes on without
            // those permissions.
            if (PermissionsUtils.hasAllPermissionsGranted(permissions, grantResults, necessaryPermissions)) {
                doWorking();
            } else {
                if (getApp().getSVRSettings().getPermissionSettings().isStartupNeedPhoneState()) {
                    showPermissionsInfoDialog();
                } else {
                    doWorking();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefreshPermission) {
            // Posted rather than called directly, so the check runs after onResume returns. The
            // flag is cleared so the check runs only once per return.
            handler.sendEmptyMessage(MSG_CHECK_PERMISSION);
            needRefreshPermission = false;
        }
    }

    public void showPermissionsInfoDialog() {
        final Spanned info = android.text.SpannableString.valueOf("我们需要存储权限用于正常读取时刻表数据信息");
        Spanned html = info;
        // The message mentions the phone permission only when READ_PHONE_STATE is in the necessary
        // list; otherwise only the storage text is used.
        if (Arrays.asList(necessaryPermissions).contains(Manifest.permission.READ_PHONE_STATE)) {
            html = android.text.Html.fromHtml(String.format("<small>我们需要两项必要启动权限<br>1、存储权限：用于存储数据<br>2、电话权限：用于保障账户安全<small>"));
        }
        Common.showDialog(getContext(),
                "提示",
                html,
                "去设置", "关闭", false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int id) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            PermissionsUtils.jumpToPermissions(getContext());
                        } else {
                            handler.sendEmptyMessage(MSG_CLOSE_ME);
                        }
                        // Set for both buttons. Only the settings path comes back to onResume,
                        // since the other button posts MSG_CLOSE_ME.
                        needRefreshPermission = true;
                        d.dismiss();
                    }
                });
    }

    public void init() {
        // With consent already stored, the dialog is skipped. After a fresh consent (code 1),
        // analytics is initialized before the permission check; refusing (code 2) closes the
        // screen.
        if (getApp().hasConfirmPolicies(this)) {
            handler.sendEmptyMessage(MSG_CHECK_PERMISSION);
        } else {
            showPolicies(new IPoliciesListener() {
                @Override
                public void onResult(int code) {
                    if (code == 1) {
                        getApp().initUMeng();
                        handler.sendEmptyMessage(MSG_CHECK_PERMISSION);
                    } else if (code == 2) {
                        handler.sendEmptyMessage(MSG_CLOSE_ME);
                    }
                }
            });

        }
    }

    public void doWorking() {
        // Reasons 1, 2 and 3 delete the data cache directory, so the empty-directory test below
        // can lead to a fresh copy. Reason 1 also clears the first-run flag.
        if (getStartReason() == 0)
            LogPrinter.v("fuck", "startReason：网络不通畅");
        else if (getStartReason() == 1) {
            Common.DeleteRecursive(new File(getApp().getCacheDir(4098)));
            getApp().setFirstRun(false);
            LogPrinter.v("fuck", "startReason：首次运行");
        } else if (getStartReason() == 2) {
            Common.DeleteRecursive(new File(getApp().getCacheDir(4098)));
            LogPrinter.v("fuck", "startReason：数据文件夹不存在,请确认应用是否有读写SD卡权限");
        } else if (getStartReason() == 3) {
            Common.DeleteRecursive(new File(getApp().getCacheDir(4098)));
            LogPrinter.v("fuck", "startReason：app自带数据大于SD数据版本");
        } else if (getStartReason() == 4) {
            LogPrinter.v("fuck", "startReason：缺少必要权限");
        } else if (getStartReason() == 5) {
            LogPrinter.v("fuck", "startReason：服务器禁用所有开屏广告");
        } else if (getStartReason() == 6) {
            LogPrinter.v("fuck", "startReason：没有匹配的开屏广告媒体（如：广点通、穿山甲）");
        } else
            LogPrinter.v("fuck", "startReason：未知，code=" + getStartReason());
        //优先复制数据到SD卡，然后加载数据
        if (needCopyDataToSDCard()) {
            getApp().copyAssetDataToSDCard(new OnFileCopyListener() {
                @Override
                public void onFinish(String fn, int totalCount, int currentIndex) {
                    // onFinish reports each copied file. The data load starts once the last index
                    // is reached: with 10 files, at currentIndex 9.
                    if (currentIndex >= totalCount - 1) {
                        loadNesseryData();
                    }
                }

                @Override
                public void onError(String err) {
                    LogPrinter.v("fuck", "copyAssetDataToSDCard error：" + err);
                    handler.sendEmptyMessage(MSG_CLOSE_ME);
                }
            });
        } else {
            loadNesseryData();
        }
    }

    /**
     * 判断是否需要复制数据文件到SD卡
     **/
    public boolean needCopyDataToSDCard() {
        // A copy is needed only when the directory exists and holds no files. A missing directory
        // returns false, so the data load runs without a copy.
        File f = new File(getApp().getCacheDir(4098));
        return f.isDirectory() && (f.listFiles() == null || f.listFiles().length == 0);
    }

    public void loadNesseryData() {
        getApp().loadNesseryData(new OnDataCenterListener() {
            @Override
            public void onDataLoadSuccess() {
                // Waits one second before showing the main screen.
                handler.sendEmptyMessageDelayed(MSG_START_MAIN_ACTIVITY, 1000L);
            }

            @Override
            public void onDataLoadError(Exception e) {
                LogPrinter.v("fuck", "loadNesseryData error：" + e);
                handler.sendEmptyMessage(MSG_CLOSE_ME);
            }
        });
    }

    private void showMainScr() {
        getApp().getAdAnalysisTracker().setFinalAdType("NONE");
        Common.startActivity(this, MainActivity.class,
                Common.nBundle("tracker", true));

        // Closes this screen one second after starting MainActivity, and records "NONE" as the
        // final ad type because no ad ran.
        handler.sendEmptyMessageDelayed(MSG_CLOSE_ME, 1000L);
    }


    /**
     * 显示服务协议和隐私政策对话框
     **/
    public void showPolicies(IPoliciesListener listener) {
        // The placeholders in the string resource are replaced with the agreement and privacy URLs
        // from Constants, and the text is shown as HTML.
        String p = Common.getAppStringById(getContext(), R.string.tip_privacypolicies)
                .replace("替换成服务协议", Constants.getURLyhxy())
                .replace("替换成隐私链接", Constants.getURLYszc());
        Common.showDialog(getContext(), "服务协议和隐私政策",
                android.text.Html.fromHtml(p),
                "同意",
                "拒绝",
                false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int id) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            // Stores consent under "privacypolicies" before notifying the
                            // listener. Both buttons dismiss the dialog, and a null listener is
                            // skipped.
                            SharedPreferencesUtils.dbSetValue(getContext(), "privacypolicies", true);
                            if (listener != null)
                                listener.onResult(1);
                            d.dismiss();
                        } else {
                            if (listener != null)
                                listener.onResult(2);
                            d.dismiss();
                        }
                    }
                });
    }

    /**
     * Built on the current thread's Looper when the field is initialized, so every step runs in
     * order on that thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_PERMISSION:
                    // When this returns true, doWorking runs at once. Otherwise the next step
                    // comes from onRequestPermissionsResult with the same request code.
                    if (PermissionsUtils.checkAndRequestPermission(ActivitySplashDefault.this,
                            necessaryPermissions,
                            optionalPermissions,
                            RCODE_REQUERST_PREMISSION))
                        doWorking();
                    break;
                case MSG_START_MAIN_ACTIVITY:
                    showMainScr();
                    break;
                case MSG_CLOSE_ME:
                    finish();
                    break;
            }
        }
    };

    public int getStartReason() {
        return startReason;
    }

    public void setStartReason(int startReason) {
        this.startReason = startReason;
    }

    public String[] getNecessaryPermissions() {
        return necessaryPermissions;
    }

    public void setNecessaryPermissions(String[] necessaryPermissions) {
        this.necessaryPermissions = necessaryPermissions;
    }

    public String[] getOptionalPermissions() {
        return optionalPermissions;
    }

    public void setOptionalPermissions(String[] optionalPermissions) {
        this.optionalPermissions = optionalPermissions;
    }
}
