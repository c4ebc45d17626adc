/*
 * Gson-mapped answer of adding a resource: the name and id of the province and of the city the E
 * card belongs to, each read from its snake_case key. There are only getters, so the values come
 * from parsing alone.
 */
package com.zaltator.pupil.request.resource;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

/**
 * 新增资源的结果：E卡所属的地区
 */
public class ResourceAddRes extends BaseRespone {

    @SerializedName("province_name")
    private String provinceName;
    @SerializedName("province_id")
    private String provinceId;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("city_id")
    private String cityId;

    public String getProvinceName() {
        return provinceName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityId() {
        return cityId;
    }
}
