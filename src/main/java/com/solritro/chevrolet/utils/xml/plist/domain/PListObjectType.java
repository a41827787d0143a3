/*
 * Kind tags set by each domain class's constructor, such as ARRAY in Array.
 */
package com.solritro.chevrolet.utils.xml.plist.domain;

/**
 * The kinds of plist values.
 */
public enum PListObjectType
{
	ARRAY, DICT, STRING, INTEGER, DATE
}
