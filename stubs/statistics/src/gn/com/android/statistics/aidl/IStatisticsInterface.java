/*
 * Stand-in for the phone's statistics service interface (stubs/statistics): the Java that the AIDL
 * tool makes of an interface with getUserImprovementState and setUserImprovementState. The service
 * itself runs on the phone; in this project's host, stubs/host plays it.
 */
package gn.com.android.statistics.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder calls for the two methods: asInterface returns the Stub subclass itself when its binder
 * is in this process, and otherwise a Proxy. The Proxy writes the descriptor token and each
 * boolean as a 0 or 1 int, and onTransact reads them back in the same order before calling the
 * subclass.
 */
public interface IStatisticsInterface extends IInterface {

    boolean getUserImprovementState() throws RemoteException;

    void setUserImprovementState(boolean state) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public abstract static class Stub extends Binder implements IStatisticsInterface {
        private static final String DESCRIPTOR = "gn.com.android.statistics.aidl.IStatisticsInterface";
        static final int TRANSACTION_getUserImprovementState = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setUserImprovementState = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when obj is in this process, else a proxy that calls across. */
        public static IStatisticsInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IStatisticsInterface) {
                return (IStatisticsInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case TRANSACTION_getUserImprovementState:
                data.enforceInterface(DESCRIPTOR);
                boolean state = getUserImprovementState();
                reply.writeNoException();
                reply.writeInt(state ? 1 : 0);
                return true;
            case TRANSACTION_setUserImprovementState:
                data.enforceInterface(DESCRIPTOR);
                setUserImprovementState(data.readInt() != 0);
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IStatisticsInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean getUserImprovementState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getUserImprovementState, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUserImprovementState(boolean state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state ? 1 : 0);
                    mRemote.transact(TRANSACTION_setUserImprovementState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
