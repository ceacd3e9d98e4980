/*
 * Captures ArrayList of AppInfo for Gson when saveMlState serializes both lists.
 */
package us.garnera.gamebooster.ram;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import us.garnera.gamebooster.ram.classes.AppInfo;

final class MlStateWriteType extends TypeToken<ArrayList<AppInfo>> {
}
