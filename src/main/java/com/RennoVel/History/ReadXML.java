package com.RennoVel.History;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history file: &lt;history&gt; holding one &lt;record name address port user password/&gt;
 * per connection, the most recent first.
 */
public class ReadXML {

	/**
	 * Returns the records in file order; an empty file, or one that is not history XML, gives none.
	 */
	public static List<HistoryRec> ReadoutXML(InputStream input) throws IOException {
		List<HistoryRec> list = new ArrayList<HistoryRec>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("record")) {
					list.add(new HistoryRec(parser.getAttributeValue(null, "name"),
							parser.getAttributeValue(null, "address"),
							Integer.parseInt(parser.getAttributeValue(null, "port")),
							parser.getAttributeValue(null, "user"),
							parser.getAttributeValue(null, "password")));
				}
			}
		} catch (XmlPullParserException | NumberFormatException e) {
			list.clear();
		}
		return list;
	}
}
