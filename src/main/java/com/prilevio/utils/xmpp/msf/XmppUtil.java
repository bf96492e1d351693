package com.prilevio.utils.xmpp.msf;

import android.content.Context;

import com.prilevio.utils.CommonUtils;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class XmppUtil {

    /**
     * Sends msgJson as the body of a chat message to the user toUserId.
     */
    public static void sendMessage(XMPPConnection connection, String msgJson, String toUserId) throws XMPPException {
        Chat chat = connection.getChatManager().createChat(CommonUtils.getJid(toUserId), null);
        chat.sendMessage(msgJson);
    }

    /**
     * Sets the user's presence: 0 online (available), anything else offline (unavailable).
     */
    public static void setPresence(Context context, XMPPConnection connection, int code) {
        Presence presence;
        if (code == 0) {
            presence = new Presence(Presence.Type.available);
        } else {
            presence = new Presence(Presence.Type.unavailable);
        }
        connection.sendPacket(presence);
    }
}
