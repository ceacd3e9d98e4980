/*
 * Application subclass whose onCreate opens the "prefs" SharedPreferences and keeps it, with one
 * Editor, in static fields that the rest of the app reads directly, alongside the key names.
 * Static helpers keep lists of AppInfo as Gson JSON strings in those prefs: "app_items" through
 * loadAppItems and saveAppItems, and the two install lists under "ml_regular" and "ml_system"
 * through loadMlState and saveMlState. Each helper needs onCreate to have run first, because prefs
 * is null until then. Bitmaps are turned into Base64 PNG text and back.
 */
package us.garnera.gamebooster.ram;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import us.garnera.gamebooster.ram.classes.AppInfo;
import us.garnera.gamebooster.ram.model.AppInstallLists;

public class AppClass extends MultiDexApplication {

	// stored prefs
	public static SharedPreferences prefs;
	/**
	 * Created once in onCreate and shared by all callers, so an apply on it commits every change
	 * pending on this one editor.
	 */
	public static SharedPreferences.Editor editor;

	public static String prefsName = "prefs";
	public static String availableCreditsKey = "availablecredits";
	public static String doNotShowPrefsDialogKey = "donotshowprefsdialogagain";
	public static String doNotShowAutoBoostDialogKey = "donotshowautoboostprefsdialogagain";
	public static String notiBoostKey = "notiboost";
	public static String autoBoostPrefsKey = "autoboostprefsname";
	public static String xternalToastExtrasKey = "xternaltoastextras";
	public static String slotLockedKey = "isslotlocked";
	public static String clickCountKey = "clickCount";
	public static String autoBoostUnlockedPrefsKey = "autoboostunlockedprefgsname";
	public static String notifUnlockedPrefsKey = "notifunlockedprefsname";
	public static boolean isOreoOrLater;
	public static String acceptedPolicyPrefsKey = "accepted_policy_prefs_name";
	public static String unusedText;

	public static void startServiceCompat( Context context, Intent intent) {
		// from Android O on, start it as a foreground service
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// On Android O and later the started service must call startForeground soon after, as
			// the platform requires.
			ContextCompat.startForegroundService( context, intent);
		}
		else {
			context.startService( intent);
		}
	}

	/**
	 * Returns null when "ml_regular" is absent. A result can still hold a null system list when
	 * only "ml_system" is missing.
	 */
	public static AppInstallLists loadMlState() {
		Type aiType = new MlStateReadType().getType();

		ArrayList<AppInfo> installed = new Gson().fromJson(
			prefs.getString( "ml_regular", null),
			aiType
		);

		ArrayList<AppInfo> systemApps = new Gson().fromJson(
			prefs.getString( "ml_system", null),
			aiType
		);

		// Both keys are read before this check; a missing key yields a null string, which Gson
		// turns into a null list.
		if ( installed == null ) return null;

		AppInstallLists ml = new AppInstallLists();

		ml.setInstalledApps( installed);
		ml.setSystemApps( systemApps);

		return ml;
	}

	// AppInfo list helpers

	public static List<AppInfo> loadAppItems() {
		Type aiType = new AppItemsReadType().getType();
		List<AppInfo> localList = new Gson().fromJson(
			prefs.getString( "app_items", null),
			aiType
		);
		// An absent key gives null from Gson; an empty list is returned instead so callers can add
		// to it without a null check.
		if ( localList == null ) {
			return new ArrayList<>();
		}
		return localList;
	}

	public static void saveAppItems(List<AppInfo> app_items) {
		Type aiType = new AppItemsWriteType().getType();
		String json = new Gson().toJson( app_items, aiType);
		prefs.edit().putString( "app_items", json).apply();
	}

	public static void saveMlState( AppInstallLists ml) {
		Gson gson = new Gson();
		Type aiType = new MlStateWriteType().getType();
		String installedJson = gson.toJson( ml.getInstalledApps(), aiType);
		prefs.edit().putString( "ml_regular", installedJson).apply();
		String systemJson = gson.toJson( ml.getSystemApps(), aiType);
		prefs.edit().putString( "ml_system", systemJson).apply();
	}

	// Utils

	public static String encodeBitmap(Bitmap map) {
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		map.compress( Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
		return Base64.encodeToString( bytearrayoutputstream.toByteArray(), Base64.DEFAULT);
	}

	public static Bitmap decodeBitmap(String bytes) {
		byte[] b = Base64.decode( bytes, Base64.DEFAULT);
		// Returns null when the decoded bytes aren't an image BitmapFactory can read.
		return BitmapFactory.decodeByteArray( b, 0, b.length);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// prefs initialize
		prefs = getSharedPreferences( prefsName, MODE_PRIVATE);
		// The editor must be created after prefs; both are set before any activity of the app is
		// created.
		editor = prefs.edit();

		// VERSION_CODES.O is API level 26.
		isOreoOrLater =	android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
	}
}
