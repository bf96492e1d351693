/*
 * Carries one count, newCardNum, which is set once in the constructor and has no setter.
 */
package com.prilevio.event;

/**
 * 新好友事件bus
 */
public class NewPetFriendEvent {
    private long newCardNum;

    public NewPetFriendEvent(long newCardNum) {
        this.newCardNum = newCardNum;
    }

    public long getNewCardNum() {
        return newCardNum;
    }
}
