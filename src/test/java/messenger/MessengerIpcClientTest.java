/*
 * Tests a round trip through MessengerIpcClient to a MessengerPeer installed in the application. A
 * request that wants a response comes back as a Bundle echoing the sender and carrying the
 * request's what. A request without one completes with null. The peer keeps the what values in
 * arrival order.
 */
package messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessengerIpcClientTest {
    /**
     * Idles the main looper and sleeps 10 ms, up to 500 times, so reply messages get delivered.
     * getResult still throws if the task has not finished or has failed.
     */
    private static <T> T await(Task<T> task) throws InterruptedException {
        for (int i = 0; i < 500 && !task.isComplete(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.getResult();
    }

    @Test
    public void requestsReachPeerAndTasksComplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessengerPeer peer = new MessengerPeer();
        peer.install(app);
        MessengerIpcClient client = MessengerIpcClient.getInstance(app);
        Bundle data = new Bundle();
        data.putString("sender", "12345");

        Bundle reply = await(client.sendWithResponse(5, data));
        assertEquals("12345", reply.getString("sender"));
        assertEquals(5, reply.getInt("what"));

        assertNull(await(client.sendWithoutResponse(3, data)));
        // One more idle delivers the second message to the peer before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(5, 3), peer.received());
    }
}
