/*
 * Fieldless event; TabBaseFragment reloads its drawer avatar and name on receiving it.
 */
package com.telvetec.childwatch.eventbus;

public class UpdateWatchAvatarEvent {
    public UpdateWatchAvatarEvent() {
    }
}
