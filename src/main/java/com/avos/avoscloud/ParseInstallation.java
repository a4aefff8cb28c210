package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ParseInstallation {
  private static final String PREFERENCES = "com.avos.avoscloud.installation";
  private static final String INSTALLATION_ID = "installationId";
  private final String installationId;

  private ParseInstallation(String installationId) {
    this.installationId = installationId;
  }

  public static synchronized ParseInstallation getCurrentInstallation() {
    SharedPreferences preferences =
        Parse.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    String id = preferences.getString(INSTALLATION_ID, null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      preferences.edit().putString(INSTALLATION_ID, id).commit();
    }
    return new ParseInstallation(id);
  }

  public String getInstallationId() {
    return installationId;
  }
}
