package com.prilevio.chat;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.models.ChatMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The partner's pet answers for them: when they are offline, and when their device passes a message to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PetReplyTest {
    /**
     * This field is set only by tests that bring the partner online; the teardown closes it after
     * each test.
     */
    private Im.Partner partner;

    @After
    public void tearDown() {
        // The voice-clip test never creates a partner, so the field can be null here.
        if (partner != null) partner.close();
    }

    /** The pet's reply as stored here (the partner's messages and the pet's come from the partner's id). */
    private static ChatMsg petReply(String otherId) {
        // Returns the first stored message from the partner's id that is flagged as the pet's, or
        // null while none has arrived.
        for (ChatMsg m : Im.stored(otherId)) {
            if (m.getIsPet()) return m;
        }
        return null;
    }

    @Test
    public void petAnswersWhenPartnerIsOffline() throws Exception {
        JSONObject[] p = Im.pair();
        String otherId = p[1].getString("userId");
        ChatActivity chat = Im.open(p[1]);
        RecyclerView list = chat.findViewById(R.id.lvChat);

        EditText et = chat.findViewById(R.id.etSend);
        et.setText("你在吗");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The reply arrives through delayed app messages, so the wait advances the looper's clock
        // while polling.
        Im.waitWithClock(() -> petReply(otherId) != null);
        ChatMsg reply = petReply(otherId);
        // The reply is stored as a received message ("from"), even though no device sent it.
        assertEquals("from", reply.getMyself());
        Host.waitUntil(() -> Im.texts(list).contains(reply.getContent()));

        // the partner gets my message and their pet's answer when they come online
        partner = new Im.Partner(p[1]);
        // Connecting later, the partner receives both messages the server held for them, mine
        // first and then the pet's answer.
        Host.waitUntil(() -> partner.inbox().size() == 2);
        List<ChatMsg> got = partner.received;
        assertEquals("你在吗", got.get(0).getContent());
        assertEquals(reply.getContent(), got.get(1).getContent());
        assertTrue(got.get(1).getIsPet());
    }

    @Test
    public void petAnswersAVoiceClipWhenPartnerIsOffline() throws Exception {
        JSONObject[] p = Im.pair();
        // Recording needs these permissions granted up front, or pressing the voice button would
        // not record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = Im.open(p[1]);
        chat.findViewById(R.id.imgVoice).performClick();
        // The button is held for 1000 ms, and the given text is written as the clip's contents.
        // The only check is that a pet reply shows up afterwards.
        Host.holdToRecord(chat.findViewById(R.id.btnVoice), 1000, "#!AMR\nvoice");
        Im.waitWithClock(() -> petReply(p[1].getString("userId")) != null);
    }

    @Test
    public void petAnswersWhatThePartnersDevicePassesOn() throws Exception {
        JSONObject[] p = Im.pair();
        String otherId = p[1].getString("userId");
        // The partner connects before the chat opens, so the pet's answer is delivered to them
        // straight away.
        partner = new Im.Partner(p[1]);
        ChatActivity chat = Im.open(p[1]);
        RecyclerView list = chat.findViewById(R.id.lvChat);

        // the partner's device, in the background, hands my message to its pet
        partner.send(p[0], 1, "晚安", true);
        // The message goes out with isPet true, so this device answers it as the pet.
        Im.waitWithClock(() -> petReply(otherId) != null);
        String answer = petReply(otherId).getContent();
        // The partner sent "晚安" themselves, so their inbox holds exactly one message, the pet's
        // answer.
        Host.waitUntil(() -> Im.texts(list).contains(answer) && partner.inbox().size() == 1);
        assertEquals(answer, partner.received.get(0).getContent());
    }
}
