/*
 * Covers the list of friends' pets, PetFriendsActivity, and a friend's pet screen,
 * PetFriendActivity, under Robolectric against the test backend. openFriends goes from the pet tab
 * to the list. row and rows read only the laid-out RecyclerView children, so each check is about
 * what is on screen. The tests cover feed countdowns that tick with idle time, search and cancel,
 * the new-friend mark, and feeding and playing that raise a favourability count. Two more
 * behaviours are checked: a page load that fails and is retried, and countdowns that stop once the
 * list screen is destroyed.
 */
package com.prilevio.pet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.pet.PetFriendActivity;
import com.prilevio.activity.pet.PetFriendsActivity;
import com.prilevio.models.PetFriendModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends' pets: the list (PetFriendsActivity) and a friend's pet (PetFriendActivity). */
@RunWith(RobolectricTestRunner.class)
public class PetFriendsTest {

    @Before
    public void freshDevice() {
        // Each test starts from a reset device.
        Pets.freshDevice(new ArrayList<>());
    }

    /** From the pet tab to the list of friends' pets. */
    static Activity openFriends(JSONObject me) throws Exception {
        View tab = openPetTab(me).getView();
        tap(tab.findViewById(R.id.tv_friends_list));
        // The list is started from the activity hosting the tab, so Host.next is asked about that
        // activity.
        Activity friends = Host.next((Activity) tab.getContext());
        assertEquals(PetFriendsActivity.class, friends.getClass());
        return friends;
    }

    /** The shown row of the pet named name, or null. */
    static View row(Activity friends, String name) {
        // Only laid-out children are scanned, so a pet scrolled out of view gives null, not its
        // row.
        RecyclerView list = friends.findViewById(R.id.rv_friends);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_pet_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static int rows(Activity friends) {
        // This counts laid-out rows, not the adapter's items.
        return ((RecyclerView) friends.findViewById(R.id.rv_friends)).getChildCount();
    }

    @Test
    public void friendsPetsAreListedSearchedWithFeedCountdowns() throws Exception {
        JSONObject me = Pets.signedIn();
        JSONObject hungry = otherUserWithPet();
        JSONObject fed = otherUserWithPet();
        // The two follows are made in opposite directions, and both pets end up listed.
        follow(me, hungry);
        follow(fed, me);
        // fed's owner feeds their own pet, which starts that pet's countdown.
        api("/api/feed", fed.getString("token"), new JSONObject().fluentPut("petId", fed.getString("petId")));

        Activity friends = openFriends(me);
        Host.waitUntil(() -> rows(friends) == 2);
        View canEat = row(friends, hungry.getString("petName"));
        // The hungry pet shows the can-eat text with the normal icon and no new mark.
        assertEquals("可以喂食啦", text(canEat, R.id.tv_eat_time));
        assertEquals(R.mipmap.icon_prilevio_normal, resOf(((ImageView) canEat.findViewById(R.id.iv_eat)).getDrawable()));
        assertEquals(View.INVISIBLE, canEat.findViewById(R.id.tv_new).getVisibility());
        View full = row(friends, fed.getString("petName"));
        // A freshly fed pet shows a countdown of 04:00 with the unpressed icon.
        assertEquals("04:00", text(full, R.id.tv_eat_time));
        assertEquals(R.mipmap.icon_prilevio_unpressed, resOf(((ImageView) full.findViewById(R.id.iv_eat)).getDrawable()));
        assertEquals(View.VISIBLE, full.findViewById(R.id.tv_new).getVisibility());
        Host.idleFor(60_000);
        // Sixty seconds of idle time move the shown countdown down by one minute.
        assertEquals("03:59", text(row(friends, fed.getString("petName")), R.id.tv_eat_time));

        EditText search = friends.findViewById(R.id.et_search);
        search.setText(hungry.getString("petName"));
        // Typing filters the list to the one pet whose name matches.
        Host.waitUntil(() -> rows(friends) == 1 && row(friends, hungry.getString("petName")) != null);
        tap(friends.findViewById(R.id.tv_cancel));
        // Cancel asks twice (the cleared text and the button); the later answer would bring the mark back.
        Host.waitUntil(() -> rows(friends) == 2 && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // The looper is flushed after the last call ends, so its response has been applied before
        // the next tap.
        ShadowLooper.idleMainLooper();

        // A new friend's mark goes once their pet is opened.
        tap(row(friends, fed.getString("petName")));
        Intent opened = shadowOf(friends).getNextStartedActivity();
        assertEquals(PetFriendActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(fed.getString("userId"), opened.getStringExtra("userId"));
        // Opening the friend's pet clears that row's new mark in the list behind.
        Host.waitUntil(() -> row(friends, fed.getString("petName")).findViewById(R.id.tv_new).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void friendsPetIsFedAndPlayedWithItsOwnerReachedAndTheListUpdated() throws Exception {
        JSONObject me = Pets.signedIn();
        JSONObject friend = otherUserWithPet();
        follow(me, friend);
        String petName = friend.getString("petName");
        Activity friends = openFriends(me);
        Host.waitUntil(() -> row(friends, petName) != null);

        tap(row(friends, petName));
        Activity pet = Host.next(friends);
        Host.waitUntil(() -> text(pet.getWindow().getDecorView(), R.id.tv_pet_name).equals(petName));
        // The favourability count starts at 0.
        assertEquals("0", text(pet.getWindow().getDecorView(), R.id.tv_favorable_degree));
        Host.waitUntil(() -> ("欢迎来到" + petName + "的宠物空间").equals(ShadowToast.getTextOfLatestToast()));

        tap(pet.findViewById(R.id.iv_pet));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.iv_eat));
        // Feeding raises the count from 0 to 2.
        Host.waitUntil(() -> text(pet.getWindow().getDecorView(), R.id.tv_favorable_degree).equals("2"));
        assertEquals("喂食成功！" + petName + "心情变好了", ShadowToast.getTextOfLatestToast());
        // The list behind shows the friend's pet is fed.
        Host.waitUntil(() -> text(row(friends, petName), R.id.tv_eat_time).equals("04:00"));

        tap(pet.findViewById(R.id.iv_pet));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_touch));
        // Playing raises it by one more, to 3.
        Host.waitUntil(() -> text(pet.getWindow().getDecorView(), R.id.tv_favorable_degree).equals("3"));
        assertEquals("和" + petName + "玩耍成功！", ShadowToast.getTextOfLatestToast());

        tap(pet.findViewById(R.id.iv_contact_master));
        Intent chat = shadowOf(pet).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.getString("userId"), chat.getStringExtra("userId"));
        // The chat Intent also carries a user name built from the pet's name.
        assertEquals(petName + "的主人", chat.getStringExtra("userName"));
        tap(pet.findViewById(R.id.iv_master));
        Intent page = shadowOf(pet).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(friend.getString("userId"), page.getStringExtra("otherId"));
        // The two taps started exactly two activities and nothing else.
        assertNull(shadowOf(pet).getNextStartedActivity());

        // The next meal comes due while the dialog is closed: the dialog opened then lets the pet be fed.
        Host.idleFor(4 * 3600_000);
        tap(pet.findViewById(R.id.iv_pet));
        // The dialog reads the pet's state when it opens, so feeding is enabled again.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_eat).isEnabled());
    }

    @Test
    public void aPageThatFailedIsAskedForAgainAndLeavingTheListStopsItsCountdowns() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        JSONObject fed = null;
        // 21 followers make one more than the first page of 20 holds; fed ends up as the last one
        // created.
        for (int i = 0; i < 21; i++) {
            follow(fed = otherUserWithPet(), me);
        }
        // Only the last follower's pet is fed.
        api("/api/feed", fed.getString("token"), new JSONObject().fluentPut("petId", fed.getString("petId")));
        // Started here, its controller kept, so that the test can leave the screen.
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        ActivityController<PetFriendsActivity> screen = Robolectric.buildActivity(PetFriendsActivity.class).setup();
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.get().findViewById(R.id.rv_friends)).getAdapter();
        // The first page holds 20 rows.
        Host.waitUntil(() -> list.getItemCount() == 20);
        // Pets.loadMoreAfterAFailure loads the next page after a failed attempt and waits until
        // the 21st pet appears.
        Pets.loadMoreAfterAFailure(screen.get().findViewById(R.id.refreshLayout), () -> list.getItemCount() == 21);

        PetFriendModel.PetFriend first = (PetFriendModel.PetFriend) list.getItem(0);
        // The fed pet comes first in the list.
        assertEquals(fed.getString("petId"), first.getPetId());
        String shown = first.getShowNextFeedTime();
        screen.pause().stop().destroy();
        Host.idleFor(60_000);
        // The shown time is unchanged after a minute of idle time, so destroying the screen
        // stopped its countdown.
        assertEquals(shown, first.getShowNextFeedTime());
    }
}
