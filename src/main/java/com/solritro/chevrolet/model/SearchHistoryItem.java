/*
 * Holds a searched keyword with its search count, an image name and its last update time in
 * milliseconds, which the constructor sets to the current time; HistoryComparator sorts items
 * newest first.
 */
package com.solritro.chevrolet.model;

import java.util.Comparator;
import java.util.Date;

public class SearchHistoryItem {
	public SearchHistoryItem(String key, long times, String name) {
		keyword = key;

		Date date = new Date();
		update_time = date.getTime();
		search_times = times;
		Imagename = name;   
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public long getUpdateTime() {
		return update_time;
	}

	public void setUpdateTime(long update_time) {
		this.update_time = update_time;
	}

	public String getImagename() {
		return Imagename;
	}

	public void setImagename(String name) {
		this.Imagename = name;
	}

	private String keyword;
	private long search_times;

	public long getSearchTimes() {
		return search_times;
	}

	public void setSearchTimes(long search_times) {
		this.search_times = search_times;
	}

	private long update_time;

	private String Imagename;

	public static HistoryComparator createCompare() {
		return new HistoryComparator();
	}

	static public class HistoryComparator implements
			Comparator<SearchHistoryItem> {

		public int compare(SearchHistoryItem o1, SearchHistoryItem o2) {
			// A positive delta means o1 is newer and yields -1: update times 5000 and 3000 put o1
			// before o2, and equal times give 0.
			long delta = o1.getUpdateTime() - o2.getUpdateTime();
			return delta > 0 ? -1 : (delta < 0 ? 1 : 0);
		}

	}
}
