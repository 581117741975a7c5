package com.telvetec.childwatch;

/**
 * Shared constants. The protocol type and client type values below appear to identify messages
 * exchanged with the server, so changing one changes what is sent or matched.
 */
public class Constants {
    public static final int DEFAULT_RECORD_ID = 1;

    /**
     * Every HTTP endpoint below is built by appending a path to this host. For example, UPDATER
     * becomes HTTP_HOST + "/ext/updater.mo", so changing the host moves all of them together.
     */
    public static final String  HTTP_HOST                           = "http://api.watchservice.example:8889";//	服务区HTTP地址

    public static final String UPDATER              = HTTP_HOST + "/ext/updater.mo";//	版本升级
    public static final String HISTORY_TRACK_CACHE  = HTTP_HOST + "/track/list.mo";//        云段缓存
    public static final String FEEDBACK             = HTTP_HOST + "/advice/add.mo";//    app反馈

    public static final String  UPLOADWATCHAVATAR       = HTTP_HOST + "/watch/uploadAvatar.mo";//  上传手表头像

    public static final String  DOWNLOADWATCHAVATAR     = HTTP_HOST + "/watch/downloadAvatar.mo";//下载手表头像

    public static final String  UPLOADMOBILEAVATAR      = HTTP_HOST + "/mobile/uploadAvatar.mo";//上传手机头像

    public static final String  DOWNLOADMOBILEAVATAR    = HTTP_HOST + "/mobile/downloadAvatar.mo";//下载手机头像

    /**
     * Socket portal address, configured separately from HTTP_HOST. Changing one does not affect
     * the other.
     */
    public static final String PORTAL_HOST = "portal.watchservice.example";

    public static final int PORTAL_PORT = 9999;
    //Protocol类型 for data from watch
    public static final int PROTOCOL_TYPE_HEARTBEAT                 = 1; //Heartbeat
    /**
     * Type values are not contiguous; 3, 18, 22, 32, 46, 48 and 49 are absent. Check for
     * collisions before adding a new value.
     */
    public static final int PROTOCOL_TYPE_CHAT                      = 2; //Chat
    public static final int PROTOCOL_TYPE_SOS                       = 4; //SOS
    public static final int PROTOCOL_TYPE_SETTING                   = 5; //Setting
    public static final int PROTOCOL_TYPE_ALARM                     = 6; //Alarm Alarm、School Fence、Athome&Back
    public static final int PROTOCOL_TYPE_LOCK                      = 7; //Lock or Unlock
    public static final int PROTOCOL_TYPE_FAMILY_MEMBERS            = 8; //Telephone Book
    public static final int PROTOCOL_TYPE_AUTO_PHOTO                = 9; //Camera & Record, Continuous Capture
    public static final int PROTOCOL_TYPE_AUTO_RECORD               = 10; //Start or Stop Record
    public static final int PROTOCOL_TYPE_SWITCH                    = 11; //Get switch info from server
    public static final int PROTOCOL_TYPE_FENCE                     = 12; //Set fence info to server
    public static final int PROTOCOL_TYPE_UP_WATCH                  = 13; //up Watch
    public static final int PROTOCOL_TYPE_DOWN_WATCH                = 14; //down Watch
    public static final int PROTOCOL_TYPE_WATCH_BIND_OR_UNBINDING  = 15; //Watch bind or unbinding
    public static final int PROTOCOL_TYPE_UP_MOBILE                 = 16; //up mobile
    public static final int PROTOCOL_TYPE_DOWN_MOBILE               = 17; //down mobile
    public static final int PROTOCOL_TYPE_LOGIN_OR_REG              = 19; //Login or register
    public static final int PROTOCOL_TYPE_WATCH                     = 20; //watch
    public static final int PROTOCOL_TYPE_QUERY_BALANCE             = 21; //query balance
    public static final int PROTOCOL_TYPE_DOWN_SINGLE_WATCH         = 23; //single watch query
    public static final int PROTOCOL_TYPE_DOWN_SINGLE_FAMILY_MEMBER = 24; //single family number query
    public static final int PROTOCOL_TYPE_LOVEING                   = 25; //Love Watch or Leader Watch
    public static final int PROTOCOL_TYPE_PHONE_BOOK                = 26; //TOPF or CMSF
    public static final int PROTOCOL_TYPE_UP_WATCH_AVATAR           = 27; //up watch avatar
    public static final int PROTOCOL_TYPE_UP_MOBILE_AVATAR          = 28; //up mobile avatar
    public static final int PROTOCOL_TYPE_CONFIRM_CHAT              = 29; //confirm chat
    public static final int PROTOCOL_TYPE_WEATHER                   = 30; //weather
    public static final int PROTOCOL_TYPE_FIND_WATCH                = 31; //find watch
    public static final int PROTOCOL_TYPE_REQUEST_LOCATION          = 33; //request location
    public static final int PROTOCOL_TYPE_CLOSE_WATCH               = 34; //close watch
    public static final int PROTOCOL_TYPE_SET_VOLUME                = 35; //set volume
    public static final int PROTOCOL_TYPE_FAMILY_TAG_FATHER_SET     = 36; //family tag father set
    public static final int PROTOCOL_TYPE_FAMILY_TAG_MOTHER_SET     = 37; //family tag mother set
    public static final int PROTOCOL_TYPE_PHONEBOOK_TAG_FATHER_SET  = 38; //phonebook tag father set
    public static final int PROTOCOL_TYPE_PHONEBOOK_TAG_MOTHER_SET  = 39; //phonebook tag mother set
    public static final int PROTOCOL_TYPE_FAMILY_TAG_FATHER_CANCEL  = 40; //family tag father cancel
    public static final int PROTOCOL_TYPE_FAMILY_TAG_MOTHER_CANCEL  = 41; //family tag mother cancel
    public static final int PROTOCOL_TYPE_PHONEBOOK_TAG_FATHER_CANCEL = 42; //phonebook tag father cancel
    public static final int PROTOCOL_TYPE_PHONEBOOK_TAG_MOTHER_CANCEL = 43; //phonebook tag mother cancel
    public static final int PROTOCOL_TYPE_POWER_REMIND              = 44; //power remind
    public static final int PROTOCOL_TYPE_FENCE_REMIND              = 45; //fence remind
    public static final int PROTOCOL_TYPE_UNLOVE                    = 47; //unlove
    public static final int PROTOCOL_TYPE_GENERATE_CODE             = 50; //generate code
    public static final int PROTOCOL_TYPE_REGISTER_LOGIN_WITH_CODE  = 51; //register or login with code
    public static final int PROTOCOL_TYPE_WATCH_QR_CODE             = 52; //watch qr code
    public static final int PROTOCOL_TYPE_UPDATE_WATCH_NUMBER       = 53; //update watch number
    public static final int PROTOCOL_TYPE_INVITE_PHONE_BIND         = 54; //invite phone bind

    //Allocation type for ProtocolHelper to config protocol
    public static final int OPERATION_TYPE_ADD      = 0x00; //0: Add
    /**
     * Operation codes run from 0 to 2 in the order add, modify, delete.
     */
    public static final int OPERATION_TYPE_MODIFY   = 0x01; //1: Modify
    public static final int OPERATION_TYPE_DELETE   = 0x02; //2: Delete

    //Watch status
    public static final int WATCH_STATUS_ONLINE                 = 1;
    /**
     * Offline is 0 and online is 1, so a zero status means offline.
     */
    public static final int WATCH_STATUS_OFFLINE                = 0;

    /**
     * BindActivity passes this to startActivityForResult for the QR scan and checks it again in
     * onActivityResult. Both uses must refer to this constant.
     */
    public static final int QRCODE_REQUEST_CODE                 = 0x01;

    //Chat Type
    public static final int CHAT_TYPE_TEXT                      = 1;
    /**
     * Chat content types. Pictures take three separate codes, one each for GIF, PNG and JPG.
     */
    public static final int CHAT_TYPE_AUDIO                     = 2;
    public static final int CHAT_TYPE_PIC_GIF                   = 3;
    public static final int CHAT_TYPE_PIC_PNG                   = 4;
    public static final int CHAT_TYPE_PIC_JPG                   = 5;

    //Bootstrap SERVER
    public static final int SERVER_STATUS_ERROR                 = 0;
    /**
     * OK is 1 and error is 0.
     */
    public static final int SERVER_STATUS_OK                     = 1;

    //CLIENT TYPE
    public static final int CLIENT_TYPE_WATCH                   = 1;
    public static final int CLIENT_TYPE_MOBILE                  = 2;
    public static final int CLIENT_TYPE_MOBILE_IOS               = 3;
    /**
     * The server uses 99, well apart from the device types 1 to 3.
     */
    public static final int CLIENT_TYPE_SERVER                  = 99;



}
