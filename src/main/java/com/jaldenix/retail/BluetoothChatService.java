/*
 * Opens an RFCOMM link to one device on a daemon thread, which then stays on as the reader,
 * posting MESSAGE_CONNECTED once and a MESSAGE_READ for each chunk received. write queues each
 * payload on a single-thread executor, so payloads go out in call order. stop shuts that executor
 * and closes the socket.
 */
package com.jaldenix.retail;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to a Bluetooth printer over RFCOMM: connects off the main thread, writes in order on
 * a thread of its own, and hands what the printer sends back to the handler.
 */
public class BluetoothChatService {
	/**
	 * The Serial Port Profile's well-known service UUID.
	 */
	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	static final int MESSAGE_CONNECTED = 1;
	static final int MESSAGE_WRITE = 2;
	static final int MESSAGE_READ = 3;
	static final int MESSAGE_FAILED = 4;

	private final Handler mHandler;
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	/**
	 * Set by the reader thread and read by the writer thread, so it is volatile.
	 */
	private volatile BluetoothSocket mSocket;

	public BluetoothChatService(Handler handler) {
		mHandler = handler;
	}

	public void connect(final BluetoothDevice device) {
		Thread reader = new Thread() {
			public void run() {
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
					socket.connect();
					mSocket = socket;
					mHandler.obtainMessage(MESSAGE_CONNECTED).sendToTarget();
					InputStream in = socket.getInputStream();
					byte[] buffer = new byte[1024];
					// read returns -1 at end of stream, which ends the loop.
					for (int n; (n = in.read(buffer)) > 0;)
						mHandler.obtainMessage(MESSAGE_READ, new String(buffer, 0, n)).sendToTarget();
				} catch (IOException e) {
					// After stop, the closed socket makes read throw; this check keeps that from
					// being reported as a failure.
					if (!writer.isShutdown())
						mHandler.obtainMessage(MESSAGE_FAILED, e.toString()).sendToTarget();
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public void write(final byte[] out) {
		writer.execute(new Runnable() {
			public void run() {
				try {
					// Relies on connect having set mSocket first, which holds because the activity
					// calls write only on MESSAGE_CONNECTED.
					OutputStream stream = mSocket.getOutputStream();
					stream.write(out);
					stream.flush();
					mHandler.obtainMessage(MESSAGE_WRITE).sendToTarget();
				} catch (Exception e) {
					mHandler.obtainMessage(MESSAGE_FAILED, e.toString()).sendToTarget();
				}
			}
		});
	}

	public void stop() {
		writer.shutdown();
		try {
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
		}
	}
}
