/*
 * Carries a success flag, a count and an un-love flag, all set at construction.
 */
package com.telvetec.childwatch.eventbus;

public class LoveEvent {

    private boolean isSucceed;

    private int loveCount;

    private boolean isUnLove;

    /**
     * The count and the flag are stored as given; nothing ties the count to the flag or checks its
     * range.
     */
    public LoveEvent(boolean isSucceed, int loveCount, boolean isUnLove) {
        this.isSucceed = isSucceed;
        this.loveCount = loveCount;
        this.isUnLove = isUnLove;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public int getLoveCount() {
        return loveCount;
    }

    public void setLoveCount(int loveCount) {
        this.loveCount = loveCount;
    }

    public boolean isUnLove() {
        return isUnLove;
    }

    public void setUnLove(boolean unLove) {
        isUnLove = unLove;
    }
}
