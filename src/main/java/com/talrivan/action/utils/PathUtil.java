/*
 * Finds and creates app folders on external storage. Two roots, lxaction and com.talrivan.action,
 * each sit directly under the storage directory. Each subfolder getter first calls its root
 * getter, then appends a name and creates that one level. An empty string means failure at any
 * level and is passed upward. getSdCardPathExternal falls back to mount points read from
 * /etc/vold.fstab when external storage is not mounted.
 */
package com.talrivan.action.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * APP外部存储路径
 */
public class PathUtil {

    public static final String FOLDER_APP = "lxaction";
    public static final String FOLDER_IMAGE = "image";
    public static final String FOLDER_VOICE = "voice";
    public static final String FOLDER_VIDEO = "video";
    public static final String FOLDER_TEMP = "temp";
    public static final String FOLDER_THUMB = "thumbnail";
    public static final String FOLDER_ACTION_IMAGE = "action_image";
    public static final String IMAGE_CACHE = "image-cache";

    public static final String NEW_FOLDER_APP = "com.talrivan.action";

    //获取Sdcard状态
    public static boolean isExitsSdcard() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    //获取Sdcard路径
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    //获取APP目录
    public static String getFolderPathOfAPP() {
        // mkdir creates only this last level, so the storage directory must already exist. An
        // existing folder is returned as it is, and a folder that cannot be created yields "".
        String path = getSdcardPath()+"/"+FOLDER_APP+"/";
        File file = new File(path);
        if (!file.exists() && !file.mkdir())
            path = "";
        return path;
    }

    //获取新的Appsdcard目录
    public static String getTalriVanFolder() {
        String path = getSdcardPath()+"/"+NEW_FOLDER_APP+"/";
        File file = new File(path);
        if (!file.exists() && !file.mkdir())
            path = "";
        return path;
    }

    //获取图片目录
    public static String getFolderPathOfImage() {
        String path = getFolderPathOfAPP();
        // An empty root stays empty. Callers must check for "" before appending file names.
        if (path.equals(""))
            path = "";
        else {
            path = path + FOLDER_IMAGE + "/";
            File file = new File(path);
            if (!file.exists() && !file.mkdir())
                path = "";
        }
        return path;
    }

    public static String getFolderImage() {
        String path = getTalriVanFolder();
        if (path.equals(""))
            path = "";
        else {
            // The root already ends in "/", so the path gets a doubled slash such as
            // <storage>/com.talrivan.action//image/. java.io.File collapses repeated separators
            // when it resolves the path.
            path = path + "/";
            path = path + FOLDER_IMAGE + "/";
            File file = new File(path);
            if (!file.exists() && !file.mkdir())
                path = "";
        }
        return path;
    }

    //获取声音目录
    public static String getFolderPathOfVoice() {
        String path = getFolderPathOfAPP();
        if (path.equals(""))
            path = "";
        else {
            path = path + FOLDER_VOICE + "/";
            File file = new File(path);
            if (!file.exists() && !file.mkdir())
                path = "";
        }
        return path;
    }

    //获取录像目录
    public static String getFolderPathOfVideo() {
        String path = getFolderPathOfAPP();
        if (path.equals(""))
            path = "";
        else {
            path = path + FOLDER_VIDEO + "/";
            File file = new File(path);
            if (!file.exists() && !file.mkdir())
                path = "";
        }
        return path;
    }

    //获取缩略图目录
    public static String getFolderPathOfThumb() {
        String path = getFolderPathOfAPP();
        if (path.equals(""))
            path = "";
        else {
            path = path + FOLDER_THUMB + "/";
            File file = new File(path);
            if (!file.exists() && !file.mkdir())
                path = "";
        }
        return path;
    }

    //获取Temp目录
    public static String getFolderPathOfTemp() {
        String path = getFolderPathOfAPP();
        if (path.equals(""))
            path = "";
        else {
            path = path + FOLDER_TEMP + "/";
            File file = new File(path);
            if (!file.exists() && !file.mkdir())
                path = "";
        }
        return path;
    }

    /**
     * 轻娱微动存储的图片目录
     */
    public static String getFolderPathOfActionImage() {
        String path = getFolderPathOfAPP();
        if (path.equals(""))
            path = "";
        else {
            path = path + FOLDER_ACTION_IMAGE + "/";
            File file = new File(path);
            if (!file.exists() && !file.mkdir())
                path = "";
        }
        return path;
    }


    /**
     * Get the external storage path, or a writable mount point from vold.fstab
     * when external storage is not mounted.
     *
     * @return The path, or an empty string if none was found
     */
    public static String getSdCardPathExternal() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Unlike the folder getters, this returns the absolute path without a trailing slash.
            File sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            String path = sdCardFile.getAbsolutePath();
            return path;
        } else {
            File mydir = null;
            String path = "";
            ArrayList<String> zList = getDevMountList();
            // Every candidate is visited, and path is overwritten by each one that is a writable
            // directory. The result reflects the last such candidate: its path if its probe
            // succeeded, otherwise "". Candidates failing isDirectory or canWrite leave path
            // untouched.
            for (String fileName : zList) {
                File file = new File(fileName);
                if (file.isDirectory() && file.canWrite()) {
                    path = file.getAbsolutePath();
                    // The timestamp makes the probe folder's name unique to the second, so an
                    // existing folder is not mistaken for a successful create.
                    String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());

                    // 通过创建临时目录检查是否可写
                    File testWritable = new File(path, "test_" + timeStamp);
                    // A probe that can be created proves the mount is writable. It is removed
                    // straight away.
                    if (testWritable.mkdirs()) {
                        testWritable.delete();
                    } else {
                        path = "";
                    }

                }
            }
            if (!path.equals("")) {
                mydir = new File(path);
            }

            if (mydir != null) {
                path = mydir.getAbsolutePath();
            }
            return path;
        }

    }

    private static ArrayList<String> getDevMountList() {
        // A missing or unreadable file is caught as an IOException. The builder stays empty, so
        // the returned list is empty.
        File file = new File("/etc/vold.fstab");
        StringBuilder strBuilder = new StringBuilder("");

        //将文件读入流
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int temp;
            while ((temp = in.read()) != -1) {
                // Each byte is cast to a char one by one, so only single-byte text is read as
                // written.
                strBuilder.append((char) temp);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Splitting is only on single spaces, so line breaks and tabs stay inside tokens. That is
        // why the match below uses contains rather than equals.
        String[] toSearch = strBuilder.toString().split(" ");

        ArrayList<String> out = new ArrayList<String>();
        //检查有这个字符串的行，里面存着sdcard的信息
        for (int i = 0; i < toSearch.length; i++) {
            // The token two places after a dev_mount token is taken as a mount point, and only if
            // that path exists. The bound check keeps i + 2 inside the array.
            if (toSearch[i].contains("dev_mount") && i + 2 < toSearch.length) {
                if (new File(toSearch[i + 2]).exists()) {
                    out.add(toSearch[i + 2]);
                }
            }
        }

        return out;


    }

}
