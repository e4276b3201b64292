/*
 * Reads the tags of an audio asset on a background thread with MediaMetadataRetriever and hands a
 * TrackInfo to the listener on the main thread, unless the task was cancelled. A failure gives
 * TrackInfo.empty() rather than null.
 */
package com.mivorio.dev27966.app213222;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TaskCallback
{
    private MetadataListener listener;

    public MetadataTask(MetadataListener p_listener)
    {
        listener = p_listener;
    }

    /**
     * Expects at least one descriptor and reads only the first. A null first descriptor gives
     * TrackInfo.empty().
     */
    private static TrackInfo readMetadata(AssetFileDescriptor... p_files)
    {
        if (p_files[0] != null)
        {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try
            {
                AssetFileDescriptor file = p_files[0];
                // The start offset and length limit reading to the asset's own slice of the file
                // that holds it.
                mmr.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());

                // Artist falls back to album artist when the artist tag is absent. Any other tag
                // that is missing is passed to the builder as null.
                return (new MediaInfoBuilder())
                    .setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist((mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)))
                    .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    // Because this is in finally, the retriever is released on both the success
                    // and failure paths, including after the return in try.
                    mmr.release();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return TrackInfo.empty();
    }

    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... p_args)
    {
        return readMetadata(p_args);
    }

    @Override
    protected final void onCancelled()
    {
        // Dropping the listener means no result reaches it after cancellation.
        listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo p_trackInfo)
    {
        // Both checks guard delivery, so a cancelled task never calls onMetadataLoaded.
        if (!isCancelled() && listener != null)
        {
            listener.onMetadataLoaded(p_trackInfo);
        }
    }
}
