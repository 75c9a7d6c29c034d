package com.belrelix.p2pfilesharing.fileuploading;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pManager;
import android.provider.Settings;
import android.widget.Toast;

import com.belrelix.p2pfilesharing.R;
import com.belrelix.p2pfilesharing.setting.Setting;

import java.util.ArrayList;

// This class works as a proxy between the filetransferfragment and the file-stream-thread
public class FileStreamer {
	// Singleton methods
	private static FileStreamer mInstance;
	
	// Fields and properties
	private Activity 		    mActivity;			// Need the activity to show UI and register receivers
	private FileStreamThread    mFileStreamThread;  // Thread that streams the file to the client.
	private Setting             mSetting;           // Contains information about the settings
	private FileTransferList    mFileTransferList;  // The List with the different items containing info about if the status is STARTED or STOPPED
	private FileTransferAdapter mFileTransAdapter;  // Needs the adapter so we can notify if it is change from STOPPED to STARTED
	private BroadcastReceiver mP2pStatusReceiver;            // Receives messages about P2P
	
	// Private constructor for the singleton
	private FileStreamer() {
		mSetting = Setting.createInstance();
	}
	
	// Our connection to Singleton pattern
	public static FileStreamer createInstance() {
		// Lazily creates one shared instance. The activity and list set on it later persist across
		// fragment view recreations.
		if (mInstance == null) {
			mInstance = new FileStreamer();
		}
		return mInstance;
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	public void setFileTransferList(FileTransferList list, FileTransferAdapter adapter) {
		mFileTransferList = list;
		mFileTransAdapter = adapter;
	}
	
	/**
	 * Needs setActivity first. Pair each call with releaseResource, since the field keeps only the
	 * latest receiver and that is the one unregistered.
	 */
	public void initialize() {
		// The broadcast receiver that tells if the main activity is notifies FileStreamer about
		// the P2pState (DISABLED/ENABLED).
		mP2pStatusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra counts as enabled, so only an explicit DISABLED state stops
				// uploads.
				int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED);
				
				switch(state) {
				case WifiP2pManager.WIFI_P2P_STATE_DISABLED:
					// Stop all uploading...
					Intent intentSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					// Sends the user to the wireless settings to turn Wi-Fi Direct back on.
					mActivity.startActivity(intentSettings);
					
					// Since we are no interested in streaming right now, 
					// we will toggle all uploading processes to be STOPPED
					mFileTransferList.stopUploading();
					mFileTransAdapter.notifyDataSetChanged();
					
					Toast.makeText(mActivity, mActivity.getResources().
							getString(R.string.enable_wifi_direct), Toast.LENGTH_SHORT).show();
					break;
					
				case WifiP2pManager.WIFI_P2P_STATE_ENABLED:
					Toast.makeText(mActivity, mActivity.getResources().
							getString(R.string.wifi_direct_enabled), Toast.LENGTH_SHORT).show();
					break;
					
				default:
					// Strange, state was a different value, probably is this method never going to run.
				}
			}
		};
		
		mActivity.registerReceiver(mP2pStatusReceiver, new IntentFilter(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)); 
	}
	
	/**
	 * Must follow initialize. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	public void releaseResource() {
		// Unregister the listener to P2PStatus
		mActivity.unregisterReceiver(mP2pStatusReceiver);
	}
	
	/**
	 * Only the first STARTED item gets a thread. The pin is copied and shared after the thread
	 * starts, so the server socket opens while the user passes the pin on.
	 */
	public void streamFile() {
		// Check that we have a item that is ready for upload
		ArrayList<FileTransfer> transferItems = mFileTransferList.getListOnTransferStatus(TransferStatus.STARTED);
		
		if (transferItems.size() > 0) { // There is items which are ready for upload..
			mFileStreamThread = new FileStreamThread(mActivity, transferItems.get(0), mFileTransAdapter);
			mFileStreamThread.start();
			
			// Copy the status ID to clipboard
			if (mSetting.getCopyClipboard()) {
				new FileCopyClipboard(mActivity, transferItems.get(0).getPinNumber()).copyFileIdToClipboard();
			}
			
			// Let the user use an external applications to send the PIN
			if (mSetting.getShareDialog()) {
				new FileIdShare(mActivity, transferItems.get(0).getPinNumber()).shareFileIdUsing();
			}
		}
	}
	
	public void stopStreamingFile() {
		// Acts only while the last started thread is alive, and returns without waiting for it to
		// stop.
		if (mFileStreamThread != null && mFileStreamThread.isAlive()) {
		    try { // Starts a new thread that will do this job
				new StopStreamingThread().start();
			}
			catch (Exception e) {

			    Toast.makeText(mActivity, mActivity.getResources().
			    		getString(R.string.cant_stop_streaming), Toast.LENGTH_SHORT).show();

				Toast.makeText(mActivity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}	
		}
	}
}
