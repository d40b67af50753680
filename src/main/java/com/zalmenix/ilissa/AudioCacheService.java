/*
 * Android service that owns the audio cache, persists it through separate loader and saver
 * services, and starts downloads and deletions of cached files. Requests arrive as start-command
 * actions or, from bound clients, through the AudioCache methods. Work goes to AudioCacheLoader,
 * AudioCacheSaver, FileDownloader and FileDeleteTask, and the first three report back through
 * receivers registered in onCreate. Those receivers write straight into this class's
 * package-private fields, so the flags, file names, pendingFileName and cache are state shared
 * with them. Switching cache files runs in order: save the current file, then load the pending
 * one.
 */
package com.zalmenix.ilissa;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
	AudioCacheListener listener;
	/**
	 * Name of the file whose save is in progress, or empty. saveCache skips a repeat request for
	 * it, and the saver receiver only accepts results that match it.
	 */
	String savingFileName;
	boolean saving;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	/**
	 * Same role as savingFileName, but for the load in progress; the loader receiver matches
	 * results against it.
	 */
	String loadingFileName;
	boolean loading;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	/**
	 * File whose contents are in cache. It stays empty until the first LOADED broadcast, and
	 * requestCache compares new requests with it.
	 */
	String loadedFileName = "";
	/**
	 * File to load once the current save ends; empty means nothing is queued.
	 */
	String pendingFileName = "";
	/**
	 * Starts as an empty map, is replaced by each loaded map, and becomes null in onDestroy, which
	 * is why the delegating methods check it.
	 */
	AudioCache cache = new AudioCacheMap();
	
	final void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.zalmenix.ilissa.AudioCache.broadcast.LOADED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.zalmenix.ilissa.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}
	
	private final Handler handler = new Handler();
	
	/**
	 * RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts from this app.
	 * Older versions only have the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}
	
	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.zalmenix.ilissa.AudioCache.broadcast.CANCELLED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.zalmenix.ilissa.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String file, String message) {
		Intent intent = new Intent();
		intent.setAction("com.zalmenix.ilissa.AudioCache.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.zalmenix.ilissa.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.zalmenix.ilissa.extra.FILE", file);
		this.sendBroadcast(intent);
	}
	
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.zalmenix.ilissa.AudioCache.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.zalmenix.ilissa.extra.FILE", "");
		this.sendBroadcast(intent);
	}
	
	/**
	 * The status is sent as its enum constant name string.
	 */
	final void broadcastStatusChange(String uri, CacheState status) {
		Intent intent = new Intent();
		intent.setAction("com.zalmenix.ilissa.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.zalmenix.ilissa.extra.STATUS", status.name());
		intent.putExtra("com.zalmenix.ilissa.extra.FILE", uri);
		this.sendBroadcast(intent);
	}
	
	/**
	 * Starts AudioCacheSaver with the whole cache parcelled into the intent. It needs a non-empty
	 * name and a non-null cache, and a repeat request for the file already being saved is dropped.
	 * A request for a different name replaces savingFileName, so the saver receiver then ignores
	 * results from the earlier save.
	 */
	private void saveCache(String fileName) {
		if (fileName != null && fileName.length() > 0 && this.cache != null) {
			if (!fileName.equals(this.savingFileName)) {
				Intent intent = new Intent(this, AudioCacheSaver.class);
				// cache must be an AudioCacheMap here; the cast selects the parcelable overload of
				// putExtra.
				intent.putExtra("com.zalmenix.ilissa.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
				intent.putExtra("com.zalmenix.ilissa.extra.FILENAME", fileName);
				// State is set before startService so the saver receiver can match the result
				// broadcast.
				this.saving = true;
				this.savingFileName = fileName;
				this.startService(intent);
			}
		}
	}
	
	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction("com.zalmenix.ilissa.AudioCache.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.zalmenix.ilissa.extra.FILE", file);
		this.sendBroadcast(intent);
	}
	
	final void sendDownloaded(String uri, String path, boolean autoPlay) {
		Intent intent = new Intent();
		intent.setAction("com.zalmenix.ilissa.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", uri);
		intent.putExtra("com.zalmenix.ilissa.extra.TO_PATH", path);
		intent.putExtra("com.zalmenix.ilissa.extra.AUTOPLAY", autoPlay);
		this.sendBroadcast(intent);
	}
	
	final void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.zalmenix.ilissa.AudioCache.broadcast.SAVED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.zalmenix.ilissa.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}
	
	final void broadcastDeleted(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.zalmenix.ilissa.AudioCache.broadcast.DELETED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", uri);
		intent.putExtra("com.zalmenix.ilissa.extra.TO_PATH", path);
		this.sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.zalmenix.ilissa.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", uri);
		intent.putExtra("com.zalmenix.ilissa.extra.TO_PATH", path);
		this.sendBroadcast(intent);
	}
	
	/**
	 * Each AudioCache method below delegates to cache. Once onDestroy has set it to null, they
	 * return a neutral default (empty item, empty string, false or NONE) or do nothing.
	 */
	@Override
	public final CacheItem getItem(String uri) {
		return (this.cache != null ? this.cache.getItem(uri) : CacheItem.empty());
	}
	
	@Override
	public final String getCachePath() {
		return (this.cache != null ? this.cache.getCachePath() : "");
	}
	
	@Override
	public final boolean containsItem(String uri) {
		return (this.cache != null ? this.cache.containsItem(uri) : false);
	}
	
	@Override
	public final void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void setProgress(String uri, int progress) {
		if (this.cache != null) {
			this.cache.setProgress(uri, progress);
		}
	}
	
	@Override
	public final void setProgressStatus(String uri, int progress, CacheState status) {
		if (this.cache != null) {
			this.cache.setProgressStatus(uri, progress, status);
		}
	}
	
	@Override
	public final boolean isCached(String uri) {
		return (this.cache != null ? this.cache.isCached(uri) : false);
	}
	
	@Override
	public final void setStatus(String uri, CacheState status) {
		if (this.cache != null) {
			this.cache.setStatus(uri, status);
		}
	}
	
	@Override
	public final CacheState getStatus(String uri) {
		return (this.cache != null ? this.cache.getStatus(uri) : CacheState.NONE);
	}
	
	@Override
	public final void setPath(String uri, String path) {
		if (this.cache != null) {
			this.cache.setPath(uri, path);
		}
	}
	
	@Override
	public final void setComplete(String uri, boolean complete) {
		if (this.cache != null) {
			this.cache.setComplete(uri, complete);
		}
	}
	
	@Override
	public final String getPath(String uri) {
		return (this.cache != null ? this.cache.getPath(uri) : "");
	}
	
	@Override
	public final String getTempPath(String uri) {
		return (this.cache != null ? this.cache.getTempPath(uri) : "");
	}
	
	@Override
	public final String createPath(String uri) {
		return (this.cache != null ? this.cache.createPath(uri) : "");
	}
	
	/**
	 * Starts AudioCacheLoader for fileName; the loader receiver later swaps in the map it returns.
	 * The call needs a non-empty name and a non-null cache, and a repeat request for the file
	 * already loading is ignored.
	 */
	final void loadCache(String fileName) {
		if (fileName != null && fileName.length() > 0 && this.cache != null) {
			if (!fileName.equals(this.loadingFileName)) {
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.zalmenix.ilissa.extra.FILENAME", fileName);
				this.loading = true;
				this.loadingFileName = fileName;
				this.startService(intent);
				// The queued request for this file is now running, so it is dropped to stop the
				// saver receiver from loading it a second time.
				if (fileName.equals(this.pendingFileName)) {
					this.pendingFileName = "";
				}
			}
		}
	}
	
	/**
	 * Entry point for switching caches. For example, with a.dat loaded, requestCache("b.dat")
	 * queues b.dat and saves a.dat; the saver receiver then loads b.dat, and the loader receiver
	 * makes it loadedFileName. With nothing loaded yet, the file is loaded at once. Asking for the
	 * loaded file only clears any queued switch.
	 */
	public final void requestCache(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (this.loadedFileName == null || this.loadedFileName.length() == 0) {
				this.loadCache(fileName);
			} else if (fileName.equals(this.loadedFileName) == false) {
				// save the current cache first; the pending file is loaded once saving ends
				this.pendingFileName = fileName;
				this.saveCache(this.loadedFileName);
			} else {
				this.pendingFileName = "";
			}
		}
	}
	
	/**
	 * Returns true when the file is already usable or a download was started. Returns false for a
	 * null cache, an empty URI or no network.
	 */
	public final boolean downloadFile(String uri, boolean overwrite, boolean autoPlay) {
		boolean retval = false;
		if (this.cache != null && uri != null && uri.length() > 0) {
			File file;
			// A cached entry is reused only if its file is still on disk. Otherwise, or when
			// overwrite is set, the code goes on to a fresh download.
			if (!overwrite && this.cache.isCached(uri)) {
				String path = this.cache.getPath(uri);
				file = new File(path);
				if (file.exists()) {
					this.cache.setStatus(uri, CacheState.READY);
					Intent cachedIntent = new Intent();
					cachedIntent.setAction("com.zalmenix.ilissa.AudioCache.broadcast.ALREADY_IN_CACHE");
					cachedIntent.addCategory("android.intent.category.DEFAULT");
					cachedIntent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", uri);
					cachedIntent.putExtra("com.zalmenix.ilissa.extra.TO_PATH", path);
					cachedIntent.putExtra("com.zalmenix.ilissa.extra.AUTOPLAY", autoPlay);
					this.sendBroadcast(cachedIntent);
					return true;
				}
			}
			if (NetworkState.isAvailable()) {
				this.cache.setStatus(uri, CacheState.QUEUED);
				file = new File(this.cache.getCachePath());
				file.mkdirs();
				String path = this.cache.createPath(uri);
				this.cache.setPath(uri, path);
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", uri);
				intent.putExtra("com.zalmenix.ilissa.extra.TO_PATH", this.cache.getPath(uri));
				intent.putExtra("com.zalmenix.ilissa.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.zalmenix.ilissa.extra.AUTOPLAY", autoPlay);
				intent.putExtra("com.zalmenix.ilissa.extra.OVERWRITE", false);
				ArrayList<String> list = new ArrayList<String>();
				list.add("text/html");
				intent.putStringArrayListExtra("com.zalmenix.ilissa.extra.UNACCEPTABLE_MIME_TYPES", list);
				this.startService(intent);
				return true;
			}
		}
		return retval;
	}
	
	public final void cancelDownload(String uri) {
		if (this.cache != null && uri != null && uri.length() > 0) {
			CacheState status = this.cache.getStatus(uri);
			// Only an item whose status is DOWNLOADING gets a cancel request; QUEUED and other
			// states are left as they are.
			if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
				Intent intent = new Intent("com.zalmenix.ilissa.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", uri);
				this.startService(intent);
			}
		}
	}
	
	/**
	 * Returns true whenever the network is available and the URI is cached, even if no file gets
	 * deleted. An existing file is removed in the background by FileDeleteTask, and its
	 * DeleteCallback receives the URI and path. A missing file is handled at once by marking the
	 * item incomplete and READY.
	 */
	public final boolean deleteFile(String uri) {
		boolean ret = false;
		if (this.cache != null && uri != null && uri.length() > 0) {
			if (NetworkState.isAvailable() && this.cache.isCached(uri)) {
				ret = true;
				String p = this.cache.getPath(uri);
				if (p != null && p.length() > 0) {
					File file = new File(p);
					if (file.exists()) {
						FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, uri, p));
						String[] paths = new String[1];
						paths[0] = p;
						task.execute(paths);
						return true;
					} else {
						this.cache.setComplete(uri, false);
						this.cache.setStatus(uri, CacheState.READY);
					}
				}
			}
		}
		return ret;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}
	
	@Override
	public void onCreate() {
		NetworkState.init(this);
		// A null cache or the EMPTY instance is replaced by a fresh map before the listener is
		// attached.
		if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
			this.cache = new AudioCacheMap();
		}
		this.cache.setListener(new ServiceCacheListener(this));
		if (this.downloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter("com.zalmenix.ilissa.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.zalmenix.ilissa.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("com.zalmenix.ilissa.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.zalmenix.ilissa.FileDownloader.broadcast.ERROR");
			// Every category on an intent must appear in the filter, so DEFAULT is added to match
			// broadcasts that carry it.
			downloaderFilter.addCategory("android.intent.category.DEFAULT");
			this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (this.downloaderReceiver != null) {
				this.registerAppReceiver(this.downloaderReceiver, downloaderFilter);
			}
		}
		// Each receiver is created and registered only once. Its flag and file name are reset
		// alongside, so a stale name cannot block new requests.
		if (this.saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.zalmenix.ilissa.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.zalmenix.ilissa.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.zalmenix.ilissa.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (this.saverReceiver != null) {
				this.registerAppReceiver(this.saverReceiver, filter);
				this.saving = false;
				this.savingFileName = "";
			}
		}
		if (this.loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.zalmenix.ilissa.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.zalmenix.ilissa.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.zalmenix.ilissa.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (this.loaderReceiver != null) {
				this.registerAppReceiver(this.loaderReceiver, filter);
				this.loading = false;
				this.loadingFileName = "";
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if (this.downloaderReceiver != null) {
			this.unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		if (this.saverReceiver != null) {
			this.unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.saving = false;
			this.savingFileName = "";
		}
		if (this.loaderReceiver != null) {
			this.unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFileName = "";
		}
		// The receivers are already unregistered, so this save's result is not observed here.
		// Because savingFileName was just cleared, an earlier save of the same file does not block
		// it. It must run before cache is nulled, since saveCache parcels the cache and skips a
		// null one.
		this.saveCache(this.loadedFileName);
		if (this.cache != null) {
			this.cache.setListener((AudioCacheListener)null);
		}
		this.cache = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// START and SET_ITEM are accepted but do nothing here beyond the service being started.
		if (action.equals("com.zalmenix.ilissa.AudioCache.action.START")) {
			
		} else if (action.equals("com.zalmenix.ilissa.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.zalmenix.ilissa.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				// A missing or empty name falls back to the default cache file, for both save and
				// load.
				fileName = "com.zalmenix.ilissa_cache.dat";
			}
			this.saveCache(fileName);
		} else if (action.equals("com.zalmenix.ilissa.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.zalmenix.ilissa.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.zalmenix.ilissa_cache.dat";
			}
			// This loads directly, without the save-first ordering that requestCache applies.
			this.loadCache(fileName);
		} else if (action.equals("com.zalmenix.ilissa.AudioCache.action.SET_ITEM")) {
			
		} else if (action.equals("com.zalmenix.ilissa.AudioCache.action.DOWNLOAD")) {
			String uri = intent.getStringExtra("com.zalmenix.ilissa.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.zalmenix.ilissa.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra("com.zalmenix.ilissa.extra.AUTOPLAY", false);
			this.downloadFile(uri, overwrite, autoPlay);
		} else if (action.equals("com.zalmenix.ilissa.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.zalmenix.ilissa.extra.FROM_URI");
			this.deleteFile(uri);
		}
		// START_NOT_STICKY: after killing the service, the system does not recreate it unless new
		// start intents are pending.
		return START_NOT_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}
}
