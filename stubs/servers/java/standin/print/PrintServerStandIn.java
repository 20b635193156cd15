/*
 * A stand-in for the PC picture print server, not the real thing: on 127.0.0.1:8081 it answers
 * /ip with 127.0.0.1 (the address the app compares with the typed one), serves a small upload page
 * at / and /en, and keeps the last file posted to /upload.
 */
package standin.print;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class PrintServerStandIn extends StandInHttp {
    public static final int PORT = 8081;
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Print server stand-in</title></head>"
            + "<body><h3>Upload a picture to print</h3><form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
            + "<input type=\"file\" name=\"file\" accept=\"image/*\"><input type=\"submit\" value=\"Upload\"></form></body></html>";
    private static PrintServerStandIn shared;
    private volatile byte[] lastUpload;
    private volatile int uploads;

    public PrintServerStandIn(int port) throws IOException {
        super(port);
    }

    /** Starts the server on 8081 once per JVM; later calls return the same one. */
    public static synchronized PrintServerStandIn startShared() throws IOException {
        if (shared == null) {
            shared = new PrintServerStandIn(PORT);
        }
        return shared;
    }

    /** The raw multipart body of the last /upload, or null. */
    public byte[] getLastUpload() {
        return lastUpload;
    }

    public int getUploadCount() {
        return uploads;
    }

    @Override
    void handle(HttpExchange ex, String path) throws IOException {
        if (path.equals("/ip")) {
            reply(ex, 200, "text/plain", "127.0.0.1");
        } else if (path.equals("/") || path.equals("/en")) {
            reply(ex, 200, "text/html", PAGE);
        } else if (path.equals("/upload") && ex.getRequestMethod().equals("POST")) {
            lastUpload = body(ex);
            uploads++;
            reply(ex, 200, "text/html", "<html><body>Received</body></html>");
        } else {
            reply(ex, 404, "text/plain", "not found");
        }
    }
}
