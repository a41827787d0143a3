/*
 * Base for plist values: it holds only a PListObjectType tag, which the value subclasses set in
 * their constructors.
 */
package com.solritro.chevrolet.utils.xml.plist.domain;

import java.io.Serializable;

public class PListObject implements Cloneable, Serializable
{

	private static final long serialVersionUID = -5258056855425643835L;

	private PListObjectType	  type;

    public PListObjectType getType()
    {
        return type;
    }

    public void setType(PListObjectType type)
    {
        this.type = type;
    }
	
	
}
