/*
 * Declares a single no-argument callback, delayFinshed.
 */
package com.zaltator.pupil.listener;

public interface DelayHidenProgListener {
	public void delayFinshed();
}
