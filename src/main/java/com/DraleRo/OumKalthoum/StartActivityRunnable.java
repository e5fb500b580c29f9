/*
 * Holds a context and an intent so that startActivity can run later, for example when posted to a
 * handler; each run starts the activity again.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
  private final Context context;
  
  private final Intent intent;
  
  public StartActivityRunnable(Context paramContext, Intent paramIntent) {
    this.context = paramContext;
    this.intent = paramIntent;
  }
  
  public final void run() {
    this.context.startActivity(this.intent);
  }
}
