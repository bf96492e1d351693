/*
 * Filters incoming packets down to subscribe presences and rebroadcasts each one through the given
 * Context.
 */
package com.prilevio.utils.xmpp.msf.listener;

import android.content.Context;

import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.Constant;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Passes friend requests (subscribe presences) on as NEW_FRIENDS broadcasts.
 */
public class FriendsPacketListener implements PacketListener {

    private Context context;

    public FriendsPacketListener(Context context) {
        this.context = context;
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof Presence && ((Presence) packet).getType() == Presence.Type.subscribe) {
            // The whole Presence packet is the broadcast payload, so its sender and other fields
            // travel with it.
            BroadcastCenter.sendBroadcastMsg(context, packet, Constant.NEW_FRIENDS);
        }
    }
}
