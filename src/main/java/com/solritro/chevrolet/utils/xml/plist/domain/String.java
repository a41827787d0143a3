package com.solritro.chevrolet.utils.xml.plist.domain;

/**
 * String.java Stores a string object to the PList. Class to be used a simple
 * value object.
 */
public class String extends PListObject implements IPListSimpleObject<java.lang.String>
{

	private static final long serialVersionUID = -8134261357175236382L;

    protected StringBuilder   str;

    public String()
    {
        super();
        setType(PListObjectType.STRING);
        // Created in the constructor, so getValue and setValue never meet a null holder.
        str = new StringBuilder();
    }

    public java.lang.String getValue()
    {
        return str.toString();
    }

    public void setValue(java.lang.String val)
    {
        str = new StringBuilder().append(val);
    }
	
	
}
