package com.bribetra.sdk.nativead;

import android.app.Activity;

import java.util.concurrent.Callable;

/**
 * Wraps isStarted for one activity as a Callable and returns its result.
 */
final class ActivityCallable implements Callable {

	final ActivityTracker owner;

	final Activity activity;

	ActivityCallable(ActivityTracker owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final Object call() {
		return owner.isStarted(this.activity);
	}
}
