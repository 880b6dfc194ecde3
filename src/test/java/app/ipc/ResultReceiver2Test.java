/*
 * Checks that a ResultReceiver2 written to a Parcel and read back as the support library's
 * ResultReceiver passes a send call to its own onReceiveResult, with the code and bundle
 * unchanged.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiver2Test {
    @Test
    public void resultSentThroughParcelReachesReceiver() {
        final List<Object> received = new ArrayList<>();
        // The constructor gets a parcel that holds only a null binder, rewound so it is read from
        // the start.
        Parcel none = Parcel.obtain();
        none.writeStrongBinder(null);
        none.setDataPosition(0);
        ResultReceiver2 receiver = new ResultReceiver2(none) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                received.add(resultCode);
                received.add(resultData.getString("status"));
            }
        };

        // the other side reads the parcel as the support library's ResultReceiver and sends to it
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        // Rewinding lets CREATOR read exactly what writeToParcel wrote.
        parcel.setDataPosition(0);
        ResultReceiver sender = ResultReceiver.CREATOR.createFromParcel(parcel);
        Bundle data = new Bundle();
        data.putString("status", "printed");
        sender.send(7, data);

        // Result code 7 and the status string arrive, in that order.
        assertEquals(Arrays.<Object>asList(7, "printed"), received);
    }
}
