/* Stand-in for the SMS-pack billing SDK's fee configuration: a plain value holder. */
package com.downjoy.j2me.smspack.util;

/**
 * Plain holder: package-private fields set by the reader, returned by getters.
 */
public class SMSPackInfoVO {
    String freeSMSNum;
    String freeSMSContent;
    String feeSMSNum;
    String feeSMSContent;
    int feeSMSCnt;
    int feeSMSUnitPrice;
    String feeSMSTitle;

    public String getFreeSMSNum() { return freeSMSNum; }
    public String getFreeSMSContent() { return freeSMSContent; }
    public String getFeeSMSNum() { return feeSMSNum; }
    public String getFeeSMSContent() { return feeSMSContent; }
    public int getFeeSMSCnt() { return feeSMSCnt; }
    public int getFeeSMSUnitPrice() { return feeSMSUnitPrice; }
    public String getFeeSMSTitle() { return feeSMSTitle; }
}
