package us.garnera.gamebooster.ram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

import us.garnera.gamebooster.ram.classes.AppListLoader;

// splash activity loads the app-list, then opens
// the main activity once the splash timer is done.
public class PreMainActivity extends Activity {

	private PreMainActivity activityRef;

	// time to show slash screen on load
	private CountDownTimer splashTimer;
	private double progressValue, progressMax;

	@Override
	public void onBackPressed() {
		// Cancelling stops openMainActivity from opening the main screen after the user has left.
		splashTimer.cancel();
		super.onBackPressed();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {

		super.onCreate( savedInstanceState);

		// init stuff
		setContentView( R.layout.activity_splash);

		final TextView progressText = findViewById( R.id.tv_progress);
		final ProgressBar progressBar = findViewById( R.id.pb_progress);

		activityRef = this;

		// wait a second for the splash
		// stimulation to be showing.
		splashTimer = new PreMainCountDownTimer( this,
				1000, 500L);

		// let's load the apps
		final AppListLoader loader = new AppListLoader(
				this,
				null
		);

		// raw progress string message and publish progress data
		loader.setOnPublish(s -> {
			// The message format is "label-value-max". For example, "Apps-3-12" shows "Apps" at
			// 25%. A label containing '-' would shift the numbers.
			if ( s == null || s.isEmpty() ) return;
			final String [] tokens = s.split( "-");
			// Parsed on the loader's thread, and the percentage worked out there too, so a later
			// message can't change it before the UI thread shows it.
			progressValue = Double.parseDouble( tokens[ 1]);
			progressMax = Double.parseDouble( tokens[ 2]);
			// A max of 0 gives NaN or infinity, which the int cast turns into 0 or
			// Integer.MAX_VALUE.
			final double percentage = progressValue / progressMax * 100D;
			runOnUiThread(() -> {
				// update progress bar
				progressText.setText( tokens[ 0]);
				progressBar.setProgress( (int)percentage);
			});
		});

		// when the list is created, we
		// start waiting for the timer
		loader.setOnListObtained( appLists -> {
			// start timing, until we jump
			// to the main activity, unless Back has already left the splash
			if ( !isFinishing()) splashTimer.start();
		});

		// start the loading process
		loader.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// after splash screen stimulation
	// start main activity with apps
	final void openMainActivity() {
		startActivity( new Intent( activityRef, MainActivity.class));
		// Removes the splash screen, so Back from the main screen does not return to it.
		finish(); // explicit exit
	}
}
