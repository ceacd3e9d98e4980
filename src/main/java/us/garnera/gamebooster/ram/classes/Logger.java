/*
 * Writes debug log lines under one fixed tag unless enabled is set false.
 */
package us.garnera.gamebooster.ram.classes;

import android.util.Log;

public class Logger {

    public static boolean enabled=true;

    public static void log(String msg){
        if(enabled) Log.d("--- GAME BOOSTER ---",msg);
    }
}
