/*
 * Finishes a download on the handler's looper by cancelling the progress notification, playing the
 * notification sound and showing a toast naming the received file. The message content is ignored,
 * and every field is read when the message is handled. FileReceiveThread therefore calls all four
 * setters just before sending it.
 */
package com.belrelix.p2pfilesharing.filereceiving;

import android.app.Activity;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belrelix.p2pfilesharing.R;

import java.util.Formatter;

public class FileReceiveFinishedHandler extends Handler {
    private NotificationManager mNotifyManager = null;
    private int mNotificationId = 0;
    private FileReceive mFileReceive = null;
    private Activity mActivity = null;

    public void setNotifyManager(NotificationManager nm)
    {
        mNotifyManager = nm;
    }

    public void setNotificationId(int id)
    {
        mNotificationId = id;
    }

    public void setFileReceive(FileReceive recv)
    {
        mFileReceive = recv;
    }

    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        // This is the same id ProgressUpdateHandler posted under, so the progress notification
        // disappears.
        mNotifyManager.cancel(mNotificationId);
        // MediaPlayer.create returns an already prepared player, so start can be called directly.
        MediaPlayer mp = MediaPlayer.create(mActivity.getApplicationContext(), R.raw.notification);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The player is let go once the sound has played.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer player)
            {
                player.release();
            }
        });
        mp.start();

        Formatter formatter = new Formatter();
        Toast.makeText(mActivity.getApplicationContext(),
                formatter.format(mActivity.getResources().getString(R.string.receive_complete), mFileReceive.getFileName()).toString(),
                Toast.LENGTH_LONG)
                .show();
        formatter.close();
    }
}
