/*
 * Shows the incoming video call as a floating system overlay that plays a ringtone and vibrates
 * until someone acts on it. It has a full-screen view with close, hang-up and answer buttons, and
 * a compact tappable banner. Both variants share one singleton state: the attached view, its
 * attach flag, the media player and the vibrator. Each show call first tears down any overlay
 * still attached. Each dismissal path stops the ringing and detaches the view. A countdown closes
 * the overlay on its own when the answer timeout expires.
 */
package io.dcloud.zw.view;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import io.dcloud.zw.R;
import io.dcloud.zw.activity.VideoChatActivity;
import io.dcloud.zw.animation.RepeatAnimationListener;
import io.dcloud.zw.config.Config;
import io.dcloud.zw.utils.ApiHelper;

public class CallingViewHelper {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile CallingViewHelper instance;//静态对象
    private WindowManager windowManager;
    private Vibrator vibrator;
    private View currentView;
    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * True only between addView and one of the removal paths; the show methods check it so they
     * never remove a view that is not attached.
     */
    private boolean isAttachedView = false;

    private CallingViewHelper(Context context){
        this.context = context;
        // The window manager comes from the application context so it does not depend on the
        // caller's lifetime.
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Only the context passed on the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public static CallingViewHelper getInstance(Context context){
        if (instance == null){
            synchronized (CallingViewHelper.class){
                if (instance==null){
                    instance=new CallingViewHelper(context);
                }
            }
        }
        return instance;
    }


    /**
     * Shows a full-screen incoming call overlay with close, hang-up and answer buttons and a 30
     * second answer countdown. When isChatting is true the text asks about a new session and
     * hang-up skips the closeKsdj call.
     */
    public void showVideoCallNotificationView(final String roomToken, final String mac, final String clientId,
                                              final String memberId, final String guid, final boolean isChatting) {
        // Replaces any overlay still on screen and silences it, so at most one call overlay and
        // one ringtone exist at a time.
        if (currentView != null && isAttachedView) {
            windowManager.removeView(currentView);
            currentView = null;
            isAttachedView = false;
            stopNotice();
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android O onward only TYPE_APPLICATION_OVERLAY is accepted for this kind of window,
        // so older releases fall back to the legacy system window type.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR; //悬浮窗类型

        // The window takes no key focus, and touches outside its bounds go through to the windows
        // behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.windowAnimations = R.style.floatwindow_anim_style;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        //悬浮窗位于左上角，偏移由 x、y 指定
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.format = PixelFormat.RGBA_8888;
        params.alpha = 20f;  //透明度
        params.x = 0;
        params.y = 0;

        // Inflated without a parent because the window manager, not a view hierarchy, hosts it.
        currentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.video_call_notifiaction_view, null);
        ImageView view = currentView.findViewById(R.id.header);
        // Fades the header in from fully transparent to opaque over 3000 ms; fillAfter keeps it
        // opaque when the fade ends.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setAnimationListener(new RepeatAnimationListener());
        animation.setFillAfter(true);
        animation.setDuration(3000);
        animation.setRepeatMode(Animation.INFINITE);
        view.startAnimation(animation);

        // Only the message text differs in this case; the buttons and countdown stay the same.
        if (isChatting) {
            ShineTextView content = currentView.findViewById(R.id.content);
            content.setText(R.string.ask_new_session);
        }
        //关闭
        currentView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close silences and detaches the overlay without contacting the server.
                stopNotice();
                windowManager.removeViewImmediate(currentView);
                isAttachedView = false;
            }
        });

        //挂断
        currentView.findViewById(R.id.btnHangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopNotice();
                windowManager.removeViewImmediate(currentView);
                // The server is told about the rejected call only for a fresh call, not when a
                // session is already running.
                if (!isChatting) {
                    ApiHelper.closeKsdj(memberId, clientId, mac, guid);
                }
                isAttachedView = false;
            }
        });

        //接听
        currentView.findViewById(R.id.btnSpeaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ringing stops before the activity launches, so the ringtone does not carry over
                // into the call screen.
                stopNotice();
                Intent intent = new Intent(context, VideoChatActivity.class);
                intent.putExtra(Config.EXTRA_ROOM_TOKEN, roomToken);
                intent.putExtra(Config.EXTRA_CLIENTID, clientId);
                intent.putExtra(Config.EXTRA_GUID, guid);
                intent.putExtra(Config.EXTRA_MEMBERID, memberId);
                intent.putExtra(Config.EXTRA_MAC, mac);
                // The flag is required because the stored context may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                windowManager.removeView(currentView);
                isAttachedView = false;
            }
        });

        // Attached before the countdown is set up, so the timer only runs while the view is on
        // screen.
        windowManager.addView(currentView, params);
        isAttachedView = true;

        final TimeCounterView timeCounterView = currentView.findViewById(R.id.timeCounterView);
        timeCounterView.setTextColor(Color.WHITE);
        // The countdown length comes from Config.VideoCallACKTimeOut.
        timeCounterView.initTime(Config.VideoCallACKTimeOut);
        timeCounterView.setOnTimeCompleteListener(new TimeCounterView.OnTimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                // On timeout the counter is stopped first so it cannot fire again, then the user
                // is told and the overlay is dismissed like a close.
                timeCounterView.stop();
                Toast.makeText(context, R.string.video_call_ack_timeout, Toast.LENGTH_LONG).show();
                //关闭来电
                stopNotice();
                windowManager.removeViewImmediate(currentView);
                isAttachedView = false;
            }
        });
        timeCounterView.reStart();
        // Ringing starts last, once the view is attached and the timer is running.
        startNotice(context);
    }

    /**
     * Banner variant: the whole bar answers the call when tapped. It has no hang-up button, and
     * only the timeout dismisses it otherwise.
     */
    public void showVideoCallNotificationBar(final String roomToken, final String mac, final String clientId,
                                             final String memberId, final String guid) {
        if (currentView != null && isAttachedView) {
            windowManager.removeViewImmediate(currentView);
            currentView = null;
            isAttachedView = false;
            stopNotice();
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR; //悬浮窗类型

        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.windowAnimations = R.style.floatwindow_anim_style;

        // Leaves a 20 px margin on each side together with x = 20. For example, a 1080 px wide
        // display gives a bar 1040 px wide spanning 20 to 1060.
        params.width = windowManager.getDefaultDisplay().getWidth() - 40;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //悬浮窗位于左上角，偏移由 x、y 指定
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.format = PixelFormat.RGBA_8888;
        params.alpha = 65f;  //透明度
        params.x = 20;
        // Drops the bar 15 px below the top edge.
        params.y = 15;

        currentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.video_call_notifaction_bar, null);
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopNotice();
                Intent intent = new Intent(context, VideoChatActivity.class);
                intent.putExtra(Config.EXTRA_ROOM_TOKEN, roomToken);
                intent.putExtra(Config.EXTRA_CLIENTID, clientId);
                intent.putExtra(Config.EXTRA_GUID, guid);
                intent.putExtra(Config.EXTRA_MEMBERID, memberId);
                intent.putExtra(Config.EXTRA_MAC, mac);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                windowManager.removeViewImmediate(currentView);
                isAttachedView = false;
            }
        });

        windowManager.addView(currentView, params);
        isAttachedView = true;

        final TimeCounterView timeCounterView = currentView.findViewById(R.id.timeCounterView);
        timeCounterView.initTime(Config.VideoCallACKTimeOut);
        timeCounterView.setOnTimeCompleteListener(new TimeCounterView.OnTimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                timeCounterView.stop();
                Toast.makeText(context, R.string.video_call_ack_timeout, Toast.LENGTH_LONG).show();
                //关闭来电
                stopNotice();
                windowManager.removeViewImmediate(currentView);
                isAttachedView = false;
            }
        });
        timeCounterView.reStart();
        startNotice(context);
    }

    /**
     * 启动来电提醒
     *
     * @param context 上下文
     */
    private void startNotice(Context context) {
        // Returns early while a ringtone is still playing, so repeated show calls never stack
        // players.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }

        // MediaPlayer.create returns an already prepared player, so start can follow immediately.
        mediaPlayer = MediaPlayer.create(context, R.raw.ring);
        mediaPlayer.start();
        // The first playthrough ends normally. This listener then restarts it and turns on
        // looping, so later plays repeat without firing it again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // stopNotice nulls the field, so a completion that arrives after stopping does not
                // restart the sound.
                if (CallingViewHelper.this.mediaPlayer == null) {
                    return;
                }
                CallingViewHelper.this.mediaPlayer.start();
                CallingViewHelper.this.mediaPlayer.setLooping(true);
            }
        });

        // A non-null vibrator means vibration is already running and must not be restarted.
        if (vibrator != null) {
            return;
        }
        vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        // The repeat index 1 makes the pattern loop from its second element until cancel is
        // called.
        vibrator.vibrate(Config.Vibrator_Pattern, 1);
    }

    /**
     * 结束来电提醒
     */
    private void stopNotice() {
        // Both handles are released and nulled, so the next startNotice builds fresh ones; with
        // nothing active this method does nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
