/*
 * Declares a single query for whether the implementer is currently visible.
 */
package com.telvetec.childwatch.base;

public interface VisibilityControl {

    boolean isVisible();
}
