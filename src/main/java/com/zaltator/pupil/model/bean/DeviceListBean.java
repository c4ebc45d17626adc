/*
 * Gson fills the outer fields by their SerializedName keys and DeviceBean by its field names. As a
 * BaseRespone subclass, this bean also carries code and msg.
 */
package com.zaltator.pupil.model.bean;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 常用设备列表: the devices bound to the account and how many it may have.
 */
public class DeviceListBean extends BaseRespone {

    /**
     * Kept as text, exactly as sent; it is null when the key is missing.
     */
    @SerializedName("device_number")
    private String deviceNumber;

    /**
     * Null, not an empty list, when the reply has no device array.
     */
    @SerializedName("device")
    private List<DeviceBean> device;

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public List<DeviceBean> getDevice() {
        return device;
    }

    /**
     * Static nested, so Gson can create it without an outer instance.
     */
    public static class DeviceBean {
        private String name;
        /**
         * "1" = iOS, "2" = Android
         */
        private String system;

        public String getName() {
            return name;
        }

        public String getSystem() {
            return system;
        }
    }
}
