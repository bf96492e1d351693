/*
 * Drives FeelingTypeActivity under Robolectric against the backend. Each test seeds posts as
 * another user through Square, signs in a different viewer through Fixtures, and opens the feed of
 * a topic (type 2) or a place (type 3). It then acts on rows and checks two things: what the rows
 * show, and what the server returns through Square.feeling. open builds the launch intent and
 * hands the activity to list, which waits for FeelingFragment's RecyclerView to get an adapter.
 * started, res and background read back launched intents and the resource ids that images and
 * backgrounds were built from.
 */
package com.prilevio.square;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.jchou.imagereview.ui.ImagePagerActivity;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.square.FeelingDetailsActivity;
import com.prilevio.activity.square.FeelingTypeActivity;
import com.prilevio.activity.square.VideoActivity;
import com.prilevio.fragment.FeelingFragment;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed of one topic or place (FeelingTypeActivity) and what a person does to its rows. */
@RunWith(RobolectricTestRunner.class)
public class FeelingFeedTest {

    /** Opens the posts of a topic (type 2) or a place (type 3); its list once loaded. */
    private static RecyclerView open(int type, String keyWords) throws Exception {
        // keyWords carries the topic or place name; the type extra decides which of the two it is
        // matched against.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeelingTypeActivity.class)
                .putExtra("type", type).putExtra("keyWords", keyWords);
        return list((FeelingTypeActivity) Host.start(intent));
    }

    private static RecyclerView list(FeelingTypeActivity activity) {
        // The list belongs to the FeelingFragment inside the activity, not to the activity's own
        // layout.
        RecyclerView rv = Square.fragment(activity, FeelingFragment.class).getView().findViewById(R.id.rvFeeling);
        // Rows load asynchronously, so waiting on the adapter keeps the tests from counting or
        // reading rows too early.
        Host.waitUntil(() -> rv.getAdapter() != null);
        return rv;
    }

    /**
     * Robolectric removes the intent it returns from its queue, so call this once, right after the
     * click that launched something.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Icons change by resource, so comparing the id the drawable was created from shows which icon
     * a row currently has.
     */
    private static int res(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Same as res, but for a view's background, which is where the voice row's play and stop icons
     * live.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) Square.row(rv, position).findViewById(id)).getText().toString();
    }

    @Test
    public void topicAndPlaceFeedsShowTheirPostsOnly() throws Exception {
        // Suffixing names with the fresh user's id keeps each run's topic and place feeds limited
        // to the posts seeded here.
        JSONObject other = Square.person();
        String topic = "话题" + other.getString("userId");
        String place = "小区" + other.getString("userId");
        // Three posts: one with both the topic and the place, one with only the place, and one
        // with neither, which must appear in no feed.
        Square.post(other, "content", "带话题", "topic", topic, "locatin", place);
        Square.post(other, "content", "只在那里", "locatin", place);
        Square.post(other, "content", "什么都没有");
        // Signing in after posting makes the viewer a different user from the author.
        Fixtures.signedInWithPet();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeelingTypeActivity.class)
                .putExtra("type", 2).putExtra("keyWords", topic);
        FeelingTypeActivity byTopic = (FeelingTypeActivity) Host.start(intent);
        // The title shows the keyword prefixed with #.
        assertEquals("#" + topic, ((TextView) byTopic.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView rv = list(byTopic);
        // 2 = the header row at position 0 plus the one post carrying the topic.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(text(rv, 1, R.id.tvContent).contains("带话题"));

        // Tapping the row's place opens a second FeelingTypeActivity on top for that place.
        Square.row(rv, 1).findViewById(R.id.layoutLocationName).performClick();
        FeelingTypeActivity byPlace = (FeelingTypeActivity) Host.next(byTopic);
        assertEquals("#" + place, ((TextView) byPlace.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView here = list(byPlace);
        // 3 = header plus both posts with the place; the feed is newest first, so the place-only
        // post is at row 1.
        assertEquals(3, here.getAdapter().getItemCount());
        assertTrue(text(here, 1, R.id.tvContent).contains("只在那里"));

        // The #topic# in a post's text opens that topic's feed again.
        TextView content = Square.row(here, 2).findViewById(R.id.tvContent);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        // The span's click only queues the intent, so it is inspected here rather than launched.
        Intent again = started();
        assertEquals(topic, again.getStringExtra("keyWords"));
        assertEquals(2, again.getIntExtra("type", 0));
    }

    @Test
    public void likeCollectShareAndBlockChangeTheRowAndTheServer() throws Exception {
        JSONObject other = Square.person();
        String topic = "互动" + other.getString("userId");
        // The kept post goes in first, so it is at row 2 under the post acted on at row 1; the
        // block at the end must remove row 1 and leave it.
        String kept = Square.post(other, "content", "留着", "topic", topic);
        String id = Square.post(other, "content", "来点赞", "topic", topic);
        JSONObject me = Fixtures.signedInWithPet();
        RecyclerView rv = open(2, topic);

        // Liking toggles: the first tap gives count 1 and the liked icon, the second tap returns
        // to 0, and the server agrees.
        Square.row(rv, 1).findViewById(R.id.layoutLike).performClick();
        Host.waitUntil(() -> text(rv, 1, R.id.tvLike).equals("1"));
        assertEquals(R.mipmap.ic_liked, res(Square.row(rv, 1).findViewById(R.id.imgLike)));
        Square.row(rv, 1).findViewById(R.id.layoutLike).performClick();
        Host.waitUntil(() -> text(rv, 1, R.id.tvLike).equals("0"));
        assertEquals(0, Square.feeling(me, id).getIntValue("likeCount"));

        Square.row(rv, 1).findViewById(R.id.imgCollect).performClick();
        Host.waitUntil(() -> res(Square.row(rv, 1).findViewById(R.id.imgCollect)) == R.mipmap.ic_collected);
        // isCollected is read as the viewer, since collecting is per user.
        assertEquals(1, Square.feeling(me, id).getIntValue("isCollected"));

        // The share stand-in reports a share to the first platform of the board (WeChat).
        Square.row(rv, 1).findViewById(R.id.layoutShare).performClick();
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());
        Host.waitUntil(() -> text(rv, 1, R.id.tvShare).equals("1"));
        // The share count is read back as the author.
        assertEquals(1, Square.feeling(other, id).getIntValue("repsotCount"));

        // Sharing from the post's own screen, opened from this feed, updates this row as well.
        Square.row(rv, 1).findViewById(R.id.layoutRoot).performClick();
        // The feed's context is its activity, so Host.next opens the details screen that this tap
        // launched.
        FeelingDetailsActivity details = (FeelingDetailsActivity) Host.next((Activity) rv.getContext());
        RecyclerView comments = details.findViewById(R.id.rvFeelingDetails);
        Host.waitUntil(() -> comments.getAdapter() != null);
        // Row 0 of the details list is the post itself, with its own share button.
        Square.row(comments, 0).findViewById(R.id.layoutShare).performClick();
        // Reaching 2 shows the share made on the details screen reached the feed row underneath.
        Host.waitUntil(() -> text(rv, 1, R.id.tvShare).equals("2"));
        assertNotNull(Square.row(rv, 0).findViewById(R.id.rvTopic));

        // A block prompt closed with back leaves nothing behind for the next row's prompt.
        Square.row(rv, 2).findViewById(R.id.imgDel).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        // Running pending main-thread work lets the cancelled prompt finish closing before the
        // next one opens.
        Host.idleFor(0);
        Square.row(rv, 1).findViewById(R.id.imgDel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The confirmed block drops the count from 3 to 2. The server then hides only the blocked
        // post, so the prompt cancelled with back did not act on kept.
        Host.waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertNull(Square.feeling(me, id));
        assertNotNull(Square.feeling(me, kept));
    }

    @Test
    public void aLikeInATopicFeedOpenedFromAnotherLeavesTheOneUnderneathAsItWas() throws Exception {
        JSONObject other = Square.person();
        String first = "甲" + other.getString("userId");
        String second = "乙" + other.getString("userId");
        // Topics joined by a comma give one post two topics; its clickable spans follow the same
        // order.
        Square.post(other, "content", "两个话题", "topic", first + "," + second);
        Square.post(other, "content", "乙一", "topic", second);
        Square.post(other, "content", "乙二", "topic", second);
        Fixtures.signedInWithPet();
        // The first topic's feed holds the header plus this one post.
        RecyclerView under = open(2, first);

        // The post's second #topic# opens that topic's feed over this one.
        TextView content = Square.row(under, 1).findViewById(R.id.tvContent);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[1].onClick(content);
        // The second topic's feed holds the header plus all three of its posts.
        RecyclerView top = list((FeelingTypeActivity) Host.next((Activity) under.getContext()));
        assertEquals(4, top.getAdapter().getItemCount());
        // Row 1 is another post at a row the feed underneath has; row 3 is past its end.
        Square.row(top, 1).findViewById(R.id.layoutLike).performClick();
        Host.waitUntil(() -> text(top, 1, R.id.tvLike).equals("1"));
        Square.row(top, 3).findViewById(R.id.layoutLike).performClick();
        Host.waitUntil(() -> text(top, 3, R.id.tvLike).equals("1"));
        // Flushes queued work so that any change sent to the feed underneath has landed before the
        // checks.
        Host.idleFor(0);
        assertEquals(2, under.getAdapter().getItemCount());
        assertTrue(text(under, 1, R.id.tvContent).contains("两个话题"));
    }

    @Test
    public void voiceVideoAndPicturesPlayAndOpen() throws Exception {
        JSONObject other = Square.person();
        String topic = "媒体" + other.getString("userId");
        // A voice post has auviType 1 and a size of 3, which the row shows as 3s.
        Square.post(other, "content", "语音", "topic", topic, "auviType", 1, "aUrl", "/upload/v.amr", "size", "3");
        byte[] clip = "video bytes".getBytes(StandardCharsets.ISO_8859_1);
        // The video is uploaded as real bytes so the copy the row keeps on the device can be
        // matched by length.
        String clipPath = Square.uploadVideo(other, "m.mp4", clip);
        Square.post(other, "content", "视频", "topic", topic, "auviType", 2, "aUrl", clipPath, "thumbnail", "/upload/t.png");
        Square.post(other, "content", "三张图", "topic", topic, "imgUrls", Arrays.asList(
                new JSONObject().fluentPut("imgUrl", "/upload/a.png"), new JSONObject().fluentPut("imgUrl", "/upload/b.png"),
                new JSONObject().fluentPut("imgUrl", "/upload/c.png")));
        Square.post(other, "content", "一张图", "topic", topic, "imgUrls",
                Arrays.asList(new JSONObject().fluentPut("imgUrl", "/upload/d.png")));
        Fixtures.signedInWithPet();
        // Storage permissions are granted before the feed opens, since in-row video playback later
        // leaves a file on the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's media player needs media info registered for a data source. A duration of
        // 3500 ms ends playback between the check at 100 ms and the one at 3800 ms (100 + 3700).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.BASE_URL + "/upload/v.amr"),
                new ShadowMediaPlayer.MediaInfo(3500, 0));
        RecyclerView rv = open(2, topic);

        // Newest first: one picture, three pictures, video, voice.
        View one = Square.row(rv, 1);
        one.findViewById(R.id.imgPic).performClick();
        Intent viewer = started();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        // Relative picture paths reach the viewer prefixed with BASE_URL.
        assertEquals(Arrays.asList(Constant.BASE_URL + "/upload/d.png"), viewer.getStringArrayListExtra("urls"));
        assertEquals(0, viewer.getIntExtra("position", -1));
        // The single picture opens the viewer at 0 on the post's own screen too, opened from that row.
        one.findViewById(R.id.layoutRoot).performClick();
        FeelingDetailsActivity details = (FeelingDetailsActivity) Host.next((Activity) rv.getContext());
        RecyclerView header = details.findViewById(R.id.rvFeelingDetails);
        Host.waitUntil(() -> header.getAdapter() != null);
        Square.row(header, 0).findViewById(R.id.imgPic).performClick();
        assertEquals(0, started().getIntExtra("position", -1));
        // The nested grid is laid out first so that a view holder exists for its third cell.
        RecyclerView grid = Square.laidOut(Square.row(rv, 2).findViewById(R.id.rvPic));
        assertEquals(3, grid.getAdapter().getItemCount());
        // Adapter position 2 is the third picture, so the viewer opens at 2 with all 3 urls.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        viewer = started();
        assertEquals(3, viewer.getStringArrayListExtra("urls").size());
        assertEquals(2, viewer.getIntExtra("position", -1));

        // Played in the row, the video is also kept on the device; full screen then plays that copy.
        JzvdStd video = Square.row(rv, 3).findViewById(R.id.video);
        video.startButton.performClick();
        assertNotEquals(Jzvd.CURRENT_STATE_NORMAL, video.currentState);
        // The local copy is named after the last path segment of the upload; a path ending in
        // /m.mp4 gives m.mp4.
        File cached = new File(CommonUtils.generatorVideoUrl(clipPath.substring(clipPath.lastIndexOf('/') + 1)));
        // "video bytes" is 11 one-byte characters in ISO-8859-1, so the copy is complete at 11
        // bytes.
        Host.waitUntil(() -> cached.length() == clip.length);
        video.fullscreenButton.performClick();
        Intent full = started();
        assertEquals(cached.getPath(), full.getStringExtra("videoUrl"));
        VideoActivity player = (VideoActivity) Host.start(full);
        ((JzvdStd) player.findViewById(R.id.video)).backButton.performClick();
        assertTrue(player.isFinishing());
        // Leaving the full-screen player through its back button sets the fromVideo preference.
        assertTrue(SPUtils.getInstance().getBoolean("fromVideo"));

        View voice = Square.row(rv, 4);
        assertEquals("3s", ((TextView) voice.findViewById(R.id.tvRestTime)).getText().toString());
        voice.findViewById(R.id.layoutVoice).performClick();
        // 100 ms in, the voice clip is playing and shows the stop icon.
        Host.idleFor(100);
        assertEquals(R.mipmap.ic_play_stop, background(voice.findViewById(R.id.imgPlayStatus)));
        // At 3800 ms, past the 3500 ms clip, the idle icon is back and the label reads the full 3s
        // again.
        Host.idleFor(3700);
        assertEquals(R.mipmap.ic_bg_play, background(voice.findViewById(R.id.imgPlayStatus)));
        assertEquals("3s", ((TextView) voice.findViewById(R.id.tvRestTime)).getText().toString());
    }
}
