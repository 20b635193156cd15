/*
 * A stand-in for the UV printer's REST interface, not the real printer: on 127.0.0.1:8090 it
 * answers /rest/connect, records /rest/printTool/<type> calls and the form fields of each
 * /rest/createOrder (multipart) order.
 */
package standin.print;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UvPrinterStandIn extends StandInHttp {
    public static final int PORT = 8090;
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static UvPrinterStandIn shared;
    private final List<String> tools = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public UvPrinterStandIn(int port) throws IOException {
        super(port);
    }

    /** Starts the printer on 8090 once per JVM; later calls return the same one. */
    public static synchronized UvPrinterStandIn startShared() throws IOException {
        if (shared == null) {
            shared = new UvPrinterStandIn(PORT);
        }
        return shared;
    }

    /** The <type> of each printTool call, in order. */
    public List<String> getTools() {
        return tools;
    }

    /** The fields (img, type, imageName) of each order, in order. */
    public List<Map<String, String>> getOrders() {
        return orders;
    }

    @Override
    void handle(HttpExchange ex, String path) throws IOException {
        if (path.equals("/rest/connect")) {
            reply(ex, 200, "application/json", "{\"type\":\"success\"}");
        } else if (path.startsWith("/rest/printTool/") && path.length() > 16) {
            tools.add(path.substring(16));
            reply(ex, 200, "application/json", "{\"type\":\"success\",\"tool\":\"" + path.substring(16) + "\"}");
        } else if (path.equals("/rest/createOrder") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> order = parseMultipart(ex);
            if (order.get("img") == null || order.get("img").isEmpty()) {
                reply(ex, 200, "application/json", "{\"type\":\"fail\"}");
                return;
            }
            orders.add(order);
            reply(ex, 200, "application/json", "{\"type\":\"success\",\"orderId\":" + orders.size() + "}");
        } else {
            reply(ex, 404, "text/plain", "not found");
        }
    }

    private static Map<String, String> parseMultipart(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int b = ct == null ? -1 : ct.indexOf("boundary=");
        if (b < 0) {
            return fields;
        }
        String text = new String(body(ex), StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + ct.substring(b + 9)))) {
            int sep = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(sep < 0 ? "" : part.substring(0, sep));
            if (m.find()) {
                String value = part.substring(sep + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
