/*
 * Captures ArrayList of AppInfo for Gson when loadAppItems reads app_items.
 */
package us.garnera.gamebooster.ram;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import us.garnera.gamebooster.ram.classes.AppInfo;

final class AppItemsReadType extends TypeToken<ArrayList<AppInfo>> {
}
