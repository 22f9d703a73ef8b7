/*
 * Loops an animation by calling start() again from its end callback; the start and repeat
 * callbacks do nothing.
 */
package io.dcloud.zw.animation;

import android.view.animation.Animation;

/**
 * 动画结束后重新开始，使动画循环播放
 */
public class RepeatAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animation.start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
