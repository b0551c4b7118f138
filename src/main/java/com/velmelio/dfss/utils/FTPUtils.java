/*
 * Moves files between the phone and an FTP server with Apache Commons Net, and keeps a camera
 * configuration as camcfg.json on external storage. Both transfers connect and log in, and go on
 * only when login succeeded and the reply code is a positive completion. They then switch to
 * binary mode and local passive mode, report "1" or "0" as a string, and turn I/O errors into
 * RuntimeException. The two saveJsonTosdCard overloads write the same eleven keys, from
 * preferences or from an XCCameraParamC, and readJsonForSdcard reads such a file back as text.
 * getFileMD5 hashes a file's bytes.
 */
package com.velmelio.dfss.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.velmelio.dfss.xcamera.XCCameraParamC;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONException;
import org.json.JSONObject;

public class FTPUtils {

    /**
     * @param host         主机地址
     * @param port         主机端口号
     * @param userName     用户名
     * @param password     密码
     * @param fileNamePath 本地待上传文件所在路径
     * @param fileName     文件名
     * @return "0"表示登录或上传失败；"1"表示上传完成
     */
    public static String ftpUpload(String host, String port, String userName,
                                   String password, String fileNamePath, String fileName) {
        // "0" is returned when connecting worked but login or the store failed. I/O errors are
        // thrown as RuntimeException instead.
        String msg = "0";
        FTPClient ftpClient = new FTPClient();
        FileInputStream fis = null;
        try {
            // The port arrives as text. A non-numeric port throws NumberFormatException, which is
            // not an IOException, so it escapes unwrapped after finally runs.
            ftpClient.connect(host, Integer.parseInt(port));
            boolean loginResult = ftpClient.login(userName, password);
            // getReplyCode holds the reply to the last command, here the login, so the login
            // result and that code must both be positive before any transfer.
            int returnCode = ftpClient.getReplyCode();
            if (loginResult && FTPReply.isPositiveCompletion(returnCode)) {

                // Transfer buffer of 1024 bytes.
                ftpClient.setBufferSize(1024);
                ftpClient.setControlEncoding("UTF-8");
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                // In passive mode the client opens the data connection to the address the server
                // announces.
                ftpClient.enterLocalPassiveMode();
                // The path is plain concatenation, so fileNamePath must end with a separator; for
                // example "/sdcard/pic/" + "a.jpg" gives "/sdcard/pic/a.jpg".
                File file_in = new File(fileNamePath + fileName);
                fis = new FileInputStream(file_in);
                // "1" only when the server took the file. The input stream is never closed.
                if (ftpClient.storeFile(fileName, fis)) {
                    msg = "1";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get an unchecked exception here, not "0".
            throw new RuntimeException("FTP客户端出错！", e);
        } finally {
            try {
                // Runs on every exit, including after a failed connect. An error while closing is
                // also thrown, and it replaces any exception already leaving the try block.
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("关闭FTP连接发生异常！", e);
            }
        }
        return msg;

    }

    /**
     * @param host     ftp服务器地址
     * @param port     ftp服务器端口号
     * @param username ftp登录账号
     * @param password ftp登录密码
     * @param savePath 保存图片到手机所在路径
     * @param FTPfile  从服务器下载的图片名
     * @param SDfile   下载到手机保存的图片名
     * @return "0"表示下载错误；"1"表示下载成功
     */
    public static String ftpDown(String host, int port, String username,
                                 String password, String savePath, String FTPfile, String SDfile) {
        String msg = "0";
        FTPClient ftpClient = new FTPClient();
        BufferedOutputStream buffOut = null;
        try {
            // Here the port is an int, unlike the String port of ftpUpload.
            ftpClient.connect(host, port);
            boolean loginResult = ftpClient.login(username, password);
            int returnCode = ftpClient.getReplyCode();
            if (loginResult && FTPReply.isPositiveCompletion(returnCode)) {
                ftpClient.setBufferSize(1024);
                ftpClient.setControlEncoding("UTF-8");
                // Binary mode, as for the upload, so the image bytes arrive unaltered.
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();
                // Built by concatenation like the upload path, so savePath needs a trailing
                // separator. The local file is created or truncated before the download starts.
                buffOut = new BufferedOutputStream(
                        new FileOutputStream(savePath + SDfile), 8192);
                // A missing remote file leaves no local file and returns "0".
                boolean retrieved = ftpClient.retrieveFile(FTPfile, buffOut);
                // Flushed and closed before the delete below, so the file handle is released even
                // when retrieval failed.
                buffOut.flush();
                buffOut.close();
                if (!retrieved) {
                    new File(savePath + SDfile).delete();
                }
                // Logs out and disconnects here; finally then calls disconnect again on every
                // path.
                ftpClient.logout();
                ftpClient.disconnect();
                msg = retrieved ? "1" : "0";
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("FTP客户端出错！", e);
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("关闭FTP连接发生异常！", e);
            }
        }
        return msg;
    }

    //保存json文件到SD卡
    public static void saveJsonTosdCard(Context context) {
        // Reads the "camcfg" preferences. Missing numbers default to 0, the IDs to "0" and the
        // version to "1.0.0".
        SharedPreferences preferences = context.getSharedPreferences("camcfg", Context.MODE_PRIVATE);
        float positionX = preferences.getFloat("positionX", 0);
        float positionY = preferences.getFloat("positionY", 0);
        float positionZ = preferences.getFloat("positionZ", 0);
        String braid = preferences.getString("brandID", "0");
        String serid = preferences.getString("seriesID", "0");
        String modid = preferences.getString("modelID", "0");
        float tilt = preferences.getFloat("tilt", 0);
        float roll = preferences.getFloat("roll", 0);
        float pan = preferences.getFloat("pan", 0);
        float vehicleWidth = preferences.getFloat("vehicleWidth", 0);
        String version = preferences.getString("versionNum", "1.0.0");

        JSONObject jsonObject = new JSONObject();
        try {
            // A float goes to JSONObject.put(String, double) and is widened, so 0.1f is written as
            // 0.10000000149011612.
            jsonObject.put("positionX", positionX);
            jsonObject.put("positionY", positionY);
            jsonObject.put("positionZ", positionZ);
            jsonObject.put("brandID", braid);
            jsonObject.put("seriesID", serid);
            jsonObject.put("modelID", modid);
            jsonObject.put("tilt", tilt);
            jsonObject.put("roll", roll);
            jsonObject.put("pan", pan);
            jsonObject.put("vehicleWidth", vehicleWidth);
            jsonObject.put("versionNum", version);
        } catch (JSONException e) {
            // A failure leaves only the keys put so far, and the file is still written.
            e.printStackTrace();
        }

        String json = jsonObject.toString();

        File sdCardDir = Environment.getExternalStorageDirectory();
        // Always the same name at the storage root, so each save replaces the previous
        // camcfg.json.
        File saveFile = new File(sdCardDir, "camcfg.json");

        try {
            FileOutputStream outStream = new FileOutputStream(saveFile);
            // getBytes uses the platform's default charset.
            outStream.write(json.getBytes());
            outStream.close();
        } catch (Exception e) {
            // Any failure is only logged, and the caller gets no sign that nothing was written.
            e.printStackTrace();
        }
    }


    //保存json文件到SD卡
    public static void saveJsonTosdCard(XCCameraParamC cameraParam) {
        // cameraParam must not be null: its getters are called directly, and a
        // NullPointerException is not caught here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("positionX", cameraParam.getPositionX());
            jsonObject.put("positionY", cameraParam.getPositionY());
            jsonObject.put("positionZ", cameraParam.getPositionZ());
            jsonObject.put("brandID", cameraParam.getBrandID());
            jsonObject.put("seriesID", cameraParam.getSeriesID());
            jsonObject.put("modelID", cameraParam.getModelID());
            jsonObject.put("tilt", cameraParam.getTilt());
            jsonObject.put("roll", cameraParam.getRoll());
            jsonObject.put("pan", cameraParam.getPan());
            jsonObject.put("vehicleWidth", cameraParam.getVehicleWidth());
            jsonObject.put("versionNum", cameraParam.getVersionNum());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();

        File sdCardDir = Environment.getExternalStorageDirectory();
        File saveFile = new File(sdCardDir, "camcfg.json");

        try {
            FileOutputStream outStream = new FileOutputStream(saveFile);
            outStream.write(json.getBytes());
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //从SD卡读取json文件
    public static String readJsonForSdcard(String pathName) {
        StringBuffer sb = new StringBuffer();
        try {
            // pathName is relative to the external storage root; for example "camcfg.json" names
            // the file the save methods write.
            File file = new File(Environment.getExternalStorageDirectory() + "/" + pathName);
            InputStream in = new FileInputStream(file);
            int tempbyte;
            // Reads one byte per call and appends it as the char with the same value, 0 to 255.
            while ((tempbyte = in.read()) != -1) {
                sb.append((char) tempbyte);
            }
            in.close();
        } catch (Exception e) {
            // On any error the text read so far is returned, which is an empty string when the
            // file can't be opened.
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * 读取一个文件的md5值。
     *
     * @param file
     * @return Md5 code, null if input file is not a file, the exception text on error.
     */
    public static String getFileMD5(File file) {
        // Directories and paths that don't exist return null before any reading.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Each read fills up to 1024 bytes, and only the len bytes actually read go into the
            // digest.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On error the exception's text comes back in place of a hash.
            return e.toString();
        }
        // A hex string of the unsigned digest, padded with leading zeros to 32 characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

}
