/*
 * The two transfer kinds, UPLOAD and DOWNLOAD, which carry no behavior of their own.
 */
package com.belrelix.p2pfilesharing.fileuploading;

public enum TransferType {
	UPLOAD, DOWNLOAD
}
