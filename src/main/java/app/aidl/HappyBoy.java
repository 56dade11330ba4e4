/*
 * Declares a Binder interface through which a client hands callback objects to the implementing
 * side, with or without a name. HappyBoyStub receives each incoming transaction and checks its
 * interface token. It then turns the passed binder into a HappyBoyCallback through
 * HappyBoyCallbackStub.asInterface, calls the matching abstract method and writes an empty success
 * reply.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HappyBoy extends IInterface {

    void registerCallback(HappyBoyCallback callback) ;

    void registerNamedCallback(String name, HappyBoyCallback callback) ;

    abstract class HappyBoyStub extends Binder implements HappyBoy {
        private static final String DESCRIPTOR = "com.wellelor.happyboy.aidl.IHappyBoy";
        /**
         * Both codes are offsets from FIRST_CALL_TRANSACTION and must match the numbering the
         * calling side uses, or calls reach the wrong method.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerNamedCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        public HappyBoyStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on this binder
            // return it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.registerCallback(HappyBoyCallback.HappyBoyCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerNamedCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order they were written: the name string first,
                    // then the callback binder.
                    this.registerNamedCallback(data.readString(), (HappyBoyCallback.HappyBoyCallbackStub.asInterface(data.readStrongBinder())));
                    reply.writeNoException();
                    return true;
                }
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

    }

}
