/*
 * Makes one forward pass over the XML pull events. A start tag named item opens a new ParsedItem,
 * which is added to the result at once, and the known child tags that follow fill its fields until
 * the matching end tag clears the current item. Tags outside any item, such as the channel's own
 * title, are ignored.
 */
package com.DraleRo.OumKalthoum;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of an RSS feed: title, link, description and pubDate, with the url of each
 * enclosure in the item's children.
 */
final class FeedParser {
    List<ParsedItem> parse(InputStream in) throws IOException, XmlPullParserException {
        List<ParsedItem> items = new ArrayList<ParsedItem>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect it from the XML declaration or the stream.
        parser.setInput(in, null);
        ParsedItem item = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("item".equals(tag)) {
                    // The item is added before its fields are read, so one with none of the known
                    // children still appears, with null fields.
                    item = new ParsedItem(this, (byte) 0);
                    items.add(item);
                } else if (item != null) {
                    if ("title".equals(tag)) {
                        // readText consumes the element's text, and a repeated tag within one item
                        // overwrites the earlier value.
                        item.title = XmlUtils.readText(parser);
                    } else if ("link".equals(tag)) {
                        item.link = XmlUtils.readText(parser);
                    } else if ("description".equals(tag)) {
                        item.description = XmlUtils.readText(parser);
                    } else if ("pubDate".equals(tag)) {
                        item.pubDate = XmlUtils.readText(parser);
                    } else if ("enclosure".equals(tag)) {
                        // Enclosures accumulate, so an item with two enclosure tags gets two urls,
                        // in document order.
                        item.children.add(XmlUtils.readAttribute(parser, "url"));
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                // Clearing here keeps tags that sit between items from being written into the last
                // item.
                item = null;
            }
            event = parser.next();
        }
        return items;
    }
}
