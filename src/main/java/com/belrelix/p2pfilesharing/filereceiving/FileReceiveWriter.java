/*
 * Writes a list of FileReceive records as JSON to the path given as the task's first argument, on
 * a background thread through AsyncTask.
 */
package com.belrelix.p2pfilesharing.filereceiving;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Task for writing list of received files to file.
 */
public class FileReceiveWriter extends AsyncTask<String, Void, Void>
{
    Activity mActivity;
    ArrayList<FileReceive> mList;
    Gson mGson;

    public FileReceiveWriter(Activity activity, ArrayList<FileReceive> list)
    {
        mActivity = activity;
        mList = list;
        mGson = new GsonBuilder().create();
    }

    @Override
    protected Void doInBackground(String... params)
    {
        // A null list writes nothing, and any earlier file stays as it was.
        if (mList != null)
        {
            String savePath = params[0];

            try
            {
                File file = new File(savePath);
                // Append is false, so the file is truncated and afterwards holds only this list.
                OutputStreamWriter streamWriter =
                        new OutputStreamWriter(new FileOutputStream(file, false));
                BufferedWriter writer = new BufferedWriter(streamWriter);

                // Gson writes through the buffer, and close flushes it to the file. Any exception
                // ends the task with nothing reported.
                mGson.toJson(mList, writer);
                writer.close();
            }
            catch (Exception e) { }
        }

        return null;
    }
}
