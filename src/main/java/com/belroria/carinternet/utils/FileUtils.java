package com.belroria.carinternet.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    /*故障码文件：res/raw 下的文本，每行“故障码\t说明”*/
    private static final String TROUBLE_CODE_RAW = "data2";

    /**
     * 外部存储根目录
     */
    public static String getSDcardRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 外部存储是否可读写
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * 创建目录(含上级目录)
     */
    public static boolean makeDir(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 创建目录；hide为true时在目录中放.nomedia，使媒体库不扫描其中的文件
     */
    public static boolean hintDirectory(String path, boolean hide) {
        if (!makeDir(path)) {
            return false;
        }
        if (hide) {
            File noMedia = new File(path, ".nomedia");
            try {
                if (!noMedia.exists()) {
                    noMedia.createNewFile();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "hintDirectory: " + path, e);
            }
        }
        return true;
    }

    /**
     * 删除文件或目录，不抛出异常
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                deleteDirectory(file);
                return !file.exists();
            }
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除目录及其中所有内容
     */
    public static void deleteDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        directory.delete();
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(srcFile);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 读出整个文件，读不到时返回空数组
     */
    public static byte[] toByteArray(String path) {
        if (!isExist(path)) {
            return new byte[0];
        }
        try {
            InputStream in = new FileInputStream(path);
            try {
                return IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            MyLog.e(TAG, "toByteArray: " + path, e);
            return new byte[0];
        }
    }

    /**
     * 读取故障码文件的所有非空行
     */
    public static String[] readTxt(Context context) {
        List<String> lines = new ArrayList<String>();
        int id = context.getResources().getIdentifier(TROUBLE_CODE_RAW, "raw", context.getPackageName());
        if (id == 0) {
            MyLog.e(TAG, "raw/" + TROUBLE_CODE_RAW + " not found");
            return new String[0];
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(id), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        lines.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            MyLog.e(TAG, "readTxt", e);
        }
        return lines.toArray(new String[lines.size()]);
    }
}
