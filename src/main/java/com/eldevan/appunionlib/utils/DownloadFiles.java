/*
 * Builds file locations for downloaded APKs in the public Downloads directory and moves finished
 * files to their final name. getApkFile turns a URL into a file name through getApkFileName, then
 * places that name under Downloads through getDownloadFile, which creates the folder if it is
 * absent. renameFile overwrites any file already holding the target name.
 */
package com.eldevan.appunionlib.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.eldevan.appunionlib.EldeVanUnionLib;

import java.io.File;

public class DownloadFiles {

    /**
     * 重命名文件
     *
     * @param file    旧文件
     * @param newName 文件名
     * @return 新文件，如果为空表示重命名失败
     */
    public static File renameFile(File file, String newName) {
        if (file == null || !file.exists() || TextUtils.isEmpty(newName)) {
            return null;
        }
        // The target stays in the same parent directory; an existing file with that name is
        // deleted first so renameTo can take its place.
        File newFile = new File(file.getParent() + File.separator + newName);
        if (newFile.exists()) {
            newFile.delete();
        }
        boolean success = file.renameTo(newFile);
        if (success) {
            return newFile;
        }
        return null;
    }

    /**
     * 获取下载文件夹中的文件
     *
     * @param fileName 文件名
     * @return 文件
     */
    public static File getDownloadFile(String fileName) {
        File downloadFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadFileDir.exists() || !downloadFileDir.isDirectory()) {
            downloadFileDir.mkdirs();
        }
        return new File(downloadFileDir, fileName);
    }

    public static File getApkFile(String fileUrl) {
        String apkFileName = getApkFileName(fileUrl);
        return getDownloadFile(apkFileName);
    }

    public static String getApkFileName(String fileUrl) {
        String name;
        try {
            // Hashing the URL together with the package name gives the same name for the same URL
            // in this app; if the lookup or hashing throws, a random UUID is used instead, and
            // that name then differs on every call.
            String packageName = EldeVanUnionLib.getInstance().getApplication().getPackageName();
            name = Md5Util.md5(fileUrl + packageName);
        } catch (Exception e) {
            name = UnionUtils.generateUuid();
        }
        return name + ".apk";
    }
}
