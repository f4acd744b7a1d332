/*
 * Shows an update prompt and carries out the chosen update: it either opens the app's market page,
 * or downloads an APK or data package from a primary or alternate URL. Every step runs as a
 * message through one handler: onCreate reads the intent texts and calls ini, which first starts
 * clearing the download directory. The update button waits until that clearing has reported back,
 * checks install permission, and posts MSG_DOWNLOAD_FILE. A worker thread downloads the file and
 * posts progress and result messages back; an APK goes to the installer, while a data package is
 * unzipped into an emptied temporary data directory and the app's data is reloaded before the
 * screen closes. updateDirState, holdOn, the URL choice flags and updatedFile carry state between
 * these steps.
 */
package solvinix.com.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.SVRSettings;
import solvinix.com.utils.Common;
import solvinix.com.utils.server.downloader.DownloadUtil;
import solvinix.com.view.SDToast;

public class UpdateActivity extends BaseActivity {
    /**
     * While true, the back key is swallowed; it is set once a download starts and nothing in this
     * class clears it.
     */
    boolean holdOn;
    String caption;
    String summary;
    String extentMsg;
    String fileSize;
    RadioButton chkByMain,chkByURL,chkByMarket;
    TextView tvTitle, tvSummary,tvProgress,tvExtentMsg;
    Button rightButton;
    View pnlProgress,lytDialog,pnlMain;
    ProgressBar progressBar;
    /**
     * Both flags are set from the alternate-URL radio button when the download starts; true
     * selects the alternate APK or data package URL, false selects the primary one.
     */
    boolean byAPKUrl,byDataURL;
    /**
     * Request code for the unknown-sources settings screen opened by openInstallPremissURL;
     * onActivityResult resumes the update only for this code.
     */
    final int RCODE_INSTALL_PERMISSION=0x901;
    final int MSG_DisplayMessage  = 0x0103; //接收数据响应处理消息值

    final int MSG_SHOW_UPDATE_TIPS=0x0105;
    final int MSG_DOWNLOAD_FILE=0x0106;
    final int MSG_DOWNLOAD_PROGRESS=0x0706;
    final int MSG_DOWNLOAD_SUCCESS=0x0707;
    final int MSG_DOWNLOAD_FAIL=0x0708;

    final int MSG_OPEN_URL=0x0709;
    final int MSG_DATA_RELOAD=0x0710;
    final int MSG_DATA_RELOAD_OK=0x0713;
    final int MSG_DATA_RELOAD_FAILE=0x7131;

    final int MSG_CLOSE_ME=0x0714;
    final int MSG_CLEAR_UPDATE_DIR=0x0715;

    final int MSG_CLEAR_UPDATE_DIR_OK=0x0716;
    final int MSG_CLEAR_UPDATE_DIR_FAILE=0x0717;
    final int MSG_CLEAR_DATA_DIR_FAILE=0x0720;

    // 0: 未就绪, 1: 已就绪, 2: 清理失败
    int updateDirState=0;

    /**
     * File reported by the downloader; it is written on the download thread just before
     * MSG_DOWNLOAD_SUCCESS is posted, and then read by the handler.
     */
    File updatedFile;
    /**
     * Created with the looper of the thread that builds the activity, so all handling runs there.
     * Download and cleanup callbacks hand in their results by posting messages here rather than
     * touching views directly.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isDestroyed exists only from API 17, so older devices handle messages even after
            // destruction. Queued messages can arrive after the activity is gone; they are dropped
            // rather than touching views or showing dialogs.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }
            switch (msg.what) {
                case MSG_CLEAR_UPDATE_DIR:
                    clearDownloadFileDir();
                    break;
                case MSG_CLEAR_UPDATE_DIR_OK:
                    // States 1 and 2 both unlock the update button; only state 0 makes it ask the
                    // user to wait.
                    setUpdateDirState(1);
                    break;
                case MSG_CLEAR_UPDATE_DIR_FAILE:
                    setUpdateDirState(2);
                    break;
                case MSG_CLEAR_DATA_DIR_FAILE:
                    // Data-directory cleanup failed, so the package is not unpacked; the dialog's
                    // button closes the screen.
                    Common.showDialog(getContext(), String.format("数据替换失败，请手动删除以下目录重试。\r\nSD卡/solvinix.com/data"), Common.nMessage(MSG_CLOSE_ME), null, handler);
                    break;
                case MSG_DisplayMessage:
                    String dataString = msg.getData().getString("msg");
                    SDToast.makeText(UpdateActivity.this, dataString, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DATA_RELOAD:
                    reloadData();
                    break;
                case MSG_DATA_RELOAD_OK:
                    // The update is applied, so the app-wide new-version flag is cleared. The
                    // dialog shows the data version read back from the data folder, and its button
                    // closes the screen.
                    Common.mNewVersionFounded=false;
                    Common.showDialog(getContext(),"更新完成"
                            ,String.format("数据版本：%s",getApp().getDataCenter().getDataVer(false,getApp().getDataFloder(false)))
                            ,"OK"
                            ,null,false,new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.sendEmptyMessage(MSG_CLOSE_ME);
                                }
                            }
                    );
                    break;
                case MSG_DATA_RELOAD_FAILE:
                    Toast.makeText(getContext(),"数据加载失败",Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(MSG_CLOSE_ME);
                    break;
                case MSG_CLOSE_ME:
                    UpdateActivity.this.finish();
                    break;
                case MSG_SHOW_UPDATE_TIPS: {
                    if(tvSummary!=null) {
                         String tips = msg.getData().getString("msg");
                        tvSummary.setText(tips);
                     }
                    break;
                }
                case MSG_DOWNLOAD_PROGRESS: {
                    // Drops any progress messages still queued, so a burst of updates causes one
                    // redraw instead of many.
                    handler.removeMessages(MSG_DOWNLOAD_PROGRESS);
                    // The first progress message hides the text views and shows the progress
                    // panel; later messages repeat this without effect.
                    tvSummary.setVisibility(View.INVISIBLE);
                    tvExtentMsg.setVisibility(View.GONE);
                    pnlProgress.setVisibility(View.VISIBLE);
                    int progress = msg.getData().getInt("progress");
                    long downloadSize = msg.getData().getLong("downloadSize");
                    long totalSize = msg.getData().getLong("totalSize");

                    // Bytes are shown in MB with one decimal. For example, downloadSize 5242880
                    // and totalSize 10485760 give "5.0MB / 10.0MB".
                    String progressTips = String.format("%.1fMB / %.1fMB", ((float) downloadSize * 1f / 1024f / 1024f), ((float) totalSize * 1f / 1024f / 1024f));
                    tvProgress.setText(progressTips);
                    progressBar.setProgress(progress);
                    break;
                }
                case MSG_DOWNLOAD_FILE: {

                    // The APK URL is the default; a data-package update replaces it with the data
                    // URL. Both use the primary or alternate address chosen at click time.
                    String URL=getAPKDownloadURL(isByAPKUrl());
                    if (getSVRSettings().getUpdateAction()==SVRSettings.UpdateAction.NEED_DATAPACKAGE){
                        URL=getDataURL(isByDataURL());
                    }
                    // An empty or malformed URL closes the screen with a toast instead of starting
                    // a download.
                    if(!TextUtils.isEmpty(URL) && Patterns.WEB_URL.matcher(URL).matches()) {
                        // The saved file name is the text after the last slash, so a URL ending in
                        // /files/app.apk saves as app.apk. It goes into the update download
                        // directory that ini emptied.
                        String fileName = URL.substring(URL.lastIndexOf("/") + 1);
                        // 4099: 更新文件下载目录
                        downloadFile(URL, getApp().getCacheDir(4099), fileName);
                    }else{
                        Toast.makeText(UpdateActivity.this.getContext(),"下载地址有误",Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(MSG_CLOSE_ME);
                    }
                    break;
                }
                case MSG_DOWNLOAD_SUCCESS:
                    // The update action decides what the downloaded file is: an APK goes to the
                    // installer and a data package is unpacked; any other action does nothing
                    // here.
                    if (getSVRSettings().getUpdateAction()==SVRSettings.UpdateAction.NEED_APK) {
                        LogPrinter.v("fuck","apk地址："+getUpdatedFile().getAbsolutePath());
                        if (getUpdatedFile().exists()) {
                            LogPrinter.v("fuck","安装文件存在");
                            Common.installAPK(getContext(), getUpdatedFile().getAbsolutePath(), true);
                        }else{
                            Common.showDialog(getContext(),"升级文件不存在？请联系客服反馈此问题。谢谢/n"+ getUpdatedFile().getAbsolutePath()
                                    ,Common.nMessage(DialogInterface.BUTTON_POSITIVE)
                                    ,null,handler);
                        }
                    }else if (getSVRSettings().getUpdateAction()==SVRSettings.UpdateAction.NEED_DATAPACKAGE){
                        updateDataFiles(getUpdatedFile());
                    }
                    break;
                case MSG_DOWNLOAD_FAIL:
                    // Offers to open a website instead or to close the screen; the positive button
                    // posts MSG_OPEN_URL with the address as msg.obj.
                    Common.showDialog(getContext(), "提示", "下载遇到错误,请直接访问m.railtimes.example", "确定",
                            Common.nMessage(MSG_OPEN_URL, "http://m.railtimes.example")
                            , "取消"
                            , Common.nMessage(MSG_CLOSE_ME), handler);
                    break;
                case MSG_OPEN_URL: {
                    // msg.obj holds the address placed by the download-failure dialog; the screen
                    // closes after it is opened.
                    String URI = msg.obj.toString();
                    Common.openUrl(getContext(), URI);
                    handler.sendEmptyMessage(MSG_CLOSE_ME);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The zero transition here and in finish shows and hides the screen without animation.
        setFullScreenMode(false);
        overridePendingTransition(0,0);
        setContentView(R.layout.activity_update);
        // The intent extras "title", "discri" and "extendmsg" feed the caption, summary and extra
        // message. Any of them may be null, in which case ini keeps the layout's text or leaves
        // the view hidden.
        setCaption(getIntent().getStringExtra("title"));
        setSummary(getIntent().getStringExtra("discri"));
        setExtentMsg(getIntent().getStringExtra("extendmsg"));
        lytDialog=findViewById(R.id.lyt_dialog);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSummary = (TextView) findViewById(R.id.thisUpdateInfo);

        tvExtentMsg = (TextView) findViewById(R.id.tv_extend_msg);
        rightButton = (Button) findViewById(R.id.btn_update_start);

        chkByMain = (RadioButton) findViewById(R.id.chk_url_main);
        chkByURL = (RadioButton) findViewById(R.id.chk_url_alt);
        chkByMarket = (RadioButton)findViewById(R.id.chk_url_market);

        pnlProgress=findViewById(R.id.pnl_progress);
        tvProgress =(TextView)findViewById(R.id.tv_file_size);
        progressBar=(ProgressBar)findViewById(R.id.pb);
        // Progress values from the downloader are set directly on the bar, so a maximum of 100
        // treats them as percentages.
        progressBar.setMax(100);
        pnlProgress.setVisibility(View.GONE);
        tvExtentMsg.setVisibility(View.GONE);
        pnlMain=(View)findViewById(R.id.pnl_main);
        // ini needs every view above to be found first.
        ini();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the unknown-sources settings screen, a granted permission shows the
        // dialog again and clicks the update button in code so the flow continues; otherwise the
        // screen closes.
        if (requestCode==RCODE_INSTALL_PERMISSION){
            if(checkApkInstallPremisss()){
                pnlMain.setVisibility(View.VISIBLE);
                rightButton.callOnClick();
            }else{
                Toast.makeText(getContext(),"未授权应用安装权限，暂无法更新",Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back key event is considered; repeats pass through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isHoldOn()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Sets up the three source radio buttons from the server's update-reserve plans, wires the
     * buttons, fills in the texts and starts emptying the download directory.
     */
    private void ini(){
        // Each plan controls the visibility and label of its own radio button.
        chkByMain.setVisibility(getSVRSettings().getUpdateReserve().getPlanMain().isEnable()?View.VISIBLE:View.GONE);
        chkByMain.setText(getSVRSettings().getUpdateReserve().getPlanMain().getTitle());
        chkByMain.setOnCheckedChangeListener(checkedChangeListener);

        chkByURL.setVisibility(getSVRSettings().getUpdateReserve().getPlanAlt().isEnable()?View.VISIBLE:View.GONE);
        chkByURL.setText(getSVRSettings().getUpdateReserve().getPlanAlt().getTitle());
        chkByURL.setOnCheckedChangeListener(checkedChangeListener);

        chkByMarket.setVisibility(getSVRSettings().getUpdateReserve().getPlanMarket().isEnable()?View.VISIBLE:View.GONE);
        chkByMarket.setText(getSVRSettings().getUpdateReserve().getPlanMarket().getTitle());
        chkByMarket.setOnCheckedChangeListener(checkedChangeListener);

        // Default checks are applied in main, alternate, market order.
        if (getSVRSettings().getUpdateReserve().getPlanMain().isDefaultCheck()){
            chkByMain.setChecked(true);
        }
        if (getSVRSettings().getUpdateReserve().getPlanAlt().isDefaultCheck()){
            chkByURL.setChecked(true);
        }
        if (getSVRSettings().getUpdateReserve().getPlanMarket().isDefaultCheck()){
            chkByMarket.setChecked(true);
        }


        rightButton.setOnClickListener(updateButtonClick);


        findViewById(R.id.btn_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getCaption() != null) {
            tvTitle.setText(getCaption());
        }
        if (getSummary() != null) {
            // An empty summary collapses the view to a single invisible line one pixel high. A
            // null summary leaves the layout's own text.
            if (getSummary().length() > 0) {
                tvSummary.setText(getSummary());
            }else{
                tvSummary.setSingleLine(true);
                tvSummary.setVisibility(View.INVISIBLE);
                tvSummary.setHeight(1);
            }
        }
        // The extra message is shown only when the intent supplied one; onCreate hid the view
        // otherwise.
        if (getExtentMsg() != null) {
            tvExtentMsg.setText(getExtentMsg());
            tvExtentMsg.setVisibility(View.VISIBLE);
        }
        // Clearing runs asynchronously. updateDirState stays 0 until the result message arrives,
        // and the update button checks that state.
        handler.sendEmptyMessage(MSG_CLEAR_UPDATE_DIR);
    }
    /**
     * Attached to all three radio buttons but does nothing, so the choice is read only when the
     * update button is clicked.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1024 is the request code used by requestPermissions. If permission is granted the dialog
        // is shown again; any other outcome opens the system screen where the user allows installs
        // from unknown sources for this package.
        if (requestCode == 1024&&checkApkInstallPremisss()) {
            pnlMain.setVisibility(View.VISIBLE);
        }else {
            Uri packageURI = Uri.parse("package:solvinix.com");
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            startActivityForResult(intent, 0);
        }
    }
    public void requestPermissions() {

        requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}
                , 1024);
    }
    public boolean checkApkInstallPremisss(){
        // From API 26, installing APKs needs the per-app unknown-sources permission; below that,
        // the check always passes.
        if (Build.VERSION.SDK_INT>=26){

            return getPackageManager().canRequestPackageInstalls();//判断是否有安装未知来源应用的权限

        }else{//8.0以下默认是true
            return true;
        }
    }
    public void openInstallPremissURL(){
        Uri packageURI = Uri.parse("package:solvinix.com");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, RCODE_INSTALL_PERMISSION);
    }
    View.OnClickListener updateButtonClick=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Without install permission the dialog is hidden and an explanation is shown.
            // Choosing settings opens the permission screen and onActivityResult resumes from
            // there; the other button closes the screen.
            if(checkApkInstallPremisss()){
                // The market option skips downloading entirely and opens the store page for this
                // package.
                if (chkByMarket.isChecked()){
                    new MarketUtils().openInMarket(getContext(),getPackageName());
                }else {
                    // The download starts only after the download-directory cleanup has reported
                    // back with state 1 or 2; at state 0 the user is asked to try again.
                    if (getUpdateDirState() != 0){
                        // From here the back key is ignored, and the button and source choice are
                        // disabled and hidden so they cannot be used again.
                        setHoldOn(true);
                        // The alternate radio button sets both flags; the MSG_DOWNLOAD_FILE
                        // handler picks the APK or data-package URL from them.
                        setByAPKUrl(chkByURL.isChecked());
                        setByDataURL(chkByURL.isChecked());
                        handler.sendEmptyMessage(MSG_DOWNLOAD_FILE);
                        rightButton.setEnabled(false);
                        rightButton.setTextColor(0xff7f7f7f);
                        rightButton.setVisibility(View.GONE);
                        findViewById(R.id.pnl_datasource).setVisibility(View.GONE);
                    }else {
                        Toast.makeText(UpdateActivity.this,"正在删除临时文件,请5秒钟后再点我~",Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                pnlMain.setVisibility(View.GONE);
                Common.showDialog(getContext(),"提示","我们需要应用安装权限用于正常安装更新包","去设置","关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which==DialogInterface.BUTTON_POSITIVE){
                            openInstallPremissURL();
                            dialog.dismiss();
                        }else{
                            dialog.dismiss();
                            finish();
                        }

                    }
                });
            }

        }

    };
    /**
     * Runs the download on a new thread so the UI thread is not blocked. Each listener callback
     * only stores state and posts to the handler, which updates the views on its own thread.
     */
    private void downloadFile( final String URL,final String filePath,final String fileName){
        new Thread() {
            @Override
            public void run() {
                DownloadUtil.get().download(URL
                        ,filePath
                        , fileName, new DownloadUtil.OnDownloadListener() {
                            /**
                             * 下载成功
                             */
                            @Override
                            public void onDownloadSuccess(File file) {
                                // Stored before posting, so the handler already sees the file when
                                // it handles MSG_DOWNLOAD_SUCCESS.
                                setUpdatedFile(file);
                                handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);

                            }

                            /**
                             * 下载进度
                             *
                             * @param progress
                             */
                            @Override
                            public void onDownloading(int progress,long downloadSize,long totalSize) {
                                // The bundle keys must match the ones read in the
                                // MSG_DOWNLOAD_PROGRESS case.
                                handler.sendMessage(Common.nMessage(MSG_DOWNLOAD_PROGRESS,Common.nBundle(new String[]{"progress","downloadSize","totalSize"}, new Object[]{progress,downloadSize,totalSize})));
                            }

                            /**
                             * 下载失败
                             */
                            @Override
                            public void onDownloadFailed(Exception e) {

                                // The exception is not passed on, so every failure shows the same
                                // dialog.
                                handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                            }
                        });
            }
        }.start();
    }

    /**
     * Empties the temporary data directory (4098) first and unpacks only after that succeeds; a
     * failed cleanup shows the manual-delete dialog instead.
     */
    public void updateDataFiles(final  File zipData){
        // 4098: 临时数据目录
        getApp().deleteFileDir(new File(getApp().getCacheDir(4098)),new OnWorkListener() {
            @Override
            public void onSuccess() {
                // Result codes from updateDataByPakage: 0 means unpacked, so the app data is
                // reloaded; 1 means the unzip failed and 2 means the file is missing, and both
                // close the screen.
                int result=updateDataByPakage(zipData);
                if (result==0){
                    handler.sendEmptyMessage(MSG_DATA_RELOAD);
                } else if (result == 1) {
                    Toast.makeText(getApplicationContext(),"数据解压失败",Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(MSG_CLOSE_ME);
                } else if (result==2){
                    Toast.makeText(getApplicationContext(),"文件不存在",Toast.LENGTH_SHORT).show();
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
     * Returns 0 when the package exists and unzips into the temporary data directory, 1 when
     * unzipping throws, and 2 when the file does not exist; 1 is the starting value.
     */
    private int updateDataByPakage(File dataPackage){
        int result=1;
        if(dataPackage.exists()) {
            try {
                unZip(dataPackage, new File(getApp().getCacheDir(4098)));
                result=0;
            } catch (Exception e) {
                result = 1;
            }
        }else{
            result=2;
        }
        return  result;
    }
    /**
     * Extracts every entry of zipFile under targetDir, creating folders as needed and overwriting
     * files that already exist. Throws IOException on read or write errors, or when an entry
     * resolves outside targetDir.
     */
    public void unZip(File zipFile, File targetDir) throws IOException {
        int BUFFER = 2048; //缓冲区大小 2KB
        String strEntry; //保存每个zip的条目名称

        FileInputStream fis = new FileInputStream(zipFile);
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(fis, BUFFER));
        ZipEntry entry; //每个zip条目的实例
        // The canonical form resolves ".." segments and links, so the containment check below
        // compares real paths.
        String targetPath = targetDir.getCanonicalPath();

        while ((entry = zis.getNextEntry()) != null) {

            // 拒绝解压到目标目录之外的条目
            String entryPath = new File(targetDir, entry.getName()).getCanonicalPath();
            // Each entry must resolve to targetDir itself or to a path under it. With target
            // /x/data, "../y" resolves to /x/y and is rejected; appending the separator also
            // rejects /x/data2, which starts with /x/data but lies outside it.
            if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
                zis.close();
                throw new IOException("Invalid zip entry: " + entry.getName());
            }

            // Directory entries only create folders; file data is copied for the other entries.
            if (entry.isDirectory()){
                new File(targetDir,entry.getName()).mkdirs();
                continue;
            }
            int count;
            strEntry=entry.getName();
            File entryFile = new File(targetDir, strEntry);
            // Parent folders are created because a file entry may come before its directory entry,
            // or without one.
            entryFile.getParentFile().mkdirs();
            if (entryFile.exists()){
                entryFile.delete();
            }
            byte data[] = new byte[BUFFER];
            //写出文件
            OutputStream dest = new FileOutputStream(entryFile);
            // read returns up to 2048 bytes of the current entry and -1 at its end, so this loop
            // copies exactly one entry.
            while ((count = zis.read(data, 0, BUFFER))
                    > 0) {
                dest.write(data, 0, count);
            }
            dest.flush();
            dest.close();
        }
        zis.close();
    }
    /**
     * Reloads the app's data from the updated files. Success and failure only post messages, so
     * the handler shows the resulting dialog or toast.
     */
    public void reloadData(){
        getApp().loadNesseryData(new OnDataCenterListener() {
            @Override
            public void onDataLoadSuccess() {
                handler.sendEmptyMessage(MSG_DATA_RELOAD_OK);

            }

            @Override
            public void onDataLoadError(Exception error) {
                handler.sendEmptyMessage(MSG_DATA_RELOAD_FAILE);
            }
        },true);

    }

    /**
     * Empties the update download directory (4099) before any download; the result sets
     * updateDirState through the handler.
     */
    private void clearDownloadFileDir(){
        File newCacheDir= new File(getApp().getCacheDir(4099));
        getApp().deleteFileDir(newCacheDir,new OnWorkListener(){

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
     * Read by onKeyDown to decide whether the back key is swallowed.
     */
    public boolean isHoldOn() {
        return holdOn;
    }

    public void setHoldOn(boolean holdOn) {
        this.holdOn = holdOn;
    }


    public String getCaption() {

        return this.caption;
    }

    public void setCaption(String value) {
        this.caption = value;
    }


    public String getSummary() {

        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
    /**
     * Picks the alternate or the primary APK URL from the server settings.
     */
    private String getAPKDownloadURL(boolean byUrlAlt) {
        if (byUrlAlt) {
            return getSVRSettings().getApkURLAlt();
        } else {
            return getSVRSettings().getApkUrl();
        }
    }
    /**
     * Makes the same choice for the data package URL.
     */
    private String getDataURL(boolean byUrlAlt) {
        if (byUrlAlt) {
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
    /**
     * Delegates to the application on every call, so this screen keeps no settings of its own.
     */
    @Override
    public SVRSettings getSVRSettings() {

        return getApp().getSVRSettings();
    }

    /**
     * 0 means cleanup is still running, 1 means the directory was cleared and 2 means clearing
     * failed; only 0 blocks the download.
     */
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
