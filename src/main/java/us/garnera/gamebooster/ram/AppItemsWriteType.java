/*
 * Captures ArrayList of AppInfo for Gson when saveAppItems writes app_items to prefs.
 */
package us.garnera.gamebooster.ram;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import us.garnera.gamebooster.ram.classes.AppInfo;

final class AppItemsWriteType extends TypeToken<ArrayList<AppInfo>> {
}
