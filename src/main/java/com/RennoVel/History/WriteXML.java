/*
 * Serializes the history list as UTF-8 XML, with one history root and one empty record element per
 * entry in list order, so ReadXML gets the records back in the same order.
 */
package com.RennoVel.History;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes the history file in the form ReadXML reads.
 */
public class WriteXML {

	public static void WriteinXML(List<HistoryRec> list, OutputStream output) throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(output, "UTF-8");
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "history");
		for (HistoryRec rec : list) {
			serializer.startTag(null, "record");
			serializer.attribute(null, "name", rec.getSn());
			serializer.attribute(null, "address", rec.getAd());
			serializer.attribute(null, "port", String.valueOf(rec.getPt()));
			serializer.attribute(null, "user", rec.getUn());
			serializer.attribute(null, "password", rec.getPw());
			serializer.endTag(null, "record");
		}
		serializer.endTag(null, "history");
		serializer.endDocument();
		// Only flushes; closing the stream is left to the caller.
		serializer.flush();
	}
}
