/*
 * Stand-in for the notepad's app server, which can't be had: a plain HTTP server on 127.0.0.1 that
 * the app reaches through the notepad.api.host setting.
 * - GET /apinfo: {"status":true,"data":<apinfo.json>} (apinfo holds the body; a test may replace it)
 * - GET /appupdate?version_code=N: status true with describe and downurl when appupdate.json names a
 *   higher version code than N, else status false (appupdate holds that file; a test may replace it)
 * - GET /download/NAME: the file beside this one
 * - POST /asr: stand-in for the speech recognition service (notepad.asr.url): the body, raw PCM
 *   (16 kHz, 16-bit, mono), is handed to Debian's pocketsphinx with its en-us model; the answer is
 *   the text it recognised
 */
package com.quavovik.notepad.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bc.stub.CloverServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppServer {

    public static final File DIR = new File("stubs/server/com/quavovik/notepad/stub");

    public volatile String apinfo;
    public volatile String appupdate;

    private final HttpServer server;

    public AppServer() throws Exception {
        apinfo = "{\"status\":true,\"data\":" + read("apinfo.json") + "}";
        appupdate = read("appupdate.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String asrUrl() {
        return url() + "/asr";
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(DIR, name).toPath()), "UTF-8");
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/apinfo")) {
                CloverServer.answer(exchange, 200, apinfo.getBytes("UTF-8"));
            } else if (path.equals("/appupdate")) {
                String query = exchange.getRequestURI().getQuery();
                int asked = Integer.parseInt(query.replaceAll(".*version_code=(\\d+).*", "$1"));
                JSONObject update = JSON.parseObject(appupdate);
                JSONObject answer = new JSONObject();
                answer.put("status", update.getIntValue("version_code") > asked);
                if (answer.getBooleanValue("status")) {
                    JSONObject data = new JSONObject();
                    data.put("describe", update.getString("describe"));
                    data.put("downurl", url() + "/download/" + update.getString("file"));
                    answer.put("data", data);
                }
                CloverServer.answer(exchange, 200, answer.toJSONString().getBytes("UTF-8"));
            } else if (path.equals("/asr")) {
                File pcm = File.createTempFile("asr", ".raw");
                Files.copy(exchange.getRequestBody(), pcm.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                Process sphinx = new ProcessBuilder("pocketsphinx_continuous", "-infile", pcm.getPath(),
                        "-samprate", "16000", "-logfn", "/dev/null").redirectError(new File("/dev/null")).start();
                String text = new String(CloverServer.readAll(sphinx.getInputStream()), "UTF-8").trim().replaceAll("\\s+", " ");
                pcm.delete();
                CloverServer.answer(exchange, sphinx.waitFor() == 0 ? 200 : 500, text.getBytes("UTF-8"));
            } else if (path.startsWith("/download/")) {
                CloverServer.answer(exchange, 200, Files.readAllBytes(new File(DIR, path.substring(10)).toPath()));
            } else {
                CloverServer.answer(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            CloverServer.answer(exchange, 500, String.valueOf(e).getBytes());
        }
    }
}
