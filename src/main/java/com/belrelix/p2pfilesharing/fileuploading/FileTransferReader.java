/*
 * Loads saved transfers from a JSON file on a background thread and merges them into a
 * FileTransferList on the UI thread. doInBackground reads the file named by the first parameter
 * into one string, which is empty when the file is missing or reading fails. onPostExecute parses
 * that string with Gson as a list of FileTransfer, adds only the entries whose file still exists,
 * and refreshes the adapter. Parse errors are shown as a short Toast instead of being thrown.
 */
package com.belrelix.p2pfilesharing.fileuploading;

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

public class FileTransferReader extends AsyncTask<String, Void, String> {

	FileTransferAdapter mAdapter;
	FileTransferList mList;
	Gson mGson;
	Activity mActivity;

	public FileTransferReader(Activity activity, FileTransferAdapter adapter,
			FileTransferList list) {
		mActivity = activity;
		mAdapter = adapter;
		mList = list;
		mGson = new GsonBuilder().create();
	}

	@Override
	protected String doInBackground(String... param) {
		// Only the first argument is used, so execute must be given at least one path.
		String filePath = param[0];

		StringBuilder returnValue = new StringBuilder();
		try {
			File jsonFile = new File(filePath);
			if (jsonFile.exists()) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(new FileInputStream(jsonFile)));

				String line;

				try {
					while ((line = reader.readLine()) != null) {
						// Line breaks are dropped, and the joined text is parsed as one JSON
						// document.
						returnValue.append(line);
					}
				} finally {
					reader.close();
				}
			}
		} catch (IOException e) {
			// A read failure discards any partial text, so onPostExecute receives an empty string
			// and skips parsing.
			returnValue = new StringBuilder();
		}

		return returnValue.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && !result.isEmpty()) {
			try {
				// The anonymous TypeToken subclass captures the generic type, so Gson builds
				// FileTransfer elements rather than untyped maps.
				Type listType = new TypeToken<ArrayList<FileTransfer>>() {
				}.getType();
				ArrayList<FileTransfer> tmpList = mGson.fromJson(result,
						listType);

				for (FileTransfer fileTransfer : tmpList) {
					// The path and name are joined with no separator added, so getFullPath must
					// end with one, e.g. "dir/" plus "a.txt".
					if (new File(fileTransfer.getFullPath()
							+ fileTransfer.getFileName()).exists()) {
						// add puts each kept entry at index 0, so the saved order is reversed, and
						// a STARTED entry stops those already added.
						mList.add(fileTransfer);
					}
				}
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Toast.makeText(mActivity, "Error: " + e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
