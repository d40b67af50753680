/*
 * Applies the cache saver's result broadcasts to the owning AudioCacheService's saving state,
 * counting only broadcasts whose FILENAME matches savingFileName. The saved, cancelled and error
 * outcomes are handled the same way apart from which broadcast is relayed. Each clears the saving
 * flag and name, then loads the file that requestCache queued in pendingFileName, if any. So
 * switching from a.dat to b.dat saves a.dat first and loads b.dat once that save ends, whether it
 * succeeded or not.
 */
package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zalmenix.ilissa.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String file = intent.getStringExtra("com.zalmenix.ilissa.extra.FILENAME");
			if (file != null && file.equals(this.service.savingFileName)) {
				this.service.broadcastSaved(file);
				this.service.saving = false;
				this.service.savingFileName = "";
				// The pending load starts only after savingFileName is cleared. pendingFileName is
				// reset afterwards even when loadCache has already cleared it.
				if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
					this.service.loadCache(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		} else if ("com.zalmenix.ilissa.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String file = intent.getStringExtra("com.zalmenix.ilissa.extra.FILENAME");
			if (file != null && file.equals(this.service.savingFileName)) {
				this.service.broadcastCancelled(file);
				this.service.saving = false;
				this.service.savingFileName = "";
				if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
					this.service.loadCache(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		} else if ("com.zalmenix.ilissa.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String file = intent.getStringExtra("com.zalmenix.ilissa.extra.FILENAME");
			if (file != null && file.equals(this.service.savingFileName)) {
				this.service.broadcastError();
				this.service.saving = false;
				this.service.savingFileName = "";
				if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
					this.service.loadCache(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		}
	}
}
