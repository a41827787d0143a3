/*
 * Maps plist keys to values in insertion order, with typed getters that cast the stored value.
 */
package com.solritro.chevrolet.utils.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dict.java Stores a plist dictionary, keys in document order.
 */
public class Dict extends PListObject
{
	private static final long serialVersionUID = 1L;
	private Map<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

	public Dict()
	{
		setType(PListObjectType.DICT);
	}

	public void putConfig(java.lang.String key, PListObject value)
	{
		// A repeated key replaces the value but keeps its first position, as LinkedHashMap does.
		configMap.put(key, value);
	}

	public String getConfiguration(java.lang.String key)
	{
		// Returns null for an absent key; a stored value of another kind makes the cast throw
		// ClassCastException.
		return (String) configMap.get(key);
	}

	public Integer getConfigurationInteger(java.lang.String key)
	{
		return (Integer) configMap.get(key);
	}

	public Array getConfigurationArray(java.lang.String key)
	{
		return (Array) configMap.get(key);
	}
}
