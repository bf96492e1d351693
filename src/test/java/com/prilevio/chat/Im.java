package com.prilevio.chat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.BaseApplication;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.models.ChatMsg;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.DateTimeUtils;
import com.prilevio.utils.UuidUtils;
import com.prilevio.utils.greenDao.ChatMsgDao;
import com.prilevio.utils.xmpp.msf.XmppConnectionManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Chat fixtures: two users (me signed in on this device and the chat server, the partner with a pet), the partner's
 * device as a plain chat-server connection that sends and collects chat messages, and what the chat screen shows.
 */
final class Im {
    /** The password MsfService logs in with. */
    static final String PASSWORD = "XMPP_PASSWORD_PLACEHOLDER";

    private Im() {
    }

    /** Registers userId on the chat server, as LoginActivity's register does. */
    static void register(String userId) throws Exception {
        XMPPConnection c = XmppConnectionManager.getInstance().init();
        c.connect();
        c.getAccountManager().createAccount(userId, PASSWORD);
        c.disconnect();
    }

    /** Me signed in (app and chat server) and a partner with a pet (petName), registered on the chat server; [me, partner]. */
    static JSONObject[] pair() throws Exception {
        String phone = Fixtures.newPhone();
        JSONObject other = Fixtures.login(phone);
        other.put("petName", "旺" + phone.substring(5));
        Fixtures.adopt(other.getString("token"), other.getString("petName"));
        JSONObject me = Fixtures.signedInWithPet();
        register(other.getString("userId"));
        Fixtures.onChatServer(me.getString("userId"));
        return new JSONObject[]{me, other};
    }

    /** Opens the chat with other, as the chat list does, and waits for its pet-talk header. */
    static ChatActivity open(JSONObject other) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", other.getString("userId"))
                .putExtra("userName", other.getString("petName") + "的主人")
                .putExtra("userJid", CommonUtils.getJid(other.getString("userId")))
                .putExtra("userHead", other.getString("headImg"));
        ChatActivity chat = (ChatActivity) Host.start(intent);
        Host.waitUntil(() -> texts(chat.findViewById(R.id.lvChat)).contains("与" + other.getString("petName") + "对话"));
        return chat;
    }

    /** Host.waitUntil, letting the app's delayed messages come due meanwhile (the looper's clock moves only when told). */
    static void waitWithClock(BooleanSupplier cond) {
        Host.waitUntil(() -> {
            Host.idleFor(100);
            return cond.getAsBoolean();
        });
    }

    /** Every text shown in v, a line each. */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The messages of the conversation with fromId stored on this device (both sides use the partner's id). */
    static List<ChatMsg> stored(String fromId) {
        return BaseApplication.getDaoSession().getChatMsgDao().queryBuilder()
                .where(ChatMsgDao.Properties.FromId.eq(fromId)).list();
    }

    /** The shown TextView in v whose text is text, or null. */
    static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The other person's device, online on the chat server. */
    static final class Partner {
        final String userId, userName;
        final XMPPConnection conn;
        private final PacketCollector inbox;
        final List<ChatMsg> received = new ArrayList<>();

        /** other: a user of pair(). */
        Partner(JSONObject other) throws Exception {
            userId = other.getString("userId");
            userName = other.getString("petName") + "的主人";
            conn = XmppConnectionManager.getInstance().init();
            conn.connect();
            inbox = conn.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
            conn.login(userId, PASSWORD, "test");
            conn.sendPacket(new Presence(Presence.Type.available));
        }

        /** The chat messages that reached this device so far, as the app reads their bodies. */
        List<ChatMsg> inbox() {
            Message m;
            while ((m = (Message) inbox.pollResult()) != null) {
                if (m.getBody() != null) {
                    received.add(JSON.parseObject(m.getBody(), ChatMsg.class));
                }
            }
            return received;
        }

        /**
         * Sends to the user to of pair() what the app sends for a message typed here (BaseActivity.sendedMsg), or with
         * isPet what it sends when it hands a message on to the pet (MsgListener's reply while in the background).
         */
        void send(JSONObject to, int type, String content, boolean isPet) throws Exception {
            ChatMsg msg = new ChatMsg(UuidUtils.getUUID(""), null, userName, userId, null, to.getString("petName") + "的主人",
                    to.getString("userId"), null, content, "from", type, DateTimeUtils.formatDate(new Date()),
                    type == 3 ? 2f : 0f, false, isPet, 1, 0, System.currentTimeMillis());
            conn.getChatManager().createChat(CommonUtils.getJid(to.getString("userId")), null).sendMessage(JSON.toJSONString(msg));
        }

        void close() {
            conn.disconnect();
        }
    }
}
