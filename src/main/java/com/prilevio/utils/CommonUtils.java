/*
 * Static helpers with no shared mutable state. They cover string and list checks, jid building,
 * system-service probes, notifications and sharing, video cache paths, chat time formatting,
 * mood-to-star conversion, keyboard focus, the clipboard and reading contacts. The helpers that
 * parse dates expect "yyyy-MM-dd HH:mm:ss" and never throw on bad input: they return false or the
 * input string unchanged. Each date call builds its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package com.prilevio.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.widget.EditText;

import com.prilevio.R;
import com.prilevio.utils.recordUtils.MediaManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class CommonUtils {

    // 消息记录里的时间格式
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    // 两条消息相隔超过这个分钟数才显示时间
    private static final int SHOW_DATE_MINUTES = 5;
    // 大陆手机号
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    // 心情值满分，对应5颗星
    private static final float MOOD_VALUE_MAX = 100f;
    /**
     * Every notification uses this one id, so a new one replaces the previous one in the status
     * bar instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    public static boolean isNullOrEmpty(String str) {
        // The value is trimmed first, so a string of spaces such as "   " counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean listHasData(List<?> list) {
        return list != null && list.size() > 0;
    }

    /**
     * 用户的XMPP jid
     */
    public static String getJid(String userId) {
        // The jid is simply userId, "@" and the server name. The userId is not checked.
        return userId + "@" + Constant.SERVER_NAME;
    }

    public static String getUuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isMobile(String phone) {
        // matches() must cover the whole string: 11 digits, starting with 1 and then 3–9.
        // "13812345678" passes, while "12812345678", "+8613812345678" and any number containing
        // spaces fail.
        return phone != null && MOBILE_PATTERN.matcher(phone).matches();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // If there is no active network, or the service is unavailable, this reports not connected
        // rather than throwing.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 应用是否在前台
     */
    public static boolean isAppInFront(Context context) {
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package is checked, so separate processes of
            // the app are ignored. The first match decides the answer.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 服务是否在运行
     *
     * @param className 服务的完整类名
     */
    public static boolean isServiceRunning(Context context, String className) {
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service. The class name must match exactly,
        // including the package.
        List<android.app.ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (android.app.ActivityManager.RunningServiceInfo service : services) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通知栏提醒，点击打开应用
     *
     * @param soundRes 提示音（raw资源）
     */
    public static void notification(Context context, int soundRes, String title, String ticker, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Builds an android.resource URI pointing at the raw sound resource, so the same id can
        // serve as both the channel sound and the builder sound.
        Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundRes);
        // 渠道的提示音创建后不能再改，所以每个提示音一个渠道
        String channelId = "message_" + soundRes;
        // Channels only exist from Android O onwards. On older versions the sound set on the
        // builder below is used instead, and the title doubles as the channel name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(sound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            manager.createNotificationChannel(channel);
        }
        // If the package has no launch intent, pendingIntent stays null. Tapping the notification
        // then only dismisses it, because auto-cancel is on.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = null;
        if (intent != null) {
            // FLAG_IMMUTABLE is required for PendingIntents on newer Android. FLAG_UPDATE_CURRENT
            // lets the newest launch intent replace an older one with the same request code 0.
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentText(content)
                .setSound(sound)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * 友盟分享链接
     */
    public static void openShare(Activity activity, String url, UMShareListener shareListener) {
        // Sharing takes two steps. This first ShareAction only opens the board with five
        // platforms. When one is tapped, the callback builds the web card and starts a second
        // ShareAction for that platform alone, and that second action reports to shareListener.
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb web = new UMWeb(url);
                        web.setTitle(activity.getString(R.string.app_name));
                        web.setDescription("这是我分享的一个帖子，快来广场瞅瞅吧");
                        web.setThumb(new UMImage(activity, R.mipmap.logo_test));
                        new ShareAction(activity)
                                .withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(shareListener)
                                .share();
                    }
                })
                .open();
    }

    /**
     * 视频是否已缓存到本地
     */
    public static boolean checkVideoCache(String vUrl) {
        // The cache name is whatever follows the last "/", so "a/b/clip.mp4" looks for "clip.mp4".
        // A URL without "/" uses the whole string, since lastIndexOf returns −1 and +1 gives 0.
        String fileName = vUrl.substring(vUrl.lastIndexOf("/") + 1);
        return new File(generatorVideoUrl(fileName)).exists();
    }

    /**
     * 本地缓存视频的路径
     */
    public static String generatorVideoUrl(String fileName) {
        return Environment.getExternalStorageDirectory() + "/" + Constant.VID_STORE_PATH + "/" + fileName;
    }

    /**
     * 可用作文件名的时间串
     */
    public static String date2Str(Date date) {
        // The 14-digit pattern has no separators, so the result is safe in a file name and strings
        // of equal length sort in time order.
        return date2Str(date, "yyyyMMddHHmmss");
    }

    public static String date2Str(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * 两条消息相隔超过几分钟时显示时间
     */
    public static boolean showDate(String prevDate, String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            // abs makes the order of the two messages irrelevant. The limit is 5 × 60 × 1000 =
            // 300000 ms, so a gap of exactly five minutes returns false. A null or unparsable date
            // also returns false.
            long diff = format.parse(date).getTime() - format.parse(prevDate).getTime();
            return Math.abs(diff) > SHOW_DATE_MINUTES * 60 * 1000L;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 去掉秒
     */
    public static String str2dateNoSecods(String date) {
        return reformat(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 只留日期
     */
    public static String str2dateNoTime(String date) {
        return reformat(date, "yyyy-MM-dd");
    }

    /**
     * 会话列表的时间：今天显示时分，今年显示月日，更早显示年月日
     */
    public static String timeTostr(String time) {
        Date date;
        try {
            // An input that cannot be parsed is returned unchanged, so the list still shows
            // something.
            date = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(time);
        } catch (Exception e) {
            return time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Same year and same day of the year means today, which gives "HH:mm". Yesterday within
        // the same year gives "MM-dd", and any other year gives the full date.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
                return date2Str(date, "HH:mm");
            }
            return date2Str(date, "MM-dd");
        }
        return date2Str(date, "yyyy-MM-dd");
    }

    /**
     * Only ParseException and NullPointerException are caught, and both return the input as it
     * was. SimpleDateFormat.parse reads from the start of the string, so text after a valid time
     * is ignored rather than rejected.
     */
    private static String reformat(String date, String format) {
        try {
            Date d = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date);
            return date2Str(d, format);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * 心情值（满分100）换算成星级（满分5）
     */
    public static float getMoodValue(Integer moodValue) {
        if (moodValue == null) {
            return 0;
        }
        // The int multiply happens before the float divide: 60 gives 300 / 100f = 3.0 stars and 73
        // gives 3.65. Values outside 0–100 are not clamped.
        return moodValue * 5 / MOOD_VALUE_MAX;
    }

    /**
     * 随机宠话模板id（1-5）
     */
    public static int getRandom() {
        // nextInt(5) returns 0–4, so adding 1 gives 1–5 inclusive.
        return new Random().nextInt(5) + 1;
    }

    /**
     * 当前时间是否在[beginTime, endTime)内，时间格式 "H:mm"
     */
    public static boolean isBelong(String beginTime, String endTime) {
        Calendar now = Calendar.getInstance();
        // The time is compared as minutes since midnight, so 7:30 becomes 450. The range is
        // half-open: at endTime itself the result is false. When beginTime is later than endTime,
        // as in 22:00 to 6:00, no minute passes both tests.
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return nowMinutes >= toMinutes(beginTime) && nowMinutes < toMinutes(endTime);
    }

    private static int toMinutes(String time) {
        String[] parts = time.split(":");
        // A value without ":" throws ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException. Neither is caught here.
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /**
     * 搜索框进入页面即获得焦点并弹出键盘
     */
    public static void initSearchEdit(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The keyboard is requested after 300 ms, and only if the field still holds focus then. If
        // the user has moved away in the meantime, no keyboard appears.
        editText.postDelayed(() -> {
            if (editText.isFocused()) {
                UIUtils.showKeyboard(activity, editText);
            }
        }, 300);
    }

    public static boolean copyToClipBoard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return false;
        }
        // The label "text" is only the clip's description. It returns true once the clip is set,
        // and false only when the clipboard service is missing.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /**
     * 读取通讯录：每个号码一条 {name, phone}
     */
    public static List<Map<String, Object>> queryContactPhoneNumber(Context context) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // There is no selection or sort order, so a contact with two numbers gives two entries.
        // The query needs the contacts read permission.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, null);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String phone = cursor.getString(1);
                // Rows without a number are skipped. The name can still be null.
                if (isNullOrEmpty(phone)) {
                    continue;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("name", name);
                // Spaces and dashes are removed, so "138-1234 5678" becomes "13812345678" and then
                // passes isMobile. A "+86" prefix is left in place.
                map.put("phone", phone.replace(" ", "").replace("-", ""));
                list.add(map);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    /**
     * 停止并释放正在播放的语音
     */
    public static void releaseAudio() {
        MediaManager.release();
    }
}
