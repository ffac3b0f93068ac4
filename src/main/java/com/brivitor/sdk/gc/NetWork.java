/*
 * Runs network diagnostics through native ping, TCP ping and traceroute calls, and parses their
 * text output into pass/fail codes and numbers. getPingContent pings three public hosts and an
 * optional location domain, joining the outputs with CRLF. parsePing then reads the four
 * packet-loss figures from that combined text in the same order. parseTcPing, parsePingDetail and
 * parsePingResult each parse the output of a single run. The static initializer loads the native
 * library when the class is loaded, before any native method can run.
 */
package com.brivitor.sdk.gc;

import android.text.TextUtils;

import com.brivitor.sdk.libcommon.commonutil.Rlog;

public final class NetWork {

    // 加载 so 库并初始化
    static {
        // Runs once, when the class is first used, so the native methods below are bound before
        // any call.
        SoManager.getInstance().firstLoadSoAndInitPlay(false);
    }

    private static String baidu = "www.baidu.com";
    private static String taobao = "www.taobao.com";
    private static String tencent = "www.tencent.com";


    private static String GZ = "gz-track.example";
    private static String SH = "sh-track.example";
    private static String BJ = "bj-track.example";
    private static String XA = "xa-track.example";

    public static String getPingContent(String loctionDomain) {
        try {
            // Null or empty input becomes the placeholder 无. The placeholder replaces the fourth
            // ping with a note that the domain is missing.
            if (TextUtils.isEmpty(loctionDomain)) {
                loctionDomain = "无";
            }
            if ("无".equals(loctionDomain)) {
                return ping(baidu)
                        + "\r\n" + ping(taobao) + "\r\n" + ping(tencent) + "\r\n"
                        + "机房域名不存在:" + loctionDomain;
            } else {
                Rlog.d("netWork", "loctionDomain：" + loctionDomain);
                return ping(baidu)
                        + "\r\n" + ping(taobao) + "\r\n" + ping(tencent) + "\r\n"
                        + ping(loctionDomain);
            }
        } catch (Exception e) {
            // Any exception yields an empty string instead of partial output.
            return "";
        }
    }

    public static String getTraceContent(String loctionDomain) {
        // Outputs are concatenated with no separator, unlike getPingContent.
        return traceroute(baidu)
                + traceroute(taobao) + traceroute(tencent) + traceroute(loctionDomain);
    }

    // ===========================Ping============================
    public static native String ping(String domain);

    // ========================Ping验证方法========================
    /**
     * 根据内容解析是否通过
     *
     * @param pingContent
     * @return 0 代表失败，1 代表成功，-1代表ping失败
     */
    public static String parsePing(String pingContent) {
        Rlog.d("netWork", "pingContent:" + pingContent);
        // Splitting on the packet-loss marker leaves each host's loss figure at the end of the
        // segment before it. Segments 0 to 3 therefore follow the ping order of getPingContent.
        // With fewer than four segments, indexing throws and the method returns -1.
        String[] vals = pingContent.split("% packet loss,");
        int baiduLossRate = 0;
        int taobaoLossRate = 0;
        int tencentLossRate = 0;
        int domainLossRate = 0;
        try {
            try {
                Rlog.d("netWork", "baidu剪切后内容:"
                        + vals[0].substring(vals[0].length() - 3).trim());
                // Example: a segment ending in 'received, 100' gives '100'. One ending in
                // 'received, 5' gives ', 5', which fails to parse, so the catch retries with the
                // last two characters ' 5' and gets 5.
                baiduLossRate = Integer.parseInt(vals[0].substring(vals[0].length() - 3)
                        .trim());
            } catch (Exception e) {
                baiduLossRate = Integer.parseInt(vals[0]
                        .substring(vals[0].length() - 2).trim());
            }
            Rlog.d("netWork", "baidu丢包率:" + baiduLossRate);

            try {
                Rlog.d("netWork", "taobao剪切后内容:"
                        + vals[1].substring(vals[1].length() - 3).trim());
                taobaoLossRate = Integer.parseInt(vals[1].substring(vals[1].length() - 3)
                        .trim());
            } catch (Exception e) {
                taobaoLossRate = Integer.parseInt(vals[1]
                        .substring(vals[1].length() - 2).trim());
            }
            Rlog.d("netWork", "taobao丢包率:" + taobaoLossRate);

            try {
                Rlog.d("netWork", "tencent剪切后内容:"
                        + vals[2].substring(vals[2].length() - 3).trim());
                tencentLossRate = Integer.parseInt(vals[2].substring(vals[2].length() - 3)
                        .trim());
            } catch (Exception e) {
                tencentLossRate = Integer.parseInt(vals[2]
                        .substring(vals[2].length() - 2).trim());
            }
            Rlog.d("netWork", "tencent丢包率:" + tencentLossRate);

            try {
                Rlog.d("netWork", "内网剪切后内容:"
                        + vals[3].substring(vals[3].length() - 3).trim());
                domainLossRate = Integer.parseInt(vals[3].substring(vals[3].length() - 3)
                        .trim());
            } catch (Exception e) {
                domainLossRate = Integer.parseInt(vals[3].substring(vals[3].length() - 2)
                        .trim());
            }
            Rlog.d("netWork", "内网丢包率:" + domainLossRate);

            //丢包率的阀值
            int rateThreshold = 15;
            // Example: losses of 5, 4, 3 and 2 pass, since 2 < 15 and the sum 14 < 15. With the
            // domain at 20 the result is 0, whatever the others are. A single public host at 0%
            // loss is enough for the path check.
            boolean isHeaderPass = domainLossRate < rateThreshold;
            boolean isPath = baiduLossRate == 0 || taobaoLossRate == 0
                    || tencentLossRate == 0 || baiduLossRate + taobaoLossRate
                    + tencentLossRate + domainLossRate < rateThreshold;
            if (isHeaderPass && isPath) {
                return "1";
            }
            return "0";
        } catch (Exception e) {
            return "-1";
        }
    }

    // ===========================TcPing============================
    public static native String tcPing(String domain, int port);


    // ======================TcPing验证方法==========================

    /**
     * 根据内容解析是否通过
     *
     * @param tcPingContent
     * @return 0 代表失败，1代表成功，-1代表异常
     */
    public static String parseTcPing(String tcPingContent) {
        // An unknown host returns 0 before any parsing.
        if (tcPingContent.contains("Could not find host")) {
            return "0";
        }
        Rlog.d("netWork", "tcping_全内容:" + tcPingContent);
        // Example: '... 18 successful, 2 failed.' becomes vals[0] ending in '18' and vals[1] equal
        // to '2'. The success count is only logged; the decision rests on the failure count.
        String[] vals = tcPingContent.split(" failed.")[0]
                .split(" successful, ");
        try {
            int successCount = 0; // 成功数
            int failureCount = 0; // 失败数
            try {
                successCount = Integer.parseInt(vals[0].substring(vals[0].length() - 2));
            } catch (NumberFormatException e) {
                successCount = Integer.parseInt(vals[0].substring(vals[0].length() - 1));
            }
            // vals[1] must be exactly the number. If the ' successful, ' part is missing, indexing
            // throws and the method returns -1.
            failureCount = Integer.parseInt(vals[1]);
            Rlog.d("netWork", "TcPing.成功数:" + successCount);
            Rlog.d("netWork", "TcPing.失败数:" + failureCount);
            if (failureCount == 0) {
                Rlog.d("netWork", "tcPing全部成功");
                return "1";
            } else {
                boolean isPath = calculate(failureCount);
                if (isPath) {
                    return "1";
                } else {
                    return "0";
                }
            }
        } catch (Exception e) {
            return "-1";
        }

    }

    private static boolean calculate(int failureCount) {
        boolean isPath = true;
        // Failures are rated against a fixed 20 attempts. 2 failures give 0.10 and pass; 3 give
        // exactly 0.15 and fail, because the test is strictly less than.
        float failureRate = failureCount / 20.0f;
        Rlog.d("netWork", "丢包率:" + failureRate * 100 + "%");
        if (failureRate < 0.15) { // 可采用
            isPath = true;
        } else {
            isPath = false;
        }
        return isPath;
    }


    // ===========================Ping Detail============================
    /**
     * 根据内容获取所有的detail
     *
     * @param detailContent
     * @return
     */
    public static String parsePingDetail(String detailContent) {
        String rtt = "";
        String[] deVals = detailContent.split("\n");
        for (String detail : deVals) {
            String dStr = null;
            if (detail.contains("time=")) {
                Rlog.d("parsePingDetail", "detail:" + detail);
                // Everything after time= is kept, and the last three characters, the ' ms' unit,
                // are cut below. Example: 'time=12.3 ms' yields '12.3'. Lines without time= are
                // skipped, and output with no matches returns an empty string.
                dStr = detail.substring(detail.indexOf("time=") + 5);
                Rlog.d("parsePingDetail", "dStr:" + dStr);
                if (TextUtils.isEmpty(rtt)) {
                    // ms结尾的截取掉单位
                    rtt = dStr.substring(0, dStr.length() - 3);
                } else {
                    rtt = rtt + "," + dStr.substring(0, dStr.length() - 3);
                }
            }
        }
        Rlog.d("parsePingDetail", "return ds:" + rtt);
        return rtt;
    }

    /**
     * 根据内容解析所有结果
     *
     * @param pingContent
     * @return [丢包率,时延最小值,时延平均值,时延最大值]
     */
    public static String[] parsePingResult(String pingContent) {
        Rlog.d("netWork", "pingContent:" + pingContent);
        // Each slot stays -1 when its value cannot be read, so callers can tell missing data from
        // a real zero.
        String[] result = new String[]{"-1", "-1", "-1", "-1"};//丢包率,最小,平均,最大
        // Only the first loss figure is read, so this expects output from a single ping run. The
        // last three, then two, then one character are tried in turn.
        String[] vals = pingContent.split("% packet loss,");
        try {
            int baiduLossRate = 0;

            try {
                Rlog.d("netWork", "packet loss:"
                        + vals[0].substring(vals[0].length() - 3).trim());
                baiduLossRate = Integer.parseInt(vals[0].substring(vals[0].length() - 3)
                        .trim());
                result[0] = Integer.toString(baiduLossRate);
            } catch (Exception e) {
                try {
                    baiduLossRate = Integer.parseInt(vals[0]
                            .substring(vals[0].length() - 2).trim());
                    result[0] = Integer.toString(baiduLossRate);
                } catch (NumberFormatException e1) {
                    baiduLossRate = Integer.parseInt(vals[0]
                            .substring(vals[0].length() - 1).trim());
                    result[0] = Integer.toString(baiduLossRate);
                }

            }
        } catch (Exception e) {
            // If no loss figure parses, the timings are never read and all four slots stay -1.
            return result;
        }
        String[] timevals = pingContent.split("rtt min/avg/max/mdev = ");
        if (timevals != null && timevals.length > 1) {
            // Example: '1.2/3.4/5.6/0.7 ms' gives min 1.2, avg 3.4 and max 5.6, and the fourth
            // value is ignored. Without an rtt line the timing slots keep -1.
            timevals = timevals[1].trim().split("/");
            try {
                result[1] = timevals[0].trim();
                result[2] = timevals[1].trim();
                result[3] = timevals[2].trim();
            } catch (Exception e) {
                return result;
            }
        }
        return result;
    }


    // ===========================Traceroute============================
    public static native String traceroute(String domain);


}
