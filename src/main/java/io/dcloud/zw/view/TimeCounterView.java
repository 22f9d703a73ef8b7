/*
 * Countdown label driven by a main-looper Handler. reStart sets the remaining seconds to the value
 * given to initTime, shows it, and posts a tick a second later. Each tick counts down, redraws and
 * posts itself again until zero.
 */
package io.dcloud.zw.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时控件，按秒显示剩余时间，到0时回调一次；离开窗口后停止计时
 */
public class TimeCounterView extends TextView {

    public interface OnTimeCompleteListener {
        void onTimeComplete();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long totalSeconds, leftSeconds;
    private OnTimeCompleteListener onTimeCompleteListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With totalSeconds 3 the label shows 3, then 2, 1 and 0 one second apart; at 0 the
            // listener fires once and nothing more is posted. Starting from 0 shows -1 after a
            // second and fires at once.
            leftSeconds--;
            setText(String.valueOf(leftSeconds));
            if (leftSeconds > 0) {
                handler.postDelayed(this, 1000);
            } else if (onTimeCompleteListener != null) {
                onTimeCompleteListener.onTimeComplete();
            }
        }
    };

    public TimeCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param seconds 倒计时秒数
     */
    public void initTime(long seconds) {
        totalSeconds = seconds;
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
        onTimeCompleteListener = listener;
    }

    public void reStart() {
        // Removing any pending tick first keeps two ticks from running side by side when reStart
        // is called during a count.
        stop();
        leftSeconds = totalSeconds;
        setText(String.valueOf(leftSeconds));
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
