/*
 * XmlPullParser helpers: readText returns an element's text and makes sure the parser has moved to
 * a tag, and readAttribute looks up an attribute by name without regard to case.
 */
package com.DraleRo.OumKalthoum;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {

    public static String readText(final XmlPullParser parser) throws IOException, XmlPullParserException {
        final String text = parser.nextText();
        // nextText normally leaves the parser on the END_TAG; when it does not, nextTag moves it
        // on to the next tag.
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return text;
    }

    public static String readAttribute(final XmlPullParser parser, final String name) {
        // Returns this empty string for a null or empty name, or when no attribute matches.
        // Otherwise the first case-insensitive match wins, so "HREF" matches an attribute named
        // "href".
        String str = "";
        if (name != null) {
            if (!"".equals(name)) {
                int i = 0;
                int attributeCount = parser.getAttributeCount();
                while (i < attributeCount) {
                    if (name.equalsIgnoreCase(parser.getAttributeName(i))) {
                        return parser.getAttributeValue(i);
                    } else {
                        i += 1;
                    }
                }
            }

        }
        return str;
    }
}
