/*
 * Reads and writes whole files as UTF-8 text, logging any IOException and returning an empty
 * string or false instead of throwing. The two-part forms join dir and name by plain
 * concatenation, so dir needs a trailing separator: "/data/" plus "a.txt" opens /data/a.txt.
 */
package com.rz.gms.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * @description：文件读写
 **/
public class FileUtil {

    /**
     * @return 文件内容，读取失败时为空字符串
     */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("FileUtil", "readFile: " + e);
            return "";
        }
    }

    public static String readFile(String dir, String name) {
        return readFile(new File(dir + name));
    }

    public static boolean writeFile(String dir, String name, String content) {
        try {
            // Creates the file or overwrites an existing one; a missing parent directory fails and
            // returns false.
            Files.write(new File(dir + name).toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.e("FileUtil", "writeFile: " + e);
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
