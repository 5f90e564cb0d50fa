/*
 * Vibrates the device directly, or plays the default sound and vibration by posting a system
 * notification. Both notification methods build the Notification through newNotification from a
 * bit mask of Notification.DEFAULT_SOUND and DEFAULT_VIBRATE. They then post it under a random id,
 * so a call normally adds a new notification rather than replacing an earlier one. On Android 8.0
 * and later the mask also selects the notification channel, whose settings carry the sound and
 * vibration.
 */
package com.yy.mobile.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import java.util.Random;

/**
 * 通告工具类<br>
 * 文件描述：包含有播放声音、振动以及播放声音的功能<br>
 * 原生怎么方法misc：<br>
 * Notification.defaults<br>
 * 设置默认配置，可以通过逻辑或(|)运算同时设置。<br>
 * Notification.DEFAULT_ALL： 默认情况，该值使用了通知情境下的所有默认值。<br>
 * Notification.DEFAULT_LIGHTS：默认情况下的手机灯光。<br>
 * Notification.DEFAULT_SOUND：默认情况下的声音，手机默认声音。<br>
 * Notification.DEFAULT_VIBRATE：默认情况下的振动，默认为振动。<br><br>
 * 比如要使用默认的声音和振动，可以这样调用。<br>
 * <pre>
 *     Notification notification = new Notification();
 *     notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
 * </pre>
 */
public class NoticeUtils {
    /**
     * <br>功能简述:震动指定毫秒时间<br>
     * @param ctx 上下文
     * @param milliseconds 震动时间
     */
    public static void vibrate(Context ctx, long milliseconds){
        Vibrator vib = (Vibrator) ctx.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
    
    /**
     * <br>功能简述:按指定模式震动<br>
     * @param ctx 上下文
     * @param pattern 震动模式
     * @param isRepeat true表示从下标1开始重复
     */
    public static void vibrate(Context ctx, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) ctx.getSystemService(Service.VIBRATOR_SERVICE);
        // A repeat index of 1 loops the pattern from its second entry until cancelled, while -1
        // plays it once; entries alternate between off and on durations, starting with an off
        // wait.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
    
    /**
     * <br>功能简述:播放默认声音返回其id<br>
     * @param ctx 上下文
     * @return 通知的id
     */
    public static int playSound(Context ctx){
        NotificationManager mgr = (NotificationManager) ctx.getSystemService(ctx
                .NOTIFICATION_SERVICE);
        Notification nt = newNotification(ctx, mgr, Notification.DEFAULT_SOUND);
        // Seeding with the current millis gives an id from 0 to Integer.MAX_VALUE - 1; two calls
        // in the same millisecond draw the same id, and the later notification replaces the
        // earlier one.
        Random random = new Random(System.currentTimeMillis());
        int soundId = random.nextInt(Integer.MAX_VALUE);
        mgr.notify(soundId, nt);
        return soundId;
    }
    
    /**
     * <br>功能简述:播放默认的声音以及振动<br>
     * @param ctx 上下文
     * @param voice true表示play property voice
     * @param vibrate true表示vibrate
     */
    public static void playNotification(Context ctx, boolean voice, boolean vibrate){
        NotificationManager mgr = (NotificationManager) ctx.getSystemService(ctx
                .NOTIFICATION_SERVICE);
        Notification nt = newNotification(ctx, mgr, (voice ? Notification.DEFAULT_SOUND : 0)
                | (vibrate ? Notification.DEFAULT_VIBRATE : 0));
        Random random = new Random(System.currentTimeMillis());
        int soundId = random.nextInt(Integer.MAX_VALUE);
        mgr.notify(soundId, nt);
    }

    /**
     * 系统只发出带小图标的通知；8.0起还要有渠道，声音和振动由渠道决定
     */
    private static Notification newNotification(Context ctx, NotificationManager mgr, int defaults) {
        Notification nt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each mask gets its own channel id, for example notice_1 for sound only and notice_3
            // for sound plus vibration. The app cannot change a channel's sound and vibration once
            // it is created, and creating an existing id again keeps those settings.
            String channelId = "notice_" + defaults;
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            if ((defaults & Notification.DEFAULT_SOUND) == 0) {
                channel.setSound(null, null);
            }
            channel.enableVibration((defaults & Notification.DEFAULT_VIBRATE) != 0);
            mgr.createNotificationChannel(channel);
            nt = new Notification.Builder(ctx, channelId).build();
        } else {
            nt = new Notification();
        }
        nt.icon = android.R.drawable.stat_notify_chat;
        nt.defaults = defaults;
        return nt;
    }
}
