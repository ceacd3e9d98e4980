/*
 * Handles the Run and Remove buttons of a row in MainActivity's app list. Each handler first
 * passes the clicked adapter position through nativeAdAdapter.getWrappedPosition and uses the
 * result as the index into activity.appList, for both the label lookup and the change. Run either
 * opens a RedeemDialog or counts the click and launches the app; Remove deletes the entry and
 * refreshes the list.
 */
package us.garnera.gamebooster.ram;

import us.garnera.gamebooster.ram.adapters.AppListAdapter;
import us.garnera.gamebooster.ram.classes.Logger;
import us.garnera.gamebooster.ram.classes.RedeemDialog;
import us.garnera.gamebooster.ram.util.AppUtil;

class MainInnerClickHandler implements AppListAdapter.OnInnerViewClick {

	final MainActivity activity;
	MainInnerClickHandler(MainActivity act) {
		activity = act;
	}

	@Override
	public void onRunClick(int position, boolean withVideo) {
		final int originalPosition = activity.nativeAdAdapter.getWrappedPosition(
			position
		);
		final String loggable = activity.appList.get( originalPosition).getLabel();
		AppUtil.log("Run game on position -> " + position +
			" (" + loggable + ") -> with ads-> " + "xx"
			+ " -> original position -> " + originalPosition);

		if ( withVideo ) {
			RedeemDialog rd = new RedeemDialog( activity.context,
					2, originalPosition);
			rd.setButtonClickListener(() ->{
				// refresh the list
				activity.appListAdapter.notifyDataSetChanged();
			});
		}
		else {
			// count the run clicks
			int clickCount =
					AppClass.prefs.getInt( AppClass.clickCountKey, 0);
			// The pre-increment stores the new count: a stored 4 becomes 5, and 5 is logged.
			AppClass.editor.putInt( AppClass.clickCountKey,
					++clickCount).apply();
			activity.log( "click -> " + clickCount);
			// Goes through the ad loader while AppUtil is not yet initialized, and launches
			// directly once it is.
			if ( !AppUtil.initialized ) {
				activity.launchAppThroughAdLoader( originalPosition);
			}
			else {
				Logger.log( "clicked Run game " + originalPosition);
				activity.launchApp( originalPosition);
			}
		}
	}

	@Override
	public void onRemoveClick(int position) {
		final int originalPosition = activity.nativeAdAdapter.getWrappedPosition(
			position
		);
		// user removes an app from the main app list
		// for now, no confirmation
		final String loggable = activity.appList.get( originalPosition).getLabel();
		AppUtil.log("Remove app on position -> " + position + " (" + loggable + ")");
		// The entry is removed before the adapter is notified so it sees the new size;
		// refreshAppList then runs on the shortened list.
		activity.appList.remove( originalPosition);
		activity.appListAdapter.notifyDataSetChanged();
		activity.refreshAppList();
	}
}
