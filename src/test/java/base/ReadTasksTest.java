/*
 * Checks that ReadCipherTask builds its command around a key of 16 lowercase hex digits, and that
 * update() replaces that key, so the command text read before the call no longer matches the one
 * after it.
 */
package base;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.ReadCipherTask;

@RunWith(RobolectricTestRunner.class)
public class ReadTasksTest {

    @Test
    public void cipherTaskTakesANewKeyOnEachUpdate() {
        ReadCipherTask cipher = new ReadCipherTask(RuntimeEnvironment.getApplication());
        String first = cipher.command;
        assertTrue(first.matches("\\{G1067/[0-9a-f]{16}\\}"));
        cipher.update();
        assertNotEquals(first, cipher.command);
    }
}
