/*
 * Handles the video-call broadcast by reading the call identifiers from the intent extras. With
 * the overlay permission granted, it asks CallingViewHelper to show an in-call notification view,
 * a notification bar when the app is in the background, or a foreground call view. Without the
 * permission it opens PermissionRequestActivity instead, and the call details from this broadcast
 * are not passed on to it.
 */
package io.dcloud.zw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.dcloud.zw.activity.PermissionRequestActivity;
import io.dcloud.zw.config.Config;
import io.dcloud.zw.permission.floatwindow.FloatWindowPermissionHelper;
import io.dcloud.zw.utils.CommonUtil;
import io.dcloud.zw.view.CallingViewHelper;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing from the constant means a null action simply fails the match; every other
        // action is ignored.
        if (Config.ACTION_VIDEO_CALL.equalsIgnoreCase(action)) {
            String roomToken = intent.getStringExtra(Config.EXTRA_ROOM_TOKEN);
            String mac = intent.getStringExtra(Config.EXTRA_MAC);
            String clientId = intent.getStringExtra(Config.EXTRA_CLIENTID);
            String memberId = intent.getStringExtra(Config.EXTRA_MEMBERID);
            String guid = intent.getStringExtra(Config.EXTRA_GUID);
            System.out.println(String.format("roomToken=%s mac=%s clientId=%s memeberId=%s guid=%s",
                    roomToken, mac, clientId, memberId, guid));
            if (FloatWindowPermissionHelper.checkFloatWindowPermission(context)) {
                if (Config.isOnCalling) { // 正在通话中
                    // The final true marks the during-a-call case; the foreground path below
                    // passes false to the same method.
                    CallingViewHelper.getInstance(context).showVideoCallNotificationView(roomToken, mac,
                            clientId, memberId, guid, true);
                } else { // 监视中，提醒
                    // 如果app不在前台，则弹出通知栏悬浮窗呼叫提醒
                    if (CommonUtil.isAppInBackground(context)) {
                        // Which of the two views appears depends only on
                        // CommonUtil.isAppInBackground at the moment the broadcast arrives.
                        CallingViewHelper.getInstance(context).showVideoCallNotificationBar(roomToken,
                                mac, clientId, memberId, guid);
                    } else { // 如果在前台则显示视频呼叫提醒
                        CallingViewHelper.getInstance(context).showVideoCallNotificationView(roomToken, mac,
                                clientId, memberId, guid, false);
                    }
                }
            } else { // 未授予悬浮窗权限
                Intent permissionIntent = new Intent(context, PermissionRequestActivity.class);
                // A receiver's context is not an Activity, so Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(permissionIntent);
            }
        }
    }
}
