/*
 * Stand-in for an NTP server, for the tests and the example only: the library's time sync asks a
 * public NTP pool, which cannot be reached here. It answers NTP requests on 127.0.0.1 from this
 * machine's clock shifted by a given number of milliseconds; commons-net builds the packets.
 */
package ntpserver;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StubNtpServer implements Closeable {

	private final DatagramSocket socket;
	private final long shiftMillis;

	/**
	 * Starts answering at once.
	 *
	 * @param port the UDP port to bind on 127.0.0.1, or 0 for any free one
	 * @param shiftMillis how far this server's clock is ahead of the machine's (negative: behind)
	 */
	public StubNtpServer(int port, long shiftMillis) throws IOException {
		this.shiftMillis = shiftMillis;
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread thread = new Thread(this::serve, "StubNtpServer");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * @return the address it answers on, 127.0.0.1
	 */
	public String getHost() {
		return socket.getLocalAddress().getHostAddress();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	private TimeStamp now() {
		return TimeStamp.getNtpTime(System.currentTimeMillis() + shiftMillis);
	}

	private void serve() {
		byte[] buffer = new byte[512];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				TimeStamp received = now();
				NtpV3Packet request = new NtpV3Impl();
				request.setDatagramPacket(packet);

				NtpV3Packet reply = new NtpV3Impl();
				reply.setMode(NtpV3Packet.MODE_SERVER);
				reply.setVersion(request.getVersion());
				// The stratum is fixed at 1 and the reference time is the receive time. A real
				// server reports its own stratum and last clock update.
				reply.setStratum(1);
				reply.setReferenceTime(received);
				reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
				reply.setReceiveTimeStamp(received);
				reply.setTransmitTime(now());
				DatagramPacket answer = reply.getDatagramPacket();
				answer.setSocketAddress(packet.getSocketAddress());
				socket.send(answer);
			} catch (IOException | RuntimeException e) {
				// Closed, or a packet that is no NTP request: the loop ends or goes on to the next.
			}
		}
	}

	@Override
	public void close() {
		socket.close();
	}
}
