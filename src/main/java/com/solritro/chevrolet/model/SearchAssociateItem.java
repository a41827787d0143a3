/*
 * A plain holder of a search-bar keyword and the drawable name of its icon, exposed through
 * getters only.
 */
package com.solritro.chevrolet.model;

/**
 * One associated keyword (联想词) of the search bar, with the name of its icon under drawable.
 */
public class SearchAssociateItem {
	private String keyword;
	private String Imagename;

	public String getKeyword() {
		return keyword;
	}

	public String getImagename() {
		return Imagename;
	}
}
