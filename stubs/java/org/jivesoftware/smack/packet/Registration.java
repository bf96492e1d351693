// Stand-in for org.jivesoftware.smack.packet.Registration: the app was written against the Android port of
// smack 3.x, whose Registration has setUsername/setPassword/addAttribute; smack 3.2.1's (served) lacks them.
// This class shadows the jar's and keeps the public members smack 3.2.1's own classes call
// (AccountManager, PacketParserUtils: instructions and the attributes map).
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/** An in-band registration IQ (XEP-0077): the jabber:iq:register query and its fields. */
public class Registration extends IQ {

    private String instructions;
    private String username;
    private String password;
    private Map<String, String> attributes;

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Adds a registration field, written as a child of the query. */
    public void addAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new LinkedHashMap<>();
        }
        attributes.put(name, value);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder("<query xmlns=\"jabber:iq:register\">");
        if (instructions != null) {
            appendField(xml, "instructions", instructions);
        }
        if (username != null) {
            appendField(xml, "username", username);
        }
        if (password != null) {
            appendField(xml, "password", password);
        }
        if (attributes != null) {
            for (Map.Entry<String, String> field : attributes.entrySet()) {
                appendField(xml, field.getKey(), field.getValue());
            }
        }
        xml.append(getExtensionsXML());
        xml.append("</query>");
        return xml.toString();
    }

    private static void appendField(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>')
                .append(StringUtils.escapeForXML(value))
                .append("</").append(name).append('>');
    }
}
