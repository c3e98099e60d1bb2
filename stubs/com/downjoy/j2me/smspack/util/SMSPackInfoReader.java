/*
 * Stand-in for the SMS-pack billing SDK's reader: returns one fee configuration built from its
 * arguments (one 2-yuan fee message, no free message). It bills nothing itself; sending goes
 * through the WMA stand-in, which the emulator does not serve.
 */
package com.downjoy.j2me.smspack.util;

public class SMSPackInfoReader {
    public static SMSPackInfoVO getSMSPackInfo(String channel, String game, String item, String point, String packType) {
        SMSPackInfoVO vo = new SMSPackInfoVO();
        vo.feeSMSNum = "1066" + channel;
        vo.feeSMSContent = game + item + point + packType;
        vo.feeSMSCnt = 1;
        vo.feeSMSUnitPrice = 2;
        vo.feeSMSTitle = "DCD" + game + point;
        return vo;
    }
}
