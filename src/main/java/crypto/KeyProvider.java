/*
 * Every command has the same fixed text around a new random value drawn from one shared
 * SecureRandom.
 */
package crypto;

import android.content.Context;

import java.security.SecureRandom;

/**
 * Builds the command that asks the scanner for its encryption mode. Each command carries a new
 * random key (16 hex digits) for the scanner's answer, so no two commands are the same.
 */
public class KeyProvider {
    private static final SecureRandom random = new SecureRandom();

    public KeyProvider(Context context) {
    }

    /**
     * %016x pads to 16 digits and prints a negative long as its unsigned value, so 255 gives
     * {G1067/00000000000000ff} and every result has the same length.
     */
    public String buildCommand() {
        return String.format("{G1067/%016x}", random.nextLong());
    }
}
