package com.belrelix.p2pfilesharing.fileuploading;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A transfer entry, passed between components inside a Bundle through Parcelable.
 */
public class FileTransfer implements Parcelable {

	private String         mPinNumber;        // The PIN number that is used when sending file
	private TransferStatus mStatus;           // Has this transfer been started/stopped e.g STARTED/STOPPED
	private TransferType   mType;             // Is it a download or upload - e.g DOWNLOAD/UPLOAD
	private String         mFileName;         // The name of the file
	private String         mFullPath;         // Full path to the file system pickes from the explorer
	
	// Constructors
	public FileTransfer (String pinNumber, TransferStatus status, TransferType type, String fileName, String fullPath) {
		mPinNumber = pinNumber;
		mStatus    = status;
		mType      = type;
		mFileName  = fileName;
		mFullPath  = fullPath;
	}
	
	public String getPinNumber() {
		return mPinNumber;
	}
	
	public TransferStatus getStatus() {
		return mStatus;
	}
	
	public void setStatus(TransferStatus status) {
		mStatus = status;
	}
	
	public TransferType getType() {
		return mType;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public String getFullPath() {
		return mFullPath;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match the reading constructor exactly, because Parcel stores no
	 * field names.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPinNumber);
		// Enums travel as strings and are parsed back with valueOf.
		dest.writeString(mStatus.toString());
		dest.writeString(mType.toString());
		dest.writeString(mFileName);
		dest.writeString(mFullPath);
	}
	
	// Constructor that recreates the object from a parcel
	private FileTransfer(Parcel fileTransfer) {
		mPinNumber = fileTransfer.readString();
		
		try {
			// A name that valueOf does not recognise resets status and type to STOPPED and
			// DOWNLOAD.
			mStatus    = TransferStatus.valueOf(fileTransfer.readString());
			mType      = TransferType.valueOf(fileTransfer.readString());
		}
		catch (IllegalArgumentException e) {
			mStatus    = TransferStatus.STOPPED;
			mType      = TransferType.DOWNLOAD;
		}
		
		mFileName  = fileTransfer.readString();
		mFullPath  = fileTransfer.readString();
	}
	
	// Required by Parcelable
	public static final Parcelable.Creator<FileTransfer> CREATOR = new Parcelable.Creator<FileTransfer>() {
		@Override
		public FileTransfer createFromParcel(Parcel source) {
			return new FileTransfer(source);
		}

		@Override
		public FileTransfer[] newArray(int size) {
			return new FileTransfer[size];
		}
	};

}
