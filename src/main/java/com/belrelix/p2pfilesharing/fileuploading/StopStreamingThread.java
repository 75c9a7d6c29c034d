/*
 * Opens a socket to this device on the configured port, sends Common.DUMMY_DIGITS and closes it
 * off the UI thread; any failure, such as nothing listening, is ignored.
 */
package com.belrelix.p2pfilesharing.fileuploading;

import com.belrelix.p2pfilesharing.common.Common;
import com.belrelix.p2pfilesharing.setting.Setting;

import java.net.Socket;

public class StopStreamingThread extends Thread {
	@Override
	public void run() {
		super.run();
		try {
			Socket socket = new Socket("localhost", Setting.createInstance()
					.getPort());
			socket.getOutputStream().write(Common.DUMMY_DIGITS.getBytes());
			socket.close();
		} catch (Exception e) {
		}
	}
}
