/*
 * Supplies a city name to wheel widgets; getName returns null until setCityName is called.
 */
package com.zaltator.pupil.model.wheel;

public class CityItem implements WheelItem {
	private String cityName;

	public void setCityName(String name) {
		this.cityName = name;
	}

	@Override
	public String getName() {
		return cityName;
	}
}
