/*
 * Declares the callback a tool bar uses to request history-track playback.
 */
package com.telvetec.childwatch.view.listener;

public interface ITimeHelperToolsBarListener {

    /** 听历史记录 */
    public void playHistoryTrack(int code);


}
