/*
 * Applies the cache loader's result broadcasts to the owning AudioCacheService's loading state. A
 * broadcast is acted on only when its FILENAME extra equals the service's loadingFileName, so
 * results for a load that is no longer current are ignored. On a successful load the parcelled map
 * replaces the service's cache. Each handled outcome is rebroadcast before the loading flag and
 * name are cleared.
 */
package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zalmenix.ilissa.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String file = intent.getStringExtra("com.zalmenix.ilissa.extra.FILENAME");
			if (file != null && file.equals(this.service.loadingFileName)) {
				this.service.loadedFileName = file;
				// The parcelled map becomes the live cache object, so the listener is attached to
				// this new instance rather than to the one set up in onCreate.
				this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.zalmenix.ilissa.extra.AUDIO_CACHE");
				// A queued switch to the file just loaded is already satisfied, so it is cleared
				// to keep the saver receiver from loading it again.
				if (file.equals(this.service.pendingFileName)) {
					this.service.pendingFileName = "";
				}
				this.service.cache.setListener(new LoaderCacheListener(this));
				this.service.broadcastLoaded(file);
				this.service.loading = false;
				this.service.loadingFileName = "";
			}
		} else if ("com.zalmenix.ilissa.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String file = intent.getStringExtra("com.zalmenix.ilissa.extra.FILENAME");
			if (file != null && file.equals(this.service.loadingFileName)) {
				this.service.broadcastCancelled(file);
				this.service.loading = false;
				this.service.loadingFileName = "";
			}
		} else if ("com.zalmenix.ilissa.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String file = intent.getStringExtra("com.zalmenix.ilissa.extra.FILENAME");
			if (file != null && file.equals(this.service.loadingFileName)) {
				this.service.broadcastError();
				this.service.loading = false;
				this.service.loadingFileName = "";
			}
		}
	}
}
