/*
 * Takes a copy of model.historical under model.lock, then serializes the copy outside the lock, so
 * file writes don't hold up the model. Each record becomes one historical-record element with
 * activity, time and weight attributes, inside a historical-records root.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a snapshot of the model's historical records to its history file in the app's private
 * storage, the form HistoryLoadTask reads.
 */
final class HistorySaveTask implements Runnable {
	final PlaylistModel model;

	HistorySaveTask(PlaylistModel model) {
		this.model = model;
	}

	@Override
	public final void run() {
		List records;
		synchronized (model.lock) {
			// Copied so that later changes to the list don't affect this write, and so the lock is
			// held only briefly.
			records = new ArrayList(model.historical);
		}
		FileOutputStream out;
		try {
			// MODE_PRIVATE replaces any earlier file, so each save writes the whole history.
			out = model.context.openFileOutput(model.historyFile, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			// If the file can't be opened, the error is logged and nothing is written.
			Log.e(PlaylistModel.TAG, "Error writing historical record file: " + model.historyFile, e);
			return;
		}
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(out, null);
			// true marks the document as standalone in the XML declaration.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "historical-records");
			for (int i = 0; i < records.size(); i++) {
				ActivityTimeWeight record = (ActivityTimeWeight) records.get(i);
				serializer.startTag(null, "historical-record");
				// The activity is written in its flattened string form, which the load side reads
				// back from the same attribute.
				serializer.attribute(null, "activity", record.activity.flattenToString());
				serializer.attribute(null, "time", String.valueOf(record.time));
				// Numbers are written with String.valueOf, a form that Long.parseLong and
				// Float.parseFloat accept on load.
				serializer.attribute(null, "weight", String.valueOf(record.weight));
				serializer.endTag(null, "historical-record");
			}
			serializer.endTag(null, "historical-records");
			serializer.endDocument();
		} catch (IOException e) {
			Log.e(PlaylistModel.TAG, "Error writing historical record file: " + model.historyFile, e);
		} finally {
			try {
				// Once opened, the file is closed on every path, including after a serializer
				// error.
				out.close();
			} catch (IOException ignored) {
			}
		}
	}
}
