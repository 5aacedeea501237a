/*
 * Small helpers for the distribution channel, the device id and a dial-out to customer service,
 * plus fixed banner image addresses and the service phone number.
 */
package com.zm.importmall.auxiliary.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zm.importmall.auxiliary.scheme.helper.UserAgentProvider;
import com.zm.importmall.entrance.ApplicationEntrance;

public class AppUtils {

    /**
     * getChannelIndex reports a position in this array counted from 1, so inserting or reordering
     * entries shifts the index every caller receives.
     */
    private static String[] channelNames = {"banbengengxin", "meizu", "xiaomi", "huawei", "oppo", "vivo", "_360", "baidu", "yingyongbao", "UC"};

    /**
     * These are public and not final, so any class can reassign the banner images at run time.
     */
    public static String bannerImageUrl1 = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1540891920673&di=39601d478174b824ea18b38d2495be3d&imgtype=0&src=http%3A%2F%2Fpic.90sjimg.com%2Fback_pic%2Fqk%2Fback_origin_pic%2F00%2F01%2F38%2Fd8d426b6d61e3a834147c625253a6898.jpg";
    public static String bannerImageUrl2 = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1542780517360&di=6ee8183e8e7383103eb7d04f39f3dff9&imgtype=0&src=http%3A%2F%2Fbpic.588ku.com%2Fback_pic%2F04%2F46%2F82%2F7658579bb944cd2.jpg";
    public static String bannerImageUrl3 = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1542780547697&di=d330743d134f809e6e84d72fa8fd2166&imgtype=0&src=http%3A%2F%2Fbpic.588ku.com%2Fback_pic%2F04%2F50%2F03%2F79585c89311e47d.jpg";
    public static String bannerImageUrl4 = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1542780575235&di=15440469cc25ce48360b28a06277485f&imgtype=0&src=http%3A%2F%2Fimgsrc.baidu.com%2Fimgad%2Fpic%2Fitem%2F2934349b033b5bb59a8dedd33dd3d539b600bc41.jpg";
    public static String bannerImageUrl5 = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1542780591676&di=c264f9239abb991f0701e78816737628&imgtype=0&src=http%3A%2F%2Fimgsrc.baidu.com%2Fimgad%2Fpic%2Fitem%2Fc2cec3fdfc039245103c28228c94a4c27d1e2516.jpg";

    public static String SERVICE_PHONE = "10000000000";

    // 渠道
    public static String getChannel(Context context) {
        return UserAgentProvider.getChannel(context);
    }

    public static String getDeviceId() {
        // Uses the application context, so this works without an activity at hand.
        return UserAgentProvider.getDeviceId(ApplicationEntrance.getContext());
    }

    /**
     * Matching is exact and case-sensitive. The third entry yields 3, and a name not in the list
     * yields 0. A null channel throws NullPointerException because equals is called on it.
     */
    public static int getChannelIndex(String channel) {
        int index = 0;
        for (int i = 0; i < channelNames.length; i++) {
            if (channel.equals(channelNames[i])) {
                index = i + 1;
                break;
            }
        }
        return index;
    }


    public static void callService(Context context) {
        // ACTION_DIAL only opens the dialer with SERVICE_PHONE filled in; the user still has to
        // press call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + SERVICE_PHONE);
        intent.setData(data);
        context.startActivity(intent);
    }

}
