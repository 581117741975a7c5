/*
 * Declares four callbacks, each given the Spring involved: activation, update, coming to rest and
 * end-state change.
 */
package com.telvetec.childwatch.view.tooglebutton.rebound;

public interface SpringListener {
  public abstract void onSpringActivate(Spring spring);
  public abstract void onSpringUpdate(Spring spring);
  public abstract void onSpringAtRest(Spring spring);
  public abstract void onSpringEndStateChange(Spring spring);
}
