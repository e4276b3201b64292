/*
 * Shows one fixed playlist of audio tracks and drives a bound AudioService, plus an
 * AudioCacheService for downloads and cached progress. onCreate either builds the playlist from
 * resource arrays or, when it is expandable, asks Audio20577_PlaylistManager to load a saved copy;
 * the manager answers by broadcast, and the playlist receiver then installs the result and pushes
 * it to the service with syncServicePlaylist. onStart binds the audio service and registers three
 * receivers, and onStop saves, unbinds and unregisters them, so the two must stay paired. Shuffle
 * and repeat choices live in shared preferences and are applied to both the activity's list and
 * the service. The track info dialog runs an async lookup whose results sit in fields that survive
 * recreation through the saved instance state.
 */
package com.mivorio.dev27966.app213222;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio20577 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means not yet resolved; onCreate fills it from ActivityNavigation, and it selects the
	 * navigation entry and supplies the fallback share title.
	 */
	int navigationIndex = -1;
	private View trackInfoView;
	/**
	 * The list shown on screen. It is compared with the service's playlist by isSameAs to decide
	 * whether the controls reflect live playback, and the playlist receiver replaces it as a
	 * whole.
	 */
	Playlist playlist;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Null until the service connection supplies it and again after onDestroy, so nearly every use
	 * checks it first.
	 */
	AudioService audioService;
	/**
	 * When non-null, cache requests are direct calls; when null, they are sent as intents to
	 * AudioCacheService instead.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	ServiceBinder mCacheBinder;
	boolean blinkState = false;
	private boolean playlistExpandable;
	private ImageView backgroundImage;
	private MenuItem refreshItem;
	private PlayerType sourceType = PlayerType.STREAM;

	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; they only need to be
	 * distinct.
	 */
	private static final int ABOUT_DIALOG = 0;
	static final int TRACK_INFO_DIALOG = 2;
	static final int GETTING_TRACK_INFO_DIALOG = 3;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is inflated into the stub. setInflatedId(NO_ID) keeps the inflated
		// view's own id, and the stub is hidden if inflation yields nothing.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(android.view.View.NO_ID);
			View v = controlsStub.inflate();
			if (v == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}
		// The buttons are cached in fields; updatePlayPauseButtons reuses them and retries the
		// lookup if it failed here.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton b = (ImageButton) findViewById(R.id.prev);
		if (b != null) {
			b.setOnClickListener(this);
		}
		b = (ImageButton) findViewById(R.id.next);
		if (b != null) {
			b.setOnClickListener(this);
		}
		// The shuffle and repeat boxes send taps to onClick, which toggles or cycles the modes.
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		if (navigationIndex == -1) {
			navigationIndex = ActivityNavigation.getActivityIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityNavigation.configureHomeButton(actionBar, false);
			ActivityNavigation.setupNavigationList(actionBar, navigationIndex);
		}

	    ListView lv = getListView();
	    // A long press on a row opens the menu built in onCreateContextMenu.
	    registerForContextMenu(lv);

	    backgroundImage = (ImageView) findViewById(R.id.background_image);
	    if (backgroundImage != null) {
	    	backgroundImage.setImageResource(R.drawable.audio20577_background_image);
	    }
	    
	    // Restore previous state
	    boolean getInfo = false;
	    // After recreation, the track info fields and flags come back. A saved GettingTrackInfo
	    // item means a lookup was pending, which getInfo records.
	    if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			getInfo = trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// setTrackTitle also writes the text back into statusText.
				setTrackTitle(statusText);
			}
			startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    
	    // While the manager is busy, its broadcast will deliver the playlist, so nothing is loaded
	    // or built here.
	    if (!Audio20577_PlaylistManager.isLoading(this)) {
	        // Update expandable info.
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio20577_track_types, R.array.Audio20577_track_files);
			// An expandable playlist comes from the manager later, through PLAYLIST_LOADED.
			// Otherwise it is built right away from the resource arrays.
			if (playlistExpandable) {
				needRefreshAction = true;
				// We need to load the playlist now.
				long maxAgeMillis = !showingTrackInfo && !getInfo ? 
						// Normal startup: a copy up to one day old is accepted.
						AlarmManager.INTERVAL_DAY :
						// Restoring track info: load without an age limit.
						0L;
				// With showingTrackInfo and getInfo both false, the limit is 86,400,000 ms (one
				// day); if either is true, 0 is passed.
				loadPlaylist(maxAgeMillis);
			} else {
				// Create the playlist.
				playlist = new PlaylistBuilder(this)
                    .setId("Audio20577/playlist_213222_27966_20577")
					.setTrackResources(this,
						R.array.Audio20577_track_files,
						R.array.Audio20577_track_titles,
						R.array.Audio20577_track_descriptions,
						R.array.Audio20577_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityClassName(getClass().getName())
                    .build();
			    // populateList also restores the scroll position saved by savePlaylistState.
			    populateList(lv);
			}
	    }
	    else {
	    	// The playlist is loading/expanding/saving in the background.
	    	if (savedInstanceState == null) {
	            // Update expandable info.
    	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio20577_track_types, R.array.Audio20577_track_files);
	            // Without a saved state, the refresh action is offered exactly when the playlist
	            // is expandable; onCreateOptionsMenu reads this flag.
	            needRefreshAction = playlistExpandable;
	    	}
	    	
	    	if (Audio20577_PlaylistManager.isExpanding(this)) {
	    		// The spinner starts now, or is deferred through startProgressWhenActionReady
	    		// until the menu exists.
	    		showRefreshProgress();
	    	}
	    }
	    
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
		LifecycleHelper.onCreate(this);

		StartupHelper.onActivityCreated(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // Menu item ids carry the list position rather than the playlist index;
	    // onContextItemSelected adds listOffset back the same way.
	    int listIndex = info.position + listOffset;
	    // An invalid index leaves the menu with no entries at all.
	    if (playlist != null && playlist.isValidIndex(listIndex)) {
		    AudioItem item = playlist.getItem(listIndex);
		    if (item != null) {
		    	menu.setHeaderTitle(item.getTitle());
			    menu.add(
			    		CONTEXTGROUP_TRACKINFO,
			    		info.position,
			    		0,
			    		R.string.audio_context_menu_track_info);
		    }
		    else {
			    menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
		    
		    // Each option is gated by its flag, and the same flag is checked again when the item
		    // is selected.
		    if (ringtoneEnabled) {
			    menu.add(
			    		CONTEXTGROUP_RINGTONE,
			    		info.position,
			    		0,
			    		R.string.audio_context_menu_ringtone);
		    }
		    if (notificationEnabled) {
			    menu.add(
			    		CONTEXTGROUP_NOTIFICATION_SOUND,
			    		info.position,
			    		0,
			    		R.string.audio_context_menu_notification_sound);
		    }
		    if (alarmEnabled) {
			    menu.add(
			    		CONTEXTGROUP_ALARM_SOUND,
			    		info.position,
			    		0,
			    		R.string.audio_context_menu_alarm_sound);
		    }
		    if (shareEnabled) {
			    menu.add(
			    		CONTEXTGROUP_SHARE,
			    		info.position,
			    		0,
			    		R.string.audio_context_menu_share);
		    }
	    }
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
	    int index = item.getItemId();
	    // Position-based items have ids of 0 or more; an id of -1 goes straight to the superclass.
	    if (index != -1) {
	    	// These options have to do with the selected playlist item.
	    	index += listOffset;
		    switch (item.getGroupId()) {
		        case CONTEXTGROUP_RINGTONE:
		        	if (ringtoneEnabled) {
		        		startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
		        	}
		            break;
		        case CONTEXTGROUP_NOTIFICATION_SOUND:
		        	if (notificationEnabled) {
		        		startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
		        	}
		            break;
		        case CONTEXTGROUP_ALARM_SOUND:
		        	if (alarmEnabled) {
		        		startSetRingtone(index, RingtoneManager.TYPE_ALARM);
		        	}
		            break;
		        case CONTEXTGROUP_SHARE:
		        	if (shareEnabled) {
				        Intent sendIntent = null;
					    if (playlist != null) {
					    	AudioItem ai = playlist.getItem(index);
						    if (ai != null) {
					    		String message = buildNowPlayingText(ai);
					    		// buildNowPlayingText returns "" only when the item has neither a
					    		// title nor a URI, and then the screen title is shared instead.
					    		if (message.length() == 0) {
					    			String title = ActivityNavigation.getActivityTitle(this, navigationIndex);
							    	message = getString(R.string.listening_to) + " " + title;
					    		}
					            sendIntent = new Intent(Intent.ACTION_SEND);
					            sendIntent.setType("text/plain");
					            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
						    }
						    else {
							    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						    }
					    }
					    else {
						    Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					    }
					    
					    // No share sheet opens when the playlist or item was missing; a toast has
					    // already told the user.
					    if (sendIntent != null) {
				            startActivity(sendIntent);
					    }
		        	}
		            break;
		        case CONTEXTGROUP_TRACKINFO:
				    if (playlist != null) {
			            AudioItem ai = playlist.getItem(index);
					    if (ai != null) {
					    	ai.getTrackType().isLiveStream();
			    			// The lookup starts in onPrepareDialog for GETTING_TRACK_INFO_DIALOG,
			    			// which reads trackInfoItem, so the item must be set before
			    			// showDialog.
			    			trackInfoItem = ai;
			                showDialog(GETTING_TRACK_INFO_DIALOG);
					    }
				    }
		            break;
		        case CONTEXTGROUP_DOWNLOAD:
				    if (playlist != null) {
			            AudioItem ai = playlist.getItem(index);
					    if (ai != null) {
					    	if (ai.isDownloadable()) {
						    	// Only downloadable, non-live items are fetched. In the intent
						    	// fallback the AUTOPLAY extra is true here and false for a
						    	// background download.
						    	boolean stream = ai.getTrackType().isLiveStream();
						    	if (!stream) {
						    		// With the cache service bound the call is direct; otherwise
						    		// an intent is sent, and startService also starts the service
						    		// if it is not running.
						    		if (audioCacheService != null) {
								    	audioCacheService.download(ai.getUri(), false, true);
						    		}
						    		else {
								    	Intent i = new Intent(
											"com.mivorio.dev27966.app213222.AudioCache.action.DOWNLOAD",
								    		null,
								    		this,
								    		AudioCacheService.class);
									    i.putExtra("com.mivorio.dev27966.app213222.extra.FROM_URI", ai.getUri());
									    i.putExtra("com.mivorio.dev27966.app213222.extra.AUTOPLAY", true);
									    startService(i);
						    		}
						    	}
					    	}
					    }
				    }
		            break;
		        case CONTEXTGROUP_BACKGROUND_DOWNLOAD:
				    if (playlist != null) {
			            AudioItem ai = playlist.getItem(index);
					    if (ai != null) {
					    	if (ai.isDownloadable()) {
						    	boolean stream = ai.getTrackType().isLiveStream();
						    	if (!stream) {
						    		if (audioCacheService != null) {
								    	audioCacheService.download(ai.getUri(), false, false);
						    		}
						    		else {
								    	Intent i = new Intent(
											"com.mivorio.dev27966.app213222.AudioCache.action.DOWNLOAD",
								    		null,
								    		this,
								    		AudioCacheService.class);
									    i.putExtra("com.mivorio.dev27966.app213222.extra.FROM_URI", ai.getUri());
									    i.putExtra("com.mivorio.dev27966.app213222.extra.AUTOPLAY", false);
									    startService(i);
						    		}
						    	}
					    	}
					    }
				    }
		            break;
		        case CONTEXTGROUP_CANCEL_DOWNLOAD:
					// Cancelling needs the bound cache service; there is no intent fallback.
					if (playlist != null && audioCacheService != null) {
				        AudioItem ai = playlist.getItem(index);
						if (ai != null) {
							audioCacheService.cancelDownload(ai.getUri());
						}
					}
				    break;
		        case CONTEXTGROUP_PLAY:
		        	// Play and queue both start the item at once through playTrack.
		        	playTrack(index);
		        	break;
		        case CONTEXTGROUP_QUEUE:
		        	playTrack(index);
		        	break;
		        case CONTEXTGROUP_PAUSE:
		        	if (audioService != null && playlist != null) {
		        		Playlist svcList = audioService.getPlaylist();
		        		// Pause acts only when the chosen row is the current track of the list the
		        		// service is playing.
		        		if (playlist.isSameAs(svcList) && playlist.isCurrentIndex(index)) {
		        			audioService.notifyPlaylistChanged();
		        			audioService.setStopRequested(false);
		        			Intent intent = new Intent(
		        					audioService.getPauseAction(),
		        					null,
		        					this,
		        					audioService.getClass());
		        			startService(intent);
		        		}
		        	}
				    break;
		        case CONTEXTGROUP_STOP:
		        	if (audioService != null && playlist != null) {
		        		Playlist svcList = audioService.getPlaylist();
		        		// Stop uses the same guard as pause: same list, and the chosen row is the
		        		// current one.
		        		if (playlist.isSameAs(svcList) && playlist.isCurrentIndex(index)) {
		        			audioService.notifyPlaylistChanged();
		        			audioService.setStopRequested(false);
		        			Intent intent = new Intent(
		        					audioService.getStopAction(),
		        					null,
		        					this,
		        					audioService.getClass());
		        			startService(intent);
		        		}
		        	}
				    break;
		        case CONTEXTGROUP_MARK_AS_PLAYED:
		        	if (audioService != null && playlist != null) {
			    		boolean needUpdate = false;
		        		Playlist svcList = audioService.getPlaylist();
			        	// Marking as played sets the item's stored cache progress to 0. If the
			        	// item is the one playing, the service also seeks to the start; the list
			        	// redraws only when something changed.
			        	if (playlist.isSameAs(svcList) && playlist.isCurrentIndex(index)) {
			        		// The item is on the service list.
			        		needUpdate = true;
			        		audioService.notifyPlaylistChanged();
			    			audioService.setStopRequested(false);
			    			audioService.seekTo(0);
			            	if (audioCacheService != null) {
			            		// Mark it as played.
			                	String uid = playlist.getItemKey(index);
						    	audioCacheService.setProgress(uid, 0);
			            	}
			        	}
			        	else {
			            	if (audioCacheService != null) {
			            		// Mark it as played.
			                	String uid = playlist.getItemKey(index);
						    	audioCacheService.setProgress(uid, 0);
				    			needUpdate = true;
			            	}
			        	}
			        	
			        	if (needUpdate) {
			                BaseAdapter ba = (BaseAdapter) getListAdapter();
		                    if (ba != null) {
		                    	ba.notifyDataSetChanged();
		                    }
			        	}
		        	}
		        	break;
		        case CONTEXTGROUP_DELETE_LOCAL_FILE:
			        if (playlist != null) {
			            AudioItem ai = playlist.getItem(index);
					    if (ai != null) {
							// Deleting the local copy goes direct through the bound cache service,
							// or else by a DELETE intent carrying the item URI.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(ai.getUri());
							}
							else {
								Intent i = new Intent(
									"com.mivorio.dev27966.app213222.AudioCache.action.DELETE",
									null,
									this,
									AudioCacheService.class);
								i.putExtra("com.mivorio.dev27966.app213222.extra.FROM_URI", ai.getUri());
								startService(i);
							}
					    }
			        }
				    break;
		        default:
					handled = super.onContextItemSelected(item);
					break;
		    }
	    }
	    else {
	    	handled = super.onContextItemSelected(item);
	    }
	    return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TRACK_INFO_DIALOG:
    		// The inflated view is kept in trackInfoView so updateTrackInfoViews and
    		// onSaveInstanceState can reach its children.
    		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(R.string.ok, new DialogClickListener(this))
                .setOnCancelListener(new DialogCancelListener(this))
                .create();
			break;
		case GETTING_TRACK_INFO_DIALOG:
			// This indeterminate spinner shows while the lookup runs; cancelling it goes to
			// CancelInfoListener.
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
    		pd.setOnCancelListener(new CancelInfoListener(this));
			break;
		case ABOUT_DIALOG:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// Add the customized menu.
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The provider's intent is built when the menu is created, so its text reflects the track
		// playing at that moment.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
		        ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
		        provider.setShareHistoryFileName("share_history.xml");
		        Intent shareIntent = buildShareIntent();
		        provider.setShareIntent(shareIntent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
			
		// Add the default menu items.
		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshItem is kept only when the refresh action exists, and a spinner request made
		// before the menu existed is honored here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
			
		return super.onCreateOptionsMenu(menu);
	}
	
	private Intent buildShareIntent() {
        String message = "";
	    // The share text comes first from the service's current track, then from the playlist's
	    // current item, then from a generic line with the screen title. For example, now-playing
	    // text "Song A" on an item that allows its URI gives the listening-to text, "Song A", a
	    // space and then the URI.
	    if (audioService != null && audioService.hasCurrentTrack()) {
	    	String text = audioService.getNowPlayingText();
	    	// The no-track placeholder is never shared as if it were a title.
	    	if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))){
		    	message = getString(R.string.listening_to) + " " + text;
	    	}
        	AudioItem ai = audioService.getCurrentItem();
    		if (ai != null) {
    			if (ai.includeUriInShare()) {
    				if (message.length() > 0) {
    					message = message + " ";
    				}
    				message = message + ai.getUri();
    			}
	    	}
	    }
	    else if (playlist != null) {
        	// -1 means the playlist has no current track.
        	if (playlist.getCurrentIndex() != -1) {
        		message = buildNowPlayingText(playlist.getCurrentItem());
        	}
	    }
		if (message.length() == 0) {
			String title = ActivityNavigation.getActivityTitle(this, navigationIndex);
			message = getString(R.string.listening_to) + " " + title;
    	}
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
    	return sendIntent;
	}
	
	private void setPlaylistMode(PlayOrder playlistMode, String message) {
		// The local list is reshuffled every time shuffle is chosen.
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist svcList = audioService == null ? null : audioService.getPlaylist();
		if (svcList != null) {
			svcList.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The service's list is reshuffled only when its order differs from the activity's
				// list, so a list already shuffled above is not shuffled a second time.
				boolean needReinit = true;
				if (playlist != null) {
					needReinit = !svcList.hasSameOrder(playlist);
				}
				if (needReinit) {
					// Re-initialize it with shuffle.
					svcList.shuffle();
				}
			}
		}

		updateShuffleIndicator(playlistMode);
		// The mode name goes to the AudioActivity preferences that getPlaylistMode reads back;
		// commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev27966.app213222.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String message) {
    	// Unlike play order, repeat is set on the service itself and not on its playlist.
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev27966.app213222.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
    	if (message != null && message.length() > 0) {
        	showToast(message);
    	}
	}
	
	/**
	 * One Toast is reused, so rapid mode taps replace its text instead of queueing new toasts.
	 */
	private Toast toast = null;
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
    			toast.setText(message);
				toast.show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// Clean up background task.
        // The track info callbacks hold this activity, so the running task is cancelled before the
        // activity goes away.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
		// The item, the service reference and the background drawables are released with the
		// activity.
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// Only indexes of 0 or more start playback.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		// The shuffle items leave handled false, so the call also reaches ActivityNavigation and
		// the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items act only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = audioService;
				// isPlayingCurrentPlaylist runs first, so svc is known to be non-null before it is
				// dereferenced.
				if (isPlayingCurrentPlaylist() && playlist.indexOf(svc.getCurrentItem()) != -1) {
					getListView().setSelection(playlist.indexOf(svc.getCurrentItem()));
					handled = true;
					break;
				}
			}
			// Reached when the service is not playing this list or its current item is not in it.
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			// Remember the current scroll position.
			savePlaylistState();
			// Re-expand the playlist.
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		}
		// Items not handled here go on to navigation handling and then to the superclass.
		return handled || ActivityNavigation.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.pauseSession();
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position, playback state and current index are saved each time the screen
		// leaves the front.
		savePlaylistState();
		// Reset on each pause; onRetainNonConfigurationInstance sets it again for a configuration
		// change.
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// TRACK_INFO_DIALOG refreshes its views on every showing; GETTING_TRACK_INFO_DIALOG starts
		// the lookup for trackInfoItem.
		if (id == TRACK_INFO_DIALOG) {
			updateTrackInfoViews();
		}
		else if (id == GETTING_TRACK_INFO_DIALOG) {
	        AudioItem ai = trackInfoItem;
	        if (ai != null) {
	        	// Live streams are queried by URI with StreamInfoTask and other items go through
	        	// metadata tasks. Each task is kept in trackInfoTask so onDestroy can cancel it.
	        	boolean stream = ai.getTrackType().isLiveStream();
	        	if (stream) {
	        		trackInfoItem = ai;
	        		StreamInfoCallback callback =
	        			new StreamInfoCallback(this, ai);
	        		StreamInfoTask task = new StreamInfoTask(callback);
	        		trackInfoTask = task;
	    	        task.execute(new String[]{ ai.getUri() });
	        	}
	        	else {
	        		trackInfoItem = ai;
	        		TrackInfoCallback callback =
	        			new TrackInfoCallback(this, ai);
	        		// An asset is opened through the AssetManager, with the playlist's source
	        		// folder prefixed when set. For example, folder "music" and URI "a.mp3" open
	        		// "music/a.mp3".
	        		if (ai.isAsset()) {
	            		MetadataTask task = new MetadataTask(callback);
	        	        trackInfoTask = task;
	        	        try {
	        	        	String filename = ai.getUri();
	                    	String sourceFolder = playlist.getSourceFolder();
	                    	// playlist is used here without a null check.
	                    	if (sourceFolder != null && !"".equals(sourceFolder)) {
	                    		filename = sourceFolder + "/" + filename;
	                    	}
	        		    	// For an asset, we have to pass the FileDescriptor
	        			    AssetFileDescriptor afd = getAssets().openFd(filename);
	        			    task.execute(new AssetFileDescriptor[] { afd });
	        		    } catch (IOException e) {
	        		        e.printStackTrace();
	        		        trackInfoTask = null;
	        		        trackInfoItem = null;
	        		        if (handler != null) {
	        	        		handler.post(
	        	        			new ShowTrackInfoRunnable(
	        	        				this,
	        	        				ai));
	        		        }
	        		    }
	        		}
	            	else {
	            		MetadataLoadTask task = new MetadataLoadTask(callback);
	        	        trackInfoTask = task;
	        	        task.execute(new String[]{ ai.getUri() });
	            	}
    	        }
	        }
	        else {
		        // With no item to look up, an error runnable is posted; it runs on the handler's
		        // looper after this method returns.
		        if (handler != null) {
	    			handler.post(
	    				new TrackInfoErrorRunnable(this));
		        }
	        }
		}
	}

	/**
	 * Closes the track info dialog that still shows an earlier result, if there is one.
	 */
	final void dismissTrackInfo() {
		removeDialog(TRACK_INFO_DIALOG);
	}

	/**
	 * The lookup is over: the task and its item are dropped, so a later save does not restart it.
	 */
	final void clearTrackInfoTask() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/**
	 * Copies the track info fields into the dialog's views. onPrepareDialog runs it on every showing.
	 */
	final void updateTrackInfoViews() {
    		// Nothing is filled in unless info was requested and the dialog view exists.
    		if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                	// The title always shows, falling back to the no-title text. Every other field
                	// hides its heading, divider line and text when it is empty.
                	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                		tv.setText(trackInfoTitle);
                	}
                	else {
                		tv.setText(getString(R.string.no_title));
                	}
                }
                // The heading, line and text of one field are shown or hidden together.
                View ah = trackInfoView.findViewById(R.id.artist_heading);
    			View al = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    				if (ah != null) {
    					ah.setVisibility(View.VISIBLE);
    				}
    				if (al != null) {
    					al.setVisibility(View.VISIBLE);
    				}
                	if (tv != null) {
                		tv.setText(trackInfoArtist);
                		tv.setVisibility(View.VISIBLE);
                	}
                }
                else {
    				if (ah != null) {
    					ah.setVisibility(View.GONE);
    				}
    				if (al != null) {
    					al.setVisibility(View.GONE);
    				}
                	if (tv != null) {
                		tv.setVisibility(View.GONE);
                	}
                }
                ah = trackInfoView.findViewById(R.id.album_heading);
      			al = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
      				if (ah != null) {
      					ah.setVisibility(View.VISIBLE);
      				}
      				if (al != null) {
      					al.setVisibility(View.VISIBLE);
      				}
                	if (tv != null) {
                		tv.setText(trackInfoAlbum);
                		tv.setVisibility(View.VISIBLE);
                	}
                }
                else {
      				if (ah != null) {
      					ah.setVisibility(View.GONE);
      				}
      				if (al != null) {
      					al.setVisibility(View.GONE);
      				}
                	if (tv != null) {
                		tv.setVisibility(View.GONE);
                	}
                }
                ah = trackInfoView.findViewById(R.id.year_heading);
      			al = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
      				if (ah != null) {
      					ah.setVisibility(View.VISIBLE);
      				}
      				if (al != null) {
      					al.setVisibility(View.VISIBLE);
      				}
                	if (tv != null) {
                		tv.setText(trackInfoYear);
                		tv.setVisibility(View.VISIBLE);
                	}
                }
                else {
      				if (ah != null) {
      					ah.setVisibility(View.GONE);
      				}
      				if (al != null) {
      					al.setVisibility(View.GONE);
      				}
                	if (tv != null) {
                		tv.setVisibility(View.GONE);
                	}
                }
                ah = trackInfoView.findViewById(R.id.shoutcast_heading);
      			al = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
      				if (ah != null) {
      					ah.setVisibility(View.VISIBLE);
      				}
      				if (al != null) {
      					al.setVisibility(View.VISIBLE);
      				}
                	if (tv != null) {
                		tv.setText(trackInfoShoutcast);
                		tv.setVisibility(View.VISIBLE);
                	}
                }
                else {
      				if (ah != null) {
      					ah.setVisibility(View.GONE);
      				}
      				if (al != null) {
      					al.setVisibility(View.GONE);
      				}
                	if (tv != null) {
                		tv.setVisibility(View.GONE);
                	}
                }
                ah = trackInfoView.findViewById(R.id.description_heading);
      			al = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
      				if (ah != null) {
      					ah.setVisibility(View.VISIBLE);
      				}
      				if (al != null) {
      					al.setVisibility(View.VISIBLE);
      				}
                	if (tv != null) {
                		tv.setText(trackInfoDescription);
                		tv.setVisibility(View.VISIBLE);
                		ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                		if (sv != null) {
                			// The scroll to the saved offset is posted to run later, not done
                			// right after the text is set.
                			sv.post(new ScrollToRunnable(this, sv));
                		}
                	}
                }
                else {
      				if (ah != null) {
      					ah.setVisibility(View.GONE);
      				}
      				if (al != null) {
      					al.setVisibility(View.GONE);
      				}
                	if (tv != null) {
                		tv.setVisibility(View.GONE);
                	}
                }
    		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.id.shuffle_mode);
		if (mi != null) {
			SubMenu subMenu = mi.getSubMenu();
			if (subMenu != null) {
				PlayOrder shuffle = getPlaylistMode();
				// The item for the stored mode is checked each time the menu opens.
				int id = shuffle == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				mi = subMenu.findItem(id);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}
		mi = menu.findItem(R.id.repeat_mode);
		if (mi != null) {
			SubMenu subMenu = mi.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeat = getRepeatMode();
				int id;
				// Any value other than ONE_TRACK or ALL_TRACKS checks the off item.
				switch (repeat) {
					case OFF:
					default:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
				}
				mi = subMenu.findItem(id);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LifecycleHelper.restartSession();
		// On return, only an expandable playlist checks the manager's stored status. Any status
		// other than EXPANDED or SAVED leaves the current list as it is.
		if (playlistExpandable) {
			PlaylistStatus status = Audio20577_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// We have expanded, but have not saved the playlist to disk.
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				// The playlist has expanded, and been saved, in the background.
				loadPlaylist(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	/**
	 * Carries the list scroll state from onRestoreInstanceState to onResume, where it is applied
	 * once and cleared.
	 */
	private Parcelable listState;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	private boolean retainingInstance;
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// A pending lookup item is saved so onCreate can detect it and set getInfo.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll offset is written only while the info dialog shows; otherwise the key
		// is absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityNavigation.selectNavigationItem(getSupportActionBar(), navigationIndex);
    	sourceType = PodcastPreferences.getPlayerType(this);
	    // serviceBinding blocks a second bind while one is pending.
	    if (!serviceConnected && !serviceBinding) {
	    	serviceBinding = true;
			Intent intent =
				new Intent(
					"com.mivorio.dev27966.app213222.audio.action.START",
					null,
					this,
					AudioService.class);
		    // Player type 0 is the same value onClick sends with play.
		    intent.putExtra("com.mivorio.dev27966.app213222.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	    }
	    // Each receiver is created and registered once per start; these null checks pair with the
	    // unregister-and-null steps in onStop.
	    if (audioServiceReceiver == null) {
	        // Create our IntentFilter and add the actions that we are going to
	        // watch for.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev27966.app213222.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev27966.app213222.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev27966.app213222.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev27966.app213222.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev27966.app213222.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        // Create the receiver.
	        audioServiceReceiver = new Audio20577$AudioServiceReceiver(this);

	        // Register it.
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
	    }
	    if (setRingtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev27966.app213222.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev27966.app213222.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio20577$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	        	registerReceiver(setRingtoneReceiver, filter);
	        }
	    }
	    if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio20577$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, filter);
	        }
	    }
	    
	    // If audioService is still null here, updateProgress only disables the seek bar.
	    updateProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless a save is already running.
		if (playlistExpandable && !Audio20577_PlaylistManager.isSaving(this)) {
        	// Save the playlist
        	savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	    // A bind that is still pending is undone too, since serviceBinding counts.
	    if (serviceConnected || serviceBinding) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
	    }
	    if (audioServiceReceiver != null) {
	    	unregisterReceiver(audioServiceReceiver);
	    	audioServiceReceiver = null;
	    }
	    if (setRingtoneReceiver != null) {
	    	unregisterReceiver(setRingtoneReceiver);
	    	setRingtoneReceiver = null;
	    }
	    if (playlistManagerReceiver != null) {
	    	unregisterReceiver(playlistManagerReceiver);
	    	playlistManagerReceiver = null;
	    }
		// The cached views are dropped so they are looked up again after a restart;
		// hideRefreshProgress also clears the deferred spinner flag.
		trackTitleView = null;
	    seekBar = null;
	    hideRefreshProgress();
	    LifecycleHelper.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * statusText is saved with the instance state and checked by the receiver's Stopped branch.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	final void updateProgress() {
		// The seek bar is looked up again on every call. It is enabled only while the service
		// plays this list, with its max set to the track duration.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					// A null trackTitleView, after onStop or playTrack, marks the title as stale,
					// so it is refreshed from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getPosition();
					// -1 from the service means no known position, so the bar and label go to
					// zero.
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(
							TimeFormatter.format(progress));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime(
							"0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(
							TimeFormatter.format(duration));
					}
					else {
						setTotalTime(
							"0:00");
					}
					// The refresh chain ends on its own once the service no longer reports
					// playing.
					if (audioService.isPlaying()) {
						// Schedule another update in one second.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					// The service is not playing.
					seekBar.setProgress(0);
				}
		        // A new listener is attached on each refresh so that seek drags are reported to
		        // this activity.
		        seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
		        updatePlayPauseButtons(audioService.isPlaying());
			}
			else { 
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * maxAgeMillis limits how old the saved JSON may be. The manager replies with PLAYLIST_LOADED,
	 * or with PLAYLIST_NOT_LOADED, which the receiver answers by expanding.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.action.LOAD",
				null,
				this,
				Audio20577_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME", "Audio20577_playlist.json");
        intent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
	}
		
	/**
	 * The whole playlist is sent as a parcelable extra, under the same file name that loadPlaylist
	 * reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.action.SAVE",
				null,
				this,
				Audio20577_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME", "Audio20577_playlist.json");
        intent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
	}

	/**
	 * The refresh item may not exist yet; the flag then defers the spinner until
	 * onCreateOptionsMenu finds it.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		}
		else {
			startProgressWhenActionReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}

	/**
	 * True only when both objects are set and the service's list isSameAs this one; controls and
	 * receivers use it to ignore playback of other lists.
	 */
	final boolean isPlayingCurrentPlaylist() {
		// Are we playing the playlist that this activity is displaying?
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * True while the cache holds a downloaded file for the URI; CacheSyncTaskAlt clears the cached
	 * flag of items for which this is false.
	 */
	final boolean shouldCache(String uri) {
		// A null service or an empty URI gives false without touching the file system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * The cache service is gone, so cache requests go by intent again until it is bound anew.
	 */
	final void handleCacheServiceDisconnected() {
		audioCacheService = null;
	}

	/**
	 * Hands the given playlist to the service, keeping the service's current track
	 * selected when the service is playing a similar list.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service or a new list, nothing happens.
		if (audioService != null && newPlaylist != null) {
			Playlist svcList = audioService.getPlaylist();
			if (svcList != null) {
				// Comparison state is reset before isIdentical is called.
				Playlist.resetComparison();
				// A service list identical to the old activity list is simply replaced. A list
				// that is not isSameAs the new one is left untouched, with an early return.
				// Otherwise the service's current track is looked up in the new list, first by
				// item and then by URI.
				if (!svcList.isIdentical(playlist)) {
					if (!svcList.isSameAs(newPlaylist)) {
						return;
					}
					int current = svcList.getCurrentIndex();
					// The service's index is trusted only if its item there still matches the
					// service's current item.
					if (current == -1 || !AudioItem.isSame(svcList.getItem(current), audioService.getCurrentItem())) {
						// Find the service's current item in the new list.
						AudioItem ai = audioService.getCurrentItem();
						if (ai != null) {
							current = newPlaylist.indexOf(ai);
							if (current == -1) {
								current = newPlaylist.indexOfUri(ai.getUri());
							}
						}
						else {
							current = -1;
						}
					}
					// If no match was found (-1), the new list keeps its own current index.
					if (newPlaylist.isValidIndex(current)) {
						newPlaylist.setCurrentIndex(current);
					}
				}
				// Synchronize the playlist with service.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Update the service playlist itself.
			audioService.setPlaylist(newPlaylist);
			// The service gets the new list even when it had none before.
			audioService.notifyPlaylistChanged();
		}
	}
	
	/**
	 * The stored preference wins. Enum.valueOf never returns null, so the playlist and service
	 * fallbacks run only when getSharedPreferences returns null. A stored name that matches no
	 * constant makes valueOf throw.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev27966.app213222.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode =
				PlayOrder.valueOf(
					prefs.getString(
						"PLAYLIST_MODE",
						PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			}
			else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Same lookup as getPlaylistMode, for REPEAT_MODE with OFF as the default.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev27966.app213222.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode =
				RepeatMode.valueOf(
					prefs.getString(
						"REPEAT_MODE",
						RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * A bare playlist carrying only id, modes and class name is sent with the resource array ids.
	 * The manager fills it and saves it, then broadcasts PLAYLIST_EXPANDED, whose handler hides
	 * the spinner started here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev27966.app213222.Audio20577.PlaylistManager.action.EXPAND",
				null,
				this,
				Audio20577_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
	    	.setId("Audio20577/playlist_213222_27966_20577")
	    	.setExpandMode(ExpandMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
	    	.setActivityClassName(getClass().getName())
	    	.build();
		if (playlist != null) {
	        intent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILES_RES_ID", R.array.Audio20577_track_files);
            intent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio20577_track_titles);
            intent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio20577_track_descriptions);
            intent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio20577_track_types);
	        intent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME", "Audio20577_playlist.json");
	        intent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        
	        showRefreshProgress();
		}
		else {
	        Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
	        // Display basic list.
		    populateList(getListView());
		}
	}
	
	private void savePlaylistState() {
		// The first visible row and its pixel offset let populateList restore the exact scroll
		// with setSelectionFromTop; an empty list gives a top of 0.
		int index = getListView().getFirstVisiblePosition();
		// Get the top of the first visible entry.
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Playback state and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString(
						"playerState",
						playlist.getPlaybackState().name());
					editor.putInt(
						"currentTrack",
						playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Builds the listening-to text, the title, then "(Album, Artist, Year)" leaving out empty
	 * parts, and the parentheses are dropped when all three are empty. The URI follows if the item
	 * allows it. For example, title "T", no album, artist "A" and year "1999" give the
	 * listening-to text followed by "T (A, 1999)". Without a title the URI stands in, and a null
	 * item gives "".
	 */
	private String buildNowPlayingText(AudioItem ai) {
	    String message = "";
	    if (ai != null) {
	    	String listeningTo = getString(R.string.listening_to);
	    	String title = ai.getTitle();
	    	if (title != null && title.length() > 0) {
	    		message = listeningTo + " " + title;
	    		String album = ai.getAlbum();
	    		String artist = ai.getArtist();
	    		String year = ai.getYear();
	    		boolean hasAlbum = album != null && album.length() > 0;
	    		boolean hasArtist = artist != null && artist.length() > 0;
	    		boolean hasYear = year != null && year.length() > 0;
	    		if (hasAlbum || hasArtist || hasYear) {
	    			message += " (";
		    		if (hasAlbum) {
		    			message += album;
		    			if (hasArtist) {
		    				message += ", " + artist;
		    			}
		    			if (hasYear) {
		    				message += ", " + year;
		    			}
		    		}
		    		else if (hasArtist) {
		    			message += artist;
		    			if (hasYear) {
		    				message += ", " + year;
		    			}
		    		}
		    		else if (hasYear) {
		    			message += year;
		    		}
		    		message += ")";
	    		}
	    		if (ai.includeUriInShare()) {
	    			if (message.length() > 0) {
	    				message += " ";
	    			}
	    			message += ai.getUri();
	    		}
	    	}
	    	else {
	    		String file = ai.getUri();
	    		if (file != null && file.length() > 0) {
	    			message = listeningTo + " " + ai.getUri();
	    		}
	    	}
	    }
	    return message;
	}

	/**
	 * Added to list positions to get playlist indexes in the click and menu handlers.
	 */
	private int listOffset;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	
	/**
	 * Group ids set in onCreateContextMenu and dispatched in onContextItemSelected; they only need
	 * to be distinct.
	 */
	private static final int CONTEXTGROUP_RINGTONE = 1;
	private static final int CONTEXTGROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXTGROUP_ALARM_SOUND = 3;
	private static final int CONTEXTGROUP_SHARE = 4;
	private static final int CONTEXTGROUP_TRACKINFO = 6;
	private static final int CONTEXTGROUP_DOWNLOAD = 11;
	private static final int CONTEXTGROUP_BACKGROUND_DOWNLOAD = 12;
	private static final int CONTEXTGROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXTGROUP_QUEUE = 14;
	private static final int CONTEXTGROUP_PLAY = 15;
	private static final int CONTEXTGROUP_PAUSE = 16;
	private static final int CONTEXTGROUP_STOP = 17;
	private static final int CONTEXTGROUP_MARK_AS_PLAYED = 18;
	private static final int CONTEXTGROUP_DELETE_LOCAL_FILE = 19;

	// Some properties for the track info dialog.
	// - Did the user request track info?
	boolean showingTrackInfo = false;
	// - What AudioItem are we getting info for?
	AudioItem trackInfoItem;
	// - What is the most recent title retrieved?
	String trackInfoTitle;
	/**
	 * The latest values from the track info lookup, shown by updateTrackInfoViews and saved across
	 * recreation.
	 */
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	// - What is the async task that retrieves the track info?
	TrackInfoTask trackInfoTask;
	// - What is the current scroll position of the dialog content?
	int trackInfoScrollY;

	/**
	 * True when a spinner was requested before the refresh menu item existed.
	 */
	private boolean startProgressWhenActionReady;
	private boolean needRefreshAction;
	String statusText;
	/**
	 * Switches for the context menu entries and the share action.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	private Audio20577$PlaylistManagerReceiver playlistManagerReceiver;
    
	private Audio20577$AudioServiceReceiver audioServiceReceiver;

	private Audio20577$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Created while the activity is built, so posted runnables run on that thread's looper.
     */
    private final Handler handler = new Handler();
	
	private ServiceConnection audioConnection = new AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	/**
	 * serviceConnected marks a finished bind and serviceBinding a requested one. onStart binds
	 * only when both are false, and onStop unbinds when either is true.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
    
	/**
     * Handles clicks on the player controls and the mode indicators.
     */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.play:
					// Play hands this playlist to the service and starts at its current index, or
					// at 0 when there is no playlist.
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
						Intent startIntent =
							new Intent(
								audioService.getPlayAction(),
								null,
								this,
								audioService.getClass());
						int index = 0;
						if (playlist != null) {
							index = playlist.getCurrentIndex();
						}
						startIntent.putExtra(
							"com.mivorio.dev27966.app213222.extra.TRACK_INDEX",
							index);
						startIntent.putExtra(
							"com.mivorio.dev27966.app213222.extra.PLAYER_TYPE",
							0);
						startService(startIntent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						Intent pauseIntent =
							new Intent(
									audioService.getPauseAction(),
									null,
									this,
									audioService.getClass());
								startService(pauseIntent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						Intent stopIntent =
							new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass());
						startService(stopIntent);
					}
					break;
				case R.id.prev:
					// When the service plays this list, prev and next go to the service; otherwise
					// they only move the local current index and redraw the rows.
					if (isPlayingCurrentPlaylist()) {
						Intent prevIntent =
							new Intent(
								audioService.getRewindAction(),
								null,
								this,
								audioService.getClass());
						startService(prevIntent);
					}
					else {
						if (playlist != null) {
							playlist.moveToPrevious();
	                		BaseAdapter ba = (BaseAdapter) getListAdapter();
		                    if (ba != null) ba.notifyDataSetChanged();
						}
						else {
		        		    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
		        	break;
				case R.id.next:
					if (isPlayingCurrentPlaylist()) {
						Intent nextIntent =
							new Intent(
								audioService.getSkipAction(),
								null,
								this,
								audioService.getClass());
						startService(nextIntent);
					}
					else {
						if (playlist != null) {
							playlist.moveToNext(TrackAdvance.MANUAL);
		                	BaseAdapter ba = (BaseAdapter) getListAdapter();
		                    if (ba != null) ba.notifyDataSetChanged();
						}
						else {
		        		    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
		        	break;
				case R.id.indicator_shuffle_box:
					// The shuffle box toggles between sequential and shuffle, and the repeat box
					// cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
					PlayOrder currentMode = getPlaylistMode();
					if (currentMode == PlayOrder.SEQUENTIAL) {
						// Switch to shuffle
						setPlaylistMode(PlayOrder.SHUFFLE, "Shuffle is on.");
					}
					else {
						// Switch back to linear (sequential)
						setPlaylistMode(PlayOrder.SEQUENTIAL, "Shuffle is off.");
					}
					break;
				case R.id.indicator_repeat_box:
		    		RepeatMode repeatMode = getRepeatMode();
		    		switch (repeatMode) {
		    			case OFF:
		    				setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
		    				break;
		    			case ONE_TRACK:
		    				setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
		    				break;
		    			case ALL_TRACKS:
		    				setRepeatMode(RepeatMode.OFF, "Repeat is off.");
		    				break;
		    			default:
		    				break;
		    		}
					break;
			}
		}
	}
	
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when playing and when the service holds this list; the two buttons
		// always get opposite visibility.
		boolean showPause = isPlaying && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The paused look that a Paused broadcast also gives: the play button shows and the current
	 * time blinks.
	 */
	final void showPausedState() {
		updatePlayPauseButtons(false);
		blinkTimer.start();
	}

	/**
	 * Logs the bound service's playback state.
	 */
	final void logState() {
		Log.d("Audio20577", "Playback state: " + audioService.getState());
	}

	/**
	 * Makes the current time blink while paused; the receivers start and stop it.
	 */
	PositionTimer blinkTimer = new PositionTimer(new TimeBlinkRunnable(this));

	/**
	 * Posted by updateProgress for its one-second refresh.
	 */
	Runnable progressRunnable = new ProgressUpdater(this);
	
	private void startSetRingtone(int index, int type) {
	    // The checks run in order: external storage mounted, playlist present, valid item, not a
	    // live stream, and a phone radio for ringtones only. A missing TelephonyManager counts as
	    // a phone being present.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		    if (playlist != null) {
		    	AudioItem ai = null;
		    	if (playlist.isValidIndex(index)) {
		    		ai = playlist.getItem(index);
		    	}
			    if (ai != null) {
			    	if (ai.getTrackType().isLiveStream()) {
				        Toast.makeText(
		        			this,
		        			getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
		        			Toast.LENGTH_LONG)
		        			.show();
			    	}
			    	else {
					    // Make sure that we only set ringtone when we have a telephone connection
					    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					    boolean telephoneAvailable =
					    	manager == null ?
					    		// Assume phone exists
					    		true :
					    		manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
					    if (!telephoneAvailable && type == RingtoneManager.TYPE_RINGTONE) {
					    	Toast.makeText(
					    		this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG)
								.show();
					    }
					    else {
						    // SetRingtoneService receives the item, the playlist's source folder
						    // and the RingtoneManager type.
						    Intent i =
						        new Intent(
						            this,
						            SetRingtoneService.class);
						    i.putExtra(
						        "com.mivorio.dev27966.app213222.SetRingtoneService.AUDIO_ITEM",
						        ai);
						    i.putExtra(
						        "com.mivorio.dev27966.app213222.SetRingtoneService.AUDIO_FOLDER",
						        playlist.getSourceFolder());
						    i.putExtra(
						        "com.mivorio.dev27966.app213222.SetRingtoneService.RINGTONE_TYPE",
						        type);
						    startService(i);
					    }
			    	}
			    }
			    else {
			        Toast.makeText(
			        	this,
			            R.string.error_could_not_get_selected_item,
			            Toast.LENGTH_LONG)
			            .show();
			    }
		    }
		    else {
		        Toast.makeText(
		        	this,
		            R.string.error_no_attached_playlist,
		            Toast.LENGTH_LONG)
		            .show();
		    }
	    }
	    else {
	        Toast.makeText(
	        	this,
	            getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
	            Toast.LENGTH_LONG)
	            .show();
	    }
	}
	
	/**
	 * The current index is set first; playback then starts only if the adapter has a row at that
	 * index and the service is bound.
	 */
	private void playTrack(int index) {
	    if (playlist != null) {
	    	playlist.setCurrentIndex(index);
	    }
	    
	    AudioItem item = (AudioItem) getListAdapter().getItem(index);
	    
	    if (item != null && audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.notifyPlaylistChanged();
    		
			audioService.setStopRequested(false);
  			Intent intent = new Intent(
				audioService.getPlayAction(),
				null,
		        this,
		        audioService.getClass());
		    
		    intent.putExtra("com.mivorio.dev27966.app213222.extra.TRACK_INDEX", index);
		    
		    startService(intent);

		    // Makes updateProgress refresh the track title.
			trackTitleView = null;
		    
			// If the service is not connected yet, the play intent is also used to bind, and
			// serviceBinding marks the pending bind.
			if (!serviceConnected) {
				// Bind to the service.
				serviceBinding = true;
		        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateProgress();
			}
	    }
	}

	/**
	 * Only the three RingtoneManager types are valid; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name; 
	}
	
	/**
	 * The adapter is created once and then pointed at each new list, so a list replaced after load
	 * or expansion keeps the same adapter.
	 */
	final void populateList(ListView lv) {
		if (lv != null) {
			ListAdapter adapter = getListAdapter();
	        if (adapter == null) {
	            setListAdapter(new PlaylistAdapter(
					this,
	                playlist,
	                R.layout.audio_list_row_audio20577));
	        }
	        else {
	        	PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
	        	if (pa != null) {
	        		pa.setPlaylist(playlist);
	        	}
	        }
		    
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
			    // Restores the position saved by savePlaylistState, defaulting to the top of the
			    // list.
			    int index = prefs.getInt("listIndex", 0);
			    int top = prefs.getInt("listTop", 0);
			    getListView().setSelectionFromTop(index, top);
	        }
		}
	}
	
	void updateShuffleIndicator(PlayOrder order) {
		ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);
		if (v != null) {
			// Any order other than SHUFFLE shows the shuffle-off icon.
			switch (order) {
				case SEQUENTIAL:
					v.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					v.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					v.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
		if (v != null) {
			// Any mode other than ONE_TRACK or ALL_TRACKS shows the repeat-off icon.
			switch (mode) {
				case ONE_TRACK:
					v.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					v.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				case OFF:
					v.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				default:
					v.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	boolean serviceSeeking;

	private CacheSyncTaskAlt loadTask;
}
