package android.utils;

import android.content.Context;
import android.log.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Support for working with a private cloud instead of the default one.
 *
 * The private cloud address is saved in a file; once we find an address in the
 * file we are working in private cloud mode. To exit that mode the saved cloud
 * address and its file are deleted.
 */
public class PrivateCloudUtils {

    // save string value in the file
    private static String mPrivateCloudAddress = "";

    // file to save our cloud address
    public static String PRIVATE_CLOUD_MODE_FILE = "";

    /**
     * set the path of the private cloud file and load the saved address.
     * should be called before any other call to this class
     */
    public static void init(Context ctx) {
        // The file sits in the app's internal files directory. Every other method reads this path,
        // so init must run first.
        PRIVATE_CLOUD_MODE_FILE = ctx.getFilesDir().getPath() + "/.nemo_private_cloud";
        // The address is loaded only here. After this the in-memory value, not the file, decides
        // the mode.
        mPrivateCloudAddress = readPrivateCloudFromFile();
    }

    /**
     * read the cloud address from pre-defined file
     */
    private static String readPrivateCloudFromFile() {
        // This stays empty when the file is absent or cannot be opened or read, which the class
        // treats as not being in private cloud mode.
        String addressFromFile = "";
        File cloudFile = new File(PRIVATE_CLOUD_MODE_FILE);

        if (cloudFile.exists()) {
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(cloudFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (inStream != null) {
                try {
                    byte[] inOutb = new byte[inStream.available()];
                    inStream.read(inOutb);
                    // The whole file content becomes the address, decoded with the platform
                    // default charset and not trimmed. Any trailing newline is kept as part of the
                    // address.
                    addressFromFile = new String(inOutb);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    StreamUtil.closeQuietly(inStream);
                }
            }
        }
        L.i("cloud address read from file is: " + addressFromFile);
        return addressFromFile;
    }

    /**
     * create and update the cloud file, if the file is not exist, we create
     * one. if exist, update the file
     */
    private static void createOrUpdatePrivateCloudFile(String privateCloudAddress) {
        File cloudFile = new File(PRIVATE_CLOUD_MODE_FILE);
        try {
            // createNewFile leaves an existing file alone. The FileOutputStream below truncates
            // it, so the file holds only the new address.
            cloudFile.createNewFile();
            L.i("updatePrivateCloudFile, create file: " + PRIVATE_CLOUD_MODE_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // write the private cloud address into the file
        FileOutputStream outStream = null;
        try {
            // Write failures are only printed. setPrivateCloudAddress still updates the in-memory
            // address, so memory and file can differ until the next init.
            outStream = new FileOutputStream(cloudFile);
            outStream.write(privateCloudAddress.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                StreamUtil.closeQuietly(outStream);
            }
        }
    }

    private static void deletePrivateCloudFile() {
        File cloudFile = new File(PRIVATE_CLOUD_MODE_FILE);
        if (cloudFile.exists()) {
            cloudFile.delete();
        }
    }

    /**
     * whether we are working in the private cloud mode
     */
    public static boolean isPrivateCloudMode() {
        // The mode depends only on a non-empty address. Setting "" writes an empty file and turns
        // the mode off, and after a restart the file reads back the same way.
        return !mPrivateCloudAddress.isEmpty();
    }

    /**
     * get our private cloud address
     */
    public static String getPrivateCloudAddress() {
        return mPrivateCloudAddress;
    }

    /**
     * set the private cloud address, update the cloud file
     */
    public static void setPrivateCloudAddress(String mPrivateCloudAddress) {
        createOrUpdatePrivateCloudFile(mPrivateCloudAddress);
        PrivateCloudUtils.mPrivateCloudAddress = mPrivateCloudAddress;
    }

    /**
     * clear the cloud address here, delete the cloud file
     */
    public static void deletePrivateCloudAddress() {
        // If the delete does not succeed, the next init reloads the old address from the file.
        deletePrivateCloudFile();
        mPrivateCloudAddress = "";
    }

}
