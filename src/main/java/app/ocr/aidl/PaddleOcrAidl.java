/*
 * Binder interface for an OCR service that recognizes text from an image byte array or from a path
 * string. Clients wrap the service IBinder with Stub.asInterface, which returns the local object
 * when it is in the same process and a Proxy otherwise. The Proxy writes the interface token and
 * arguments into a Parcel and transacts with a numbered code. On the service side, Stub.onTransact
 * checks the token, reads the arguments, calls the implementation and writes the string result
 * back.
 */
package app.ocr.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PaddleOcrAidl extends IInterface {
    // Local-side IPC implementation stub class.
    public static abstract class Stub extends android.os.Binder implements PaddleOcrAidl {
        /**
         * On the client side, each call marshals its arguments, blocks in transact and then reads
         * the reply. Both Parcels are recycled in finally, so they return to the pool even when
         * the call fails.
         */
        private static class Proxy implements PaddleOcrAidl {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String recognizeImage(byte[] bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bitmap);
                    boolean _status = remote.transact(Stub.TRANSACTION_recognizeImage, data, reply, 0);
                    // transact returns false when the code is not handled. In that case the call
                    // goes to the default implementation if one is set; otherwise the reply is
                    // read as usual.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().recognizeImage(bitmap);
                    }
                    // Rethrows any exception the service wrote with writeException, before the
                    // string result is read.
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String recognizeText(String path) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    boolean _status = remote.transact(Stub.TRANSACTION_recognizeText, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().recognizeText(path);
                    }
                    reply.readException();
                    _result = reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Read through getDefaultImpl; while it is null, neither proxy method has a fallback.
             */
            public static PaddleOcrAidl sDefaultImpl;
        }

        private static final String DESCRIPTOR = "com.wellelor.paddle.ocr.PaddleOcrAidl";
        /**
         * Client and service must use the same numbering: recognizeText is FIRST_CALL_TRANSACTION
         * + 0 and recognizeImage is + 1, so reordering these changes the wire protocol.
         */
        static final int TRANSACTION_recognizeText = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_recognizeImage = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so
            // same-process callers of asInterface skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a PaddleOcrAidl interface,
         * generating a proxy if needed.
         */
        public static PaddleOcrAidl asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PaddleOcrAidl))) {
                return ((PaddleOcrAidl) iin);
            }
            return new PaddleOcrAidl.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        public static PaddleOcrAidl getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            String _result;
            switch (code) {
                // Answers the framework's interface query with the descriptor, without enforcing a
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_recognizeText: {
                    data.enforceInterface(descriptor);
                    String _path_arg = data.readString();
                    _result = this.recognizeText(_path_arg);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_recognizeImage: {
                    data.enforceInterface(descriptor);
                    byte[] _data_arg = data.createByteArray();
                    _result = this.recognizeImage(_data_arg);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }

    String recognizeImage(byte[] bitmap) throws RemoteException;

    String recognizeText(String path);
}
