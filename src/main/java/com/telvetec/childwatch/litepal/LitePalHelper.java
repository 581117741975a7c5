/*
 * Copies messages from the SmartWatch protobuf protocol into LitePal tables and reads them back
 * for the rest of the app. Incoming lists such as alarms, locks, fences, family members and phone
 * book entries replace their whole table through saveList. Single objects such as a watch,
 * settings, power switch, server, weather or the phone are upserted through save. Row id 1 is a
 * fixed slot in several tables: Watch row 1 is the logged-in watch, Watch rows with id above 1 are
 * the watch list, and Mobile row 1 is this phone. Chat rows are written from live protocol events
 * and read back in pages for display.
 */
package com.telvetec.childwatch.litepal;

import android.content.ContentValues;

import com.google.protobuf.ByteString;
import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.HeartBeatEvent;
import com.telvetec.childwatch.litepal.model.Alarm;
import com.telvetec.childwatch.litepal.model.BalanceQuery;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.litepal.model.InteractComment;
import com.telvetec.childwatch.litepal.model.InteractMsg;
import com.telvetec.childwatch.litepal.model.Lock;
import com.telvetec.childwatch.litepal.model.Mobile;
import com.telvetec.childwatch.litepal.model.PhoneBook;
import com.telvetec.childwatch.litepal.model.Point;
import com.telvetec.childwatch.litepal.model.PowerSwitch;
import com.telvetec.childwatch.litepal.model.Server;
import com.telvetec.childwatch.litepal.model.Setting;
import com.telvetec.childwatch.litepal.model.Track;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.litepal.model.WeatherAlarm;
import com.telvetec.childwatch.litepal.model.WeatherForecast;
import com.telvetec.childwatch.litepal.model.WeatherLive;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ChatUtils;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NumUtil;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.utils.VibratorUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class LitePalHelper {
    /**
     * Type keys for saveSpecialChat; its switch compares against these exact strings to pick how a
     * system chat row is filled.
     */
    public static final String CHAT_TYPE_SOS = "SOS";
    public static final String CHAT_TYPE_POWER_REMIND = "PowerRemind";
    public static final String CHAT_TYPE_BALANCEQUERYS = "BalanceQuerys";
    public static final String CHAT_TYPE_FENCE_REMIND = "FenceRemind";

    /**
     * 创建数据库
     */
    public static void createDB(){
        // Opening the database through LitePal's Connector makes LitePal create the mapped tables,
        // so this must run before any other call here touches a table.
        Connector.getDatabase();// 创表
    }

    /**
     * 清空数据库
     */
    public static void clearDB(boolean deleteCurMobile,boolean deleteCurWatch){
        // Chat rows are not in this list, so conversation history survives a clear; deleteAllChat
        // removes it separately.
        DataSupport.deleteAll(Alarm.class);
        DataSupport.deleteAll(BalanceQuery.class);
        DataSupport.deleteAll(FamilyMember.class);
        DataSupport.deleteAll(Fence.class);
        DataSupport.deleteAll(InteractComment.class);
        DataSupport.deleteAll(InteractMsg.class);
        DataSupport.deleteAll(Lock.class);
        DataSupport.deleteAll(PhoneBook.class);
        DataSupport.deleteAll(Point.class);
        DataSupport.deleteAll(PowerSwitch.class);
        DataSupport.deleteAll(Server.class);
        DataSupport.deleteAll(Setting.class);
        DataSupport.deleteAll(Track.class);
        DataSupport.deleteAll(WeatherAlarm.class);
        DataSupport.deleteAll(WeatherForecast.class);
        DataSupport.deleteAll(WeatherLive.class);
        // Only Mobile row 1, the slot for this phone, survives. It is then blanked to zero and
        // empty values only when deleteCurMobile is set, which keeps the row's id stable for later
        // updates by id 1.
        DataSupport.deleteAll(Mobile.class,"id>?","1");
        Mobile mobile = DataSupport.find(Mobile.class,1);
        if (mobile != null && deleteCurMobile) {
            ContentValues values = new ContentValues();
            values.put("mobileId",0);
            values.put("number",0);
            values.put("nickName","");
            values.put("imsi",0);
            values.put("imei",0);
            values.put("locationType",0);
            values.put("lon",0.0);
            values.put("lat",0.0);
            values.put("location","");
            values.put("isAdmin",false);
            DataSupport.update(Mobile.class, values, 1);
        }
        // Same pattern as for Mobile: the watch list rows (id above 1) always go. Row 1, the
        // current-watch slot, stays, and only its watchId is zeroed when deleteCurWatch is set. A
        // zero watchId makes getCurWatchId report 0 until a new login is saved.
        DataSupport.deleteAll(Watch.class,"id>?","1");
        Watch watch = DataSupport.find(Watch.class,1);
        if (watch != null && deleteCurWatch) {
            ContentValues values = new ContentValues();
            values.put("watchId",0);
            DataSupport.update(Watch.class, values, watch.getId());
        }
    }

    /**
     * Replaces a whole table with the given protobuf list, choosing the table by className. A null
     * list changes nothing. An empty list still clears the table, because the delete runs before
     * the loop. An unknown className does nothing. The cast is unchecked, so the list must really
     * hold the SmartWatch type named by className, or iteration throws a ClassCastException.
     */
    public static <G> void saveList(List<G> objlist,String className){
        if(objlist!= null){
            switch (className){
                case "Alarm":
                    //通知闹钟
                    DataSupport.deleteAll(Alarm.class);
                    // Every incoming alarm becomes a new row; old rows were deleted just above, so
                    // the table ends up as an exact copy of the message list.
                    List<SmartWatch.Alarm> alarms = (List<SmartWatch.Alarm>) objlist;
                    for(SmartWatch.Alarm alarm : alarms){
                        Alarm newAlarm = new Alarm();
                        newAlarm.setEnable(alarm.getEnable());
                        newAlarm.setWeekDay(alarm.getWeekDay());
                        newAlarm.setTime(alarm.getTime());
                        newAlarm.setBell(alarm.getBell());
                        newAlarm.save();
                    }
                    break;
                case "Lock":
                    //上课闹钟
                    DataSupport.deleteAll(Lock.class);
                    List<SmartWatch.Lock> locks = (List<SmartWatch.Lock>) objlist;
                    for(SmartWatch.Lock lock : locks){
                        Lock newLock = new Lock();
                        newLock.setEnable(lock.getEnable());
                        newLock.setWeekDay(lock.getWeekDay());
                        newLock.setStartTime(lock.getStartTime());
                        newLock.setEndTime(lock.getEndTime());
                        newLock.save();
                    }
                    break;
                case "FamilyMember":
                    //亲友
                    DataSupport.deleteAll(FamilyMember.class);
                    List<SmartWatch.FamilyMember> familyMembers = (List<SmartWatch.FamilyMember>) objlist;
                    for(SmartWatch.FamilyMember familyMember : familyMembers){
                        FamilyMember newFamilyMember = new FamilyMember();
                        // The protocol's member id is stored as mobileId. The lookups
                        // getNickNameByMobileId, isAdmin and saveSingleFamilyMembers all match on
                        // this field.
                        newFamilyMember.setMobileId(familyMember.getId());
                        newFamilyMember.setNickName(familyMember.getNickName());
                        newFamilyMember.setNumber(familyMember.getNumber());
                        newFamilyMember.setAdmin(familyMember.getIsAdmin());
                        newFamilyMember.setFather(familyMember.getIsFather());
                        newFamilyMember.setMother(familyMember.getIsMother());
                        newFamilyMember.save();
                    }
                    break;
                case "Fence":
                    //围栏
                    DataSupport.deleteAll(Fence.class);
                    List<SmartWatch.Fence> fences = (List<SmartWatch.Fence>) objlist;
                    for(SmartWatch.Fence fence : fences){
                        Fence newFence = new Fence();
                        newFence.setName(fence.getName());
                        newFence.setLon(fence.getLon());
                        newFence.setLat(fence.getLat());
                        newFence.setRadius(fence.getRadius());
                        newFence.save();
                    }
                    break;
                case "Watch":
                    //手表
                    DataSupport.deleteAll(Watch.class,"id>?","1");
                    List<SmartWatch.Watch> watches = (List<SmartWatch.Watch>) objlist;
                    for(SmartWatch.Watch watch : watches){
                        Watch newWatch = new Watch();
                        newWatch.setWatchId(watch.getId());
                        newWatch.setNickName(watch.getNickName());
                        newWatch.setNumber(watch.getNumber());
                        newWatch.setImsi(watch.getImsi());
                        newWatch.setImei(watch.getImei());
                        newWatch.setLocationType(watch.getLocationType());
                        newWatch.setLon(watch.getLon());
                        newWatch.setLat(watch.getLat());
                        newWatch.setLocation(watch.getLocation());
                        newWatch.setBattery(watch.getBattery());
                        newWatch.setAge(watch.getAge());
                        newWatch.setGrade(watch.getGrade());
                        newWatch.setAvatar(watch.getAvatar());
                        newWatch.setGender(watch.getGender());
                        newWatch.setHeight(watch.getHeight());
                        newWatch.setWeight(watch.getWeight());
                        newWatch.setLoveCount(watch.getLoveCount());
                        newWatch.setStatus(watch.getStatus());
                        newWatch.setVolume(watch.getVolume());
                        newWatch.save();
                    }
                    break;
                case "BalanceQuery":
                    //查询话费日志
                    DataSupport.deleteAll(BalanceQuery.class);
                    List<SmartWatch.BalanceQuery> balanceQueries = (List<SmartWatch.BalanceQuery>) objlist;
                    for(SmartWatch.BalanceQuery balanceQuery : balanceQueries){
                        BalanceQuery newBalanceQuery = new BalanceQuery();
                        newBalanceQuery.setSmsPort(balanceQuery.getSmsPort());
                        newBalanceQuery.setMsg(balanceQuery.getMsg());
                        newBalanceQuery.save();
                    }
                    break;
                case "PhoneBook":
                    //联系人
                    DataSupport.deleteAll(PhoneBook.class);
                    List<SmartWatch.PhoneBook> phoneBooks = (List<SmartWatch.PhoneBook>) objlist;
                    for(SmartWatch.PhoneBook phoneBook : phoneBooks){
                        PhoneBook newPhoneBook = new PhoneBook();
                        newPhoneBook.setNickName(phoneBook.getNickName());
                        newPhoneBook.setNumber(phoneBook.getNumber());
                        newPhoneBook.setFather(phoneBook.getIsFather());
                        newPhoneBook.setMother(phoneBook.getIsMother());
                        newPhoneBook.save();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static void save(Object object){
        // Each instanceof block below handles one protobuf type. A message object belongs to only
        // one of them, so at most one block runs, and the early returns inside a block never skip
        // another block's work.
        if(object==null) return;
        if(object instanceof SmartWatch.Watch){
            SmartWatch.Watch watch = (SmartWatch.Watch) object;
            // A watch id of 0 is never stored. It also keeps an unset watch message from creating
            // an empty row.
            if(watch.getId() == 0) return;
            Watch mWatch = null;
            List<Watch> watchList = findWatchs();
            // The search runs only over the list rows (id above 1), not the current-watch slot. If
            // two rows carry the same watchId, the last one in the list wins.
            for(Watch dbwatch : watchList) if(dbwatch.getWatchId() == watch.getId()) mWatch=dbwatch;
            if(mWatch == null){
                Watch newWatch = new Watch();
                newWatch.setWatchId(watch.getId());
                newWatch.setNickName(watch.getNickName());
                newWatch.setNumber(watch.getNumber());
                newWatch.setImsi(watch.getImsi());
                newWatch.setImei(watch.getImei());
                newWatch.setLocationType(watch.getLocationType());
                newWatch.setLon(watch.getLon());
                newWatch.setLat(watch.getLat());
                newWatch.setLocation(watch.getLocation());
                newWatch.setBattery(watch.getBattery());
                newWatch.setAge(watch.getAge());
                newWatch.setGrade(watch.getGrade());
                newWatch.setAvatar(watch.getAvatar());
                newWatch.setGender(watch.getGender());
                newWatch.setHeight(watch.getHeight());
                newWatch.setWeight(watch.getWeight());
                newWatch.setLoveCount(watch.getLoveCount());
                newWatch.setStatus(watch.getStatus());
                newWatch.setVolume(watch.getVolume());
                newWatch.save();
            } else{
                ContentValues values = new ContentValues();
                values.put("watchId",watch.getId());
                values.put("nickName",watch.getNickName());
                values.put("number",watch.getNumber());
                values.put("imsi",watch.getImsi());
                values.put("imei",watch.getImei());
                values.put("locationType",watch.getLocationType());
                values.put("lon",watch.getLon());
                values.put("lat",watch.getLat());
                values.put("location",watch.getLocation());
                values.put("battery",watch.getBattery());
                values.put("age",watch.getAge());
                values.put("grade",watch.getGrade());
                values.put("avatar",watch.getAvatar());
                values.put("gender",watch.getGender());
                values.put("height",watch.getHeight());
                values.put("weight",watch.getWeight());
                values.put("loveCount",watch.getLoveCount());
                values.put("status",watch.getStatus());
                values.put("volume",watch.getVolume());
                DataSupport.update(Watch.class, values, mWatch.getId());
            }
        }
        if(object instanceof SmartWatch.Setting){
            SmartWatch.Setting setting = (SmartWatch.Setting) object;
            // getSetting returns the row with the highest id. When there is none, a new row is
            // created and asked to take id 1, so later lookups find a single settings row.
            Setting oldSetting = getSetting();
            if(oldSetting == null){
                Setting newSetting = new Setting();
                newSetting.setId(1);
                newSetting.setRefuseStranger(setting.getRefuseStranger());
                newSetting.setFactoryReset(setting.getFactoryReset());
                boolean bool = newSetting.save();
                LogUtils.i("oldSetting == null保存" + (bool ? "成功" : "失败"));
            } else{
                ContentValues values = new ContentValues();
                values.put("refuseStranger",setting.getRefuseStranger());
                values.put("factoryReset",setting.getFactoryReset());
                // update returns the number of rows changed, so 1 means the row was found and
                // written; the log line reports that count.
                int update = DataSupport.update(Setting.class, values, oldSetting.getId());
                LogUtils.i("oldSetting != null  update = " + update + ",修改"+ (update == 1 ?"成功" : "失败"));
            }
        }
        if(object instanceof SmartWatch.PowerSwitch){
            SmartWatch.PowerSwitch powerSwitch = (SmartWatch.PowerSwitch) object;
            PowerSwitch oldPowerSwitch = getPowerSwitch();
            if(oldPowerSwitch == null){
                PowerSwitch newPowerSwitch = new PowerSwitch();
                newPowerSwitch.setOpenEnable(powerSwitch.getOpenEnable());
                newPowerSwitch.setCloseEnable(powerSwitch.getCloseEnable());
                newPowerSwitch.setOpenTime(powerSwitch.getOpenTime());
                newPowerSwitch.setCloseTime(powerSwitch.getCloseTime());
                newPowerSwitch.save();
            } else{
                ContentValues values = new ContentValues();
                values.put("openEnable",powerSwitch.getOpenEnable());
                values.put("closeEnable",powerSwitch.getCloseEnable());
                values.put("openTime",powerSwitch.getOpenTime());
                values.put("closeTime",powerSwitch.getCloseTime());
                DataSupport.update(PowerSwitch.class, values, oldPowerSwitch.getId());
            }
        }
        if(object instanceof SmartWatch.Server){
            SmartWatch.Server server = (SmartWatch.Server) object;
            // The server row is looked up directly at id 1. In the else branch the loaded object
            // is modified and saved again, so LitePal updates that same row instead of inserting a
            // new one.
            Server oldServer = DataSupport.find(Server.class,1);
            if(oldServer == null){
                Server newServer = new Server();
                newServer.setId(1);
                newServer.setIps(server.getIpsList());
                newServer.setServerTime(server.getServerTime());
                newServer.setStatus(server.getStatus());
                newServer.setMsg(server.getMsg());
                newServer.setSmsPort(server.getSmsPort());
                boolean bool = newServer.save();
                LogUtils.i( "oldServer == null保存" + (bool ? "成功" : "失败"));
            } else{
                oldServer.setIps(server.getIpsList());
                oldServer.setServerTime(server.getServerTime());
                oldServer.setStatus(server.getStatus());
                oldServer.setMsg(server.getMsg());
                oldServer.setSmsPort(server.getSmsPort());
                boolean bool = oldServer.save();
                LogUtils.i("oldServer != null  update = " + bool + ",修改"+ (bool ? "成功" : "失败"));
            }
        }
        if(object instanceof SmartWatch.Weather){
            SmartWatch.Weather weather = (SmartWatch.Weather) object;
            SmartWatch.WeatherLive live = weather.getLive();
            List<SmartWatch.WeatherForecast> forecastsList = weather.getForecastsList();
            List<SmartWatch.WeatherAlarm> alarmsList = weather.getAlarmsList();

            // All three weather tables are emptied before the new snapshot is written, so the
            // tables always hold exactly one reading plus the forecasts and alarms from the latest
            // message.
            DataSupport.deleteAll(WeatherLive.class,"id>?","0");
            DataSupport.deleteAll(WeatherForecast.class,"id>?","0");
            DataSupport.deleteAll(WeatherAlarm.class,"id>?","0");

            // The live row is written even when the message has no live part; in that case the
            // protobuf getter's default values are stored.
            WeatherLive weatherLive = new WeatherLive();
            weatherLive.setStatus(live.getStatus());
            weatherLive.setTemp(live.getTemp());
            weatherLive.setHumidity(live.getHumidity());
            weatherLive.setWindDirection(live.getWindDirection());
            weatherLive.setWindSpeed(live.getWindSpeed());
            weatherLive.setVis(live.getVis());
            weatherLive.setAqi(live.getAqi());
            weatherLive.setStatusTxt(live.getStatusTxt());
            weatherLive.save();

            for(SmartWatch.WeatherForecast weatherForecast : forecastsList){
                WeatherForecast  newWeatherForecast = new WeatherForecast();
                newWeatherForecast.setDay(weatherForecast.getDay());
                newWeatherForecast.setDayStatus(weatherForecast.getDayStatus());
                newWeatherForecast.setNightStatus(weatherForecast.getNightStatus());
                newWeatherForecast.setTempMax(weatherForecast.getTempMax());
                newWeatherForecast.setTempMin(weatherForecast.getTempMin());
                newWeatherForecast.setHumidity(weatherForecast.getHumidity());
                newWeatherForecast.setWindDirection(weatherForecast.getWindDirection());
                newWeatherForecast.setWindSpeed(weatherForecast.getWindSpeed());
                newWeatherForecast.setVis(weatherForecast.getVis());
                newWeatherForecast.setDayStatusTxt(weatherForecast.getDayStatusTxt());
                newWeatherForecast.setNightStatusTxt(weatherForecast.getNightStatusTxt());
                newWeatherForecast.save();
            }
            for(SmartWatch.WeatherAlarm weatherAlarm : alarmsList){
                WeatherAlarm newWeatherAlarm = new WeatherAlarm();
                newWeatherAlarm.setLevel(weatherAlarm.getLevel());
                newWeatherAlarm.setState(weatherAlarm.getState());
                newWeatherAlarm.setTitle(weatherAlarm.getTitle());
                newWeatherAlarm.setTxt(weatherAlarm.getTxt());
                newWeatherAlarm.setType(weatherAlarm.getType());
                newWeatherAlarm.save();
            }
        }
        if(object instanceof SmartWatch.Mobile){
            SmartWatch.Mobile mobile = (SmartWatch.Mobile) object;
            // Phone id 0 is ignored. Otherwise the data always goes to Mobile row 1, by insert
            // when that row is missing or by update at id 1, so only one phone record is kept.
            if(mobile.getId() == 0) return;
            Mobile oldMobile = DataSupport.find(Mobile.class,1);
            if(oldMobile == null){
                Mobile newMobile = new Mobile();
                newMobile.setMobileId(mobile.getId());
                newMobile.setNumber(mobile.getNumber());
                newMobile.setNickName(mobile.getNickName());
                newMobile.setImsi(mobile.getImsi());
                newMobile.setImei(mobile.getImei());
                newMobile.setLocationType(mobile.getLocationType());
                newMobile.setLon(mobile.getLon());
                newMobile.setLat(mobile.getLat());
                newMobile.setLocation(mobile.getLocation());
                newMobile.setAdmin(mobile.getIsAdmin());
                newMobile.save();
            } else {
                ContentValues values = new ContentValues();
                values.put("mobileId",mobile.getId());
                values.put("number",mobile.getNumber());
                values.put("nickName",mobile.getNickName());
                values.put("imsi",mobile.getImsi());
                values.put("imei",mobile.getImei());
                values.put("locationType",mobile.getLocationType());
                values.put("lon",mobile.getLon());
                values.put("lat",mobile.getLat());
                values.put("location",mobile.getLocation());
                values.put("isAdmin",mobile.getIsAdmin());
                DataSupport.update(Mobile.class, values, 1);
            }
        }
    }

    public static void saveAlarms(SmartWatch.Protocols protocol){
        List<SmartWatch.Alarm>  alarms = protocol.getAlarmsList();
        saveList(alarms,"Alarm");
    }

    public static List<Alarm> findAlarms(){
        // Filtering on id above 0 returns every row. The other find methods that use this filter
        // behave the same way.
        return DataSupport.where("id>?","0").find(Alarm.class);
    }

    public static void savePowerSwitch(SmartWatch.Protocols protocol){
        SmartWatch.PowerSwitch powerSwitch = protocol.getPowerSwitch();
        save(powerSwitch);
    }

    public static void saveFamilyMembers(SmartWatch.Protocols protocol){
        SmartWatch.Watch watch = protocol.getWatch();
        // Family members are stored only for the current watch. If no current watch is stored,
        // getCurWatchId returns 0, so a protocol whose watch id is also 0 passes this check.
        if(watch != null && watch.getId() == LitePalHelper.getCurWatchId()){
            List<SmartWatch.FamilyMember>  familyMembers = protocol.getFamilyMembersList();
            saveList(familyMembers,"FamilyMember");
        }
    }

    /**
     * 接收到修改某个亲友的信息
     * @param protocol
     */
    public static void saveSingleFamilyMembers(SmartWatch.Protocols protocol){
        SmartWatch.Watch watch = protocol.getWatch();
        if(watch != null && watch.getId() == LitePalHelper.getCurWatchId()){
            List<SmartWatch.FamilyMember>  familyMembers = protocol.getFamilyMembersList();
            if(familyMembers != null && familyMembers.size()>0){
                SmartWatch.FamilyMember newfamilyMember = familyMembers.get(0);
                List<FamilyMember> dbFamilyMembers = findFamilyMembers();
                for (FamilyMember dbfamilyMember : dbFamilyMembers){
                    if (newfamilyMember.getId() == dbfamilyMember.getMobileId()){
                        // The old row is deleted and a new one is inserted instead of updated in
                        // place, so the member gets a new row id and moves to the end of
                        // findFamilyMembers' order.
                        DataSupport.deleteAll(FamilyMember.class,"mobileId=?",newfamilyMember.getId()+"");
                        FamilyMember mFamilyMember = new FamilyMember();
                        mFamilyMember.setMobileId(newfamilyMember.getId());
                        mFamilyMember.setNickName(newfamilyMember.getNickName());
                        mFamilyMember.setNumber(newfamilyMember.getNumber());
                        mFamilyMember.setAdmin(newfamilyMember.getIsAdmin());
                        // The father and mother flags are optional in the message. When a flag is
                        // absent, hasIsFather or hasIsMother is false, and the stored row's value
                        // is carried over instead of the protobuf default false.
                        mFamilyMember.setFather(newfamilyMember.hasIsFather() ? newfamilyMember.getIsFather() : dbfamilyMember.isFather());
                        mFamilyMember.setMother(newfamilyMember.hasIsMother() ? newfamilyMember.getIsMother() : dbfamilyMember.isMother());
                        mFamilyMember.save();
                    }
                }
            }
        }
    }

    public static List<FamilyMember> findFamilyMembers(){
        return DataSupport.where("id>?","0").find(FamilyMember.class);
    }



    public static void saveFences(SmartWatch.Protocols protocol){
        List<SmartWatch.Fence> fences = protocol.getFencesList();
        saveList(fences,"Fence");
    }

    public static List<Fence> findFences(){
        return DataSupport.where("id>?","0").find(Fence.class);
    }

    public static void saveInteractMessage(List<InteractMsg> interactMsgs){
        // A null or empty list leaves the stored messages untouched. This differs from saveList,
        // which clears the table even on an empty list.
        if(interactMsgs!= null && interactMsgs.size()>0){
            DataSupport.deleteAll(InteractMsg.class);
            for(InteractMsg interactMsg : interactMsgs){
                InteractMsg newInteractMsg = new InteractMsg();
                // The incoming id is copied onto the new row, so stored messages keep the ids they
                // were given before being passed in.
                newInteractMsg.setId(interactMsg.getId());
                newInteractMsg.setMobileId(interactMsg.getMobileId());
                newInteractMsg.setName(interactMsg.getName());
                newInteractMsg.setLikeCount(interactMsg.getLikeCount());
                newInteractMsg.setCreateTime(interactMsg.getCreateTime());
                newInteractMsg.setAuthorType(interactMsg.getAuthorType());
                newInteractMsg.setIsTop(interactMsg.getIsTop());
                newInteractMsg.setStatus(interactMsg.getStatus());
                newInteractMsg.setSrcType(interactMsg.getSrcType());
                newInteractMsg.setMessage(interactMsg.getMessage());
                newInteractMsg.setHeadUrl(interactMsg.getHeadUrl());
                newInteractMsg.save();
            }
        }
    }

    public static List<InteractMsg> findInteractMessage(int num,int count){
        // Returns one page of messages ordered by id, with num counting from 1. For example, num 1
        // and count 20 give offset 0 (rows 1 to 20), and num 3 and count 20 give offset 40. The
        // caller must pass num of at least 1, since a lower value gives a negative offset.
        return DataSupport.order("id").limit(count).offset((num-1)*count).find(InteractMsg.class);
    }

    public static void saveLocks(SmartWatch.Protocols protocol){
        List<SmartWatch.Lock> locks = protocol.getLocksList();
        saveList(locks,"Lock");
    }

    public static List<Lock> findLocks(){
        return DataSupport.where("id>?","0").find(Lock.class);
    }

    public static void savePhoneBooks(SmartWatch.Protocols protocol){
        List<SmartWatch.PhoneBook> phoneBooks = protocol.getPhoneBooksList();
        saveList(phoneBooks,"PhoneBook");
    }

    public static List<PhoneBook> findPhoneBooks(){
        return DataSupport.where("id>?","0").find(PhoneBook.class);
    }

    public static PowerSwitch getPowerSwitch(){
        // findLast returns the row with the highest id, or null when the table is empty. save()
        // relies on that null to decide between insert and update.
        return DataSupport.findLast(PowerSwitch.class);
    }

    public static Setting getSetting(){
        return DataSupport.findLast(Setting.class);
    }

    public static WeatherAlarm getWeatherAlarm(){
        return DataSupport.findLast(WeatherAlarm.class);
    }

    public static List<WeatherForecast> findWeatherForecasts(){
        return DataSupport.where("id>?","0").find(WeatherForecast.class);
    }

    public static WeatherLive getWeatherLive(){
        return DataSupport.findLast(WeatherLive.class);
    }

    /**
     * Returns the nickname of the family member whose mobileId matches. The last match wins, and
     * an empty string is returned when there is no match.
     */
    public static String getNickNameByMobileId(long mobileId){
        String nickName = "";
        List<FamilyMember> familyMembers = findFamilyMembers();
        for(FamilyMember familyMember : familyMembers){
            if(familyMember.getMobileId() == mobileId)  nickName = familyMember.getNickName();
        }

        return nickName;
    }

    /**
     * This phone counts as admin only if its own mobileId, read from the Mobile table, appears
     * among the family members with the admin flag set. With no Mobile row the id is 0, and the
     * result is false unless a member is stored with mobileId 0.
     */
    public static boolean isAdmin(){
        boolean isAdmin = false;
        long mobileId = getMobileId();
        List<FamilyMember> familyMembers = findFamilyMembers();
        for(FamilyMember familyMember : familyMembers){
            if(familyMember.getMobileId() == mobileId) isAdmin = familyMember.isAdmin();
        }
        return isAdmin;
    }

    public static long getMobileId(){
        // findFirst takes the lowest id row. clearDB keeps only row 1, and save() writes the phone
        // to row 1, so this normally reads the current phone.
        Mobile mobile = DataSupport.findFirst(Mobile.class);
        return mobile != null ? mobile.getMobileId() : 0;
    }

    public static String getMobileNickName(){
        Mobile mobile = DataSupport.findFirst(Mobile.class);
        return mobile != null ? mobile.getNickName() : "";
    }

    public static long getMobileNumber(){
        Mobile mobile = DataSupport.findFirst(Mobile.class);
        return mobile != null ? mobile.getNumber() : 0;
    }

    public static long getDBMobileIMSI() {
        Mobile mobile = DataSupport.findFirst(Mobile.class);
        return mobile != null ? mobile.getImsi() : 0;
    }

    /**
     * Routes a watch protocol by its type code. Login and register responses go to the
     * current-watch slot. Watch updates, volume changes and SOS go through save into the watch
     * list, and any other type is ignored.
     */
    public static void saveWatch(SmartWatch.Protocols protocol){
        int type = protocol.getType();
        switch (type){
            case Constants.PROTOCOL_TYPE_SOS:
                //收到SOS
                ChatUtils.playAlert();
                VibratorUtils.vibrate(MyApp.getInstance());
                saveSpecialChat(protocol,CHAT_TYPE_SOS,null);
                save(protocol.getWatch());
                break;
            case Constants.PROTOCOL_TYPE_UP_WATCH:
            case Constants.PROTOCOL_TYPE_DOWN_WATCH:
            case Constants.PROTOCOL_TYPE_DOWN_SINGLE_WATCH:
            case Constants.PROTOCOL_TYPE_SET_VOLUME:
                save(protocol.getWatch());
                break;
            case Constants.PROTOCOL_TYPE_LOGIN_OR_REG:
            case Constants.PROTOCOL_TYPE_REGISTER_LOGIN_WITH_CODE:
                saveCurrentWatch(protocol.getWatch());
                break;
            default: break;
        }
    }


    /**
     * 保存当前登录的手表信息
     * @param watch
     */
    public static void saveCurrentWatch(SmartWatch.Watch watch){
        // A zero watch id is ignored. The argument itself must not be null, since getId is called
        // on it directly.
        if(watch.getId() != 0){
            Watch oldWatch = DataSupport.find(Watch.class,1);
            if (oldWatch == null) {
                Watch newWatch = new Watch();
                // The current login watch is always kept in row 1, so it is created with that id
                // explicitly and later updated by id 1.
                newWatch.setId(1);
                newWatch.setWatchId(watch.getId());
                newWatch.setNickName(watch.getNickName());
                newWatch.setNumber(watch.getNumber());
                newWatch.setImsi(watch.getImsi());
                newWatch.setImei(watch.getImei());
                newWatch.setLocationType(watch.getLocationType());
                newWatch.setLon(watch.getLon());
                newWatch.setLat(watch.getLat());
                newWatch.setLocation(watch.getLocation());
                newWatch.setBattery(watch.getBattery());
                newWatch.setAge(watch.getAge());
                newWatch.setGrade(watch.getGrade());
                newWatch.setAvatar(watch.getAvatar());
                newWatch.setGender(watch.getGender());
                newWatch.setHeight(watch.getHeight());
                newWatch.setWeight(watch.getWeight());
                newWatch.setLoveCount(watch.getLoveCount());
                newWatch.setStatus(watch.getStatus());
                newWatch.setVolume(watch.getVolume());
                newWatch.save();
            } else{
                ContentValues values = new ContentValues();
                values.put("watchId",watch.getId());
                values.put("nickName",watch.getNickName());
                values.put("number",watch.getNumber());
                values.put("imsi",watch.getImsi());
                values.put("imei",watch.getImei());
                values.put("locationType",watch.getLocationType());
                values.put("lon",watch.getLon());
                values.put("lat",watch.getLat());
                values.put("location",watch.getLocation());
                values.put("battery",watch.getBattery());
                values.put("age",watch.getAge());
                values.put("grade",watch.getGrade());
                values.put("avatar",watch.getAvatar());
                values.put("gender",watch.getGender());
                values.put("height",watch.getHeight());
                values.put("weight",watch.getWeight());
                values.put("loveCount",watch.getLoveCount());
                values.put("status",watch.getStatus());
                values.put("volume",watch.getVolume());
                DataSupport.update(Watch.class, values, 1);
            }
        }
    }

    public static void saveWatchs(SmartWatch.Protocols protocol){
        List<SmartWatch.Watch> watches = protocol.getWatchesList();
        saveList(watches,"Watch");
    }

    /**
     * 自动更新手表的位置
     * @param protocol
     */
    public static void updataWatchLocation(SmartWatch.Protocols protocol){
        SmartWatch.Watch watch = protocol.getWatch();
        if(watch != null && watch.getId() != 0){
             // A watch other than the current one gets a full upsert into the watch list through
             // save.
             if(!isCurWatch(watch)){
                 save(watch);
             } else{
                 // For the current watch only reports sent by the watch client are applied;
                 // location reports for it from other clients are dropped.
                 if(protocol.getClientType() == Constants.CLIENT_TYPE_WATCH){
                     // oldWatch is not null here: isCurWatch passed with a non-zero id, which
                     // means getCurLoginWatch found a stored watch. The update goes to the row
                     // that method resolves, which may be a list row rather than row 1.
                     Watch oldWatch = getCurLoginWatch();
                     ContentValues values = new ContentValues();
                     values.put("watchId",watch.getId());
                     values.put("locationType",watch.getLocationType());
                     values.put("lon",watch.getLon());
                     values.put("lat",watch.getLat());
                     values.put("status",watch.getStatus());
                     values.put("battery",watch.getBattery());
                     DataSupport.update(Watch.class, values, oldWatch.getId());
                     // Only the location, status and battery columns change. The HeartBeatEvent
                     // then tells EventBus subscribers the current watch's new coordinates.
                     EventBus.getDefault().post(new HeartBeatEvent(watch.getLat(),watch.getLon()));
                 }
             }
        }
    }

    /**
     * Because getCurWatchId returns 0 when nothing is stored, a watch with id 0 also counts as
     * current in that state.
     */
    public static boolean isCurWatch(SmartWatch.Watch watch){
        // Compares against the resolved current watch (see getCurLoginWatch); id 0 when none is stored.
        return watch.getId() == getCurWatchId();
    }


    public static List<Watch> findWatchs(){
        // The filter id above 1 leaves out row 1, the current-watch slot, so only the watch list
        // is returned.
        return DataSupport.where("id>?","1").find(Watch.class);
    }

    /**
     * 获取当前手表的号码
     * @return
     */
    public static String getCurWatchNumber(){
        Watch watch = getCurLoginWatch();
        // The number is turned into text; with no current watch the result is an empty string.
        return  watch != null ? (watch.getNumber()+"") : "";
    }

    public static long getCurWatchId(){
        Watch watch = getCurLoginWatch();
        return  watch == null ? 0 : watch.getWatchId();
    }

    /**
     * 通过手表ID找到手表的昵称
     * @param watchId
     * @return
     */
    public static String getNickNameByWatchId(long watchId){
        String nickName = "";
        List<Watch> watches = findWatchs();
        for(Watch watch : watches){
            if(watch.getWatchId() == watchId) nickName = watch.getNickName();
        }
        return nickName;
    }

    /**
     * 获取当前登录的手表
     * @return
     */
    public static Watch getCurLoginWatch(){
        // Resolves the current watch: row 1 gives its watchId, and a list row with the same
        // watchId replaces it, the last match winning. Callers therefore read the list copy, which
        // save keeps fresh. With no list match, row 1 itself is returned, and with no row 1 the
        // result is null.
        Watch curwatch = DataSupport.find(Watch.class,1);
        List<Watch> watches = findWatchs();
        if(curwatch != null){
            for(Watch watch : watches){
                if(curwatch.getWatchId() == watch.getWatchId()) curwatch = watch;
            }
        }
        return curwatch;
    }

    /**
     * 通过watchId查找watch
     * @param watchId
     * @return
     */
    public static Watch findWatchById(long watchId){
        // Returns the first list row with this watchId, or null. Row 1 is not searched, so a watch
        // present only in the current-watch slot is not found here.
        List<Watch> watches = findWatchs();
        for(Watch watch : watches){
            if(watch.getWatchId() == watchId) return watch;
        }
        return null;
    }

    /**
     * 获取当前手表的在线状态
     * @return
     */
    public static boolean getCurWatchOnlineState() {
        Watch curwatch = getCurLoginWatch();
        // A missing current watch counts as offline.
        return  curwatch != null ? curwatch.getStatus() == Constants.WATCH_STATUS_ONLINE : false;
    }

    public static void saveChat(SmartWatch.Protocols protocol,String filePath,boolean isSend){
        SmartWatch.Chat chat = protocol.getChat();
        SmartWatch.Mobile mobile = protocol.getMobile();
        SmartWatch.Watch watch = protocol.getWatch();
        int clientType = protocol.getClientType();
        // The chat is skipped when its message prints as empty text, which is what a protobuf
        // message with no fields set produces.
        if(!chat.toString().equals("")){
            // Only received audio has its bytes written to a file here. For sent chats the
            // caller's filePath is kept, and for received non-audio chats the passed value is kept
            // as well.
            if(chat.getType()==Constants.CHAT_TYPE_AUDIO && !isSend){
                filePath = saveDatasToFile(chat);
            }
            // The protocol's numeric time is read as a yyyyMMddHHmmss string and stored as epoch
            // milliseconds. The ordering of chats by time therefore depends on that format being
            // exact.
            long time = DateUtils.StringToDate(chat.getTime()+"","yyyyMMddHHmmss").getTime();
            Chat newChat = new Chat();
            newChat.setType(chat.getType());
            newChat.setTime(time);
            newChat.setNickName(chat.getNickName());
            newChat.setText(chat.getText());
            newChat.setMobileId(mobile.getId());
            newChat.setFilePath(filePath);
            newChat.setWatchId(watch.getId());
            newChat.setClientType(clientType);
            newChat.save();
        }
    }

    private static String saveDatasToFile(SmartWatch.Chat chat) {
        // The file name joins the "receive_" prefix with the chat time followed by a time-based
        // hash, so two voice messages with the same chat time still get different names.
        String fileName = PathUtils.getVoiceFileName("receive_",chat.getTime()+NumUtil.getCurrentTimeHashcode());
        String filePath = PathUtils.generateVoiceFilePath(MyApp.context(), fileName);

        ByteString byteStr = chat.getDatas();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = byteStr.newInput();
            out = new FileOutputStream(new File(filePath));
            // The bytes are copied in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            byte[] temp = new byte[1024];
            int len;
            while ((len = in.read(temp)) != -1) {
                out.write(temp, 0, len);
            }
            // The finally block runs before this return, so both streams are closed before the
            // path reaches saveChat.
            return filePath;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, so an empty path tells saveChat that the audio could
        // not be written.
        return "";
    }

    /**
     * Builds a system chat row that reports an event instead of a message someone typed. The row
     * starts as a text chat from the watch client, stamped with the current time and the current
     * watch's nickname, and each case then overrides fields for its type. A current watch must be
     * stored, since its nickname is read before the switch. A type that matches no case still
     * saves the text chat, just without text.
     */
    public static void saveSpecialChat(SmartWatch.Protocols protocol,String type,String chatStr){
        SmartWatch.Watch watch = protocol.getWatch();
        if(watch != null){
            Chat chat = new Chat();
            chat.setType(Constants.CHAT_TYPE_TEXT);
            chat.setTime(System.currentTimeMillis());
            chat.setNickName(LitePalHelper.getCurLoginWatch().getNickName());
            chat.setClientType(Constants.CLIENT_TYPE_WATCH);
            chat.setWatchId(watch.getId());
            switch (type){
                case CHAT_TYPE_SOS://SOS聊天
                    // For SOS, the sender type and nickname come from the protocol, and the
                    // watch's location text becomes the message text. childLocation starts empty
                    // and is filled in later through updateSOSChatAddress.
                    chat.setClientType(protocol.getClientType());
                    chat.setNickName(watch.getNickName());
                    chat.setText(watch.getLocation());
                    chat.setSOS(true);
                    chat.setLon(watch.getLon());
                    chat.setLat(watch.getLat());
                    chat.setChildLocation("");
                    break;
                case  CHAT_TYPE_BALANCEQUERYS://话费查询聊天
                    List<SmartWatch.BalanceQuery> balanceQueryList = protocol.getBalanceQueryList();
                    // With no balance reply in the protocol nothing is saved; otherwise only the
                    // first entry's message is put into the localized text.
                    if(balanceQueryList == null || balanceQueryList.size() == 0) return;
                    chat.setText(MyApp.getInstance().getString(R.string.balancequery_text, balanceQueryList.get(0).getMsg()));
                    chat.setWarn(true);
                    chat.setBill(true);
                    break;
                case CHAT_TYPE_POWER_REMIND://电量提醒
                    // For this type chatStr must not be null, and it is stored as given.
                    chat.setText(chatStr);
                    chat.setNickName(watch.getNickName());
                    chat.setWarn(true);
                    break;
                case CHAT_TYPE_FENCE_REMIND://围栏提醒
                    // chatStr must not be null here. Cutting the first four characters drops the
                    // three-character Chinese prefix and its space, so "进入了 学校" keeps "学校" for the
                    // localized template. The prefix has to sit at the start of the string for
                    // this cut to be right.
                    if(chatStr.contains("进入了 ")){
                        chatStr = MyApp.getInstance().getString(R.string.entered,chatStr.substring(4));
                    } else if(chatStr.contains("离开了 ")){
                        chatStr = MyApp.getInstance().getString(R.string.left,chatStr.substring(4));
                    }
                    chat.setText(chatStr);
                    chat.setNickName(watch.getNickName());
                    chat.setWarn(true);
                    chat.setFenceNotice(true);
                    break;
            }
            chat.save();
        }
    }

    /**
     * 接收到话费查询的回应
     */
    public static void saveBalanceQuerys(SmartWatch.Protocols protocol){
        saveSpecialChat(protocol,CHAT_TYPE_BALANCEQUERYS,null);
    }

    public static void deleteChat(long time){
        // Every chat with exactly this millisecond time is deleted, so two chats stored with the
        // same time are both removed.
        DataSupport.deleteAll(Chat.class,"time==?",time+"");
    }

    public static Chat getChatById(int id){
        return  DataSupport.find(Chat.class, id);
    }

    public static void updateChatReadState(Chat chat){
        if(chat != null){
            ContentValues values = new ContentValues();
            values.put("isRead",true);
            // Only the isRead column is written, by the chat's id; a null chat is ignored.
            DataSupport.update(Chat.class, values, chat.getId());
        }
    }

    public static void updateSOSChatAddress(Chat chat,String childLocation){
        if(chat != null){
            ContentValues values = new ContentValues();
            values.put("childLocation",childLocation);
            // Fills in the SOS chat's resolved address after it has been saved; a null chat is
            // ignored.
            DataSupport.update(Chat.class, values, chat.getId());
        }
    }

    public static List<Chat> findChats(){
        List<Chat> chats = new ArrayList<>();
        // Copying into a new ArrayList gives the caller a list it can change freely.
        chats.addAll(DataSupport.where("id>?","0").find(Chat.class));
        return chats;
    }

    /**
     * 找到最后的x条数据
     */
    public static List<Chat> findLastChats(int chatGroup){
        List<Chat> chats = new ArrayList<>();
        // Rows are fetched newest first so the limit keeps the latest ones, then sortChats
        // reverses them into oldest-first display order.
        chats.addAll(DataSupport.order("id desc").limit(chatGroup * 20 + 30).find(Chat.class));
        return sortChats(chats);
    }

    public static List<Chat> sortChats(List<Chat> originChats){
        // Builds a new list in reverse order and leaves the input list unchanged; an empty input
        // gives an empty list.
        List<Chat> chats = new ArrayList<>();
        for(int i = originChats.size()-1 ; i>=0;i--){
            chats.add(originChats.get(i));
        }
        return  chats;
    }

    public static Chat getLastChat(){
        // Returns the chat with the highest id, which is the most recently inserted one, or null
        // when there are no chats.
        return DataSupport.findLast(Chat.class);
    }

    public static void deleteAllChat(){
        DataSupport.deleteAll(Chat.class);
    }

    /**
     * 通过日期和手表ID查找轨迹点
     * @param date
     * @param watchId
     * @return
     */
    public static List<Point> findTrack(long date,long watchId){
        // Both values are bound as text. The date must equal the stored value exactly, so the
        // caller has to pass the same day value that was used when the points were saved.
        return DataSupport.where("date=? and watchId=?", date+"",watchId+"").find(Point.class);
    }

    /**
     * 清除指定日期的本地历史轨迹
     */
    public static void clearOneDayLocalHistoryTrack(long todayime,long watchId){
        // Removes only that watch's points for that one day; other days and other watches are
        // kept.
        DataSupport.deleteAll(Point.class,"date=? and watchId=?", todayime+"",watchId+"");
    }

}
