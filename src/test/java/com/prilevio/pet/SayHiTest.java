/*
 * Robolectric tests of the greeting popup on the pet tab, run against the live backend. Every data
 * source handed to a shadow MediaPlayer is appended to the played list through the provider that
 * Pets.freshDevice installs. The tests then compare that list with clip URLs read back through
 * Pets.api. openGreetings taps whichever greeting button is showing and returns the popup's
 * content view. The likes helper reads the like count of an owner's own clip. The tests cover
 * playing, liking and reporting a clip, which clip plays after a refresh, and recording a greeting
 * that can be sent only once.
 */
package com.prilevio.pet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.chat.ComplainActivity;
import com.prilevio.models.AmrRecordModel;
import com.prilevio.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.prilevio.pet.Pets.api;
import static com.prilevio.pet.Pets.openPetTab;
import static com.prilevio.pet.Pets.otherUserWithPet;
import static com.prilevio.pet.Pets.recordGreeting;
import static com.prilevio.pet.Pets.resOf;
import static com.prilevio.pet.Pets.tap;
import static com.prilevio.pet.Pets.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saying good morning / good night to the other pet owners (PopupSayHiWindow on the pet tab). */
@RunWith(RobolectricTestRunner.class)
public class SayHiTest {
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time. It
     * collects sources in the order players receive them, and the later call to Pets.freshDevice
     * in a test keeps appending to the same list.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void freshDevice() {
        Pets.freshDevice(played);
    }

    /** Taps the tab's greeting button (morning or night, as the server says) and returns the popup's view. */
    static View openGreetings(View tab) {
        // Exactly one of the two buttons is expected to be visible. If the morning button is
        // hidden, the night button is tapped instead.
        View morning = tab.findViewById(R.id.btnSayMorning);
        tap(morning.getVisibility() == View.VISIBLE ? morning : tab.findViewById(R.id.btnSayNight));
        // The popup may appear after the tap returns, so the test waits until the application's
        // latest popup exists and is showing before it returns that popup's view.
        Host.waitUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static int likes(JSONObject owner) throws Exception {
        // myAmr holds the owner's own clip, so this reads how many likes that clip has received.
        return api("/api/queryAmrs", owner.getString("token"), new JSONObject()).getJSONObject("myAmr").getIntValue("likeCount");
    }

    @Test
    public void greetingsListPlaysLikesAndReportsAClip() throws Exception {
        JSONObject other = otherUserWithPet();
        // The backend stores the clip with a relative URL; BASE_URL is prefixed to it when the
        // test compares against the played sources.
        String clipId = recordGreeting(other);
        String clipUrl = api("/api/queryAmrs", other.getString("token"), new JSONObject()).getJSONObject("myAmr").getString("url");
        JSONObject me = Pets.signedIn();
        View tab = openPetTab(me).getView();

        View popup = openGreetings(tab);
        RecyclerView list = popup.findViewById(R.id.rvSayHi);
        Host.waitUntil(() -> list.getChildCount() > 0);
        List<AmrRecordModel.AmrRecord> clips = ((BaseQuickAdapter) list.getAdapter()).getData();
        // The popup can list clips from other users on the shared backend, so the row is found by
        // the clip's id rather than assumed to be at a fixed position.
        int at = 0;
        while (!clips.get(at).getId().equals(clipId)) {
            at++;
        }
        View row = list.findViewHolderForAdapterPosition(at).itemView;
        // recordGreeting uploads the clip with size "3", which the row shows as "3s".
        assertEquals("3s", text(row, R.id.tvSeconds));

        tap(row.findViewById(R.id.rlVoice));
        // A tap on the voice area hands the full clip URL to a media player.
        assertTrue(played.contains(DataSource.toDataSource(Constant.BASE_URL + clipUrl)));
        // While the clip plays, the row's animation view uses the voice_hi_animation background.
        assertEquals(R.drawable.voice_hi_animation, resOf(row.findViewById(R.id.vAnim).getBackground()));

        View like = row.findViewById(R.id.imgLike);
        // Each tap toggles the like on the backend: the count goes from 0 to 1, then back to 0.
        tap(like);
        Host.waitUntil(() -> "已喜欢".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, likes(other));
        tap(like);
        Host.waitUntil(() -> "已取消喜欢".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, likes(other));

        // The report icon opens ComplainActivity on top of the main screen. Filling in content and
        // a phone number, then confirming, finishes that screen with a success toast.
        Activity main = (Activity) tab.getContext();
        tap(row.findViewById(R.id.imgComplain));
        Activity complain = Host.next(main);
        assertEquals(ComplainActivity.class, complain.getClass());
        ((EditText) complain.findViewById(R.id.edContent)).setText("不合适的问候");
        ((EditText) complain.findViewById(R.id.edPhone)).setText(Fixtures.newPhone());
        tap(complain.findViewById(R.id.layoutConfirm));
        Host.waitUntil(() -> complain.isFinishing());
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefreshPlaysFromItsFirstClipAndALikedRowPlaysNoMore() throws Exception {
        JSONObject other = otherUserWithPet();
        // Seven clips from another owner and one of mine put several clips on the backend before
        // the popup opens.
        for (int i = 0; i < 7; i++) {
            recordGreeting(other);
        }
        JSONObject me = Pets.signedIn();
        recordGreeting(me);
        // Every clip now lasts 1000 ms, so after a 1500 ms idle the first clip has ended and the
        // second is playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));   // clips of a second
        View popup = openGreetings(openPetTab(me).getView());
        RecyclerView list = popup.findViewById(R.id.rvSayHi);
        Host.waitUntil(() -> list.getChildCount() > 0);
        Host.idleFor(1500);   // the first clip has played, the second plays

        // Clips are switched back to lasting a day, so the clip started after the refresh is still
        // playing when it is checked. Entries keep being added to the same played list.
        Pets.freshDevice(played);   // clips that last a day
        RecyclerView.Adapter<?> first = list.getAdapter();
        tap(popup.findViewById(R.id.imgRefresh));
        // A refresh installs a new adapter, which is told apart from the old one by identity
        // before rows are read.
        Host.waitUntil(() -> list.getAdapter() != first && list.getChildCount() > 0);
        // Idling the looper lets playback start, so the newest played source should be the
        // refreshed list's first clip.
        ShadowLooper.idleMainLooper();
        List<AmrRecordModel.AmrRecord> clips = ((BaseQuickAdapter) list.getAdapter()).getData();
        assertEquals(DataSource.toDataSource(Constant.BASE_URL + clips.get(0).getUrl()), played.get(played.size() - 1));

        // A like redraws its row, which then keeps its one turn in the list's play order.
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgLike));
        Host.waitUntil(() -> "已喜欢".equals(ShadowToast.getTextOfLatestToast()));
        // 40 s later, with clips still lasting a day, row 0 shows the v_hi_voice3 background
        // rather than the playing animation.
        Host.idleFor(40_000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(R.drawable.v_hi_voice3, resOf(row.findViewById(R.id.vAnim).getBackground()));
    }

    @Test
    public void recordsAndSendsAGreetingOnce() throws Exception {
        recordGreeting(otherUserWithPet());
        JSONObject me = Pets.signedIn();   // online: the recording runs the clock past the presence poll
        // Granting recording and storage permissions up front means recording is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View tab = openPetTab(me).getView();
        View popup = openGreetings(tab);
        // Tapping tvSayHi switches the popup to recording mode: the same view gets a new label and
        // the record panel appears.
        tap(popup.findViewById(R.id.tvSayHi));
        assertEquals("返回", text(popup, R.id.tvSayHi));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.llRecord).getVisibility());

        // a greeting recorded by holding the button
        Host.holdToRecord(popup.findViewById(R.id.btnVoice), 600, "#!AMR\ngood morning");
        // A 600 ms hold produces a recording, and the play button appears for it.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btnPlay).getVisibility());

        // Leaving with the recording unsent asks first.
        tap(popup.findViewById(R.id.layoutDel));
        // Leaving with an unsent recording asks for confirmation. The negative action keeps the
        // popup, which the test sends from next.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("录好的问候还没有上传，确定要离开吗？", ask.getContentView().getText().toString());
        tap(ask.getActionButton(DialogAction.NEGATIVE));

        // After the save toast, the file at the server's URL for my clip is downloaded and must
        // match the recorded bytes exactly.
        tap(popup.findViewById(R.id.tvSend));
        Host.waitUntil(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject mine = api("/api/queryAmrs", me.getString("token"), new JSONObject()).getJSONObject("myAmr");
        try (okhttp3.Response sent = new OkHttpClient().newCall(new Request.Builder().url(Constant.BASE_URL + mine.getString("url")).build()).execute()) {
            assertEquals("#!AMR\ngood morning", sent.body().string());
        }
        // The record panel closes once the save completes.
        Host.waitUntil(() -> popup.findViewById(R.id.llRecord).getVisibility() == View.GONE);

        // Opened again, the greeting shown is the one on the server, which is not sent twice.
        tap(popup.findViewById(R.id.layoutDel));
        // No receiver for RESET_HI_ADAPTER remains after the popup is closed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Constant.RESET_HI_ADAPTER)).isEmpty());
        // When reopened, the popup shows my clip as it is on the server. Sending that clip again
        // only brings up a toast saying it was already uploaded.
        View again = openGreetings(tab);
        assertEquals(View.VISIBLE, again.findViewById(R.id.layoutLike).getVisibility());
        tap(again.findViewById(R.id.tvSayHi));
        tap(again.findViewById(R.id.tvSend));
        assertEquals("这段问候已经上传过了", ShadowToast.getTextOfLatestToast());
    }
}
