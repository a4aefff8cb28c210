// Stand-in for SmackAndroid of Smack's Android build, which is not served: Smack 3.2.1 needs
// nothing set up on Android, so init only hands back an instance.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
  private SmackAndroid() {}

  public static SmackAndroid init(Context context) {
    return new SmackAndroid();
  }
}
