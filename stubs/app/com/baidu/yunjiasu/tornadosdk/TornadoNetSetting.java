// Stand-in for the Tornado accelerator SDK (com.baidu.yunjiasu.tornadosdk): only the members this
// app calls.
package com.baidu.yunjiasu.tornadosdk;

/**
 * Network settings a console needs to go through this phone ("middler" mode), as text.
 * An empty string means "not known / not running".
 */
public final class TornadoNetSetting {
    private final String proxyIP;
    private final String proxyPort;
    private final String gateway;
    private final String consoleIP;
    private final String mask;
    private final String dns;

    public TornadoNetSetting(String proxyIP, String proxyPort, String gateway, String consoleIP, String mask, String dns) {
        this.proxyIP = proxyIP;
        this.proxyPort = proxyPort;
        this.gateway = gateway;
        this.consoleIP = consoleIP;
        this.mask = mask;
        this.dns = dns;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public String getProxyIP() {
        return proxyIP;
    }

    public String getGateway() {
        return gateway;
    }

    public String getConsoleIP() {
        return consoleIP;
    }

    public String getMask() {
        return mask;
    }

    public String getDns() {
        return dns;
    }

    @Override
    public String toString() {
        return "TornadoNetSetting{proxy=" + proxyIP + ":" + proxyPort + ", gateway=" + gateway + ", console=" + consoleIP
                + ", mask=" + mask + ", dns=" + dns + "}";
    }
}
