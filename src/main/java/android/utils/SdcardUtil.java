/*
 * Reports and frees storage space. Free space on external storage is measured in whole megabytes.
 * When it falls to or below a requested amount, the largest top-level entries of external storage
 * and several log and recording folders are logged with readable sizes. clearSpace deletes the
 * wake-up audio dump folder, older numbered rotations of three log families and packet captures
 * under /data/log. Sizes come from a recursive walk that opens each file to read its length, and
 * anything missing or that cannot be opened counts as 0.
 */
package android.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Logger;

public class SdcardUtil {

    /**
     * Pairs an entry's absolute path with its size in bytes, as filled in by
     * getSdcardFileSizeList.
     */
    public static class FileSizeInfo {
        String  fileName;

        long    fileSize;

        public FileSizeInfo(String name, long size) {
            this.fileName = name;
            this.fileSize = size;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

    }

    private static final Logger LOGGER = Logger.getLogger(SdcardUtil.class.getName());

    /**
     * Built once when the class loads, from the external storage path at that moment.
     */
    private static final String WAKEUP_AUDIO_FOLDER = Environment.getExternalStorageDirectory()
            .getPath() + "/.nemo/wakeupDump/";

    /*
     * test Available size on SDCARD
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableSizeByMB() {

        long sdAvailSize = 0;
        // according SDK version to get the Available size on SDCARD
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // for android 4.3+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Integer division truncates to whole megabytes: 1,572,864,000 free bytes give 1500.
            sdAvailSize = stat.getAvailableBytes() / (1024 * 1024);
        } else {
            // Both values are cast to long before multiplying, so a large volume cannot overflow
            // int arithmetic.
            sdAvailSize = (long) stat.getAvailableBlocks()
                    * (long) stat.getBlockSize()
                    / (1024 * 1024);
        }

        LOGGER.info("SdcardUtil, AvailableBlocks:" + stat.getAvailableBlocks()
                + ", BlockSize:" + stat.getBlockSize() + ", Availble disc space " + sdAvailSize
                + " Mb");
        return sdAvailSize;
    }

    /*
     * test Available size on SDCARD
     */
    public static boolean hasEnoughSizeByMB(long needSize) {
        boolean ret = true;
        long available = getAvailableSizeByMB();
        // Equal counts as not enough: 100 MB free with needSize 100 returns false. The largest
        // files are logged only on this path.
        if (available <= needSize) {
            ret = false;
            printTopLargeFiles();
        }
        return ret;
    }

    public static void clearSpace() {
        LOGGER.info("SdcardUtil, clearSpace is called.");
        // The wake-up dump folder goes first and is removed whole, including the folder itself.
        File folder = new File(WAKEUP_AUDIO_FOLDER);
        if (folder.exists()) {
            recursionDeleteFile(folder);
        }

        // remove log to free some space
        File logFolder = new File("/data/log");
        // Each log pass allows for a missing folder and a null listing, and matches files by name
        // only.
        if (logFolder.exists()) {
            File[] subflist = logFolder.listFiles();
            if (subflist != null) {
                for (int i = 0; i < subflist.length; i++) {
                    String name = subflist[i].getName();
                    // contains matches anywhere in the name and replace strips every occurrence.
                    // "logcat_full.log.12" parses to 12 and is deleted, while rotations numbered
                    // 10 or less are kept.
                    if (name.contains("logcat_full.log.")) {
                        // The part left after removing the prefix must be a number. Otherwise
                        // the file is kept.
                        int nameIndex;
                        try {
                            nameIndex = Integer.parseInt(name.replace("logcat_full.log.", ""));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        if (nameIndex > 10) {
                            LOGGER.info("SdcardUtil, clearSpace filename:" + name);
                            subflist[i].delete();
                        }
                    }
                }
            }
        }

        logFolder = new File("/data/log/ducati");
        if (logFolder.exists()) {
            File[] subflist = logFolder.listFiles();
            if (subflist != null) {
                for (int i = 0; i < subflist.length; i++) {
                    String name = subflist[i].getName();
                    if (name.contains("ducati.log.")) {
                        int nameIndex;
                        try {
                            nameIndex = Integer.parseInt(name.replace("ducati.log.", ""));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        // Keeps rotations numbered 3 or less for this family; "ducati.log.4" is
                        // removed.
                        if (nameIndex > 3) {
                            LOGGER.info("SdcardUtil, clearSpace filename:" + name);
                            subflist[i].delete();
                        }
                    }
                }
            }
        }

        logFolder = new File("/data/log/kernel");
        if (logFolder.exists()) {
            File[] subflist = logFolder.listFiles();
            if (subflist != null) {
                for (int i = 0; i < subflist.length; i++) {
                    String name = subflist[i].getName();
                    if (name.contains("kernel.log.")) {
                        int nameIndex;
                        try {
                            nameIndex = Integer.parseInt(name.replace("kernel.log.", ""));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        // Same rule for kernel logs: rotations numbered 3 or less survive.
                        if (nameIndex > 3) {
                            LOGGER.info("SdcardUtil, clearSpace filename:" + name);
                            subflist[i].delete();
                        }
                    }
                }
            }
        }

        logFolder = new File("/data/log/");
        if (logFolder.exists()) {
            File[] subflist = logFolder.listFiles();
            if (subflist != null) {
                for (int i = 0; i < subflist.length; i++) {
                    String name = subflist[i].getName();
                    // Any entry whose name contains ".pcap" is deleted, with no number check. This
                    // pass looks only at /data/log itself, not at its subfolders.
                    if (name.contains(".pcap")) {
                        LOGGER.info("SdcardUtil, clearSpace filename:" + name);
                        subflist[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Called only from hasEnoughSizeByMB when space runs short; it logs sizes and deletes nothing.
     */
    private static void printTopLargeFiles() {
        // List top 5 files max
        LOGGER.info("SdcardUtil files that using more space:");
        final int TOPNUM = 5;
        ArrayList<FileSizeInfo> fileInos = getSdcardFileSizeList();
        if (fileInos != null) {
            int arraySize = fileInos.size();
            // Prints at most five entries; with 3 entries, all three are printed.
            int size = arraySize > TOPNUM ? TOPNUM : arraySize;
            for (int i = 0; i < size; i++) {
                LOGGER.info("file:" + fileInos.get(i).getFileName() + ",  size:"
                        + foramtFileSize(fileInos.get(i).getFileSize()));
            }
        }

        String log = "/data/log";
        // A missing folder sizes as 0, so these lines are logged even when the path does not
        // exist.
        LOGGER.info("file:" + log + ",  size:" + foramtFileSize(getFileOrDirectorySize(log)));

        log = "/data/log/kernel";
        LOGGER.info("file:" + log + ",  size:" + foramtFileSize(getFileOrDirectorySize(log)));

        log = "/data/log/ducati";
        LOGGER.info("file:" + log + ",  size:" + foramtFileSize(getFileOrDirectorySize(log)));

        // recording video
        String videoPath = Environment.getExternalStorageDirectory().getPath() + "/.nemo/recording";
        // This folder sits inside .nemo on external storage, so its size is also counted in that
        // top-level entry's total above.
        LOGGER.info("file:" + videoPath + ",  size:" + foramtFileSize(getFileOrDirectorySize(videoPath)));
    }

    private static String foramtFileSize(long fileSize) {
        // The pattern always gives two decimals, so 1536 becomes "1.50KB". Sizes of 1073741824
        // bytes or more are given in GB.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Thresholds are powers of 1024: below 1024 the size is shown in bytes, below 1048576 in
        // KB, below 1073741824 in MB.
        if (fileSize < 1024) {
            // The integer part is optional in the pattern, so 0 bytes gives ".00B" and 512 gives
            // "512.00B".
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static ArrayList<FileSizeInfo> getSdcardFileSizeList() {
        // Stays null when the external storage root cannot be listed; printTopLargeFiles checks
        // for that.
        ArrayList<FileSizeInfo> result = null;
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(sdcardPath);
        File[] subflist = file.listFiles();
        if (subflist != null) {
            result = new ArrayList<FileSizeInfo>();
            for (int i = 0; i < subflist.length; i++) {
                String name = subflist[i].getAbsolutePath();
                // Each top-level entry is sized in full, so a large folder is walked recursively
                // here.
                long size = getFileOrDirectorySize(name);
                FileSizeInfo fInfo = new FileSizeInfo(name, size);
                result.add(fInfo);
            }

            // largest first
            Collections.sort(result, new Comparator<FileSizeInfo>() {
                @Override
                public int compare(FileSizeInfo lhs, FileSizeInfo rhs) {
                    // The arguments are swapped to sort in descending order, and Long.compare
                    // avoids the overflow that subtracting sizes could cause.
                    return Long.compare(rhs.getFileSize(), lhs.getFileSize());
                }

            });
        }
        return result;
    }

    public static long getFileOrDirectorySize(String filePath) {
        File file = new File(filePath);
        long size = 0;
        // Anything that is not a directory, including a missing path, goes to getFileSize, which
        // returns 0 when the file does not exist.
        if (file.isDirectory()) {
            size = getDirectorySize(file);
        } else {
            size = getFileSize(file);
        }
        return size;
    }

    public static long getFileSizeByMB(File file) {
        // Truncates, so a file of 300 MB plus 900 KB reports 300; files above 200 MB are also
        // logged.
        long sizeMB = getFileSize(file) / (1024 * 1024);
        if (sizeMB > 200) {
            LOGGER.info("file is more than 200MB, name:" + file.getAbsolutePath()
                    + file.getName() + ", size:" + sizeMB);
        }
        return sizeMB;
    }

    private static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fInputStream = null;
            try {
                fInputStream = new FileInputStream(file);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                if (fInputStream != null) {
                    // The length comes from the channel of an open stream. If the file cannot be
                    // opened, the stream stays null and the size stays 0.
                    size = fInputStream.getChannel().size();
                    fInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    private static long getDirectorySize(File file) {
        long size = 0;
        // listFiles returns null for a folder it cannot list, and such a folder adds nothing to
        // the total.
        File[] flist = file.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    // Subfolders recurse, so the result is the byte total of all files below this
                    // folder.
                    size = size + getDirectorySize(flist[i]);
                } else {
                    size = size + getFileSize(flist[i]);
                }
            }
        }
        return size;
    }

    /**
     * Delete folders and files in a recursive way.
     *
     * @param file Folder to be deleted
     */
    private static void recursionDeleteFile(File file){
        if(file.isFile()){
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // File.delete removes only empty folders, so an empty folder is deleted at once and
            // any other folder has its children deleted first.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

}
