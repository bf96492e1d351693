/*
 * Robolectric tests that drive the pet tab on the main screen and the visit list against the live
 * backend, then compare what the views show with what Pets.api reads back. Each test gets a fresh
 * device from the @Before method, signs in a new user, and taps through the UI with Pets.tap. That
 * helper idles the main looper after each click, so later assertions see the result. The tests
 * cover the first-visit closeness bonus, visit records, the mailbox, the greeting button and
 * music, online minutes, feeding and playing with the next-meal countdown, and a visit page that
 * is loaded again after a network failure.
 */
package com.prilevio.pet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.pet.VisitRecordActivity;
import com.prilevio.utils.PetBgBGMUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.prilevio.pet.Pets.api;
import static com.prilevio.pet.Pets.follow;
import static com.prilevio.pet.Pets.openPetTab;
import static com.prilevio.pet.Pets.otherUserWithPet;
import static com.prilevio.pet.Pets.petIdOf;
import static com.prilevio.pet.Pets.resOf;
import static com.prilevio.pet.Pets.tap;
import static com.prilevio.pet.Pets.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The pet tab (PetFragment on the main screen's first page) with my pet, fed and played with. */
@RunWith(RobolectricTestRunner.class)
public class PetTabTest {
    @Before
    public void freshDevice() {
        // Passes a throwaway list because these tests never check what the media players were
        // given. The call also clears the two sound preferences that utilcode keeps between tests,
        // so background music starts as it would on a new install.
        Pets.freshDevice(new ArrayList<>());
    }

    @Test
    public void petTabShowsMyPetRecordsOnlineTimeAndSwitchesMusic() throws Exception {
        // Pets.signedIn also registers the user on the chat server, which this test needs because
        // it runs the clock forward by minutes.
        JSONObject me = Pets.signedIn();
        String token = me.getString("token");
        JSONObject visitor = otherUserWithPet();
        // Another user plays with my pet so that the visit list has a row, then follows me, which
        // puts their card in my mailbox (checked by the ll_new_friends background below).
        api("/api/play", visitor.getString("token"), new JSONObject().fluentPut("petId", petIdOf(me)));
        follow(visitor, me);

        View tab = openPetTab(me).getView();
        // The first visit of the day raises closeness, and the tab reloads to show it.
        Host.waitUntil(() -> text(tab, R.id.tv_intimacy).equals("1"));
        // The toast is read right after the reload, before any later action can show a different
        // one.
        assertEquals("今日首次进入宠物空间，亲密度+1", ShadowToast.getTextOfLatestToast());
        assertEquals("1天", text(tab, R.id.tv_pet_age));
        assertEquals(4f, ((RatingBar) tab.findViewById(R.id.rb_mood_value)).getRating(), 0.01);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_visit_record).getVisibility());
        tap(tab.findViewById(R.id.rl_visit_record));
        // The tap on the visit-record area opens VisitRecordActivity on top of the main screen.
        Activity visits = Host.next((Activity) tab.getContext());
        RecyclerView records = visits.findViewById(R.id.rv_visit_record);
        // Two children means today's header row plus the single visit, so the visitor's row is at
        // index 1.
        Host.waitUntil(() -> records.getChildCount() == 2);
        assertEquals(visitor.getString("petName") + "的主人", text(records.getChildAt(1), R.id.tv_nick));
        assertEquals("和你的" + me.getString("petName") + "玩耍了", text(records.getChildAt(1), R.id.tv_operate_tip));
        assertEquals(R.mipmap.ic_mailbox_new, resOf(tab.findViewById(R.id.ll_new_friends).getBackground()));
        // The button is chosen from the server's amrTime, not the device clock, so the assertion
        // holds at any hour.
        boolean morning = "goodMorning".equals(api("/api/queryPetInf", token, new JSONObject()).getJSONObject("pet").getString("amrTime"));
        assertEquals(View.VISIBLE, tab.findViewById(morning ? R.id.btnSayMorning : R.id.btnSayNight).getVisibility());

        // Background music plays on the tab until switched off, and again when switched on.
        ImageView music = tab.findViewById(R.id.iv_music_switch);
        // Music is on by default because freshDevice cleared STOP_BGM.
        assertTrue(PetBgBGMUtils.isPlaying());
        tap(music);
        assertEquals(R.drawable.icon_music_stop, resOf(music.getDrawable()));
        assertFalse(PetBgBGMUtils.isPlaying());
        tap(music);
        assertEquals(R.drawable.icon_music_play, resOf(music.getDrawable()));
        assertTrue(PetBgBGMUtils.isPlaying());

        // Online time: a minute counts while the tab shows, none after it is left.
        Host.idleFor(60_000);
        // After 60 000 ms on the tab, the backend's counter should reach exactly one minute.
        Host.waitUntil(() -> minutesOnline(token) == 1);
        // Tapping the second entry of layoutTab leaves the pet tab.
        tap(((LinearLayout) tab.getRootView().findViewById(R.id.layoutTab)).getChildAt(1));
        Host.idleFor(120_000);
        // Two more idle minutes pass off the tab, then half a second of real time is allowed for a
        // late report. The count must still be 1, not 3.
        long left = System.currentTimeMillis();
        Host.waitUntil(() -> System.currentTimeMillis() - left > 500);   // time for a stray report to arrive
        assertEquals(1, minutesOnline(token));
    }

    @Test
    public void feedAndPlayOnlyWhenTheServerAllowsWithCountdownToNextMeal() throws Exception {
        JSONObject me = Pets.signedIn();
        View tab = openPetTab(me).getView();
        Host.waitUntil(() -> text(tab, R.id.tv_intimacy).equals("1"));

        // Tapping the pet opens its action dialog; with no meal or play used yet, both buttons are
        // enabled.
        tap(tab.findViewById(R.id.iv_pet));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.iv_touch).isEnabled());
        assertTrue(dialog.findViewById(R.id.iv_eat).isEnabled());
        tap(dialog.findViewById(R.id.iv_eat));
        // Eating closes the dialog, and closeness goes from 1 to 3.
        assertFalse(dialog.isShowing());
        Host.waitUntil(() -> text(tab, R.id.tv_intimacy).equals("3"));
        assertEquals("喂食成功！" + me.getString("petName") + "心情变好了", ShadowToast.getTextOfLatestToast());

        // Fed: eating is shut with the time to the next meal, which counts down each minute; playing is still open.
        tap(tab.findViewById(R.id.iv_pet));
        Dialog fed = ShadowDialog.getLatestDialog();
        ImageView eat = fed.findViewById(R.id.iv_eat);
        assertFalse(eat.isEnabled());
        assertEquals(R.mipmap.icon_eat_disabled, resOf(eat.getDrawable()));
        // The countdown reads hours:minutes: a meal now makes the next one due in four hours, and
        // one idle minute later it shows 03:59.
        assertEquals("04:00", text(fed.getWindow().getDecorView(), R.id.tv_next_eat));
        Host.idleFor(60_000);
        assertEquals("03:59", text(fed.getWindow().getDecorView(), R.id.tv_next_eat));
        tap(fed.findViewById(R.id.iv_touch));
        // Playing is still allowed after eating and raises closeness from 3 to 4.
        Host.waitUntil(() -> text(tab, R.id.tv_intimacy).equals("4"));
        assertEquals("和" + me.getString("petName") + "玩耍成功！", ShadowToast.getTextOfLatestToast());

        tap(tab.findViewById(R.id.iv_pet));
        ImageView touch = ShadowDialog.getLatestDialog().findViewById(R.id.iv_touch);
        // After one play, a freshly opened dialog shows playing as used up.
        assertFalse(touch.isEnabled());
        assertEquals(R.mipmap.icon_touch_disabled, resOf(touch.getDrawable()));

        // The next meal comes due while the dialog is closed: the dialog opened then lets the pet eat.
        ShadowDialog.getLatestDialog().dismiss();
        // 4 × 3 600 000 ms = 14 400 000 ms, exactly the 04:00 countdown, so a dialog opened
        // afterwards offers eating again.
        Host.idleFor(4 * 3600_000);
        tap(tab.findViewById(R.id.iv_pet));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_eat).isEnabled());
    }

    @Test
    public void aPageOfVisitsThatFailedIsAskedForAgain() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        String petId = petIdOf(me);
        // Each of 21 brand-new users plays once, which gives 21 visits: one more than the first
        // page of 20 can hold.
        for (int i = 0; i < 21; i++) {
            api("/api/play", Fixtures.login(Fixtures.newPhone()).getString("token"), new JSONObject().fluentPut("petId", petId));
        }
        Activity visits = Host.start(new Intent(RuntimeEnvironment.getApplication(), VisitRecordActivity.class));
        RecyclerView.Adapter<?> records = ((RecyclerView) visits.findViewById(R.id.rv_visit_record)).getAdapter();
        Host.waitUntil(() -> records.getItemCount() == 21);   // today's header and a page of 20 visits
        // The first load-more fails with the network down; retries then continue until 22 items
        // show, the header plus all 21 visits.
        Pets.loadMoreAfterAFailure(visits.findViewById(R.id.refreshLayout), () -> records.getItemCount() == 22);
    }

    /**
     * Calls recordOnline with an empty body and reads onlineMinutes; fastjson's getIntValue gives
     * 0 if the field is absent.
     */
    static int minutesOnline(String token) {
        return api("/api/recordOnline", token, new JSONObject()).getIntValue("onlineMinutes");
    }
}
