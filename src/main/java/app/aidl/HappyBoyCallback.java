/*
 * Declares the callback interface that the other side calls with a state flag or a text message.
 * HappyBoyCallbackStub.asInterface turns a received binder into a usable callback. That is the
 * local object itself when it lives in this process, otherwise a HappyBoyCallbackProxy that sends
 * each call as a blocking transaction and rethrows any exception the remote side reports.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HappyBoyCallback extends IInterface {

    void onStateChanged(boolean enable) throws RemoteException;
    void onMessage(String message) throws RemoteException;


    public abstract class HappyBoyCallbackStub extends Binder implements HappyBoyCallback {
        private static final String DESCRIPTOR = "com.wellelor.happyboy.aidl.IHappyBoyCallback";
        static final int TRANSACTION_onStateChanged = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onMessage = FIRST_CALL_TRANSACTION + 1;

        /**
         * A null binder yields null, so callers receive null rather than a proxy.
         */
        public static HappyBoyCallback asInterface(IBinder object) {
            if (object == null) {
                return null;
            }

            IInterface iin = object.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof HappyBoyCallback) {
                return (HappyBoyCallback) iin;
            }
            // Any binder without a local implementation under this descriptor is wrapped, so calls
            // cross the process boundary.
            return new HappyBoyCallbackProxy(object);
        }

        public static HappyBoyCallback getDefaultImpl() {
            return HappyBoyCallbackProxy.defaultImpl;
        }

        private static class HappyBoyCallbackProxy implements HappyBoyCallback {
            private IBinder remote;

            /**
             * Static, so one fallback is shared by every proxy; while it is null, an unhandled
             * transaction goes on to readException.
             */
            public static HappyBoyCallback defaultImpl;

            HappyBoyCallbackProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onStateChanged(boolean enable) throws RemoteException {
                Parcel mData = Parcel.obtain();
                Parcel mReply = Parcel.obtain();
                try {
                    mData.writeInterfaceToken(DESCRIPTOR);
                    // The boolean travels as an int, 1 for true and 0 for false.
                    mData.writeInt(enable ? 1 : 0);
                    // Flags 0 make this a blocking two-way call, so mReply is filled before
                    // transact returns.
                    boolean mStatus = remote.transact(TRANSACTION_onStateChanged, mData, mReply, 0);

                    // 远端未处理时交给默认实现
                    if (!mStatus && HappyBoyCallbackStub.getDefaultImpl() != null) {
                        HappyBoyCallbackStub.getDefaultImpl().onStateChanged(enable);
                        return;
                    }
                    // Rethrows an exception that the remote side wrote into the reply; these void
                    // methods carry nothing else back.
                    mReply.readException();
                } finally {
                    // Both pooled parcels are returned on every exit, including the fallback
                    // return and a thrown exception.
                    mReply.recycle();
                    mData.recycle();
                }
            }

            @Override
            public void onMessage(String message) throws RemoteException {
                Parcel mData = Parcel.obtain();
                Parcel mReply = Parcel.obtain();
                try {
                    mData.writeInterfaceToken(DESCRIPTOR);
                    mData.writeString(message);
                    boolean mStatus = remote.transact(TRANSACTION_onMessage, mData, mReply, 0);

                    // 远端未处理时交给默认实现
                    if (!mStatus && HappyBoyCallbackStub.getDefaultImpl() != null) {
                        HappyBoyCallbackStub.getDefaultImpl().onMessage(message);
                        return;
                    }
                    mReply.readException();
                } finally {
                    mReply.recycle();
                    mData.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

    }

}
