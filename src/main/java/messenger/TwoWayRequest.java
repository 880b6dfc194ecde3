/*
 * Stays in awaiting until a reply with a matching arg1 arrives; the reply's Bundle becomes the
 * Task's result.
 */
package messenger;

import android.os.Bundle;

/**
 * A request whose Task completes with the data of the peer's reply.
 */
final class TwoWayRequest extends Request<Bundle> {

  TwoWayRequest(int id, int what, Bundle data) {
    super(id, what, data);
  }

  @Override
  boolean isOneWay() {
    return false;
  }

  @Override
  void onResponse(Bundle response) {
    finish(response);
  }
}
