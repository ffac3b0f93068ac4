/*
 * Defines a Binder IPC contract with two calls: one returns a string and one returns a boolean.
 * Stub is the receiving side: onTransact checks the caller's interface token, runs the local
 * implementation and writes the result. Proxy is the calling side: it writes the token, sends the
 * matching transaction code and reads the reply. Both sides must agree on DESCRIPTOR and on codes
 * 1 and 2.
 */
package com.baidu.ybb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface YBBLinkageAidlInterface extends IInterface {
    abstract class Stub extends Binder implements YBBLinkageAidlInterface {
        static final int TRANSACTION_getCurrentBoosterAPP = 1;
        static final int TRANSACTION_isCurrentTimeHasBoosterApp = 2;
        private static final String DESCRIPTOR = "com.baidu.ybb.YBBLinkageAidlInterface";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface, called in the same process,
            // return this object itself.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Sets the process-wide fallback that every Proxy uses when a transaction returns false.
         * Only the first non-null value is kept; later calls change nothing and return false.
         */
        public static boolean setDefaultImpl(YBBLinkageAidlInterface defaultImpl) {
            if (Proxy.sDefaultImpl == null && defaultImpl != null) {
                Proxy.sDefaultImpl = defaultImpl;
                return true;
            } else {
                return false;
            }
        }

        public static YBBLinkageAidlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * A binder that lives in this process and implements the interface is returned as is, so
         * calls skip marshalling. Any other binder is wrapped in a Proxy, and null input gives
         * null.
         */
        public static YBBLinkageAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && ((iin instanceof YBBLinkageAidlInterface))) {
                return (YBBLinkageAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers a descriptor query by writing DESCRIPTOR, without reading any request
                // data.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getCurrentBoosterAPP:
                    // Rejects a caller whose token differs from DESCRIPTOR before the
                    // implementation runs.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCurrentBoosterAPP();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_isCurrentTimeHasBoosterApp:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result_ = this.isCurrentTimeHasBoosterApp();
                    reply.writeNoException();
                    // A boolean travels as an int, 1 or 0, and Proxy reads any nonzero value as
                    // true.
                    reply.writeInt(((_result_) ? (1) : (0)));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements YBBLinkageAidlInterface {
            public static YBBLinkageAidlInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getCurrentBoosterAPP() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code. In that
                    // case the default implementation answers instead, if one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCurrentBoosterAPP, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getCurrentBoosterAPP();
                    }
                    // Rethrows any exception the remote side wrote in place of writeNoException,
                    // so the result is read only after a successful call.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both pooled parcels are recycled on every path, including the early return
                    // through the default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isCurrentTimeHasBoosterApp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isCurrentTimeHasBoosterApp, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isCurrentTimeHasBoosterApp();
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * A do-nothing implementation that returns null and false and can be passed to setDefaultImpl.
     * asBinder returns null because it has no binder.
     */
    class Default implements YBBLinkageAidlInterface {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String getCurrentBoosterAPP() throws RemoteException {
            return null;
        }

        @Override
        public boolean isCurrentTimeHasBoosterApp() throws RemoteException {
            return false;
        }
    }

    String getCurrentBoosterAPP() throws RemoteException;

    boolean isCurrentTimeHasBoosterApp() throws RemoteException;
}
