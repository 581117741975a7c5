/*
 * Builds the protobuf Protocols packets that the phone client sends about a watch. Every public
 * method first calls creteProtocol for the shared header, which holds the version, the client
 * type, the customer id, a request id and the packet type. It then attaches a Watch and a Mobile,
 * usually filled with the current watch id and phone id from LitePalHelper, and adds its own
 * payload. The alarm, lock, family member, fence and phone book methods rebuild the whole list
 * from locally stored records and apply one add, modify or delete to it, so each packet carries
 * the complete resulting list rather than a single change. The static REQ_ID is overwritten each
 * time a header is built.
 */
package com.telvetec.childwatch.network.client;

import com.google.protobuf.ByteString;
import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.base.BaseApplication;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Alarm;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.litepal.model.Lock;
import com.telvetec.childwatch.litepal.model.PhoneBook;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Chat;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Mobile;
import com.telvetec.childwatch.network.protobuf.SmartWatch.PowerSwitch;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Protocols;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Setting;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Watch;
import com.telvetec.childwatch.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议包辅助类
 */
public class ProtocolHelper {

    private static final int PROTOCOL_VERSION = 1;
    private static final String VERSION = "1.0";
    /**
     * Holds the request id of the most recently built header; every creteProtocol call replaces
     * it, so it is only meaningful right after such a call.
     */
    private static long REQ_ID = 0L;
    private static final int CUSTOMER_ID = 1;
    /**
     * Both device identifiers are read from BaseApplication's phone utilities during class
     * initialization, so the first use of this class needs those utilities to be ready.
     */
    private static long IMEI = BaseApplication.getPhoneUtils().getIMEI();
    private static long IMSI = BaseApplication.getPhoneUtils().getIMSI();

    /**
     * 创建公共Protocols的包
     */
    public static Protocols.Builder creteProtocol(int type) {
        // The request id is the wall-clock time in milliseconds, so two packets built within the
        // same millisecond get the same value.
        REQ_ID = genReqId();

        // The header is returned as a builder rather than a built message so that each caller can
        // still attach its Watch, Mobile and payload before calling build.
        Protocols.Builder builder = Protocols.newBuilder();
        builder.setProtocolVersion(PROTOCOL_VERSION)
                .setVersion(VERSION)
                .setClientType(Constants.CLIENT_TYPE_MOBILE)
                .setCustomerId(CUSTOMER_ID)
                .setReqId(REQ_ID)
                .setType(type);
        return builder;
    }

    /**
     * Returns System.currentTimeMillis as the request id, so ids follow the device clock and grow
     * only as long as that clock moves forward.
     */
    private static long genReqId() {
        return System.currentTimeMillis();
    }

    /**
     * 创建Mobile
     */
    public static Mobile.Builder creteMobile() {
        // The Mobile id is left unset here, and every caller sets it afterwards, either to the
        // stored phone id or to 0 before login. IMEI comes from the value cached at class load,
        // while IMSI is read fresh on each call.
        Mobile.Builder mobile = Mobile.newBuilder();
        mobile.setImei(IMEI)
                .setImsi(BaseApplication.getPhoneUtils().getIMSI());
        return mobile;
    }

    /**
     * 初始化心跳包
     */
    public static Protocols initHeartBeat() {
        // A heartbeat carries no payload, only the header and the ids of the current watch and
        // this phone.
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_HEARTBEAT);
        //创建Watch
        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        return builder.build();
    }

    /**
     * 初始化聊天数据
     */
    public static Protocols initChat(int msgType, String text, ByteString datas) {//pt=2
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_CHAT);
        //创建Watch
        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        //创建Chat
        Chat.Builder chat = Chat.newBuilder();
        // The time is the current date string parsed as a long, so that string must be all digits;
        // any other character makes Long.parseLong throw NumberFormatException and no packet is
        // built.
        chat.setType(msgType)
                .setTime(Long.parseLong((TimeUtils.getCurrentDateString())))
                .setNickName(LitePalHelper.getMobileNickName());
        // Only one content field is filled. The text type sends text, and every other msgType
        // sends the raw bytes in datas. Because protobuf setters reject null, the field that is
        // used must not be null.
        if (msgType != Constants.CHAT_TYPE_TEXT) {
            chat.setDatas(datas);
        } else {
            chat.setText(text);
        }
        builder.setChat(chat);

        return builder.build();
    }

    /**
     * 初始化底部设置的数据信息 setting
     * 1.refuse_stranger 是否拒听陌生人电话
     * 2.factory_reset 是否恢复出厂设置
     */
    public static Protocols initSetting(boolean refuseStranger, boolean factoryReset) {//pt=5
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_SETTING);
        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        // Both flags are always sent together, so a caller that changes one must pass the current
        // value of the other to keep it.
        Setting.Builder setting = Setting.newBuilder();
        setting.setRefuseStranger(refuseStranger)
                .setFactoryReset(factoryReset);

        builder.setSetting(setting);
        return builder.build();
    }

    /**
     * 初始化闹钟数据信息
     *
     * @param type   0-增 1-改 2-删
     * @param id     如果是修改或删除则需要id
     * @param mAlarm 新添加或修改的闹钟 Bean
     */
    public static Protocols initAlarm(int type, long id, SmartWatch.Alarm mAlarm) {//pt=6
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_ALARM);
        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        // The local alarms are read in stored order, and that order defines the zero-based
        // positions that id refers to in the modify and delete branches.
        List<SmartWatch.Alarm> newAlarms = new ArrayList<>();
        List<Alarm> alarms = LitePalHelper.findAlarms();
        switch (type) {
            // Adding copies every stored alarm and then appends mAlarm at the end. For example, 2
            // stored alarms give a list of 3 with mAlarm last. A null mAlarm throws
            // RuntimeException before anything is copied.
            case Constants.OPERATION_TYPE_ADD://添加
                if (mAlarm == null) {
                    throw new RuntimeException("mAlarm不能为空");
                }
                for (Alarm alarm : alarms) {
                    // Only enable, weekDay, time and bell are carried from each stored alarm into
                    // the outgoing message.
                    newAlarms.add(SmartWatch.Alarm.newBuilder()
                            .setEnable(alarm.isEnable())
                            .setWeekDay(alarm.getWeekDay())
                            .setTime(alarm.getTime())
                            .setBell(alarm.getBell())
                            .build());
                }
                newAlarms.add(mAlarm);
                break;
            // Here id is a position, not a database key, and -1 means no id was given. For
            // example, with stored alarms a0, a1, a2 and id 1, the list becomes a0, mAlarm, a2. If
            // id is 5, no position matches, so the stored list goes out unchanged and mAlarm is
            // not included.
            case Constants.OPERATION_TYPE_MODIFY://修改(id代表第几个,从0开始)
                if (id == -1) {
                    throw new RuntimeException("id不能为空");
                }
                if (mAlarm == null) {
                    throw new RuntimeException("mAlarm不能为空");
                }
                for (int i = 0; i < alarms.size(); i++) {
                    Alarm alarm = alarms.get(i);
                    if (i == id) {
                        newAlarms.add(mAlarm);
                    } else {
                        newAlarms.add(SmartWatch.Alarm.newBuilder()
                                .setEnable(alarm.isEnable())
                                .setWeekDay(alarm.getWeekDay())
                                .setTime(alarm.getTime())
                                .setBell(alarm.getBell())
                                .build());
                    }
                }
                break;
            // Deleting drops only the entry at position id and ignores mAlarm. For example, with
            // a0, a1, a2 and id 0, the list becomes a1, a2. An id beyond the list leaves it
            // unchanged.
            case Constants.OPERATION_TYPE_DELETE://删除
                if (id == -1) {
                    throw new RuntimeException("id不能为空");
                }
                for (int i = 0; i < alarms.size(); i++) {
                    Alarm alarm = alarms.get(i);
                    if (i != id) {
                        newAlarms.add(SmartWatch.Alarm.newBuilder()
                                .setEnable(alarm.isEnable())
                                .setWeekDay(alarm.getWeekDay())
                                .setTime(alarm.getTime())
                                .setBell(alarm.getBell())
                                .build());
                    }
                }
                break;
        }
        // If type matches none of the three operations, no branch runs and the packet carries an
        // empty alarm list.
        for (SmartWatch.Alarm alarm : newAlarms) {
            builder.addAlarms(alarm);
        }
        return builder.build();
    }

    /**
     * 锁屏
     */
    public static Protocols initLock(int type, long id, SmartWatch.Lock mlock) {//pt=7
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_LOCK);

        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        List<SmartWatch.Lock> newLocks = new ArrayList<>();
        // The stored locks are read in order, and as with alarms, id in the modify and delete
        // branches is a zero-based position in this list.
        List<Lock> locks = LitePalHelper.findLocks();
        switch (type) {
            // Adding copies each stored lock's enable, weekDay, startTime and endTime and then
            // appends mlock last; a null mlock throws RuntimeException.
            case Constants.OPERATION_TYPE_ADD://增加
                if (mlock == null) {
                    throw new RuntimeException("增加上课隐身时,mlock不能为空");
                }
                for (Lock lock : locks) {
                    newLocks.add(SmartWatch.Lock.newBuilder()
                            .setEnable(lock.isEnable())
                            .setWeekDay(lock.getWeekDay())
                            .setStartTime(lock.getStartTime())
                            .setEndTime(lock.getEndTime())
                            .build());
                }
                newLocks.add(mlock);
                break;
            // Modifying needs both a position other than -1 and a non-null mlock. The entry at
            // that position is replaced, and a position past the end leaves the list unchanged
            // without mlock.
            case Constants.OPERATION_TYPE_MODIFY://修改
                if (id == -1) {
                    throw new RuntimeException("修改时,id不能为空");
                }

                if (mlock == null) {
                    throw new RuntimeException("修改时,mlock不能为空");
                }
                for (int i = 0; i < locks.size(); i++) {
                    Lock lock = locks.get(i);
                    if (i == id) {
                        newLocks.add(mlock);
                    } else {
                        newLocks.add(SmartWatch.Lock.newBuilder()
                                .setEnable(lock.isEnable())
                                .setWeekDay(lock.getWeekDay())
                                .setStartTime(lock.getStartTime())
                                .setEndTime(lock.getEndTime())
                                .build());
                    }
                }
                break;
            // Deleting keeps every lock whose position differs from id, so exactly one entry is
            // removed when id is in range and none otherwise.
            case Constants.OPERATION_TYPE_DELETE://删除
                if (id == -1) {
                    throw new RuntimeException("id不能为空");
                }
                for (int i = 0; i < locks.size(); i++) {
                    Lock lock = locks.get(i);
                    if (i != id) {
                        newLocks.add(SmartWatch.Lock.newBuilder()
                                .setEnable(lock.isEnable())
                                .setWeekDay(lock.getWeekDay())
                                .setStartTime(lock.getStartTime())
                                .setEndTime(lock.getEndTime())
                                .build());
                    }
                }
                break;
        }
        // An unmatched type leaves newLocks empty, so the packet is sent with no locks.
        for (SmartWatch.Lock lock : newLocks) {
            builder.addLocks(lock);
        }
        return builder.build();
    }

    /**
     * 初始化家庭成员
     */
    public static Protocols initFamilyMember(int type, long mobileId, SmartWatch.FamilyMember mFamilyMember) {//pt=8
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_FAMILY_MEMBERS);
        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        List<SmartWatch.FamilyMember> newFamilyMembers = new ArrayList<>();
        // The stored family members are read here; each outgoing entry copies the member's mobile
        // id, nickname, number and admin flag.
        List<FamilyMember> familyMembers = LitePalHelper.findFamilyMembers();
        switch (type) {
            // Adding copies all stored members and appends mFamilyMember last; a null
            // mFamilyMember throws RuntimeException.
            case Constants.OPERATION_TYPE_ADD://添加
                if (mFamilyMember == null) {
                    throw new RuntimeException("mFamilyMember不能为空");
                }
                for (FamilyMember familyMember : familyMembers) {
                    newFamilyMembers.add(SmartWatch.FamilyMember.newBuilder()
                            .setId(familyMember.getMobileId())
                            .setNickName(familyMember.getNickName())
                            .setNumber(familyMember.getNumber())
                            .setIsAdmin(familyMember.isAdmin())
                            .build());
                }
                newFamilyMembers.add(mFamilyMember);
                break;
            // In this branch mobileId is compared with the loop position, not with any member's
            // mobile id. For example, mobileId 1 replaces the second stored member with
            // mFamilyMember, and -1 throws RuntimeException.
            case Constants.OPERATION_TYPE_MODIFY: //修改
                if (mobileId == -1) {
                    throw new RuntimeException("修改时,id不能为空");
                }
                if (mFamilyMember == null) {
                    throw new RuntimeException("修改时,mFamilyMember不能为空");
                }
                for (int i = 0; i < familyMembers.size(); i++) {
                    FamilyMember familyMember = familyMembers.get(i);
                    if (i == mobileId) {
                        newFamilyMembers.add(mFamilyMember);
                    } else {
                        newFamilyMembers.add(SmartWatch.FamilyMember.newBuilder()
                                .setId(familyMember.getMobileId())
                                .setNickName(familyMember.getNickName())
                                .setNumber(familyMember.getNumber())
                                .setIsAdmin(familyMember.isAdmin())
                                .build());
                    }
                }
                break;
            // In this branch mobileId is compared with each member's stored mobile id rather than
            // with its position, so every member carrying that id is dropped. If none matches, the
            // list is sent unchanged. mFamilyMember is not used here.
            case Constants.OPERATION_TYPE_DELETE://删除
                if (mobileId == -1) {
                    throw new RuntimeException("id不能为空");
                }
                for (int i = 0; i < familyMembers.size(); i++) {
                    FamilyMember familyMember = familyMembers.get(i);
                    if (familyMember.getMobileId() != mobileId) {
                        newFamilyMembers.add(SmartWatch.FamilyMember.newBuilder()
                                .setId(familyMember.getMobileId())
                                .setNickName(familyMember.getNickName())
                                .setNumber(familyMember.getNumber())
                                .setIsAdmin(familyMember.isAdmin())
                                .build());
                    }
                }
                break;
        }
        // An unknown type adds nothing, so the packet carries an empty family member list.
        for (SmartWatch.FamilyMember familyMember : newFamilyMembers) {
            builder.addFamilyMembers(familyMember);
        }
        return builder.build();
    }

    /**
     * 通用的
     */
    public static Protocols initCommonData(int type) {
        // The caller chooses the packet type, and the packet carries only the header and the
        // current watch and phone ids, for requests that need no payload.
        Protocols.Builder builder = creteProtocol(type);

        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        return builder.build();
    }

    /**
     * 初始化电源总开关
     */
    public static Protocols initPowerSwitch(boolean openEnable, boolean closeEnable, int openTime, int closeTime) {//pt=11
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_SWITCH);
        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        PowerSwitch.Builder powerSwitch = PowerSwitch.newBuilder();
        // All four values are set on the builder, but they reach the packet only through the check
        // below.
        powerSwitch.setOpenTime(openTime)
                .setCloseTime(closeTime)
                .setOpenEnable(openEnable)
                .setCloseEnable(closeEnable);
        // The power switch is attached only when the open and close times differ. For example,
        // openTime 480 with closeTime 480 sends a packet with no PowerSwitch at all, and both
        // enable flags are discarded.
        if (openTime != closeTime) {
            builder.setPowerSwitch(powerSwitch);
        }

        return builder.build();
    }

    /**
     * 电子围栏
     */
    public static Protocols initFence(int type, long id, SmartWatch.Fence mFence) {//pt=12
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_FENCE);

        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        List<SmartWatch.Fence> newFences = new ArrayList<>();
        // The stored fences are read in order; each copy carries only name, lon, lat and radius,
        // and id in the modify and delete branches is a zero-based position in this list.
        List<Fence> fences = LitePalHelper.findFences();
        switch (type) {
            // Adding appends mFence after copies of all stored fences; a null mFence throws
            // RuntimeException.
            case Constants.OPERATION_TYPE_ADD:// 添加
                if (mFence == null) {
                    throw new RuntimeException("增加电子围栏时,mFence不能为空");
                }
                for (Fence fence : fences) {
                    newFences.add(SmartWatch.Fence.newBuilder()
                            .setName(fence.getName())
                            .setLon(fence.getLon())
                            .setLat(fence.getLat())
                            .setRadius(fence.getRadius())
                            .build());
                }
                newFences.add(mFence);
                break;
            // Modifying replaces the fence at position id with mFence. For example, with three
            // fences and id 2, the last one is replaced. An id past the end sends the stored
            // fences unchanged, without mFence.
            case Constants.OPERATION_TYPE_MODIFY://修改
                if (id == -1) {
                    throw new RuntimeException("修改时,id不能为空");
                }

                if (mFence == null) {
                    throw new RuntimeException("修改时,mFence不能为空");
                }

                for (int i = 0; i < fences.size(); i++) {
                    Fence fence = fences.get(i);
                    if (i == id) { //寻找到相应的需要修改的那一个
                        newFences.add(mFence);
                    } else {
                        newFences.add(SmartWatch.Fence.newBuilder()
                                .setName(fence.getName())
                                .setLon(fence.getLon())
                                .setLat(fence.getLat())
                                .setRadius(fence.getRadius())
                                .build());
                    }
                }
                break;
            // Deleting removes the fence at position id, and mFence is ignored. An unmatched type
            // leaves newFences empty, so no fences are sent.
            case Constants.OPERATION_TYPE_DELETE://删除
                if (id == -1) {
                    throw new RuntimeException("id不能为空");
                }
                for (int i = 0; i < fences.size(); i++) {
                    Fence fence = fences.get(i);
                    if (i != id) {
                        newFences.add(SmartWatch.Fence.newBuilder()
                                .setName(fence.getName())
                                .setLon(fence.getLon())
                                .setLat(fence.getLat())
                                .setRadius(fence.getRadius())
                                .build());
                    }
                }
                break;
        }
        for (SmartWatch.Fence fence : newFences) {
            builder.addFences(fence);
        }
        return builder.build();
    }

    /**
     * 上报信息并修改手表信息
     */
    public static Protocols initUpWatchInfo(long watchId, String nickName, long number, int locationType,
                                            double lon, double lat, int battery, int age, int grade,
                                            String avatar, int gender, int height, int weight) {//pt=13
        // Unlike most builders here, the watch id comes from the watchId argument rather than from
        // the current watch stored in LitePalHelper.
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_UP_WATCH);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        Watch.Builder watch = Watch.newBuilder();
        // Every watch field is set directly from the arguments, so a null nickName or avatar makes
        // the protobuf setter throw NullPointerException.
        watch.setId(watchId)
                .setNickName(nickName)
                .setNumber(number)
                .setLocationType(locationType)
                .setLon(lon)
                .setLat(lat)
                .setBattery(battery)
                .setAge(age)
                .setGrade(grade)
                .setAvatar(avatar)
                .setGender(gender)
                .setHeight(height)
                .setWeight(weight);
        builder.setWatch(watch);

        return builder.build();
    }


    /**
     * 绑定,解绑
     */
    public static Protocols initBindOrUnbindWatch(long[] ids) {//pt=15
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_WATCH_BIND_OR_UNBINDING);
        // The single Watch field still names the current watch, and the ids to bind or unbind go
        // separately into the repeated watches list.
        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        // Each id becomes a Watch that carries only its id. An empty array sends no extra watches,
        // only the current watch.
        for (long id : ids) {
            builder.addWatches(Watch.newBuilder().setId(id));
        }
        return builder.build();
    }

    /**
     * 修改手机信息
     */
    public static Protocols initUpMobileInfo(String newNickName, long newNumber, String verificationCode) {//pt=16
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_UP_MOBILE);

        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        // A newNumber of -1 keeps the stored phone number, so a caller can change only the
        // nickname. The nickname is always set, so it must not be null.
        mobile.setNumber(newNumber == -1 ? LitePalHelper.getMobileNumber() : newNumber)
                .setNickName(newNickName);
        // The verification code is optional; leaving it null skips the field, and this check is
        // what keeps null from reaching the protobuf setter.
        if (verificationCode != null) {
            mobile.setCode(verificationCode);
        }
        builder.setMobile(mobile);
        return builder.build();
    }

    /**
     * 注册,登录
     */
    public static Protocols initRegOrLogin(boolean isReg, long watchId, String watchQrCode, long watchNumber, double lon, double lat) {//pt=19
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_LOGIN_OR_REG);

        Watch.Builder watch = Watch.newBuilder();
        // Registration sends watch id 0 and login sends the given watchId; for login, watchQrCode
        // and watchNumber are ignored.
        watch.setId(isReg ? 0 : watchId);
        // Registration identifies the watch by QR code when one is given, and otherwise by its
        // number.
        if (isReg) {
            if (watchQrCode != null) {
                watch.setQrCode(watchQrCode);
            } else {
                watch.setNumber(watchNumber);
            }
        }
        builder.setWatch(watch);


        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        // The phone's location is attached only when registering by watch number. A QR code
        // registration or a login sends no lon or lat.
        if (isReg && watchQrCode == null) {
            mobile.setLocationType(1).setLon(lon).setLat(lat);
        }
        builder.setMobile(mobile);
        return builder.build();
    }

    /**
     * 家长号码（电话簿）
     */
    public static Protocols initPhoneBook(int type, long id, SmartWatch.PhoneBook mPhoneBook) {//pt=26
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_PHONE_BOOK);

        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        List<SmartWatch.PhoneBook> newPhoneBooks = new ArrayList<>();
        // The stored phone book entries are read in order; each copy carries nickname, number and
        // the father and mother flags, and id below is a zero-based position.
        List<PhoneBook> phoneBooks = LitePalHelper.findPhoneBooks();
        switch (type) {
            // Adding appends mPhoneBook after copies of all stored entries; a null mPhoneBook
            // throws RuntimeException.
            case Constants.OPERATION_TYPE_ADD://添加
                if (mPhoneBook == null) {
                    throw new RuntimeException("增加电话簿,时,mPhoneBook不能为空");
                }
                for (PhoneBook phoneBook : phoneBooks) {
                    newPhoneBooks.add(SmartWatch.PhoneBook.newBuilder()
                            .setNickName(phoneBook.getNickName())
                            .setNumber(phoneBook.getNumber())
                            .setIsFather(phoneBook.isFather())
                            .setIsMother(phoneBook.isMother())
                            .build());
                }
                newPhoneBooks.add(mPhoneBook);
                break;
            // Modifying swaps the entry at position id for mPhoneBook. For example, id 0 replaces
            // the first entry, and an id past the end sends the list unchanged without mPhoneBook.
            case Constants.OPERATION_TYPE_MODIFY: //修改
                if (id == -1) {
                    throw new RuntimeException("修改时,id不能为空");
                }

                if (mPhoneBook == null) {
                    throw new RuntimeException("修改时,mPhoneBook不能为空");
                }

                for (int i = 0; i < phoneBooks.size(); i++) {
                    PhoneBook phoneBook = phoneBooks.get(i);
                    if (i == id) { //寻找到相应的需要修改的那一个
                        newPhoneBooks.add(mPhoneBook);
                    } else {
                        newPhoneBooks.add(SmartWatch.PhoneBook.newBuilder()
                                .setNickName(phoneBook.getNickName())
                                .setNumber(phoneBook.getNumber())
                                .setIsFather(phoneBook.isFather())
                                .setIsMother(phoneBook.isMother())
                                .build());
                    }
                }
                break;
            // Deleting keeps every entry except the one at position id and ignores mPhoneBook. An
            // unmatched type adds nothing, so the phone book list goes out empty.
            case Constants.OPERATION_TYPE_DELETE://删除
                if (id == -1) {
                    throw new RuntimeException("id不能为空");
                }
                for (int i = 0; i < phoneBooks.size(); i++) {
                    PhoneBook phoneBook = phoneBooks.get(i);
                    if (i != id) {
                        newPhoneBooks.add(SmartWatch.PhoneBook.newBuilder()
                                .setNickName(phoneBook.getNickName())
                                .setNumber(phoneBook.getNumber())
                                .setIsFather(phoneBook.isFather())
                                .setIsMother(phoneBook.isMother())
                                .build());
                    }
                }
                break;
        }

        for (SmartWatch.PhoneBook phoneBook : newPhoneBooks) {
            builder.addPhoneBooks(phoneBook);
        }
        return builder.build();
    }

    /**
     * 关闭手表
     */
    public static Protocols closeWatch(long watchId) {//pt=34
        // The watch to close is the given watchId, not necessarily the current watch.
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_CLOSE_WATCH);

        Watch.Builder watch = Watch.newBuilder();
        watch.setId(watchId);
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        return builder.build();
    }

    /**
     * 设置手表音量
     */
    public static Protocols setWatchVolume(long watchId, int volume) {//pt=35
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_SET_VOLUME);

        Watch.Builder watch = Watch.newBuilder();
        // The volume is set on the given watch, and it is passed through without a range check.
        watch.setId(watchId);
        watch.setVolume(volume);
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        return builder.build();
    }

    /**
     * 设置家长标签
     */
    public static Protocols initFamilyMemberTag(SmartWatch.FamilyMember mFamilyMember, int type) {
        // The packet carries exactly one family member, the one given, and the caller supplies the
        // packet type. A null member makes the protobuf add call throw NullPointerException.
        Protocols.Builder builder = creteProtocol(type);

        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        builder.addFamilyMembers(mFamilyMember);
        return builder.build();
    }

    /**
     * 设置电话簿标签
     */
    public static Protocols initPhoneBookTag(SmartWatch.PhoneBook mPhoneBook, int type) {
        // As with the family member tag, the packet holds only the given phone book entry, under a
        // type chosen by the caller, and the entry must not be null.
        Protocols.Builder builder = creteProtocol(type);

        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        builder.addPhoneBooks(mPhoneBook);
        return builder.build();
    }

    /**
     * 获取验证码
     */
    public static Protocols getVerificationCode(long number) {//pt=50
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_GENERATE_CODE);

        // Watch id 0 and Mobile id 0 are sent because the code is requested before any watch or
        // phone id is known; the phone number alone identifies the request.
        Watch.Builder watch = Watch.newBuilder();
        watch.setId(0);
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(0).setNumber(number);
        builder.setMobile(mobile);

        return builder.build();
    }

    /**
     * 提交验证码
     */
    public static Protocols submitVerificationCode(long number, String code) {//pt=51
        // The number and the code are submitted together, with ids 0 as when the code was
        // requested. The code goes straight to a protobuf setter, so null throws
        // NullPointerException.
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_REGISTER_LOGIN_WITH_CODE);

        Watch.Builder watch = Watch.newBuilder();
        watch.setId(0);
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(0)
                .setNumber(number)
                .setCode(code);
        builder.setMobile(mobile);

        return builder.build();
    }

    /**
     * 修改手表号码
     */
    public static Protocols updateWatchNumber(long newWatchNumber) {//pt=53
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_UPDATE_WATCH_NUMBER);

        Watch.Builder watch = Watch.newBuilder();
        // The new number is carried on the current watch, in the same field a registration by
        // number uses.
        watch.setId(LitePalHelper.getCurWatchId())
                .setNumber(newWatchNumber);
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        mobile.setId(LitePalHelper.getMobileId());
        builder.setMobile(mobile);

        return builder.build();
    }

    /**
     * 邀请绑定手机
     */
    public static Protocols invitePhoneBind(long invitePhoneNumber) {//pt=54
        Protocols.Builder builder = creteProtocol(Constants.PROTOCOL_TYPE_INVITE_PHONE_BIND);

        Watch.Builder watch = Watch.newBuilder();
        watch.setId(LitePalHelper.getCurWatchId());
        builder.setWatch(watch);

        Mobile.Builder mobile = creteMobile();
        // The Mobile number field here carries the invited phone's number, not this phone's own
        // number, while the Mobile id still names this phone.
        mobile.setId(LitePalHelper.getMobileId())
                .setNumber(invitePhoneNumber);
        builder.setMobile(mobile);

        return builder.build();
    }


}
