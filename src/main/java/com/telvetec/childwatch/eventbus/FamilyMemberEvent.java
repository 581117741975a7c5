/*
 * Event whose only content is a success flag, given to the constructor and changeable later
 * through setIsSucceed.
 */
package com.telvetec.childwatch.eventbus;

public class FamilyMemberEvent {

    private boolean isSucceed;

    public FamilyMemberEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }
}
