/*
 * Polling task that, every 5 seconds on AutoBoostService's static handler, finds the foreground
 * package and shows the auto-boost message when a watched app newly comes to the front. It reads
 * and writes the fields of the service it was built with, and keeps itself going by reposting the
 * service's scanRunnable until that is removed.
 */
package us.garnera.gamebooster.ram.services;

import android.os.Build;

import us.garnera.gamebooster.ram.R;

class ForegroundAppChecker implements Runnable {
    final AutoBoostService service;

    ForegroundAppChecker(AutoBoostService context) {
        service = context;
    }

    @Override
    public void run() {
        AutoBoostService.logMessage("handler started");
        String currentPackage;

        if (Build.VERSION.SDK_INT > 20) {
            currentPackage = AutoBoostService.getForegroundPackage(service.usageStatsManager);
        } else {
            // Before API 21, the top activity of the single most recent running task gives the
            // foreground package.
            currentPackage = service.activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }

        if (service.isInWatchList(currentPackage)) {
            //only when a watched app has just come to the foreground
            if (service.lastPackage != null && !service.lastPackage.equals(currentPackage)) {
                AutoBoostService.logMessage(" = = = Boosting Selected App = = =");
                service.showToast(AutoBoostService.instance.getString(R.string.auto_boost_started));
            }
        }

        AutoBoostService.logMessage("Currently running package is " + currentPackage);
        // Stored even when null, which affects the check on the next run.
        service.lastPackage = currentPackage;
        // Reposts the service's scanRunnable, the same object that removeCallbacks removes when
        // scanning is turned off.
        AutoBoostService.handler.postDelayed(service.scanRunnable, 5000);
    }
}
