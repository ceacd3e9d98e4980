/*
 * Runnable that records one activity as started in its ActivityTracker when run.
 */
package com.bribetra.sdk.nativead;

import android.app.Activity;

/**
 * Defers handleStarted for one activity so it can run later as a Runnable.
 */
final class ActivityStartRunnable implements Runnable {

	final ActivityTracker owner;

	final Activity activity;

	ActivityStartRunnable(ActivityTracker owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void run() {
		owner.handleStarted(this.activity);
	}
}
