/*
 * Event whose single field is a success flag, set at construction and changeable through
 * setIsSucceed.
 */
package com.telvetec.childwatch.eventbus;

public class WeatherEvent {

    private boolean isSucceed;

    public WeatherEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }
}
