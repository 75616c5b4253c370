/*
 * Callbacks for network results: weather looked up by city id or by location, the city at a
 * location, cities matching a name, and an int error code.
 */
package com.bravimex.weather3.core.service;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;

import java.util.ArrayList;

public interface NetListener {

    public void onReceiveWeatherInfoById(WeatherInfo weatherInfo);

    public void onReceiveWeatherInfoByLocation(WeatherInfo weatherInfo);

    public void onReceiveCityInfoByLocation(CityInfo cityInfo);

    public void onReceiveCityInfoByName(ArrayList<CityInfo> cityList);

    public void onError(int errorCode);
}
