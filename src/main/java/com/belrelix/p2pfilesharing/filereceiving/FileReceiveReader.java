/*
 * Loads the saved list of received files from a JSON file and adds the entries whose files still
 * exist to a list shared with a ReceiveAdapter. doInBackground reads the file text off the main
 * thread. onPostExecute then parses it with Gson on the main thread, appends the surviving entries
 * and refreshes the adapter. Entries are added to whatever the list already holds.
 */
package com.belrelix.p2pfilesharing.filereceiving;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class FileReceiveReader extends AsyncTask<String, Void, String> {
    Activity mActivity;
    ReceiveAdapter mAdapter;
    ArrayList<FileReceive> mFileReceives;
    Gson mGson;

    public FileReceiveReader(Activity activity, ReceiveAdapter adapter, ArrayList<FileReceive> fileReceives)
    {
        mActivity = activity;
        mAdapter = adapter;
        mFileReceives = fileReceives;
        mGson = new GsonBuilder().create();
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder result = new StringBuilder();
        // The path is the first argument given to execute.
        String path = params[0];

        try
        {
            File file = new File(path);
            // A missing file yields an empty string, which onPostExecute skips, so the list is
            // simply left as it was.
            if(file.exists())
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line = "";
                try
                {
                    // Lines are joined with no separator, which the JSON parse does not need.
                    while((line = reader.readLine()) != null)
                        result.append(line);
                }
                finally
                {
                    reader.close();
                }
            }
        }
        catch (IOException e)
        {
            // Partial text is discarded so a half-read file is never parsed.
            result = new StringBuilder();
        }

        return  result.toString();
    }

    @Override
    protected void onPostExecute(String strJSON)
    {
        super.onPostExecute(strJSON);

        if(strJSON != null && !strJSON.isEmpty())
        {
            try
            {
                Type listType = new TypeToken<ArrayList<FileReceive>>(){}.getType();
                ArrayList<FileReceive> recvs = mGson.fromJson(strJSON, listType);
                Iterator<FileReceive> iter = recvs.iterator();
                FileReceive recv;
                while(iter.hasNext())
                {
                    recv = iter.next();
                    // Each file is looked up as folder plus "/" plus name. Entries whose files are
                    // gone are left out of the list but remain in the JSON file.
                    if(new File(recv.getFullPath() + "/" + recv.getFileName()).exists())
                        mFileReceives.add(recv);
                }
                mAdapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
                // Malformed JSON and other parse failures end here as a short toast instead of a
                // crash.
                Toast.makeText(mActivity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
