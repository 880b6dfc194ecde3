package messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Messenger service of another app (Google Play services) that
 * MessengerIpcClient's RequestQueue binds to. install() does the host's part under Robolectric:
 * binding the queue's intent connects to this peer. It records the "what" of every message and
 * answers each message that has a replyTo with a Bundle holding the request's data and its "what".
 */
public final class MessengerPeer extends Handler {
    private final List<Integer> received = new ArrayList<>();

    public MessengerPeer() {
        super(Looper.getMainLooper());
    }

    public void install(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RequestQueue.ACTION).setPackage(RequestQueue.PACKAGE),
                new ComponentName(RequestQueue.PACKAGE, MessengerPeer.class.getName()),
                new Messenger(this).getBinder());
    }

    public synchronized List<Integer> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void handleMessage(Message message) {
        synchronized (this) {
            received.add(message.what);
        }
        if (message.replyTo == null) {
            return;
        }
        Bundle answer = new Bundle(message.getData());
        answer.putInt("what", message.what);
        Message reply = Message.obtain(null, message.what, message.arg1, 0);
        reply.setData(answer);
        try {
            message.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
