/*
 * A background service that watches the camera link and, while the camera answers, measures the
 * distance travelled from GPS fixes. A ConnectionCheckThread polls every 3 s: if the camera is
 * reachable it sends a firmware query, and the reply handler changes the static CameraConnected
 * flag, starting or stopping distance tracking and notifying registered callbacks only when the
 * state changes. Tracking registers a GPS listener that queues fixes more accurate than 50 m, and
 * a WorkThread takes them in order and adds each qualifying leg to mDistance. Stopping writes a
 * usage record, joins the worker, removes the listeners and resets the totals.
 */
package com.velmelio.dfss;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.utils.ApplicationData;
import com.velmelio.dfss.utils.GPSSaver;
import com.velmelio.dfss.utils.UsageRecord;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class LocationService extends Service {

    public static final String TAG = "LocationService";
    private static Location mLatestLocation = null;
    /**
     * Static, so other classes can read it through getDistance; only the WorkThread adds to it,
     * and stopCalculateDistance resets it to zero.
     */
    private static float mDistance = 0.0f;
    private static LocationService mInstance = null;
    /**
     * Written by the reply handler, getCameraConnected and the check thread, each of which runs on
     * a different thread.
     */
    private static boolean CameraConnected = false;
    /**
     * Static list filled through addCameraCallback; callbacks run on whichever thread sees the
     * state change.
     */
    private static List<CameraConnectionCallback> mCallbacks = new ArrayList<>();
    private static Time mStartTime = null;
    private static boolean DEBUG = false;
    /**
     * Increments once for each listener created, so each GPS log identifier differs; the first one
     * is "LocationListener1001".
     */
    private static int id = 1001;
    private Time mEndTime;
    private LocationManager mLocationManager = null;
    private LocationProvider mProvider = null;
    private LocationListener mListener = null;
    private GpsStatus.Listener mGpsListener = null;
    private Location mLastLocation = null;
    private Criteria mCriteria = null;
    private Location mTempLocation = null;
    /**
     * Hands fixes from the location listener to the WorkThread; it is created in onCreate and
     * cleared on every stop.
     */
    private BlockingDeque<Location> mLocationQueue = null;
    /**
     * Public because HistoryVideoActivity reads it; it is also the WorkThread's loop condition.
     */
    public boolean startWork = false;
    private boolean startCheck = false;
    private Thread mWorkerThread = null;
    private Thread mCameraCheckThread = null;
    private final int CHECK_INTERVAL = 3000;
    private boolean SAVE_GPS = false;
    private GPSSaver mGPSSaver = null;
    /**
     * elapsedRealtime of the latest fix; the GPS status listener compares against it to decide
     * whether the fix is stale.
     */
    private long mLastFixTime = 0;
    private boolean isGPSFix = false;
    private CameraConnection mConnection;

    public LocationService() {
        mGPSSaver = null;
        // CODE_FIRMWARE_VERSION is the firmware query. Any reply but "error" means connected.
        // Tracking and callbacks fire only when the state changes, so repeated replies do nothing.
        mConnection = new CameraConnection(new CameraConnection.ResponseHandler() {
            @Override
            public void handleResponse(int request_code, String response) {
                switch (request_code) {
                    case CameraConnection.CODE_FIRMWARE_VERSION:
                        if (!(response.equals("error"))) {
                            if (!CameraConnected) {
                                startCalculateDistance();
                                CameraConnected = true;
                                if (!mCallbacks.isEmpty()) {
                                    for (CameraConnectionCallback callback : mCallbacks) {
                                        callback.onCameraConnected();
                                    }
                                }
                            }
                        } else {
                            if (CameraConnected) {
                                stopCalculateDistance();
                                CameraConnected = false;
                                if (!mCallbacks.isEmpty()) {
                                    for (CameraConnectionCallback callback : mCallbacks) {
                                        callback.onCameraDisconnected();
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }, this);
    }

    /**
     * The reply to the firmware query arrives later on its own thread, so the value returned is
     * the state from before this call. For example, right after the camera comes up it still
     * returns false until the handler runs. If the camera is unreachable, it clears the state
     * itself and returns false.
     */
    public boolean getCameraConnected() {
        boolean status = false;
        if (mConnection.isCameraAvailable()) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    mConnection.getFirmwareVersionPri();
                }
            };
            thread.start();
            status = CameraConnected;
        } else {
            if (CameraConnected) {
                stopCalculateDistance();
                CameraConnected = false;
                if (!mCallbacks.isEmpty()) {
                    for (CameraConnectionCallback callback : mCallbacks) {
                        callback.onCameraDisconnected();
                    }
                }
            }
        }
        return status;
    }

    public static float getDistance() {
        return mDistance;
    }

    public static Location getLatestLocation() {
        return mLatestLocation;
    }

    public static int getRunningTime() {
        // Whole seconds since tracking started, or 0 if it never started; for example, a start
        // 90,500 ms ago gives 90.
        return mStartTime == null ? 0 : (int)((System.currentTimeMillis() - mStartTime
                .getTime()) / 1000);
    }

    public int secondsBetweenTime(Time startTime, Time endTime) {
        long interval = endTime.getTime() - startTime.getTime();
        // Truncates toward zero, so an interval of 2,999 ms gives 2.
        return (int) (interval / 1000f);
    }

    public void updateRecord() {
        // Only records while tracking runs. Average speed is the distance in metres × 3.6 /
        // seconds, giving km/h; for example, 1,000 m over 300 s gives 12 km/h. mEndTime must
        // already be set, which stopCalculateDistance does first.
        if (mStartTime != null && startWork) {
            UsageRecord usage = new UsageRecord(new Date(System.currentTimeMillis())
                    .toString(), mStartTime.toString(), mEndTime.toString(), mDistance,
                    mDistance * 3.6f / secondsBetweenTime(mStartTime, mEndTime));
            ApplicationData appData = MainActivity.getAppData();
            if (appData != null) {
                appData.insertUsageRecord(usage);
            }
        }
    }

    public void stopCalculateDistance() {
        if (SAVE_GPS) {
            mGPSSaver.reset();
        }
        // The end time and record come before startWork is cleared and mDistance is reset, since
        // updateRecord needs both still intact.
        mEndTime = new Time(System.currentTimeMillis());
        updateRecord();
        startWork = false;
        if (mWorkerThread != null) {
            // The interrupt wakes the worker from take(), and the loop then sees startWork false
            // and exits; join waits for that before the queue and totals are reset.
            mWorkerThread.interrupt();
            try {
                mWorkerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mWorkerThread = null;
        if (mListener != null) {
            mLocationManager.removeUpdates(mListener);
        }
        if (mGpsListener != null) {
            mLocationManager.removeGpsStatusListener(mGpsListener);
        }

        mListener = null;
        // Drops any fixes still queued so that a later start does not count legs from an old
        // session.
        mLocationQueue.clear();
        mDistance = 0.0f;
        mLatestLocation = null;
        mLastLocation = null;
        mLastFixTime = 0L;
    }

    public void startCalculateDistance() {
        mStartTime = new Time(System.currentTimeMillis());
        mListener = new LocationListener() {
            String identifier = "LocationListener" + (id++);

            @Override
            public void onLocationChanged(Location location) {
                // Called when a new location is found by the GPS provider.
                try {
                    mLastFixTime = SystemClock.elapsedRealtime();
                    updateLocationToLog(location);
                    // Every fix updates the fix time and the log, but only one more accurate than
                    // 50 m is queued and published; an 80 m fix is skipped.
                    if (location.getAccuracy() < 50f) {
                        mLatestLocation = location;
                        mLocationQueue.put(location);
                    }
                    if (SAVE_GPS) {
                        mGPSSaver.writeGPSToLog(location, identifier);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
                if (mLatestLocation != null) {
                    // With GPS switched off, the last published fix is reported as stationary.
                    mLatestLocation.setSpeed(0f);
                }
            }
        };

        mGpsListener = new GpsStatus.Listener() {

            @Override
            public void onGpsStatusChanged(int event) {
                switch (event) {
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        if (mLatestLocation != null) {
                            // If no fix has arrived in the last 3,000 ms, the speed of the latest
                            // location is set to zero.
                            isGPSFix = (SystemClock.elapsedRealtime() - mLastFixTime) < 3000;
                            if (!isGPSFix) {
                                mLatestLocation.setSpeed(0f);
                            }
                        }
                        break;
                }
            }
        };

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        // Asks the GPS provider for updates at most every 2,000 ms, with no minimum distance
        // between them.
        mLocationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 2000, 0, mListener);

        mLocationManager.addGpsStatusListener(mGpsListener);

        // Set before the worker starts so that its loop is entered.
        startWork = true;

        mWorkerThread = new WorkThread();
        mWorkerThread.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mCriteria = new Criteria();
        mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Created here because stopCalculateDistance clears it, and that can run before any
        // tracking session.
        mLocationQueue = new LinkedBlockingDeque<Location>();
        // Published before the checks below start, so getInstance returns this service while they
        // run.
        mInstance = this;
        startCheck = true;
        mCameraCheckThread = new ConnectionCheckThread();
        mCameraCheckThread.start();
        if (DEBUG)
            startCalculateDistance();
        if (SAVE_GPS)
            mGPSSaver = GPSSaver.create();
        // One immediate check, so the state does not wait for the poll thread's first reply.
        getCameraConnected();
    }

    public static LocationService getInstance() {
        return mInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the reply handler, and mInstance is cleared before tracking stops.
        mConnection.resetRH();
        mInstance = null;
        stopCalculateDistance();
        startCheck = false;
        CameraConnected = false;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void updateLocationToLog(Location location) {
        TestActivity.addLocationDataToView(location.getLongitude(),
                location.getLatitude(), location.getSpeed(),
                location.getAccuracy());

    }

    public void updateDistanceToLog(float distance) {
        TestActivity.addDistanceToView(distance);
    }

    public static void addCameraCallback(CameraConnectionCallback callback) {
        if (callback != null) {
            // ArrayList allows the same callback to be added more than once; removeCameraCallback
            // removes one occurrence.
            mCallbacks.add(callback);
        }
    }

    public static void removeCameraCallback(CameraConnectionCallback callback) {
        if (callback != null && mCallbacks.contains(callback)) {
            mCallbacks.remove(callback);
        }
    }

    public interface CameraConnectionCallback {
        public void onCameraDisconnected();

        public void onCameraConnected();
    }

    /**
     * Runs the same check as getCameraConnected on its own thread, every CHECK_INTERVAL ms while
     * startCheck holds.
     */
    public class ConnectionCheckThread extends Thread {
        @Override
        public void run() {
            // onDestroy clears startCheck, and the loop ends after its current sleep.
            while (startCheck) {
                if (mConnection.isCameraAvailable()) {
                    mConnection.getFirmwareVersionPri();
                } else {
                    if (CameraConnected) {
                        stopCalculateDistance();
                        CameraConnected = false;
                        if (!mCallbacks.isEmpty()) {
                            for (CameraConnectionCallback callback : mCallbacks) {
                                callback.onCameraDisconnected();
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(CHECK_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class WorkThread extends Thread {

        @Override
        public void run() {

            float[] results = new float[] { 0f };
            while (startWork) {
                try {

                    // Blocks until a fix is queued; stopCalculateDistance interrupts this wait to
                    // end the loop.
                    mTempLocation = mLocationQueue.take();
                    if (mLastLocation != null
                            && mTempLocation.getSpeed() > 1.39f) {
                        Location.distanceBetween(
                                mLastLocation.getLatitude(),
                                mLastLocation.getLongitude(),
                                mTempLocation.getLatitude(),
                                mTempLocation.getLongitude(), results);
                        float lastAccuracy = mLastLocation.getAccuracy();
                        // Legs no longer than half the previous fix's accuracy are treated as
                        // jitter; with 20 m accuracy, a 10 m leg is dropped and a 15 m leg is
                        // added.
                        if (results[0] > (lastAccuracy / 2f)) {
                            mDistance += results[0];
                        }
                    }
                    mLastLocation = mTempLocation;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
