/*
 * Starts activities for a caller, but never starts them directly: each start is wrapped in a
 * StartActivityRunnable and passed to AdManager.showInterstitial2, which decides when it runs.
 * launchByName turns a short class name into a class in the caller's package. An activity class
 * gets a start with FLAG_ACTIVITY_CLEAR_TOP. Any other class is instantiated and its runIntent
 * methods are called.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launch(Activity caller, Intent intent) {
        AdManager.isEnabled();
        AdManager.showInterstitial2(caller, new StartActivityRunnable(caller, intent));
    }

    // Starts the named class as an activity, or else calls its runIntent methods.
    public static void launchByName(Activity caller, String className, String activityLabel) {
        // The package name is used as a prefix, so "Player" in package a.b resolves to a.b.Player.
        String fullName = caller.getPackageName() + "." + className;
        try {
            Class<?> clazz = Class.forName(fullName);
            if (Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(caller, clazz);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AdManager.isEnabled();
                AdManager.showInterstitial2(caller, new StartActivityRunnable(caller, intent));
                return;
            }
            // A non-activity class needs a no-argument constructor. If the instance cannot be
            // built, the error is caught and nothing runs.
            Object helperInstance = clazz.newInstance();
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.getName().equals("runIntent")) {
                    try {
                        // An exception thrown inside one runIntent is caught, so the loop goes on
                        // to any other method with that name.
                        method.invoke(helperInstance, caller);
                    } catch (InvocationTargetException ignored) {
                    }
                }
            }
        } catch (ClassNotFoundException notFound) {
            String debugMessage = "Unknown class '" + fullName + "' for '" + activityLabel + "' activity.";
        } catch (IllegalAccessException | InstantiationException accessError) {
        }
    }
}
