/*
 * Holds the outermost parsed value, which stays null until the handler attaches a top-level value.
 */
package com.solritro.chevrolet.utils.xml.plist.domain;

/**
 * The parsed plist document: its root value.
 */
public class PList
{
	private PListObject rootElement;

	public PListObject getRootElement()
	{
		return rootElement;
	}

	public void setRootElement(PListObject rootElement)
	{
		this.rootElement = rootElement;
	}
}
