/*
 * Groups the short codes used for custom events. One code is 600, the rest run from 1001 to 1015
 * and then 1101. Every value is distinct and fits in a short, so each can go where a short type is
 * expected.
 */
package com.weltero.tpc.net;

public interface CustomEvents {

    short CUSTOM_EVENT_CODE_GCE = 600;

    short CUSTOM_EVENT_CODE_TXT = 1001;
    short CUSTOM_EVENT_CODE_BMP = 1002;
    short CUSTOM_EVENT_CODE_ICO = 1003;
    short CUSTOM_EVENT_CODE_JST = 1004;

    short CUSTOM_EVENT_CODE_JSB = 1005;
    short CUSTOM_EVENT_CODE_JSI = 1006;

    short CUSTOM_EVENT_CODE_FON = 1007;
    short CUSTOM_EVENT_CODE_TEF = 1008;
    short CUSTOM_EVENT_CODE_TEC = 1009;

    short CUSTOM_EVENT_CODE_BWW = 1010;

    short CUSTOM_EVENT_CODE_BCB = 1011;
    short CUSTOM_EVENT_CODE_BCF = 1012;
    short CUSTOM_EVENT_CODE_BCT = 1013;

    short CUSTOM_EVENT_CODE_BRD = 1014;
    short CUSTOM_EVENT_CODE_BOP = 1015;

    short CUSTOM_EVENT_CODE_COL = 1101;

}
