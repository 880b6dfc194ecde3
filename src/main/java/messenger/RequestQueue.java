/*
 * enqueue adds a request and schedules its timeout on the client's executor. The first request
 * starts the bind; onServiceConnected moves the queue to BOUND on the executor and sends
 * everything queued, and while bound, later requests are sent at once. Replies arrive on the main
 * looper and finish the awaited request; timeouts, send errors and disconnects fail requests.
 * State only moves forward from IDLE to BINDING to BOUND to DEAD, and every path that touches the
 * queues holds this object's lock.
 */
package messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends requests to the peer's Messenger service over one binding and hands each reply to the
 * request with the same id (the message's arg1). When nothing is left to send or to wait for, or
 * the binding fails, the queue unbinds and is dead: it refuses new requests.
 */
final class RequestQueue implements ServiceConnection {
  /** The peer: the Messenger service of Google Play services that Firebase Instance ID talks to. */
  static final String ACTION = "com.google.android.c2dm.intent.REGISTER";
  static final String PACKAGE = "com.google.android.gms";
  /**
   * Counted from enqueue, not from the send, so time spent binding counts too.
   */
  private static final long TIMEOUT_SECONDS = 30;

  private static final int IDLE = 0;
  private static final int BINDING = 1;
  private static final int BOUND = 2;
  private static final int DEAD = 3;

  private final MessengerIpcClient client;
  private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      onReply(message);
      return true;
    }
  }));
  /**
   * toSend holds requests not yet sent; awaiting maps each sent two-way request by the id the peer
   * echoes in arg1.
   */
  private final Queue<Request<?>> toSend = new ArrayDeque<>();
  private final SparseArray<Request<?>> awaiting = new SparseArray<>();
  private int state = IDLE;
  private Messenger peer;

  RequestQueue(MessengerIpcClient client) {
    this.client = client;
  }

  synchronized boolean enqueue(final Request<?> request) {
    // A dead queue takes nothing: the caller sees false, and the request is neither queued nor
    // timed.
    if (state == DEAD) {
      return false;
    }
    toSend.add(request);
    // Scheduled even if the bind below fails; the timeout then finds the request gone and does
    // nothing.
    client.executor.schedule(new Runnable() {
      @Override
      public void run() {
        onTimeout(request);
      }
    }, TIMEOUT_SECONDS, TimeUnit.SECONDS);
    if (state == IDLE) {
      state = BINDING;
      Intent intent = new Intent(ACTION).setPackage(PACKAGE);
      // A false result fails this request and every queued one and kills the queue; enqueue still
      // returns true.
      if (!client.context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
        failAll(new IOException("Service not available"));
      }
    } else if (state == BOUND) {
      sendPending();
    }
    return true;
  }

  @Override
  public void onServiceConnected(ComponentName name, final IBinder service) {
    // The state change and the sending run on the executor under the lock; if the queue died while
    // binding, the late connection is ignored.
    client.executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (RequestQueue.this) {
          if (state == BINDING) {
            peer = new Messenger(service);
            state = BOUND;
            sendPending();
          }
        }
      }
    });
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    failAll(new IOException("Service disconnected"));
  }

  private void sendPending() {
    while (!toSend.isEmpty()) {
      Request<?> request = toSend.poll();
      Message message = Message.obtain(null, request.what, request.id, 0);
      message.setData(request.data);
      // Registered before the send, so the reply, handled on the main thread under the same lock,
      // always finds its request.
      if (!request.isOneWay()) {
        message.replyTo = replies;
        awaiting.put(request.id, request);
      }
      try {
        peer.send(message);
      } catch (RemoteException e) {
        // Failed here because a one-way request is not in awaiting; failAll then fails the rest
        // and unbinds.
        request.fail(e);
        failAll(e);
        return;
      }
      if (request.isOneWay()) {
        request.onResponse(null);
      }
    }
    // When every request sent was one-way, nothing is awaited, so the queue unbinds and dies right
    // here and a later enqueue returns false.
    unbindIfDone();
  }

  private synchronized void onReply(Message message) {
    // A reply with an unknown id, such as one for a request that timed out, is dropped.
    Request<?> request = awaiting.get(message.arg1);
    if (request != null) {
      awaiting.remove(message.arg1);
      request.onResponse(message.getData());
      unbindIfDone();
    }
  }

  private synchronized void onTimeout(Request<?> request) {
    // The identity check skips a request that was already answered or failed, and a different
    // request that reuses the id.
    if (toSend.remove(request) || awaiting.get(request.id) == request) {
      awaiting.remove(request.id);
      request.fail(new TimeoutException("No reply to " + request));
      unbindIfDone();
    }
  }

  /**
   * Callers must hold the lock; once everything is done the queue dies rather than going back to
   * IDLE.
   */
  private void unbindIfDone() {
    if (state != DEAD && toSend.isEmpty() && awaiting.size() == 0) {
      state = DEAD;
      client.context.unbindService(this);
    }
  }

  private synchronized void failAll(Exception e) {
    for (Request<?> request : toSend) {
      request.fail(e);
    }
    for (int i = 0; i < awaiting.size(); i++) {
      awaiting.valueAt(i).fail(e);
    }
    toSend.clear();
    awaiting.clear();
    // IDLE has no binding to undo and DEAD has already unbound, so only these two states unbind.
    if (state == BINDING || state == BOUND) {
      client.context.unbindService(this);
    }
    state = DEAD;
  }
}
