// Stand-in for PingFailedListener of Smack's Android build, which is not served.
package org.jivesoftware.smackx.ping;

public interface PingFailedListener {
  void pingFailed();
}
