/*
 * Plain holder for one report event, turned into query parameters by CommUrlManager.getReportUrl.
 */
package com.cysanor.common.report;

/**
 * 一条上报事件：页面（pft）、渠道/位置（chn）、数据 ID（did）、附加信息（msg）
 */
public class LogItem {

    /**
     * Fields stay null until set, and null ones are dropped from the report URL.
     */
    private String pft;
    /**
     * chn has no setter, so it is fixed by a constructor or stays null with the no-argument one.
     */
    private String chn;
    private String did;
    private String msg;

    public LogItem() {
    }

    /**
     * @param pft 页面编号，如 "2003"
     * @param chn 事件编号，如 "3-6"
     */
    public LogItem(String pft, String chn) {
        this.pft = pft;
        this.chn = chn;
    }

    /**
     * @param pft 页面编号
     * @param chn 事件编号
     * @param did 数据 ID，如广告 ID
     */
    public LogItem(String pft, String chn, String did) {
        this(pft, chn);
        this.did = did;
    }

    public String getPft() {
        return pft;
    }

    public void setPft(String pft) {
        this.pft = pft;
    }

    public String getChn() {
        return chn;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
