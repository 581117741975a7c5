/*
 * Callback pair for the start and end of an animation, each flagged as enter or not.
 */
package com.telvetec.childwatch.base.lisetener;

public interface IAnimationListener {

	public void onAnimationStart(boolean isEnter);

	public void onAnimationEnd(boolean isEnter);
}
