/*
 * Mirrors the file downloader's broadcasts into the owning service's cache and relays the relevant
 * ones as AudioCache broadcasts. Each branch acts only when FROM_URI is non-empty and already
 * present in the cache, so broadcasts for unknown URIs leave the cache untouched. DOWNLOADING and
 * DOWNLOADED are forwarded to listeners. CANCELLED only updates the item's status, and ERROR
 * updates it and then sends an error broadcast.
 */
package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zalmenix.ilissa.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.zalmenix.ilissa.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && this.service.cache.containsItem(uri)) {
				String path = intent.getStringExtra("com.zalmenix.ilissa.extra.TO_PATH");
				this.service.cache.setStatus(uri, CacheState.DOWNLOADING);
				this.service.broadcastDownloading(uri, path);
			}
		}
		// The actions are distinct, so for any one intent at most one of the standalone
		// DOWNLOADING check and this chain does anything.
		if ("com.zalmenix.ilissa.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String uri = intent.getStringExtra("com.zalmenix.ilissa.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && this.service.cache.containsItem(uri)) {
				String path = intent.getStringExtra("com.zalmenix.ilissa.extra.TO_PATH");
				this.service.cache.setComplete(uri, true);
				this.service.cache.setStatus(uri, CacheState.DOWNLOADED);
				// AUTOPLAY is carried from the downloader's broadcast into the service's
				// DOWNLOADED broadcast and defaults to false when absent.
				boolean autoPlay = intent.getBooleanExtra("com.zalmenix.ilissa.extra.AUTOPLAY", false);
				this.service.sendDownloaded(uri, path, autoPlay);
			}
		} else if ("com.zalmenix.ilissa.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.zalmenix.ilissa.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && this.service.cache.containsItem(uri)) {
				this.service.cache.setStatus(uri, CacheState.CANCELLED);
			}
		} else if ("com.zalmenix.ilissa.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.zalmenix.ilissa.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && this.service.cache.containsItem(uri)) {
				this.service.cache.setStatus(uri, CacheState.ERROR);
				String errormsg = intent.getStringExtra("com.zalmenix.ilissa.extra.ERROR_MESSAGE");
				// A non-empty message is sent through broadcastFileError, which puts it in the
				// FILE extra. Otherwise a generic error with an empty FILE is sent.
				if (errormsg != null && errormsg.length() > 0) {
					this.service.broadcastFileError(errormsg);
				} else {
					this.service.broadcastError();
				}
			}
		}
	}
	
}
