/*
 * Runs CountProcessor.main on a fixed data directory and checks the totals it writes under the
 * working directory's doc folder. The first run uses a local token server, the second one whose
 * every request fails. The test points the codes.tokenApi system property at the right server
 * before each run and clears it at the end.
 */
package com.evtanix.codes.datacount;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evtanix.stubs.TokenServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Runs the counter from the surefire working directory against the token-count stand-in.
 */
class CountProcessorTest {

    @Test
    void promptsLandInTheirLengthAndTokenBuckets() throws Exception {
        String data = "E:/data/completion_data/multi_line/proj/v1/";
        // Clears earlier data so only this run's file is counted.
        FileUtil.del("E:");
        // Under 9000 characters but over 3900 tokens, and between 9000 and 10000 characters but
        // under 3900 tokens; one file, as workers on several files race on the totals they write.
        FileUtil.writeUtf8String(JSONUtil.toJsonStr(List.of(
                new JSONObject().set("relevantFile", "").set("prefix", " 7".repeat(4400)),
                new JSONObject().set("relevantFile", "x".repeat(500)).set("prefix", "x".repeat(9000)))), data + "a.json");
        // Totals land under user.dir/doc/new3900count, mirroring proj/v1/a.json from the data
        // path; the old doc folder is removed first so the read below sees this run's file.
        String result = System.getProperty("user.dir") + "/doc/new3900count/proj/v1/a.json";
        FileUtil.del(System.getProperty("user.dir") + "/doc");
        // Port 0 lets the system pick a free port, read back from the server address.
        HttpServer server = TokenServer.start(0);
        System.setProperty("codes.tokenApi", "http://127.0.0.1:" + server.getAddress().getPort() + "/code_token");
        try {
            // stop runs in finally so the port is freed even if the counter throws.
            CountProcessor.main(new String[0]);
        } finally {
            server.stop(0);
        }
        JSONObject totals = JSONUtil.parseObj(FileUtil.readUtf8String(result));
        // charLess9000 counts the 4400 × 2 = 8800-character prompt and chat9000To10000 the 500 +
        // 9000 = 9500-character one; the token buckets then put the first over 3900 tokens and the
        // second under.
        assertEquals(1, totals.getInt("charLess9000"));
        assertEquals(1, totals.getInt("char9000_TokenMore3900"));
        assertEquals(0, totals.getInt("char9000_TokenLess3900"));
        assertEquals(1, totals.getInt("chat9000To10000"));
        assertEquals(1, totals.getInt("char10000_TokenLess3900"));
        assertEquals(0, totals.getInt("char10000To11000"));

        // A failing service answer keeps each prompt in its length bucket but in no token bucket.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/code_token", exchange -> {
            // Every request gets status 500, and the -1 length means no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("codes.tokenApi", "http://127.0.0.1:" + failing.getAddress().getPort() + "/code_token");
        try {
            CountProcessor.main(new String[0]);
        } finally {
            failing.stop(0);
            // Cleared so that later tests do not reach the stopped server.
            System.clearProperty("codes.tokenApi");
        }
        // Same result file, rewritten by the second run: length buckets are unchanged while both
        // token pairs sum to zero.
        totals = JSONUtil.parseObj(FileUtil.readUtf8String(result));
        assertEquals(1, totals.getInt("charLess9000"));
        assertEquals(0, totals.getInt("char9000_TokenLess3900") + totals.getInt("char9000_TokenMore3900"));
        assertEquals(0, totals.getInt("char10000_TokenLess3900") + totals.getInt("char10000_TokenMore3900"));
    }
}
