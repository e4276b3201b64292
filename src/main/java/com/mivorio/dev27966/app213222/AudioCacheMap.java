/*
 * Keeps an insertion-ordered map from download URI to CacheItem, guarded by the object's monitor.
 * Getters answer defaults for an unlisted URI ("" for text, NONE for state, a fresh empty item),
 * while every setter goes through item() and so creates the entry on first use. Status setters
 * change the entry under the lock and then call the listener after releasing it. The same six
 * fields are written and read in the same order by two pairs of methods: writeTo/readFrom use a
 * versioned binary stream, and writeToParcel/CREATOR use a Parcel.
 */
package com.mivorio.dev27966.app213222;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache listing: one CacheItem per download URI. Setters add the item when it is not
 * listed yet, and every status set is passed to the listener. The listing travels in intents as a
 * Parcelable and is stored by AudioCacheSaver; the listener goes with neither.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	/** Shared empty listing; AudioCacheService never attaches a listener to it. */
	static final AudioCacheMap emptyCache = new AudioCacheMap();

	/**
	 * Written first by writeTo and checked first by readFrom, which rejects any other value, so a
	 * change to the record layout needs a new number here.
	 */
	private static final int FILE_VERSION = 1;

	/**
	 * The insertion order of the map fixes the order of entries in both writeTo and writeToParcel,
	 * and read-back rebuilds that same order. Shared access happens only inside synchronized
	 * members; readFrom and createFromParcel fill a new map that no other thread can see yet.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	/**
	 * Not guarded by the lock; notifyStatus reads it once into a local so that the null check and
	 * the call see the same listener.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
		super();
	}

	private CacheItem item(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			item.alias = URLUtil.guessFileName(fromUri, null, null);
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public synchronized boolean containsItem(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public synchronized boolean isCached(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item != null && item.exists;
	}

	@Override
	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// emptyItem builds a new object on every call, so a caller that changes the returned item
		// touches neither the listing nor other callers.
		return item != null ? item : CacheItem.emptyItem();
	}

	@Override
	public synchronized CacheState getStatus(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item != null ? item.state : CacheState.NONE;
	}

	@Override
	public synchronized String getPath(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item != null ? item.path : "";
	}

	@Override
	public synchronized String getAlias(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item != null ? item.alias : "";
	}

	@Override
	public synchronized void setProgress(String fromUri, int progress) {
		item(fromUri).progress = progress;
	}

	@Override
	public void setProgressAndStatus(String fromUri, int progress, CacheState status) {
		synchronized (this) {
			CacheItem item = item(fromUri);
			item.progress = progress;
			item.state = status;
		}
		// Called after the synchronized block ends, so a listener that calls back into this map
		// does not run while the monitor is held; by then another thread may already have set a
		// newer status.
		notifyStatus(fromUri, status);
	}

	@Override
	public void setStatus(String fromUri, CacheState status) {
		synchronized (this) {
			item(fromUri).state = status;
		}
		notifyStatus(fromUri, status);
	}

	private void notifyStatus(String fromUri, CacheState status) {
		CacheListener l = listener;
		if (l != null) {
			l.onStatusChanged(fromUri, status);
		}
	}

	@Override
	public synchronized void setFilePath(String fromUri, String filePath) {
		// Null is stored as "", because writeTo passes path to writeUTF, which does not accept
		// null.
		item(fromUri).path = filePath != null ? filePath : "";
	}

	@Override
	public synchronized void setExists(String fromUri, boolean exists) {
		item(fromUri).exists = exists;
	}

	/**
	 * The app's folder on external storage; CacheSettings.isStorageAvailable says whether it can
	 * be used.
	 */
	@Override
	public String getCacheDirPath() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev27966.app213222/cache").getPath();
	}

	/**
	 * The file name guessed from the URI, prefixed with the URI's hash so that two URIs ending in
	 * the same name get different files.
	 */
	@Override
	public String createPath(String fromUri) {
		// The hash is printed as unsigned hex, so a hash of 0x1a2b gives "1a2b_song.mp3", and a
		// negative hash gives eight digits. The method reads no listing state and so takes no
		// lock.
		String name = Integer.toHexString(fromUri.hashCode()) + "_"
				+ URLUtil.guessFileName(fromUri, null, null);
		return new File(getCacheDirPath(), name).getPath();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * Writes the listing for AudioCacheSaver.
	 */
	synchronized void writeTo(DataOutputStream out) throws IOException {
		// Record layout: version, count, then for each entry the key, path, alias, progress, state
		// name and exists flag. readFrom must read in exactly this order.
		out.writeInt(FILE_VERSION);
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.alias);
			out.writeInt(item.progress);
			// The state is stored by its enum name, so renaming a CacheState constant makes
			// listings stored earlier fail in readFrom.
			out.writeUTF(item.state.name());
			out.writeBoolean(item.exists);
		}
	}

	/**
	 * Reads a listing written by writeTo, for AudioCacheLoader.
	 */
	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		// An early end of the stream or a bad version throws IOException, so no partly read
		// listing is ever returned.
		int version = in.readInt();
		if (version != FILE_VERSION) {
			throw new IOException("Unknown cache listing version " + version);
		}
		// The map is built fresh with no listener and is returned unshared, which is why the puts
		// below take no lock.
		AudioCacheMap map = new AudioCacheMap();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String fromUri = in.readUTF();
			CacheItem item = new CacheItem();
			item.path = in.readUTF();
			item.alias = in.readUTF();
			item.progress = in.readInt();
			try {
				item.state = CacheState.valueOf(in.readUTF());
			} catch (IllegalArgumentException e) {
				// An unknown state name turns into an IOException, so callers handle a damaged
				// listing through a single exception type.
				throw new IOException("Unknown cache state", e);
			}
			item.exists = in.readBoolean();
			map.items.put(fromUri, item);
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		// Same field order as writeTo, but using Parcel encodings: exists is written as 1 or 0 and
		// read back as true for any value other than zero.
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			dest.writeString(e.getKey());
			dest.writeString(item.path);
			dest.writeString(item.alias);
			dest.writeInt(item.progress);
			dest.writeString(item.state.name());
			dest.writeInt(item.exists ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			AudioCacheMap map = new AudioCacheMap();
			int count = source.readInt();
			for (int i = 0; i < count; i++) {
				String fromUri = source.readString();
				CacheItem item = new CacheItem();
				item.path = source.readString();
				item.alias = source.readString();
				item.progress = source.readInt();
				item.state = CacheState.valueOf(source.readString());
				item.exists = source.readInt() != 0;
				map.items.put(fromUri, item);
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
