/*
 * Defines the remote calls the location service accepts, and a Binder stub that unpacks them. A
 * client sends a transaction code with arguments written under the interface descriptor.
 * onTransact checks the descriptor, reads the arguments in declaration order, calls the matching
 * method and writes an empty success reply.
 */
package com.wellelor.happyboy.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LocationServiceInterface extends IInterface {

  void startSearch(String searchString);

  void stopTracking();

  void startLocating();

  void configure(
      int searchMode,
      String customSearchModelType,
      String searchConditionWrapBeanJson,
      int pointNumIndex,
      int distanceIndex,
      boolean isSearchIncludeDistance,
      boolean isSearchIncludeDirection,
      boolean isSearchIncludeAngle,
      int searchRounds);

  abstract class LocationServiceStub extends Binder implements LocationServiceInterface {

    /**
     * enforceInterface checks callers against this descriptor string, and it is returned for
     * INTERFACE_TRANSACTION, so callers must write exactly this token.
     */
    private static final String DESCRIPTOR = "com.wellelor.happyboy.location.ILocationService";
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION: start locating is +0, start search +1, stop
     * tracking +2 and configure +3. A client must use the same numbering.
     */
    static final int TRANSACTION_START_SEARCH = FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_STOP_TRACKING = FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_START_LOCATING = FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_CONFIGURE = FIRST_CALL_TRANSACTION + 3;

    public LocationServiceStub() {
      // attachInterface lets queryLocalInterface return this object to callers in the same
      // process, so their calls skip parceling.
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case TRANSACTION_START_SEARCH:
          data.enforceInterface(DESCRIPTOR);
          this.startSearch(data.readString());
          reply.writeNoException();
          return true;
        case TRANSACTION_STOP_TRACKING:
          data.enforceInterface(DESCRIPTOR);
          this.stopTracking();
          reply.writeNoException();
          return true;
        case TRANSACTION_START_LOCATING:
          data.enforceInterface(DESCRIPTOR);
          this.startLocating();
          reply.writeNoException();
          return true;
        case TRANSACTION_CONFIGURE:
          data.enforceInterface(DESCRIPTOR);
          // The argument order must match the writer's: an int, two strings, two ints, three
          // booleans written as ints where any nonzero value means true, then the page count.
          this.configure(
              data.readInt(),
              data.readString(),
              data.readString(),
              data.readInt(),
              data.readInt(),
              data.readInt() != 0,
              data.readInt() != 0,
              data.readInt() != 0,
              data.readInt());
          reply.writeNoException();
          return true;
        // Answers the framework's interface query with the descriptor, without calling
        // enforceInterface.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
      }
      // Any other code goes to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
