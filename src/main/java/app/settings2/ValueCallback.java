/*
 * Receives a decimal number together with an int precision through one callback.
 */
package app.settings2;

import java.math.BigDecimal;

public interface ValueCallback {
  public void onValue(BigDecimal number, int precision);
}
