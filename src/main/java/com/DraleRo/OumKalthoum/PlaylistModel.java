package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * <p> Data model for choosing a component for handling a given {@link Intent}.
 * </p><p> The model queries the system for activities that can handle an {@link Intent} and
 * maintains historical records of previous choices, notifying its registered observers
 * when the contents of the data set changed.
 * </p><p> The historical records are persisted in a file. In order to access an instance
 * of a {@link PlaylistModel} one should invoke the static #getInstance method
 * and specify the desired historical record file.
 * </p>
 * 
 * @see #getInstance(Context, String)
 *      
 */
class PlaylistModel extends DataSetObservable {
	static final String TAG = PlaylistModel.class.getSimpleName();
	private static final Object LOCK = new Object();	
	
	/**
	 * Keyed by the file name as passed in, before .xml is appended.
	 */
	private static final Map instances = new HashMap();

	/**
	 * One thread runs all history loads and saves in the order they are submitted.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	final Context context;

	final String historyFile;

	final Object lock = new Object();

	private final List activities = new ArrayList();
	final List historical = new ArrayList();

	private ListsResultCallback scoreUpdater = new PackageScoreUpdater(this, (byte) 0);
	/**
	 * Upper bound on kept records. trimHistory drops the oldest ones beyond it.
	 */
	private int historySize = 50;
	
	/**
	 * Both flags start so that the first getInstance queues a load. readCalled must be true before
	 * any save.
	 */
	private boolean readPending = true;
	private boolean readCalled = false;
	
	/**
	 * Whether the historical records changed since they were last saved.
	 */
	boolean historyChanged = true;
	private Intent intent;	
	private Availability availability;
	
	final Handler handler = new Handler();
	
	/**
	 * Returns the PlaylistModel for a given data model file, creating it if needed. Note that
	 * all model instances share data if they are for the same file which guarantees
	 * that the model for a given file is only in memory once thus immediately visible
	 * by all clients and the historical record is loaded once.
	 * 
	 * @param context Context for loading resources.
	 * @param historyFile File with historical data or <code>null</code> if
	 *     historical data should not be persisted.
	 */
	public static PlaylistModel getInstance(Context context, String historyFile) {
		// LOCK guards the instance map and is taken before the instance's own lock.
		synchronized (LOCK) {
			PlaylistModel instance = (PlaylistModel) instances.get(historyFile);
			if (instance == null) {
				instance = new PlaylistModel(context, historyFile);
				instances.put(historyFile, instance);
			}
			
			synchronized (instance.lock) { // Lock down own lock to coordinate with saving the history
				// The first call queues a load. readCalled is set even without a file name, so
				// later saves don't throw.
				if (instance.readPending && instance.historyChanged) {
	            	instance.readPending = false;
	            	instance.readCalled = true;
					if (!TextUtils.isEmpty(instance.historyFile)) {
						EXECUTOR.execute(new HistoryLoadTask(instance));
					}
				}
			}						
			return instance;
		}
	}
	
	private PlaylistModel(Context context, String historyFile) {
		// Keeps the application context, not the caller's, because instances live in a static map.
		this.context = context.getApplicationContext();
		// Non-empty names get .xml appended unless already present, e.g. "history" becomes
		// "history.xml". A null or empty name stays as is and turns off persistence.
		if (!TextUtils.isEmpty(historyFile)
				&& !historyFile.endsWith(".xml")) {
			this.historyFile = historyFile + ".xml";
		} else {
			this.historyFile = historyFile;
		}
	}	
	
	/**
	 * Adds a record, trims to historySize, queues a save and rescores. Returns false, with no
	 * save, if the list rejects the add.
	 */
	private boolean addHistoricalRecord(ActivityTimeWeight historicalRecord) {
		synchronized (lock) {
			boolean result = historical.add(historicalRecord);			
			if (result) {
				historyChanged = true;
				trimHistory();
				
				// Re-entering lock is fine because Java monitors are reentrant.
				synchronized (lock) { 
					// Persist the historical records
		            if (!readCalled) {
		                throw new IllegalStateException("No preceding call to #readHistoricalData");
		            }
		            if (historyChanged) {
		                // Clearing historyChanged while re-arming readPending keeps the next
		                // getInstance from reloading what is being saved.
		                historyChanged = false;
		                readPending = true;
		            
		                if (!TextUtils.isEmpty(historyFile)) {
							EXECUTOR.execute(new HistorySaveTask(this));
						}
		            }
				}
				
				updateModel();
			}
	        return result;
		}
	}
	
	final void updateModel() {
		synchronized (lock) {
	        // With no scorer or no activities there is nothing to rank, and observers are not
	        // notified.
	        if (scoreUpdater == null || activities.isEmpty()){
	        	return;
	        }	        
	        
            // The scorer gets the live activities list but only a read-only view of history.
            scoreUpdater.onListsReady(activities, Collections.unmodifiableList(historical));            
            
            notifyChanged(); 
		}		
	}

	/**
	 * Removes from the front, so the oldest go first. For example, 53 records with historySize 50
	 * removes 3. Callers hold lock.
	 */
	final void trimHistory() {		
		final List recordsToPrune = historical;
        int recordCount = recordsToPrune.size();
        int pruneCount = recordCount - historySize;
        if (pruneCount <= 0) {
            return;
        }
        historyChanged = true;
        for (int i = 0; i < pruneCount; i++) {
            recordsToPrune.remove(0);
        }
	}
	
	/**
	 * Returns the count of activities the data model represents.
	 */
	public int getActivityCount() {
	    synchronized (lock) {
	        return activities.size();
	    }
	}
	
	/**
	 * Matches by reference, so only the same ResolveInfo object held in this model is found.
	 * Returns -1 if absent.
	 */
	public int findActivityIndex(ResolveInfo resolveInfo) {
		final List activities = this.activities;
        final int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
        	WeightedResolveInfo activity = (WeightedResolveInfo) activities.get(i);
			if (activity.resolveInfo == resolveInfo) {
                return i;
            }
        }
        return -1;		
	}
	
	/**
	 * Returns the activity at the given index.
	 * 
	 * @param index The index.
	 * @return The {@link ResolveInfo} at the index.
	 */
	public ResolveInfo getActivity(int index) {
	    synchronized (lock) {
	        return ((WeightedResolveInfo) activities.get(index)).resolveInfo;
	    }
	}
	
	public void setIntent(Intent intent) {
	    synchronized (lock) {
	        // Passing the same Intent object is a no-op. An equal but different object causes a
	        // full requery.
	        if (this.intent == intent) {
	            return;
	        }

	        this.intent = intent;
	        activities.clear();
	        
	        if (this.intent != null) {
	        	PackageManager pm = context.getPackageManager();
	            // With flags 0, every matching activity is wrapped in the order PackageManager
	            // returns it.
	            List resolveInfos = pm.queryIntentActivities(this.intent, 0);
	            
				final int resolveInfoCount = resolveInfos.size();
				for (int i = 0; i < resolveInfoCount; i++) {
					ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
					
					activities.add(new WeightedResolveInfo(this, resolveInfo));
				}
				updateModel();
				
	        } else {
	        	// A null intent leaves the list empty and notifies directly, since updateModel
	        	// skips empty lists.
	        	notifyChanged();
	        }
	    }
	}

	public void setAvailability(Availability p)
	{
		availability = p;
	}
	
	/**
	 * Builds an explicit intent for the chosen component and records it with weight 1.0. Returns
	 * null, recording nothing, when availability reports active.
	 */
	public Intent chooseActivity(int index) {
        WeightedResolveInfo chooseInfo = (WeightedResolveInfo) activities.get(index);
        
        ComponentName chosenName = new ComponentName(
        			chooseInfo.resolveInfo.activityInfo.packageName,
                	chooseInfo.resolveInfo.activityInfo.name);

	    Intent choiceIntent = new Intent(intent);
	    choiceIntent.setComponent(chosenName);
	    
	    
	    if (availability != null)
        {
	    	Intent test = new Intent(choiceIntent);
	        if (availability.isActive()) {
	        	return null;
	        }
        }
	    
	    // The timestamp is wall-clock milliseconds.
	    ActivityTimeWeight historicalRecord = new ActivityTimeWeight(chosenName, System.currentTimeMillis(), 1.0F);
	    addHistoricalRecord(historicalRecord);
	    
	    return choiceIntent;
	}
	
	/**
	 * Index 0 is the default. Returns null when nothing resolves.
	 */
	public ResolveInfo getDefaultActivity() {
		synchronized (lock) {
			if (!activities.isEmpty()) {
				return ((WeightedResolveInfo) activities.get(0)).resolveInfo;
			}
		}
		
		return null;
	}
	
	/**
	 * The weight is relative to the default at index 0. For example, default 3.0 and clicked 1.0
	 * give 3.0 - 1.0 + 5.0 = 7.0. Choosing the default itself gives 5.0.
	 */
	public void recordChoice(int index)
	{
		WeightedResolveInfo clicked = (WeightedResolveInfo) activities.get(index);
        WeightedResolveInfo defaultAvailable = (WeightedResolveInfo) activities.get(0);
       
        float weight = defaultAvailable != null ? defaultAvailable.weight - clicked.weight + 5.0F : 1.0F;
	    
		ComponentName chosenName = new ComponentName(
        			clicked.resolveInfo.activityInfo.packageName, 
        			clicked.resolveInfo.activityInfo.name);
		
	    ActivityTimeWeight historicalRecord = new ActivityTimeWeight(chosenName, System.currentTimeMillis(), weight);
	    
	    addHistoricalRecord(historicalRecord);
	}	
}
