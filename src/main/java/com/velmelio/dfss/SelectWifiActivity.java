/*
 * Lists nearby WiFi networks, connects the phone to the one the user picks and then waits for the
 * camera to become reachable. A 500 ms timer polls WifiAdmin for SSIDs until a non-empty list
 * arrives, and the main-thread handler hand then stops it, fills the single-choice list and
 * preselects a network. Saving removes any stored config of the chosen name, drops the current
 * network, adds the new one and starts a second timer that asks LocationService each second
 * whether the camera is connected. taskHandler ends that wait, storing name and password in
 * ChangeWiFi on success or reporting failure after 15 checks.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.WifiAdmin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectWifiActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private static final String tag = "SelectWifiActivity";

    private ImageView refresh_wifi;
    private Handler hand;
    private TextView text_wifiName;
    private EditText edit_wifiPwd;
    private Button btn_saveWifi;
    private ListView list_wifi;
    private ProgressBar progress_wifi;
    WifiAdmin mwifiAdmin;
    private LinearLayout layout_selectwifi_back;
    private Timer connectTimer, wifiTimer;
    private TimerTask connectTask, wifiTimerTask;
    private AlertDialog connectDialog;

    private WifiManager wifiManager = null;
    /**
     * SSIDs from the latest scan, written by the timer thread in GetDataTask and read on the main
     * thread.
     */
    private List<String> wifiData = null;
    /**
     * Security types read in step with wifiData: the code uses the same position in both lists.
     */
    private List<String> wifiCapabilities;
    CameraConnection cameraConnection = null;
    /**
     * Connection checks made by the current DeviceConnect timer; reset to 0 before each attempt.
     */
    int count = 0;
    /**
     * Network name and password of the attempt in progress, and the security type of the selected
     * network; taskHandler saves sname and spwd on success.
     */
    private String sname, spwd, wifiCap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_wifi);
        initView();

        // Responses are ignored; the connection is used only to send the camera time.
        cameraConnection = new CameraConnection(new CameraConnection.ResponseHandler() {
            @Override
            public void handleResponse(int request_code, String response) {
            }
        }, SelectWifiActivity.this);

        // Built on the main thread, so handleMessage may touch views; message 0 means a scan
        // returned at least one SSID.
        hand = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    progress_wifi.setVisibility(View.GONE);
                    // Cancelling here stops the 500 ms polling after the first non-empty scan.
                    wifiTimer.cancel();

                    wifiCapabilities = mwifiAdmin.getWiFiCapabilities();

                    list_wifi.setAdapter(new ArrayAdapter<String>(SelectWifiActivity.this,
                            android.R.layout.simple_list_item_single_choice, wifiData) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView textview = (TextView) super.getView(position, convertView, parent);
                            textview.setTextColor(Color.parseColor("#c8dadf"));
                            return textview;
                        }
                    });

                    // With a camera connection and a stored network name present in the scan, that
                    // entry is checked and its stored password filled in; otherwise the first
                    // network is checked with no password.
                    if (wifiData.size() != 0) {
                        boolean isconnect = LocationService.getInstance().getCameraConnected();
                        if (wifiCapabilities.size() != 0) {
                            // Defaults the security type to the first network's, matching the
                            // first row checked below.
                            wifiCap = wifiCapabilities.get(0);
                        }

                        if (isconnect) {

                            SharedPreferences preferences = getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE);
                            String wifiname = preferences.getString("wifiName", "");
                            String wifipwd = preferences.getString("wifiPwd", "");
                            if (wifiData.contains(wifiname)) {
                                text_wifiName.setText(wifiname);
                                edit_wifiPwd.setText(wifipwd);
                                list_wifi.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                list_wifi.setItemChecked(wifiData.indexOf(wifiname), true);
                                wifiCap = wifiCapabilities.get(wifiData.indexOf(wifiname));
                            } else {
                                text_wifiName.setText(wifiData.get(0));
                                list_wifi.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                list_wifi.setItemChecked(0, true);
                            }
                        } else {
                            text_wifiName.setText(wifiData.get(0));
                            list_wifi.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            list_wifi.setItemChecked(0, true);
                        }
                    }
                }
            }
        };

        mwifiAdmin = new WifiAdmin(SelectWifiActivity.this);
        // If WiFi is off it is turned on first, and the scan timer keeps polling until results
        // arrive.
        boolean iswifi = mwifiAdmin.isWiFiEnable();
        if (!iswifi) {
            mwifiAdmin.openWiFi();
        }
        wifiTimer = new Timer();
        wifiTimerTask = new GetDataTask();
        // First scan at once, then every 500 ms until hand receives a non-empty list.
        wifiTimer.scheduleAtFixedRate(wifiTimerTask, 0, 500);
    }

    public void initView() {
        text_wifiName = (TextView) findViewById(R.id.text_wifiName);
        edit_wifiPwd = (EditText) findViewById(R.id.edit_wifiPwd);
        btn_saveWifi = (Button) findViewById(R.id.btn_saveWifi);
        list_wifi = (ListView) findViewById(R.id.list_wifi);
        progress_wifi = (ProgressBar) findViewById(R.id.progress_wifi);
        layout_selectwifi_back = (LinearLayout) findViewById(R.id.layout_selectWifi_back);
        refresh_wifi = (ImageView) findViewById(R.id.refresh_wifi);

        layout_selectwifi_back.setOnClickListener(this);
        btn_saveWifi.setOnClickListener(this);
        refresh_wifi.setOnClickListener(this);
        list_wifi.setOnItemClickListener(this);
    }

    private List<String> getData() {
        return mwifiAdmin.getWiFiSSID();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_selectWifi_back:
                finish();
                break;
            case R.id.refresh_wifi:
                // WiFi is turned on if needed, and the new scan timer picks up results once it is
                // active.
                boolean iswifiActive = WifiAdmin.isWiFiActive(this);
                if (!iswifiActive) {
                    mwifiAdmin.openWiFi();
                }

                // Starts a new polling timer in place of the previous one, which is cancelled
                // first so only one timer polls and the next result stops it.
                wifiTimer.cancel();
                wifiTimer = new Timer();
                wifiTimerTask = new GetDataTask();
                wifiTimer.scheduleAtFixedRate(wifiTimerTask, 0, 500);
                Toast.makeText(SelectWifiActivity.this, "WiFi已刷新", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_saveWifi:
                boolean iswifiEnable = mwifiAdmin.isWiFiEnable();
                // When WiFi is off this press only turns it on; the user has to press again to
                // connect.
                if (!iswifiEnable) {
                    mwifiAdmin.openWiFi();
                } else {
                    // isFastDoubleClick filters out quick repeated presses, so one attempt starts
                    // per press.
                    if (!AppUtils.isFastDoubleClick()) {
                        // count restarts so the new DeviceConnect gets its full 15 checks.
                        count = 0;
                        sname = text_wifiName.getText().toString();
                        spwd = edit_wifiPwd.getText().toString();
                        if (spwd.trim().length() == 0) {
                            AppUtils.showDialog(this, "设备密码不能为空");
                            return;
                        }
                        showConnectWiFi(this);
                        // Removes any saved configuration for the chosen name before it is added
                        // again with the new password.
                        mwifiAdmin.removeWiFi(sname);
                        String nowWifi = mwifiAdmin.getNowWiFiSSID();
                        // Drops the current network, if there is one, so the phone can switch to
                        // the new one.
                        if (nowWifi != null && nowWifi.length() > 0) {
                            int netWorkId = mwifiAdmin.getNetworkId();
                            mwifiAdmin.disconnectWifi(netWorkId);
                        }

                        // Type 2 is used for WEP and type 3 for WPA; for any other security type,
                        // or none before a scan result, no network is added, but the connect
                        // polling still runs.
                        if ("WEP".equals(wifiCap)) {
                            mwifiAdmin.addNetwork(mwifiAdmin.CreateWifiInfo(sname, spwd,
                                    2));
                        } else if ("WPA".equals(wifiCap)) {
                            mwifiAdmin.addNetwork(mwifiAdmin.CreateWifiInfo(sname, spwd,
                                    3));
                        }
                        // A timer left running by a dialog closed with the back key is
                        // cancelled, so only the newest attempt polls.
                        if (connectTimer != null) {
                            connectTimer.cancel();
                        }
                        connectTimer = new Timer();
                        connectTask = new DeviceConnect();
                        // First check after 3 s, then one every second; the 15th check, at about
                        // 17 s, reports failure if the camera is still not connected.
                        connectTimer.scheduleAtFixedRate(connectTask, 3000, 1000);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps wifiCap matched with the tapped row, and fills in the stored password only when
        // that row is the stored network; otherwise the field is cleared.
        list_wifi.setItemChecked(position, true);
        SharedPreferences wifi_Preferences = getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE);
        String wname =wifi_Preferences.getString("wifiName","");
        String wpwd=wifi_Preferences.getString("wifiPwd","");

        String selectedName = wifiData.get(position);
        wifiCap = wifiCapabilities.get(position);
        text_wifiName.setText(selectedName);
        if (selectedName.equals(wname)) {
            edit_wifiPwd.setText(wpwd);
        } else {
            edit_wifiPwd.setText("");
        }
    }

    /**
     * Runs on the timer thread and sends message 0 only for a non-empty scan, so polling goes on
     * while the list is empty.
     */
    class GetDataTask extends TimerTask {
        @Override
        public void run() {
            wifiData = getData();
            Log.i(tag, wifiData.toString());
            if (!wifiData.isEmpty()) {
                Message message = new Message();
                message.what = 0;
                hand.sendMessage(message);

            }
        }
    }

    /**
     * Shows a progress dialog that a touch outside cannot close; its cancel button dismisses it
     * and stops the connect timer, ending the attempt with no result toast.
     */
    public void showConnectWiFi(Context context) {
        connectDialog = new AlertDialog.Builder(context).create();
        connectDialog.setCanceledOnTouchOutside(false);
        connectDialog.show();
        Window window = connectDialog.getWindow();
        // Content is set after show(), once the dialog window exists.
        window.setContentView(R.layout.wifi_progress_dialog);
        TextView wifi_cancel = (TextView) window.findViewById(R.id.wifi_cancel);
        wifi_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDialog.dismiss();
                connectTimer.cancel();
            }
        });
    }

    /**
     * Runs each second on the connect timer thread. Once LocationService reports the camera
     * connected, it sends the current time to the camera and posts message 0; the check that
     * brings count to exactly 15 while still disconnected posts message 1. Messages go to
     * taskHandler so the dialog and preferences are handled on the main thread.
     */
    class DeviceConnect extends TimerTask {
        @Override
        public void run() {
            boolean isconnect = LocationService.getInstance().getCameraConnected();
            count++;
            if (isconnect) {

                // Time format: four-digit year, month, day, hour and minute, then a dot and
                // seconds.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm.ss");
                String time = df.format(new Date());
                cameraConnection.setTime(time);

                Message message = new Message();
                message.what = 0;
                taskHandler.sendMessage(message);

            } else{
                if (count==15){
                    Message message = new Message();
                    message.what = 1;
                    taskHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * The field initializer runs while the activity is built on the main thread, so messages are
     * handled there. Both cases dismiss the dialog and cancel the connect timer; only success
     * saves name and password to ChangeWiFi, which the list later uses to preselect and prefill,
     * and closes the screen.
     */
    final Handler taskHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SharedPreferences preferences = getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE);
                    preferences.edit().putString("wifiName", sname).commit();
                    preferences.edit().putString("wifiPwd", spwd).commit();
                    Toast.makeText(SelectWifiActivity.this, "添加设备成功", Toast.LENGTH_SHORT).show();
                    connectDialog.dismiss();
                    connectTimer.cancel();
                    finish();
                    break;
                case 1:
                    connectDialog.dismiss();
                    connectTimer.cancel();
                    Toast.makeText(SelectWifiActivity.this,"添加设备失败",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls to JPushInterface, paired as in SelectModelActivity.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
