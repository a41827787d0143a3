/*
 * Holds four string fields, each set and read through its own accessor; all start null, and clear
 * sets every one back to null so the object can be reused.
 */
package com.solritro.chevrolet.widget;

public class Weather_Index {
	
	private String title = null;
	private String zs = null;
	private String tipt = null;
	private String des = null;
	
	public void set_title(String title) {
		this.title = title;
	}
	
	public void set_zs(String zs) {
		this.zs = zs;
	}
	
	public void set_tipt(String tipt) {
		this.tipt = tipt;
	}
	
	public void set_des(String des) {
		this.des = des;
	}
	
	public String get_title() {
		return this.title;
	}
	
	public String get_zs() {
		return this.zs;
	}
	
	public String get_tipt() {
		return this.tipt;
	}
	
	public String get_des() {
		return this.des;
	}
	
	public void clear() {
		this.title = null;
		this.zs = null;
		this.tipt = null;
		this.des = null;
	}
}
