/*
 * Tests PublishActivity end to end against the backend. One test covers a text post with emoji,
 * visibility, location from a shadowed GPS fix, an @ mention from a popup, and topics from
 * TopicActivity, whose result is fed back by hand. Two more attach gallery and camera pictures, a
 * voice recording, or a local video. These are served by Media, a ContentProvider registered under
 * the MediaStore authority, and by files written with file. After each post is sent, the backend
 * is queried through Square, and uploads are fetched back with download to compare their bytes.
 */
package com.prilevio.square;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.square.FeelingTypeActivity;
import com.prilevio.activity.square.PublishActivity;
import com.prilevio.activity.square.TopicActivity;
import com.prilevio.fragment.FeelingFragment;
import com.prilevio.utils.Constant;
import com.prilevio.utils.recordUtils.MediaRecorderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing and sending a post (PublishActivity) with text, emoji, visibility, place, @ and topics. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    static PublishActivity openPublish() throws Exception {
        return (PublishActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class));
    }

    /**
     * Returns the most recent popup, so read it after the click that opens the one wanted.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps @ and, in the popup of people I follow, the first one. */
    static void mentionFirstFollowed(PublishActivity publish) {
        publish.findViewById(R.id.btnAt).performClick();
        // The @ popup opens after a delay, so the clock moves on before polling for its list.
        Host.idleFor(400);
        Host.waitUntil(() -> popup() != null && popup().getContentView().findViewById(R.id.rvAtUser) != null);
        Square.row(popup().getContentView().findViewById(R.id.rvAtUser), 0).findViewById(R.id.layoutMain).performClick();
        // The mention shows up in tvTopic once chosen, which marks the popup's pick as done.
        Host.waitUntil(() -> !text(publish, R.id.tvTopic).isEmpty());
    }

    /** The topic feed, open behind the publish screen. */
    static RecyclerView topicFeed(String topic) throws Exception {
        // The feed is opened before publishing so that its reload after the post can be observed.
        FeelingTypeActivity feed = (FeelingTypeActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(),
                FeelingTypeActivity.class).putExtra("type", 2).putExtra("keyWords", topic));
        RecyclerView rv = Square.fragment(feed, FeelingFragment.class).getView().findViewById(R.id.rvFeeling);
        Host.waitUntil(() -> rv.getAdapter() != null);
        return rv;
    }

    @Test
    public void textPostWithEmojiVisibilityPlaceMentionAndTopics() throws Exception {
        JSONObject friend = Square.person();
        JSONObject me = Fixtures.signedInWithPet();
        // Following the friend puts them in the @ popup's list of people followed.
        Square.api(me, "/api/follow", "followerId", friend.getString("userId"), "disable", 1);
        String topic = "t" + friend.getString("userId");
        RecyclerView feed = topicFeed(topic);
        // 1 means only the header, since the topic is new.
        assertEquals(1, feed.getAdapter().getItemCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Permissions, an enabled GPS provider and a last known fix let the location button
        // resolve a place without a real device.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        PublishActivity publish = openPublish();
        EditText edContent = publish.findViewById(R.id.edContent);
        // Confirming with nothing typed only shows a toast; the screen stays open.
        publish.findViewById(R.id.layoutConfirm).performClick();
        assertEquals("发布内容不能为空哦！", ShadowToast.getTextOfLatestToast());
        // new char[201] holds 201 NULs, so this sets 201 characters. The editor keeps 200, shows
        // the limit toast, and the counter reads 200/200.
        edContent.setText(new String(new char[201]).replace('\0', '字'));
        assertEquals("发布文字不可超过两百字！", ShadowToast.getTextOfLatestToast());
        assertEquals(200, edContent.length());
        assertEquals("200/200", text(publish, R.id.tvRestWords));
        edContent.setText("今天天气好");

        publish.findViewById(R.id.btnEmoji).performClick();
        Host.idleFor(500);
        publish.findViewById(R.id.emojis_tab_1_people).performClick();
        Host.idleFor(500);
        // Clicks the first cell of the first visible emoji grid and stops, so exactly one emoji is
        // inserted.
        for (View v : publish.getWindow().getDecorView().getTouchables()) {
            if (v.getParent() instanceof GridView && ((View) v.getParent()).isShown()) {
                ((GridView) v.getParent()).performItemClick(v, 0, 0);
                break;
            }
        }
        assertTrue(edContent.length() > "今天天气好".length());

        publish.findViewById(R.id.layoutVisibility).performClick();
        // This choice is later stored on the server as viewLevel 5.
        popup().getContentView().findViewById(R.id.tvEachSaw).performClick();
        assertEquals("互关可见", text(publish, R.id.tvVisibility));

        publish.findViewById(R.id.layoutLocation).performClick();
        // The place name appears only once the location row turns visible, so the check waits for
        // that first.
        Host.waitUntil(() -> publish.findViewById(R.id.layoutLocationName).getVisibility() == View.VISIBLE);
        assertEquals("上海市黄浦区", text(publish, R.id.tvLocName));

        // @: the people I follow, in a popup.
        mentionFirstFollowed(publish);
        // The mention is written as @ plus the name and three spaces.
        assertEquals("@" + friend.getString("userName") + "   ", text(publish, R.id.tvTopic));

        // Topics: a typed one of my own and one found by the search.
        publish.findViewById(R.id.btnTopic).performClick();
        // The picker is started for a result. The test launches it from the recorded intent and
        // later hands its result back with receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(publish).getNextStartedActivityForResult();
        TopicActivity topics = (TopicActivity) Host.start(asked.intent);
        ((EditText) topics.findViewById(R.id.edTopic)).setText("十一个字的话题不能要啊");
        // This topic has 11 characters, one over the limit of 10, so it is refused with a toast.
        assertEquals("单个话题不能超过10个字！", ShadowToast.getTextOfLatestToast());
        ((EditText) topics.findViewById(R.id.edTopic)).setText(topic);
        assertEquals(topic, text(topics, R.id.tvTopic));
        // customTopic adds the typed topic to the chosen list, which then becomes visible.
        topics.findViewById(R.id.customTopic).performClick();
        assertEquals(View.VISIBLE, topics.findViewById(R.id.rvChosenTopic).getVisibility());
        ((EditText) topics.findViewById(R.id.edTopic)).setText("早安");
        ListView found = topics.findViewById(R.id.rvTopic);
        Host.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        assertEquals("#早安打卡", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.tvTopic)).getText().toString());
        // A word with no topics shows none of the earlier word's.
        ((EditText) topics.findViewById(R.id.edTopic)).setText("早安zz");
        // A word with no results hides the list rather than leaving the earlier word's results in
        // it.
        Host.waitUntil(() -> found.getVisibility() == View.GONE);
        ((EditText) topics.findViewById(R.id.edTopic)).setText("早安");
        Host.waitUntil(() -> found.getVisibility() == View.VISIBLE);
        found.performItemClick(null, 0, 0);
        topics.findViewById(R.id.layoutConfirm).performClick();
        shadowOf(publish).receiveResult(asked.intent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        // Chosen topics come first, each prefixed with # and separated by a space, followed by the
        // mention.
        assertEquals("#" + topic + " #早安打卡 @" + friend.getString("userName") + "   ", text(publish, R.id.tvTopic));

        publish.findViewById(R.id.layoutConfirm).performClick();
        Host.waitUntil(publish::isFinishing);
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());

        // A second later the square is told to reload: the topic's feed shows the new post.
        Host.idleFor(1100);
        Square.waitForRow(feed, "今天天气好");
        JSONObject post = Square.api(me, "/api/searchFeelingsByTopic", "pageNum", 1,
                "params", new JSONObject().fluentPut("topic", topic)).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // viewLevel 5 is what the mutual-followers option was stored as.
        assertEquals(5, post.getIntValue("viewLevel"));
        assertEquals("上海市黄浦区", post.getString("locatin"));
        // Only the server's field names are used here: locatin for the place, atUsersNames for the
        // mentions.
        assertEquals(friend.getString("userId"), post.getJSONArray("atUsersNames").getJSONObject(0).getString("atUserId"));
        assertTrue(post.getString("topic").contains("早安打卡"));
    }

    /** The device's media store: one picture, and one video with its thumbnail. */
    public static class Media extends ContentProvider {
        /**
         * The files exist only once a test writes them with file; the provider serves only their
         * paths.
         */
        static final File PICTURE = new File(Environment.getExternalStorageDirectory(), "DCIM/cat.png");
        static final File VIDEO = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        static final File THUMB = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.png");
        /**
         * Every cursor handed out is recorded so the tests can check that the app closed each one.
         */
        static final List<Cursor> OPENED = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // Queries are told apart by URI path: images, video thumbnails, or anything else as
            // videos.
            if (path.contains("images")) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                // The image path is served as UTF-8 bytes ending in a NUL, not as a string column.
                c.addRow(new Object[]{(PICTURE.getPath() + "\0").getBytes(StandardCharsets.UTF_8)});
                OPENED.add(c);
                return c;
            }
            if (path.contains("thumbnails")) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID});
                // VIDEO_ID 1 links this thumbnail to the video row whose _ID is 1.
                c.addRow(new Object[]{THUMB.getPath(), 1});
                OPENED.add(c);
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION});
            // One video of 5000 ms.
            c.addRow(new Object[]{1, VIDEO.getPath(), 5000});
            OPENED.add(c);
            return c;
        }

        /** Scanning a new file (the camera's output, as its intent leaves) gives it a content address. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static byte[] file(File file, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    static byte[] download(String path) throws Exception {
        // A blocking OkHttp fetch of a server path; try-with-resources closes the response.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(Constant.BASE_URL + path).build()).execute()) {
            return r.body().bytes();
        }
    }

    /** The newest post of user, as the backend keeps it. */
    static JSONObject newest(JSONObject user) throws Exception {
        // Takes the first entry of page 1 of my posts as the newest one.
        return Square.api(user, "/api/queryMyPosts", "pageNum", 1).getJSONObject("data").getJSONArray("list").getJSONObject(0);
    }

    static JSONObject mediaReady() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Registers Media under MediaStore's authority so the app's media queries reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // OPENED is static, so it is emptied here and the checks below see only this test's
        // cursors.
        Media.OPENED.clear();
        return me;
    }

    @Test
    public void picturesFromTheGalleryAndTheCameraAreUploadedWithThePost() throws Exception {
        JSONObject friend = Square.person();
        JSONObject me = mediaReady();
        Square.api(me, "/api/follow", "followerId", friend.getString("userId"), "disable", 1);
        file(Media.PICTURE, "\u0089PNG gallery");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Without a resolve entry the capture intent would match no activity; this one gives it a
        // camera to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);

        PublishActivity publish = openPublish();
        ((EditText) publish.findViewById(R.id.edContent)).setText("图片帖");
        publish.findViewById(R.id.btnChoosePic).performClick();
        Host.idleFor(500);
        RecyclerView gallery = publish.findViewById(R.id.rvLocalPic);
        // The gallery's query is the first cursor opened, and it is closed once the gallery has
        // loaded.
        assertTrue(Media.OPENED.get(0).isClosed());
        RecyclerView chosen = publish.findViewById(R.id.rvSendPic);

        publish.findViewById(R.id.btnTakePhotos).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(publish).getNextStartedActivityForResult();
        // The camera writes to the address in EXTRA_OUTPUT, so the test puts the photo there
        // before reporting RESULT_OK.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        file(new File(output.getPath()), "\u0089PNG camera");
        shadowOf(publish).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The taken photo alone is chosen: 1.
        Host.waitUntil(() -> chosen.getAdapter() != null && chosen.getAdapter().getItemCount() == 1);

        // The photo heads the gallery, chosen; picking the gallery's picture and taking it back keeps it.
        for (int chosenAfter : new int[]{2, 1, 2}) {
            // Row 0 is the photo, so row 1 is the gallery's picture. Tapping it three times gives
            // 2, then 1, then 2 chosen.
            Square.row(gallery, 1).findViewById(R.id.chkSelected).performClick();
            assertEquals(chosenAfter, chosen.getAdapter().getItemCount());
        }

        mentionFirstFollowed(publish);

        publish.findViewById(R.id.layoutConfirm).performClick();
        Host.waitUntil(publish::isFinishing);
        JSONObject post = newest(me);
        assertEquals("图片帖", post.getString("content"));
        // Two pictures, the photo and the gallery's one, reach the post.
        assertEquals(2, post.getJSONArray("imgUrls").size());
        assertTrue(download(post.getJSONArray("imgUrls").getJSONObject(1).getString("imgUrl")).length > 0);
        assertEquals(friend.getString("userId"), post.getJSONArray("atUsersNames").getJSONObject(0).getString("atUserId"));
    }

    @Test
    public void aVoiceRecordingOrAVideoIsUploadedWithThePost() throws Exception {
        JSONObject me = mediaReady();
        byte[] video = file(Media.VIDEO, "video bytes");
        file(Media.THUMB, "\u0089PNG thumb");

        PublishActivity publish = openPublish();
        ((EditText) publish.findViewById(R.id.edContent)).setText("语音帖");
        publish.findViewById(R.id.btnVoice).performClick();
        // The recording popup opens after a delay.
        Host.idleFor(300);
        View record = popup().getContentView().findViewById(R.id.imgRecord);
        record.performClick();
        TextView recording = popup().getContentView().findViewById(R.id.tvRestTime);
        Host.waitUntil(() -> recording.getText().toString().equals("正在录音 1s"));
        // Stopped and recorded again at once: the new recording's seconds are counted once.
        record.performClick();
        record.performClick();
        // The path the recorder reports is overwritten with known bytes so the upload can be
        // compared exactly.
        String clip = MediaRecorderManager.getInstance(null).getCurrentFilePath();
        byte[] voice = file(new File(clip), "#!AMR\nvoice");
        // Waits for 1s, then more than half a second more, and the counter must still read 1s, so
        // each second is counted once.
        Host.waitUntil(() -> recording.getText().toString().equals("正在录音 1s"));
        long tick = System.currentTimeMillis();
        Host.waitUntil(() -> System.currentTimeMillis() - tick > 500);
        assertEquals("正在录音 1s", recording.getText().toString());
        record.performClick();
        // Stopping the recording shows its length, 1s, on the screen.
        assertEquals("1s", text(publish, R.id.tvRestTime));
        // Played to its end, the clip plays again on the next tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(300, 0));
        View play = popup().getContentView().findViewById(R.id.imgPlay);
        play.performClick();
        Host.idleFor(500);
        assertEquals("播放完成", recording.getText().toString());
        play.performClick();
        assertEquals("正在播放...", recording.getText().toString());
        publish.findViewById(R.id.btnChoosePic).performClick();
        // With a voice clip attached, asking for pictures is refused with a toast.
        assertEquals("媒体类型只能选择一种!", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.layoutConfirm).performClick();
        Host.waitUntil(publish::isFinishing);
        JSONObject post = newest(me);
        assertEquals(1, post.getIntValue("auviType"));
        // The recording's length of 1 second is sent as the size "1".
        assertEquals("1", post.getString("size"));
        assertArrayEquals(voice, download(post.getString("aUrl")));

        publish = openPublish();
        ((EditText) publish.findViewById(R.id.edContent)).setText("视频帖");
        publish.findViewById(R.id.btnVideo).performClick();
        Host.idleFor(500);
        Square.row(publish.findViewById(R.id.rvLocalVideo), 0).performClick();
        // Choosing a video opens exactly two cursors, one for videos and one for thumbnails, and
        // both are closed afterwards.
        assertTrue(Media.OPENED.size() == 2 && Media.OPENED.stream().allMatch(Cursor::isClosed));
        Square.row(publish.findViewById(R.id.rvSendVideo), 0).performClick();
        // Tapping the chosen video opens the player on the local file's path.
        assertEquals(Media.VIDEO.getPath(), shadowOf(publish).getNextStartedActivity().getStringExtra("videoUrl"));
        publish.findViewById(R.id.layoutConfirm).performClick();
        Host.waitUntil(publish::isFinishing);
        post = newest(me);
        assertEquals(2, post.getIntValue("auviType"));
        assertArrayEquals(video, download(post.getString("aUrl")));
        // The thumbnail is uploaded along with the video.
        assertTrue(download(post.getString("thumbnail")).length > 0);
    }
}
