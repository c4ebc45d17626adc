/*
 * Asks the server for the newest build, decides whether and how to prompt, then downloads and
 * installs the package. checkUpdate sends the request; on success it stores the reply fields in
 * shared preferences. On error it rebuilds a reply from those stored fields, so a forced update
 * seen earlier can still be shown offline. The prompt's button leads to clickUpdateBtn, which
 * checks storage and network before showDownloadDialog starts a background thread that streams the
 * file to disk. That thread reports progress, finish or failure through mHandler, whose
 * dispatchMsg moves the bar, installs the file or shows the prompt again.
 */
package com.zaltator.pupil.request.update;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.DelayHidenProgListener;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.NetworkUtils;
import com.zaltator.pupil.utils.SysSharePrefUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.utils.VersionUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 检查更新并提醒的类，可以用户手动检查，也可以程序进入后自动检查
 */
public class UpdateManager {

    private final static String LOG_TAG = "UpdateManager";
    //忽略更新的版本号
    public final static String VERSION_IGNORED = "version_ignored";

    //上一次更新时获取到的更新信息
    private final static String KEY_CHECK_UPDATE_FORCE = "key_check_update_force";
    /**
     * These keys hold the last successful reply so the error path in checkUpdate and the failure
     * path in dispatchMsg can reuse it.
     */
    private final static String KEY_CHECK_UPDATE_SERVER_CODE = "key_check_update_server_code";
    private final static String KEY_CHECK_UPDATE_SERVER_CODENAME = "key_check_update_server_codename";
    private final static String KEY_CHECK_UPDATE_MSG = "key_check_update_msg";
    private final static String KEY_UPDATE_URL = "key_update_url";//更新的url，点击更新时，立即使用
    /**
     * Every download writes to this one name in the download folder, replacing the previous file.
     */
    private final static String APK_NAME = "ets.apk";//apk名称
    //强制更新
    private final static int UPDATE_TYPE_NON_FORCE = 0;//非强制更新
    /**
     * Only this value selects the forced dialog; showNoticeDialog treats any other value as a
     * normal update.
     */
    private final static int UPDATE_TYPE_FORCE = 1;//强制更新
    //消息
    private final static int DOWNLOADING = 1;
    private final static int DOWNLOAD_FINISH = 2;
    private final static int DOWNLOAD_FAILED = 3;
    //单实例
    private static UpdateManager instance = null;

    //上下文
    private static Context context;

    //保存服务器返回的更新信息
    private UpdateRes updateRes;

    //进度条与进度值
    private ProgressBar mProgress;
    private Dialog downloadDialog;
    private int progress;
    private String mSavePath;//下载保存的位置

    private UIDataListener<UpdateRes> listener;

    /**
     * 单实例
     */
    public static UpdateManager getInstance(Context c) {
        // The context is replaced on every call even when the instance already exists, so dialogs,
        // toasts and the BaseActivity casts use the most recent caller.
        context = c;
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
    }

    /**
     * 检查软件是否有更新版本
     */
    public void checkUpdate(final boolean isAuto, UIDataListener<UpdateRes> listener) {
        // A later checkUpdate call replaces this listener, so only the newest caller is told the
        // result.
        this.listener = listener;
        serviceVersionCodeRequest(new UIDataListener<UpdateRes>() {
            @Override
            public void onSuccess(UpdateRes data) {
                // Kept on the instance because showNoticeDialog reads text, name and code from it
                // later.
                updateRes = data;
                //记录最新的更新地址
                SysSharePrefUtils.putStr(KEY_UPDATE_URL, updateRes.getLink());
                if (UpdateManager.this.listener != null) {
                    UpdateManager.this.listener.onSuccess(data);
                }
                //获取当前版本信息
                int versionCode = VersionUtils.getVersionCode();
                //本地记录的忽略更新
                int versionIgnored = SysSharePrefUtils.getInt(VERSION_IGNORED, versionCode);
                //服务之新版本信息
                int serviceCode = updateRes.getClient_version();
                //记录最新的更新信息
                SysSharePrefUtils.putInt(KEY_CHECK_UPDATE_FORCE, updateRes.getForce());
                SysSharePrefUtils.putInt(KEY_CHECK_UPDATE_SERVER_CODE, serviceCode);
                SysSharePrefUtils.putStr(KEY_CHECK_UPDATE_SERVER_CODENAME, updateRes.getClient_verions_name());
                SysSharePrefUtils.putStr(KEY_CHECK_UPDATE_MSG, updateRes.getText());
                FileLogUtils.i(LOG_TAG, "checkUpdate onSuccess " + "isAuto = " + isAuto
                        + "\r\nlocal" + "[versionCode = " + versionCode
                        + " , versionIgnored = " + versionIgnored + "]"
                        + "\r\nnet  " + "[serviceCode = " + serviceCode
                        + " , versionName = " + updateRes.getClient_verions_name()
                        + " , force = " + updateRes.getForce() + "]");
                // The automatic check prompts only when the server code beats both the installed
                // code and the ignored code, which defaults to the installed code. Example:
                // installed 10, ignored 12, server 12 gives no prompt, while server 13 does. The
                // manual path below does not consult the ignored code.
                if (isAuto) {
                    //自动升级
                    if (serviceCode > versionCode && serviceCode > versionIgnored) {
                        showNoticeDialog(updateRes.getForce());
                    }
                } else {
                    //手动点击
                    //如果已经最新版本
                    if (serviceCode <= versionCode) {
                        ((BaseActivity) context).hidenLoadProgress();
                        UIUtils.showShortToast("已经是最新版本");
                    } else if (serviceCode > versionCode) {
                        ((BaseActivity) context).hidenLoadProgress(new DelayHidenProgListener() {
                            @Override
                            public void delayFinshed() {
                                // The prompt waits until the loading indicator has finished
                                // hiding.
                                showNoticeDialog(updateRes.getForce());
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (UpdateManager.this.listener != null) {
                    UpdateManager.this.listener.onError(errorCode, errorMessage);
                }
                // The fallback reads the last stored reply; the -1 default means nothing stored,
                // so serviceCode > versionCode fails and no prompt appears.
                int force = SysSharePrefUtils.getInt(KEY_CHECK_UPDATE_FORCE, UPDATE_TYPE_NON_FORCE);
                int serviceCode = SysSharePrefUtils.getInt(KEY_CHECK_UPDATE_SERVER_CODE, -1);
                String msg = SysSharePrefUtils.getStrVal(KEY_CHECK_UPDATE_MSG, "");
                String codename = SysSharePrefUtils.getStrVal(KEY_CHECK_UPDATE_SERVER_CODENAME, "");
                // The rebuilt reply has no link or force set; the download reads the URL from
                // preferences, and the force is passed in directly.
                updateRes = new UpdateRes();
                updateRes.setClient_verions_name(codename);
                updateRes.setClient_version(serviceCode);
                updateRes.setText(msg);
                int versionCode = VersionUtils.getVersionCode();
                FileLogUtils.i(LOG_TAG, "checkUpdate onError "
                        + "isAuto = " + isAuto
                        + "\r\nlocal" + "[versionCode = " + versionCode
                        + " , serviceCode = " + serviceCode
                        + " , force = " + force + "]");
                // After a failed request, only a stored forced update newer than the installed
                // build is announced again.
                if (force == UPDATE_TYPE_FORCE && serviceCode > versionCode) {
                    if (isAuto) {
                        showNoticeDialog(UPDATE_TYPE_FORCE);
                    } else {
                        ((BaseActivity) context).hidenLoadProgress(new DelayHidenProgListener() {
                            @Override
                            public void delayFinshed() {
                                showNoticeDialog(UPDATE_TYPE_FORCE);
                            }
                        });
                    }
                } else {
                    // A manual check with nothing forced to show only hides the loading indicator.
                    if (!isAuto) {
                        ((BaseActivity) context).hidenLoadProgress();
                    }
                }
            }

        });
    }

    /**
     * 获取服务器apk最新的版本信息
     */
    private void serviceVersionCodeRequest(UIDataListener listener) {
        ClientMobileUpdateRequest clientMobileUpdateRequest = new ClientMobileUpdateRequest(context);
        // The installed version code is sent as a string.
        clientMobileUpdateRequest.setClient_version("" + VersionUtils.getVersionCode());
        clientMobileUpdateRequest.setUiDataListener(listener);
        clientMobileUpdateRequest.sendPostRequest();
    }

    /**
     * 点击升级按钮
     */
    private void clickUpdateBtn(final int force) {
        //判断是否有sdcard卡
        if (!Environment.getExternalStorageState().equalsIgnoreCase(
                android.os.Environment.MEDIA_MOUNTED)) {
            // Without mounted external storage the same prompt is shown again, so the user can
            // retry after inserting a card.
            FileLogUtils.i(LOG_TAG, "clickUpdateBtn sdcard is not exits force = " + force);
            UIUtils.showShortToast("没有检测到SDCard，没法在线升级。");
            showNoticeDialog(force);
        } else {
            if (NetworkUtils.isNetworkConnected()) {
                FileLogUtils.i(LOG_TAG, "clickUpdateBtn showDownloadDialog");
                showDownloadDialog();
            } else {
                FileLogUtils.i(LOG_TAG, "clickUpdateBtn showNoticeDialog force = " + force);
                UIUtils.showShortToast("网络异常，请检查！");
                // With no network the prompt is shown again with the same force value.
                showNoticeDialog(force);
            }
        }

    }

    /**
     * 显示更新的提示对话框
     */
    private void showNoticeDialog(final int force) {
        FileLogUtils.i(LOG_TAG, "showNoticeDialog force = " + force);
        String text = updateRes.getText();
        String versionName = updateRes.getClient_verions_name();
        int versionCode = updateRes.getClient_version();
        // Both dialogs route their button back to clickUpdateBtn with the same force value.
        if (force == UPDATE_TYPE_FORCE) {
            DialogUtils.showForceUpdateTipDlg(context, text, versionName, versionCode, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickUpdateBtn(force);
                }
            });
        } else {
            DialogUtils.showCommonUpdateTipDlg(context, text, versionName, versionCode, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickUpdateBtn(force);
                }
            });
        }

    }

    /**
     * 下载对话框
     */
    private void showDownloadDialog() {
        //构建软件下载对话框
        downloadDialog = new Dialog(context, R.style.Dialog);
        // The dialog cannot be dismissed by the user; only a failed download closes it, in
        // dispatchMsg.
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        View v = UIUtils.getViewByLayoutId(R.layout.layout_update_pregress_dialog);
        downloadDialog.setContentView(v);
        // If show throws, the method returns before mProgress is set and before any download
        // thread starts. Otherwise mProgress is set before the thread runs, so handler messages
        // find it.
        try {
            downloadDialog.show();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "showDownloadDialog Exception");
            e.printStackTrace();
            return;
        }
        //进行进度条
        mProgress = (ProgressBar) v.findViewById(R.id.pb_progress);
        //进行下载
        downloadApk();
    }

    /**
     * 下载线程
     */
    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            //开始下载
            toDownloadApk();
        }
    }

    /**
     * 开始下载线程
     */
    private void downloadApk() {
        new DownloadApkThread().start();
    }

    /**
     * 下载更新
     */
    private void toDownloadApk() {
        // length is the server's content length, -1 when unknown; total counts bytes read;
        // completed marks end of stream. The finally block uses all three.
        int length = 0;
        long total = 0;
        boolean completed = false;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            mSavePath = FileDirUtils.APP_BASE_USER_DIR + "/download";
            // The URL comes from preferences rather than updateRes, so it still works after the
            // error path rebuilt a reply without a link. Returning here still runs finally, which
            // reports failure because completed stays false.
            String apkUrl = SysSharePrefUtils.getStrVal(KEY_UPDATE_URL);
            FileLogUtils.i(LOG_TAG, "toDownloadApk apkUrl = " + apkUrl);
            if (apkUrl == null) {
                return;
            }
            // With storage unmounted nothing is fetched, and finally reports failure.
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                URL url = new URL(apkUrl);

                conn = (HttpURLConnection) url.openConnection();
                // Ten seconds to connect and five minutes between reads.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(300000);
                conn.connect();
                length = conn.getContentLength();
                is = conn.getInputStream();
                File file = new File(mSavePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                File downLoadFile = new File(mSavePath, APK_NAME);

                // An earlier file is removed so the new download starts empty.
                if (downLoadFile.exists()) {
                    downLoadFile.delete();
                }
                downLoadFile.setWritable(true);
                downLoadFile.setReadable(true);
                downLoadFile.setExecutable(true);
                fos = new FileOutputStream(downLoadFile);
                byte buf[] = new byte[1024];
                do {
                    int numRead = is.read(buf);
                    if (numRead == -1) {
                        completed = true;
                        break;
                    }
                    total += numRead;
                    // Percent of the known length; for example, 512000 of 2048000 bytes gives 25.
                    progress = (int) (100L * total / length);
                    // One message is sent per chunk read. The handler reads the shared progress
                    // field when it runs, so it may show a newer value than when it was sent.
                    mHandler.sendEmptyMessage(DOWNLOADING);
                    fos.write(buf, 0, numRead);
                } while (true);

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            FileLogUtils.i(LOG_TAG, "toDownloadApk MalformedURLException");
        } catch (IOException e) {
            FileLogUtils.i(LOG_TAG, "toDownloadApk IOException");
            e.printStackTrace();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "toDownloadApk Exception");
            e.printStackTrace();
        } finally {
            // Runs on normal end, early return and every caught exception, so exactly one finish
            // or failure message is sent.
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
            //下载完整则安装，否则提示失败并重新显示更新提示
            if ((length > 0 && total >= length) || (length <= 0 && completed)) {
                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
            } else {
                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            }
        }

    }

    /**
     * Close errors are only printed, so finally goes on to send the result message.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This handler runs dispatchMsg on the looper of the thread that created the instance, not on
     * the download thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dispatchMsg(msg);
        }
    };

    /**
     * 处理消息
     */
    private void dispatchMsg(Message msg) {
        switch (msg.what) {
            case DOWNLOADING:
                mProgress.setProgress(progress);
                break;
            case DOWNLOAD_FINISH:
                // The download dialog stays open while the installer is launched.
                mProgress.setProgress(100);
                installApk();
                break;
            case DOWNLOAD_FAILED:
                // The force value is read from preferences because a reply rebuilt on the error
                // path has no force set.
                downloadDialog.dismiss();
                UIUtils.showShortToast("下载失败，请重试");
                showNoticeDialog(SysSharePrefUtils.getInt(KEY_CHECK_UPDATE_FORCE, UPDATE_TYPE_NON_FORCE));
                break;
            default:
                break;
        }
    }


    /**
     * 安装apk
     */
    private void installApk() {
        FileLogUtils.i(LOG_TAG, "installApk  mSavePath = " + mSavePath + "/" + APK_NAME);
        File apkfile = new File(mSavePath, APK_NAME);
        if (!apkfile.exists()) {
            FileLogUtils.i(LOG_TAG, "installApk  apkFile is not exists");
            return;
        }
        apkfile.setWritable(true);
        apkfile.setReadable(true);
        apkfile.setExecutable(true);
        installApk7(apkfile);
    }

    /**
     * Android 7.0 及以上可通过 FileProvider 安装，失败时回退到 file:// 方式
     */
    private void installApk7(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            FileLogUtils.i(LOG_TAG, "installApk7 start");
            boolean configUpdateNewMethod = EtsUtils.isConfigUpdateNewMethod();
            FileLogUtils.i(LOG_TAG, "installApk7 configUpdateNewMethod = " + configUpdateNewMethod);
            if (configUpdateNewMethod) {
                try {
                    // The authority must match a FileProvider declared for this app, or
                    // getUriForFile throws and the fallback runs.
                    Uri apkUri = FileProvider.getUriForFile(context, "com.zaltator.pupil.fileprovider", file);
                    Intent intentNew = new Intent(Intent.ACTION_VIEW);
                    intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentNew.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentNew.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    context.startActivity(intentNew);
                    return;
                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "installApk7 Exception");
                    e.printStackTrace();
                }
            }
        }
        installApk(file);
    }

    /**
     * 安装
     */
    private void installApk(File apkfile) {
        FileLogUtils.i(LOG_TAG, "installApk start");
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A plain file URI with no extra flags.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
    }
}
