package com.velmelio.dfss.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velmelio.dfss.CameraTestSupport;
import com.velmelio.dfss.http.CameraConnection;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's FTP server (user root, empty password), as UpdateRomActivity and the adjust screens reach it. */
@RunWith(RobolectricTestRunner.class)
public class FTPUtilsTest extends CameraTestSupport {

	private static final String IP = CameraConnection.CameraServerURL.IP;

	/** A ROM whose MD5 starts with a zero passes the camera's check; a store the camera refuses is no upload. */
	@Test
	public void anUploadIsReportedOnlyWhenStoredAndItsMd5HasAll32Digits() throws Exception {
		File phone = folder.newFolder("phone");
		File rom = new File(phone, "1.0.2");
		Files.write(rom.toPath(), "rom 0".getBytes());
		// The port is a String here and an int in ftpDown. The result is "1" on success, "0"
		// otherwise.
		assertEquals("1", FTPUtils.ftpUpload(IP, "21", "root", "", phone.toString(), "/1.0.2"));
		assertEquals("OK, updated to 1.0.2.", CameraConnection.updateRom("1.0.2", "rootfs", "1.0.2", FTPUtils.getFileMD5(rom)));

		// A directory already named 1.0.3 on the camera side makes the store fail.
		new File(sdCard, "1.0.3").mkdir();
		Files.write(new File(phone, "1.0.3").toPath(), "rom 3".getBytes());
		assertEquals("0", FTPUtils.ftpUpload(IP, "21", "root", "", phone.toString(), "/1.0.3"));
	}

	/** A picture comes down byte for byte; a missing one is a failure and leaves no file. */
	@Test
	public void aDownloadKeepsThePicturesBytesAndFailsForAMissingFile() throws Exception {
		// The bytes include CR, LF and a zero byte. An ASCII-mode FTP transfer would rewrite the
		// line endings, so only a binary transfer keeps them equal.
		byte[] picture = { (byte) 0xff, (byte) 0xd8, '\r', '\n', '\n', '\r', 0, (byte) 0xd9 };
		Files.write(new File(sdCard, "p.jpg").toPath(), picture);
		File phone = folder.newFolder("phone");
		assertEquals("1", FTPUtils.ftpDown(IP, 21, "root", "", phone + "/", "p.jpg", "p.jpg"));
		assertArrayEquals(picture, Files.readAllBytes(new File(phone, "p.jpg").toPath()));

		assertEquals("0", FTPUtils.ftpDown(IP, 21, "root", "", phone + "/", "none.jpg", "none.jpg"));
		// A failed download must leave no empty file behind.
		assertFalse(new File(phone, "none.jpg").exists());
	}
}
