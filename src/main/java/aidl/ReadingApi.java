/*
 * Server-side Binder stub for a six-method reading control interface: each transaction code from 1
 * to 6 is checked against the interface token and sent to play, stop, pause, resume, isSpeaking or
 * isAvailable, which a concrete subclass implements.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReadingApi extends IInterface {
	public static abstract class ReadingApiStub extends Binder implements ReadingApi {

		public ReadingApiStub() {
			// Registers this object under the descriptor, so an in-process queryLocalInterface
			// lookup with the same string gets this instance.
			this.attachInterface(this, "com.wellelor.service.aidl.IReadingApi");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.wellelor.service.aidl.IReadingApi");
				return true;
			case 1: {
				// Rejects a parcel whose caller wrote a different interface token, since
				// Parcel.enforceInterface throws SecurityException in that case.
				data.enforceInterface("com.wellelor.service.aidl.IReadingApi");
				this.play();
				reply.writeNoException();
				return true;
			}
			case 2: {
				data.enforceInterface("com.wellelor.service.aidl.IReadingApi");
				this.stop();
				reply.writeNoException();
				return true;
			}
			case 3: {
				data.enforceInterface("com.wellelor.service.aidl.IReadingApi");
				this.pause();
				reply.writeNoException();
				return true;
			}
			case 4: {
				data.enforceInterface("com.wellelor.service.aidl.IReadingApi");
				this.resume();
				reply.writeNoException();
				return true;
			}
			case 5: {
				data.enforceInterface("com.wellelor.service.aidl.IReadingApi");
				final boolean _result = this.isSpeaking();
				reply.writeNoException();
				// Booleans travel as an int, 1 for true and 0 for false.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case 6: {
				data.enforceInterface("com.wellelor.service.aidl.IReadingApi");
				final boolean _result = this.isAvailable();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}

			}
			// Any other code goes to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}

	void play();

	void stop();

	void pause();

	void resume();

	boolean isSpeaking();

	boolean isAvailable();
}
