/*
 * Holds one set of weather values as strings (date, day and night picture URLs, conditions, wind
 * and temperature) with a setter and getter for each; every field starts null and clear resets
 * them all so the object can be refilled.
 */
package com.solritro.chevrolet.widget;

public class Weather_Data { 
	private String date = null;
	private String dayPictureUrl = null;
	private String nightPictureUrl = null;
	private String weather = null;
	private String wind = null;
	private String temperature = null;
	
	public void set_temperature(String tmp) {
		this.temperature = tmp;
	}
	
	public void set_wind(String wind) {
		this.wind = wind;
	}
	
	public void set_date(String date) {
		this.date = date;
	}
	
	public void set_dayPictureUrl(String pictureUrl) {
		this.dayPictureUrl = pictureUrl;
	}
	
	public void set_nightPictureUrl(String pictureUrl) {
		this.nightPictureUrl = pictureUrl;
	}
	public void set_weather(String weather) {
		this.weather = weather;
	}
	
	public String get_date() {
		return this.date;
	}
	
	public String get_dayPictureUrl() {
		return this.dayPictureUrl;
	}
	
	public String get_nightPictureUrl() {
		return this.nightPictureUrl;
	}
	
	public String get_weather() {
		return this.weather;
	}
	
	public String get_wind() {
		return this.wind;
	}
	
	public String get_temperature() {
		return this.temperature;
	}
	
	/**
	 * Returns the object to its just-constructed state, so every getter gives null until set
	 * again.
	 */
	public void clear() {
		date = null;
		dayPictureUrl = null;
		nightPictureUrl = null;
		weather = null;
		wind = null;
		temperature = null;
	}
}
