/*
 * Holding the task through this interface lets screens call cancel without knowing its AsyncTask
 * type parameters.
 */
package com.DraleRo.OumKalthoum;

/**
 * A running track-info task as the screens keep it, to cancel it when the dialog goes away.
 * AsyncTask's own cancel(boolean) implements it.
 */
public interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
