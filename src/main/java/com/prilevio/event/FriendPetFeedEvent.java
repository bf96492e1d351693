/*
 * Holds one pet's id, a flag for whether it can be fed and a nextFeedDiff value, with getters and
 * setters for each. The constructor takes the id first, which differs from the field order.
 */
package com.prilevio.event;

/**
 * 朋友宠物喂养事件bus
 */
public class FriendPetFeedEvent {
    private boolean canFeed;
    private Long nextFeedDiff;
    private String petId;

    public FriendPetFeedEvent(String petId, boolean canFeed, Long nextFeedDiff) {
        this.canFeed = canFeed;
        this.nextFeedDiff = nextFeedDiff;
        this.petId = petId;
    }

    public boolean isCanFeed() {
        return canFeed;
    }

    public void setCanFeed(boolean canFeed) {
        this.canFeed = canFeed;
    }

    public Long getNextFeedDiff() {
        // A null value reads as 0, so callers never unbox null. setNextFeedDiff(null) still stores
        // null.
        return nextFeedDiff == null ? 0 : nextFeedDiff;
    }

    public void setNextFeedDiff(Long nextFeedDiff) {
        this.nextFeedDiff = nextFeedDiff;
    }

    public String getPetId() {
        return petId;
    }

    public void setPetId(String petId) {
        this.petId = petId;
    }
}
