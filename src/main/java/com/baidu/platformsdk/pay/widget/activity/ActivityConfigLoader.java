/*
 * Loads the activity configuration from a locally cached JSON file on a task scheduled through
 * JsonFileHelper.runAsync. LoadTask reads the file with loadJsonFromFile and parses it into an
 * ActivityList. It then calls back with result code 0, passing null data when there is no cached
 * config. prefetch schedules a PrefetchTask through the same mechanism.
 */
package com.baidu.platformsdk.pay.widget.activity;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.JsonFileHelper;

import org.json.JSONObject;

public class ActivityConfigLoader extends JsonFileHelper {
  private class LoadTask implements Runnable {
    private Context appContext;
    private ICallback<ActivityList> callback;

    LoadTask(Context appContext, ICallback<ActivityList> callback) {

      this.callback = callback;
      this.appContext = appContext;
    }

    @Override
    public void run() {

      JSONObject contents = readCachedConfig(appContext);
      // A null read is reported as code 0 with null data rather than as an error, so callers must
      // treat null data as "no config".
      if (contents == null) {
        callback.onCallback(0, null, null);
      } else {
        deliverConfig(contents, appContext, callback);
      }
    }
  }

  private class PrefetchTask implements Runnable {
    private Context context;

    PrefetchTask(Context context) {
      this.context = context;
    }

    @Override
    public void run() {
    }

  }

  /**
   * getActivities() on the delivered list can still be null if the JSON lacks an "ActivityList"
   * array. ctx is not read here.
   */
  private void deliverConfig(JSONObject jsonObj, Context ctx, ICallback<ActivityList> callback) {
      ActivityList activities = new ActivityList();
      activities.parseActivities(jsonObj);

      callback.onCallback(0, null, activities);
  }

  private JSONObject readCachedConfig(Context context) {
    return this.loadJsonFromFile(context, "bdp_activity_config");
  }

  public void prefetch(Context context) {
    this.runAsync(new PrefetchTask(context));
  }

  public void load(Context context, ICallback<ActivityList> cb) {
    this.runAsync(new LoadTask(context, cb));
  }

}
