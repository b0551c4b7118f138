/*
 * Wi-Fi step of pairing. onCreate starts LocationService, whose getCameraConnected is read again
 * on every onResume to decide whether Next may open MatchingInstallActivity. Choosing a network
 * first disconnects the current one if Wi-Fi is connected, or turns Wi-Fi on if it is off, and
 * then opens SelectWifiActivity in either case.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.utils.WifiAdmin;

/**
 * 配置摄像头所用wifi
 */
public class MatchingWiFiActivity extends Activity implements OnClickListener {
    private LinearLayout select_model_back;
    private Button btn_wifiSelect, btn_wifinext;
    /**
     * Refreshed in each onResume, so after returning from SelectWifiActivity it reflects the
     * connection state at that moment.
     */
    private boolean cameraisconnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_matching_wifi);
        this.select_model_back = ((LinearLayout) findViewById(R.id.select_model_back));
        this.btn_wifiSelect = ((Button) findViewById(R.id.btn_selectWifi));
        this.btn_wifinext = ((Button) findViewById(R.id.btn_wifinext));
        this.select_model_back.setOnClickListener(this);
        this.btn_wifinext.setOnClickListener(this);
        // Disabled only until the first onResume, which enables it in both branches.
        this.btn_wifinext.setEnabled(false);
        this.btn_wifiSelect.setOnClickListener(this);

        startLocationService();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_model_back:
                finish();
                break;
            case R.id.btn_selectWifi:

                WifiAdmin mwifiAdmin = new WifiAdmin(MatchingWiFiActivity.this);

                // 判断WiFi是否已打开

                boolean isWiFiActive = WifiAdmin.isWiFiActive(this);
                if (isWiFiActive) {
                    // 已连接则先断开当前网络
                    if (WifiAdmin.isWiFiConnected(this)) {
                        int wifiID = mwifiAdmin.getNetworkId();
                        mwifiAdmin.disconnectWifi(wifiID);
                    }
                } else {
                    // 未打开则先打开WiFi

                    mwifiAdmin.openWiFi();
                }
                startActivity(new Intent(this, SelectWifiActivity.class));
                break;
            case R.id.btn_wifinext:
                // This flag, not the button's enabled state, blocks progress while no camera is
                // connected.
                if (this.cameraisconnect) {
                    startActivity(new Intent(this, MatchingInstallActivity.class));
                } else {
                    Toast.makeText(this, "请先连接设备", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    private void startLocationService() {
        Intent locationIntentservice = new Intent(this, LocationService.class);
        locationIntentservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the service is already running, Android delivers another onStartCommand to the same
        // instance rather than creating a second one.
        startService(locationIntentservice);

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.cameraisconnect = LocationService.getInstance().getCameraConnected();
        if (this.cameraisconnect) {
            // The drawable is the only visible difference between the two states, since both
            // branches enable the button.
            this.btn_wifinext.setBackgroundResource(R.drawable.changepwd_selector);
            this.btn_wifinext.setEnabled(true);
        } else {
            this.btn_wifinext.setBackgroundResource(R.drawable.changepwd_noclick);
            this.btn_wifinext.setEnabled(true);
        }
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
