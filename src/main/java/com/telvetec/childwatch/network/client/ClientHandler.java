/*
 * Netty inbound handler that turns each decoded SmartWatch.Protocols message from the server into
 * local database writes and EventBus notifications. channelActive and channelInactive set the
 * shared connection flag on MobileClient, channelRead0 passes every message to parserProtocol, and
 * userEventTriggered sends a heartbeat when the channel is idle for writing. parserProtocol stores
 * the Server status record when one is present, then switches on the message type. Most cases
 * persist data through LitePalHelper only when checkStatus passes and log the server message
 * otherwise, then post an event that carries the status. In each case the persistence call comes
 * before the post.
 */
package com.telvetec.childwatch.network.client;

import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.eventbus.AlarmEvent;
import com.telvetec.childwatch.eventbus.BindOrUnbindWatchEvent;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.eventbus.FamilyMemberEvent;
import com.telvetec.childwatch.eventbus.FenceEvent;
import com.telvetec.childwatch.eventbus.InviteBindEvent;
import com.telvetec.childwatch.eventbus.LockEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.LoveEvent;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.eventbus.PhoneBookEvent;
import com.telvetec.childwatch.eventbus.PowerSwitchEvent;
import com.telvetec.childwatch.eventbus.QrCodeEvent;
import com.telvetec.childwatch.eventbus.SubmitVerificationEvent;
import com.telvetec.childwatch.eventbus.SystemSettingEvent;
import com.telvetec.childwatch.eventbus.UpdateMobileAvatarEvent;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.eventbus.VolumeEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.eventbus.WeatherEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.LogUtils;

import de.greenrobot.event.EventBus;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

//入站的客户端handler，对发来的protobuf类型解析处理
public class ClientHandler extends SimpleChannelInboundHandler<SmartWatch.Protocols> {


    /**
     * Static, so it is shared by every handler instance and keeps counting across reconnects; it
     * only numbers the heartbeat log line.
     */
    private static int count = 0;
    private static SmartWatch.Protocols PROTOCOL_HEARTBEAT = ProtocolHelper.initHeartBeat();


    /**
     * Netty calls this once per channel, when the connection is established.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {//跟服务器连接上了，这个只执行一次
        MobileClient.setISCONNECTION(true);
        LogUtils.i("成功连接服务器");
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // The flag is cleared before the context is closed, so code that checks MobileClient sees
        // the disconnect at once.
        MobileClient.setISCONNECTION(false);
        LogUtils.i("服务器已经断开");
        ctx.close();
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, SmartWatch.Protocols protocols) throws Exception {//这里读取到服务器响应的对象
        // The message is handled right here on the channel's I/O thread, so the database writes
        // and EventBus posts in parserProtocol run on that thread too.
        parserProtocol(ctx,protocols);
    }

    private void parserProtocol(ChannelHandlerContext ctx, SmartWatch.Protocols protocol) {
        int type = protocol.getType();
        SmartWatch.Server server = protocol.getServer();
        // The server record is saved for every message type, including types that match no case
        // below.
        saveServerInfo(server);
        LogUtils.i("Server:" + "----response----\n" + protocol.toString() + "\n" + (server != null ? server.getMsg() : ""));
        // There is no default branch: an unknown type only gets its server record saved and
        // logged, and no event is posted.
        switch (type) {
            // Location upload acknowledgements update stored point data only; no event is posted
            // for this type.
            case Constants.PROTOCOL_TYPE_HEARTBEAT://位置上传
                if (checkStatus(server)) {
                    LitePalHelper.updataWatchLocation(protocol);//上传成功，更新返回的点的类型
                } else {//上传失败
                    // This branch, like every else branch below, is reached only when server is
                    // non-null, because checkStatus treats a missing server as success; so getMsg
                    // cannot be called on null here.
                    LogUtils.i(server.getMsg());
                }
                break;
            case Constants.PROTOCOL_TYPE_CHAT:
                if (checkStatus(server)) {
                    LitePalHelper.saveChat(protocol, "",false);
                } else {
                    LogUtils.i(server.getMsg());
                }
                // The event is posted whether or not the save happened, so listeners must read the
                // status flag. The ids are -1, the same values CONFIRM_CHAT sends when its status
                // check fails.
                postEvent(new ChatEvent(checkStatus(server), -1,-1));//发送聊天消息
                break;
            case Constants.PROTOCOL_TYPE_SOS:
                // An SOS response stores watch data but notifies through ChatEvent, just as chat
                // messages do.
                if (checkStatus(server)) {
                    LitePalHelper.saveWatch(protocol);
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new ChatEvent(checkStatus(server), -1,-1));
                break;
            case Constants.PROTOCOL_TYPE_SETTING:
                if (checkStatus(server)) {
                    LitePalHelper.save(protocol.getSetting());
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new SystemSettingEvent(checkStatus(server)));
                break;
            case Constants.PROTOCOL_TYPE_ALARM:
                // Responses about a watch other than the current one are dropped completely:
                // nothing is saved and no AlarmEvent is posted. The lock, switch, fence, balance
                // and phone book cases use the same gate.
                if (LitePalHelper.isCurWatch(protocol.getWatch())) {
                    if (checkStatus(server)) {
                        LitePalHelper.saveAlarms(protocol);
                    } else {
                        LogUtils.i(server.getMsg());
                    }
                    postEvent(new AlarmEvent(checkStatus(server)));
                }
                break;
            case Constants.PROTOCOL_TYPE_LOCK:
                if (LitePalHelper.isCurWatch(protocol.getWatch())) {
                    if (checkStatus(server)) {
                        LitePalHelper.saveLocks(protocol);
                    } else {
                        LogUtils.i(server.getMsg());
                    }
                    postEvent(new LockEvent(checkStatus(server)));
                }
                break;
            case Constants.PROTOCOL_TYPE_FAMILY_MEMBERS:
                if (checkStatus(server)) {
                    LitePalHelper.saveFamilyMembers(protocol);
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new FamilyMemberEvent(checkStatus(server)));
                break;
            case Constants.PROTOCOL_TYPE_AUTO_PHOTO:
                // Automatic photo results go through the same saveChat path as ordinary chat, so
                // they appear as chat entries.
                if (checkStatus(server)) {
                    LitePalHelper.saveChat(protocol, "",false);
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new ChatEvent(checkStatus(server), -1,-1));
                break;
            case Constants.PROTOCOL_TYPE_AUTO_RECORD:
                // Automatic recordings are also stored through saveChat and announced with a plain
                // ChatEvent.
                if (checkStatus(server)) {
                    LitePalHelper.saveChat(protocol, "",false);
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new ChatEvent(checkStatus(server), -1,-1));
                break;
            case Constants.PROTOCOL_TYPE_SWITCH:
                if (LitePalHelper.isCurWatch(protocol.getWatch())) {
                    if (checkStatus(server)) {
                        LitePalHelper.savePowerSwitch(protocol);
                    } else {
                        LogUtils.i(server.getMsg());
                    }
                    postEvent(new PowerSwitchEvent(checkStatus(server)));
                }
                break;
            case Constants.PROTOCOL_TYPE_FENCE://保存围栏并通知界面更新围栏列表
                if (LitePalHelper.isCurWatch(protocol.getWatch())) {
                    if (checkStatus(server)) {
                        LitePalHelper.saveFences(protocol);
                    } else {
                        LogUtils.i(server.getMsg());
                    }
                    postEvent(new FenceEvent(checkStatus(server)));
                }
                break;
            case Constants.PROTOCOL_TYPE_UP_WATCH:
                if (checkStatus(server)) {
                    LitePalHelper.saveWatch(protocol);
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new WatchEvent(checkStatus(server), false));
                break;
            case Constants.PROTOCOL_TYPE_DOWN_WATCH:
                if (checkStatus(server)) {
                    LitePalHelper.saveWatch(protocol);
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new WatchEvent(checkStatus(server), false));
                break;
            case Constants.PROTOCOL_TYPE_WATCH_BIND_OR_UNBINDING://解绑
                if (checkStatus(server)) {
                    //更新手表列表
                    LitePalHelper.saveWatchs(protocol);
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new BindOrUnbindWatchEvent(checkStatus(server)));
                break;
            case Constants.PROTOCOL_TYPE_UP_MOBILE://注册
                if (checkStatus(server)) {
                    LitePalHelper.save(protocol.getMobile());//如果注册成功，保存用户信息
                } else {
                    LogUtils.i(server.getMsg());
                }
                // The server message is passed on, or an empty string when there is no server
                // record, so the UI can show why registration failed.
                postEvent(new MobileEvent(checkStatus(server), -1, server != null ? server.getMsg() : ""));
                break;
            //修改用户信息
            case Constants.PROTOCOL_TYPE_DOWN_MOBILE:
                if (checkStatus(server)) {//修改用户信息成功
                    LitePalHelper.save(protocol.getMobile());
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new MobileEvent(checkStatus(server), -1, server != null ? server.getMsg() : ""));
                break;
            case Constants.PROTOCOL_TYPE_LOGIN_OR_REG://登录
                // A successful login stores a full snapshot: watch, mobile, chat, settings, power
                // switch, alarms, locks, family members, fences, watch list, balance, phone book
                // and weather.
                if (checkStatus(server)) {
                    LitePalHelper.saveWatch(protocol);//保存手表信息
                    LitePalHelper.save(protocol.getMobile());//保存手机信息

                    LitePalHelper.saveChat(protocol, "",false);//保存手表聊天信息
                    LitePalHelper.save(protocol.getSetting());//保存系统信息
                    LitePalHelper.save(protocol.getPowerSwitch());//保存开关机信息
                    LitePalHelper.saveAlarms(protocol);//保存闹钟
                    LitePalHelper.saveLocks(protocol);//保存禁用
                    LitePalHelper.saveFamilyMembers(protocol);//保存监护人
                    LitePalHelper.saveFences(protocol);//保存围栏
                    LitePalHelper.saveWatchs(protocol);//保存手表
                    LitePalHelper.saveBalanceQuerys(protocol);//保存余额
                    LitePalHelper.savePhoneBooks(protocol);//保存电话本
                    LitePalHelper.save(protocol.getWeather());//保存天气
                } else {
                    // The mobile record is saved even when login fails.
                    LitePalHelper.save(protocol.getMobile());
                    LogUtils.i(server.getMsg());
                }
                postEvent(new LoginEvent(checkStatus(server), server != null ? server.getMsg() : ""));
                break;
            case Constants.PROTOCOL_TYPE_WATCH://绑定
                if (checkStatus(server)) {
                    LitePalHelper.saveWatchs(protocol);
                } else {
                    LogUtils.i(server.getMsg());
                }
                // Only this case posts WatchEvent with true; the other watch cases post false.
                postEvent(new WatchEvent(checkStatus(server), true));
                break;
            case Constants.PROTOCOL_TYPE_QUERY_BALANCE:
                if (LitePalHelper.isCurWatch(protocol.getWatch())) {
                    if (checkStatus(server)) {
                        LitePalHelper.saveBalanceQuerys(protocol);
                    } else {
                        LogUtils.i(server.getMsg());
                    }
                    postEvent(new ChatEvent(checkStatus(server), -1,-1));
                }
                break;
            case Constants.PROTOCOL_TYPE_DOWN_SINGLE_WATCH:
                if (checkStatus(server)) {
                    LitePalHelper.saveWatch(protocol);
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new WatchEvent(checkStatus(server), false));
                break;
            case Constants.PROTOCOL_TYPE_DOWN_SINGLE_FAMILY_MEMBER:
                if (checkStatus(server)) {
                    LitePalHelper.saveSingleFamilyMembers(protocol);
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new FamilyMemberEvent(checkStatus(server)));
                break;
            case Constants.PROTOCOL_TYPE_LOVEING://好感度
                if (checkStatus(server)) {
                    SmartWatch.Watch watch = protocol.getWatch();
                    SmartWatch.Mobile mobile = protocol.getMobile();
                    // The love count is used only when both ids match the currently logged-in
                    // watch and mobile. For example, a response for watch 7 while watch 7 is
                    // current, with the same mobile id, posts LoveEvent with that watch's love
                    // count. On a mismatch or a failed status, no event is posted at all.
                    if (watch.getId() == LitePalHelper.getCurLoginWatch().getWatchId() && mobile.getId() == LitePalHelper.getMobileId()) {//请求与响应的号码一致才算
                        int lovevalue = watch.getLoveCount();//好感度返回值
                        postEvent(new LoveEvent(checkStatus(server), lovevalue,false));
                    }
                } else {
                    LogUtils.i(server.getMsg());
                }
                break;
            case Constants.PROTOCOL_TYPE_PHONE_BOOK:
                if (LitePalHelper.isCurWatch(protocol.getWatch())) {
                    if (checkStatus(server)) {
                        LitePalHelper.savePhoneBooks(protocol);//刷新电话本信息
                    } else {
                        LogUtils.i(server.getMsg());
                    }
                    postEvent(new PhoneBookEvent(checkStatus(server)));
                }
                break;
            case Constants.PROTOCOL_TYPE_UP_WATCH_AVATAR://手表头像
                // No status check here: the request id is stored against the watch id and the
                // update event is posted for every response of this type.
                AvatarUrlUtil.saveRequstId(AvatarUrlUtil.TYPE_WATCH,protocol.getWatch().getId(),protocol.getReqId());
                postEvent(new UpdateWatchAvatarEvent());
                break;
            case Constants.PROTOCOL_TYPE_UP_MOBILE_AVATAR://手机头像
                // Same as the watch avatar case, but keyed by the mobile id under TYPE_MOBILE.
                AvatarUrlUtil.saveRequstId(AvatarUrlUtil.TYPE_MOBILE,protocol.getMobile().getId(),protocol.getReqId());
                postEvent(new UpdateMobileAvatarEvent());
                break;
            case Constants.PROTOCOL_TYPE_CONFIRM_CHAT:
                // The ids stay -1 when the status check fails, so listeners get real ids only for
                // a confirmed chat.
                long watchId =-1, mobileId = -1;
                if (checkStatus(server)) {
                    watchId = protocol.getWatch().getId();
                    mobileId = protocol.getMobile().getId();
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new ChatEvent(checkStatus(server), watchId, mobileId));//发送状态和对应的手表、手机ID
                break;
            case Constants.PROTOCOL_TYPE_WEATHER:
                if (checkStatus(server)) {
                    LitePalHelper.save(protocol.getWeather());//刷新天气信息
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new WeatherEvent(checkStatus(server)));//获取当前天气信息
                break;
            case Constants.PROTOCOL_TYPE_SET_VOLUME:
                if (checkStatus(server)) {
                    // A volume response is saved as a watch update, but it is announced through
                    // its own VolumeEvent.
                    LitePalHelper.saveWatch(protocol);
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new VolumeEvent(checkStatus(server)));
                break;
            case Constants.PROTOCOL_TYPE_POWER_REMIND://电量提醒
                if (checkStatus(server)) {
                    // Each message string becomes its own special chat entry; for example, 3
                    // messages give 3 saveSpecialChat calls. With 0 messages nothing is saved, but
                    // the ChatEvent is still posted.
                    int size = protocol.getMessageCount();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            LogUtils.i("message:" + protocol.getMessage(i));
                            LitePalHelper.saveSpecialChat(protocol, LitePalHelper.CHAT_TYPE_POWER_REMIND, protocol.getMessage(i));
                        }
                    }
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new ChatEvent(checkStatus(server), -1,-1));
                break;
            case Constants.PROTOCOL_TYPE_FENCE_REMIND://围栏提醒
                if (checkStatus(server)) {
                    // Same per-message handling as power reminders, tagged with
                    // CHAT_TYPE_FENCE_REMIND.
                    int size = protocol.getMessageCount();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            LogUtils.i("message:" + protocol.getMessage(i));
                            LitePalHelper.saveSpecialChat(protocol, LitePalHelper.CHAT_TYPE_FENCE_REMIND, protocol.getMessage(i));
                        }
                    }
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new ChatEvent(checkStatus(server), -1,-1));
                break;
            case Constants.PROTOCOL_TYPE_UNLOVE://赠送好感度
                if (checkStatus(server)) {
                    SmartWatch.Watch watch = protocol.getWatch();
                    SmartWatch.Mobile mobile = protocol.getMobile();
                    if (watch.getId() == LitePalHelper.getCurLoginWatch().getWatchId() && mobile.getId() == LitePalHelper.getMobileId()) {//请求与响应的号码一致才算
                        int lovevalue = watch.getLoveCount();//好感度返回值
                        // Same id check as the love case, but the event is flagged true so
                        // subscribers can tell a gift from a query.
                        postEvent(new LoveEvent(checkStatus(server), lovevalue,true));
                    }
                } else {
                    LogUtils.i(server.getMsg());
                }
                break;
            case Constants.PROTOCOL_TYPE_REGISTER_LOGIN_WITH_CODE://提交验证信息
                if (checkStatus(server)) {
                    // The mobile record is stored on every successful verification, but the full
                    // watch snapshot is stored only when the response lists at least one watch; an
                    // account with no watches keeps only its mobile record.
                    LitePalHelper.save(protocol.getMobile());
                    LogUtils.i("protocol.getWatch() = "+(protocol.getWatch() == null));
                    if (protocol.getWatchesCount() > 0) {
                        LitePalHelper.saveWatch(protocol);//保存手表信息
                        LitePalHelper.saveChat(protocol, "",false);//保存手表聊天信息
                        LitePalHelper.save(protocol.getSetting());//保存系统信息
                        LitePalHelper.save(protocol.getPowerSwitch());//保存开关机信息
                        LitePalHelper.saveAlarms(protocol);//保存闹钟
                        LitePalHelper.saveLocks(protocol);//保存禁用
                        LitePalHelper.saveFamilyMembers(protocol);//保存监护人
                        LitePalHelper.saveFences(protocol);//保存围栏
                        LitePalHelper.saveWatchs(protocol);//保存手表
                        LitePalHelper.saveBalanceQuerys(protocol);//保存余额
                        LitePalHelper.savePhoneBooks(protocol);//保存电话本
                        LitePalHelper.save(protocol.getWeather());//保存天气
                    }
                } else {
                    LogUtils.i(server.getMsg());
                }
                postEvent(new SubmitVerificationEvent(checkStatus(server), server != null ? server.getMsg() : ""));
                break;
            case Constants.PROTOCOL_TYPE_WATCH_QR_CODE://生成二维码，唯一码保存在Watch对象的QrCode属性中
                // Nothing is persisted here; the watch's QR code is posted even when the status
                // check fails, so subscribers must check the flag first.
                postEvent(new QrCodeEvent(checkStatus(server),protocol.getWatch().getQrCode()));

                break;

            case Constants.PROTOCOL_TYPE_INVITE_PHONE_BIND://邀请绑定
                // An invite bind response only posts its status and server message, or an empty
                // string when there is no server record.
                postEvent(new InviteBindEvent(checkStatus(server),server!=null? server.getMsg():""));

                break;
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        ctx.close();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {//这个是心跳检测
        // Only WRITER_IDLE sends a heartbeat. Reader-idle and all-idle events, and any other user
        // event, are ignored and not passed further down the pipeline.
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            if (e.state() == IdleState.WRITER_IDLE) {//写空闲时发送心跳包
                LogUtils.i("向服务器端发送心跳包" + count++);
                // A fresh heartbeat message is built for each send.
                ctx.writeAndFlush(ProtocolHelper.initHeartBeat());
            }
        }
    }

    /**
     * A missing server record counts as success, and so does any status other than
     * SERVER_STATUS_ERROR; false therefore means a non-null server that reported an error.
     */
    private boolean checkStatus(SmartWatch.Server server) {
        return server == null || server.getStatus() != Constants.SERVER_STATUS_ERROR;
    }

    private void saveServerInfo(SmartWatch.Server server) {
        if (server != null) {
            LitePalHelper.save(server);
        }
    }

    /**
     * Posts to the default EventBus, so the subscribers registered there get the event on the
     * thread their own subscriber mode sets.
     */
    public void postEvent(Object o) {
        EventBus.getDefault().post(o);
    }

}
