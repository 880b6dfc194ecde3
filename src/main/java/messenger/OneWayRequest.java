/*
 * Sent with no replyTo; RequestQueue calls onResponse(null) right after the send, which finishes
 * the request with null.
 */
package messenger;

import android.os.Bundle;

/**
 * A request the peer does not answer; its Task completes with null once it has been sent.
 */
final class OneWayRequest extends Request<Void> {

  OneWayRequest(int id, int what, Bundle data) {
    super(id, what, data);
  }

  @Override
  boolean isOneWay() {
    return true;
  }

  @Override
  void onResponse(Bundle response) {
    finish(null);
  }
}
