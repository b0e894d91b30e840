package com.fentavo.hzxwremotevideo.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app update: asks whether to update, downloads the new apk and hands it to the installer
 * through UpdateFileProvider; also the installed version name.
 */
public class APKVersionCodeUtils {
    private Activity mContext;
    private String mApkUrl;
    private String mApkName;

    public APKVersionCodeUtils(Activity context, String apkUrl, String apkName) {
        mContext = context;
        mApkUrl = apkUrl;
        mApkName = apkName;
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void showNoticeDialog() {
        new AlertDialog.Builder(mContext).setTitle("软件更新").setMessage("发现新版本，是否立即更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                })
                .setNegativeButton("以后再说", null).show();
    }

    private void download() {
        final ProgressDialog progress = DialogUtils.getProgressDialog(mContext, "正在下载更新…");
        progress.show();
        final File apk = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mApkName);
        new Thread() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    done = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = done;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (ok) {
                            install(apk);
                        } else {
                            ToastUtils.showShort("下载失败");
                        }
                    }
                });
            }
        }.start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UpdateFileProvider.getUriForFile(mContext, mContext.getPackageName() + ".updatefileprovider", apk),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
