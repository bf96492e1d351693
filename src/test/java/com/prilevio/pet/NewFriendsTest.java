/*
 * Covers the pet tab's new-friends mailbox and the friend-card settings dialog under Robolectric.
 * Before each test, Pets.freshDevice resets the device. The mailbox test creates two followers,
 * opens SelectNewPetFriendsDialog, and swipes cards away with swipe(). It also polls the server to
 * check that each card shown is removed there. The settings test seeds a card through
 * updateFriendCard and reopens FriendsSettingDialog with openSettings. It moves the age bar with
 * touch() and checks what queryFriendCard returns after each save.
 */
package com.prilevio.pet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.utils.Constant;
import com.prilevio.widget.dialog.FriendsSettingDialog;
import com.prilevio.widget.dialog.SelectNewPetFriendsDialog;
import com.prilevio.widget.swipecardsview.SwipeCardsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.prilevio.pet.Pets.api;
import static com.prilevio.pet.Pets.follow;
import static com.prilevio.pet.Pets.openPetTab;
import static com.prilevio.pet.Pets.otherUserWithPet;
import static com.prilevio.pet.Pets.resOf;
import static com.prilevio.pet.Pets.tap;
import static com.prilevio.pet.Pets.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New pet friends: the mailbox of friend cards (SelectNewPetFriendsDialog) and the friend-card settings. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendsTest {

    @Before
    public void freshDevice() {
        // Each test starts from a reset device, so state from a previous test does not carry over.
        Pets.freshDevice(new ArrayList<>());
    }

    static int cardsOnServer(JSONObject me) {
        // The server removes cards asynchronously, so callers poll this count instead of reading
        // it once.
        return api("/api/petMailbox", me.getString("token"), new JSONObject()).getJSONArray("list").size();
    }

    /** Drags the top card off to the right, as a finger does, and lets it fly away (a 200 ms flight). */
    static void swipe(SwipeCardsView cards) {
        // The drag starts at the horizontal centre and a third of the way down, where the card's
        // body is rather than its edge.
        float x = cards.getWidth() / 2f;
        float y = cards.getHeight() / 3f;
        // obtain takes down time, event time, action, x, y and meta state; times of 0 to 30 ms
        // make the gesture a quick flick.
        cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        // x + x equals the full width, so the finger ends at the right edge; a short first step of
        // 30 px comes before the long one.
        cards.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + x, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x + x, y, 0));
        // 300 ms of idle time outlasts the 200 ms flight, so the next card is on top when this
        // returns.
        Host.idleFor(300);
    }

    @Test
    public void mailboxCardsAreSwipedThroughEachSeenOneRemoved() throws Exception {
        JSONObject me = Pets.signedIn();
        JSONObject first = otherUserWithPet();
        JSONObject second = otherUserWithPet();
        follow(first, me);
        follow(second, me);
        View tab = openPetTab(me).getView();
        View mailbox = tab.findViewById(R.id.ll_new_friends);
        // The mailbox shows the "new" icon while cards are waiting.
        assertEquals(R.mipmap.ic_mailbox_new, resOf(mailbox.getBackground()));

        tap(mailbox);
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectNewPetFriendsDialog);
        Dialog box = ShadowDialog.getLatestDialog();
        SwipeCardsView cards = box.findViewById(R.id.scv_pet);
        View top = cards.getTopView();
        // The title counts the cards in the box, starting at 2.
        assertEquals("获得新的交友卡片2张", text(top, R.id.tv_title));
        // The second follower's card is on top.
        assertEquals(second.getString("petName"), text(top, R.id.tv_pet_name));
        assertEquals(second.getString("petName") + "的主人", text(top, R.id.tv_master_name));
        // Showing a card removes it on the server, leaving 1 there while both are still in the
        // dialog.
        Host.waitUntil(() -> cardsOnServer(me) == 1);

        // Chat with the card's owner.
        tap(top.findViewById(R.id.tv_touch));
        // The chat is started from the activity hosting the tab, so the Intent is read from that
        // activity's shadow.
        Intent chat = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(second.getString("userId"), chat.getStringExtra("userId"));

        swipe(cards);
        // After the swipe, the first follower's card is on top and the title count drops to 1.
        assertEquals(first.getString("petName"), text(cards.getTopView(), R.id.tv_pet_name));
        assertEquals("获得新的交友卡片1张", text(cards.getTopView(), R.id.tv_title));
        Host.waitUntil(() -> cardsOnServer(me) == 0);
        swipe(cards);
        // Swiping the last card closes the dialog, and the icon then returns to its plain form.
        assertFalse(box.isShowing());
        Host.waitUntil(() -> resOf(mailbox.getBackground()) == R.mipmap.ic_mailbox);

        tap(mailbox);
        // An empty mailbox shows a toast and no dialog.
        Host.waitUntil(() -> "暂时没有新的宠友".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void friendCardSettingsAreReadChangedAndSaved() throws Exception {
        JSONObject me = Pets.signedIn();
        // friendsSex "0" with ages 20 to 30 is what the dialog shows as tv_girl selected and "20 -
        // 30".
        Fixtures.post(Constant.BASE_URL + "/api/updateFriendCard", me.getString("token"), new JSONObject().fluentPut("friendsSex", "0")
                .fluentPut("ageMin", 20).fluentPut("ageMax", 30));
        View tab = openPetTab(me).getView();

        View settings = openSettings(tab);
        assertTrue(settings.findViewById(R.id.tv_girl).isSelected());
        assertEquals("20 - 30", text(settings, R.id.tv_age_range));
        // Boys, and no upper age (the bar's right end).
        tap(settings.findViewById(R.id.tv_boy));
        View bar = settings.findViewById(R.id.rsb_progress);
        // width - 1 is the last pixel inside the bar; moving the upper thumb there shows "50+".
        touch(bar, bar.getWidth() - 1);
        assertEquals("20 - 50+", text(settings, R.id.tv_age_range));
        tap(settings.findViewById(R.id.tv_save));
        Host.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject card = api("/api/queryFriendCard", me.getString("token"), new JSONObject());
        // Boys are saved as "1"; ageMax is absent when the upper thumb sits at the top.
        assertEquals("1", card.getString("friendsSex"));
        assertEquals(20, card.getIntValue("ageMin"));
        assertNull(card.get("ageMax"));

        // Anyone, of any age (the bar's left end is no lower limit either).
        settings = openSettings(tab);
        assertTrue(settings.findViewById(R.id.tv_boy).isSelected());
        assertEquals("20 - 50+", text(settings, R.id.tv_age_range));
        tap(settings.findViewById(R.id.tv_not_limit));
        touch(bar = settings.findViewById(R.id.rsb_progress), 0);
        // The bar's left end shows 12, its lowest value.
        assertEquals("12 - 50+", text(settings, R.id.tv_age_range));
        // Resetting the toasts matters because this save raises the same text as the last one,
        // which would otherwise satisfy the wait at once.
        ShadowToast.reset();
        tap(settings.findViewById(R.id.tv_save));
        Host.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // With no sex restriction and both thumbs at their ends, every field is unset and the card
        // is an empty object.
        assertEquals(new JSONObject(), api("/api/queryFriendCard", me.getString("token"), new JSONObject()));

        // The lower thumb dragged through the middle up to the top: 50+, no lower limit either.
        settings = openSettings(tab);
        bar = settings.findViewById(R.id.rsb_progress);
        // The touch starts on the lower thumb at the left end and drags it past the middle to the
        // right end, so both thumbs end at the top.
        touch(bar, 0, bar.getWidth() / 2f, bar.getWidth() - 1);
        assertEquals("50+", text(settings, R.id.tv_age_range));
        ShadowToast.reset();
        tap(settings.findViewById(R.id.tv_save));
        Host.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both thumbs at the top also save no limits at all.
        assertEquals(new JSONObject(), api("/api/queryFriendCard", me.getString("token"), new JSONObject()));
    }

    static View openSettings(View tab) {
        // The previous dialog is remembered so the wait skips a settings dialog left over from an
        // earlier open.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(tab.findViewById(R.id.ll_friends_setting));
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FriendsSettingDialog && ShadowDialog.getLatestDialog() != before);
        // The 100 ms idle lets the dialog lay out, so the bar has a width before touch() uses it.
        Host.idleFor(100);
        // The decor view lets findViewById search the whole dialog window.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** A finger down at the first x, moved through the others, lifted at the last. */
    static void touch(View bar, float... xs) {
        float y = bar.getHeight() / 2f;
        // Event times are fixed at 0, 5 and 10 ms for every call, so the gesture is treated as a
        // single quick drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        // The first x also gets a move event, which is harmless at the down point and keeps the
        // loop simple.
        for (float x : xs) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger is lifted at the last x, so a single-value call is a tap at that point.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }
}
