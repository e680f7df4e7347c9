/*
 * Collects one upload and packs it: nine header strings from config and device, three config mode
 * values, a sorted list of numbered extra records, then typed items in the order they were added.
 * SdkDatabase fills the items when loading. The two static helpers change the cached session state
 * that later loads use.
 */
package com.obvivex.analyticssdk.data;

import android.content.Context;

import com.obvivex.analyticssdk.core.SdkConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One upload: the app and device header, numbered extra records (field 1 is the device detail)
 * and the cached sessions, pages and events as items.
 */
public class SessionData implements Packable {
  public static final int ITEM_SESSION = 1;
  public static final int ITEM_ACTIVITY = 2;
  public static final int ITEM_EVENT = 3;

  private final SdkConfig config;
  private final DeviceInfo deviceInfo;
  /**
   * The TreeMap keeps the extra records in ascending index order on the wire; setting an index
   * again replaces its record.
   */
  private final Map<Integer, Packable> fields = new TreeMap<>();
  private final List<SessionItem> items = new ArrayList<>();

  public SessionData(SdkConfig config, DeviceInfo deviceInfo) {
    this.config = config;
    this.deviceInfo = deviceInfo;
  }

  public void setField(int index, Packable value) {
    fields.put(index, value);
  }

  public List<SessionItem> getItems() {
    return items;
  }

  void addItem(int type, Packable payload) {
    SessionItem item = new SessionItem();
    item.type = type;
    item.payload = payload;
    items.add(item);
  }

  /** Closes the sessions of earlier launches: those started before now. */
  public static void resetEarlier(Context context, long now) {
    SdkDatabase.closeSessionsBefore(now);
  }

  /** A new day restarts the session sequence. */
  public static void resetDaily(Context context) {
    // Opens the database first, since this may run before anything else has. Setting field 0 to
    // "0" makes the next load number sessions from 1.
    SdkDatabase.init(context);
    SdkDatabase.updateSessionField(0, "0");
  }

  private String[] header() {
    return new String[] {config.getAppId(), config.getAppKey(), config.getChannel(),
        config.getAppChannel(), config.getSubChannel(), config.getAppVersionName(),
        config.getAppVersionCode(), config.getDeviceType(), deviceInfo.userAgent};
  }

  @Override
  public void writeTo(ConfigRegistry sink) throws IOException {
    String[] header = header();
    // Nine strings plus five more entries (the three mode values, the field list and the item
    // list) give 14.
    sink.writeHeader(header.length + 5);
    for (String s : header) {
      sink.write(s);
    }
    sink.write(config.getConfigModeA());
    sink.write(config.getConfigModeB());
    sink.write(config.getConfigModeC());
    sink.write(fields.size());
    for (Map.Entry<Integer, Packable> field : fields.entrySet()) {
      sink.write(field.getKey());
      sink.write(field.getValue());
    }
    sink.write(items.size());
    for (SessionItem item : items) {
      sink.write(item.type);
      // Each item carries a type tag before its payload; the payload must be Packable or the cast
      // throws.
      sink.write((Packable) item.payload);
    }
  }

  @Override
  public int getSerializedSize() {
    // Six 4-byte slots: the header, the field and item counts, and one for each mode value.
    int size = ConfigRegistry.sizeOf(0) * 6;
    for (String s : header()) {
      size += ConfigRegistry.sizeOf(s);
    }
    for (Packable field : fields.values()) {
      size += ConfigRegistry.sizeOf(0) + field.getSerializedSize();
    }
    for (SessionItem item : items) {
      size += ConfigRegistry.sizeOf(item.type) + ((Packable) item.payload).getSerializedSize();
    }
    return size;
  }

  public static class SessionItem {
    public int type;
    public Object payload;
  }
}
