/*
 * Saves the transfer list as JSON on a background thread, overwriting the file named by the first
 * parameter. Gson writes the list from getList straight to the stream; a null list writes nothing
 * and I/O errors are ignored.
 */
package com.belrelix.p2pfilesharing.fileuploading;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileTransferWriter extends AsyncTask<String, Void, Void> {

	FileTransferList mList;
	Gson mGson;
	Activity mActivity;

	public FileTransferWriter(Activity activity, FileTransferList list) {
		mActivity = activity;
		mList = list;
		mGson = new GsonBuilder().create();
	}

	@Override
	protected Void doInBackground(String... params) {

		if (mList != null) {

			// write into file
			String filePath = params[0];

			try {
				File jsonFile = new File(filePath);
				// An append flag of false truncates the file, so each save replaces the previous
				// contents.
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(jsonFile,
								false)));
				mGson.toJson(mList.getList(), writer);
				// Closing flushes the buffered JSON; without it the file may be left incomplete.
				writer.close();
			} catch (IOException e) {
			}
		}

		return null;
	}
}
