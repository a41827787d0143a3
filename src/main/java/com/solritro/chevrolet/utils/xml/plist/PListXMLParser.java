/*
 * Runs a new SAX parser over the XML string and feeds its events to the handler set beforehand;
 * the result is read back from that handler.
 */
package com.solritro.chevrolet.utils.xml.plist;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Parses plist XML text with the handler it is given.
 */
public class PListXMLParser
{
	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler)
	{
		this.handler = handler;
	}

	public void parse(String xml) throws IllegalStateException
	{
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		}
		catch (Exception e)
		{
			// Any parser, reader or configuration failure comes out as IllegalStateException, with
			// the original exception as its cause.
			throw new IllegalStateException(e);
		}
	}
}
