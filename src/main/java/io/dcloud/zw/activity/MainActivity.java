/*
 * Activity that only inflates activity_main as its screen; PermissionRequestActivity starts it
 * once its checks pass.
 */
package io.dcloud.zw.activity;

import android.app.Activity;
import android.os.Bundle;

import io.dcloud.zw.R;

/**
 * 所有权限授予后停留的主界面，来电由 NotificationReceiver 弹出悬浮窗提醒
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
