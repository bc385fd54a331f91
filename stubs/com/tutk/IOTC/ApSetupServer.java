package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a camera's hotspot set-up server (the device firmware, not in any registry), which
 * AddWifiDeviceActivity reaches over TCP. The app names 192.168.10.1:8889; runs and tests must
 * not contact it: the app's TcpClient uses the system properties ap.setup.host / ap.setup.port
 * when set, so a test starts this server on 127.0.0.1 and points those properties at it.
 *
 * Request (212 bytes, LE): magic 30903268 @0, int 1 @4, short cmd 0 @8, short 0 @10, body length
 * 196 @12, ssid[64] @16, password[128] @80, security int @208. Reply: the same 16-byte header
 * with cmd 1 @8, result @10 (0 ok), UID length @12, then the UID @16. A request without the magic
 * or cut short gets the connection closed; a bad body gets result -1. On success the
 * camera joins the network it was given (SimCamera.joinWifi).
 */
public class ApSetupServer {
	public static final int MAGIC = 30903268;
	private final SimCamera camera;
	private final ServerSocket server;
	public volatile int requests;

	/** Listens on 127.0.0.1:port (0 = any free port) for the camera uid. */
	public ApSetupServer(String uid, int port) throws IOException {
		camera = SimCamera.get(uid);
		if (camera == null)
			throw new IllegalArgumentException("unknown camera " + uid);
		server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "ApSetupServer");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	// one connection at a time; it stays open for more requests until the app closes it
	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(30000);
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream();
				byte[] req = new byte[212];
				while (true) {
					in.readFully(req);
					if (Packet.byteArrayToInt_Little(req, 0) != MAGIC)
						break;
					requests++;
					out.write(reply(req));
					out.flush();
				}
			} catch (IOException ignored) {
				// a short or broken request ends that connection
			}
		}
	}

	private byte[] reply(byte[] req) {
		String ssid = Packet.byteArrayToString(req, 16, 64);
		String pwd = Packet.byteArrayToString(req, 80, 128);
		boolean ok = Packet.byteArrayToInt_Little(req, 4) == 1 && Packet.byteArrayToShort_Little(req, 8) == 0
				&& Packet.byteArrayToInt_Little(req, 12) == 196 && !ssid.isEmpty();
		byte[] uid = camera.uid.getBytes(StandardCharsets.US_ASCII);
		byte[] r = new byte[16 + (ok ? uid.length : 0)];
		System.arraycopy(req, 0, r, 0, 8);
		AVIOCTRLDEFs.putShort(r, 8, 1);
		AVIOCTRLDEFs.putShort(r, 10, ok ? 0 : -1);
		if (ok) {
			AVIOCTRLDEFs.putShort(r, 12, uid.length);
			System.arraycopy(uid, 0, r, 16, uid.length);
			camera.joinWifi(ssid, pwd);
		}
		return r;
	}
}
