package messenger;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.concurrent.GuardedBy;

/**
 * Hands numbered requests to a request queue and returns their pending results.
 */
public final class MessengerIpcClient {

  final Context context;
  @GuardedBy("this")
  private int currentMessengerId = 1;

  /**
   * Queue that receives new requests; it is replaced by a fresh one when it refuses a request.
   */
  @GuardedBy("this")
  private RequestQueue requestQueue = new RequestQueue(this);

  final ScheduledExecutorService executor;
  
  /**
   * The application context is stored rather than the one passed in, so the shared instance does
   * not hold on to a shorter-lived context.
   */
  private MessengerIpcClient(Context context,ScheduledExecutorService executor) {
    this.executor = executor;
    this.context = context.getApplicationContext();
  }

  /**
   * Queues a request and returns its pending result.
   */
  private synchronized <T> Task<T> queueRequest(Request<T> request) {
    if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
      Log.d("MessengerIpcClient", "Queueing " + request);
    }
    // A request the current queue refuses is retried once on a fresh queue, which then takes new
    // requests from here on.
    if (!requestQueue.enqueue(request)) {
      requestQueue = new RequestQueue(this);
      requestQueue.enqueue(request);
    }
    return request.completion.getTask();
  }

  @GuardedBy("MessengerIpcClient.class")
  private static MessengerIpcClient instance;

  /**
   * Created once per process; later calls return the same instance and ignore their context
   * argument.
   */
  public static synchronized MessengerIpcClient getInstance(Context context) {
    if (instance == null) {
      instance =
          new MessengerIpcClient(context, Executors.newSingleThreadScheduledExecutor());
    }
    return instance;
  }

  /**
   * Ids start at 1 and grow by one per request. The instance lock keeps two concurrent callers
   * from getting the same id.
   */
  private synchronized int allocateId() {
    return currentMessengerId++;
  }

  /**
   * Sends a message whose result carries no response data.
   */
  public Task<Void> sendWithoutResponse(int what, Bundle data) {
    return queueRequest(new OneWayRequest(allocateId(), what, data));
  }

  /** Sends a message whose result carries the response data. */
  public Task<Bundle> sendWithResponse(int what, Bundle data) {
    return queueRequest(new TwoWayRequest(allocateId(), what, data));
  }
}
