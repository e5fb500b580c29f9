/*
 * Reads an audio asset's tags off the main thread. The task is executed with an
 * AssetFileDescriptor; doInBackground passes it to extractMetadata, and onPostExecute hands the
 * resulting TrackInfo to the listener unless the task was cancelled. A null descriptor or a failed
 * read yields TrackInfo.empty() instead of an error.
 */
package com.DraleRo.OumKalthoum;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataExtractTask extends AsyncTask  implements TrackInfoTask {

	public MetadataExtractTask(OnMetadataLoadedListener input) {
		listener = input;
	}

	private static TrackInfo extractMetadata(AssetFileDescriptor ... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// A null descriptor skips reading and falls through to TrackInfo.empty().
		if (params[0] != null) {
			try {
				retriever.setDataSource(params[0].getFileDescriptor(), params[0].getStartOffset(), params[0].getLength());
				// The artist falls back to the album-artist tag when the artist tag is missing;
				// the other fields pass through as read and may be null.
				return new TrackInfoBuilder()
				.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
				.artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
				.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
				.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
				.build();
			} catch (IllegalArgumentException e) {
				// IllegalArgumentException is caught before its superclass RuntimeException.
				// Either way the trace is printed and the method falls through to the empty
				// TrackInfo.
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				try {
					// This runs after both success and failure, so the retriever is released even
					// when reading the tags threw.
					retriever.release();
				} catch (IOException e) {
					// Since API 29 release() may throw; the tags are already read.
					e.printStackTrace();
				}
			}
		}
		return TrackInfo.empty();
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// Only the first argument is used, and it must be an AssetFileDescriptor or the cast
		// fails.
		return extractMetadata((AssetFileDescriptor) params[0]);
	}

	@Override
	protected final void onCancelled() {
		// Clearing the listener makes the check in onPostExecute fail, so a cancelled task never
		// reports a result.
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		TrackInfo metadata = (TrackInfo) result;
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(metadata);
		}
	}

	private OnMetadataLoadedListener listener;
}
