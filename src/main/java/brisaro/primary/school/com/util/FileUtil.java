/*
 * File helpers: recursive deletion of a folder tree, and an existence check.
 */
package brisaro.primary.school.com.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 删除文件夹及其中的所有文件
     */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children go first because a folder must be empty to be deleted. Their results are
        // ignored, so the return value only reflects the top entry.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
