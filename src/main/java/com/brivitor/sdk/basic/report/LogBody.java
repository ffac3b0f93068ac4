/*
 * Mutable holder for a log entry made of nine string or long fields and a map of arbitrary values,
 * each read and written through a plain getter and setter; the class does no validation of its
 * own.
 */
package com.brivitor.sdk.basic.report;

import java.util.Map;

/**
 * 统计日志的内容（加密后上传）：日志类型、设备、用户、时间和数据
 */
public class LogBody {

    /**
     * btyp, ctyp, styp and ptyp are four separate strings, all null until set.
     */
    private String btyp;
    private String ctyp;
    private String styp;
    private String ptyp;
    private String cuid;
    private String uid;
    private String ver;
    private String src;
    private long ct;
    /**
     * The setter keeps the caller's map reference without copying it, and the getter returns that
     * same map, so later changes to the map show up here; it is null until set.
     */
    private Map<String, Object> data;

    public String getBtyp() {
        return btyp;
    }

    public void setBtyp(String btyp) {
        this.btyp = btyp;
    }

    public String getCtyp() {
        return ctyp;
    }

    public void setCtyp(String ctyp) {
        this.ctyp = ctyp;
    }

    public String getStyp() {
        return styp;
    }

    public void setStyp(String styp) {
        this.styp = styp;
    }

    public String getPtyp() {
        return ptyp;
    }

    public void setPtyp(String ptyp) {
        this.ptyp = ptyp;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
