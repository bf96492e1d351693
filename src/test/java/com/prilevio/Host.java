package com.prilevio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.prilevio.utils.recordUtils.MediaRecorderManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host in tests: starts activities as Android does, follows the screens they open, and runs the main
 * looper while the app waits for the stand-in servers.
 */
public final class Host {
    static {
        // A loaded test machine can answer slower than smack's 5 s default.
        org.jivesoftware.smack.SmackConfiguration.setPacketReplyTimeout(20000);
    }

    private Host() {
    }

    /** Runs the main looper until cond holds (network answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** Runs the main looper, letting delayed messages within ms come due. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Holds a record button past the long press (pressMs of the looper's clock) and for over a second of recording
     * (the recorder's time runs on a thread in real time), writing bytes as the microphone's; the recording's path.
     */
    public static String holdToRecord(View button, long pressMs, String bytes) throws IOException {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(pressMs);
        String recording = MediaRecorderManager.getInstance(null).getCurrentFilePath();
        Files.write(Paths.get(recording), bytes.getBytes(StandardCharsets.ISO_8859_1));
        long start = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - start > 1500);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        return recording;
    }

    /** Starts the manifest's launcher activity, the way the launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(main);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // utilcode keeps the first test's Application in a static; its ActivityUtils would then track
        // (and start screens from) that earlier test's activities.
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** Waits until from opens another screen, then starts that screen and returns it. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }
}
