/*
 * Defines a four-method Binder IPC contract to stop, start, set a flag and query a value, with a
 * Stub that unmarshals calls on the service side and a Proxy that marshals them on the client
 * side. The Proxy writes the interface token and the arguments into a Parcel and calls transact
 * with a fixed code. The Stub's onTransact checks the token, reads the arguments in the same
 * order, runs the method, and writes back an exception marker followed by any result. Codes 1 to 4
 * must stay paired between both sides: stop is 1, setFlag is 2, start is 3 and getRtiValue is 4.
 */
package app.tunnel.status;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TrdVpnInterface extends IInterface {
    void stop() throws RemoteException;

    void start() throws RemoteException;

    void setFlag(long key, boolean flag) throws RemoteException;

    String getRtiValue(long key) throws RemoteException;

    public abstract static class TrdVpnInterfaceStub extends Binder implements TrdVpnInterface {
        public static final int resultCode = 0;

        /**
         * Registers this object under the descriptor, so that queryLocalInterface in the same
         * process can return it directly instead of a proxy.
         */
        public TrdVpnInterfaceStub() {
            this.attachInterface(this, "com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return switch (code) {
                // Unlike the other cases, stop is not dispatched through this.stop(): the stub
                // must be a TrdVpnBinder, or the cast throws ClassCastException.
                case 1 -> {
                    data.enforceInterface("com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface");
                    ((TrdVpnBinder) this).vpnService.stop();
                    reply.writeNoException();
                    yield true;
                }
                case 2 -> {
                    data.enforceInterface("com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface");
                    // Reads the key and then the flag, in the order setFlag wrote them; any
                    // nonzero int counts as true.
                    long key = data.readLong();
                    boolean flag = data.readInt() != 0;
                    setFlag(key, flag);
                    reply.writeNoException();
                    yield true;
                }
                case 3 -> {
                    data.enforceInterface("com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface");
                    start();
                    reply.writeNoException();
                    yield true;
                }
                case 4 -> {
                    data.enforceInterface("com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface");
                    long key = data.readLong();
                    String ret = this.getRtiValue(key);
                    // The exception marker must come before the string, because the proxy's
                    // getRtiValue calls readException before readString.
                    reply.writeNoException();
                    reply.writeString(ret);
                    yield true;
                }
                // This is the value of IBinder.INTERFACE_TRANSACTION; the reply carries the
                // descriptor so a caller can confirm which interface the binder implements.
                case 1598968902 -> {
                    reply.writeString("com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface");
                    yield true;
                }
                // Codes this switch does not handle go to Binder's own onTransact.
                default -> super.onTransact(code, data, reply, flags);
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class TrdVpnInterfaceProxy implements TrdVpnInterface {
            public IBinder remote;

            public TrdVpnInterfaceProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface");
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int fallback = TrdVpnInterfaceStub.resultCode;
                    }

                    // Rethrows any exception that the service side wrote into the reply in place
                    // of writeNoException.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface");
                    if (!this.remote.transact(3, data, reply, 0)) {
                        int fallback = TrdVpnInterfaceStub.resultCode;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFlag(long key, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface");
                    data.writeLong(key);
                    // The boolean travels as the int 1 or 0, which matches the stub's check of
                    // readInt() != 0.
                    data.writeInt(flag ? 1 : 0);
                    if (!this.remote.transact(2, data, reply, 0)) {
                        int fallback = TrdVpnInterfaceStub.resultCode;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public String getRtiValue(long key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String value;
                try {
                    data.writeInterfaceToken("com.baidu.yunjiasu.tornadosdk.ITrdVpnInterface");
                    data.writeLong(key);
                    if (!this.remote.transact(4, data, reply, 0)) {
                        int fallback = TrdVpnInterfaceStub.resultCode;
                    }

                    reply.readException();
                    // This can be null, because the service side writes whatever its getRtiValue
                    // returned, and writeString accepts null.
                    value = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return value;
            }

        }
    }
}
