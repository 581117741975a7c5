/*
 * Stand-in for the watch service (the app's server, which commands the watches; it is not rebuilt).
 * It runs on loopback inside the test JVM and keeps its state in memory:
 * - TCP 9999: frames of a 4-byte big-endian length and one SmartWatch.Protocols (the same pipeline as MobileClient).
 *   Phones by number with handed-out ids; a 4-digit code per getVerificationCode (type 50, written to System.out),
 *   checked by type 51; watches known by a QR string and a number, bound to phones by type 19 (register); per watch
 *   its setting, power switch, alarms, locks, family members (the bound phones), fences, phone book, volume,
 *   position, battery, QR code, chats and track points. Every reply carries server.status 1 with a msg, or 0 with
 *   a msg on refusal, as ClientHandler reads them.
 * - Acting as the watch (for tests and runs): pushLocation, pushSos, pushChat, pushRemind send to every connected
 *   phone bound to the watch.
 * - The app version that the update check finds: the app's own until publishVersion publishes another.
 * - HTTP 8889 and 7100: see WatchHttp.
 * Seeded unbound watches (id, QR string, number):
 *   2001 "CW2001A" 13900000001 (乐乐), 2002 "CW2002B" 13900000002 (果果), 2003 "CW2003C" 13900000003 (豆豆).
 */
package com.telvetec.childwatch.server;

import com.telvetec.childwatch.BuildConfig;
import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Chat;
import com.telvetec.childwatch.network.protobuf.SmartWatch.FamilyMember;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Mobile;
import com.telvetec.childwatch.network.protobuf.SmartWatch.PhoneBook;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Protocols;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Watch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.util.concurrent.DefaultThreadFactory;

public class WatchService {
    public static final int PORT = 9999;
    public static final int CLIENT_WATCH = 1;
    public static final int CLIENT_SERVER = 99;

    private static WatchService instance;

    /** A phone of the app, known by its number. */
    static class Phone {
        long id;
        long number;
        String nickName = "";
        long imei;
        long imsi;
        Channel channel;
        byte[] avatar;

        Mobile.Builder toMobile(Unit unit) {
            Mobile.Builder m = Mobile.newBuilder().setId(id).setNumber(number).setNickName(nickName)
                    .setImei(imei).setImsi(imsi);
            FamilyMember member = unit == null ? null : unit.member(id);
            return m.setIsAdmin(member != null && member.getIsAdmin());
        }
    }

    /** A watch and everything kept for it. */
    static class Unit {
        Watch.Builder watch;
        SmartWatch.Setting setting = SmartWatch.Setting.newBuilder().setRefuseStranger(false).setFactoryReset(false).build();
        SmartWatch.PowerSwitch powerSwitch = SmartWatch.PowerSwitch.newBuilder().setOpenEnable(false)
                .setCloseEnable(false).setOpenTime(700).setCloseTime(2200).build();
        List<SmartWatch.Alarm> alarms = new ArrayList<SmartWatch.Alarm>();
        List<SmartWatch.Lock> locks = new ArrayList<SmartWatch.Lock>();
        List<FamilyMember> members = new ArrayList<FamilyMember>();
        List<SmartWatch.Fence> fences = new ArrayList<SmartWatch.Fence>();
        List<PhoneBook> phoneBooks = new ArrayList<PhoneBook>();
        List<SmartWatch.BalanceQuery> balance = new ArrayList<SmartWatch.BalanceQuery>();
        List<Chat> chats = new ArrayList<Chat>();
        /** Track points: {createTime (yyyyMMddHHmmss), lat, lon, locationType}. */
        List<double[]> track = new ArrayList<double[]>();
        SmartWatch.Weather weather;
        double balanceYuan;
        byte[] avatar;

        FamilyMember member(long phoneId) {
            for (FamilyMember m : members) {
                if (m.getId() == phoneId) return m;
            }
            return null;
        }

        void addPoint() {
            track.add(new double[]{Long.parseLong(now()), watch.getLat(), watch.getLon(), watch.getLocationType()});
        }
    }

    final Map<Long, Phone> phones = new LinkedHashMap<Long, Phone>();
    final Map<Long, Unit> units = new LinkedHashMap<Long, Unit>();
    final Map<Long, String> codes = new LinkedHashMap<Long, String>();
    final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    int versionCode = BuildConfig.VERSION_CODE;
    String versionName = BuildConfig.VERSION_NAME;
    String versionDesc = "当前已是最新版本";
    private final Random random = new Random();
    private long nextPhoneId = 1001;

    /** Starts the service once per class loader (TCP 9999, HTTP 8889 and 7100) and returns it. */
    public static synchronized WatchService start() {
        if (instance == null) {
            WatchService service = new WatchService();
            service.seed();
            service.listen();
            WatchHttp.listen(service);
            instance = service;
            System.out.println("[WatchService] listening on 127.0.0.1:" + PORT + ", 8889, 7100");
        }
        return instance;
    }

    private void seed() {
        String[] names = {"乐乐", "果果", "豆豆"};
        String[] places = {"广东省深圳市南山区科技园", "北京市海淀区中关村大街", "上海市浦东新区世纪大道"};
        double[][] pos = {{113.9437, 22.5408}, {116.3162, 39.9839}, {121.5270, 31.2304}};
        for (int i = 0; i < 3; i++) {
            Unit u = new Unit();
            u.watch = Watch.newBuilder().setId(2001 + i).setNickName(names[i]).setNumber(13900000001L + i)
                    .setImei(860000000002001L + i).setImsi(460000000002001L + i).setLocationType(1)
                    .setLon(pos[i][0]).setLat(pos[i][1]).setLocation(places[i]).setBattery(80 - 10 * i)
                    .setAge(6 + i).setGrade(1 + i).setAvatar("").setGender(1 + i % 2).setHeight(120 + 5 * i)
                    .setWeight(22 + 2 * i).setLoveCount(0).setStatus(1).setVolume(4)
                    .setQrCode("CW" + (2001 + i) + (char) ('A' + i));
            u.balanceYuan = 36.5 + 10 * i;
            u.weather = SmartWatch.Weather.newBuilder()
                    .setLive(SmartWatch.WeatherLive.newBuilder().setStatus(1).setTemp(24 - 4 * i).setHumidity(60)
                            .setWindDirection("东南风").setWindSpeed(3).setVis(10).setAqi(50 + 20 * i).setStatusTxt("多云"))
                    .addForecasts(SmartWatch.WeatherForecast.newBuilder().setDay(now().substring(0, 8))
                            .setDayStatus(1).setNightStatus(0).setTempMax(28 - 4 * i).setTempMin(20 - 4 * i)
                            .setHumidity(60).setWindDirection("东南风").setWindSpeed(3).setVis(10)
                            .setDayStatusTxt("多云").setNightStatusTxt("晴"))
                    .build();
            u.addPoint();
            units.put(u.watch.getId(), u);
        }
    }

    private void listen() {
        ServerBootstrap b = new ServerBootstrap();
        b.group(new NioEventLoopGroup(1, new DefaultThreadFactory("watch-service-boss", true)),
                new NioEventLoopGroup(2, new DefaultThreadFactory("watch-service", true)));
        b.channel(NioServerSocketChannel.class);
        b.childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ChannelPipeline p = ch.pipeline();
                p.addLast(new LengthFieldBasedFrameDecoder(100 * 1024, 0, 4, 0, 4, true));
                p.addLast(new ProtobufDecoder(Protocols.getDefaultInstance()));
                p.addLast(new LengthFieldPrepender(4));
                p.addLast(new ProtobufEncoder());
                p.addLast(new SimpleChannelInboundHandler<Protocols>() {
                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, Protocols req) {
                        handle(ctx.channel(), req);
                    }

                    @Override
                    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                        cause.printStackTrace();
                        ctx.close();
                    }
                });
            }
        });
        try {
            b.bind("127.0.0.1", PORT).sync();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    static Protocols.Builder reply(Protocols req, int type, boolean ok, String msg) {
        Protocols.Builder b = Protocols.newBuilder().setProtocolVersion(1).setVersion("1.0").setClientType(CLIENT_SERVER)
                .setCustomerId(1).setType(type)
                .setServer(SmartWatch.Server.newBuilder().addIps("127.0.0.1").setServerTime(System.currentTimeMillis())
                        .setStatus(ok ? Constants.SERVER_STATUS_OK : Constants.SERVER_STATUS_ERROR).setMsg(msg));
        if (req != null) b.setReqId(req.getReqId());
        return b;
    }

    /** Handles one request from a phone; runs on a netty thread. */
    synchronized void handle(Channel ch, Protocols req) {
        System.out.println("[WatchService] request type " + req.getType() + " from mobile " + req.getMobile().getId());
        int type = req.getType();
        if (type == 50) {
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(req.getMobile().getNumber(), code);
            System.out.println("[WatchService] 手机 " + req.getMobile().getNumber() + " 的验证码: " + code);
            return;
        }
        if (type == 51) {
            ch.writeAndFlush(verify(ch, req).build());
            return;
        }
        Phone p = phones.get(req.getMobile().getId());
        if (p == null) {
            ch.writeAndFlush(reply(req, type, false, "请先验证手机号").build());
            return;
        }
        p.channel = ch;
        if (type == 19) {
            ch.writeAndFlush(login(p, req).build());
            return;
        }
        if (type == 16 || type == 17) {
            ch.writeAndFlush(updateMobile(p, req, type).build());
            return;
        }
        Unit u = units.get(req.getWatch().getId());
        if (u == null || u.member(p.id) == null) {
            if (type != 1) ch.writeAndFlush(reply(req, type, false, "手表未绑定该手机").setWatch(req.getWatch()).build());
            return;
        }
        Protocols.Builder r = reply(req, type, true, "操作成功").setWatch(u.watch);
        switch (type) {
            case 1:
            case 33:
                r.setType(1).setClientType(CLIENT_WATCH).setServer(r.getServer().toBuilder().setMsg("定位成功"));
                break;
            case 2: {
                Chat chat = req.getChat();
                u.chats.add(chat);
                Protocols relay = reply(null, 2, true, "新消息").setClientType(req.getClientType())
                        .setWatch(Watch.newBuilder().setId(u.watch.getId()))
                        .setMobile(Mobile.newBuilder().setId(p.id)).setChat(chat).build();
                for (Phone other : boundPhones(u)) {
                    if (other != p && other.channel != null && other.channel.isActive()) other.channel.writeAndFlush(relay);
                }
                r.setType(29).setWatch(Watch.newBuilder().setId(u.watch.getId())).setMobile(Mobile.newBuilder().setId(p.id))
                        .setServer(r.getServer().toBuilder().setMsg("发送成功"));
                break;
            }
            case 5:
                u.setting = req.getSetting();
                r.setSetting(u.setting);
                break;
            case 6:
                u.alarms = new ArrayList<SmartWatch.Alarm>(req.getAlarmsList());
                r.addAllAlarms(u.alarms);
                break;
            case 7:
                u.locks = new ArrayList<SmartWatch.Lock>(req.getLocksList());
                r.addAllLocks(u.locks);
                break;
            case 8:
                setMembers(u, req.getFamilyMembersList());
                r.addAllFamilyMembers(u.members);
                break;
            case 11:
                if (req.hasPowerSwitch()) u.powerSwitch = req.getPowerSwitch();
                r.setPowerSwitch(u.powerSwitch);
                break;
            case 12:
                u.fences = new ArrayList<SmartWatch.Fence>(req.getFencesList());
                r.addAllFences(u.fences);
                break;
            case 26:
                u.phoneBooks = new ArrayList<PhoneBook>(req.getPhoneBooksList());
                r.addAllPhoneBooks(u.phoneBooks);
                break;
            case 13: {
                Watch w = req.getWatch();
                u.watch.setNickName(w.getNickName()).setNumber(w.getNumber()).setAge(w.getAge()).setGrade(w.getGrade())
                        .setAvatar(w.getAvatar()).setGender(w.getGender()).setHeight(w.getHeight()).setWeight(w.getWeight());
                r.setWatch(u.watch);
                break;
            }
            case 35:
                u.watch.setVolume(req.getWatch().getVolume());
                r.setWatch(u.watch);
                break;
            case 53:
                for (Unit other : units.values()) {
                    if (other != u && other.watch.getNumber() == req.getWatch().getNumber()) {
                        ch.writeAndFlush(reply(req, 23, false, "该号码已被其他手表使用").setWatch(u.watch).build());
                        return;
                    }
                }
                u.watch.setNumber(req.getWatch().getNumber());
                r.setType(23).setWatch(u.watch);
                break;
            case 36: case 37: case 40: case 41:
                tagMember(u, req.getFamilyMembers(0).getId(), type);
                r.setType(8).addAllFamilyMembers(u.members);
                break;
            case 38: case 39: case 42: case 43:
                tagPhoneBook(u, req.getPhoneBooks(0), type);
                r.setType(26).addAllPhoneBooks(u.phoneBooks);
                break;
            case 15:
                unbindExcept(p, req.getWatchesList());
                r.addAllWatches(boundWatches(p));
                break;
            case 21:
                u.balance.clear();
                u.balance.add(SmartWatch.BalanceQuery.newBuilder().setSmsPort(10086)
                        .setMsg(String.format("您的话费余额为%.2f元", u.balanceYuan)).build());
                r.addAllBalanceQuery(u.balance).setServer(r.getServer().toBuilder().setMsg("查询成功"));
                break;
            case 30:
                r.setWeather(u.weather);
                break;
            case 31:
                r.setServer(r.getServer().toBuilder().setMsg("手表正在响铃"));
                break;
            case 34:
                u.watch.setStatus(0);
                r.setServer(r.getServer().toBuilder().setMsg("手表已关机"));
                break;
            case 52:
                r.setWatch(Watch.newBuilder().setId(u.watch.getId()).setQrCode(u.watch.getQrCode()));
                break;
            case 54: {
                long number = req.getMobile().getNumber();
                Phone invited = phoneByNumber(number);
                if (u.member(invited.id) != null) {
                    ch.writeAndFlush(reply(req, 54, false, "该号码已绑定手表").build());
                    return;
                }
                u.members.add(FamilyMember.newBuilder().setId(invited.id).setNickName(invited.nickName)
                        .setNumber(number).setIsAdmin(false).build());
                pushWatches(invited);
                ch.writeAndFlush(reply(req, 8, true, "亲友已更新").setWatch(u.watch).addAllFamilyMembers(u.members).build());
                r = reply(req, 54, true, "已邀请 " + number + " 绑定手表");
                break;
            }
            default:
                r.setServer(r.getServer().toBuilder().setMsg("已收到"));
                break;
        }
        ch.writeAndFlush(r.build());
    }

    private Protocols.Builder verify(Channel ch, Protocols req) {
        long number = req.getMobile().getNumber();
        String code = codes.get(number);
        if (code == null || !code.equals(req.getMobile().getCode())) {
            return reply(req, 51, false, "验证码错误");
        }
        codes.remove(number);
        Phone p = phoneByNumber(number);
        p.imei = req.getMobile().getImei();
        p.imsi = req.getMobile().getImsi();
        p.channel = ch;
        List<Watch> bound = boundWatches(p);
        if (bound.isEmpty()) {
            return reply(req, 51, true, "验证成功").setMobile(p.toMobile(null));
        }
        return snapshot(reply(req, 51, true, "验证成功"), p, units.get(bound.get(0).getId()));
    }

    private Protocols.Builder login(Phone p, Protocols req) {
        Watch w = req.getWatch();
        Unit u = null;
        if (w.getId() == 0) {
            for (Unit c : units.values()) {
                if (w.hasQrCode() ? c.watch.getQrCode().equals(w.getQrCode()) : c.watch.getNumber() == w.getNumber()) u = c;
            }
            if (u == null) {
                return reply(req, 19, false, w.hasQrCode() ? "二维码无效" : "手表号码不存在").setMobile(p.toMobile(null));
            }
            if (u.member(p.id) == null) {
                u.members.add(FamilyMember.newBuilder().setId(p.id).setNickName(p.nickName).setNumber(p.number)
                        .setIsAdmin(u.members.isEmpty()).build());
            }
        } else {
            u = units.get(w.getId());
            if (u == null || u.member(p.id) == null) {
                return reply(req, 19, false, "手表未绑定该手机").setMobile(p.toMobile(null));
            }
        }
        return snapshot(reply(req, 19, true, "登录成功"), p, u);
    }

    /** The whole snapshot of the current watch u for phone p (types 19 and 51). */
    private Protocols.Builder snapshot(Protocols.Builder b, Phone p, Unit u) {
        b.setWatch(u.watch).setMobile(p.toMobile(u)).setSetting(u.setting).setPowerSwitch(u.powerSwitch)
                .addAllAlarms(u.alarms).addAllLocks(u.locks).addAllFamilyMembers(u.members).addAllFences(u.fences)
                .addAllWatches(boundWatches(p)).addAllBalanceQuery(u.balance).addAllPhoneBooks(u.phoneBooks)
                .setWeather(u.weather);
        return b;
    }

    private Protocols.Builder updateMobile(Phone p, Protocols req, int type) {
        Mobile m = req.getMobile();
        if (m.getNumber() != p.number) {
            if (!m.hasCode() || !m.getCode().equals(codes.get(m.getNumber()))) {
                return reply(req, type, false, "验证码错误");
            }
            for (Phone other : phones.values()) {
                if (other != p && other.number == m.getNumber()) return reply(req, type, false, "该号码已被使用");
            }
            codes.remove(m.getNumber());
            p.number = m.getNumber();
        }
        p.nickName = m.getNickName();
        for (Unit u : units.values()) {
            FamilyMember member = u.member(p.id);
            if (member != null) {
                u.members.set(u.members.indexOf(member), member.toBuilder().setNickName(p.nickName).setNumber(p.number).build());
            }
        }
        Unit cur = units.get(req.getWatch().getId());
        return reply(req, type, true, "修改成功").setMobile(p.toMobile(cur));
    }

    /** Stores the sent family members; members left out are unbound, new numbers become phones. */
    private void setMembers(Unit u, List<FamilyMember> sent) {
        List<FamilyMember> old = u.members;
        u.members = new ArrayList<FamilyMember>();
        for (FamilyMember m : sent) {
            FamilyMember.Builder b = m.toBuilder();
            if (m.getId() == 0) b.setId(phoneByNumber(m.getNumber()).id);
            for (FamilyMember o : old) {
                if (o.getId() == b.getId()) b.setIsFather(o.getIsFather()).setIsMother(o.getIsMother());
            }
            u.members.add(b.build());
        }
        for (FamilyMember o : old) {
            Phone gone = phones.get(o.getId());
            if (u.member(o.getId()) == null && gone != null) pushWatches(gone);
        }
    }

    private void tagMember(Unit u, long phoneId, int type) {
        for (int i = 0; i < u.members.size(); i++) {
            FamilyMember m = u.members.get(i);
            if (m.getId() != phoneId) continue;
            FamilyMember.Builder b = m.toBuilder();
            if (type == 36 || type == 40) b.setIsFather(type == 36);
            else b.setIsMother(type == 37);
            u.members.set(i, b.build());
        }
    }

    private void tagPhoneBook(Unit u, PhoneBook sent, int type) {
        for (int i = 0; i < u.phoneBooks.size(); i++) {
            PhoneBook pb = u.phoneBooks.get(i);
            if (pb.getNumber() != sent.getNumber() || !pb.getNickName().equals(sent.getNickName())) continue;
            PhoneBook.Builder b = pb.toBuilder();
            if (type == 38 || type == 42) b.setIsFather(type == 38);
            else b.setIsMother(type == 39);
            u.phoneBooks.set(i, b.build());
        }
    }

    /** Type 15: the phone keeps the watches whose ids were sent and is unbound from the others. */
    private void unbindExcept(Phone p, List<Watch> keep) {
        for (Unit u : units.values()) {
            boolean kept = false;
            for (Watch w : keep) kept |= w.getId() == u.watch.getId();
            FamilyMember m = u.member(p.id);
            if (!kept && m != null) u.members.remove(m);
        }
    }

    private Phone phoneByNumber(long number) {
        for (Phone p : phones.values()) {
            if (p.number == number) return p;
        }
        Phone p = new Phone();
        p.id = nextPhoneId++;
        p.number = number;
        phones.put(p.id, p);
        return p;
    }

    List<Watch> boundWatches(Phone p) {
        List<Watch> list = new ArrayList<Watch>();
        for (Unit u : units.values()) {
            if (u.member(p.id) != null) list.add(u.watch.build());
        }
        return list;
    }

    List<Phone> boundPhones(Unit u) {
        List<Phone> list = new ArrayList<Phone>();
        for (FamilyMember m : u.members) {
            if (phones.get(m.getId()) != null) list.add(phones.get(m.getId()));
        }
        return list;
    }

    /** Type 20: the phone's bound watches, pushed when another phone changed them. */
    private void pushWatches(Phone p) {
        if (p.channel != null && p.channel.isActive()) {
            p.channel.writeAndFlush(reply(null, 20, true, "绑定的手表已更新").addAllWatches(boundWatches(p)).build());
        }
    }

    /** Sends b to every connected phone bound to u. */
    synchronized void pushToPhones(Unit u, Protocols.Builder b) {
        for (Phone p : boundPhones(u)) {
            if (p.channel == null || !p.channel.isActive()) continue;
            p.channel.writeAndFlush(b.build());
        }
    }

    private Unit unit(long watchId) {
        Unit u = units.get(watchId);
        if (u == null) throw new IllegalArgumentException("no watch " + watchId);
        return u;
    }

    private static Protocols.Builder fromWatch(int type, Unit u, String msg) {
        return reply(null, type, true, msg).setClientType(CLIENT_WATCH).setWatch(u.watch);
    }

    // ---- for tests and runs ----

    /** The code made by the last getVerificationCode for this number and not yet used, or null. */
    public synchronized String lastCode(long number) {
        return codes.get(number);
    }

    /** The id handed out to the phone with this number, or 0. */
    public synchronized long phoneId(long number) {
        for (Phone p : phones.values()) {
            if (p.number == number) return p.id;
        }
        return 0;
    }

    /** The id of the watch with this QR string, or 0. */
    public synchronized long watchIdByQr(String qr) {
        for (Unit u : units.values()) {
            if (u.watch.getQrCode().equals(qr)) return u.watch.getId();
        }
        return 0;
    }

    /** All that is kept for a watch, as one message: watch, setting, power switch, lists and bound phones. */
    public synchronized Protocols state(long watchId) {
        Unit u = unit(watchId);
        Protocols.Builder b = reply(null, 0, true, "").setWatch(u.watch).setSetting(u.setting)
                .setPowerSwitch(u.powerSwitch).addAllAlarms(u.alarms).addAllLocks(u.locks)
                .addAllFamilyMembers(u.members).addAllFences(u.fences).addAllPhoneBooks(u.phoneBooks)
                .addAllBalanceQuery(u.balance).setWeather(u.weather);
        return b.build();
    }

    public synchronized List<Chat> chats(long watchId) {
        return new ArrayList<Chat>(unit(watchId).chats);
    }

    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<Map<String, String>>(feedbacks);
    }

    /** The watch reports a position (type 1, client_type 1); it becomes a track point. */
    public synchronized void pushLocation(long watchId, double lon, double lat, int locationType, String location, int battery) {
        Unit u = unit(watchId);
        u.watch.setLon(lon).setLat(lat).setLocationType(locationType).setLocation(location).setBattery(battery).setStatus(1);
        u.addPoint();
        pushToPhones(u, fromWatch(1, u, "位置更新"));
    }

    /** The watch sends an SOS (type 4) with its location text. */
    public synchronized void pushSos(long watchId) {
        Unit u = unit(watchId);
        pushToPhones(u, fromWatch(4, u, "SOS"));
    }

    /** The watch sends a chat: type 2 (chat), 9 (photo) or 10 (recording); chatType 1 text, else datas. */
    public synchronized void pushChat(long watchId, int type, int chatType, String text, byte[] datas) {
        Unit u = unit(watchId);
        Chat.Builder c = Chat.newBuilder().setType(chatType).setTime(Long.parseLong(now())).setNickName(u.watch.getNickName());
        if (chatType == Constants.CHAT_TYPE_TEXT) c.setText(text);
        else c.setDatas(com.google.protobuf.ByteString.copyFrom(datas));
        u.chats.add(c.build());
        pushToPhones(u, fromWatch(type, u, "新消息").setChat(c));
    }

    /** Power (44) or fence (45) reminder lines, e.g. "电量低于20%" or "进入了 学校" / "离开了 学校". */
    public synchronized void pushRemind(long watchId, int type, String... lines) {
        Unit u = unit(watchId);
        Protocols.Builder b = fromWatch(type, u, "提醒");
        for (String line : lines) b.addMessage(line);
        pushToPhones(u, b);
    }

    /** The version that the update check (/ext/updater.mo) answers from now on. */
    public synchronized void publishVersion(int code, String name, String desc) {
        versionCode = code;
        versionName = name;
        versionDesc = desc;
    }
}
