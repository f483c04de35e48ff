/*
 * Client side of a second binder interface that opens, writes and closes files by descriptor in a
 * remote service, built like FileOperation. asInterface picks a local implementation for a
 * same-process binder, or a Proxy that sends each call as a Parcel transaction and reads back an
 * int. openFile is expected to return the descriptor that write and close then take. The
 * transaction codes sit at offsets 5 to 7 from FIRST_CALL_TRANSACTION, so they do not overlap
 * FileOperation's offsets 0 to 2.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SystemOperation extends IInterface {

    int openFile(String path, boolean direct) throws RemoteException;

    int write(int fd, byte[] buffer, int offset, int count) throws RemoteException;

    int close(int fd) throws RemoteException;

    abstract class Stub extends Binder implements SystemOperation {

        /**
         * A null binder gives null; a binder from another process, or one registered under a
         * different descriptor, is wrapped in Proxy.
         */
        public static SystemOperation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(
                        "com.elvator.dmoption.ISystemOperation");
                if (iin != null && iin instanceof SystemOperation) {
                    return (SystemOperation) iin;
                } else {
                    return new SystemOperation.Stub.Proxy(obj);
                }
            }
        }

        private static class Proxy implements SystemOperation {

            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public int openFile(String path, boolean direct)
                    throws RemoteException {
                // Both parcels go back to the pool in finally, whatever the transaction does.
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    request.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    // The path string, then the direct flag as an int of 1 or 0; the receiver must
                    // read them in this order.
                    request.writeString(path);
                    request.writeInt(direct ? 1: 0);
                    // Blocks until the reply arrives, because the flags are 0.
                    remote.transact(
                            SystemOperation.Stub.Code.ACT_OPEN_FILE, request, reply, 0);
                    // A remote exception is rethrown here, so result is only read after a
                    // successful call.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
                return result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int write(int fd, byte[] buffer, int offset, int count)
                    throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    request.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    request.writeInt(fd);
                    // The full buffer is marshalled whatever the offset and count, so sending a
                    // small slice of a large buffer still copies the whole array across the
                    // process boundary.
                    request.writeByteArray(buffer);
                    request.writeInt(offset);
                    request.writeInt(count);
                    remote.transact(
                            SystemOperation.Stub.Code.ACT_WRITE, request, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
                return result;
            }

            @Override
            public int close(int fd) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    request.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    // Sends only the descriptor, after the interface token that every call in this
                    // proxy writes first.
                    request.writeInt(fd);
                    remote.transact(
                            SystemOperation.Stub.Code.ACT_CLOSE, request, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
                return result;
            }
        }

        private static class Code {

            private Code() {

            }

            /**
             * These values must match the receiving service's numbering exactly, or calls reach
             * the wrong handler.
             */
            static final int ACT_OPEN_FILE = IBinder.FIRST_CALL_TRANSACTION + 5;
            static final int ACT_WRITE = IBinder.FIRST_CALL_TRANSACTION + 6;
            static final int ACT_CLOSE = IBinder.FIRST_CALL_TRANSACTION + 7;

        }

    }

}
