// Stand-in for the Tornado accelerator SDK's VPN-service binder (app.tunnel.status.TrdVpnBinder),
// which TrdVpnInterface's Stub casts to: the binder TrdVpnService returns from onBind.
package app.tunnel.status;

import com.baidu.yunjiasu.tornadosdk.TrdVpnService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrdVpnBinder extends TrdVpnInterface.TrdVpnInterfaceStub {
    public final TrdVpnService vpnService;
    private final Map<Long, Boolean> flags = new ConcurrentHashMap<>();

    public TrdVpnBinder(TrdVpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public void stop() {
        vpnService.stop();
    }

    /** The session is started with startService; nothing more to do here. */
    @Override
    public void start() {
    }

    @Override
    public void setFlag(long key, boolean flag) {
        flags.put(key, flag);
    }

    @Override
    public String getRtiValue(long key) {
        return vpnService.rtiValue(key);
    }
}
