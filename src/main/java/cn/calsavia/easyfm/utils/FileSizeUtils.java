/*
 * Measures a file or a directory tree in bytes and converts the total to a two-decimal number in a
 * chosen unit, or to a short labelled string. Both public entry points send a path through
 * getDirectorySize or getFileLength and then through convertSize or formatSize. Divisors are
 * powers of 1024.
 */
package cn.calsavia.easyfm.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtils {
    /**
     * 获取指定文件大小
     *
     * @param path 文件路径
     * @param unit 单位 1byte 2kb 3mb 4gb
     */
    public static double getFileSize(String path, int unit) {
        File file = new File(path);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
            } else {
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return convertSize(blockSize, unit);
    }

    /**
     * This works like getFileSize but returns text, for example "1.50M" for 1572864 bytes.
     */
    public static String getFormattedFileSize(String path) {
        File file = new File(path);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
            } else {
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatSize(blockSize);
    }

    /**
     * 获取文件指定文件的大小
     *
     * @throws IOException
     */
    private static long getFileLength(File file) throws IOException {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                // The size is the stream's available() count, not File.length(). The stream is
                // closed in the finally block even if that call throws.
                fis = new FileInputStream(file);
                size = fis.available();
            } finally {
                if (fis != null) fis.close();
            }
        } else {
            // A missing path is created as an empty file and reported as 0 bytes.
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 获取文件夹大小
     *
     * @param file File类型
     * @return 大小
     * @throws IOException
     */
    public static long getDirectorySize(File file) throws IOException {
        // Recurses into subdirectories and adds up every regular file's length, so the total
        // includes all nested files.
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // 如果下面还有文件夹
            if (fileList[i].isDirectory()) {
                size = size + getDirectorySize(fileList[i]);
            } else {
                size = size + getFileLength(fileList[i]);
            }
        }
        return size;
    }


    private static final int UNIT_BYTE = 1;
    private static final int UNIT_KB = 2;
    private static final int UNIT_MB = 3;
    private static final int UNIT_GB = 4;

    /**
     * 转换文件大小
     */
    public static String formatSize(long fileSize) {
        // The pattern uses the default locale's separators and always shows two decimals. The
        // thresholds pick the largest unit below 1024: 512 gives "512.00B" and 1536 gives "1.50K".
        // Exactly 0 keeps "0B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if (fileSize == 0) {
            // 保持默认值0B
        } else if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "K";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 转换文件大小
     */
    public static double convertSize(long fileSize, int unit) {
        // Locale.ROOT forces '.' as the decimal separator so Double.parseDouble can read the
        // formatted text back. The format step rounds to two decimals, so 1536 bytes in unit 2
        // gives 1.5 and 512 in unit 2 gives ".50", which parses as 0.5.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        switch (unit) {
            case UNIT_BYTE:
                //byte
                return Double.parseDouble(df.format((double) fileSize));
            case UNIT_KB:
                //kb
                return Double.parseDouble(df.format((double) fileSize / 1024));
            case UNIT_MB:
                //mb
                return Double.parseDouble(df.format((double) fileSize / 1048576));
            case UNIT_GB:
                //gb
                return Double.parseDouble(df.format((double) fileSize / 1073741824));
            default:
                return 0;
        }
    }

}
