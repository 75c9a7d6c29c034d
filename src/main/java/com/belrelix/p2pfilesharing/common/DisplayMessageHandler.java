/*
 * Shows a long toast for each message whose obj is a String, formatted into the occurred_message
 * resource. Messages with a null obj are ignored. setActivity must be called before any message
 * arrives, because the activity supplies both the context and the resources.
 */
package com.belrelix.p2pfilesharing.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belrelix.p2pfilesharing.R;

import java.util.Formatter;

public class DisplayMessageHandler extends Handler {
    private Activity mActivity;

    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if(msg.obj != null)
        {
            Formatter formatter = new Formatter();
            Toast.makeText(mActivity.getApplicationContext(),
                    formatter.format(mActivity.getResources().getString(R.string.occurred_message), (String)msg.obj).toString(),
                    Toast.LENGTH_LONG)
                    .show();
            formatter.close();
        }
    }
}
