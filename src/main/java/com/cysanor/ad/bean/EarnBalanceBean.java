package com.cysanor.ad.bean;

import java.util.List;

/**
 * 赚取余额列表的返回结果
 */
public class EarnBalanceBean {

    /** 0 成功（有广告），其他为无广告 */
    public Integer code;
    /** 签到标志："1" 今天已签到，"2" 未签到 */
    public String singnTag;
    /** 头部的铜币提示（HTML） */
    public String tip_content;
    /** 底部说明 */
    public String Foot_content;
    /** 已签到的日期（yyyy-MM-dd） */
    public List<String> daysList;
    /** 服务器的当天日期（yyyy-MM-dd） */
    public String today;
    /** 广告列表 */
    public List<EarnBalanceData> data;
}
