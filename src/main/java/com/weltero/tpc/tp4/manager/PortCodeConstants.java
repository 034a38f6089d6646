/*
 * Collects the numeric port, address, channel and level codes used across the package as short
 * constants, grouped by the comments into kinds and ranges. Every field of an interface is
 * implicitly public, static and final, so each of these is a compile-time constant. Java copies
 * such constants into the classes that use them, so changing a value here also means recompiling
 * those classes. The same number often appears in more than one group, so a value means something
 * only together with the kind of code it is used as.
 */
package com.weltero.tpc.tp4.manager;

/**
 * Each int literal below compiles into a short field without a cast only because it lies within
 * -32768 to 32767. Implementing classes can use the names unqualified.
 */
public interface PortCodeConstants {

    /**
     * The value 1 is also used by CHANNEL_CODE_CONNECTION_STATUS and
     * LEVEL_CODE_PANEL_SETUP_BRIGHTNESS, and 0 is shared with DEFAULT_CODE. Port values therefore
     * cannot be told apart from codes by their number alone.
     */
    short DEFAULT_PORT = 1;
    short SETUP_PORT = 0;

    //Default Code
    short DEFAULT_CODE = 0;

    // Address Codes
    short ADDRESS_CODE_TextAreaSingleLine = 4;
    short ADDRESS_CODE_TextAreaMultiLine = 5;
    short ADDRESS_CODE_TextAreaPromptSingleLine = 6;
    short ADDRESS_CODE_TextAreaPromptMultiLine = 7;

    /**
     * The values 91 to 93 repeat as LEVEL_CODE_HUE_VALUE to LEVEL_CODE_BRIGHTNESS_VALUE. A single
     * switch holding both groups would not compile because of the duplicate case labels.
     */
    short ADDRESS_CODE_BRIGHTNESS_LEVEL_COLOR = 91;
    short ADDRESS_CODE_OPACITY_LEVEL_COLOR = 92;
    short ADDRESS_CODE_FINAL_COLOR = 93;

    short ADDRESS_CODE_PANEL_INFO_BLINK_RATE = 36;
    short ADDRESS_CODE_PANEL_SETUP_BRIGHTNESS = 33;

    short ADDRESS_CODE_PANEL_ID_DEVICE_NAME = 128;

    short ADDRESS_PORT_BATTERY_ONE_CHARGE = 0xEA;
    /**
     * Each discharge address is its charge address plus 8, for example 0xEA + 8 = 0xF2. The "both"
     * variant is the single-battery value plus 1.
     */
    short ADDRESS_PORT_BATTERY_ONE_DISCHARGE = 0xF2;
    short ADDRESS_PORT_BOTH_BATTERIES_CHARGE = 0xEB;
    short ADDRESS_PORT_BOTH_BATTERIES_DISCHARGE = 0xF3;

    short ADDRESS_CODE_WIFI_SSID = 270;
    short ADDRESS_CODE_WIFI_CHANNEL = 281;
    short ADDRESS_CODE_WIFI_ACCESS_POINT_MAC = 282;
    /**
     * The value 220 equals CHANNEL_CODE_BANK_1_LOCK, so address and channel values must be kept in
     * separate lookups.
     */
    short ADDRESS_CODE_WIFI_MAC = 220;
    short ADDRESS_CODE_WIFI_SIGNAL_LEVEL_VALUE = 307;
    short ADDRESS_CODE_WIFI_SECURITY_MODE = 638;
    short ADDRESS_CODE_WIFI_SECURITY_TYPE = 639;


    short AP_PanelSetup_IntercomSound = 46;
    short AP_PanelSetup_IntercomMic = 47;

    /**
     * The year to second addresses run consecutively from 131 to 136, in the same order as the
     * up/down channels further down.
     */
    short ADDRESS_CODE_TIME_SET_YEAR = 131;
    short ADDRESS_CODE_TIME_SET_MONTH = 132;
    short ADDRESS_CODE_TIME_SET_DAY = 133;
    short ADDRESS_CODE_TIME_SET_HOUR = 134;
    short ADDRESS_CODE_TIME_SET_MINUTE = 135;
    short ADDRESS_CODE_TIME_SET_SECOND = 136;
    short ADDRESS_CODE_TIME_DISPLAY_STANDARD = 141;
    short ADDRESS_CODE_TIME_DISPLAY_STANDARD_AM_PM = 142;
    short ADDRESS_CODE_TIME_DISPLAY_24_HOUR = 143;
    short ADDRESS_CODE_DATE_DISPLAY_01 = 151;
    short ADDRESS_CODE_DATE_DISPLAY_02 = 152;
    short ADDRESS_CODE_DATE_DISPLAY_03 = 153;
    short ADDRESS_CODE_DATE_DISPLAY_04 = 154;
    short ADDRESS_CODE_DATE_DISPLAY_05 = 155;
    short ADDRESS_CODE_DATE_DISPLAY_06 = 156;
    short ADDRESS_CODE_DATE_DISPLAY_07 = 157;
    short ADDRESS_CODE_DATE_DISPLAY_08 = 158;

    short ADDRESS_CODE_PANEL_INFO_FILE_REVISION = 15;
    short ADDRESS_CODE_PANEL_INFO_DESIGNER_ID = 14;
    short ADDRESS_CODE_PANEL_INFO_DEALER_ID = 16;
    short ADDRESS_CODE_PANEL_INFO_JOB_NAME = 17;
    short ADDRESS_CODE_PANEL_INFO_SALES_ORDER = 18;
    short ADDRESS_CODE_PANEL_INFO_PURCHASE_ORDER = 19;
    short ADDRESS_CODE_PANEL_INFO_JOB_COMMENT = 20;
    short ADDRESS_CODE_PANEL_INFO_BUILD_NUMBER = 21;
    short ADDRESS_CODE_PANEL_INFO_CREATION_DATE = 22;
    short ADDRESS_CODE_PANEL_INFO_REVISION_DATE = 23;
    short ADDRESS_CODE_PANEL_INFO_LAST_SAVE_DATE = 24;
    short ADDRESS_CODE_PANEL_INFO_FILE_NAME = 25;

    // Channel Codes
    short CHANNEL_CODE_CONNECTION_STATUS = 1;


    // Panel Setup Page
    short CP_PanelSetup_IntercomSoundLevelUp = 0xAB;
    /**
     * Each mic code is the matching sound code plus 3, for example 0xAB + 3 = 0xAE. Mute has the
     * highest value of each trio even though it is declared between Up and Down.
     */
    short CP_PanelSetup_IntercomSoundLevelMute = 0xAD;
    short CP_PanelSetup_IntercomSoundLevelDown = 0xAC;
    short CP_PanelSetup_IntercomMicLevelUp = 0xAE;
    short CP_PanelSetup_IntercomMicLevelMute = 0xB0;
    short CP_PanelSetup_IntercomMicLevelDown = 0xAF;

    // Page Flip
    short CP_PageFlip_Keyboard = 0x4A;
    short CP_PageFlip_Keypad = 0x4B;
    short CHANNEL_CODE_PageFlip_Setup = 0x49;
    short CHANNEL_CODE_PageFlip_ProtectedSetup = 0x4D;

    short LP_PanelSetup_IntercomSoundLevel = 9;
    short LP_PanelSetup_IntercomMicLevel = 10;

    short LEVEL_PORT_BATTERY_ONE_CHARGE = 0x4A;
    short LEVEL_PORT_BOTH_BATTERIES_CHARGE = 0x4C;
    short LEVEL_PORT_BATTERY_ONE_DISCHARGE = 0x4F;

    // Passwords
    short CHANNEL_CODE_PASSWORD1_SET = 31;
    short CHANNEL_CODE_PASSWORD2_SET = 32;
    short CHANNEL_CODE_PASSWORD3_SET = 33;
    short CHANNEL_CODE_PASSWORD4_SET = 34;
    short CHANNEL_CODE_PASSWORD5_SET = 35;

    short LEVEL_CODE_PANEL_SETUP_BRIGHTNESS = 1;


    // Color Channels

    short CHANNEL_CODE_SELECT_COLOR = 191;
    short CHANNEL_CODE_SET_COLOR = 192;
    short CHANNEL_CODE_DIRECT_SELECT_COLOR = 193;
    short LEVEL_CODE_HUE_VALUE = 91;
    short LEVEL_CODE_SATURATION_VALUE = 92;
    short LEVEL_CODE_BRIGHTNESS_VALUE = 93;
    short LEVEL_CODE_OPACITY_VALUE = 94;

    short LEVEL_CODE_WIFI_SIGNAL_LEVEL = 81;

    /**
     * Bank n lock is 219 + n, and its momentary channel is the lock value plus 5, for example 220
     * + 5 = 225 for bank 1.
     */
    short CHANNEL_CODE_BANK_1_LOCK = 220;
    short CHANNEL_CODE_BANK_2_LOCK = 221;
    short CHANNEL_CODE_BANK_3_LOCK = 222;
    short CHANNEL_CODE_BANK_4_LOCK = 223;
    short CHANNEL_CODE_BANK_5_LOCK = 224;

    short CHANNEL_CODE_BANK_1_MOMENTARY = 225;
    short CHANNEL_CODE_BANK_2_MOMENTARY = 226;
    short CHANNEL_CODE_BANK_3_MOMENTARY = 227;
    short CHANNEL_CODE_BANK_4_MOMENTARY = 228;
    short CHANNEL_CODE_BANK_5_MOMENTARY = 229;


    // Page Flip Popup Dragging Channels
    short CHANNEL_CODE_PAGE_FLIP_POPUP_DRAG = 70;
    short CHANNEL_CODE_PAGE_FLIP_POPUP_GROUP_DRAG = 79;

    // Time Keeping
    short CHANNEL_CODE_GET_TIME = 63;
    short CHANNEL_CODE_SET_TIME = 64;
    /**
     * For fields indexed from year = 0 to second = 5, the up channel is 51 + 2 × index and down is
     * up + 1. Minute is index 4, which gives 59 and 60.
     */
    short CHANNEL_CODE_TIME_YEAR_SET_UP = 51;
    short CHANNEL_CODE_TIME_YEAR_SET_DOWN = 52;
    short CHANNEL_CODE_TIME_MONTH_SET_UP = 53;
    short CHANNEL_CODE_TIME_MONTH_SET_DOWN = 54;
    short CHANNEL_CODE_TIME_DAY_SET_UP = 55;
    short CHANNEL_CODE_TIME_DAY_SET_DOWN = 56;
    short CHANNEL_CODE_TIME_HOUR_SET_UP = 57;
    short CHANNEL_CODE_TIME_HOUR_SET_DOWN = 58;
    short CHANNEL_CODE_TIME_MINUTE_SET_UP = 59;
    short CHANNEL_CODE_TIME_MINUTE_SET_DOWN = 60;
    short CHANNEL_CODE_TIME_SECOND_SET_UP = 61;
    short CHANNEL_CODE_TIME_SECOND_SET_DOWN = 62;

    short LEVEL_CODE_TIME_LEVEL_MINUTE = 21;
    short LEVEL_CODE_TIME_LEVEL_HOUR = 22;
    short LEVEL_CODE_TIME_LEVEL_DAY = 23;
    short LEVEL_CODE_TIME_LEVEL_MONTH = 24;
    short LEVEL_CODE_TIME_LEVEL_WEEK_DAY = 25;

    // System Calls
    short CHANNEL_CODE_PanelSetup_Shutdown = 0x118;
    short CHANNEL_CODE_PanelSetupDockingStatus = 0x124;
    short CHANNEL_CODE_PanelSetup_Reboot = 0x15;

    // Control Key Codes
    short CHANNEL_CODE_DOWN = 0xCD;
    short CHANNEL_CODE_UP = 0xCC;
    short CHANNEL_CODE_RIGHT = 0xCF;
    short CHANNEL_CODE_LEFT = 0xCE;
    short CHANNEL_CODE_SPACE = 0xCA;
    short CHANNEL_CODE_ENTER = 0xCB;
    short CHANNEL_CODE_TEXT_ENTRY = 0xC9;
    short CHANNEL_CODE_CLEAR = 0xD2;
    short CHANNEL_CODE_DELETE = 0xD1;
    short CHANNEL_CODE_BACKSPACE = 0xD0;
    short CHANNEL_CODE_ABORT = 0xD3;
    short CHANNEL_CODE_EXIT = 0xD4;
    short CHANNEL_CODE_NEXT = 0xD5;
    short CHANNEL_CODE_PREVIOUS = 0xD6;
    short CHANNEL_CODE_HOME = 0xD7;
    short CHANNEL_CODE_END = 0xD8;
    short CHANNEL_CODE_ESCAPE = 0xDA;
    short CHANNEL_CODE_INSERT = 0xDB;
    /**
     * The value 31 here is a level code and matches CHANNEL_CODE_PASSWORD1_SET only by number.
     */
    short LEVEL_CODE_TEXT_ENTRY = 31;
    short CHANNEL_CODE_PAGE_UP = 0xE6;
    short CHANNEL_CODE_PAGE_DOWN = 0xE7;
    short CHANNEL_CODE_FUNCTION = 0xE8;
    short CHANNEL_CODE_TAB = 0xD9;

    short LEVEL_CODE_CONNECTION_STATUS = 8;

    /**
     * CTRL and ALT continue after FUNCTION (0xE8), taking 0xED and 0xEE.
     */
    short CHANNEL_CODE_CTRL = 0xED;
    short CHANNEL_CODE_ALT = 0xEE;

}
