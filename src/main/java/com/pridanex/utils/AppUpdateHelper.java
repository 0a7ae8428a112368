/*
 * Downloads an APK from a URL into the app's external Download folder and offers to install it,
 * acting as both the Handler that drives the UI and the Runnable that does the download. update or
 * updateDialog set the forced flag and call startUpdate. startUpdate either reuses a file whose
 * path was saved in preferences under APP_UPDATE_DOWNLOAD_APK, or clears that record and posts
 * START or FAILURE_NET to itself. handleMessage answers START by running downloadTask on a new
 * thread, which posts PROGRESS, FINISH or FAILURE back. The fields apkUrl, apkName, isForceUpdate
 * and message are shared by the entry points, the worker thread and the retry dialog.
 */
package com.pridanex.utils;

import android.accounts.NetworkErrorException;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateHelper extends Handler implements Runnable {

    /**
     * Message codes posted to this Handler: startUpdate sends START, EXISTS and FAILURE_NET, and
     * downloadTask sends PROGRESS, FINISH and FAILURE.
     */
    public static final int DOWNLOAD_STATE_FAILURE = -1;
    public static final int DOWNLOAD_STATE_FINISH = 0;
    public static final int DOWNLOAD_STATE_PROGRESS = 1;
    public static final int DOWNLOAD_STATE_EXISTS = 2;
    public static final int DOWNLOAD_STATE_FAILURE_NET = -2;
    public static final int DOWNLOAD_STATE_START = 3;

    /**
     * True from startUpdate until a FINISH, FAILURE, FAILURE_NET or EXISTS message is handled;
     * while it is true, startUpdate returns at once.
     */
    private boolean isExistsUpdate = false;
    /**
     * Set by updateDialog and cleared by update, so the retry button goes back through the same
     * entry point.
     */
    private boolean isShowDialog = false;
    private boolean isForceUpdate = false;
    private ProgressDialog progressDialog;
    private String apkUrl, apkName;
    private static volatile AppUpdateHelper update;
    private Context context;
    private String message;

    /**
     * The Handler base takes the looper of the thread that builds it, so messages are handled on
     * the thread that first calls getInstance; the first context passed is kept for every later
     * call.
     */
    private AppUpdateHelper(Context context) {
        this.context = context;
    }

    public static AppUpdateHelper getInstance(Context context) {
        if (update == null) {
            update = new AppUpdateHelper(context);
        }
        return update;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DOWNLOAD_STATE_PROGRESS:
                // msg.obj holds the byte count so far; dividing it by 1024 matches the kilobyte
                // max set in downloadTask, so 5,242,880 of 10,485,760 bytes shows as 5120 of
                // 10240.
                if (isForceUpdate)
                    this.progressDialog.setProgress(((int) msg.obj) / 1024);
                break;
            case DOWNLOAD_STATE_FINISH:
                this.isExistsUpdate = false;
                File file = (File) msg.obj;
                // Saving the path lets a later startUpdate for the same file name install the file
                // without downloading it again.
                PreferencesHelper.setStringForKey(context, "APP_UPDATE_DOWNLOAD_APK", file.getPath());
                this.downloadFinish(file);
                break;
            case DOWNLOAD_STATE_FAILURE_NET:
                isExistsUpdate = false;
                this.downloadFailure(false);
                break;
            // The progress dialog is shown here only for forced updates started through update,
            // not through updateDialog.
            case DOWNLOAD_STATE_START:
                // 显示文件下载进度框
                if (!isShowDialog && isForceUpdate) {
                    progressDialog.show();
                }
                new Thread(this).start();
                break;
            // Any unknown code is also treated as a failure that offers a retry.
            case DOWNLOAD_STATE_FAILURE:
            default:
                this.isExistsUpdate = false;
                this.downloadFailure(true);
                break;
            // A file saved by an earlier download is installed directly, with no confirmation
            // dialog.
            case DOWNLOAD_STATE_EXISTS:
                this.isExistsUpdate = false;
                if (isForceUpdate) {
                    progressDialog.dismiss();
                }
                AppUtils.installApk(context, Uri.fromFile((File) msg.obj));
                break;
        }
    }

    /**
     * Asks before installing; the dialog cannot be cancelled, and for forced updates it is passed
     * to AppUtils.exitDialog instead of being dismissed.
     */
    private void downloadFinish(final File apkFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("更新提示");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage("下载完成, 点击确认后将安装更新!");
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AppUtils.installApk(context, Uri.fromFile(apkFile));
                if (isForceUpdate)
                    AppUtils.exitDialog(dialog, true);
                else
                    dialog.dismiss();
            }
        });
        builder.create().show();
        if (isForceUpdate)
            progressDialog.dismiss();
    }

    /**
     * A network-unavailable failure passes false, so a non-forced update only gets a toast. Other
     * failures, and every forced failure, get a dialog whose retry button restarts with the stored
     * URL, name and message.
     */
    private void downloadFailure(boolean offerRetry) {
        if (offerRetry || isForceUpdate) {
            if (isForceUpdate)
                progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("更新提示");
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setMessage("下载更新文件失败, 请重试!");
            builder.setCancelable(false);
            builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (AppUpdateHelper.this.isShowDialog)
                        updateDialog(apkUrl, apkName, message, isForceUpdate);
                    else
                        update(apkUrl, apkName, isForceUpdate);
                }
            });
            builder.create().show();
        } else {
            Toast.makeText(context, "下载更新文件失败!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * download app using last version apk
     */
    public void updateDialog(final String url, final String appName, final String msg, final boolean isForceUpdate) {
        isShowDialog = true;
        this.isForceUpdate = isForceUpdate;
        this.message = msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("更新提示");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(msg);
        // Forced updates get no cancel button, so the user can only accept.
        if (!isForceUpdate) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // startUpdate returns false when a download is already running or a saved file is
                // reused. For a forced update that started, exitDialog gets false and the dialog
                // is dismissed; if it did not start, exitDialog gets true and the dialog is not
                // dismissed here.
                boolean started = startUpdate(url, appName);
                if (isForceUpdate)
                    AppUtils.exitDialog(dialog, !started);
                if (started || !isForceUpdate)
                    dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Joins the app's external files directory with Environment.DIRECTORY_DOWNLOADS; startUpdate
     * and downloadTask both build their file path from this.
     */
    public String getDownloadDir() {
        return context.getExternalFilesDir(null) + "/" + Environment.DIRECTORY_DOWNLOADS;
    }

    /**
     * Starts a non-forced update saved under the application name plus .apk.
     */
    public void update(String url) {
        update(url, AppUtils.getApplicationName(context) + ".apk", false);
    }

    public void update(String url, String appName, boolean isForceUpdate) {
        isShowDialog = false;
        this.isForceUpdate = isForceUpdate;
        this.startUpdate(url, appName);
    }

    /**
     * Returns true only when START or FAILURE_NET was posted. The reuse path returns false and
     * leaves it to the EXISTS handler to clear the in-progress flag.
     */
    private boolean startUpdate(final String url, final String appName) {
        //存在下载任务, 直接返回
        if (isExistsUpdate) return false;
        isExistsUpdate = true;
        this.apkUrl = url;
        this.apkName = appName;

        if (this.isForceUpdate) {
            // 构建软件下载对话框
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("更新提示");
            progressDialog.setMessage("正在下载更新文件, 请稍后...");
            progressDialog.setIndeterminate(false);
            progressDialog.setIcon(android.R.drawable.ic_dialog_info);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
        }

        Message msg;
        String localPath = this.getDownloadDir() + "/" + appName;
        File file = new File(localPath);

        Log.d("pridanex-android", "Download: " + url + "; LocalPath: " + localPath);

        // 下载文件在本地已存在
        String path = PreferencesHelper.getStringForKey(context, "APP_UPDATE_DOWNLOAD_APK", "");
        // A saved file is reused only when its recorded path equals this path and the file still
        // exists, so a different app name means a new download.
        if (path.equals(localPath) && file.exists()) {
            Log.d("pridanex-android", "Apk has download compile and apk file is exists");
            msg = new Message();
            msg.what = DOWNLOAD_STATE_EXISTS;
            msg.obj = file;
            this.sendMessage(msg);
            return false;
        }

        // Any older recorded download is deleted and its record cleared before starting, so only
        // one saved APK is tracked.
        if (StringUtils.isNotBlank(path)) {
            new File(path).delete();
            PreferencesHelper.setStringForKey(context, "APP_UPDATE_DOWNLOAD_APK", "");
        }

        msg = new Message();
        if (isNetAvailable(context)) {
            msg.what = DOWNLOAD_STATE_START;
        } else {
            msg.what = DOWNLOAD_STATE_FAILURE_NET;
        }
        this.sendMessage(msg);
        return true;
    }

    /**
     * Reports false when there is no active network or the lookup throws.
     */
    public boolean isNetAvailable(Context context) {
        boolean isNetConnected = false;
        try {
            ConnectivityManager connMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connMan.getActiveNetworkInfo();
            if (netInfo != null) {
                isNetConnected = netInfo.isAvailable();
            }
        } catch (Exception e) {
        }
        return isNetConnected;
    }

    /**
     * Runs on the thread started for START and reads the URL and name that startUpdate stored.
     */
    @Override
    public void run() {
        this.downloadTask(apkUrl, this.getDownloadDir(), apkName);
    }

    /**
     * Any exception, including one thrown for a response code of 400 or more, ends in a FAILURE
     * message; the finally block closes both streams and disconnects.
     */
    private void downloadTask(String url, String dirPath, String fileName) {
        InputStream input = null;
        FileOutputStream outputStream = null;
        HttpURLConnection conn = null;

        try {
            URL downloadUrl = new URL(url);
            conn = (HttpURLConnection) downloadUrl.openConnection();
            File file = new File(dirPath + "/" + fileName);
            input = conn.getInputStream();
            // getContentLength gives -1 when the length is unknown, which makes the dialog max -1
            // / 1024 = 0.
            int length = conn.getContentLength();
            int len = 0;
            // An existing file at the target path is replaced, and mkdir creates only the last
            // folder level.
            if (file.exists()) {
                boolean isFlag = file.delete();
                Log.d("pridanex-android", "删除已经存在的apk文件: " + file + "; isFlag: " + isFlag);
            }
            File dir = new File(dirPath);
            dir.mkdir();
            file.createNewFile();
            outputStream = new FileOutputStream(file);

            conn.connect();
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new NetworkErrorException();
            }
            if (isForceUpdate && this.progressDialog != null)
                progressDialog.setMax(length / 1024);

            int block;
            byte[] buffer = new byte[1024 * 4];
            // One PROGRESS message is posted for each read of up to 4096 bytes.
            while ((block = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, block);
                len += block;
                Message msg = new Message();
                msg.what = DOWNLOAD_STATE_PROGRESS;
                msg.obj = len;
                this.sendMessage(msg);
            }
            conn.disconnect();

            Message msg = new Message();
            msg.what = DOWNLOAD_STATE_FINISH;
            msg.obj = file;
            this.sendMessage(msg);
        } catch (Exception e) {
            Log.e("pridanex-android", e.getMessage(), e);
            Message msg = new Message();
            msg.what = DOWNLOAD_STATE_FAILURE;
            this.sendMessage(msg);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (input != null) {
                    input.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                Log.e("pridanex-android", e.getMessage(), e);
            }
        }

    }
}
