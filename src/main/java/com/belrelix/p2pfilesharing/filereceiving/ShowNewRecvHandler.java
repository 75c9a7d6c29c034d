/*
 * Adds each FileReceive sent to it to the shared downloads list, raises the global download count
 * and refreshes the adapter. This runs on the thread whose looper the handler was created with.
 */
package com.belrelix.p2pfilesharing.filereceiving;

import android.os.Handler;
import android.os.Message;

import com.belrelix.p2pfilesharing.help.SourceManager;

import java.util.ArrayList;

/**
 * GUI thread handler for adding a new file receive to file receive list.
 */
public class ShowNewRecvHandler extends Handler
{
    private ArrayList<FileReceive> mDownloads;
    private ReceiveAdapter mAdapter;

    public ShowNewRecvHandler(ArrayList<FileReceive> downloads, ReceiveAdapter adapter)
    {
        mDownloads = downloads;
        mAdapter = adapter;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        // Messages without an object are ignored. A non-null object must be a FileReceive, or the
        // cast throws.
        if (msg.obj != null)
        {
            FileReceive newFileReceive = (FileReceive)msg.obj;
            mDownloads.add(newFileReceive);
            // ReceiveFragment.onResume uses this count to decide whether the banner ad loads.
            ++SourceManager.numberOfDownloads;
            mAdapter.notifyDataSetChanged();
        }
    }
}
