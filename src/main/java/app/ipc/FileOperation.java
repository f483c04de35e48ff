/*
 * Defines the client side of a binder interface for file operations on a remote service.
 * asInterface returns the local implementation when the binder lives in this process. Otherwise it
 * wraps the binder in Proxy, which marshals each call into a Parcel, sends it with a transaction
 * code from Code, and unmarshals an int result. Every proxy method writes the interface token
 * first, so the receiving side can check it before reading the arguments.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FileOperation extends IInterface {

    int getFileState(int fd) throws RemoteException;

    int writeFile(int fd, byte[] contents, int offset, int count)
            throws RemoteException;

    int createFile(String file, boolean direct)
            throws RemoteException;

    public static abstract class Stub extends Binder implements FileOperation {

        /**
         * Returns null for a null binder, so callers must handle a missing connection.
         */
        public static FileOperation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // queryLocalInterface returns an object only for a same-process binder registered
                // under this exact descriptor; a remote binder gets a Proxy instead.
                IInterface iin = obj.queryLocalInterface(
                        "com.elvator.dmoption.IFileOperation");
                if (iin != null && iin instanceof FileOperation) {
                    return (FileOperation) iin;
                } else {
                    return new FileOperation.Stub.Proxy(obj);
                }
            }
        }

        private static class Proxy implements FileOperation {

            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public int createFile(String file, boolean direct) throws RemoteException {
                // Parcels come from a pool and are handed back in the finally block, even when the
                // transaction or readException throws.
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    request.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    request.writeString(file);
                    // The boolean travels as an int, 1 or 0, so the receiver must read an int in
                    // the same position after the path string.
                    request.writeInt(direct ? 1: 0);
                    // Flags 0 make this a synchronous call that blocks until the remote side
                    // writes its reply.
                    remote.transact(
                            FileOperation.Stub.Code.ACT_CREATE_FILE, request, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply before the int
                    // result is read; the read order must match the order in which the remote side
                    // wrote.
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
            public int writeFile(int fd, byte[] contents, int offset, int count)
                    throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    request.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    request.writeInt(fd);
                    // writeByteArray sends the whole array with its length, and offset and count
                    // follow as separate ints, so a 4096-byte array sent with offset 100 and count
                    // 50 still transfers all 4096 bytes.
                    request.writeByteArray(contents);
                    request.writeInt(offset);
                    request.writeInt(count);
                    remote.transact(
                            FileOperation.Stub.Code.ACT_WRITE_FILE, request, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
                return result;
            }

            @Override
            public int getFileState(int fd) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    request.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    // Only the descriptor number is sent; the reply's int is whatever state code
                    // the remote side chooses.
                    request.writeInt(fd);
                    remote.transact(
                            FileOperation.Stub.Code.ACT_GET_FILESTATE, request, reply, 0);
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
             * Codes are consecutive from FIRST_CALL_TRANSACTION (offsets 0, 1 and 2); the remote
             * implementation must use the same numbering.
             */
            static final int ACT_CREATE_FILE = IBinder.FIRST_CALL_TRANSACTION;
            static final int ACT_WRITE_FILE = IBinder.FIRST_CALL_TRANSACTION + 1;
            static final int ACT_GET_FILESTATE = IBinder.FIRST_CALL_TRANSACTION + 2;

        }
    }
}
