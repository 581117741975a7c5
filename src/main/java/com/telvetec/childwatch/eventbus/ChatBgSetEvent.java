/*
 * Event with no fields; receivers react to its type alone.
 */
package com.telvetec.childwatch.eventbus;

public class ChatBgSetEvent {

    public ChatBgSetEvent() {
    }
}
