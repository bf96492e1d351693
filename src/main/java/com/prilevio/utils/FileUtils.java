/*
 * Deletes files without throwing, and creates empty photo files in the picture directory under
 * external storage.
 */
package com.prilevio.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 删除文件，失败时不抛异常
     */
    public static boolean deleteFileNoThrow(String path) {
        try {
            File file = new File(path);
            // Returns false both for a missing file and for a failed delete.
            return file.exists() && file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 新建一个拍照用的图片文件，创建失败返回null
     */
    public static File genEditFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), Constant.PIC_STORE_PATH);
        // When the directory can't be created, no file can go into it, so null is returned.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Files are named by the current millisecond. Two calls in the same millisecond get the
        // same name, and createNewFile then returns false, which gives null.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            if (!file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
