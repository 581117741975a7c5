package com.telvetec.childwatch.eventbus;

/**
 * Posted by the player when a story starts (true) or stops (false) playing.
 */
public class SwitchPlayStateEvent {

    private boolean isPlaying;

    /**
     * Carries only the new state, not which story is playing.
     */
    public SwitchPlayStateEvent(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
