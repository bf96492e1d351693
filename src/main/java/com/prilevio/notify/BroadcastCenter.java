/*
 * Builds a broadcast Intent whose action is the given type, attaches the payload under a key
 * chosen by that type, and sends it. Callers pass the payload as a plain Object, and each branch
 * casts it to the type it expects, so a payload of the wrong kind throws ClassCastException before
 * anything is sent. For MSG_RECEIVER the XMPP Message body is parsed as JSON into a ChatMsg, which
 * MsfService's MessageReceiver reads back from the "msg" extra. Types with no matching branch,
 * such as the login results, go out with the action only.
 */
package com.prilevio.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.prilevio.models.ChatMsg;
import com.prilevio.models.FollowRecord;
import com.prilevio.models.MediaSelected;
import com.prilevio.models.TagChosen;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 发送广播工具类
 */
public class BroadcastCenter {

    /**
     * 发送广播
     */
    public static void sendBroadcastMsg(Context context, Object msg, final String type) {

        Intent intent = new Intent();

        intent.setAction(type);
        // Tying the intent to this app's package limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());

        if (type.equals(Constant.MSG_RECEIVER)) {

            // This empty ChatMsg is what gets sent when the body is null or empty, or when parsing
            // fails, so the "msg" extra is never null in this branch.
            ChatMsg chatMsg = new ChatMsg();

            Message msgPacket = (Message) msg;

            String msgJson = msgPacket.getBody();

            if (!CommonUtils.isNullOrEmpty(msgJson)) {
                try {
                    // The anonymous TypeReference subclass tells fastjson the target type. On a
                    // parse error the exception is printed and the default from above is kept.
                    chatMsg = JSON.parseObject(msgJson, new TypeReference<ChatMsg>() {
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            intent.putExtra("msg", chatMsg);

        } else if (type.equals(Constant.NEW_FRIENDS)) {

            Packet packet = (Packet) msg;
            intent.putExtra("packet", (Serializable) packet);

        } else if (type.equals(Constant.REFRESH_FOLLOW_LIST)) {

            // The cast unboxes an Integer, so passing null throws NullPointerException here; the
            // same holds for the index and tabNo branches.
            int tabPosition = (int) msg;
            intent.putExtra("tabPosition", tabPosition);

        } else if (type.equals(Constant.ADD_MY_TAG)) {

            TagChosen tagChosen = (TagChosen) msg;

            intent.putExtra("tagChosen", tagChosen);

        } else if (type.equals(Constant.REMOVE_MY_TAG)) {

            String tagName = (String) msg;

            intent.putExtra("tagName", tagName);

        } else if (type.equals(Constant.CHAT_WITH_PET)) {

            ChatMsg content = (ChatMsg) msg;
            intent.putExtra("content", content);

        } else if (type.equals(Constant.REFRESH_GALLERY)) {

            // The cast is unchecked, so a list of another element type is only caught where
            // receivers read "picSelected" from the Bundle.
            ArrayList<MediaSelected> mediaSelected = (ArrayList<MediaSelected>) msg;
            Bundle bundle = new Bundle();
            bundle.putSerializable("picSelected", mediaSelected);
            intent.putExtras(bundle);

        } else if (type.equals(Constant.ADD_AT_USER) || type.equals(Constant.REMOVE_AT_USER)) {

            FollowRecord followRecord = (FollowRecord) msg;
            intent.putExtra("followRecord", followRecord);

        } else if (type.equals(Constant.SWITCH_TAB)) {

            int index = (int) msg;
            intent.putExtra("index", index);

        } else if (type.equals(Constant.REFRESH_FEELING)) {

            // The map is stored as it is, so it must be Serializable; a HashMap is.
            intent.putExtra("feelingMap", (Serializable) msg);

        } else if (type.equals(Constant.REFRESH_HEAD_COLOR)) {

            String chosenColor = (String) msg;
            intent.putExtra("chosenColor", chosenColor);

        } else if (type.equals(Constant.START_HEARTBEAT)) {

            String userId = (String) msg;
            intent.putExtra("userId", userId);

        } else if (type.equals(Constant.QUERY_MY_FEELINGS)) {

            int tabNo = (int) msg;
            intent.putExtra("tabNo", tabNo);
        } else if (type.equals(Constant.OFFLINE_MSG_RECEIVER)) {

        }
        // The OFFLINE_MSG_RECEIVER branch above adds nothing, so that broadcast carries only its
        // action.
        context.sendBroadcast(intent);
    }
}
