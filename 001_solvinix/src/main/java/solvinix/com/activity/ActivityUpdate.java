/*
 * Shows an update screen where the user picks a source: the primary URL, the alternate URL or the
 * app market. It then downloads either an APK to install or a data package to extract and reload,
 * depending on the server settings' update action. Nearly all work goes through the handler.
 * Background download and directory-clearing callbacks post message codes, and the handler updates
 * views, installs, extracts or finishes the activity on the thread it was bound to. Start-up
 * clears the download directory, and the update button only starts a download after that clearing
 * has reported back. Install permission is checked before any download.
 */
package solvinix.com.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.MarketUtils;
import com.sm.view.BaseActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import solvinix.com.R;
import solvinix.com.inter.OnDataCenterListener;
import solvinix.com.inter.OnWorkListener;
import solvinix.com.log.LogPrint;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.Common;
import solvinix.com.utils.server.downloader.DownloadUtil;
import solvinix.com.view.SDToast;

public class ActivityUpdate extends BaseActivity {
    /**
     * Request and message codes; the handler's switch tells messages apart only by these values,
     * so each must stay distinct from the others.
     */
    final int RCODE_INSTALL_PERMISSION = 0x0901;
    final int MSG_DisplayMessage = 0x0103;
    final int MSG_SHOW_UPDATE_TIPS = 0x0105;
    final int MSG_DOWNLOAD_FILE = 0x0106;
    final int MSG_DOWNLOAD_PROGRESS = 0x0706;
    final int MSG_DOWNLOAD_SUCCESS = 0x0707;
    final int MSG_DOWNLOAD_FAIL = 0x0708;
    final int MSG_OPEN_URL = 0x0709;
    final int MSG_DATA_RELOAD = 0x0710;
    final int MSG_DATA_RELOAD_OK = 0x0713;
    final int MSG_DATA_RELOAD_FAILE = 0x7131;
    final int MSG_CLOSE_ME = 0x0714;
    final int MSG_CLEAR_UPDATE_DIR = 0x0715;
    final int MSG_CLEAR_UPDATE_DIR_OK = 0x0716;
    final int MSG_CLEAR_UPDATE_DIR_FAILE = 0x0717;
    final int MSG_CLEAR_DATA_DIR_FAILE = 0x0720;
    /**
     * Stays 0 until clearDownloadFileDir reports back; the update button refuses to download while
     * it is 0, and either outcome (1 or 2) lets the download proceed.
     */
    int updateDirState = 0;//1:deleted 2:delete faile


    /**
     * Set when a download starts; while true, onKeyDown swallows the back key so the activity
     * cannot be left mid-update. Only a data reload failure clears it again.
     */
    boolean holdOn;
    String caption, summary;
    String extentMsg;
    /**
     * Both flags are copied from the alternate-URL radio button when the download starts; true
     * selects the alternate URL, false the primary one.
     */
    boolean byDataURL;
    boolean byAPKUrl;
    TextView tvTitle, tvSummary,tvExtentMsg;
    Button rightButton;

    RadioButton chkByMain, chkByURL,chkByMarket;

    View lytDialog,pnlMain;

    View pnlProgress;
    String fileSize;
    TextView tvProgress;
    ProgressBar progressBar;
    /**
     * Written by the download thread in onDownloadSuccess and read by the handler only after
     * MSG_DOWNLOAD_SUCCESS arrives, so the message queue orders the write before the read.
     */
    File updatedFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent extras "title", "discri" and "extendmsg" may be absent; the resulting nulls are
        // handled in ini, which leaves the layout text in place for them.
        super.onCreate(savedInstanceState);
        setFullScreenMode(false);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_update);

        setCaption(getIntent().getStringExtra("title"));
        setSummary(getIntent().getStringExtra("discri"));
        setExtentMsg(getIntent().getStringExtra("extendmsg"));
        lytDialog = (View) findViewById(R.id.lyt_dialog);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSummary = (TextView) findViewById(R.id.thisUpdateInfo);
        tvExtentMsg= (TextView) findViewById(R.id.tv_extend_msg);
        rightButton = (Button) findViewById(R.id.btn_update_start);

        chkByMain = (RadioButton) findViewById(R.id.chk_url_main);
        chkByURL = (RadioButton) findViewById(R.id.chk_url_alt);
        chkByMarket = (RadioButton) findViewById(R.id.chk_url_market);

        pnlProgress = (View) findViewById(R.id.pnl_progress);
        tvProgress = (TextView) findViewById(R.id.tv_file_size);
        progressBar = (ProgressBar) findViewById(R.id.pb);

        // Progress values from the downloader are shown as a percentage, so the bar's range is 0
        // to 100.
        progressBar.setMax(100);

        pnlProgress.setVisibility(View.GONE);
        tvExtentMsg.setVisibility(View.GONE);

        pnlMain=(View)findViewById(R.id.pnl_main);

        ini();

    }

    /**
     * Returns here from the unknown-sources settings screen; if permission is now granted, the
     * hidden main panel is restored and the update button is clicked again, so the flow resumes
     * without a second tap. Otherwise the activity closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RCODE_INSTALL_PERMISSION:
                if(checkApkInstallPremisss()){
                    pnlMain.setVisibility(View.VISIBLE);
                    rightButton.callOnClick();
                }else{
                    Toast.makeText(getContext(),"未获取应用安装权限，暂无法更新",Toast.LENGTH_SHORT).show();
                    this.finish();
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is checked; a blocked press returns true so
        // the system never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (isHoldOn()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    };

    /**
     * Configures each source radio button from the server update settings. A disabled plan is
     * hidden but still gets its title and listener. Default checks are applied in the order main,
     * alternate, market. The method ends by asking the handler to clear the download directory,
     * which later unlocks the update button.
     */
    private void ini() {


        chkByMain.setVisibility( getSVRSettings().getUpdateReserve().getPlanMain().isEnable()? View.VISIBLE:View.GONE);
        chkByMain.setText(getSVRSettings().getUpdateReserve().getPlanMain().getTitle());
        chkByMain.setOnCheckedChangeListener(checkedChangeListener);

        chkByURL.setVisibility(getSVRSettings().getUpdateReserve().getPlanAlt().isEnable() ? View.VISIBLE:View.GONE);
        chkByURL.setText(getSVRSettings().getUpdateReserve().getPlanAlt().getTitle());
        chkByURL.setOnCheckedChangeListener(checkedChangeListener);

        chkByMarket.setVisibility(getSVRSettings().getUpdateReserve().getPlanMarket().isEnable() ? View.VISIBLE:View.GONE);
        chkByMarket.setText(getSVRSettings().getUpdateReserve().getPlanMarket().getTitle());
        chkByMarket.setOnCheckedChangeListener(checkedChangeListener);

        if(getSVRSettings().getUpdateReserve().getPlanMain().isDefaultCheck()){
            chkByMain.setChecked(true);
        }
        if(getSVRSettings().getUpdateReserve().getPlanAlt().isDefaultCheck()){
            chkByURL.setChecked(true);
        }
        if(getSVRSettings().getUpdateReserve().getPlanMarket().isDefaultCheck()){
            chkByMarket.setChecked(true);
        }

        rightButton.setOnClickListener(updateButtonClick);
        findViewById(R.id.btn_update_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ActivityUpdate.this.finish();
                    }
                });

        if (getCaption() != null) {
            tvTitle.setText(getCaption());
        }

        // A null summary leaves the layout's text untouched; an empty one is made INVISIBLE and
        // shrunk to a 1-pixel, single-line height, so it keeps its place in the layout but takes
        // almost no space.
        if (getSummary() != null) {
            if (getSummary().length() > 0) {
                tvSummary.setText(getSummary());
            } else {
                tvSummary.setSingleLine(true);
                tvSummary.setVisibility(View.INVISIBLE);
                tvSummary.setHeight(1);
            }
        }
        if (getExtentMsg() != null) {
            tvExtentMsg.setText(getExtentMsg());
            tvExtentMsg.setVisibility(View.VISIBLE);
        }

        // Clearing is asynchronous; updateDirState stays 0 until MSG_CLEAR_UPDATE_DIR_OK or _FAILE
        // is handled.
        handler.sendEmptyMessage(MSG_CLEAR_UPDATE_DIR);
    }

    /**
     * Handles the update button in three cases. Without install permission, it hides the main
     * panel and offers the settings screen. With the market option, it only opens the store
     * listing for this package. Otherwise, once directory clearing has finished, it records the
     * chosen source, posts MSG_DOWNLOAD_FILE and hides the button and source panel, so a second
     * download cannot be started.
     */
    View.OnClickListener updateButtonClick = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View arg0) {

            if(checkApkInstallPremisss()){
                if(chkByMarket.isChecked()){
                    MarketUtils marketUtils = new MarketUtils();
                    marketUtils.openInMarket(getContext(), getPackageName());
                }else {
                    if (getUpdateDirState() != 0) {
                        setHoldOn(true);
                        setByAPKUrl(chkByURL.isChecked());
                        // The APK and data-package choices are both taken from the alternate
                        // button, so one selection drives whichever download the update action
                        // needs.
                        setByDataURL(chkByURL.isChecked());


                        handler.sendEmptyMessage(MSG_DOWNLOAD_FILE);

                        rightButton.setEnabled(false);
                        rightButton.setTextColor(0xFF7F7F7F);
                        rightButton.setVisibility(View.GONE);
                        findViewById(R.id.pnl_datasource).setVisibility(View.GONE);
                    } else {
                        Toast.makeText(ActivityUpdate.this, "正在删除临时文件,请5秒钟后再点我~", Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                pnlMain.setVisibility(View.GONE);
                // The positive button opens settings with RCODE_INSTALL_PERMISSION so
                // onActivityResult can resume; any other button dismisses and closes the update
                // screen.
                Common.showDialog(getContext(),"提示","我们需要应用安装权限用于正常安装更新包","去设置","关闭",new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==DialogInterface.BUTTON_POSITIVE)
                        {
                            openInstallPremissURL();
                            dialog.dismiss();
                        }else {

                            dialog.dismiss();
                            finish();

                        }
                    }
                });
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code sent by requestPermissions together with granted install
        // permission restores the main panel; every other result opens this app's unknown-sources
        // settings page.
        if(requestCode==0x0400 && checkApkInstallPremisss()){
            pnlMain.setVisibility(View.VISIBLE);
        }else {
            Uri packageURI = Uri.parse("package:solvinix.com");
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            startActivityForResult(intent, 0);
        }

    }
    public void requestPermissions(){
        String[] requestPermissions = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
        this.requestPermissions(requestPermissions, 0x0400);
    }

    /**
     * Before API 26 (Android 8.0) there is no per-app install permission to grant, so the check
     * always passes; from 26 on it reflects the package manager's canRequestPackageInstalls.
     */
    public boolean checkApkInstallPremisss() {
        if (Build.VERSION.SDK_INT >= 26) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                //有安装应用的权限
                return true;
            } else {
                //没有安装应用的权限，需要去设置界面打开权限
                return false;
            }
        }
        return true;
    }
    public void openInstallPremissURL(){

        // Targets this app's own package so the settings screen opens directly on its
        // install-unknown-apps switch.
        Uri packageURI = Uri.parse("package:solvinix.com");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, RCODE_INSTALL_PERMISSION);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * messages posted from the download thread run here where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages can still arrive after the activity is destroyed, for example from a
            // download that is still running. On API 17 and up they are dropped here rather than
            // touching dead views.
            if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_DisplayMessage:
                    String toastStr = msg.getData().getString("msg");
                    Toast toast = SDToast.makeText(ActivityUpdate.this, toastStr,
                            Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    // Discards any progress messages still queued, so a fast download cannot pile
                    // up UI updates faster than they are drawn.
                    handler.removeMessages(MSG_DOWNLOAD_PROGRESS);
                    tvSummary.setVisibility(View.INVISIBLE);

                    tvExtentMsg.setVisibility(View.GONE);

                    pnlProgress.setVisibility(View.VISIBLE);

                    int progress = msg.getData().getInt("progress");
                    long downloadSize = msg.getData().getLong("downloadSize");
                    long totalSize = msg.getData().getLong("totalSize");
                    // Sizes are converted from bytes to megabytes with one decimal; for example
                    // downloadSize 3145728 and totalSize 10485760 display as "3.0MB / 10.0MB".
                    tvProgress
                            .setText(String.format("%.1fMB / %.1fMB", downloadSize
                                    * 1.0f / 1024.0f / 1024.0f, totalSize * 1.0f
                                    / 1024.0f / 1024.0f));

                    progressBar.setProgress(progress);

                    break;
                case MSG_DOWNLOAD_SUCCESS:

                    // Only the two known update actions act on the downloaded file; any other
                    // action leaves the screen as it is.
                    if (getSVRSettings().getUpdateAction() == SVRSettings.UpdateAction.NEED_APK) {
                        LogPrint.v("fuck", "apk地址：" + getUpdatedFile().getAbsolutePath());
                        if (getUpdatedFile().exists()) {
                            LogPrint.v("fuck", "安装文件存在");
                            Common.installAPK(getContext(), getUpdatedFile().getAbsolutePath(), true);
                        } else {
                            // The missing-file dialog closes via the handler with code -1, which
                            // matches no case, so it does not finish the activity.
                            Common.showDialog(getContext(), "升级文件不存在？请联系客服反馈此问题。谢谢\n" + getUpdatedFile().getAbsolutePath(), Common.nMessage(-1), null, handler);
                        }
                    } else if (getSVRSettings().getUpdateAction() == SVRSettings.UpdateAction.NEED_DATAPACKAGE) {
                        updateDataFiles(getUpdatedFile());
                    }
                    break;
                case MSG_DATA_RELOAD:
                    reloadData();
                    break;
                case MSG_DOWNLOAD_FAIL:
                    // Positive posts MSG_OPEN_URL with the URL as msg.obj, which opens it and then
                    // closes the screen; negative closes directly.
                    Common.showDialog(getContext(),"提示","下载遇到错误,请直接访问wap.timetable.example",
                            "确定", Common.nMessage(MSG_OPEN_URL,"http://wap.timetable.example"),
                            "取消", Common.nMessage(MSG_CLOSE_ME),
                            handler);
                    break;
                case MSG_OPEN_URL:
                    Common.openUrl(getContext(), msg.obj.toString());
                    handler.sendEmptyMessage(MSG_CLOSE_ME);
                    break;

                case MSG_DOWNLOAD_FILE:
                    // Starts with the APK URL and replaces it with the data package URL when the
                    // settings ask for a data package, so the same source choice picks from the
                    // matching pair.
                    String url = getAPKDownloadURL(isByAPKUrl());
                    if (getSVRSettings().getUpdateAction() == SVRSettings.UpdateAction.NEED_DATAPACKAGE) {
                        url = getDataURL(isByDataURL());
                    }
                    if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {
                        // The file name is everything after the last slash; a URL ending in
                        // /pkg/update.zip saves as update.zip, and one ending in a slash gives an
                        // empty name.
                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        // 4099: download directory
                        downloadFile(url, getApp().getCacheDir(4099), fileName);
                    } else {
                        Toast.makeText(getContext(), "下载地址有误", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(MSG_CLOSE_ME);
                    }

                    break;
                case MSG_SHOW_UPDATE_TIPS:
                    if (tvSummary != null) {
                        tvSummary.setText(msg.getData().getString("msg"));
                    }
                    break;
                case MSG_DATA_RELOAD_OK:
                    // Clearing this shared flag records that the pending new version has now been
                    // applied.
                    Common.mNewVersionFounded = false;
                    Common.showDialog(getContext(),
                            "更新完成",
                            String.format("数据版本：%s", getApp().getDataCenter().getDataVer(false, getApp().getDataFloder(false))),
                            "OK",
                            null, false,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    handler.sendEmptyMessage(MSG_CLOSE_ME);
                                }
                            });


                    break;
                case MSG_DATA_RELOAD_FAILE:
                    setHoldOn(false);
                    Common.showDialog(getContext(), "数据加载失败", Common.nMessage(MSG_CLOSE_ME), null, handler);
                    break;
                case MSG_CLOSE_ME:
                    finish();
                    break;
                case MSG_CLEAR_UPDATE_DIR:
                    clearDownloadFileDir();
                    break;
                case MSG_CLEAR_UPDATE_DIR_OK:
                    // Both outcomes set a non-zero state, which is all the update button checks
                    // before starting a download.
                    setUpdateDirState(1);
                    break;
                case MSG_CLEAR_UPDATE_DIR_FAILE:
                    setUpdateDirState(2);
                    break;
                case MSG_CLEAR_DATA_DIR_FAILE:
                    Common.showDialog(getContext(),
                            String.format("数据替换失败，请手动删除以下目录重试。\r\nSD卡/solvinix.com/data"),
                            Common.nMessage(MSG_CLOSE_ME), null,
                            handler);
                    break;
                default:
                    break;
            }
        }
    };

    public boolean isHoldOn() {
        return holdOn;
    }

    public void setHoldOn(boolean holdOn) {
        this.holdOn = holdOn;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * 下载文件
     *
     * @param url
     * @param fileName
     */
    private void downloadFile(final String url, final String filePath, final String fileName) {
        new Thread() {
            public void run() {
                DownloadUtil.get().download(url, filePath, fileName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        setUpdatedFile(file);

                        handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
                    }

                    @Override
                    public void onDownloading(int progress, long downloadSize, long totalSize) {
                        // Packs the three values under the keys the MSG_DOWNLOAD_PROGRESS case
                        // reads back: "progress" as int, "downloadSize" and "totalSize" as long.
                        handler.sendMessage(Common.nMessage(MSG_DOWNLOAD_PROGRESS,
                                Common.nBundle(new String[]{"progress",
                                                "downloadSize", "totalSize"},
                                        new Object[]{progress, downloadSize,
                                                totalSize})));
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                    }
                });
            }

        }.start();
    }

    /**
     * Extraction runs only after the old data directory has been deleted, so files from a previous
     * package cannot remain alongside the new ones. The result code from updateDataByPakage
     * chooses the next step: 0 reloads data, 1 and 2 show a toast and close. A failed delete shows
     * a dialog instead.
     */
    public void updateDataFiles(final File zipData) {

        // 4098: data extract directory
        File dataDir = new File(getApp().getCacheDir(4098));

        getApp().deleteFileDir(dataDir, new OnWorkListener() {
            @Override
            public void onSuccess() {
                int result = updateDataByPakage(zipData);

                if (result == 0) {
                    handler.sendEmptyMessage(MSG_DATA_RELOAD);
                } else if (result == 1) {
                    Toast.makeText(getApplicationContext(), "数据解压失败", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(MSG_CLOSE_ME);
                } else if (result == 2) {
                    Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(MSG_CLOSE_ME);
                }
            }

            @Override
            public void onError() {
                handler.sendEmptyMessage(MSG_CLEAR_DATA_DIR_FAILE);
            }
        });


    }

    /**
     * Returns 0 on success, 1 if extraction threw (including an entry rejected by entryFile), and
     * 2 if the downloaded file no longer exists.
     */
    private int updateDataByPakage(File zipData) {
        int result = 0;
        if (zipData.exists()) {
            try {
                File dataDir = new File(getApp().getCacheDir(4098));
                unZip(zipData, dataDir);
            } catch (Exception e) {
                result = 1;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * Streams each entry into desFile with a 2048-byte buffer. Directory entries only create
     * folders. File entries first create their parent and delete any existing file with the same
     * name, then copy bytes until read returns a non-positive count at the end of the entry. Every
     * path passes through entryFile first.
     */
    public void unZip(File srcFile, File desFile) throws IOException {
        int BUFFER_SIZE = 2048;
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(srcFile), BUFFER_SIZE));

        ZipEntry ze = null;
        while ((ze = zis.getNextEntry()) != null) {
            if (ze.isDirectory()) {
                entryFile(desFile, ze.getName(), zis).mkdirs();// 创建zip压缩包下面的文件夹
            } else {
                File file = entryFile(desFile, ze.getName(), zis);
                // Entries may appear without a preceding directory entry, so the parent is created
                // here too.
                file.getParentFile().mkdirs();
                if (file.exists()) {
                    file.delete();
                }

                byte[] buf = new byte[BUFFER_SIZE];
                OutputStream bos = new FileOutputStream(file);
                int pos   ;

                while ((pos = zis.read(buf, 0, BUFFER_SIZE)) > 0) {
                    bos.write(buf, 0, pos);
                }
                bos.flush();
                bos.close();
            }
        }
        zis.close();
    }

    /**
     * Resolves the entry against desFile and compares canonical paths, so names with ".." or
     * symbolic links cannot place files outside the target. For example, with base /c/data the
     * entry "../x" resolves to /c/x, fails both tests, and the stream is closed before the
     * IOException. The base itself is allowed, as for an entry named "./".
     */
    private File entryFile(File desFile, String entryName, ZipInputStream zis) throws IOException {
        File file = new File(desFile, entryName);
        String basePath = desFile.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so a sibling such as /c/data2 is not accepted merely because
        // it starts with /c/data.
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            zis.close();
            throw new IOException("Zip entry is outside the target directory: " + entryName);
        }
        return file;
    }

    /**
     * Asks the application to load its data again with the flag set to true; success and failure
     * each post one message, which the handler turns into a result dialog.
     */
    public void reloadData() {
        getApp().loadNesseryData(new OnDataCenterListener() {
            @Override
            public void onDataLoadSuccess() {
                handler.sendEmptyMessage(MSG_DATA_RELOAD_OK);
            }

            @Override
            public void onDataLoadError(Exception e) {
                handler.sendEmptyMessage(MSG_DATA_RELOAD_FAILE);
            }
        }, true);
    }

    /**
     * Called once from ini through the handler; its callbacks set updateDirState, and the update
     * button waits on that state.
     */
    private void clearDownloadFileDir() {
        File downloadDir = new File(getApp().getCacheDir(4099));
        getApp().deleteFileDir(downloadDir, new OnWorkListener() {
            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(MSG_CLEAR_UPDATE_DIR_OK);
            }

            @Override
            public void onError() {
                handler.sendEmptyMessage(MSG_CLEAR_UPDATE_DIR_FAILE);
            }
        });
    }

    /**
     * True returns the alternate APK URL, false the primary one; the value may be empty or
     * invalid, which MSG_DOWNLOAD_FILE checks.
     */
    private String getAPKDownloadURL(boolean byAPKUrl) {
        if (byAPKUrl) {
            return getSVRSettings().getApkURLAlt();
        } else {

            return getSVRSettings().getApkUrl();
        }
    }

    /**
     * Same choice as getAPKDownloadURL but for the data package URLs.
     */
    private String getDataURL(boolean byDataURL) {
        if (byDataURL) {
            return getSVRSettings().getDataPackageURLAlt();
        } else {
            return getSVRSettings().getDataPackageURL();
        }
    }

    public File getUpdatedFile() {
        return updatedFile;
    }

    public void setUpdatedFile(File updatedFile) {
        this.updatedFile = updatedFile;
    }

    @Override
    public SVRSettings getSVRSettings() {
        return getApp().getSVRSettings();
    }

    public int getUpdateDirState() {
        return updateDirState;
    }

    public void setUpdateDirState(int updateDirState) {
        this.updateDirState = updateDirState;
    }

    public boolean isByAPKUrl() {
        return byAPKUrl;
    }

    public void setByAPKUrl(boolean byAPKUrl) {
        this.byAPKUrl = byAPKUrl;
    }

    public boolean isByDataURL() {
        return byDataURL;
    }

    public void setByDataURL(boolean byDataURL) {
        this.byDataURL = byDataURL;
    }

    public String getExtentMsg() {
        return extentMsg;
    }

    public void setExtentMsg(String extentMsg) {
        this.extentMsg = extentMsg;
    }

}
