/*
 * Handles the single message an upload thread posts once the whole file has been written to the
 * client, on the thread whose looper the handler was created on. It removes that upload's progress
 * notification, plays a short sound, and shows a long toast naming the finished file.
 */
package com.belrelix.p2pfilesharing.fileuploading;

import android.app.Activity;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belrelix.p2pfilesharing.R;

import java.util.Formatter;

public class FileStreamFinishedHandler extends Handler { 
	
	private NotificationManager mNotifyManager;
	/**
	 * The id the upload's progress notification was posted under, so cancelling it here removes
	 * exactly that notification.
	 */
	private int 				mNotificationId;
	private FileTransfer        mFileTransfer;
	private FileTransferAdapter mAdapter;
	private Activity            mActivity;
	
	public FileStreamFinishedHandler(NotificationManager notMgr, int notificationId, FileTransfer fileTransfer, FileTransferAdapter adapter, Activity activity) {
		mNotifyManager  = notMgr;
		mNotificationId = notificationId;
		mFileTransfer   = fileTransfer;
		mAdapter        = adapter;
		mActivity       = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
       super.handleMessage(msg);
       // Cancelling first clears the progress bar before the sound and toast announce completion.
       mNotifyManager.cancel(mNotificationId);
       
       // Play a sound
       MediaPlayer player = MediaPlayer.create(mActivity.getApplicationContext(), R.raw.notification);
       player.setAudioStreamType(AudioManager.STREAM_MUSIC);
       // The player is let go once the sound has played.
       player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
           @Override
           public void onCompletion(MediaPlayer mp) {
               mp.release();
           }
       });
       player.start();
       
       // Tell the user that it has been upload
       Formatter stringFormatter = new Formatter();
       // The Formatter puts the file name into the stream_complete string resource, which is used
       // as a format pattern.
       Toast.makeText(mActivity.getApplicationContext(), stringFormatter.format(mActivity.getResources().
    		   getString(R.string.stream_complete), mFileTransfer.getFileName()).toString(), Toast.LENGTH_LONG).show();
       stringFormatter.close();
	}
}
