/*
 * Receives the WeChat login callback entirely through the inherited base activity.
 */
package io.dcloud.zw.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
