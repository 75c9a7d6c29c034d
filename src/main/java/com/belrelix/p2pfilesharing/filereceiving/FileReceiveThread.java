/*
 * Downloads one file from a Wi-Fi Direct peer on a worker thread. run connects to the peer on the
 * configured port and sends the typed code. On an OK reply it reads a length-prefixed file name
 * and a length-prefixed decimal max progress, then streams the rest of the connection into the
 * download folder. Progress, new-entry, finished and error events go to handlers created in the
 * constructor, so their UI work runs on the constructing thread's looper. The Wi-Fi Direct group
 * is removed at the end in every case.
 */
package com.belrelix.p2pfilesharing.filereceiving;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.belrelix.p2pfilesharing.R;
import com.belrelix.p2pfilesharing.common.Common;
import com.belrelix.p2pfilesharing.common.DisplayMessageHandler;
import com.belrelix.p2pfilesharing.common.Generator;
import com.belrelix.p2pfilesharing.common.ProgressUpdateHandler;
import com.belrelix.p2pfilesharing.setting.Setting;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;

public class FileReceiveThread extends Thread {
    private WifiP2pManager mP2pManager;
    private WifiP2pManager.Channel mChannel;

    private ArrayList<FileReceive> mDownloads;
    private ReceiveAdapter mAdapter;

    private ShowNewRecvHandler mShowRecvHandler;
    private ProgressUpdateHandler mUpdateProgressHandler;
    private DisplayMessageHandler mDisplayMsgHandler;
    private FileReceiveFinishedHandler mFileRecvFinishedHandler;

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private int mNotificationId;

    private Setting mSetting;
    private Generator mGenerator;

    private Activity mActivity;

    private String mDeviceAddress;
    private String mDigits;

    public FileReceiveThread(WifiP2pManager manager, WifiP2pManager.Channel channel, Activity activity,
                             ArrayList<FileReceive> downloads, ReceiveAdapter adapter,
                             String deviceAddress, String digits)
    {
        mP2pManager = manager;
        mChannel = channel;
        mActivity = activity;
        mDownloads = downloads;
        mAdapter = adapter;
        mDeviceAddress = deviceAddress;
        mDigits = digits;

        // Setting supplies the port to connect on.
        mSetting = Setting.createInstance();
        mUpdateProgressHandler = new ProgressUpdateHandler();
        mFileRecvFinishedHandler = new FileReceiveFinishedHandler();
        mShowRecvHandler = new ShowNewRecvHandler(mDownloads, mAdapter);

        mGenerator = Generator.createInstance();
        // One random id is shared by the progress and finished handlers, so the finished handler
        // cancels the very notification that showed progress.
        mNotificationId = mGenerator.generateInt();
        mDisplayMsgHandler = new DisplayMessageHandler();
        mDisplayMsgHandler.setActivity(mActivity);
    }

    @Override
    public void run()
    {
        super.run();
        Socket socket = new Socket();
        FileOutputStream fos = null;
        try
        {
            // Binding to null picks an ephemeral local port and a local address before connecting.
            socket.bind(null);
            // If the peer does not accept within Common.TIMEOUT (500 ms), the exception goes to
            // the catch below and its message is shown.
            socket.connect(new InetSocketAddress(mDeviceAddress, mSetting.getPort()), Common.TIMEOUT);

            // readFully waits for a whole field, which the network may deliver in pieces.
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();

            // The code is sent raw in the platform default charset, with no length prefix or
            // terminator.
            byte [] digits = mDigits.getBytes();
            out.write(digits);

            // The reply is a single byte; end of stream gives -1 and falls to the wrong-code
            // branch.
            int reply = in.read();
            if(reply == Common.OK_CODE)
            {
                // The name length is one unsigned byte, so names are limited to 255 bytes;
                // "a.txt", for example, arrives as 5 followed by five bytes.
                int sizeFileName = in.read();
                byte [] fileName = new byte[sizeFileName];
                in.readFully(fileName, 0, sizeFileName);
                // Keep only the last path segment so the sender cannot write outside the download folder
                String strFileName = new File(new String(fileName)).getName();

                int sizeStrMaxProgress = in.read();
                byte [] strMaxProgress = new byte[sizeStrMaxProgress];
                in.readFully(strMaxProgress);
                // Max progress arrives as decimal text, so the prefix 3 followed by "120" gives
                // 120; non-numeric text throws and is reported through the catch.
                int maxProgress = Integer.parseInt(new String(strMaxProgress));

                // initializeProgressBar creates mNotifyManager and mBuilder, so the handler's
                // setters must come after it.
                initializeProgressBar(maxProgress, strFileName);
                mUpdateProgressHandler.setMaxProgress(maxProgress);
                mUpdateProgressHandler.setNotificationManager(mNotifyManager);
                mUpdateProgressHandler.setBuilder(mBuilder);
                mUpdateProgressHandler.setNotificationId(mNotificationId);

                String fullPath = Common.DEFAULT_DOWNLOAD_PATH + "/" + strFileName;
                File f = new File(fullPath);
                // Passing false truncates an existing file of the same name.
                fos = new FileOutputStream(f, false);
                byte buffer[] = new byte[Setting.DEFAULT_FRAME_SIZE];
                int readCount = 0;
                int read = 0;
                // Only the peer closing the stream marks the end of the file. readCount counts
                // read calls, not bytes, so after three chunks the progress message carries 3.
                while((read = in.read(buffer)) != -1)
                {
                    ++readCount;
                    fos.write(buffer, 0, read);
                    mUpdateProgressHandler.sendMessage(mUpdateProgressHandler.obtainMessage(readCount));
                }
                fos.close();

                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                String date = df.format(new Date());

                // Only the folder is stored; FileReceiveReader later joins it with the name to
                // check that the file exists.
                FileReceive recv = new FileReceive(strFileName, Common.DEFAULT_DOWNLOAD_PATH, date);
                Message msg = mShowRecvHandler.obtainMessage();
                msg.obj = recv;
                mShowRecvHandler.sendMessage(msg);

                // The finished handler reads these fields when it handles the message, so they are
                // set before sending.
                mFileRecvFinishedHandler.setActivity(mActivity);
                mFileRecvFinishedHandler.setFileReceive(recv);
                mFileRecvFinishedHandler.setNotificationId(mNotificationId);
                mFileRecvFinishedHandler.setNotifyManager(mNotifyManager);
                mFileRecvFinishedHandler.sendMessage(mFileRecvFinishedHandler.obtainMessage());
            }
            else
            {
                // Any reply other than OK_CODE reports a wrong code and reads nothing more.
                Message msg = mDisplayMsgHandler.obtainMessage();
                msg.obj = mActivity.getResources().getString(R.string.client_wrong_id_inputted);
                mDisplayMsgHandler.sendMessage(msg);
            }

            //Closing resource
            in.close();
            out.close();
            socket.close();
        }
        catch (Exception e)
        {
            Message msg = mDisplayMsgHandler.obtainMessage();
            // Some exceptions have a null message, and DisplayMessageHandler ignores a null obj,
            // so such failures show no toast.
            msg.obj = e.getMessage();
            mDisplayMsgHandler.sendMessage(msg);
        }
        finally
        {
            // Closes what an error left open; closing twice does no harm.
            try
            {
                if (fos != null)
                    fos.close();
                socket.close();
            }
            catch (IOException e) { }

            //Remove the group
            mP2pManager.removeGroup(mChannel, null);
        }
    }

    /**
     * Builds the notification with the bar at 0 of maxProgress but does not post it; the first
     * progress message posts it.
     */
    private void initializeProgressBar(int maxProgress, String fileName)
    {
        Formatter formatter = new Formatter();

        // These fields are read by both handlers, which are given them only after this method
        // returns.
        mNotifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mActivity);

        mBuilder.setContentTitle(mActivity.getResources().getString(R.string.file_receive));
        mBuilder.setContentText(formatter.format(mActivity.getResources().getString(R.string.receiving_file), fileName).toString());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.download_notification));
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setProgress(maxProgress, 0, false);

        formatter.close();
    }
}
