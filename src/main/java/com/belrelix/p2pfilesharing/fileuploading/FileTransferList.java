/*
 * Keeps file transfers with the newest at index 0 and handles their STARTED/STOPPED states, so
 * that starting one through add or setItemStatus first stops every other entry. getList hands out
 * the backing list itself; FileTransferWriter serializes it and FileTransferReader fills it
 * through add. setList replaces the contents and stops every incoming item when two or more of
 * them arrive STARTED.
 */
package com.belrelix.p2pfilesharing.fileuploading;

import java.util.ArrayList;

public class FileTransferList {

	private ArrayList<FileTransfer> mList;

	public FileTransferList() {
		mList = new ArrayList<>();
	}

	public void add(FileTransfer item) {
		// Inserting at index 0 keeps newest first and makes the new item position 0, which is the
		// index the startUploading(0) call below targets.
		mList.add(0, item);
		if (item.getStatus() == TransferStatus.STARTED) {
			// Stopping every entry before starting one leaves the new item as the only STARTED
			// transfer.
			stopUploading();
			startUploading(0);
		}
	}

	public FileTransfer getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		return position < mList.size() ? mList.get(position) : null;
	}

	public void setItemStatus(int position, TransferStatus status) {
		if (position < mList.size()) {
			mList.get(position).setStatus(status);
			if (status == TransferStatus.STARTED) {
				stopUploading();
				startUploading(position);
			}
		}
	}

	public ArrayList<FileTransfer> getList() {
		// Returns the backing list itself, so edits made through it skip the status handling in
		// add and setItemStatus.
		return mList;
	}

	public void add(ArrayList<FileTransfer> items) {

		for (FileTransfer item : items) {
			// Each item goes to the front, so a batch ends up reversed: adding [a, b, c] gives c,
			// b, a ahead of the older entries.
			add(item);
		}
	}

	public void stopUploading() {
		for (FileTransfer fileTransfer : mList) {
			fileTransfer.setStatus(TransferStatus.STOPPED);
		}
	}

	public void startUploading(int position) {

		// Does not stop other entries; add and setItemStatus call stopUploading first to keep a
		// single active transfer.
		if (position < mList.size()) {
			mList.get(position).setStatus(TransferStatus.STARTED);
		}
	}

	public void clearList() {
		mList.clear();
	}

	public void setList(ArrayList<FileTransfer> items) {
		clearList();
		boolean hasStartedTransfer = false;
		// The new items are counted in the list, which is emptied again before they are added.
		mList.addAll(items);
		// Two or more STARTED items stop them all; exactly one STARTED item keeps its state.
		if (getListOnTransferStatus(TransferStatus.STARTED).size() >= 2) {
			hasStartedTransfer = true;
		}
		// Emptied again so the items can be re-added one at a time, with their status changed
		// where needed.
		clearList();

		for (FileTransfer item : items) {
			if (hasStartedTransfer) {
				item.setStatus(TransferStatus.STOPPED);
			}
			mList.add(item);
		}
	}

	public ArrayList<FileTransfer> getListOnTransferStatus(
			TransferStatus transferStatus) {
		ArrayList<FileTransfer> returnList = new ArrayList<>();
		for (FileTransfer fileTransfer : mList) {
			if (fileTransfer.getStatus() == transferStatus) {
				returnList.add(fileTransfer);
			}
		}
		return returnList;

	}

	@Override
	public FileTransferList clone() {
		FileTransferList returnList = new FileTransferList();
		for (FileTransfer fileTransfer : mList) {
			returnList.add(new FileTransfer(fileTransfer.getPinNumber(),
					fileTransfer.getStatus(), fileTransfer.getType(),
					fileTransfer.getFileName(), fileTransfer.getFullPath()));
		}
		return returnList;
	}
}
