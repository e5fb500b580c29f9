/*
 * Reads the history XML with a pull parser, then merges under model.lock. The file's records come
 * first, then the in-memory records walked from the end, with duplicates dropped by a
 * LinkedHashSet. Only if the merge adds something does it replace model.historical, set
 * historyChanged, and post the trimming and rescoring to the handler.
 */
package com.DraleRo.OumKalthoum;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file into its historical records, merging them with the records
 * added meanwhile, and then trims and rescores the model on its handler's thread. A missing file
 * means no history yet.
 */
final class HistoryLoadTask implements Runnable {
	final PlaylistModel model;

	HistoryLoadTask(PlaylistModel model) {
		this.model = model;
	}

	@Override
	public final void run() {
		FileInputStream in;
		try {
			in = model.context.openFileInput(model.historyFile);
		} catch (FileNotFoundException notYetWritten) {
			// A missing file only means nothing has been saved yet, so there is nothing to merge.
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			int type = XmlPullParser.START_DOCUMENT;
			// Skips the prolog up to the first start tag or the end of the document; an empty
			// document gives a null name and fails the check below.
			while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
				type = parser.next();
			}
			if (!"historical-records".equals(parser.getName())) {
				throw new XmlPullParserException("Share records file does not start with historical-records tag.");
			}
			List read = new ArrayList();
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				// Whitespace text and end tags between records are skipped, so only
				// historical-record start tags count.
				if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
					continue;
				}
				if (!"historical-record".equals(parser.getName())) {
					throw new XmlPullParserException("Share records file not well-formed.");
				}
				// The time and weight attributes must parse as a long and a float; otherwise the
				// run ends with an exception.
				read.add(new ActivityTimeWeight(parser.getAttributeValue(null, "activity"),
						Long.parseLong(parser.getAttributeValue(null, "time")),
						Float.parseFloat(parser.getAttributeValue(null, "weight"))));
			}
			// The lock is held for the whole merge, so code that also locks model.lock sees either
			// the old list or the merged one.
			synchronized (model.lock) {
				// The file's records come first; records added since the file was written follow.
				Set unique = new LinkedHashSet(read);
				List historical = model.historical;
				// Walks from the last index down; a record equal to one already in the set is
				// dropped.
				for (int i = historical.size() - 1; i >= 0; i--) {
					unique.add(historical.get(i));
				}
				// Equal sizes mean the file brought no record that memory lacked, e.g. 3 in memory
				// and 3 after the merge; then nothing changes and no trim is posted.
				if (historical.size() == unique.size()) {
					return;
				}
				historical.clear();
				historical.addAll(unique);
				model.historyChanged = true;
				// Trim and rescore run later on the handler's thread; the trim takes the lock
				// again, while updateModel runs outside it.
				model.handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (model.lock) {
							model.trimHistory();
						}
						model.updateModel();
					}
				});
			}
		} catch (XmlPullParserException e) {
			// Parse and IO errors are logged, and the in-memory history stays as it was, since the
			// list is only replaced after a full read.
			Log.e(PlaylistModel.TAG, "Error reading historical record file: " + model.historyFile, e);
		} catch (IOException e) {
			Log.e(PlaylistModel.TAG, "Error reading historical record file: " + model.historyFile, e);
		} finally {
			try {
				// The stream is closed on every path once opened, including the early return
				// inside the lock.
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
