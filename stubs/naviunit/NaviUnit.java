// Stand-in for the car's navigation unit over Wi-Fi: joins WifiRemoteService's socket, prints what the phone sends, sends what a unit sends.
package naviunit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One message a line each way. Run: java naviunit.NaviUnit HOST PORT, then type lines to send,
 * e.g. traffic text {@code <kml><SN>model,serial</SN></kml>} or a destination
 * {@code <kml><P>119.974,31.811,1</P></kml>}.
 */
public class NaviUnit {
	private final Socket socket;
	private final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

	private NaviUnit(Socket socket) {
		this.socket = socket;
	}

	public static NaviUnit connect(String host, int port) throws IOException {
		final NaviUnit unit = new NaviUnit(new Socket(host, port));
		final BufferedReader in = new BufferedReader(new InputStreamReader(
				unit.socket.getInputStream(), "UTF-8"));
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					String line;
					while ((line = in.readLine()) != null) {
						unit.messages.add(line);
					}
				} catch (IOException e) {
					// link closed
				}
			}
		}, "NaviUnit");
		reader.setDaemon(true);
		reader.start();
		return unit;
	}

	/** The next line the phone sent, or null when none came within the time. */
	public String nextMessage(long timeoutMs) throws InterruptedException {
		return messages.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	public void send(String message) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write((message + "\n").getBytes("UTF-8"));
		out.flush();
	}

	public void close() throws IOException {
		socket.close();
	}

	public static void main(String[] args) throws Exception {
		final NaviUnit unit = connect(args[0], Integer.parseInt(args[1]));
		System.out.println("linked to " + args[0] + ":" + args[1]);
		Thread printer = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						System.out.println("< " + unit.messages.take());
					}
				} catch (InterruptedException e) {
					// done
				}
			}
		});
		printer.setDaemon(true);
		printer.start();
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = stdin.readLine()) != null) {
			unit.send(line);
		}
		unit.close();
	}
}
