/*
 * Holds app-wide constants and two static helpers. The constants are storage paths under the
 * external storage root, the transfer code length, port bounds, the socket connect timeout and the
 * sender's reply codes. One helper resolves a content URI to a file path through MediaStore; the
 * other is an inclusive range check.
 */
package com.belrelix.p2pfilesharing.common;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class Common {
    /**
     * Length of the transfer code: DiscoverPeersActivity enables its OK button only when the typed
     * text has exactly this many characters.
     */
    public static final int NDIGITS = 5;
    public static final String COMMON_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FileTransfer/";

    public static final String SAVED_FILE_TRANSFER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FileTransfer/FileTransfer.json";

    public static final String SAVED_DOWNLOADS_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FileTransfer/Downloads.json";

    public static String DEFAULT_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FileTransfer/";

    public static int MIN_PORT = 1025;

    public static int MAX_PORT = 65535;

    public static String DUMMY_DIGITS = "DUMMY";

    /**
     * Connect timeout in milliseconds, passed to Socket.connect by FileReceiveThread.
     */
    public static int TIMEOUT = 500;

    /**
     * Reply byte meaning the sender accepted the code; FileReceiveThread treats any other value,
     * including -1 at end of stream, as a wrong code.
     */
    public static int OK_CODE = 1;

    public static int CANCEL_CODE = 2;

    public static String getRealPath(Context context, Uri contentUri) {
        String [] proj = {MediaStore.Images.Media.DATA};
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        // Only the DATA column of the first row the query returns is read, and loadInBackground
        // runs the query synchronously on the calling thread.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String realPath = cursor.getString(column_index);
        cursor.close();
        return realPath;
    }

    /**
     * Both ends are inclusive, so isInRange(1025, 2000, 1025) is true; an inverted range (min >
     * max) rejects every number.
     */
    public static boolean isInRange(int min, int max, int number)
    {
        if(min > max)
            return false;
        else if(number < min)
            return false;
        else if(number > max)
            return false;
        else
            return true;
    }
}
