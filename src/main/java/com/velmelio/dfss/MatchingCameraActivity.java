/*
 * Gates the step after camera angle adjustment: Next only proceeds once the isAdjustSave flag in
 * the camcfg preferences is true, and that flag is re-read on every resume, so returning from
 * AdjustCameraActivity refreshes it. When the camera was connected at creation, Next writes
 * camcfg.json to external storage and takes its MD5. A background thread then uploads the file by
 * FTP to the camera address and asks the camera to save it with that MD5. Only then are
 * MainActivity (flag 0) opened and this screen finished. Without a connection, Next opens
 * MainActivity directly.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.utils.FTPUtils;

import java.io.File;

/**
 * 配对摄像头
 */
public class MatchingCameraActivity extends Activity implements OnClickListener {
    private LinearLayout matching_camera_back;
    private Button btn_cameranext, btn_cameraadjust;
    private String md5 = null;
    private float pan, tilt;
    /**
     * Read once in onCreate from LocationService, so a connection made or lost while this screen
     * stays open does not change which Next path runs.
     */
    boolean cameraisconnect = false;
    /**
     * Set only in onResume from the camcfg preference; false until then and whenever the key is
     * absent.
     */
    boolean isAdjustSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_matching_camera);
        init();
        this.cameraisconnect = LocationService.getInstance().getCameraConnected();
    }

    public void init() {
        this.matching_camera_back = ((LinearLayout) findViewById(R.id.matching_camera_back));
        this.btn_cameranext = ((Button) findViewById(R.id.btn_cameranext));
        this.btn_cameraadjust = ((Button) findViewById(R.id.btn_cameraadjust));
        this.matching_camera_back.setOnClickListener(this);
        this.btn_cameranext.setOnClickListener(this);
        this.btn_cameraadjust.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.matching_camera_back:
                finish();
                break;
            case R.id.btn_cameraadjust:
                startActivity(new Intent(MatchingCameraActivity.this, AdjustCameraActivity.class));
                break;
            case R.id.btn_cameranext:
                // Next stays enabled even without a saved adjustment (see onResume), so this flag,
                // not the button state, is what stops progress.
                if (!isAdjustSave) {
                    Toast.makeText(this, "请先调整摄像头角度", Toast.LENGTH_SHORT).show();
                } else {
                    if(cameraisconnect) {
                        FTPUtils.saveJsonTosdCard(this);
                        // Taken after saveJsonTosdCard so the hash matches the file just written,
                        // which is the same file uploaded below; final so the worker thread can
                        // read it.
                        final String md5 = FTPUtils.getFileMD5(new File(Environment.getExternalStorageDirectory() + "/camcfg.json"));
                        // Next stays off while the camera calls run, so a second tap sends nothing twice.
                        this.btn_cameranext.setEnabled(false);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the UI thread because FTP is blocking network I/O; the
                                // file at the external storage root goes to the camera IP on port
                                // 21.
                                FTPUtils.ftpUpload(CameraConnection.CameraServerURL.IP, "21", "root", "", Environment.getExternalStorageDirectory().toString(), "/camcfg.json");
                                // The camera's reply is only logged; MainActivity opens whatever
                                // it returns.
                                String result = CameraConnection.saveFile("camcfg.json", md5);
                                Log.d("MatchingCameraActivity", "result is " + result);
                                // MainActivity is started on the UI thread only after both upload
                                // and save have returned.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent=new Intent();
                                        intent.setClass(MatchingCameraActivity.this,MainActivity.class);
                                        intent.putExtra("flag",0);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                    else{
                        Intent intent=new Intent();
                        intent.setClass(this,MainActivity.class);
                        intent.putExtra("flag",0);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        SharedPreferences settings = getSharedPreferences("camcfg", MODE_PRIVATE);
        isAdjustSave = settings.getBoolean("isAdjustSave", false);
        // Both branches enable the button and only the background differs, so the look signals
        // whether an adjustment was saved; this also re-enables Next if it was disabled for an
        // upload and the activity resumes.
        if (isAdjustSave) {
            this.btn_cameranext.setEnabled(true);
            this.btn_cameranext.setBackgroundResource(R.drawable.register_select);
        } else {
            this.btn_cameranext.setEnabled(true);
            this.btn_cameranext.setBackgroundResource(R.drawable.changepwd_noclick);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
