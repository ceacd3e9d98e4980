/*
 * Runnable that, when run, hands its stored activity to the tracker's handleStopped, so that call
 * can be deferred as a task.
 */
package com.bribetra.sdk.nativead;

import android.app.Activity;

final class ActivityStopRunnable implements Runnable {

	final ActivityTracker owner;

	final Activity activity;

	ActivityStopRunnable(ActivityTracker owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void run() {
		owner.handleStopped(this.activity);
	}
}
