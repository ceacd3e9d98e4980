/*
 * Single-method callback that receives one AppInfo at a time.
 */
package us.garnera.gamebooster.ram.c;

import us.garnera.gamebooster.ram.classes.AppInfo;

public interface ItemCallback {
    void accept(AppInfo item);
}
