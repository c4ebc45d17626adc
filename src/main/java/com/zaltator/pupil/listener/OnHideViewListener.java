/*
 * Base class whose hideView takes a layout id and does nothing by default.
 */
package com.zaltator.pupil.listener;

public class OnHideViewListener {
	/**
	 * 
	 * @param needHideBtnId
	 *            需要隐藏的布局
	 */
	public void hideView(int needHideBtnId) {
	};
}
