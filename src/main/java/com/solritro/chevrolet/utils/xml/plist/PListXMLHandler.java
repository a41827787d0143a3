/*
 * Turns SAX events for plist XML into a tree of PListObject values held by a PList. A dict or
 * array is pushed on a stack when its tag opens and popped when it closes. Each finished value is
 * attached to the container on top of that stack, or becomes the root when the stack is empty.
 * Dict entries pair up through a second stack of key names: a key is pushed when its element ends
 * and popped when the next value is attached. Tags without a branch, such as the plist tag itself,
 * attach nothing. Read the result with getPlist after the parse.
 */
package com.solritro.chevrolet.utils.xml.plist;

import com.solritro.chevrolet.utils.xml.plist.domain.Array;
import com.solritro.chevrolet.utils.xml.plist.domain.Date;
import com.solritro.chevrolet.utils.xml.plist.domain.Dict;
import com.solritro.chevrolet.utils.xml.plist.domain.Integer;
import com.solritro.chevrolet.utils.xml.plist.domain.PList;
import com.solritro.chevrolet.utils.xml.plist.domain.PListObject;
import com.solritro.chevrolet.utils.xml.plist.domain.String;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * SAX handler that builds a PList from plist XML (array, dict, key, string, integer, date).
 */
public class PListXMLHandler extends DefaultHandler
{
	private PList plist;
	private Deque<PListObject> stack = new ArrayDeque<PListObject>();
	private Deque<java.lang.String> keys = new ArrayDeque<java.lang.String>();
	/**
	 * Cleared at every start and end tag, so the whitespace between tags never reaches a value.
	 */
	private StringBuilder text = new StringBuilder();

	public PList getPlist()
	{
		return plist;
	}

	@Override
	public void startDocument()
	{
		// A fresh PList and empty stacks for each document let one handler be reused, and getPlist
		// then returns only the latest result.
		plist = new PList();
		stack.clear();
		keys.clear();
	}

	@Override
	public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName, Attributes attributes)
	{
		text.setLength(0);
		if ("dict".equals(qName))
		{
			stack.push(new Dict());
		}
		else if ("array".equals(qName))
		{
			stack.push(new Array());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// SAX may split one text node over several calls, so the pieces are appended rather than
		// assigned.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName)
	{
		java.lang.String value = text.toString();
		text.setLength(0);
		if ("key".equals(qName))
		{
			keys.push(value.trim());
		}
		else if ("dict".equals(qName) || "array".equals(qName))
		{
			// Example: in dict{a: dict{b: "x"}} the keys stack holds [b, a] while the inner dict
			// is open. "x" takes b, so a is on top again when the inner dict closes and is
			// attached under a.
			attach(stack.pop());
		}
		else if ("string".equals(qName))
		{
			String s = new String();
			s.setValue(value);
			attach(s);
		}
		else if ("integer".equals(qName))
		{
			Integer i = new Integer();
			i.setValue(value);
			attach(i);
		}
		else if ("date".equals(qName))
		{
			Date d = new Date();
			d.setValue(value.trim());
			attach(d);
		}
	}

	private void attach(PListObject obj)
	{
		PListObject parent = stack.peek();
		if (parent instanceof Dict)
		{
			((Dict) parent).putConfig(keys.pop(), obj);
		}
		else if (parent instanceof Array)
		{
			((Array) parent).add(obj);
		}
		else
		{
			plist.setRootElement(obj);
		}
	}
}
