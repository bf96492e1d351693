/*
 * Drives the chat search screens against messages and related users stored on the device. The test
 * seeds messages from two senders and one related user, searches a keyword, and checks three
 * things: the grouped conversation rows, the people list, and where each click leads. Each next
 * screen is started from the Intent the previous one launched, going from search to one
 * conversation's matches and then to the chat itself. The flow ends with that chat opened
 * directly, for a person the backend has no record of.
 */
package com.prilevio.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.activity.chat.ChatSearchActivity;
import com.prilevio.activity.chat.ChatSearchDetailsActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.models.User;
import com.prilevio.utils.greenDao.CustomMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Searching the chats stored on this device: matching conversations and people, then a conversation's matches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChatSearchTest {

    /**
     * Setting the text alone starts nothing; the screen searches on the keyboard's done action, so
     * both steps are needed. The details screen's field is driven the same way.
     */
    private static void search(EditText field, String wd) {
        field.setText(wd);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void findsConversationsAndPeopleAndOpensAMatch() throws Exception {
        String myId = Fixtures.signedInWithPet().getString("userId");
        // Of these five messages, "花花" appears in two from 900011 and one from 900012. That is
        // where the expected "2条相关记录" and "1条相关记录" rows come from; "明天" later matches only
        // 900011's "明天见".
        ChatListTest.received("900011", "阿黄的主人", myId, "花花今天真乖", 30, 0);
        ChatListTest.received("900011", "阿黄的主人", myId, "明天见", 20, 0);
        ChatListTest.received("900011", "阿黄的主人", myId, "带花花去公园", 10, 0);
        ChatListTest.received("900012", "小白的主人", myId, "花花是谁", 5, 0);
        ChatListTest.received("900011", "阿黄的主人", myId, "Walk time", 15, 0);
        // the people I'm related to, as the chat tab keeps them
        User flower = new User("900013", "900013@localhost", null, null, "花花的主人", null);
        CustomMethod.insertUserInfo(new ArrayList<>(Arrays.asList(flower)), myId);

        ChatSearchActivity search = (ChatSearchActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), ChatSearchActivity.class));
        EditText field = search.findViewById(R.id.edSearch);
        // An empty keyword gives the empty-text hint toast instead of a search.
        search(field, "");
        assertEquals(search.getString(R.string.hint_empty_text), ShadowToast.getTextOfLatestToast());

        search(field, "花花");
        ListView records = search.findViewById(R.id.lvChatRecord);
        Host.idleFor(100);
        // Only children 1 and 2 are read as conversation rows, and their order is not pinned, so
        // both are joined before checking each sender's count.
        assertEquals(3, records.getChildCount());
        String rows = Im.texts(records.getChildAt(1)) + Im.texts(records.getChildAt(2));
        assertEquals(true, rows.contains("阿黄的主人\n2条相关记录") && rows.contains("小白的主人\n1条相关记录"));
        RecyclerView people = search.findViewById(R.id.rvUser);
        // The related user is found by the "花花" in their name, so the people list's first row is
        // them.
        assertEquals("花花的主人", ((TextView) people.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        people.getChildAt(0).performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("900013", page.getStringExtra("otherId"));

        // no person matches: the header says so
        search(field, "明天");
        // The search result is filled in after a short idle, not at once.
        Host.idleFor(100);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layoutNoUser).getVisibility());
        search(field, "花花");
        Host.idleFor(100);
        assertEquals(View.VISIBLE, people.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.layoutNoUser).getVisibility());

        // a conversation's matches, then the chat
        int row = Im.texts(records.getChildAt(1)).contains("阿黄的主人") ? 1 : 2;
        // The row is picked by content because the two conversation rows may come in either order.
        records.performItemClick(records.getChildAt(row), row, row);
        ChatSearchDetailsActivity details = (ChatSearchDetailsActivity) Host.next(search);
        ListView matches = details.findViewById(R.id.lvChatRecord);
        Host.idleFor(100);
        // Only the two messages from 900011 that contain "花花" are listed; "明天见" and "Walk time"
        // are left out.
        assertEquals(2, matches.getChildCount());
        assertEquals("花花今天真乖", ((TextView) matches.getChildAt(0).findViewById(R.id.tvChat)).getText().toString());
        matches.performItemClick(matches.getChildAt(1), 1, 1);
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("900011", chat.getStringExtra("userId"));
        search(details.findViewById(R.id.edSearch), "walk");           // found in other letter case
        Host.idleFor(100);
        // The same ListView reference is reused because the search reloads this screen's list in
        // place.
        assertEquals("Walk time", ((TextView) matches.getChildAt(0).findViewById(R.id.tvChat)).getText().toString());

        // the backend doesn't know this person: the chat still shows its history, and its panels open
        ChatActivity opened = (ChatActivity) Host.start(chat);
        // Waits for a seeded message, which shows the stored history loaded even with no backend
        // record for 900011.
        Host.waitUntil(() -> Im.texts(opened.findViewById(R.id.lvChat)).contains("带花花去公园"));
        opened.findViewById(R.id.btnEmoji).performClick();
        // There is no assertion after this; the test fails only if opening the emoji panel throws
        // while the looper idles.
        Host.idleFor(500);
    }
}
