package com.belrelix.p2pfilesharing.fileuploading;

import android.app.Activity;
import android.content.ClipboardManager;
import android.widget.Toast;

import com.belrelix.p2pfilesharing.R;

// Class will copy the file id to users clip board
public class FileCopyClipboard {

	private Activity   mActivity; // Need a activity to copy to clipboard
	private String     mFileId;   // The file id to the clipboard
	
	public FileCopyClipboard(Activity activity, String fileId) { // Set-up the copy
		mActivity = activity;
		mFileId   = fileId;
	}
	
	/**
	 * Replaces whatever the clipboard held with the id and confirms with a short toast. The
	 * activity is only used to reach the service and resources.
	 */
	public void copyFileIdToClipboard() { // Writes the file id to clip board and informs user
		ClipboardManager clipBoard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
		clipBoard.setText(mFileId);
		
		// Tell user about it
		Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().
				getString(R.string.copied_file_id_to_clipboard), Toast.LENGTH_SHORT).show();
	}
}
