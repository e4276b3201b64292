/*
 * Reads the tag metadata of one path or URL in the background and delivers it to a listener.
 * doInBackground hands its parameters to loadMetadata, which uses only the first one. It returns
 * an empty TrackInfo when that parameter is null or empty or when extraction throws. onPostExecute
 * passes the result on unless the task was cancelled, and cancelling also drops the listener.
 */
package com.mivorio.dev27966.app213222;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements TaskCallback {
	private MetadataListener listener;

	public MetadataLoadTask(MetadataListener pMetadataListener) {
		this.listener = pMetadataListener;
	}

	private static TrackInfo loadMetadata(String ... urls) {
		// At least one argument is required, because element 0 is read without a length check.
		if (urls[0] != null && urls[0].length() > 0) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(urls[0]);
				// Falls back to the album artist when no track artist is present
				return new MediaInfoBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
								? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
								: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
						.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
						.build();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				try {
					// Runs on success and on failure alike; an IOException from release is only
					// logged.
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return TrackInfo.empty();
	}

	@Override
	protected final void onPostExecute(Object result) {
		TrackInfo info = (TrackInfo) result;
		if (!isCancelled() && this.listener != null) {
			this.listener.onMetadataLoaded(info);
		}
	}

	@Override
	protected final void onCancelled() {
		this.listener = null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The parameter array must itself be a String[], or the cast throws.
		return loadMetadata((String[]) params);
	}
}
