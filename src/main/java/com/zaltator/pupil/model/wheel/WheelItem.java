/*
 * A common contract for wheel entries, each giving the text to show through getName.
 */
package com.zaltator.pupil.model.wheel;

import java.io.Serializable;

/**
 *
 * 滚轮控件的item接口
 *
 */
public interface WheelItem extends Serializable {

    public String getName();
}
