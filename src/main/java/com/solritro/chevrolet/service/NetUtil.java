/*
 * Announces this device's IPv4 address on a multicast group. findServerIpAddress takes the first
 * non-loopback IPv4 address, joins the group and sends that address as text to the group every 100
 * ms until sending fails.
 */
package com.solritro.chevrolet.service;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetUtil {
	private static final int MULTICAST_PORT = 1225;
	// The group the address is announced to; the setting "chevrolet.unit.group" points it elsewhere.
	private static final String GROUP_IP = System.getProperty("chevrolet.unit.group", "224.0.0.1");
	private static final String TAG = "Net.Utils";
	private static int MULTICAST_TIMEOUT = 20000;
	private static byte[] sendData = new byte[4];
	static {
		sendData[3] = (byte) 'o';
		sendData[2] = (byte) 'h';
		sendData[1] = (byte) 'c';
		sendData[0] = (byte) 'e';
	}

	/**
	 * Scans interfaces in enumeration order and returns the first non-loopback IPv4 address; a
	 * SocketException or no match returns the initial value instead.
	 */
	private static String getLocalHostIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						return ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("feige", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;

	}

	/**
	 * Never returns normally: the loop ends only when send throws IOException, which propagates
	 * after the finally block closes the socket. The sleep's catch swallows an interrupt, so
	 * interrupting the thread does not stop the loop.
	 */
	public static void findServerIpAddress() throws IOException {
		String ip = getLocalHostIp();
		MulticastSocket multicastSocket = new MulticastSocket(MULTICAST_PORT);
		try {
			// 禁止多播组发来的数据包在本地回送
			multicastSocket.setLoopbackMode(true);
			// 将本机加入组播，只有加入组播后才能收到组播消息
			InetAddress group = InetAddress.getByName(GROUP_IP);
			multicastSocket.joinGroup(group);
			// 接收数据的超时时间
			multicastSocket.setSoTimeout(MULTICAST_TIMEOUT);
			DatagramPacket packet = new DatagramPacket(ip.getBytes(),
					ip.length(), group, MULTICAST_PORT);
			// 不断向组播组发送本机 IP
			while (true) {

				multicastSocket.send(packet);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		} finally {
			multicastSocket.close();
		}
	}

}
