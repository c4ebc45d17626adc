package com.zaltator.pupil.model.event;

/**
 * 在某些场景下需要重新登录
 */
public class ReloginEvent {
}
