/*
 * Compares version.xml in the external update folder with the installed versionCode; when newer it
 * asks the user, downloads the named package on a background thread with Utils.download and opens
 * the system installer through the app's FileProvider.
 */
package com.alroria.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.alroria.base.MyApplication;

import org.w3c.dom.Document;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 读取下载的version.xml（version版本号，name版本名，url安装包文件名），有新版本时提示下载安装
 */
public class UpdateManager {
    private static final String UPDATE_DIR = "/smartcity/update/";
    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * Throws if the file is missing or unparsable, if a version, name or url element is absent, or
     * if version is not an integer; showMsg controls only the up-to-date message.
     */
    public void checkUpdate(boolean showMsg) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory() + UPDATE_DIR + "version.xml");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        int version = Integer.parseInt(doc.getElementsByTagName("version").item(0).getTextContent().trim());
        String name = doc.getElementsByTagName("name").item(0).getTextContent().trim();
        String apk = doc.getElementsByTagName("url").item(0).getTextContent().trim();
        // For example version 12 against an installed 11 shows the dialog; equal versions count as
        // up to date.
        if (version > MyApplication.versionCode) {
            showNoticeDialog(name, apk);
        } else if (showMsg) {
            Utils.showMsg(mContext, "已经是最新版本");
        }
    }

    private void showNoticeDialog(String name, final String apk) {
        new AlertDialog.Builder(mContext)
                .setTitle("软件更新")
                .setMessage("发现新版本" + name + "，是否下载更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download blocks on network I/O, so it runs off the main thread;
                        // Utils.download with type update writes to the same update folder this
                        // path reads.
                        new Thread() {
                            public void run() {
                                if (Utils.download("update", apk)) {
                                    installApk(new File(Environment.getExternalStorageDirectory() + UPDATE_DIR + apk));
                                }
                            }
                        }.start();
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus .fileprovider, which must match a provider
        // declared in the manifest; the read grant lets the installer open the content URI.
        intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // NEW_TASK lets the start work from a non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
