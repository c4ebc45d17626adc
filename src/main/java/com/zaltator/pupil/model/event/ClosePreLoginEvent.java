package com.zaltator.pupil.model.event;

/**
 * 关闭预登陆界面的Event
 */

public class ClosePreLoginEvent {

}
