/*
 * Tests the chat screen against the live server, with a partner object that records what reaches
 * the other side and sends messages back. Each test pairs two accounts, keeps the partner in a
 * field so tearDown can close it, and opens the chat with the second account. Sent files are
 * checked by downloading the server path from the partner's received message and comparing bytes.
 * Received files are checked by where they were stored on this device. The gallery provider, the
 * camera resolve entry and bytes written into the recorder's file supply the device input each
 * path reads.
 */
package com.prilevio.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jchou.imagereview.ui.ImagePagerActivity;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.models.ChatMsg;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.greenDao.CustomMethod;
import com.prilevio.utils.recordUtils.MediaManager;
import com.prilevio.utils.recordUtils.MediaRecorderManager;
import com.prilevio.widget.TouchAudioRecorderButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen: the pet-talk header, history, sending text, pictures, voice and emoji, and what is received. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChatScreenTest {
    /**
     * Kept in a field so tearDown can close it even when a test fails part-way.
     */
    private Im.Partner partner;

    @After
    public void tearDown() {
        // Null when a test fails before creating the partner.
        if (partner != null) partner.close();
    }

    @Test
    public void sendsTextAndShowsReceivedText() throws Exception {
        // Every media source reports a 100 ms duration, so the message sound player can be created
        // and checked later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        JSONObject[] p = Im.pair();
        String otherId = p[1].getString("userId");
        partner = new Im.Partner(p[1]);
        ChatActivity chat = Im.open(p[1]);
        RecyclerView list = chat.findViewById(R.id.lvChat);

        EditText et = chat.findViewById(R.id.etSend);
        // Sending with an empty box shows the empty-text hint.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(chat.getString(R.string.hint_empty_text), ShadowToast.getTextOfLatestToast());

        et.setText("你好呀");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Both sides must agree: the partner received the text, and my list shows it.
        Host.waitUntil(() -> !partner.inbox().isEmpty() && Im.texts(list).contains("你好呀"));
        ChatMsg sent = partner.received.get(0);
        assertEquals("你好呀", sent.getContent());
        assertEquals(p[0].getString("userId"), sent.getFromId());
        // A successful send clears the input box.
        assertEquals("", et.getText().toString());

        // a long press on a text offers to copy it
        Im.find(list, "你好呀").performLongClick();
        // A long press opens a popup; its copy action must put the exact text on the clipboard.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好呀", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a received message shows, with the message sound
        Host.waitUntil(() -> BGMUtils.getBgmPlayer() != null);
        // Clears the player left from the earlier sound, so the next wait passes only when the
        // received message creates a new one.
        BGMUtils.bgmPlayer = null;
        partner.send(p[0], 1, "收到啦", false);
        Host.waitUntil(() -> Im.texts(list).contains("收到啦") && BGMUtils.getBgmPlayer() != null);
        assertEquals(R.raw.phone_message, shadowOf(BGMUtils.getBgmPlayer()).getSourceResId());
        // One sent and one received message are stored for this conversation.
        assertEquals(2, Im.stored(otherId).size());
    }

    /** Uploads a file as the partner's app does before sending it; the server's path. */
    private static String upload(String token, String name, byte[] bytes) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build();
        Request request = new Request.Builder().url(Constant.BASE_URL + "/api/uploadfile").header(Constant.LOGIN_TOKEN, token).post(body).build();
        try (okhttp3.Response r = new OkHttpClient().newCall(request).execute()) {
            // The response's "data" is the server-side path. It is later prefixed with BASE_URL to
            // download or display the file.
            return JSON.parseObject(r.body().string()).getString("data");
        }
    }

    /**
     * The partner uploads a picture and a voice file and sends their paths, so this device must
     * fetch both from the server.
     */
    @Test
    public void opensReceivedPictureAndPlaysRemoteVoice() throws Exception {
        JSONObject[] p = Im.pair();
        String otherId = p[1].getString("userId"), myId = p[0].getString("userId");
        partner = new Im.Partner(p[1]);
        String picPath = upload(p[1].getString("token"), "dog.png", "\u0089PNG dog".getBytes(StandardCharsets.ISO_8859_1));
        byte[] voiceBytes = "#!AMR\nwoof".getBytes(StandardCharsets.ISO_8859_1);
        String voicePath = upload(p[1].getString("token"), "woof.amr", voiceBytes);
        for (int i = 0; i < 3; i++) partner.send(p[0], 1, "在吗" + i, false);   // five messages: newest first, header bound last
        partner.send(p[0], 2, picPath, false);
        partner.send(p[0], 3, voicePath, false);
        // All five are stored and unread before the screen opens; opening the chat resets the
        // unread count to 0.
        Host.waitUntil(() -> Im.stored(otherId).size() == 5);
        assertEquals(5, CustomMethod.getUnreadMsgCount(otherId, myId));
        ChatActivity chat = Im.open(p[1]);
        assertEquals(0, CustomMethod.getUnreadMsgCount(otherId, myId));

        // tapping the picture opens it full screen
        chat.findViewById(R.id.imgFromPic).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
        // A received picture opens full screen from BASE_URL plus the server path, as the only
        // url, at position 0.
        assertEquals(Arrays.asList(Constant.BASE_URL + picPath), full.getStringArrayListExtra("urls"));
        assertEquals(0, full.getIntExtra("position", -1));

        // tapping the voice message fetches it, keeps it on the device and plays it
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Voice players report 2000 ms, and each player's shadow is collected, so the player
        // created after the tap can be found.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MediaManager.release();
        chat.findViewById(R.id.layoutFromVoice).performClick();
        // The last created player is used, and the wait lasts until its source is set, which
        // happens only after the download.
        Host.waitUntil(() -> !players.isEmpty() && players.get(players.size() - 1).getDataSource() != null);
        // After playback, the stored voice message's content is the local file, not the server
        // path. That file holds the uploaded bytes and is the player's source.
        String local = Im.stored(otherId).stream().filter(m -> m.getType() == 3).findFirst().get().getContent();
        assertTrue(local.contains(Constant.STORE_PATH));
        assertArrayEquals(voiceBytes, Files.readAllBytes(Paths.get(local)));
        assertEquals(DataSource.toDataSource(local), players.get(players.size() - 1).getDataSource());
    }

    /**
     * The button is held past its limit: the recording is sent while still held, and releasing it
     * afterwards sends nothing more.
     */
    @Test
    public void recordingEndsAtItsLimit() throws Exception {
        JSONObject[] p = Im.pair();
        partner = new Im.Partner(p[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = Im.open(p[1]);
        chat.findViewById(R.id.imgVoice).performClick();
        TouchAudioRecorderButton button = chat.findViewById(R.id.btnVoice);
        button.setMaxRecordTime(1);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.idleFor(1000);
        // Bytes go into the file the recorder is using while the button is still down, so the
        // message sent at the limit has content.
        Files.write(Paths.get(MediaRecorderManager.getInstance(null).getCurrentFilePath()), "#!AMR\nvoice".getBytes(StandardCharsets.ISO_8859_1));
        Host.waitUntil(() -> partner.inbox().size() == 1);         // sent while still held
        // With the limit set to 1 and one second idled, the sent length is under 1.5 seconds.
        assertTrue(partner.received.get(0).getSeconds() < 1.5f);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idleFor(1000);
        // Still one message after release and another second.
        assertEquals(1, partner.inbox().size());
    }

    /** A picture on the device's storage, as a gallery or the camera leaves it. */
    private static byte[] picture(File file) throws Exception {
        // The file name is part of the content, so gallery and camera pictures have different
        // bytes and each download comparison can tell them apart.
        byte[] bytes = ("\u0089PNG picture " + file.getName()).getBytes(StandardCharsets.ISO_8859_1);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /**
     * A plain GET of BASE_URL plus the path, without the login token.
     */
    private static byte[] download(String path) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(Constant.BASE_URL + path).build()).execute()) {
            return r.body().bytes();
        }
    }

    /** The device's picture gallery (MediaStore) holding one picture; scanning a new file gives it a content address. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. The test sets the path before
         * registering it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA row holding the path, followed by a NUL character, as UTF-8 bytes.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{(path + "\0").getBytes(StandardCharsets.UTF_8)});
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        // @formatter:off
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        // @formatter:on
    }

    /**
     * Four messages of different types are sent in sequence, so each partner check waits for the
     * inbox to reach the next count.
     */
    @Test
    public void sendsPictureFromGalleryAndCameraVoiceAndEmoji() throws Exception {
        JSONObject[] p = Im.pair();
        String otherId = p[1].getString("userId");
        partner = new Im.Partner(p[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = Im.open(p[1]);

        // a picture from the gallery
        File inGallery = new File(Environment.getExternalStorageDirectory(), "DCIM/cat.png");
        byte[] galleryBytes = picture(inGallery);
        Gallery.path = inGallery.getPath();
        // Registered under MediaStore.AUTHORITY, so the app's media queries reach Gallery and find
        // the one picture.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        chat.findViewById(R.id.btnChoosePic).performClick();
        Host.idleFor(500);
        RecyclerView pics = chat.findViewById(R.id.rvLocalPic);
        pics.getChildAt(0).findViewById(R.id.chkSelected).performClick();
        chat.findViewById(R.id.btnSendPic).performClick();
        Host.waitUntil(() -> partner.inbox().size() == 1);
        assertEquals(2, partner.received.get(0).getType());
        // The server path the partner received serves the same bytes as the gallery file.
        assertArrayEquals(galleryBytes, download(partner.received.get(0).getContent()));
        Host.waitUntil(() -> chat.findViewById(R.id.imgToPic).isShown());
        chat.findViewById(R.id.imgToPic).performClick();            // my picture opens full screen
        Intent full = shadowOf(chat).getNextStartedActivity();
        // My own picture opens from its local path, unlike the received one, which opens from the
        // server URL.
        assertEquals(Arrays.asList(inGallery.getPath()), full.getStringArrayListExtra("urls"));
        assertEquals(0, full.getIntExtra("position", -1));

        // a picture from the camera
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Makes ACTION_IMAGE_CAPTURE resolve to an activity on the shadow package manager.
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(capture, camera);
        chat.findViewById(R.id.btnTakePhotos).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The tap has already created the photo's target file under PIC_STORE_PATH. The test fills
        // the first file found there and returns RESULT_OK with no data, so the sent bytes come
        // from that file.
        File[] shots = new File(Environment.getExternalStorageDirectory(), Constant.PIC_STORE_PATH).listFiles();
        byte[] photoBytes = picture(shots[0]);
        shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Host.waitUntil(() -> partner.inbox().size() == 2);
        assertEquals(2, partner.received.get(1).getType());
        assertArrayEquals(photoBytes, download(partner.received.get(1).getContent()));

        // a voice recording: hold the button (the microphone's bytes are written while it records)
        chat.findViewById(R.id.imgVoice).performClick();
        // Holds the voice button for 1000 ms while writing the given bytes, and returns the
        // recording's local path.
        String recording = Host.holdToRecord(chat.findViewById(R.id.btnVoice), 1000, "#!AMR\nvoice");
        Host.waitUntil(() -> partner.inbox().size() == 3);
        ChatMsg voice = partner.received.get(2);
        assertEquals(3, voice.getType());
        // A one-second hold must be sent as at least 0.6 seconds.
        assertTrue(voice.getSeconds() >= 0.6f);
        assertArrayEquals(Files.readAllBytes(Paths.get(recording)), download(voice.getContent()));

        // an emoji, sent from the emoji panel
        chat.findViewById(R.id.btnEmoji).performClick();
        Host.idleFor(500);
        chat.findViewById(R.id.emojis_tab_1_people).performClick();
        Host.idleFor(500);
        GridView grid = null;
        // Finds the emoji grid through the parent of a touchable view, keeping only a grid that is
        // shown. If more than one is shown, the last found is used.
        for (View v : chat.getWindow().getDecorView().getTouchables()) {
            if (v.getParent() instanceof GridView && ((View) v.getParent()).isShown()) grid = (GridView) v.getParent();
        }
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        String emoji = ((EditText) chat.findViewById(R.id.etSend)).getText().toString();
        assertTrue(!emoji.isEmpty());
        // The panel's send button is found by its label and clicked.
        for (View v : chat.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "发送".contentEquals(((TextView) v).getText())) v.performClick();
        }
        Host.waitUntil(() -> partner.inbox().size() == 4);
        assertEquals(emoji, partner.received.get(3).getContent());

        // all four are stored here, pictures and voice with their files on this device
        Host.waitUntil(() -> Im.stored(otherId).size() == 4);
        List<ChatMsg> mine = Im.stored(otherId);
        // Stored in sending order: the gallery picture and the voice keep their local paths, and
        // the emoji keeps its text. The camera photo at index 1 is not checked.
        assertEquals(Arrays.asList(inGallery.getPath(), recording, emoji),
                Arrays.asList(mine.get(0).getContent(), mine.get(2).getContent(), mine.get(3).getContent()));
    }
}
