/*
 * Loads the car models of one series from the server on a worker thread and shows them in a list
 * grouped under five-character title rows. Each server record is packed as "name,id,width,height"
 * into data, and sortIndex merges those records with their distinct five-character prefixes into
 * indexdata, which the adapter and the click listener both read by position. The handler that
 * receives the loaded signal runs on the main thread, so the list is built only after data is
 * filled. A click on a model row either stores brand, series and model in the camcfg preferences
 * and opens the matching screen, or joins the saved WiFi network and opens the device settings
 * screen.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectModelActivity extends Activity {

    private LinearLayout select_model_back;
    private ListView list_model;
    private String serid, braid;
    /**
     * Raw model records, one "modname,modid,modwidth,modhigh" string per server entry, filled by
     * the worker thread before message 1 is sent.
     */
    private String[] data;
    /**
     * Sorted list rows: title rows are bare five-character prefixes with no comma, model rows are
     * full data records.
     */
    private String[] indexdata;
    private ArrayList<HashMap<String, String>> list;
    private ProgressBar progress_model;
    ModelAdapter modelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_model);
        select_model_back = (LinearLayout) findViewById(R.id.select_model_back);
        select_model_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progress_model = (ProgressBar) findViewById(R.id.progress_model);

        // An empty stored user id picks the branch that always writes camcfg and opens
        // MatchingCarActivity.
        SharedPreferences loginPreferences = getSharedPreferences("shared_login", Context.MODE_PRIVATE);
        final String userid = loginPreferences.getString("userid", "");

        // Created on the main thread in onCreate, so handleMessage runs there and may touch views;
        // what 1 means data is complete.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // sortIndex must run before the adapter is made, since getCount reads
                    // indexdata.
                    sortIndex();
                    list_model = (ListView) findViewById(R.id.list_model);
                    modelAdapter = new ModelAdapter(SelectModelActivity.this);
                    list_model.setAdapter(modelAdapter);
                    progress_model.setVisibility(View.GONE);
                    list_model.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // letter title rows carry no model data
                            if (indexdata[position].indexOf(",") < 0) {
                                return;
                            }
                            if (userid.equals("")) {
                                SharedPreferences sp = getSharedPreferences("camcfg", Context.MODE_PRIVATE);
                                sp.edit().putString("brandID", braid).commit();
                                sp.edit().putString("seriesID", serid).commit();
                                // Record fields split by comma are [0] name, [1] model id, [2]
                                // width and [3] height; a width of "1826" stores 1.826f and a
                                // height of "1427" gives positionZ 1.427 - 0.2 = 1.227f, while
                                // Integer.valueOf throws NumberFormatException on a non-integer
                                // value.
                                String[] result = indexdata[position].split(",");
                                sp.edit().putString("modelID", result[1]).commit();
                                sp.edit().putFloat("vehicleWidth", Integer.valueOf(result[2]) / 1000.0f).commit();
                                sp.edit().putFloat("positionZ", Integer.valueOf(result[3]) / 1000.0f - 0.2f).commit();
                                Intent intent = new Intent();
                                // CLEAR_TOP together with finish() leaves this screen off the back
                                // stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(SelectModelActivity.this, MatchingCarActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                SharedPreferences sp_adddevice = getSharedPreferences("adddevice", MODE_PRIVATE);
                                sp_adddevice.getBoolean("select", false);
                                // carmodel 0 repeats the camcfg save and opens
                                // MatchingCarActivity, 1 joins a WiFi network and opens
                                // DeviceSetActivity, and any other value does nothing.
                                int car = sp_adddevice.getInt("carmodel", 0);
                                if (car == 0) {
                                    SharedPreferences sp1 = getSharedPreferences("camcfg", Context.MODE_PRIVATE);
                                    sp1.edit().putString("brandID", braid).commit();
                                    sp1.edit().putString("seriesID", serid).commit();

                                    String[] result = indexdata[position].split(",");

                                    sp1.edit().putString("modelID", result[1]).commit();
                                    sp1.edit().putFloat("vehicleWidth", Integer.valueOf(result[2]) / 1000.0f).commit();
                                    sp1.edit().putFloat("positionZ", Integer.valueOf(result[3]) / 1000.0f - 0.2f).commit();
                                    Intent intent1 = new Intent();
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent1.setClass(SelectModelActivity.this, MatchingCarActivity.class);
                                    startActivity(intent1);
                                    finish();
                                } else if (car == 1) {
                                    indexdata[position].substring(indexdata[position].indexOf(",") + 1);

                                    WifiAdmin wifiAdmin = new WifiAdmin(SelectModelActivity.this);
                                    SharedPreferences preferences = getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE);
                                    // Name and password saved by the WiFi selection screen, with
                                    // fixed defaults when none are stored; type 3 is the value
                                    // SelectWifiActivity passes for WPA networks.
                                    String sname = preferences.getString("wifiName", "xCamera");
                                    String spwd = preferences.getString("wifiPwd", "12345678");
                                    wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(sname, spwd,
                                            3));

                                    Intent intent3 = new Intent();
                                    intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // Passes the displayed model name, the record text from index
                                    // 5 up to the first comma, the same text getView shows.
                                    intent3.putExtra("carmodel", indexdata[position].substring(5,indexdata[position].indexOf(",")));
                                    intent3.setClass(SelectModelActivity.this, DeviceSetActivity.class);
                                    startActivity(intent3);
                                    finish();
                                }
                            }
                        }
                    });
                }
            }
        };

        Intent intent = getIntent();
        serid = intent.getStringExtra("serid");
        braid = intent.getStringExtra("braid");

        list = new ArrayList<HashMap<String, String>>();
        // The network call runs off the main thread; if the reply is not valid JSON with a "data"
        // array, no message is sent, the progress bar hides and a toast tells of the failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking request for the models of series serid, so it has to stay off the main
                // thread.
                String result = ServerConnection.GetModel(serid, userid);
                try {
                    JSONObject jso = new JSONObject(result);
                    JSONArray jsonarray = jso.getJSONArray("data");
                    // data is written here on the worker thread and read only after the handler
                    // receives message 1.
                    data = new String[jsonarray.length()];

                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jo = (JSONObject) jsonarray.opt(i);
                        // getString throws JSONException when a key is missing, which lands in the
                        // catch below and shows the failure toast instead of the list.
                        data[i] = jo.getString("modname") + "," + jo.getString("modid") + "," + jo.getString("modwidth") + "," +
                                jo.getString("modhigh");
                    }
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress_model.setVisibility(View.GONE);
                            Toast.makeText(SelectModelActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Collects the first five characters of each record in a TreeSet, so duplicates collapse, then
     * copies the prefixes and every record into one array and sorts it; a prefix lands right
     * before the records that start with it, since a string sorts before its own extensions.
     * Example: "Audi A4 2.0T,7,1826,1427" and "Audi A6 3.0T,9,1874,1455" share "Audi ", giving
     * three rows, the title "Audi " then both records. Each record needs at least five characters
     * or substring throws.
     */
    public void sortIndex() {
        TreeSet<String> prefixes = new TreeSet<String>();
        for (String s : data) {
            prefixes.add(s.substring(0, 5));
        }
        indexdata = new String[data.length + prefixes.size()];
        int i = 0;
        for (String index : prefixes) {
            indexdata[i] = index;
            i++;
        }
        // Records fill the slots after the prefixes; the sort that follows sets the final order.
        System.arraycopy(data, 0, indexdata, prefixes.size(), data.length);
        //导入数据，顺便排序下
        Arrays.sort(indexdata, String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Shows indexdata rows, choosing the title or item layout for each row.
     */
    private class ModelAdapter extends BaseAdapter {
        Context context;

        public ModelAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return indexdata.length;
        }

        @Override
        public Object getItem(int position) {
            return indexdata[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids are unused; the click listener reads indexdata by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recomputes the display text of every row on each call: five-character rows stay as
            // they are, others keep the text from index 5 up to the first comma, so "Audi A4
            // 2.0T,7,1826,1427" shows as "A4 2.0T".
            String[] copyindex = new String[indexdata.length];
            for (int i = 0; i < indexdata.length; i++) {
                if (indexdata[i].length() == 5)
                    copyindex[i] = indexdata[i];
                else copyindex[i] = indexdata[i].substring(5, indexdata[i].indexOf(","));
            }
            String item = copyindex[position];
            View view;
            // A display text of exactly five characters is drawn with the title layout.
            if (item.length() == 5) {
                // A fresh view is inflated on every call; convertView is not reused.
                view = getLayoutInflater().inflate(R.layout.select_car_title, null);
                TextView text_letter = (TextView) view.findViewById(R.id.text_letter);
                text_letter.setText(item);
            } else {
                view = getLayoutInflater().inflate(R.layout.select_car_item, null);
                TextView text_carname = (TextView) view.findViewById(R.id.text_carname);
                text_carname.setText(item);

            }
            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPushInterface.onResume and onPause are called in step with the activity lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }


}
