/*
 * Contract for list entries that report and change whether they are clickable.
 */
package com.solritro.chevrolet.model;

public interface IListItem {
	boolean isClickable();
	void setClickable(boolean isClickable);
}
