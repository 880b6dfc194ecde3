package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.ReadBatteryTask;
import app.task.ReadChargeTask;
import app.task.ReadCipherTask;
import app.task.ReadHardwareIdTask;
import app.task.ReadUploadBatteryTask;
import app.task.ReadUsbSleepTask;
import app.task.ReadVersionTask;

@RunWith(RobolectricTestRunner.class)
public class ReadTasksTest {

    @Test
    public void eachTaskHasItsLabelAndCommand() {
        Context context = RuntimeEnvironment.getApplication();
        InfoTask[] tasks = {new ReadBatteryTask(context), new ReadChargeTask(context),
                new ReadHardwareIdTask(context), new ReadUploadBatteryTask(context),
                new ReadUsbSleepTask(context), new ReadVersionTask(context)};
        String[] labels = {"Poziom baterii skanera", "Ładowanie skanera", "Identyfikator sprzętu skanera",
                "Przesyłanie poziomu baterii po ładowaniu", "Uśpienie USB", "Wersja oprogramowania skanera"};
        String[] commands = {"{G1066}", "{G2108?}", "{G1065}", "{G2110?}", "{G2109?}", "{G1064}"};
        for (int i = 0; i < tasks.length; i++) {
            assertEquals(labels[i], tasks[i].value);
            assertEquals(commands[i], tasks[i].command);
        }

        ReadCipherTask cipher = new ReadCipherTask(context);
        assertEquals("Tryb szyfrowania skanera", cipher.value);
        String first = cipher.command;
        assertTrue(first.matches("\\{G1067/[0-9a-f]{16}\\}"));
        cipher.update();
        assertNotEquals(first, cipher.command);
    }
}
