package com.belrazo.binder.ui.home;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.belrazo.util.Log;

public class ApkInstallReceiver extends BroadcastReceiver {
    private static final String logTag = ApkInstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // -1 is used when the extra is missing and is passed on unchanged to installApk.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            installApk(context, downId);
        }
    }

    private static void installApk(Context context, long downloadApkId) {
        DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String mimeType = dManager.getMimeTypeForDownloadedFile(downloadApkId);//获取文件类型
        Log.d(logTag, "installApk: mimeType={}", mimeType);
        if ("application/vnd.android.package-archive".equals(mimeType)) {
            Intent install = new Intent(Intent.ACTION_VIEW); // install an APK file
            // A null URI means the download manager has no file for this id, which is logged as an
            // error and nothing is launched.
            Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadApkId);
            try {
                if (downloadFileUri != null) {
                    Log.d(logTag, downloadFileUri.toString());
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                        install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                    } else {
                        Cursor cursor = dManager.query(new DownloadManager.Query().setFilterById(downloadApkId));
                        String fileName ="";
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int fileNameIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                            fileName = cursor.getString(fileNameIdx);
                            cursor.close();
                        }
                        install.setDataAndType(Uri.parse("file://" + fileName.toString()), "application/vnd.android.package-archive");
                    }
                    // The context here comes from a broadcast, not from an activity, so a new task
                    // is required to start the installer.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                } else {
                    Log.e(logTag, "download error");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
