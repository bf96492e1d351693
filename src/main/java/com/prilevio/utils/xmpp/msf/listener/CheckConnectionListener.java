package com.prilevio.utils.xmpp.msf.listener;

import com.prilevio.notify.BroadcastCenter;
import com.prilevio.notify.MsfService;
import com.prilevio.utils.Constant;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * Watches the logged-in connection. When the server closes it because the same account logged in
 * elsewhere (stream error "conflict"), CONFLICT_LOGIN is broadcast.
 * <p>
 * Smack 3.2.1 names a stream error after its last child element, so a conflict error that also
 * carries a description (prosody sends "Replaced by new connection") arrives with the code "text";
 * that is taken as a conflict too.
 */
public class CheckConnectionListener implements ConnectionListener {

    private MsfService context;

    public CheckConnectionListener(MsfService context) {
        this.context = context;
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        if (e instanceof XMPPException) {
            StreamError error = ((XMPPException) e).getStreamError();
            if (error != null && ("conflict".equals(error.getCode()) || "text".equals(error.getCode()))) {
                BroadcastCenter.sendBroadcastMsg(context, "", Constant.CONFLICT_LOGIN);
            }
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }
}
