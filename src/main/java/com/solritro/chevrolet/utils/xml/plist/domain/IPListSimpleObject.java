package com.solritro.chevrolet.utils.xml.plist.domain;

/**
 * The interface for simple PList values.
 */
public interface IPListSimpleObject<E>
{

	public E getValue();

	public void setValue(E val);

	/**
	 * Reads the value from its plist text form.
	 */
	public void setValue(java.lang.String val);

}
