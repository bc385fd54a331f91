package com.beltenor.aicam.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * TCP client for the camera's hotspot set-up server. It connects and reads on its own thread;
 * the listener is called from that thread. The system properties ap.setup.host and
 * ap.setup.port, when set, replace the address given to initClient.
 */
public class TcpClient {
	private NettyListener listener;
	private Socket socket;
	private volatile boolean closed;

	public interface NettyListener {
		void onLine();

		void offLine();

		void reciveData(byte[] data);

		void serviceClose();
	}

	public void setListener(NettyListener listener) {
		this.listener = listener;
	}

	public void initClient(String host, int port) {
		final String h = System.getProperty("ap.setup.host", host);
		final int p = Integer.getInteger("ap.setup.port", port);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Socket s = new Socket();
					socket = s;
					s.connect(new InetSocketAddress(h, p), 5000);
					if (listener != null) listener.onLine();
					InputStream in = s.getInputStream();
					byte[] buf = new byte[1024];
					int n;
					while ((n = in.read(buf)) != -1) {
						if (listener != null) listener.reciveData(Arrays.copyOf(buf, n));
					}
					if (!closed && listener != null) listener.serviceClose();
				} catch (IOException e) {
					if (!closed && listener != null) listener.offLine();
				} finally {
					close();
				}
			}
		}, "TcpClient").start();
	}

	/** Writes data on the calling thread; a failure is reported as offLine and closes. */
	public synchronized void sendData(byte[] data) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write(data);
			out.flush();
		} catch (Exception e) {
			if (!closed && listener != null) listener.offLine();
			close();
		}
	}

	public void close() {
		closed = true;
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
