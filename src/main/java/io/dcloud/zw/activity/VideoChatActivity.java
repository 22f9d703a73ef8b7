/*
 * Runs one video-intercom call through the Qiniu RTC engine and lets the user open the door during
 * it. onCreate reads the room token and device identifiers from the intent, builds the engine and
 * the local camera and microphone tracks, and onResume joins the room. The static
 * Config.isOnCalling flag is shared with the rest of the app and guards against joining twice.
 * onNewIntent, closeSession and onDestroy each update it. Engine callbacks publish the local
 * tracks on connect, render the remote video and start the call timer, and end the call when the
 * remote user leaves. Door-open results come back from an HTTP callback and reach the UI through
 * myHandler.
 */
package io.dcloud.zw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import io.dcloud.zw.R;
import io.dcloud.zw.animation.RepeatAnimationListener;
import io.dcloud.zw.config.Config;
import io.dcloud.zw.utils.ApiHelper;
import io.dcloud.zw.utils.DebugHelper;
import io.dcloud.zw.utils.HttpUtil;
import io.dcloud.zw.utils.SharedPreferenceUtil;

import java.util.Arrays;
import java.util.List;

public class VideoChatActivity extends Activity implements QNRTCEngineEventListener, View.OnClickListener {

    /**
     * Starts true to match the connected state: when isAdmin is false the microphone is muted on
     * connect, so the first speaker-button click unmutes it.
     */
    private boolean isMuteAudio = true;//是否静音
    private boolean isLock = true;//门锁状态
    /**
     * Set once an open-door request returns code 200. It is not reset by onNewIntent, so later
     * requests in this activity only show a toast.
     */
    private boolean isOpenedDoor = false;
    private boolean isAdmin = false;
    private String roomToken, memberId, guid;
    private QNRTCEngine engine;
    private QNTrackInfo localVideoTrack, localAudioTrack;
    private QNSurfaceView remoteWindow;
    private CircleImageView btnUnlock, btnSpeaker, btnHangup;
    private ImageView btnClose;
    private TextView remoteUserName;
    private ImageView headerView;
    private View bgLayout;
    private Chronometer chatTimer;
    private String mac, clientId;
    private LoadingDialog loadingDialog;
    /**
     * Message codes sent to myHandler to report the outcome of an open-door request.
     */
    private final int OPEN_DOOR_SUCCESS = 1, OPEN_DOOR_FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_chat);
        bgLayout = findViewById(R.id.bg_layout);
        headerView = findViewById(R.id.header);
        remoteWindow = findViewById(R.id.remote_surface_view);
        btnHangup = findViewById(R.id.btnHangup);
        btnUnlock = findViewById(R.id.btnUnLock);
        btnSpeaker = findViewById(R.id.btnSpeaker);
        btnClose = findViewById(R.id.btnClose);
        findViewById(R.id.closeArea).setOnClickListener(this);
        //挂断
        btnHangup.setOnClickListener(this);
        //开锁
        btnUnlock.setOnClickListener(this);
        //麦克风
        btnSpeaker.setOnClickListener(this);
        //关闭会话
        btnClose.setOnClickListener(this);
        remoteUserName = findViewById(R.id.remote_username);
        chatTimer = findViewById(R.id.chat_timer);
        // Replaces the default chronometer text with a fixed HH:MM:SS string computed from
        // wall-clock time.
        chatTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Base is set from System.currentTimeMillis, so elapsed time uses the same clock.
                // Example: 3,725,000 ms gives h=1, m=125,000/60,000=2, s=(125,000−120,000)/1000=5,
                // shown as "01:02:05".
                long time = System.currentTimeMillis() - chronometer.getBase();
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / (60 * 1000);
                int s = (int) (time - h * 3600000 - m * 60 * 1000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                String str = hh + ":" + mm + ":" + ss;
                chatTimer.setText(str);
            }
        });
        // The timer stays hidden until the remote side publishes, but its displayed time counts
        // from this base.
        chatTimer.setBase(System.currentTimeMillis());
        chatTimer.setVisibility(View.GONE);

        Intent intent = getIntent();
        roomToken = intent.getStringExtra(Config.EXTRA_ROOM_TOKEN);
        mac = intent.getStringExtra(Config.EXTRA_MAC);
        clientId = intent.getStringExtra(Config.EXTRA_CLIENTID);
        memberId = intent.getStringExtra(Config.EXTRA_MEMBERID);
        guid = intent.getStringExtra(Config.EXTRA_GUID);
        if (Config.isDebug){
            roomToken = isAdmin ?  "ADMIN_ROOM_TOKEN_PLACEHOLDER"
                    : "USER_ROOM_TOKEN_PLACEHOLDER";
        }
        String remoteName = intent.getStringExtra(Config.EXTRA_REMOTE_USERNAME);
        remoteName = TextUtils.isEmpty(remoteName) ? "" : remoteName;
        remoteUserName.setText(remoteName);
        // finish() only schedules the close, so the engine setup below still runs for an empty
        // token.
        if (TextUtils.isEmpty(roomToken)) {
            DebugHelper.showToast(this, "RoomToken为空,建立视频通信失败...");
            finish();
        } else {
            DebugHelper.showToast(this, "RoomToken===>" + roomToken);
            Log.e("VideoChatActivity", "RoomToken received");
        }
        engine = QNRTCEngine.createEngine(getApplicationContext());
        engine.setEventListener(this);
        // With auto-subscribe on, remote tracks arrive in onSubscribed without an explicit
        // subscribe call.
        engine.setAutoSubscribe(true);
        // Must follow createEngine, because the track builders come from the engine.
        initLocalTrack();

        //启动动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setAnimationListener(new RepeatAnimationListener());
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setRepeatMode(Animation.INFINITE);
        headerView.startAnimation(alphaAnimation);
        DebugHelper.log(String.format("token=%s mac=%s guid=%s memberid=%s",
                roomToken, mac, guid, memberId));
    }

    // 关闭会话,挂断或者对方挂断时调用
    private void closeSession() {
        // Leaving the room, clearing the call flag and reporting the close with the four
        // identifiers only happen when the engine exists. Both hang-up paths and the remote-leave
        // callback use this method.
        if (engine != null) {
            engine.leaveRoom();
            Config.isOnCalling = false;
            ApiHelper.closeKsdj(memberId, clientId, mac, guid);
        }
    }

    //从intent中刷新会话数据
    private void refreshChatData(Intent intent) {
        // Overwrites all session identifiers, so closeSession must run before this to report the
        // old call with its own identifiers.
        roomToken = intent.getStringExtra(Config.EXTRA_ROOM_TOKEN);
        mac = intent.getStringExtra(Config.EXTRA_MAC);
        clientId = intent.getStringExtra(Config.EXTRA_CLIENTID);
        memberId = intent.getStringExtra(Config.EXTRA_MEMBERID);
        guid = intent.getStringExtra(Config.EXTRA_GUID);
        if (Config.isDebug){
            roomToken = isAdmin ?  "ADMIN_ROOM_TOKEN_PLACEHOLDER"
                    : "USER_ROOM_TOKEN_PLACEHOLDER";
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent is treated as a new call only while one is active. Otherwise onResume,
        // which follows onNewIntent, joins with the existing token.
        if (Config.isOnCalling) {
            closeSession();
            //更新会话数据
            refreshChatData(intent);
            //重置
            chatTimer.stop();
            chatTimer.setBase(System.currentTimeMillis());
            chatTimer.setVisibility(View.GONE);
            if (engine != null) {
                engine.joinRoom(roomToken);
            }
            // Set before the following onResume runs, so onResume does not join the room a second
            // time.
            Config.isOnCalling = true;
            DebugHelper.showToast(VideoChatActivity.this, "enter onNewIntent");
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All three close controls share one path: leave the room and report the close, then
            // finish.
            case R.id.closeArea: //关闭会话
            case R.id.btnHangup: //挂断
            case R.id.btnClose: //收起
                closeSession();
                finish();
                break;
            case R.id.btnUnLock: //解锁
                requestToUnlock();
                break;
            case R.id.btnSpeaker: //麦克风
                togglePublishLocalAudio();
                break;
            default:
                break;

        }
    }

    //切换麦克风静音状态
    private void togglePublishLocalAudio() {
        // Flips first, then applies the new state. The unaccept icon marks an unmuted microphone,
        // and the accept icon marks a muted one.
        isMuteAudio = !isMuteAudio;
        DebugHelper.log("toggle audio "+isMuteAudio);
        engine.muteLocalAudio(isMuteAudio);
        int id=!isMuteAudio ? R.drawable.unaccept : R.drawable.accept ;
        btnSpeaker.setImageDrawable(getResources()
                .getDrawable(id));
    }

    //请求开门
    private void requestToUnlock() {
        // Blocks repeated open requests once the door has been reported open.
        if(isOpenedDoor){
            Toast.makeText(this,R.string.door_opened_tip, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        loadingDialog = new LoadingDialog(VideoChatActivity.this);
        // The dialog stays in its loading state until myHandler calls loadSuccess or loadFailed
        // about three seconds after the response.
        loadingDialog.setLoadingText(getString(R.string.opening_door))
                .setSuccessText(getString(R.string.open_door_success)).setFailedText(getString(R.string.open_door_fail))
                .setRepeatCount(0)
                .setShowTime(2000L)
                .show();
        ApiHelper.openDoor(memberId, guid, new HttpUtil.HttpResultCallback() {
            @Override
            public void onSuccess(HttpUtil.HttpResult result) {
                try {
                    // Newlines are stripped before parsing. A malformed body, or a missing "code"
                    // that fails unboxing to int, is caught and leaves isOpenedDoor false, which
                    // reports failure.
                    JSONObject obj=JSON.parseObject(result.content.trim().replace("\n",""));
                    int code=obj.getInteger("code");
                    if(code==200){
                        isOpenedDoor = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback may run off the main thread, so the result goes through myHandler.
                // The 3000 ms delay holds the loading dialog before it shows the result.
                myHandler.sendEmptyMessageDelayed(isOpenedDoor? OPEN_DOOR_SUCCESS : OPEN_DOOR_FAIL,3000);
            }
            @Override
            public void onFail(HttpUtil.HttpResult result) {
                System.out.println("open door fail===>"+result.content);
                myHandler.sendEmptyMessageDelayed(OPEN_DOOR_FAIL,3000);
            }
        });
    }

    private void initLocalTrack() {
        // The video track is 640×480 at 15 fps and 600 kbps, and the audio track is 64 kbps. Both
        // are created here but only published once the room reports CONNECTED.
        QNVideoFormat videoFormat = new QNVideoFormat(640, 480, 15);
        localVideoTrack = engine.createTrackInfoBuilder().setVideoEncodeFormat(videoFormat).setSourceType(QNSourceType.VIDEO_CAMERA)
                .setBitrate(600000).setMaster(true).create();

        localAudioTrack = engine.createTrackInfoBuilder().setSourceType(QNSourceType.AUDIO).setBitrate(64000).setMaster(true).create();
    }


    /**
     * Counts resumes in shared preferences under "useCount". From the 200th stored count on, it
     * shows a dialog whose button ends the whole process with System.exit(1) instead of
     * incrementing.
     */
    private void checkAndInc(){
        int count = SharedPreferenceUtil.getInt(this,"useCount");
        if(count>= 200){
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("已超过试用次数")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(1);
                        }
                    })
                    .show();
        }else {
            count++;
            SharedPreferenceUtil.putInt(this,"useCount",count);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Joins once per call: onNewIntent joins a new call itself, and a resume during a call
        // stays in its room.
        if (engine != null && !Config.isOnCalling) {
            DebugHelper.log("进入房间");
            engine.joinRoom(roomToken);
            Config.isOnCalling = true;
        }
        if(Config.isAlphaVersion){
            checkAndInc();
        }
    }

    @Override
    public void onBackPressed() {
        closeSession();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (engine != null) {
            // The call flag is cleared here too, for a screen that ends without closeSession.
            engine.destroy();
            Config.isOnCalling = false;
        }
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * messages are handled on the main looper and may touch views.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case OPEN_DOOR_SUCCESS:
                    // Success swaps the unlock icon and disables the button, so the door cannot be
                    // requested again from this screen.
                    if(loadingDialog != null){
                        loadingDialog.loadSuccess();
                        btnUnlock.setImageDrawable(getResources()
                                .getDrawable(R.drawable.unlock));
                        btnUnlock.setEnabled(false);
                    }
                    break;
                case OPEN_DOOR_FAIL:
                    if(loadingDialog != null){
                        loadingDialog.loadFailed();
                    }
                    break;
            }
        }
    };

    @Override
    public void onRoomStateChanged(QNRoomState state) {
        switch (state) {
            case CONNECTED:
                // The connect event is reported to the server before publishing, then both local
                // tracks are published. When isAdmin is false, they are muted straight away so
                // nothing is sent until the user unmutes.
                ApiHelper.checkKsdjReceive(memberId, clientId, mac, guid);
                engine.publishTracks(Arrays.asList(localVideoTrack, localAudioTrack));
                if(!isAdmin){
                    engine.muteLocalAudio(true);
                    engine.muteLocalVideo(true);
                }
                Config.isOnCalling = true;
                DebugHelper.log("房间内的人数===>" + engine.getUserList().size());
                break;
        }
    }

    @Override
    public void onRemoteUserJoined(String userId, String userData) {

    }

    @Override
    public void onRemoteUserLeft(String userId) {
        DebugHelper.log("远端用户:" + userId + " 已退出通话");
        // Either side leaving ends the call here: the session is closed and reported, and the
        // screen finishes.
        closeSession();
        finish();
    }

    @Override
    public void onRemoteUserMuted(String userId, List<QNTrackInfo> trackInfoList) {

    }

    @Override
    public void onCreateMergeJobSuccess(String mergeJobId) {

    }

    @Override
    public void onError(int errorCode, String description) {
    }

    @Override
    public void onLocalPublished(List<QNTrackInfo> trackInfoList) {
        DebugHelper.showToast(this, "本地流发布");
    }

    @Override
    public void onRemotePublished(String userId, List<QNTrackInfo> trackInfoList) {
        DebugHelper.log("远程流发布");
        //隐藏背景图
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(500);
        bgLayout.startAnimation(translateAnimation);
        bgLayout.setVisibility(View.GONE);
        chatTimer.setVisibility(View.VISIBLE);
        // Starts tick updates only now, though the elapsed time still counts from the base set in
        // onCreate or onNewIntent.
        chatTimer.start();
    }

    @Override
    public void onRemoteUnpublished(String userId, List<QNTrackInfo> trackInfoList) {

    }

    @Override
    public void onSubscribed(String userId, List<QNTrackInfo> trackInfoList) {
        for (QNTrackInfo info : trackInfoList) {
            // Only video tracks need a render target; every remote video track is drawn into the
            // single remote window.
            if (info.getTrackKind().equals(QNTrackKind.VIDEO)) {
                engine.setRenderWindow(info, remoteWindow);
            }
        }
    }

    @Override
    public void onKickedOut(String userId) {
        DebugHelper.log("用户:" + userId + "被退出房间");
    }

    @Override
    public void onAudioRouteChanged(QNAudioDevice qnAudioDevice) {

    }

    @Override
    public void onStatisticsUpdated(QNStatisticsReport qnStatisticsReport) {

    }
}
