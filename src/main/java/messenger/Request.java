/*
 * Holds the message code, id and data that RequestQueue sends, and a TaskCompletionSource whose
 * Task the caller waits on.
 */
package messenger;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A numbered message for the peer service; its Task completes once the request is done.
 */
abstract class Request<T> {
  final int id;
  final int what;
  final Bundle data;
  /**
   * trySetResult and trySetException keep only the first outcome, so a timeout after a reply, or a
   * second fail, changes nothing.
   */
  final TaskCompletionSource<T> completion = new TaskCompletionSource<>();

  Request(int id, int what, Bundle data) {
    this.id = id;
    this.what = what;
    this.data = data;
  }

  /** True when the peer sends no reply, so the request is done once it has been sent. */
  abstract boolean isOneWay();

  /** Completes the request with the peer's reply data (null for a one-way request). */
  abstract void onResponse(Bundle response);

  void finish(T result) {
    completion.trySetResult(result);
  }

  void fail(Exception e) {
    completion.trySetException(e);
  }

  @Override
  public String toString() {
    return "Request { what=" + what + " id=" + id + " oneWay=" + isOneWay() + " }";
  }
}
