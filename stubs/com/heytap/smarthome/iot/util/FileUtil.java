// Stand-in for the smart-home IoT SDK's FileUtil: where language packs are kept (under the files folder of
// the context given to UiUtil.init), MD5 of a file, copy, delete, gunzip and reading a stream to text.
package com.heytap.smarthome.iot.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

public final class FileUtil {
    public static final String FILE_LANGUAGE_NAME = "language.json";
    private static final String LANGUAGE_DIR = "iot_language";

    private FileUtil() {
    }

    public static String getLanguagePath(String region, String language) {
        Context context = UiUtil.getContext();
        File base = context == null ? new File(LANGUAGE_DIR) : new File(context.getFilesDir(), LANGUAGE_DIR);
        return new File(new File(base, String.valueOf(region)), String.valueOf(language)).getAbsolutePath();
    }

    public static String getFinalFilePath(String dirPath, String fileName) {
        return new File(dirPath, fileName).getAbsolutePath();
    }

    public static String generateMD5(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return DigestUtil.hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static boolean createDir(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static boolean copyFileToDir(File source, File target) {
        if (source == null || !source.isFile() || target == null) {
            return false;
        }
        createDir(target.getParentFile());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unpacks a gzip file into a file beside it and returns that file.
     */
    public static File unGZipFile(File gzipFile) throws IOException {
        File target = new File(gzipFile.getParentFile(), gzipFile.getName() + ".unzip");
        try (InputStream in = new GZIPInputStream(new FileInputStream(gzipFile));
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
        return target;
    }

    public static String readInputStream(InputStream in) throws IOException {
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            copy(input, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
