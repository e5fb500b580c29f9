/*
 * One item read by a FeedParser. Its title, link, description and pubDate start as empty strings
 * and its children as an empty list.
 */
package com.DraleRo.OumKalthoum;

import java.util.ArrayList;
import java.util.List;

final class ParsedItem {
	private ParsedItem(FeedParser parser) {
		owner = parser;
		title = "";
		link = "";
		description = "";
		pubDate = "";
		children= new ArrayList();
	}

	/**
	 * The byte argument is ignored; it only gives access to the private constructor.
	 */
	ParsedItem(FeedParser parser, byte marker) {
		this(parser);
	}

	final FeedParser owner;
	String title;
	String link;
	String description;
	String pubDate;
	List children;
}
