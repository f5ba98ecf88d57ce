/*
 * Runs a background service that takes repeated Baidu location fixes and, while the courier is on
 * duty, posts the latest longitude and latitude to the server. onCreate reads the courier's phone
 * and name, configures the LocationClient, then starts a one-shot thread that asks the Handler to
 * begin locating when MainActivity.work_status is 1. Each fix reaches MyLocationListener, which
 * stores it in thisX and thisY and, at most once every ten seconds, sends a message that makes the
 * Handler call reportXY. Null fixes are retried twice before a failure toast is shown.
 */
package com.pelvolix.ksbsender.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbsender.activity.MainActivity;
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.pelvolix.ksbsender.utils.URLutils;

public class LocationService extends Service {
    private LocationClient mLocationClient;
    /**
     * thisX holds the last longitude and thisY the last latitude, the order in which reportXY
     * sends them as x and y.
     */
    public static double thisX, thisY;
    private static final String TAG = "LocalTestService";
    private static final int UPDATE_LOCATION_INFO = 0X12F;
    private static final int CANNOT_GET_LOCATION = 0X131;
    private static final int BEGIN_LOCATION = 0X133;

    private String c_phone ;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Preferences are read only here, with an empty string when nothing is stored, so later
        // changes are not seen until the service is created again.
        c_phone = SharePrefUtil.getString(LocationService.this, "c_phone", "");
        c_name = SharePrefUtil.getString(LocationService.this, "c_name", "");
        initLocation();
        // Must come after initLocation, because the BEGIN_LOCATION message this thread may send
        // calls start on mLocationClient.
        localThread.start();
        super.onCreate();
    }

    /**
     * Retries left for null fixes; the BEGIN_LOCATION case sets it back to 2 each time locating
     * begins.
     */
    private int time = 2;
    private String c_name;
    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationClient.stop();
    }

    private Thread localThread = new Thread(new Runnable() {
        @Override
        public void run() {
            if(MainActivity.work_status == 1) {
                Message message = new Message();
                message.what = BEGIN_LOCATION;
                handler.sendMessage(message);
            }
        }
    });

    /**
     * Time of the last upload in milliseconds; starting at 0 lets the first successful fix upload
     * at once.
     */
    private long lastTime = 0;


    /**
     * Created while the service object is constructed, so messages are handled on the looper of
     * the constructing thread rather than on localThread, and the toasts and client calls run
     * there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LOCATION_INFO:
                    Log.i(TAG, "111");
                    reportXY(URLutils.sender_report_xy, c_phone, thisX + "", thisY + "", c_name);
                    break;
                case CANNOT_GET_LOCATION:
                    Toast.makeText(LocationService.this, "获取定位信息失败！", Toast.LENGTH_LONG).show();
                    break;
                case BEGIN_LOCATION:
                    mLocationClient.start();
                    time = 2;
                    break;
            }
        }
    };


    /**
     * 初始化百度
     */
    public void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Asks for a fix every 5000 ms; with the ten-second gate in the listener, about every
        // second fix leads to an upload.
        option.setScanSpan(5000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        mLocationClient.setLocOption(option);
    }

    /**
     * 监听百度地图的监听器的
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                Log.i(TAG, "定位失败");
                Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
                // With time starting at 2, the first and second null fixes restart the client
                // (time goes 2, 1, 0) and the third sends CANNOT_GET_LOCATION.
                if (time > 0) {
                    mLocationClient.start();
                    time--;
                } else {
                    Message message = new Message();
                    message.what = CANNOT_GET_LOCATION;
                    handler.sendMessage(message);
                }
            } else {
                Log.i(TAG, "获取到定位信息纬度：" + String.valueOf(location.getLatitude()));
                thisY = location.getLatitude();
                Log.i(TAG, "获取到定位信息经度：" + String.valueOf(location.getLongitude()));
                thisX = location.getLongitude();
                // With fixes 5 s apart, a fix 10.0 s after the last upload passes and one 5.0 s
                // after does not; lastTime moves only when a message is sent.
                if (MainActivity.work_status == 1 && (System.currentTimeMillis() - lastTime) >= 10 * 1000) {
                    Message message = new Message();
                    message.what = UPDATE_LOCATION_INFO;
                    handler.sendMessage(message);
                    lastTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * 上传经纬度
     */
    public void reportXY(String uri, String c_id, String x, String y, String name) {
        // When offline the coordinates are not kept for later; only a toast is shown, and a later
        // throttled fix supplies fresh values.
        if (NetworkHelper.isNetworkConnected(LocationService.this)) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("phone", c_id);
            params.addBodyParameter("name", name);
            params.addBodyParameter("x", x);
            params.addBodyParameter("y", y);

            HttpUtils httpUtils = new HttpUtils();
            // Both callbacks are empty, so the server's reply and any HTTP error have no effect.
            httpUtils.send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                }
            });
        } else {
            Toast.makeText(LocationService.this, "无网络连接!", Toast.LENGTH_SHORT).show();
        }
    }
}
