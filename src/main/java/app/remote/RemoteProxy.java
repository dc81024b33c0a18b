/*
 * Base for Binder client proxies. It builds request parcels stamped with the interface descriptor
 * and sends them to the remote binder through transact helpers that differ in whether the call is
 * one-way, whether the reply is returned and how failures are thrown. Every helper recycles the
 * data parcel passed in, so callers must not touch it afterwards.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    /**
     * Selects a switch branch, but every branch of asBinder and of both token-parcel builders does
     * the same thing.
     */
    public final int kind;
    public final IBinder remote;
    public final String descriptor;

    public final IBinder asBinder() {
        switch (kind) {
            case 0:
                return remote;
            case 1:
                return remote;
            case 2:
                return remote;
            default:
                return remote;
        }
    }

    public RemoteProxy(IBinder binder, String descriptor, int kind) {
        this.kind = kind;
        this.remote = binder;
        this.descriptor = descriptor;
    }

    /**
     * Callers write their arguments after the token, and the receiving stub checks the token
     * against its own descriptor.
     */
    public Parcel createTokenParcel() {
        switch (kind) {
            case 2:
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken(descriptor);
                return parcel;
            default:
                Parcel parcel2 = Parcel.obtain();
                parcel2.writeInterfaceToken(descriptor);
                return parcel2;
        }
    }

    public void transactOneway(Parcel parcel) throws RemoteException {
        try {
            // The transaction code is fixed at 2, and flag 1 is FLAG_ONEWAY, so no reply parcel is
            // given and the call does not wait for the remote side.
            remote.transact(2, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    public void transactQuietly(final int code, final Parcel data) {
        try {
            final Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                // readException rethrows any exception that the remote side wrote into the reply.
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (final Throwable throwable) {
            // Any throwable, including a checked RemoteException, leaves this method as is,
            // although the method declares no checked exceptions.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * When the call succeeds the reply is returned unrecycled, and the caller must recycle it
     * after reading.
     */
    public Parcel transactAndRead(final int code, final Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (final RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    public void transactAndRecycle(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * The cast to T is erased at run time, so the throwable is thrown unwrapped. The
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Behaves the same as transactAndRead.
     */
    public Parcel transactForReply(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (final RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    public Parcel obtainTokenParcel() {
        switch (kind) {
            case 2:
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken(descriptor);
                return parcel;
            default:
                Parcel parcel2 = Parcel.obtain();
                parcel2.writeInterfaceToken(descriptor);
                return parcel2;
        }
    }
}
