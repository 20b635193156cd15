/*
 * A stand-in for the cutter device, not the real thing: a test-only protocol engine that answers
 * the app's cutter commands over a TCP port on 127.0.0.1 (the Wi-Fi link) or over any attached
 * stream pair (the Bluetooth socket under Robolectric), and receives and checks PLT cut jobs.
 */
package standin.cutter;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CutterStandIn implements Closeable {
    public static final int UNITS_PER_MM = 40;
    private static final Charset GBK = Charset.forName("GBK");
    private static final Pattern MOVE = Pattern.compile("P[UD]((-?\\d+),(-?\\d+)(,-?\\d+,-?\\d+)*)?");
    private static final long REPLY_GAP_MS = 50;

    private final String unbindPassword;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> replies = Collections.synchronizedList(new ArrayList<String>());
    private final Timer timer = new Timer("cutter-jobs", true);
    private ServerSocket server;
    private volatile boolean closed;
    private volatile long jobTimeoutMs = 2000;

    // State of the cutter (hosts.md §3.4); values are kept as the text the app sent.
    private String speed = "100", force = "300", psc = "0,30", homeDist = "0", rgb = "255,255,255";
    private String type = "230", version = "V9B12.0.2", model = "V9", sxy = "0,0", deviceId = "000";
    private String boundUser;
    private boolean ledOn = true;

    private String lastJobText;
    private List<long[]> lastJobPoints = new ArrayList<>();
    private boolean lastJobOk;
    private int jobCount;

    /** Stream use only; unbindPassword null = USERREID always answers NO. */
    public CutterStandIn(String unbindPassword) {
        this.unbindPassword = unbindPassword;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (Link l : links) {
                    l.checkIdle();
                }
            }
        }, 100, 100);
    }

    /** Also serves 127.0.0.1:port (0 = a free port, see getPort()). */
    public CutterStandIn(int port, String unbindPassword) throws IOException {
        this(unbindPassword);
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!closed) {
                    try {
                        Socket s = server.accept();
                        s.setTcpNoDelay(true);
                        attach(s.getInputStream(), s.getOutputStream(), s);
                    } catch (IOException e) {
                        // closed, or a failed accept: go on until close()
                    }
                }
            }
        }, "cutter-accept");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server == null ? -1 : server.getLocalPort();
    }

    /** in = what the app writes (Robolectric: getOutputStreamSink()), out = what the app reads (getInputStreamFeeder()). */
    public void attach(InputStream in, OutputStream out) {
        attach(in, out, null);
    }

    private void attach(InputStream in, OutputStream out, Closeable c) {
        Link l = new Link(in, out, c);
        links.add(l);
        l.setDaemon(true);
        l.start();
    }

    /** The cutter going away: BREAK; to every link (links stay open). */
    public void sendBreak() {
        for (Link l : links) {
            l.reply("BREAK;");
        }
    }

    public void setJobTimeoutMillis(long ms) {
        jobTimeoutMs = ms;
    }

    /** Drops every link, telling the app first with BREAK; as the cutter does. */
    @Override
    public void close() {
        sendBreak();
        closed = true;
        timer.cancel();
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Link l : links) {
            l.end();
        }
    }

    /** Polls cond until true or ms passed. */
    public boolean await(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Every command received, e.g. "GETVF;", "THCV100;", "@" (jobs are not listed). */
    public List<String> getCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** Every reply written, in order. */
    public List<String> getReplies() {
        synchronized (replies) {
            return new ArrayList<>(replies);
        }
    }

    public synchronized String getSpeed() { return speed; }
    public synchronized String getForce() { return force; }
    public synchronized String getPsc() { return psc; }
    public synchronized boolean isLedOn() { return ledOn; }
    public synchronized String getHomeDist() { return homeDist; }
    public synchronized String getRgb() { return rgb; }
    public synchronized String getType() { return type; }
    public synchronized String getSxy() { return sxy; }
    public synchronized String getBoundUser() { return boundUser; }
    public synchronized void setBoundUser(String user) { boundUser = user; }
    public synchronized int getJobCount() { return jobCount; }
    /** Job text as received, from its first byte through the closing '@' (null before any job). */
    public synchronized String getLastJobText() { return lastJobText; }
    public synchronized boolean isLastJobOk() { return lastJobOk; }
    /** Points of the last job as {x, y, penDown 0/1}, in PLT units. */
    public synchronized List<long[]> getLastJobPoints() { return new ArrayList<>(lastJobPoints); }
    public synchronized int getLastJobPointCount() { return lastJobPoints.size(); }

    /** Width and height in mm of the pen-down points of the last job. */
    public synchronized double[] getLastJobSizeMm() {
        long x0 = Long.MAX_VALUE, y0 = Long.MAX_VALUE, x1 = Long.MIN_VALUE, y1 = Long.MIN_VALUE;
        for (long[] p : lastJobPoints) {
            if (p[2] == 1) {
                x0 = Math.min(x0, p[0]);
                x1 = Math.max(x1, p[0]);
                y0 = Math.min(y0, p[1]);
                y1 = Math.max(y1, p[1]);
            }
        }
        return x1 < x0 ? new double[]{0, 0} : new double[]{(x1 - x0) / (double) UNITS_PER_MM, (y1 - y0) / (double) UNITS_PER_MM};
    }

    /** The reply to command c (its ';' removed), or null where the app reads none. */
    private synchronized String answer(String c) {
        String v = c.indexOf(':') < 0 ? "" : c.substring(c.indexOf(':') + 1);
        if (c.equals("GETVF")) return "V" + speed + ";F" + force + ";";
        if (c.equals("GETPSC")) return "PSC:" + psc + ";";
        if (c.equals("GETHOMEDIST")) return "HOMEDIST:" + homeDist + ";";
        if (c.equals("GETVER")) return "VER:" + version + ";";
        if (c.equals("GETTYPE")) return "TYPE:" + type + ";";
        if (c.equals("GETUSER")) return "USER:" + (boundUser == null ? "NULL" : boundUser) + ";";
        if (c.equals("DEVID")) return "ID:" + deviceId + ";";
        if (c.equals("GETSXY")) return "SXY:" + sxy + ";";
        if (c.equals("GETMODEL")) return "MODEL:" + model + ";";
        if (c.equals("GETRGB")) return "RGB:" + rgb + ";";
        if (c.startsWith("USERID:")) {
            if (boundUser == null) {
                boundUser = v;
            }
            return boundUser.equals(v) ? "YES" : "NO";
        }
        if (c.startsWith("USERREID:")) {
            if (unbindPassword == null || !unbindPassword.equals(v)) return "NO";
            boundUser = null;
            return "YES";
        }
        if (c.startsWith("SETTYPE:")) type = v;
        else if (c.startsWith("SETSXY:")) sxy = v;
        else if (c.startsWith("SETRGB:")) rgb = v;
        else if (c.startsWith("SETPSC:")) psc = v;
        else if (c.startsWith("HOMEDIST:")) homeDist = v;
        else if (c.startsWith("THCV")) speed = c.substring(4);
        else if (c.startsWith("THCF")) force = c.substring(4);
        else if (c.equals("LEDDT0")) ledOn = true;
        else if (c.equals("LEDDT1")) ledOn = false;
        // THCT, THCH1-4, RESET, TEST and unknown commands: no reply
        return null;
    }

    /** Checks a job and keeps it; true = complete (ended by '@') and well formed. */
    private synchronized boolean finishJob(String text, boolean complete) {
        List<long[]> pts = new ArrayList<>();
        boolean ok = complete;
        boolean first = true, cut = false;
        for (String t : text.replace("@", "").trim().split("[;\\s]+")) {
            if (t.equals("IN")) {
                ok &= first || pts.isEmpty();
            } else {
                Matcher m = MOVE.matcher(t);
                if (!m.matches()) {
                    ok = false;
                    continue;
                }
                ok &= !first;
                int pd = t.charAt(1) == 'D' ? 1 : 0;
                if (m.group(1) != null) {
                    String[] n = m.group(1).split(",");
                    for (int i = 0; i + 1 < n.length; i += 2) {
                        pts.add(new long[]{Long.parseLong(n[i]), Long.parseLong(n[i + 1]), pd});
                        cut |= pd == 1;
                    }
                }
            }
            first = false;
        }
        lastJobText = text;
        lastJobPoints = pts;
        lastJobOk = ok && cut;
        jobCount++;
        return lastJobOk;
    }

    /** One connection: a reader thread that parses the app's byte stream. */
    private class Link extends Thread {
        private final InputStream in;
        private final OutputStream out;
        private final Closeable closeable;
        private final ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        private ByteArrayOutputStream job;
        private long lastByte, lastWrite;
        private volatile boolean ended;

        Link(InputStream in, OutputStream out, Closeable closeable) {
            super("cutter-link");
            this.in = in;
            this.out = out;
            this.closeable = closeable;
        }

        @Override
        public void run() {
            byte[] buf = new byte[512];
            while (!closed && !ended) {
                int n;
                try {
                    n = in.read(buf);
                } catch (IOException e) {
                    // piped streams: "Write end dead"/"Pipe broken" once the writing thread ended
                    if (closeable != null || isInterrupted()) break;
                    pause(20);
                    continue;
                }
                if (n < 0) {
                    if (closeable != null) break;
                    pause(20);
                    continue;
                }
                for (int i = 0; i < n; i++) {
                    feed(buf[i]);
                }
            }
            links.remove(this);
            end();
        }

        private synchronized void feed(byte b) {
            lastByte = System.currentTimeMillis();
            if (job != null) {
                job.write(b);
                if (b == '@') {
                    endJob(true);
                }
                return;
            }
            if (b == '@' && text(cmd).trim().isEmpty()) {
                cmd.reset();
                commands.add("@");
                return;
            }
            if (b == ';') {
                String c = text(cmd).trim();
                cmd.reset();
                if (!c.isEmpty()) {
                    commands.add(c + ";");
                    reply(answer(c));
                }
                return;
            }
            cmd.write(b);
            String s = text(cmd).trim();
            if (s.length() == 2 && (s.equals("IN") || s.equals("PU") || s.equals("PD"))) {
                job = new ByteArrayOutputStream();
                job.write(cmd.toByteArray(), 0, cmd.size());
                cmd.reset();
            }
        }

        private void endJob(boolean complete) {
            String text = new String(job.toByteArray(), GBK);
            job = null;
            reply(finishJob(text, complete) ? "OK;" : "FAIL;");
        }

        synchronized void checkIdle() {
            if (job != null && System.currentTimeMillis() - lastByte > jobTimeoutMs) {
                endJob(false);
            }
        }

        /** Writes one reply with a single write; replies are spaced so the app reads each alone. */
        synchronized void reply(String r) {
            if (r == null) return;
            long wait = lastWrite + REPLY_GAP_MS - System.currentTimeMillis();
            if (wait > 0) pause(wait);
            try {
                out.write(r.getBytes(GBK));
                out.flush();
                replies.add(r);
            } catch (IOException e) {
                // the app side went away; nothing to tell
            }
            lastWrite = System.currentTimeMillis();
        }

        void end() {
            ended = true;
            interrupt();
            try {
                if (closeable != null) closeable.close();
            } catch (IOException ignored) {
            }
        }

        private String text(ByteArrayOutputStream b) {
            return new String(b.toByteArray(), GBK);
        }

        private void pause(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
