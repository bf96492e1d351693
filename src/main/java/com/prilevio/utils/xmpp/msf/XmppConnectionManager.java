package com.prilevio.utils.xmpp.msf;

import com.prilevio.utils.Constant;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Builds connections to the chat server at XMPP_HOST:XMPP_PORT for the domain SERVER_NAME.
 */
public class XmppConnectionManager {

    private static XmppConnectionManager xmppConnectionManager;

    private XmppConnectionManager() {
    }

    public static synchronized XmppConnectionManager getInstance() {
        if (xmppConnectionManager == null) {
            xmppConnectionManager = new XmppConnectionManager();
        }
        return xmppConnectionManager;
    }

    /**
     * A new connection, not yet connected. Plain (no TLS) with SASL login; no automatic
     * reconnection, and no presence sent at login: the callers send it themselves.
     */
    public XMPPConnection init() {
        ConnectionConfiguration config = new ConnectionConfiguration(Constant.XMPP_HOST, Constant.XMPP_PORT, Constant.SERVER_NAME);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSASLAuthenticationEnabled(true);
        config.setReconnectionAllowed(false);
        config.setSendPresence(false);
        return new XMPPConnection(config);
    }
}
