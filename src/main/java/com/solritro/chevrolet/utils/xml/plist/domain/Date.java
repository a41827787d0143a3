/*
 * Holds a plist date as a java.util.Date, set either directly or from text. Each text call
 * replaces the stored date, and empty or null text clears it to null. If a numeric-looking string
 * fails to parse, the error is logged and the previous date is kept. An unparsable non-numeric
 * string makes Date.parse throw IllegalArgumentException.
 */
package com.solritro.chevrolet.utils.xml.plist.domain;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Scanner;
import java.util.TimeZone;

public class Date extends PListObject implements IPListSimpleObject<java.util.Date>
{

	private static final long serialVersionUID = 3846688440069431376L;
	private static final java.lang.String TAG = "Date";

    protected java.util.Date	date;
    private SimpleDateFormat    iso8601Format;

    public Date()
    {
        super();
        setType(PListObjectType.DATE);
        // Plist dates are UTC ("2012-05-01T10:00:00Z"); the pattern reads up to the seconds and
        // the format's zone is UTC.
        iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public java.util.Date getValue()
    {
        return date;
    }

    public void setValue(java.util.Date val)
    {
        date = val;
    }

    @SuppressWarnings("deprecation")
	public void setValue(java.lang.String val)
    {
        if ((val == null) || (val.length() < 1))
        {
            date = null;
        }
        else
        {
            // strings starting with a number are parsed with the
            // pattern yyyy-MM-dd'T'HH:mm:ss, anything else with Date.parse
            Scanner scanner = new Scanner(val).useDelimiter("-");
            // With '-' as the delimiter, hasNextInt checks only the text before the first dash.
            // For example, "2012" from "2012-05-01T10:00:00Z" counts as an integer, so that string
            // goes to the ISO format.
            if (scanner.hasNextInt())
            {
                try
                {
                    date = iso8601Format.parse(val);
                }
                catch (ParseException e)
                {
                	// The date field is not reset here, so a failed parse leaves whatever value
                	// was set before.
                	Log.e(TAG, "#setValue - error parsing val=" + val, e);
                }
            }
            else
            {
                date = new java.util.Date(java.util.Date.parse(val.trim()));
            }
        }
    }
	
	
}
