package com.solritro.chevrolet.utils.xml.plist.domain;

import com.solritro.chevrolet.utils.Stringer;

/**
 * String.java Stores a string object to the PList. Class to be used a simple
 * value object.
 */
public class String extends PListObject implements IPListSimpleObject<java.lang.String>
{

	private static final long serialVersionUID = -8134261357175236382L;

    protected Stringer        str;

    public String()
    {
        super();
        setType(PListObjectType.STRING);
        // Created in the constructor, so getValue and setValue never meet a null holder.
        str = new Stringer();
    }

    public java.lang.String getValue()
    {
        return str.getBuilder().toString();
    }

    public void setValue(java.lang.String val)
    {
        str.newBuilder().append(val);
    }
	
	
}
