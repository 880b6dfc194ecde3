/*
 * Parcelable holder that carries a ResultCallback binder between processes. Writing it to a parcel
 * creates, on first use, a ReceiverStub whose incoming results are forwarded to this object's
 * onReceiveResult, which subclasses override. Reading it from a parcel wraps the received binder
 * with ResultCallback.Stub.asInterface. Because handler is final and null, ReceiverStub calls
 * onReceiveResult directly on the thread that delivers the transaction.
 */
package app.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver2 implements Parcelable {

    public static final Creator<ResultReceiver2> CREATOR = new Creator<ResultReceiver2>() {
        public ResultReceiver2 createFromParcel(Parcel in) {
            return new ResultReceiver2(in);
        }

        public ResultReceiver2[] newArray(int size) {
            return new ResultReceiver2[size];
        }
    };
    final boolean inProcess = false;

    final Handler handler = null;

    /**
     * Null until writeToParcel creates a stub, or set from the binder read by the parcel
     * constructor; it stays null when that binder is null.
     */
    ResultCallback receiver;

    class ReceiverStub extends ResultCallback.Stub {
        ReceiverStub() {
        }

        public void onReceiveResult(int resultCode, Bundle resultData) {
            if (ResultReceiver2.this.handler != null) {
                ResultReceiver2.this.handler.post(ResultReceiver2.this.new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver2.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final Bundle resultData;
        final int resultCode;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            ResultReceiver2.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

    ResultReceiver2(Parcel in) {
        this.receiver = ResultCallback.Stub.asInterface(in.readStrongBinder());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Synchronized so two concurrent writes share one stub instead of each creating its own.
     */
    public void writeToParcel(Parcel dest, int flags) {
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ReceiverStub();
            }

            dest.writeStrongBinder(this.receiver.asBinder());
        }
    }

    /**
     * Does nothing by default; subclasses override it to handle delivered results.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }
}
