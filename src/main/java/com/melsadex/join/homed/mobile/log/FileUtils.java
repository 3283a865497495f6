/*
 * Small file helpers. exists2 reports whether a path exists and turns any exception from building
 * the File into false. openInputStream uses exists2 as a guard before opening the file for
 * reading, and returns null instead of throwing on each failure path.
 */
package com.melsadex.join.homed.mobile.log;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 用于实现文件相关操作的自定义类
 */
public class FileUtils {

    // a tag that use for log
    private static String logTag = "FileUtils";

    /**
     * 判断一个文件是否存在
     *
     * @return 文件存在则返回true
     */
    public static boolean exists2(String filePath) {
        boolean result;
        try {
            File file = new File(filePath);
            result = file.exists();
        } catch (Exception ex) {
            return false;
        }

        if (result) {
            return true;
        }

        return false;
    }

    /**
     * 用于将一个文件转换成FileInputStream
     */
    public static FileInputStream openInputStream(String filePath) {
        // Callers must null-check the result and close the returned stream themselves. If the file
        // disappears between the existence check and the open, the FileNotFoundException branch
        // handles it.
        try {
            if (!exists2(filePath))
                return null;
            File file = new File(filePath);

            return new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Log.d(logTag, "FileNotFoundException" + ex.getMessage());
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(logTag, "Exception" + ex.getMessage());
            return null;
        }
    }

}
