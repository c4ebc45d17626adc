/*
 * Keeps one shared zip bundle of practice material current on disk. It asks the server for the
 * bundle's URL and takes the file name from that URL. It compares that name with the name of the
 * last bundle it unpacked, kept in shared preferences, and checks the unpacked directory against
 * its FileList.ets. If either check fails, it downloads and unzips the bundle into a temporary
 * directory and swaps it in for the common directory. The singleton keeps a single listener that
 * each check call overwrites, so callbacks go only to the latest caller. Every outcome passes
 * through downloadResult, which turns a result code into listener callbacks.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltator.pupil.listener.OnCommonDownloadListener;
import com.zaltator.pupil.model.bean.CommonFileDownloadBean;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.downloadfile.CommonFileDownloadRequest;
import com.zaltator.pupil.request.downloadfile.DownloadFileHelper;

import java.io.File;

public class DownloadCommonUtils {
    public static final String LOG_TAG = "DownloadCommonUtils";
    /**
     * Result codes handled by downloadResult; DOWNLOAD_START (5) is the only one that is not
     * followed by onFinish.
     */
    private static final int DOWNLOAD_GET_NOT_PATH = 1;
    private static final int DOWNLOAD_EXISTS = 2;
    private static final int DOWNLOAD_SUCCESS = 3;
    private static final int DOWNLOAD_FAILURE = 4;
    private static final int DOWNLOAD_START = 5;


    /**
     * Created lazily by getInstance; every later call returns this same object.
     */
    private static DownloadCommonUtils downloadCommonUtils;
    /**
     * Replaced on each checkCommonFile or clickCheckCommonFile call; in-flight requests report to
     * whatever listener is set when they finish.
     */
    private OnCommonDownloadListener onCommonDownloadListener;

    public static DownloadCommonUtils getInstance() {
        if (downloadCommonUtils == null) {
            synchronized (DownloadCommonUtils.class) {
                if (downloadCommonUtils == null) {
                    downloadCommonUtils = new DownloadCommonUtils();
                }
            }
        }
        return downloadCommonUtils;
    }

    /**
     * Always queries the server and never shows the confirm dialog, so a stale or incomplete
     * bundle starts downloading without asking.
     */
    public void checkCommonFile(final Context mContext, OnCommonDownloadListener listener) {
        this.onCommonDownloadListener = listener;
        final boolean isShowDialog = false;
        getCommonNetUrl(mContext, isShowDialog);
    }

    /**
     * Answers from local state first, with no request, when the stored local name is non-empty,
     * equals the net name saved by the last server lookup, and checkFileList passes. For example,
     * local "a.zip", net "a.zip" and all files present give onExists then onFinish. Otherwise it
     * queries the server with the dialog enabled.
     */
    public void clickCheckCommonFile(final Context mContext, OnCommonDownloadListener listener) {
        this.onCommonDownloadListener = listener;
        final String commonLocalName = getCommonLocalFileName();
        final String commonNetName = getCommonNetFileName();
        if (!TextUtils.isEmpty(commonLocalName) && TextUtils.equals(commonLocalName, commonNetName) && checkFileList()) {
            if (onCommonDownloadListener != null) {
                downloadResult(DOWNLOAD_EXISTS);
            }
        } else {
            final boolean isShowDialog = true;
            getCommonNetUrl(mContext, isShowDialog);
        }
    }

    /**
     * 获取网络路径。
     */
    private void getCommonNetUrl(final Context mContext, final boolean isShowDialog) {
        // On success the server's URL goes to checkCommonFileIsExists. On error the message is
        // toasted and DOWNLOAD_GET_NOT_PATH leads to onRefreshNot and onFinish.
        final CommonFileDownloadRequest commonFileDownloadRequest = new CommonFileDownloadRequest(mContext);
        commonFileDownloadRequest.setUiDataListener(new UIDataListener<CommonFileDownloadBean>() {
            @Override
            public void onSuccess(CommonFileDownloadBean commonFileDownloadBean) {
                String path = commonFileDownloadBean.getUrl();
                checkCommonFileIsExists(mContext, isShowDialog, path);
            }

            @Override
            public void onError(String errorType, String errorMsg) {
                UIUtils.showShortToast(errorMsg);
                downloadResult(DOWNLOAD_GET_NOT_PATH);
            }
        });
        commonFileDownloadRequest.sendPostRequest();
    }

    /**
     * 通用请求是否存在文件
     */
    private void checkCommonFileIsExists(final Context mContext, final boolean isShowDialog, final String path) {
        // The stored name defaults to "", so equals here never sees a null receiver. The new name
        // is saved as the net name before comparing, so clickCheckCommonFile can later decide
        // without a request.
        final String oldCommonName = getCommonLocalFileName();
        final String newCommonName = FileUtils.getUrlFileName(path);
        setCommonNetFileName(newCommonName);
        // Both conditions are needed: a matching name with files missing from the list still goes
        // on to download.
        if (oldCommonName.equals(newCommonName) && checkFileList()) {
            downloadResult(DOWNLOAD_EXISTS);
        } else {
            if (isShowDialog) {
                // 下载的时候，弹框. Only its two buttons close it, so a declined download still
                // ends with a failure.
                DialogUtils.showOkCancelNotCancelableDlg(mContext, "为保证正常练习，请加载素材文件", "马上加载", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadCommonFile(path, newCommonName);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadResult(DOWNLOAD_FAILURE);
                    }
                });
            } else {
                downloadCommonFile(path, newCommonName);
            }
        }
    }

    /**
     * 下载通用文件
     *
     * @param path          下载地址
     * @param newCommonName 文件名
     */
    private void downloadCommonFile(final String path, final String newCommonName) {
        // Reports start before the request, so onDownloadStart reaches the listener before any
        // outcome. The zip is written to the cache download directory.
        downloadResult(DOWNLOAD_START);
        DownloadFileHelper.getInstance().downloadFileWithoutToast(path, FileDirUtils.getCacheDownloadZipDir(), new DownloadFileHelper.DownloadFileListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onFailure(String errorMsg) {
                // With no network, the failure is reported at once. With a network, a non-empty
                // URL from StringUtils.getFileUrlFromCdnUrl is retried and the method returns
                // without reporting failure; the retry reports DOWNLOAD_START a second time.
                if (!NetworkUtils.isNetworkConnected()) {
                    UIUtils.showShortToast("网络连接异常");
                } else {
                    String zipOssUrl = StringUtils.getFileUrlFromCdnUrl(path);
                    if (!StringUtils.strEmpty(zipOssUrl)) {
                        downloadCommonFile(zipOssUrl, newCommonName);
                        return;
                    }
                    UIUtils.showShortToast(errorMsg);
                }
                downloadResult(DOWNLOAD_FAILURE);
            }

            @Override
            public void onResponse(String filePath) {
                // Unzips into a directory named after the new file, deletes the zip and the old
                // common directory, then renames the new directory into place. The local name is
                // recorded only after all of these steps succeed, so any exception leaves the old
                // name and the next check downloads again.
                boolean isComplete = false;
                String urlFileName = FileDirUtils.getUnZipFilePath(newCommonName);
                String commonFileName = FileDirUtils.getCommonDir();
                try {
                    ZipUtil.unExamZip(filePath, urlFileName, new File(filePath).length());
                    FileUtils.deleteFile(filePath);
                    FileUtils.deleteFile(commonFileName); // 先删除原有的目录
                    FileUtils.rename(urlFileName, commonFileName);
                    setCommonLocalFileName(newCommonName);
                    isComplete = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isComplete) {
                    downloadResult(DOWNLOAD_SUCCESS);
                } else {
                    // 失败了允许重新下载
                    if (!NetworkUtils.isNetworkConnected()) {
                        UIUtils.showShortToast("网络连接异常");
                    } else {
                        UIUtils.showShortToast("下载失败,请重新下载");
                    }

                    downloadResult(DOWNLOAD_FAILURE);
                }
            }
        });
    }

    /**
     * 文件是否检查完整
     */
    private boolean checkFileList() {
        // FileList.ets holds comma-separated paths, and only entries from index 1 to length-2 are
        // checked. For "h,a\b.mp3,c.png,t", a/b.mp3 and c.png are checked. With fewer than three
        // entries the loop does not run and the result is true. A missing or unreadable list gives
        // false.
        final String commonPath = FileDirUtils.getCommonDir();
        final String checkFileListPath = commonPath + "/FileList.ets";
        final String fileListStr = FileUtils.file2Str(checkFileListPath);

        if (!FileUtils.exists(checkFileListPath) || fileListStr == null) {
            return false;
        }

        final String[] fileList = fileListStr.split(",");
        final int len = fileList.length - 1;
        for (int i = 1; i < len; i++) {
            // Converts backslash separators to "/" so the path can be joined to the common
            // directory.
            fileList[i] = fileList[i].replace('\\', '/');
            if (!FileUtils.exists(commonPath + "/" + fileList[i])) {
                FileUtils.deleteFile(commonPath + "/" + fileList[i]);
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when no listener is set. Every code except DOWNLOAD_START is logged and ends
     * with onFinish, including codes the switch does not list.
     */
    private void downloadResult(int errorCode) {
        if (onCommonDownloadListener != null) {
            if (errorCode == DOWNLOAD_START) {
                // 开始下载
                onCommonDownloadListener.onDownloadStart();
            } else {
                switch (errorCode) {
                    case DOWNLOAD_GET_NOT_PATH:
                        // 没有url
                        onCommonDownloadListener.onRefreshNot();
                        break;
                    case DOWNLOAD_EXISTS:
                        // 资源存在
                        onCommonDownloadListener.onExists();
                        break;
                    case DOWNLOAD_SUCCESS:
                        // 下载完成
                        onCommonDownloadListener.onSuccess();
                        break;
                    case DOWNLOAD_FAILURE:
                        // 下载失败
                        onCommonDownloadListener.onFailure();
                        break;
                    default:
                        break;
                }
                // 无论哪一步结束都回调onFinish
                FileLogUtils.i(LOG_TAG, "check common finish result " + errorCode);
                onCommonDownloadListener.onFinish();
            }
        }
    }

    /**
     * Name of the last zip whose unpack and swap finished; "" before the first success.
     */
    private String getCommonLocalFileName() {
        return SysSharePrefUtils.getStrVal("key_common_url_file_path", "");
    }

    private void setCommonLocalFileName(String path) {
        SysSharePrefUtils.putStr("key_common_url_file_path", path);
    }

    /**
     * Name taken from the last server URL. It is written even when no download follows, so it can
     * run ahead of the local name.
     */
    private String getCommonNetFileName() {
        return SysSharePrefUtils.getStrVal("key_common_url_file_path_net", "");
    }

    private void setCommonNetFileName(String path) {
        SysSharePrefUtils.putStr("key_common_url_file_path_net", path);
    }
}
