package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ParseInstallation {
  private static final String PREFERENCES = "com.avos.avoscloud.installation";
  private static final String INSTALLATION_ID = "installationId";
  private static final String PASSWORD = "password";
  private final String installationId;
  private final String password;

  private ParseInstallation(String installationId, String password) {
    this.installationId = installationId;
    this.password = password;
  }

  public static synchronized ParseInstallation getCurrentInstallation() {
    SharedPreferences preferences =
        Parse.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    String id = preferences.getString(INSTALLATION_ID, null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      preferences.edit().putString(INSTALLATION_ID, id).commit();
    }
    // the id is no secret: the device logs in with a password of its own
    String password = preferences.getString(PASSWORD, null);
    if (password == null) {
      password = UUID.randomUUID().toString();
      preferences.edit().putString(PASSWORD, password).commit();
    }
    return new ParseInstallation(id, password);
  }

  public String getInstallationId() {
    return installationId;
  }

  public String getPassword() {
    return password;
  }
}
