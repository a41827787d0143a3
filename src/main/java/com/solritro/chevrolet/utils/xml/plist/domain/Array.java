/*
 * Holds the items of a plist array in document order; the handler fills it with add, and readers
 * walk it with for-each.
 */
package com.solritro.chevrolet.utils.xml.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Array.java Stores a plist array.
 */
public class Array extends PListObject implements Iterable<PListObject>
{
	private static final long serialVersionUID = 1L;
	private ArrayList<PListObject> items = new ArrayList<PListObject>();

	public Array()
	{
		setType(PListObjectType.ARRAY);
	}

	public void add(PListObject item)
	{
		items.add(item);
	}

	public Iterator<PListObject> iterator()
	{
		return items.iterator();
	}
}
