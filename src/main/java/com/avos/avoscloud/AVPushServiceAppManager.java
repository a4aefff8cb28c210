package com.avos.avoscloud;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The activity class that opens a push, by channel; the application id is the default channel.
 */
public class AVPushServiceAppManager {
  private final Map<String, String> defaultPushCallbacks = new ConcurrentHashMap<String, String>();

  public void addDefaultPushCallback(String channel, String className) {
    defaultPushCallbacks.put(channel, className);
  }

  public String getDefaultPushCallback(String channel) {
    return defaultPushCallbacks.get(channel);
  }

  public boolean containsDefaultPushCallback(String channel) {
    return defaultPushCallbacks.containsKey(channel);
  }

  public void removeDefaultPushCallback(String channel) {
    defaultPushCallbacks.remove(channel);
  }
}
