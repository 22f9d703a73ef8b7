/*
 * Receives the WeChat payment callback entirely through the inherited base activity.
 */
package io.dcloud.zw.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
