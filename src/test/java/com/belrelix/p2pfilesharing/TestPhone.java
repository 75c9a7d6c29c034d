package com.belrelix.p2pfilesharing;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.belrelix.p2pfilesharing.common.Common;
import com.belrelix.p2pfilesharing.filereceiving.ReceiveFragment;
import com.belrelix.p2pfilesharing.fileuploading.FileStreamer;
import com.belrelix.p2pfilesharing.fileuploading.FileTransferFragment;
import com.belrelix.p2pfilesharing.help.SourceManager;
import com.belrelix.p2pfilesharing.setting.Setting;
import com.google.gson.Gson;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone gives the app and Robolectric does not: a new process at each start, a media store
 * that maps a picked file's Uri to its path, a sound that plays, and time for the app's threads.
 */
public final class TestPhone {
    private static final List<String> sMediaFiles = new ArrayList<>();

    /** No FileTransfer folder yet, and the app not running. */
    public static void reset() throws Exception {
        File folder = new File(Common.COMMON_DIRECTORY);
        if (folder.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(folder.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        restartProcess();
        sMediaFiles.clear();
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreProvider());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The app's list readers and writers finish before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The process ends, and with it the app's singletons. */
    public static void restartProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {FileStreamer.class, FileTransferFragment.class, ReceiveFragment.class}) {
            clear(type, "mInstance");
        }
        clear(Setting.class, "setting");
        SourceManager.numberOfDownloads = 0;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A file of random bytes beside the FileTransfer folder. */
    public static File makeFile(String name, int size) throws IOException {
        File file = new File(new File(Common.COMMON_DIRECTORY).getParentFile(), "Download/" + name);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** The content Uri a file picker answers with for this file. */
    public static Uri mediaUri(File file) {
        sMediaFiles.add(file.getPath());
        return ContentUris.withAppendedId(Uri.parse("content://media/external/file"), sMediaFiles.size() - 1);
    }

    public static void writeJson(String path, Object list) throws IOException {
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), new Gson().toJson(list).getBytes());
    }

    /** Runs the main thread's messages until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("waited ten seconds");
    }

    /** Connects to the app's server on this machine, as the other phone does. */
    public static Socket connect(int port) throws InterruptedException {
        for (int i = 0; i < 500; ++i) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                return socket;
            } catch (IOException e) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("nothing listens on " + port);
    }

    public static boolean isFree(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The phone's activity manager on Up: the parent screen comes to the front, this one closes. */
    @Implements(Activity.class)
    public static class ShadowUpActivity extends ShadowActivity {
        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            realActivity.startActivity(upIntent);
            realActivity.finish();
            return true;
        }
    }

    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {sMediaFiles.get((int) ContentUris.parseId(uri))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
