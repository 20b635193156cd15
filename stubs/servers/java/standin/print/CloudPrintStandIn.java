/*
 * A stand-in for the cloud print server, not the real service: on 127.0.0.1:8088 it takes
 * POST /print?code=<request code> with the JSON of util/PrintServerOrderUtil and answers with JSON
 * computed from the devices, printers and jobs it holds, and, for getFilePages, from the job file on
 * this machine. Devices and printers exist only where test code adds them; jobs are made by
 * commitPrint. Replies: "code" 0 = done, 1 = refused ("msg").
 */
package standin.print;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudPrintStandIn extends StandInHttp {
    public static final int PORT = 8088;
    private static CloudPrintStandIn shared;
    // deviceId -> {deviceId, deviceKey, deviceName}
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    // {printerId, deviceId, printerModel, printerName}
    private final List<JSONObject> printers = new ArrayList<>();
    // task_id -> {task_id, deviceId, deviceName, filePath, headerStr, isLocaSendPc, state}
    private final Map<Integer, JSONObject> jobs = new LinkedHashMap<>();
    private final List<Integer> codes = new ArrayList<>();
    // "/Type /Page" but not "/Type /Pages"
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    public CloudPrintStandIn(int port) throws IOException {
        super(port);
    }

    /** Starts the server on 8088 once per JVM; later calls return the same one. */
    public static synchronized CloudPrintStandIn startShared() throws IOException {
        if (shared == null) {
            shared = new CloudPrintStandIn(PORT);
        }
        return shared;
    }

    /** Test only: a print device and its key. */
    public synchronized void addDevice(String deviceId, String deviceKey, String deviceName) {
        JSONObject d = new JSONObject();
        d.put("deviceId", deviceId);
        d.put("deviceKey", deviceKey);
        d.put("deviceName", deviceName);
        devices.put(deviceId, d);
    }

    /** Test only: a printer attached to a device. */
    public synchronized void addPrinter(String deviceId, int printerId, String printerModel, String printerName) {
        JSONObject p = new JSONObject();
        p.put("printerId", printerId);
        p.put("deviceId", deviceId);
        p.put("printerModel", printerModel);
        p.put("printerName", printerName);
        printers.add(p);
    }

    /** The jobs made by commitPrint, by task_id. */
    public synchronized Map<Integer, JSONObject> getJobs() {
        return new LinkedHashMap<>(jobs);
    }

    /** The request codes received, in order. */
    public synchronized List<Integer> getCodes() {
        return new ArrayList<>(codes);
    }

    @Override
    void handle(HttpExchange ex, String path) throws IOException {
        String query = ex.getRequestURI().getQuery();
        if (!path.equals("/print") || !ex.getRequestMethod().equals("POST")
                || query == null || !query.matches("code=-?\\d+")) {
            reply(ex, 404, "text/plain", "not found");
            return;
        }
        String text = new String(body(ex), StandardCharsets.UTF_8).trim();
        JSONObject req = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        reply(ex, 200, "application/json", answer(Integer.parseInt(query.substring(5)), req).toJSONString());
    }

    synchronized JSONObject answer(int code, JSONObject req) throws IOException {
        codes.add(code);
        JSONObject r = new JSONObject();
        r.put("code", 0);
        String deviceId = req.getString("deviceId");
        JSONObject device = deviceId == null ? null : devices.get(deviceId);
        boolean keyOk = device != null && device.getString("deviceKey").equals(req.getString("deviceKey"));
        switch (code) {
            case 1018:  // refreshPrinterInformation
                if (device == null) {
                    return refuse("unknown device");
                }
                r.put("printers", printersOf(deviceId));
                return r;
            case 3:     // getPrinterParams
                JSONArray same = new JSONArray();
                for (JSONObject p : printers) {
                    if (p.getString("printerModel").equals(req.getString("printerModel"))) {
                        same.add(p);
                    }
                }
                if (same.isEmpty()) {
                    return refuse("unknown printer model");
                }
                r.put("printerModel", req.getString("printerModel"));
                r.put("printers", same);
                return r;
            case 8:     // getPrinterEnum
            case 11:    // searchPrinterEnum
                String q = code == 11 ? String.valueOf(req.getString("query")).toLowerCase() : "";
                TreeSet<String> models = new TreeSet<>();
                for (JSONObject p : printers) {
                    if (p.getString("printerModel").toLowerCase().contains(q)) {
                        models.add(p.getString("printerModel"));
                    }
                }
                r.put("printerModels", new JSONArray(new ArrayList<Object>(models)));
                return r;
            case 6:     // getPrinterJobState
                JSONObject job = jobs.get(req.getInteger("task_id"));
                if (job == null) {
                    return refuse("unknown task");
                }
                r.put("task_id", job.get("task_id"));
                r.put("state", job.get("state"));
                return r;
        }
        // the rest name a device and its key
        if (!keyOk) {
            return refuse("unknown device or wrong key");
        }
        switch (code) {
            case 1016:  // getPrinterList
            case 4:     // searchNetworkPrinter
                r.put("printers", printersOf(deviceId));
                return r;
            case 5:     // refreshPrinterState
                for (JSONObject p : printers) {
                    if (p.getString("deviceId").equals(deviceId) && p.getInteger("printerId").equals(req.getInteger("printerId"))) {
                        r.put("printerId", p.get("printerId"));
                        r.put("state", queued(deviceId).isEmpty() ? "ready" : "printing");
                        return r;
                    }
                }
                return refuse("unknown printer");
            case 1019:  // canclePrinterJob
                JSONObject j = jobs.get(req.getInteger("task_id"));
                if (j == null || !j.getString("deviceId").equals(deviceId)) {
                    return refuse("unknown task");
                }
                j.put("state", "cancelled");
                r.put("task_id", j.get("task_id"));
                r.put("state", "cancelled");
                return r;
            case 7:     // getDeviceInfo
                r.put("deviceId", deviceId);
                r.put("deviceName", device.get("deviceName"));
                r.put("printers", printersOf(deviceId));
                r.put("queuedJobs", queued(deviceId).size());
                return r;
            case 1017:  // commitPrint
                JSONObject n = new JSONObject();
                n.put("task_id", jobs.size() + 1);
                n.put("deviceId", deviceId);
                n.put("deviceName", req.getString("deviceName"));
                n.put("filePath", req.getString("filePath"));
                n.put("headerStr", req.getString("headerStr"));
                n.put("isLocaSendPc", req.getInteger("isLocaSendPc"));
                n.put("state", "queued");
                jobs.put(jobs.size() + 1, n);
                r.put("task_id", n.get("task_id"));
                return r;
            case 12:    // queryDeviceTask
                JSONArray list = new JSONArray();
                for (JSONObject t : jobs.values()) {
                    if (t.getString("deviceId").equals(deviceId)) {
                        list.add(t);
                    }
                }
                r.put("tasks", list);
                return r;
            case 14:    // getFilePages: a PDF has one page per page object, any other file one page
                String jobFile = req.getString("jobFile");
                Path file = jobFile == null ? null : Paths.get(jobFile);
                if (file == null || !Files.isRegularFile(file)) {
                    return refuse("no such file");
                }
                String content = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                int pages = 1;
                if (content.startsWith("%PDF")) {
                    pages = 0;
                    for (Matcher m = PAGE_OBJECT.matcher(content); m.find(); ) {
                        pages++;
                    }
                }
                r.put("jobFile", jobFile);
                r.put("pages", pages);
                return r;
        }
        return refuse("unknown operation");
    }

    private JSONArray printersOf(String deviceId) {
        JSONArray a = new JSONArray();
        for (JSONObject p : printers) {
            if (p.getString("deviceId").equals(deviceId)) {
                a.add(p);
            }
        }
        return a;
    }

    private List<JSONObject> queued(String deviceId) {
        List<JSONObject> q = new ArrayList<>();
        for (JSONObject t : jobs.values()) {
            if (t.getString("deviceId").equals(deviceId) && "queued".equals(t.getString("state"))) {
                q.add(t);
            }
        }
        return q;
    }

    private static JSONObject refuse(String msg) {
        JSONObject r = new JSONObject();
        r.put("code", 1);
        r.put("msg", msg);
        return r;
    }
}
