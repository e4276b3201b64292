/*
 * Adapts a Playlist to one list row per track and reuses recycled rows through a TrackRowViews
 * holder kept in the view tag. setPlaylist swaps the data and redraws; a change to the current
 * track shows only after notifyDataSetChanged.
 */
package com.mivorio.dev27966.app213222;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each (title and description), with the current track in
 * bold. The playlist may be null: the list is then empty.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayoutResId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (playlist == null) ? 0 : playlist.getCount();
	}

	@Override
	public Object getItem(int position) {
		return (playlist == null) ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not stay with its track when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TrackRowViews views;
		// Only a new row is inflated and has its views looked up; a recycled row reuses the holder
		// from its tag. Every row layout passed in therefore needs title, subtitle and icon views.
		if (row == null) {
			row = inflater.inflate(rowLayoutResId, parent, false);
			views = new TrackRowViews();
			views.titleView = (TextView) row.findViewById(R.id.title);
			views.subtitleView = (TextView) row.findViewById(R.id.subtitle);
			views.iconView = (ImageView) row.findViewById(R.id.icon);
			row.setTag(views);
		} else {
			views = (TrackRowViews) row.getTag();
		}
		// The list asks only for positions below getCount, which is 0 for a null playlist, so
		// playlist is non-null here.
		AudioItem item = playlist.getItem(position);
		boolean current = playlist.isCurrentIndex(position);
		views.titleView.setText(item.getTitle());
		views.titleView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		views.subtitleView.setText(item.getDescription());
		// INVISIBLE rather than GONE keeps the icon's space, so a row keeps the same layout
		// whether or not it is current.
		views.iconView.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
