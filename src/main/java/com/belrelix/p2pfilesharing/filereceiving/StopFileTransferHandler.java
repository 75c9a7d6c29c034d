/*
 * When any message arrives, marks one FileTransfer as STOPPED and refreshes its adapter, on the
 * thread the handler was created on. The message content is not read.
 */
package com.belrelix.p2pfilesharing.filereceiving;

import android.os.Handler;
import android.os.Message;

import com.belrelix.p2pfilesharing.fileuploading.FileTransfer;
import com.belrelix.p2pfilesharing.fileuploading.FileTransferAdapter;
import com.belrelix.p2pfilesharing.fileuploading.TransferStatus;

/**
 * GUI thread handler for stopping a file transfer.
 */
public class StopFileTransferHandler extends Handler
{
    /**
     * Both fields must be set through the setters before a message arrives, or handleMessage calls
     * a method on null.
     */
    private FileTransfer mFileTransfer;
    private FileTransferAdapter mAdapter;

    public void setFileTransfer(FileTransfer fileTransfer)
    {
        mFileTransfer = fileTransfer;
    }

    public void setAdapter(FileTransferAdapter adapter)
    {
        mAdapter = adapter;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        mFileTransfer.setStatus(TransferStatus.STOPPED);
        mAdapter.notifyDataSetChanged();
    }
}
