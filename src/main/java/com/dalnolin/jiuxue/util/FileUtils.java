/*
 * Walks folder trees recursively with File.listFiles. deleteFile and deleteDir call each other so
 * that a folder is emptied before it is removed. getSize adds up the length of every file below a
 * folder.
 */
package com.dalnolin.jiuxue.util;

import java.io.File;

/**
 * Sizes and deletion of files and folder trees.
 */
public final class FileUtils {

    /**
     * Deletes everything inside dir and keeps dir itself; a null or missing dir is left alone.
     */
    public static void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds; true when it is gone.
     */
    public static boolean deleteFile(File file) {
        // The folder is emptied first because File.delete fails on a folder that still holds
        // files. For a plain file, listFiles returns null and this step does nothing.
        deleteDir(file);
        return file.delete();
    }

    /**
     * The bytes of a file, or of all files under a folder; 0 for null.
     */
    public static long getSize(File file) {
        if (file == null) {
            return 0;
        }
        // listFiles is null for a plain file, so its length is returned. For example, a folder
        // holding files of 10 and 20 bytes gives 30.
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getSize(child);
        }
        return size;
    }
}
