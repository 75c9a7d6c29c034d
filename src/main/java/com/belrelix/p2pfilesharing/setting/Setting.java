/*
 * Holds the app's user settings in one shared instance that is built on first request and filled
 * from a JSON file in external storage. Callers get it through createInstance, read or change its
 * three values through the getters and setters, and write it back with saveSetting. Gson maps the
 * instance fields to and from the file.
 */
package com.belrelix.p2pfilesharing.setting;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Setting {

    /**
     * Both flags are left unset, so they start as false.
     */
    public static boolean DEFAULT_DISPLAY_SHARE_DIALOG;

    public static boolean DEFAULT_COPY_LINK;

    public static int DEFAULT_FRAME_SIZE = 1572864;

    public static int DEFAULT_PORT = 6969;

    /**
     * Resolved once when the class loads; createInstance reads from this path and SettingsActivity
     * saves to it.
     */
    public static String SETTING_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FileTransfer/Setting.json";

    private static Setting setting;

    /**
     * Only the first call reads the file. Later calls return the same object without reloading, so
     * values changed through the setters stay in memory until saved.
     */
    public static Setting createInstance() {
        if (setting == null) {
            setting = new Setting();
            setting.loadSetting(SETTING_PATH);
        }
        return setting;
    }

    /**
     * These initializers copy the static defaults when an instance is built, so a default changed
     * before the first instance exists is what that instance starts with.
     */
    private boolean mShareDialog = Setting.DEFAULT_DISPLAY_SHARE_DIALOG;

    private boolean mCopyClipboard = Setting.DEFAULT_COPY_LINK;

    private int mPort = DEFAULT_PORT;

    public boolean getShareDialog() {
        return mShareDialog;
    }

    public boolean getCopyClipboard() {
        return mCopyClipboard;
    }

    public int getPort() {
        return mPort;
    }

    public void setShareDialog(boolean isDisplay) {
        mShareDialog = isDisplay;
    }

    public void setCopyClipboard(boolean isDisplay) {
        mCopyClipboard = isDisplay;
    }

    public void setPort(int port) {
        mPort = port;
    }

    private Setting() {

    }

    /**
     * A missing, empty or damaged file leaves the current values unchanged. Fields are copied into
     * this object rather than replacing it, so anyone already holding the instance sees the loaded
     * values.
     */
    public void loadSetting(String filePath) {
        // Lines are joined without separators, which JSON tolerates because line breaks between
        // tokens are only whitespace.
        String builder = "";
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        try {
            String str;
            File file = new File(filePath);
            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                while ((str = reader.readLine()) != null) {
                    builder += str;
                }
                reader.close();
                // Gson builds a separate, temporary object through the no-argument constructor, so
                // keys missing from the file keep their field defaults. Static fields are neither
                // read nor written by Gson.
                Setting setting = gson.fromJson(builder, Setting.class);
                // These fields are assigned only after parsing succeeds. An IOException or a
                // parse error skips all of them, and so does an empty file, which parses to null.
                if (setting != null) {
                    this.mCopyClipboard = setting.mCopyClipboard;
                    this.mShareDialog = setting.mShareDialog;
                    this.mPort = setting.mPort;
                }
            }
        } catch (IOException | JsonParseException e) {

        }
    }

    public void saveSetting(String filePath) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        try {
            File file = new File(filePath);
            // Passing false truncates any existing file, so each save replaces the whole content.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,false)));
            gson.toJson(this, writer);
            writer.close();
        } catch (IOException e) {

        }
    }

}
