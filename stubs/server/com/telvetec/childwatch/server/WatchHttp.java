/*
 * Stand-in for the watch service's HTTP side (the app's server, which commands the watches; it is not rebuilt).
 * Port 8889: /mobile/uploadAvatar.mo and /watch/uploadAvatar.mo store the image (parameters id and reqId, the image
 * as a multipart file part or as the raw body) and push type 28 / 27 with that req_id to the phones concerned;
 * /mobile/downloadAvatar.mo and /watch/downloadAvatar.mo return it by id; /advice/add.mo records the feedback
 * fields; /track/list.mo returns the watch's points of the asked day (watchId, day yyyyMMdd) as
 * {success, rows:[{createTime, lat, lon, locationType, watchId}]}; /ext/updater.mo answers the version the service
 * publishes (WatchService.publishVersion).
 * Port 7100: /api/v1/location/track (watchId, day) returns {success, data:[{lon, lat, create_time}]}.
 * Parameters are read from the query string and from the body (url-encoded or multipart).
 */
package com.telvetec.childwatch.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvetec.childwatch.network.protobuf.SmartWatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

class WatchHttp implements HttpHandler {
    private static final String LATIN = "ISO-8859-1";
    private final WatchService service;

    private WatchHttp(WatchService service) {
        this.service = service;
    }

    static void listen(WatchService service) {
        try {
            for (int port : new int[]{8889, 7100}) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", new WatchHttp(service));
                server.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, Object> params = params(ex);
        byte[] image = null;
        String json;
        synchronized (service) {
            if (path.endsWith("/uploadAvatar.mo")) {
                json = upload(path.startsWith("/watch/"), params);
            } else if (path.endsWith("/downloadAvatar.mo")) {
                long id = number(params.get("id"));
                WatchService.Unit u = service.units.get(id);
                WatchService.Phone p = service.phones.get(id);
                image = path.startsWith("/watch/") ? (u == null ? null : u.avatar) : (p == null ? null : p.avatar);
                json = image == null ? "{\"success\":false,\"msg\":\"没有头像\"}" : null;
            } else if (path.equals("/advice/add.mo")) {
                Map<String, String> feedback = new LinkedHashMap<String, String>();
                for (String key : params.keySet()) feedback.put(key, String.valueOf(params.get(key)));
                service.feedbacks.add(feedback);
                System.out.println("[WatchService] 反馈: " + feedback);
                json = "{\"success\":true,\"msg\":\"提交成功\"}";
            } else if (path.equals("/track/list.mo") || path.equals("/api/v1/location/track")) {
                json = track(path.equals("/track/list.mo"), params);
            } else if (path.equals("/ext/updater.mo")) {
                json = "{\"success\":true,\"versionCode\":" + service.versionCode + ",\"versionName\":\""
                        + service.versionName + "\",\"desc\":\"" + service.versionDesc + "\"}";
            } else {
                json = null;
            }
        }
        byte[] body = image != null ? image : json != null ? json.getBytes("UTF-8") : new byte[0];
        ex.getResponseHeaders().set("Content-Type", image != null ? "image/jpeg" : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(image != null || json != null ? 200 : 404, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private String upload(boolean watch, Map<String, Object> params) {
        long id = number(params.get("id"));
        long reqId = params.containsKey("reqId") ? number(params.get("reqId")) : System.currentTimeMillis();
        byte[] image = null;
        for (Object value : params.values()) {
            if (value instanceof byte[]) image = (byte[]) value;
        }
        WatchService.Unit u = service.units.get(id);
        WatchService.Phone p = service.phones.get(id);
        if (image == null || (watch ? u == null : p == null)) {
            return "{\"success\":false,\"msg\":\"上传失败\"}";
        }
        if (watch) {
            u.avatar = image;
            service.pushToPhones(u, WatchService.reply(null, 27, true, "头像已更新").setReqId(reqId)
                    .setWatch(SmartWatch.Watch.newBuilder().setId(id)));
        } else {
            p.avatar = image;
            SmartWatch.Protocols.Builder b = WatchService.reply(null, 28, true, "头像已更新").setReqId(reqId)
                    .setMobile(SmartWatch.Mobile.newBuilder().setId(id));
            boolean shared = false;
            for (WatchService.Unit unit : service.units.values()) {
                if (unit.member(id) != null) {
                    service.pushToPhones(unit, b);
                    shared = true;
                }
            }
            if (!shared && p.channel != null && p.channel.isActive()) p.channel.writeAndFlush(b.build());
        }
        return "{\"success\":true,\"msg\":\"上传成功\",\"reqId\":" + reqId + "}";
    }

    private String track(boolean rows, Map<String, Object> params) {
        WatchService.Unit u = service.units.get(number(params.get("watchId")));
        if (u == null) {
            return "{\"success\":false,\"msg\":\"手表不存在\"}";
        }
        long day = number(params.get("day"));
        StringBuilder sb = new StringBuilder("{\"success\":true,\"" + (rows ? "rows" : "data") + "\":[");
        for (double[] point : u.track) {
            long createTime = (long) point[0];
            if (createTime / 1000000L != day) continue;
            if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
            if (rows) {
                sb.append("{\"createTime\":").append(createTime).append(",\"lat\":").append(point[1]).append(",\"lon\":")
                        .append(point[2]).append(",\"locationType\":").append((int) point[3]).append(",\"watchId\":")
                        .append(u.watch.getId()).append('}');
            } else {
                sb.append("{\"lon\":").append(point[2]).append(",\"lat\":").append(point[1]).append(",\"create_time\":")
                        .append(createTime).append('}');
            }
        }
        return sb.append("]}").toString();
    }

    private static long number(Object value) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Query string plus body: url-encoded fields, or multipart fields (file parts kept as byte[]), or a raw body. */
    private static Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        decode(ex.getRequestURI().getRawQuery(), map);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0) return map;
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, LATIN).split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) continue;
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                byte[] data = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(LATIN);
                boolean file = part.substring(0, head).contains("filename=");
                map.put(key, file ? data : new String(data, "UTF-8"));
            }
        } else if (type == null || type.contains("urlencoded")) {
            decode(new String(body, "UTF-8"), map);
        } else {
            map.put("file", body);
        }
        return map;
    }

    private static void decode(String query, Map<String, Object> map) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
