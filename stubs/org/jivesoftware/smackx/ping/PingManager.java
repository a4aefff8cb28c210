// Stand-in for PingManager of Smack's Android build, which is not served: while its connection is
// connected it sends an XMPP ping at a fixed interval, and calls its listeners when one gets no
// reply within SmackConfiguration.getPacketReplyTimeout().
package org.jivesoftware.smackx.ping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class PingManager {
  private static final long PING_INTERVAL_SECONDS = 30 * 60;
  private static final Map<Connection, PingManager> instances = new HashMap<Connection, PingManager>();
  private static final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "xmpp-ping");
    t.setDaemon(true);
    return t;
  });

  private final Connection connection;
  private final List<PingFailedListener> listeners = new CopyOnWriteArrayList<PingFailedListener>();
  private final ScheduledFuture<?> task;

  /**
   * This stub only sends pings and never answers a ping the server sends, unlike Smack's
   * PingManager, which replies to each incoming urn:xmpp:ping request with a result IQ.
   */
  private PingManager(Connection connection) {
    this.connection = connection;
    task = pinger.scheduleWithFixedDelay(this::ping, PING_INTERVAL_SECONDS, PING_INTERVAL_SECONDS,
        TimeUnit.SECONDS);
    connection.addConnectionListener(new AbstractConnectionListener() {
      @Override
      public void connectionClosed() {
        stop();
      }

      @Override
      public void connectionClosedOnError(Exception e) {
        stop();
      }
    });
  }

  public static synchronized PingManager getInstanceFor(Connection connection) {
    return instances.computeIfAbsent(connection, PingManager::new);
  }

  public void registerPingFailedListener(PingFailedListener listener) {
    listeners.add(listener);
  }

  private void stop() {
    task.cancel(false);
    synchronized (PingManager.class) {
      instances.remove(connection);
    }
  }

  private void ping() {
    if (!connection.isConnected()) {
      return;
    }
    IQ ping = new IQ() {
      @Override
      public String getChildElementXML() {
        return "<ping xmlns='urn:xmpp:ping'/>";
      }
    };
    ping.setTo(connection.getServiceName());
    PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
    try {
      connection.sendPacket(ping);
      if (collector.nextResult(SmackConfiguration.getPacketReplyTimeout()) != null) {
        return;
      }
    } catch (IllegalStateException e) {
      // closed while sending: a failed ping too
    } finally {
      collector.cancel();
    }
    for (PingFailedListener listener : listeners) {
      listener.pingFailed();
    }
  }
}
