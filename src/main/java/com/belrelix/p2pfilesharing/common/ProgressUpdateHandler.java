/*
 * Redraws a progress notification each time a message arrives, showing the progress in msg.what
 * against mMaxProgress under mNotificationId. The no-argument constructor leaves the manager and
 * builder null, so all setters must be called before the first message is handled.
 * FileReceiveThread calls them right after it builds the notification.
 */
package com.belrelix.p2pfilesharing.common;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

public class ProgressUpdateHandler extends Handler {
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private int mMaxProgress = 0;
    private int mNotificationId = 0;

    public ProgressUpdateHandler(NotificationManager nm, int notificationId,
                                 NotificationCompat.Builder builder, int maxProgress)
    {
        mNotifyManager = nm;
        mNotificationId = notificationId;
        mBuilder = builder;
        mMaxProgress = maxProgress;
    }

    public ProgressUpdateHandler()
    {
        mNotifyManager = null;
        mNotificationId = 0;
        mBuilder = null;
        mMaxProgress = 0;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        // Senders pass progress as the message's what field through obtainMessage(progress); for
        // example, what 3 with a max of 10 draws the bar 30% full.
        int progress = msg.what;

        mBuilder.setProgress(mMaxProgress, progress, false);
        mNotifyManager.notify(mNotificationId, mBuilder.build());
    }

    public void setMaxProgress(int max)
    {
        mMaxProgress = max;
    }

    public void setNotificationManager(NotificationManager nm)
    {
        mNotifyManager = nm;
    }

    public void setBuilder(NotificationCompat.Builder builder)
    {
        mBuilder = builder;
    }

    public void setNotificationId(int id)
    {
        mNotificationId = id;
    }
}
