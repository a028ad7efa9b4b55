// Stand-in for the delivery gateway (the maker's server, which can't be had here): a small working
// replacement on the JDK's HTTP server, on 127.0.0.1. It speaks the app's wire format (one POST
// endpoint; JSON {head, body}, gzip then XOR with the app's key, both ways), keeps its own state,
// and answers each head.funcCode from what it was given and what it stored. A run or a test gives
// it tasks and messages through its own calls, and points the app at it with the setting
// "delivery.gateway" (MyHttp).
package stub.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.net.GZipUtil;
import com.priratro.delivery.net.XOR;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeliveryGateway {

    private static final String KEY = "rd2f_aes_key";

    private final HttpServer server;
    private final Map<String, JSONObject> tasks = new LinkedHashMap<>();
    private final Map<String, String> acceptedBy = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, JSONObject> positions = new HashMap<>();
    private final List<JSONObject> track = new ArrayList<>();
    private final List<JSONObject> requests = new ArrayList<>();

    private DeliveryGateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a gateway on a free port of 127.0.0.1. */
    public static DeliveryGateway start() throws IOException {
        DeliveryGateway gateway = new DeliveryGateway();
        gateway.server.start();
        return gateway;
    }

    /** The value for the setting "delivery.gateway". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A task that riders can be offered: its order number, sender address and receivers. */
    public synchronized void addTask(String mainId, String jobOrderNo, String senderAddr, JSONArray receivers) {
        JSONObject task = new JSONObject();
        task.put("mainId", mainId);
        task.put("jobOrderNo", jobOrderNo);
        task.put("senderAddr", senderAddr);
        task.put("receiverList", receivers);
        tasks.put(mainId, task);
    }

    /** A message for the riders, newest first in delivery/my/msgRemind. */
    public synchronized void addMessage(String msgId, String mainId, String msgType) {
        JSONObject message = new JSONObject();
        message.put("msgId", msgId);
        message.put("mainId", mainId);
        message.put("msgType", msgType);
        message.put("read", false);
        messages.add(0, message);
    }

    /** Every request it was sent, decoded. */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized boolean isRead(String msgId) {
        JSONObject message = message(msgId);
        return message != null && message.getBooleanValue("read");
    }

    /** The token of the rider who accepted the task, or null. */
    public synchronized String acceptedBy(String mainId) {
        return acceptedBy.get(mainId);
    }

    /** The last position the rider with this token uploaded, or null. */
    public synchronized JSONObject position(String token) {
        return positions.get(token);
    }

    /** The positions received in batches. */
    public synchronized List<JSONObject> track() {
        return new ArrayList<>(track);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            JSONObject request = JSON.parseObject(GZipUtil.uncompressString(XOR.encode(body.toByteArray(), KEY)));
            String json = answer(request).toJSONString();
            answer = XOR.encode(GZipUtil.compress(json.getBytes(StandardCharsets.UTF_8)), KEY);
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized JSONObject answer(JSONObject request) {
        requests.add(request);
        JSONObject head = request.getJSONObject("head");
        JSONObject body = request.getJSONObject("body");
        String token = head.getString("token");
        if (token == null || token.isEmpty()) {
            return reply(401, "not logged in");
        }
        String funcCode = head.getString("funcCode");
        switch (funcCode) {
            case "delivery/my/msgRemind":
                return msgRemind(token);
            case "delivery/my/updateMsgReadStatus": {
                JSONObject message = message(body.getString("id"));
                if (message == null) {
                    return reply(404, "no such message");
                }
                message.put("read", true);
                return reply(200, "ok");
            }
            case "delivery/order/taskDetailsQuery": {
                JSONObject task = tasks.get(body.getString("id"));
                if (task == null) {
                    return reply(404, "no such task");
                }
                JSONObject reply = reply(200, "ok");
                reply.put("result", task.clone());
                return reply;
            }
            case "delivery/order/acceptOrder": {
                String mainId = body.getString("mainId");
                if (!tasks.containsKey(mainId)) {
                    return reply(404, "no such task");
                }
                if (acceptedBy.containsKey(mainId)) {
                    return reply(409, "the task was taken already");
                }
                acceptedBy.put(mainId, token);
                return reply(200, "接单成功");
            }
            case "delivery/my/uploadLocation":
                positions.put(token, body);
                return reply(200, "ok");
            case "delivery/my/receiveRiderPosition":
                for (Object position : body.getJSONArray("pos")) {
                    track.add((JSONObject) position);
                }
                return reply(200, "ok");
            default:
                return reply(404, "unknown funcCode " + funcCode);
        }
    }

    private JSONObject msgRemind(String token) {
        JSONArray records = new JSONArray();
        for (JSONObject message : messages) {
            if (!message.getBooleanValue("read")) {
                JSONObject record = new JSONObject();
                record.put("msgId", message.getString("msgId"));
                record.put("mainId", message.getString("mainId"));
                record.put("msgType", message.getString("msgType"));
                records.add(record);
            }
        }
        int open = 0;
        int mine = 0;
        for (String mainId : tasks.keySet()) {
            String taker = acceptedBy.get(mainId);
            if (taker == null) {
                open++;
            } else if (taker.equals(token)) {
                mine++;
            }
        }
        JSONObject result = new JSONObject();
        result.put("orderGrabbingNum", open);
        result.put("myTaskNum", mine);
        result.put("tbSendMsgRecordDtoList", records);
        JSONObject reply = reply(200, "ok");
        reply.put("result", result);
        return reply;
    }

    private JSONObject message(String msgId) {
        for (JSONObject message : messages) {
            if (message.getString("msgId").equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    private static JSONObject reply(int code, String message) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }
}
