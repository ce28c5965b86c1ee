package com.renvonia.ivtftble.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtil {

    public static void checkDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // Also creates missing parents; the result of mkdirs is ignored.
            dir.mkdirs();
        }
    }

    public static boolean checkFile(String path) {
        return new File(path).exists();
    }

    public static boolean deleteSingleFile(String path) {
        File file = new File(path);
        // False for a directory or a missing path as well as a failed delete.
        return file.isFile() && file.delete();
    }

    /**
     * Moves from to to; an existing target is replaced only when overwrite is set.
     */
    public static boolean renameFile(String from, String to, boolean overwrite) {
        File target = new File(to);
        if (target.exists()) {
            if (!overwrite) {
                return false;
            }
            // The delete result is not checked; if the target remains, renameTo reports false.
            target.delete();
        }
        // renameTo returns false rather than throwing when the move fails.
        return new File(from).renameTo(target);
    }

    /**
     * Names of the files in dir, sorted; empty when dir cannot be listed.
     */
    public static List<String> getFilesAllName(String dir) {
        List<String> names = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        // Plain string order, so "run10" sorts before "run2".
        Collections.sort(names);
        return names;
    }
}
