package phone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the system phone service's binder interface (the hidden ITelephony), called members
 * only. A binder that carries a local PhoneService is used as it is; for the system's own binder
 * the call is refused, as the system refuses an app without MODIFY_PHONE_STATE.
 */
public interface PhoneService extends IInterface {

    void setDataEnabled(boolean enabled) throws RemoteException;

    abstract class Stub extends Binder implements PhoneService {
        static final String DESCRIPTOR = "phone.PhoneService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PhoneService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PhoneService) {
                return (PhoneService) local;
            }
            return new PhoneService() {
                @Override
                public void setDataEnabled(boolean enabled) throws RemoteException {
                    throw new RemoteException("setDataEnabled needs MODIFY_PHONE_STATE");
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
