/*
 * Reacts to a broadcast carrying a DownloadManager download id by offering to install the
 * downloaded file as an APK. On API 23 and later it looks the id up in DownloadManager and
 * continues only if the download succeeded. It then turns the local URI into a file Uri with the
 * package-archive MIME type and starts the install activity four seconds later. On older versions
 * it uses the Uri and MIME type DownloadManager reports for the id, checks that some activity can
 * handle them, starts it and then ends its own process.
 */
package com.dalvidex.gzb.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;

@SuppressLint("DefaultLocale")
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent incomingIntent) {
        // 获取下载的Id
        long downIdFromBroadcast = incomingIntent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Both values are looked up before the version check, but only the pre-M branch reads
        // them.
        Uri source = mDownloadManager.getUriForDownloadedFile(downIdFromBroadcast);
        String mimeType = mDownloadManager.getMimeTypeForDownloadedFile(downIdFromBroadcast);
        // 判断SDK版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The extra defaults to -1 when the broadcast has none, and only this branch rejects
            // that value.
            if (downIdFromBroadcast!= -1) {
                // 根据下载是否成功去安装
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downIdFromBroadcast);
                // With the status filter, a failed or unfinished download gives an empty cursor,
                // so moveToFirst returns false and nothing is installed.
                query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                Cursor cur = mDownloadManager.query(query);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String uriString = cur.getString(columnIndex);
                        if (!TextUtils.isEmpty(uriString)) {
                            // 获得保存目录的文件
                            File targetApkFile = new File(Uri.parse(uriString).getPath());
                            // 创建安装意图
                            final Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(targetApkFile), "application/vnd.android.package-archive");
                            // 设置intent的FLAG_ACTIVITY_NEW_TASK属性
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // 4秒后启动安装，不阻塞主线程
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The no-argument Handler posts to the looper of the thread
                                    // that ran onReceive, and this runs 4000 ms after posting.
                                    context.startActivity(install);
                                }
                            }, 4000);
                        }
                    }
                    // Closes the cursor whether or not a row matched.
                    cur.close();
                }
            }
        } else {
            // Lowercasing lets a name such as App.APK match, and any path ending in apk passes,
            // with or without a dot.
            if (source != null && source.getPath().toLowerCase().endsWith("apk")) {
                // 创建安装意图
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(source, mimeType);
                // setFlags replaces all existing flags with these two.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 防止打不开应用
                if(install.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(install);
                    // Ends this app's process right after the install activity is launched.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }
 }
