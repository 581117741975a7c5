/*
 * Declares two hooks that run before and after an integration step, each passed the spring system.
 */
package com.telvetec.childwatch.view.tooglebutton.rebound;

public interface SpringSystemListener {
  void onBeforeIntegrate(BaseSpringSystem springSystem);
  void onAfterIntegrate(BaseSpringSystem springSystem);
}
