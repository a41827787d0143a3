package com.solritro.chevrolet.utils.xml.plist.domain;

/*
 * Integer.java Stores an integer object to the PList. Class to be used a simple
 * value object.
 */
public class Integer extends PListObject implements IPListSimpleObject<java.lang.Integer>
{

	private static final long serialVersionUID = -5952071046933925529L;

	protected java.lang.Integer	intgr;

    public Integer()
    {
        setType(PListObjectType.INTEGER);
    }

    public java.lang.Integer getValue()
    {
        return intgr;
    }

    public void setValue(java.lang.Integer val)
    {
        intgr = val;
    }

    public void setValue(java.lang.String val)
    {
        // Whitespace is trimmed first, so " 42 " gives 42. Null input throws NullPointerException
        // and non-numeric text throws NumberFormatException.
        intgr = new java.lang.Integer(java.lang.Integer.parseInt(val.trim()));
    }
	
	
}
