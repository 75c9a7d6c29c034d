package com.belrelix.p2pfilesharing.fileuploading;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.p2pfilesharing.R;

/* This adapter connects FileTransfer.Java and ListView in Main activity */
public class FileTransferAdapter extends BaseAdapter {

	private Activity mActivity; // The activity to get access to the resources..
	private FileTransferList mFileTransfers; // Fields obligatory for an ADAPTER
	
	// Constructor
	public FileTransferAdapter(Activity activity, FileTransferList fileTransfers) 
	{
		mActivity = activity;
		mFileTransfers = fileTransfers;
	}
	
	@Override
	public int getCount() {
		// Count and items read the list live, so notifyDataSetChanged is needed after every change
		// to it.
		return mFileTransfers.getList().size();
	}

	@Override
	public Object getItem(int position) {
		return mFileTransfers.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are added or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		
		// Create a convert view out of existing file transfer
		FileTransfer fileTransfer = mFileTransfers.getList().get(position);

		// Take the layout item_transfer and put it into a new view
		if (oldView == null) 
		{
			// Inflate only when the list offers no recycled row. A recycled row still shows
			// another item, so every field below is set on each call.
			LayoutInflater inflator = mActivity.getLayoutInflater();
			oldView = inflator.inflate(R.layout.layout_item_transfer, null);
		}

		// Then grab all the fields from the layout_item_transfer
		ImageView image     = (ImageView) oldView.findViewById(R.id.imageViewImage);
		TextView  status    = (TextView) oldView.findViewById(R.id.textViewStatus);
		// Below, any type other than DOWNLOAD shows the upload icon, and any status other than
		// STARTED shows the stopped text.
		TextView  number    = (TextView) oldView.findViewById(R.id.textViewNumber);

		// Update the values inside the layout.
		image.setImageDrawable((fileTransfer.getType() == TransferType.DOWNLOAD)? 
				mActivity.getResources().getDrawable(R.drawable.download_icon) : // Select download picture
				mActivity.getResources().getDrawable(R.drawable.upload_icon));   // Select upload picture
		
		// Set status text
		status.setText((fileTransfer.getStatus() == TransferStatus.STARTED) ?
				mActivity.getResources().getString(R.string.started) : // Select the STARTED text
				mActivity.getResources().getString(R.string.stopped)); // or STOPPED
		
		// Set the number
		number.setText(fileTransfer.getPinNumber());
		
		// Return the view
		return oldView;
	}

}
