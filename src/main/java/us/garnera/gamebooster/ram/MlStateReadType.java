/*
 * Captures ArrayList of AppInfo for Gson when loadMlState reads both lists.
 */
package us.garnera.gamebooster.ram;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import us.garnera.gamebooster.ram.classes.AppInfo;

final class MlStateReadType extends TypeToken<ArrayList<AppInfo>> {
}
