/*
 * Stand-in for the dash camera itself (the device the app reaches at dfss.camera.ip, 192.168.1.1 on
 * the camera's Wi-Fi): its CGI endpoints over HTTP on port 80 and its FTP server on port 21 (user
 * root, empty password). It answers from its own state and from a folder that stands for its SD
 * card root. It serves no RTSP video.
 * Run: CameraStandIn <address> <SD card folder>; tests call start(...) and stop().
 */
package com.velmelio.dfss.stubs.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class CameraStandIn {
	/** The reply of the SD card endpoints when the card (the folder) is missing. */
	private static final String NO_CARD = "Failed, no mmcblk0p1!";
	/** The sensor's fixed parameters. */
	private static final String CAM_PARAMS = "{\"pixel_pitch_x\":3.0,\"pixel_pitch_y\":3.0,"
			+ "\"principle_point_x\":320,\"principle_point_y\":240,\"radial_distortion_1\":0,"
			+ "\"radial_distortion_2\":0,\"rtsp_video_widht\":640,\"rtsp_video_height\":480,"
			+ "\"focal_length\":2.7,\"cam_roll\":0}";
	/** Characters 0-1: stream type ("00" = 4:3 LIVE_VGA); from character 12: the serial number. */
	private static final String DEVICE_ID = "00,LIVE_VGA,XC0000000001";
	private static final int RTSP_PORT = 8554;

	private final File sdCard;
	/** The card's size in MB (setting dfss.camera.sdcard.mb). */
	private final long totalMB = Long.getLong("dfss.camera.sdcard.mb", 7580);
	private String version = "1.0.0";
	private String ssid = "xCamera";
	private String password = "12345";
	private String date = null;
	private String audioState = "1";
	private String camcfg = "";
	private HttpServer http;
	private FtpServer ftp;

	public CameraStandIn(File sdCard) {
		this.sdCard = sdCard.getAbsoluteFile();
	}

	public static void main(String[] args) throws Exception {
		new CameraStandIn(new File(args[1])).start(args[0]);
		System.out.println("Camera stand-in on " + args[0] + " (HTTP 80, FTP 21), SD card " + args[1]);
	}

	public void start(String address) throws IOException, FtpException {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(address);
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser root = new BaseUser();
		root.setName("root");
		root.setPassword("");
		root.setHomeDirectory(sdCard.getPath());
		root.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(root);
		ftp = factory.createServer();
		ftp.start();

		http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/cgi-bin/", this::handle);
		http.start();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		if (ftp != null)
			ftp.stop();
		http = null;
		ftp = null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/cgi-bin/".length());
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String reply = answer(name, params);
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private synchronized String answer(String name, Map<String, String> p) throws IOException {
		switch (name) {
		case "getver":
			return version;
		case "pause_rec":
		case "media":
			return "OK";
		case "getdeviceid":
			return DEVICE_ID;
		case "getcamparams":
			return CAM_PARAMS;
		case "get_live_rtsp_port":
			return String.valueOf(RTSP_PORT);
		case "getcamcfg":
			return camcfg;
		case "get_audio_rec_state":
			return "audio_rec_state=" + audioState;
		case "set_audio_rec_state":
			if ("1".equals(p.get("state")) || "0".equals(p.get("state"))) {
				audioState = p.get("state");
				return audioState.equals("1") ? "OK, enable audio record." : "OK, disable audio record.";
			}
			return "Failed, state must be 1 or 0.";
		case "setap":
			if (p.containsKey("ssid")) {
				ssid = p.get("ssid");
				return "OK, ssid is " + ssid + ".";
			}
			if (p.containsKey("new_passwd")) {
				if (!password.equals(p.get("old_passwd")))
					return "Failed, wrong old password.";
				password = p.get("new_passwd");
				return "OK, password changed.";
			}
			return "Failed, nothing to set.";
		case "settime":
			date = p.get("date");
			return "OK, " + date;
		case "auth":
			return "OK, " + md5((p.get("tz") + "," + p.get("id") + "," + p.get("request")).getBytes(StandardCharsets.UTF_8));
		}
		if (!sdCard.isDirectory())
			return name.equals("playlist") ? "" : NO_CARD;
		switch (name) {
		case "playlist":
			StringBuilder list = new StringBuilder();
			for (String f : videos())
				list.append(f);
			return list.toString();
		case "delete_sdcard_videos":
			for (String f : p.getOrDefault("files", "").split(" "))
				if (!f.endsWith(".mkv") || !new File(sdCard, new File(f).getName()).delete())
					return "Failed, no video " + f + ".";
			return "OK";
		case "get_sdcard_capacity":
			long used = size(sdCard) / (1024 * 1024);
			return "OK," + totalMB + "," + used + "," + (totalMB - used) + "," + (used * 100 / totalMB) + "%";
		case "format_sdcard":
			for (File f : sdCard.listFiles())
				delete(f);
			return "OK";
		case "savefile":
			File saved = new File(sdCard, new File(p.getOrDefault("name", "")).getName());
			if (!saved.isFile() || !md5(Files.readAllBytes(saved.toPath())).equals(p.get("md5")))
				return "Failed, md5 check fail.";
			if (saved.getName().equals("camcfg.json"))
				camcfg = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
			return "OK";
		case "update":
			File rom = new File(sdCard, new File(p.getOrDefault("file", "")).getName());
			if (!rom.isFile() || !md5(Files.readAllBytes(rom.toPath())).equals(p.get("md5")))
				return "Failed, update fail: md5 check fail.";
			version = p.get("ver");
			return "OK, updated to " + version + ".";
		}
		return null;
	}

	private String[] videos() {
		String[] names = sdCard.list((dir, n) -> n.endsWith(".mkv"));
		Arrays.sort(names);
		return names;
	}

	private static long size(File f) {
		long size = f.isFile() ? f.length() : 0;
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				size += size(c);
		return size;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** The standard form: the digest in 32 lowercase hex characters. */
	private static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && !form.isEmpty())
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		return params;
	}
}
