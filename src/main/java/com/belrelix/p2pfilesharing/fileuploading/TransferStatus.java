/*
 * Run state of a transfer, which FileTransferList sets when uploads start or stop.
 */
package com.belrelix.p2pfilesharing.fileuploading;

public enum TransferStatus {
	STOPPED, STARTED
}
