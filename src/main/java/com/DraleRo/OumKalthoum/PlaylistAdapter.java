/*
 * Shows a Playlist in a list view. The row count and the items come straight from the playlist,
 * and each row's id is its position. setPlaylist swaps the playlist and notifies observers so the
 * list redraws. A null playlist shows no rows.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per playlist item, at the item's index, in the screen's row layout: the title in
 * android:id/text1 (bold for the current item) and the description in android:id/text2.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Activity activity;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Activity activity, Playlist playlist, int rowLayout) {
        this.activity = activity;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated with attachToRoot set to false because the list view adds the row itself. A
            // recycled row is reused as it is.
            row = activity.getLayoutInflater().inflate(rowLayout, parent, false);
        }
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        TextView description = (TextView) row.findViewById(android.R.id.text2);
        title.setText(item.getTitle());
        // Every row sets its typeface, so a recycled row that was bold for the old current item
        // goes back to normal.
        title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        description.setText(item.getDescription());
        return row;
    }
}
