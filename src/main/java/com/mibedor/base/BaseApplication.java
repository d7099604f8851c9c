/*
 * Keeps a static handle to the running application, plus a list of every activity that has been
 * created and not yet destroyed, fed by lifecycle callbacks registered in onCreate. quitApp walks
 * that list to finish the whole app.
 */
package com.mibedor.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: keeps the running instance and the open activities, so that quitApp() can
 * close the whole app.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line runs, so callers must not use it before the
		// application's onCreate.
		instance = this;
		// Only the create and destroy callbacks are used, so the list changes only when an
		// activity is created or destroyed.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * Finishes every open activity of the app.
	 */
	public void quitApp() {
		// Loops over a copy, so removals made by the lifecycle callback cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Clears at once, because each activity's destroy callback arrives only later; removing an
		// entry that is already gone changes nothing.
		activities.clear();
	}
}
