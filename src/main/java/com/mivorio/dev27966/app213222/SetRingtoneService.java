/*
 * On the IntentService worker thread, takes a track from the intent and copies its sound into the
 * public folder for the requested type. It then adds the copy to MediaStore with that type's flag
 * and makes it the system default for the type. copySound opens either an asset under the folder
 * extra or a local path, getTypeDirectory maps the type to a folder, and addToMediaStore replaces
 * any earlier row for the same path. Success sends RINGTONE_SET; an IOException or
 * SecurityException sends ERROR with the exception's message.
 */
package com.mivorio.dev27966.app213222;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Makes a track the default ringtone, notification or alarm sound. The sound (an asset in the
 * playlist's source folder, or a file) is copied into the public folder for that type, added to
 * MediaStore marked as that type and set as its default. Answers RINGTONE_SET, or ERROR with
 * ERROR_MESSAGE when a step fails.
 */
public class SetRingtoneService extends IntentService {
	static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev27966.app213222.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev27966.app213222.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev27966.app213222.SetRingtoneService.RINGTONE_TYPE";
	static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev27966.app213222.SetRingtoneService.RINGTONE_SET";
	static final String BROADCAST_ERROR = "com.mivorio.dev27966.app213222.SetRingtoneService.ERROR";
	static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev27966.app213222.extra.ERROR_MESSAGE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// A missing type defaults to TYPE_RINGTONE. Any other unknown value lands in the Ringtones
		// folder through getTypeDirectory's default, but gets none of the IS_ flags set to true.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		try {
			if (item == null) {
				throw new IOException("No track to set");
			}
			File file = copySound(item, folder, type);
			Uri uri = addToMediaStore(file, item, type);
			// The steps must run in this order: the default can only point at a MediaStore row,
			// and the row can only describe a file that has been copied.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		} catch (IOException e) {
			broadcastError(e.getMessage());
			return;
		} catch (SecurityException e) {
			broadcastError(e.getMessage());
			return;
		}
		Intent i = new Intent(BROADCAST_RINGTONE_SET);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(i);
	}

	private void broadcastError(String message) {
		Intent i = new Intent(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(i);
	}

	/**
	 * Copies the item's sound into the public Ringtones, Notifications or Alarms folder, under the
	 * sound's own file name.
	 */
	private File copySound(AudioItem item, String folder, int type) throws IOException {
		String name = item.getUri();
		InputStream in;
		// An asset is looked up under the playlist's folder when one is given: folder "sounds" and
		// uri "bell.mp3" open "sounds/bell.mp3".
		if (item.isAsset()) {
			in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + name : name);
		} else {
			Uri uri = Uri.parse(name);
			// A uri with no scheme is used as a path as it stands, a file: URI gives its path, and
			// any other scheme, such as http, is refused.
			String path = uri.getScheme() == null ? name
					: "file".equals(uri.getScheme()) ? uri.getPath() : null;
			if (path == null) {
				throw new IOException("Not a local sound: " + name);
			}
			in = new FileInputStream(path);
		}
		try {
			File dir = Environment.getExternalStoragePublicDirectory(getTypeDirectory(type));
			// The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
			// below fails with an IOException.
			dir.mkdirs();
			// Only the last path segment names the copy, so "a/bell.mp3" and "b/bell.mp3" both
			// become bell.mp3 and overwrite each other.
			File file = new File(dir, new File(name).getName());
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
			// The copy is returned from inside the try blocks. The output stream is closed first,
			// then the input stream.
			return file;
		} finally {
			in.close();
		}
	}

	private static String getTypeDirectory(int type) {
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return Environment.DIRECTORY_NOTIFICATIONS;
			case RingtoneManager.TYPE_ALARM:
				return Environment.DIRECTORY_ALARMS;
			default:
				return Environment.DIRECTORY_RINGTONES;
		}
	}

	/**
	 * Adds the copied file to MediaStore as a sound of the given type, replacing any entry already
	 * there for the same file.
	 */
	private Uri addToMediaStore(File file, AudioItem item, int type) throws IOException {
		String path = file.getAbsolutePath();
		Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Removing any row for the same path first means setting the same sound again does not
		// leave two MediaStore rows.
		getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?",
				new String[] { path });

		String name = file.getName();
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle() != null ? item.getTitle() : name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		// For the three known types exactly one of these flags is true, and IS_MUSIC is false, so
		// the copy is not marked as music.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = getContentResolver().insert(contentUri, values);
		// A null from insert means no row was added; it becomes an IOException, which ends as an
		// ERROR broadcast.
		if (uri == null) {
			throw new IOException("MediaStore did not add " + path);
		}
		return uri;
	}
}
