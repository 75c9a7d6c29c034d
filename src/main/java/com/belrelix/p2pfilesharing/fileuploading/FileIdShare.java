package com.belrelix.p2pfilesharing.fileuploading;

import android.app.Activity;
import android.content.Intent;

import com.belrelix.p2pfilesharing.R;

// Lets the user share the file id
public class FileIdShare {

	private Activity mActivity;		// Activity to startActivity 
	private String   mFileId;       // The file id to share
	
	public FileIdShare(Activity activity, String fileId) { // Set-up the Share
		mActivity = activity;
		mFileId   = fileId;
	}
	
	/**
	 * Sends the id as plain text, so any app that accepts text/plain can take it. The chooser asks
	 * every time instead of using a saved default app.
	 */
	public void shareFileIdUsing() { // Show a dialog to share the file id using different applications
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, mFileId);
		sendIntent.setType("text/plain");
		
		// Take the user to a chooser with applications that support 'sending data'
		mActivity.startActivity(Intent.createChooser(sendIntent, mActivity.getResources().
				getString(R.string.send_file_id_using)));
	}
}
