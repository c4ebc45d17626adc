/*
 * Represents a province for wheel widgets, giving its name through getName and its cities through
 * getmCityData.
 */
package com.zaltator.pupil.model.wheel;

import java.util.ArrayList;
import java.util.List;

public class ProvinceItem implements WheelItem {
	
	private String provinceName;
	private List<CityItem> mCityData;
	
	public void setProvinceName(String name) {
		this.provinceName = name;
	}

	/**
	 * Creates an empty list on first call, so the result is never null and callers may add cities
	 * to it directly.
	 */
	public List<CityItem> getmCityData() {
		if(mCityData == null){
			mCityData = new ArrayList<>();
		}
		return mCityData;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through here.
	 */
	public void setmCityData(List<CityItem> cityData) {
		this.mCityData = cityData;
	}

	@Override
	public String getName() {
		return provinceName;
	}

}
