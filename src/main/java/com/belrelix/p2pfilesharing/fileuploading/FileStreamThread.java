package com.belrelix.p2pfilesharing.fileuploading;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belrelix.p2pfilesharing.R;
import com.belrelix.p2pfilesharing.common.Common;
import com.belrelix.p2pfilesharing.common.DisplayMessageHandler;
import com.belrelix.p2pfilesharing.common.Generator;
import com.belrelix.p2pfilesharing.common.ProgressUpdateHandler;
import com.belrelix.p2pfilesharing.filereceiving.StopFileTransferHandler;
import com.belrelix.p2pfilesharing.setting.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Formatter;

// This class tries to create its own thread for the picked transfer file.
public class FileStreamThread extends Thread {

	private Activity            mActivity;		        // The activity where the thread alive (gives access to UI)
	private Setting             mSetting;               // Reference to settings
	private FileTransfer        mFileTransfer;          // The file transfer item
	private Generator			mGenerator;				// Number generator
	private Handler				mProgressUpdateHandler; 
	private Handler             mStreamFinishedHandler;
	private StopFileTransferHandler mFileTransferHandler;
	
	// Class to send messages to the UI-thread to display info
	private DisplayMessageHandler mDisplayMsgHandler;
	
	private FileTransferAdapter mAdapter;
	
	// Variables for the notification
	private int	                  mNotificationId;	  // Id for each notification
	private int                   mMaxProgress;       // Maximum progress value
	private NotificationManager   mNotifyManager;     // To notify user of the process
 	private NotificationCompat.Builder mBuilder;      // Builds the information for the user interface
	
	
	/**
	 * Construct on the UI thread. onPreExecute builds the notification and handlers here, and
	 * FileStreamFinishedHandler binds to this thread's Looper, so messages sent from run() arrive
	 * there.
	 */
	public FileStreamThread(Activity activity, FileTransfer fileTransfer, FileTransferAdapter adapter) {
		mActivity = activity;
		mFileTransfer = fileTransfer;
		mAdapter = adapter;
		mSetting = Setting.createInstance();
		mGenerator = Generator.createInstance();
		// Each thread gets a fresh id, so each upload has its own notification. The progress and
		// finish handlers both address it.
		mNotificationId = mGenerator.generateInt();
		mDisplayMsgHandler = new DisplayMessageHandler();
		mDisplayMsgHandler.setActivity(mActivity);
		
		mFileTransferHandler = new StopFileTransferHandler();
		mFileTransferHandler.setFileTransfer(mFileTransfer);
		mFileTransferHandler.setAdapter(mAdapter);
		
		onPreExecute();
	}
	
    // Our equivalent for onPreExecute (this is not created by android).
	private void onPreExecute()
	{
        Formatter stringFormatter = new Formatter();
        
		// Grab the file that will be streamed
		String fileFullPath = mFileTransfer.getFullPath() + mFileTransfer.getFileName();
		File file = new File(fileFullPath);
		
		// Get the maximum progress value,
		mMaxProgress = (int) (file.length() / Setting.DEFAULT_FRAME_SIZE); // Divide with the frame, as each frame sends one progress
		
		if (file.length() % Setting.DEFAULT_FRAME_SIZE != 0) { // If there are some left over, send the final one too.
			++mMaxProgress;
		}
		
		// Notification manager
		mNotifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    	mBuilder = new NotificationCompat.Builder(mActivity);
    	mBuilder.setContentTitle(mActivity.getResources().getString(R.string.file_upload));
    	mBuilder.setContentText(stringFormatter.format(mActivity.getResources().
    			getString(R.string.uploading_file), mFileTransfer.getFileName()).toString());
    	mBuilder.setLargeIcon(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.upload_notification));
    	mBuilder.setSmallIcon(R.drawable.ic_launcher);
    	// Determinate bar running from 0 up to the frame count.
    	mBuilder.setProgress(mMaxProgress, 0, false);
    	
    	stringFormatter.close();
    	

    	// Get with a handler to sync to UI thread
    	mProgressUpdateHandler = new ProgressUpdateHandler(mNotifyManager, mNotificationId, mBuilder, mMaxProgress);
    	mStreamFinishedHandler = new FileStreamFinishedHandler(mNotifyManager, mNotificationId, mFileTransfer, mAdapter, mActivity);
	}

	@Override
	public void run() {
		super.run();
		ServerSocket socket = null;
		Socket clientSocket = null;
		
		try {

			// Serves exactly one client per thread. If another socket still holds the port, this
			// throws an IOException, which reaches the user through the catch below.
			socket        = new ServerSocket(mSetting.getPort());
			// Blocks this thread until a client connects.
			clientSocket  = socket.accept(); // Wait for client
			InputStream  inputStream  = clientSocket.getInputStream();
			OutputStream outputStream = clientSocket.getOutputStream();
			
			// Read the 5 byte id sent by the client, which may arrive in pieces
			byte[] idBytes = new byte[Common.NDIGITS];
			int idLength = 0, read;
			while (idLength < Common.NDIGITS && (read = inputStream.read(idBytes, idLength, Common.NDIGITS - idLength)) != -1) {
				idLength += read;
			}
			// Decoded with the platform default charset and compared with the transfer's pin as a
			// 5-character string.
			String clientsPin = new String(idBytes);
			
			// Returns before the stop message below, so the transfer's status is left as it is.
			if (Common.DUMMY_DIGITS.equals(clientsPin)) { // If no client appears, then break close and return;
				closeSockets(inputStream, outputStream, clientSocket, socket); // Close all sockets
				return;
			}
			
			else if (!mFileTransfer.getPinNumber().equals(clientsPin)) {
				// On a wrong pin only the cancel code goes out. The stop message and the socket
				// close still follow.
				outputStream.write(Common.CANCEL_CODE);

				// Tell the user that the pinNumber is wrong
				Message msg = mDisplayMsgHandler.obtainMessage();
				msg.obj = mActivity.getResources().getString(R.string.client_wrong_id);
				mDisplayMsgHandler.sendMessage(msg);
			}
			
			else { // The client sent the right id.
				// Send message that Id_Match
				outputStream.write(Common.OK_CODE);
				
				// Tell the client the name of the file
				byte[] fileName = mFileTransfer.getFileName().getBytes();
				outputStream.write(fileName.length);
				// The name is preceded by its byte count sent as one byte, since write(int) sends
				// only the low eight bits.
				outputStream.write(fileName);
				
				// Send number of frames that will be sent.
				byte[] numFrames = String.valueOf(mMaxProgress).getBytes();
				outputStream.write(numFrames.length);
				// The frame count goes as decimal text after a one-byte length: 3 frames sends 1
				// then "3", and 1234 frames sends 4 then "1234". Raw file bytes follow with no
				// further header.
				outputStream.write(numFrames);
				
				// The buffer and where is the file that will be streams
				int    data;
				byte[] buffer = new byte[Setting.DEFAULT_FRAME_SIZE];
				String fileFullPath = mFileTransfer.getFullPath() + mFileTransfer.getFileName();
				File file = new File(fileFullPath);
				
				final String logTag = "PPL FileStream";
				
				// Tries to upload the file to the client
				FileInputStream fileStream = null;
				try {
					int i = 0;
					fileStream = new FileInputStream(file);

					// Each read yields up to one frame. The last one may be shorter, which is why
					// mMaxProgress rounds up.
					while ((data = fileStream.read(buffer, 0, Setting.DEFAULT_FRAME_SIZE)) != -1) {
						// i counts frames sent, starting at 1, and travels as the message's what
						// field, so the bar reaches mMaxProgress on the last frame.
						++i;
						outputStream.write(buffer, 0, data);
						// Sends a message to the update method that a progress has been made..
						mProgressUpdateHandler.sendMessage(mProgressUpdateHandler.obtainMessage(i));
					}
					
					// Finish the progress by sending a message.
			    	mStreamFinishedHandler.sendMessage(mStreamFinishedHandler.obtainMessage());
				}

				catch (Exception e) {
					// A failure mid-file is logged and shown. The finished message is skipped, but the
					// stop message and the socket close below still run.
					Log.d(logTag, String.valueOf(e.getMessage()));
					Message msg = mDisplayMsgHandler.obtainMessage();
					msg.obj = e.getMessage();
					mDisplayMsgHandler.sendMessage(msg);
				}
				
				finally {
					if (fileStream != null) {
						fileStream.close(); // Close anyway
					}
				}
			}
			
			// Reached on both the wrong-pin path and the streamed path.
			mFileTransferHandler.sendMessage(mFileTransferHandler.obtainMessage()); // Set file transfer status to STOPPED
			
			// Close all sockets and streams
			closeSockets(inputStream, outputStream, clientSocket, socket);
			
		}
		catch (IOException e) { // User will only know about the very last exception..
			// Send the error message to the user thread
			Message msg = mDisplayMsgHandler.obtainMessage();
			// Only the message of the exception that ended run() reaches the user, through the
			// UI-side display handler.
			msg.obj = e.getMessage();
			mDisplayMsgHandler.sendMessage(msg);
		}
		finally {
			// Frees the port also when the client broke off; closing twice does no harm.
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
				if (socket != null) {
					socket.close();
				}
			}
			catch (IOException e) {
			}
		}
	}
	
	// Close all the sockets called
	private void closeSockets(InputStream inputStream, OutputStream outputStream, Socket clientSocket, ServerSocket socket) 
			throws IOException {
		// Closes the streams, then the client socket, and the listening socket last. An
		// IOException here skips the remaining closes and propagates to the caller.
		inputStream.close();
		outputStream.close();
		clientSocket.close();
		socket.close();
	}
}
