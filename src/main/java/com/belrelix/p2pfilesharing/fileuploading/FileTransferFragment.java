package com.belrelix.p2pfilesharing.fileuploading;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrelix.p2pfilesharing.R;
import com.belrelix.p2pfilesharing.common.Common;
import com.belrelix.p2pfilesharing.program.IMainToFragmentComm;

import java.util.Formatter;

/**
 * Kept as one instance through createInstance. onAttach gives it the activity that it is shown in.
 */
public class FileTransferFragment extends Fragment implements IMainToFragmentComm,
															  AdapterView.OnItemClickListener,
															  AdapterView.OnItemLongClickListener {
	
	// Final fields
	public static final String FRAGMENT_NAME = "FILE_TRANSFER_FRAGMENT"; // Name of main fragment
	
	// Singleton pattern implementation
	private static FileTransferFragment mInstance;
	
	// Private fields
	private Activity mActivity;
	private ListView mListViewTransfer; // The list; showing all the transfer items; either download or upload
	private  String  mFileTransSdPath;  // Path where the FileTransfers will be stored.
	private  FileTransferList mFileTransferList; // The basic class that contains info about the all the item shown in the LISTVIEW
	private  FileTransferAdapter mAdapter;       // The adapter that can retrieve information from FileTransferList and select right picture for layout item_transfer.xml
	private  FileStreamer mFileStreamer;         // Used when start and stopping file upload
	
	// We do not want to remake the fragment each time it is created.. By doing it this way, the fragment can be recalled
	public static FileTransferFragment createInstance(Activity activity) {
		// Later calls ignore the activity argument and return the first instance.
		if (mInstance == null) {
			mInstance = new FileTransferFragment(activity);
		}
		return mInstance;
	}
	
	// The fragment manager calls this when it brings the fragment back with a recreated activity
	public FileTransferFragment() {
		this(null);
	}
	
	private FileTransferFragment(Activity activity) {
		mActivity = activity;
		mFileTransferList = new FileTransferList(); // Contains all the data that is shown in the list
		mFileTransSdPath = Common.SAVED_FILE_TRANSFER_PATH; // Correct path on the SD-card
	}
	
	// Implementation of INTERFACE
	@Override
	public void onMsgFromMainToFragment(String id, String value, Bundle bundle) {

		// JAVA 7 needed for SWITCH statement with String
		int switchSelector; // Selects the whatever statement that will be done
		// Unknown ids map to -1 and match nothing in the second switch, so they have no effect.
		switch(id) {
			case "UPLOAD_BUTTON":
				switchSelector = 0;
			break;
			
			default:
				switchSelector = -1;
		}
		
		switch (switchSelector) {
		case 0:
			// Select the transferFile with the value
			FileTransfer uploadTransfer = bundle.getParcelable("UPLOAD_FILE_TRANSFER");
			// Relies on onCreateView having run, because mAdapter and mFileStreamer are created
			// there.
			mFileTransferList.add(uploadTransfer);
			mAdapter.notifyDataSetChanged();
			
			// close any currently started process
			mFileStreamer.stopStreamingFile();
			
			// Start uploading
			mFileStreamer.setFileTransferList(mFileTransferList, mAdapter);
			// The running upload is stopped first, and that stop returns before the old thread
			// ends. streamFile then picks the first STARTED item, which is the new one only if no
			// earlier item is STARTED.
			mFileStreamer.streamFile();
		break;
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (Activity) context;
	}
	
	/* Creates the view of this fragment */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Make a new FileTransfer adapter; the list is empty at the moment
		mAdapter = new FileTransferAdapter(mActivity, mFileTransferList);

		// Create view out of the current fragment
		View view = inflater.inflate(R.layout.fragment_filetransfer, null);
		
		// Make a new adapterView; that are 'linked' to the view FileTransfer adapter view
		mListViewTransfer = (ListView) view.findViewById(R.id.listViewTransfer);
		mListViewTransfer.setAdapter(mAdapter);
		mListViewTransfer.setOnItemClickListener(this);
		mListViewTransfer.setOnItemLongClickListener(this);
		
		// Load the list with previous states; by using an async class
		FileTransferReader filetransReader = new FileTransferReader(mActivity, mAdapter, mFileTransferList);
		// Previous items load asynchronously, so the list may still be empty when the view first
		// appears.
		filetransReader.execute(mFileTransSdPath);
		
		// Initialize the file streamer variable that can stream file to client
		mFileStreamer = FileStreamer.createInstance();
		mFileStreamer.setActivity(mActivity);
		// Registers the Wi-Fi Direct receiver on every view creation. onDestroy releases it.
		mFileStreamer.initialize();
		
		return view;
	}
	
	// Implementation of INTERFACE
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		
		// Status changes before the streamer is called, so streamFile below sees this item as
		// STARTED.
		if (mFileTransferList.getItem(position).getStatus() == TransferStatus.STARTED) {
			// Make it STOPPED
			mFileTransferList.setItemStatus(position, TransferStatus.STOPPED);
			mFileStreamer.stopStreamingFile();
		}
		else {
			// Make it STARTED
			mFileTransferList.setItemStatus(position, TransferStatus.STARTED);
			// Any running upload is stopped before the new one starts, even when a different item
			// was clicked.
			mFileStreamer.stopStreamingFile();
			mFileStreamer.setFileTransferList(mFileTransferList, mAdapter);
			mFileStreamer.streamFile();
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	// Implementation of INTERFACE
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long rowId) {

		FileTransfer fileTransfer = mFileTransferList.getItem(position);
		
		Formatter formatter = new Formatter();
		
		String mainText = mActivity.getResources().getString(R.string.file_name);
		String path     = mActivity.getResources().getString(R.string.path);
		
		// file_name and path are joined and formatted together, so each needs one %s. They take
		// the name and the path in that order.
		Toast.makeText(mActivity, formatter.format(mainText + "\n" + path,
				fileTransfer.getFileName(), fileTransfer.getFullPath()).toString(), Toast.LENGTH_LONG).show();
		
		formatter.close();
		
		// Returning true consumes the long press, so the list does not also deliver the normal
		// click, which would toggle the item's status.
		return true;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Order matters: unregister the receiver, save, then clear. The writer is given a clone,
		// not the list that is cleared right after.
		mFileStreamer.releaseResource();
		saveListItems();
		clearListItems();
	}
	
	// Saves all the items in the list
	private void saveListItems() {
		
		// Stop uploading
		mFileStreamer.stopStreamingFile();
		FileTransferList tmpFileTransferList = mFileTransferList.clone();
		// The saved copy has uploads stopped, so its entries reload as stopped.
		tmpFileTransferList.stopUploading();
		
		new FileTransferWriter(mActivity, tmpFileTransferList).execute(mFileTransSdPath);
	}
	
	// Clears all the items in the list
	private void clearListItems() {
		mFileTransferList.clearList();
		mAdapter.notifyDataSetChanged();
	}
}
