/*
 * Serves token counts over HTTP: start binds loopback, registers the handler and returns the
 * running server for the caller to stop; a non-POST request gets 405 with a JSON error, and a
 * missing prompt counts as empty.
 */
package com.evtanix.stubs;

import cn.hutool.core.io.IoUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.knuddels.jtokkit.Encodings;
import com.knuddels.jtokkit.api.Encoding;
import com.knuddels.jtokkit.api.EncodingType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the token-count service that CountProcessor calls: an HTTP server on loopback that
 * answers POST /code_token {"prompt": "..."} with {"token_num": N}, N counted by jtokkit's
 * cl100k_base encoding. Port as the first argument, 4003 by default.
 */
public class TokenServer {
    private static final Encoding ENCODING = Encodings.newDefaultEncodingRegistry().getEncoding(EncodingType.CL100K_BASE);

    private TokenServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/code_token", TokenServer::countTokens);
        server.start();
        return server;
    }

    private static void countTokens(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer = new JSONObject();
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer.set("error", "POST only");
        } else {
            String body = IoUtil.read(exchange.getRequestBody(), StandardCharsets.UTF_8);
            answer.set("token_num", ENCODING.countTokens(JSONUtil.parseObj(body).getStr("prompt", "")));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4003;
        start(port);
        System.out.println("token-count stand-in listening on http://127.0.0.1:" + port + "/code_token");
    }
}
