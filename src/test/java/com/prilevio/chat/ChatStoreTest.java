package com.prilevio.chat;

import com.prilevio.utils.greenDao.CustomMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The local chat store (CustomMethod) on its own. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {

    @Test
    public void anOlderMessageStoredLateLeavesTheNewestInTheList() {
        ChatListTest.received("900101", "小白的主人", "900100", "早", 30, 1);
        ChatListTest.received("900101", "小白的主人", "900100", "晚", 10, 1);
        ChatListTest.received("900101", "小白的主人", "900100", "中", 20, 1);
        assertEquals("晚", CustomMethod.getChatList("900100").get(0).getContent());
    }
}
