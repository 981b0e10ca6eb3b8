/*
 * Stand-in for the app's API server: it checks the verification forms, saves their images to a temp
 * folder, and serves a products page that sells nothing. Run: java stubs/ApiServerStub.java 8080
 */
package com.app.stub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Binds to the loopback address only; each verification path parses a URL-encoded body, rejects a
 * missing field, decodes each Base64 image into a file named from sid, a nanoTime stamp and the
 * field name, and answers with a small JSON error/error_reason object, while the products path
 * echoes fee_type and sid as plain text, and every reply goes out with status 200.
 */
public class ApiServerStub {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("API server stand-in on http://127.0.0.1:" + args[0]);
	}

	/** Starts on port, or on a free one when port is 0. */
	public static HttpServer start(int port) throws IOException {
		File uploads = Files.createTempDirectory("auth_uploads").toFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/user/auth_house", exchange -> answer(exchange, "application/json",
				verify(exchange, uploads, new String[] { "sid", "house", "province" }, "image")));
		server.createContext("/api/user/auth_idcard", exchange -> answer(exchange, "application/json",
				verify(exchange, uploads, new String[] { "sid", "name", "idcard" }, "whole_image", "face_image", "back_image?")));
		server.createContext("/m/products", exchange -> {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			answer(exchange, "text/plain", "fee_type: " + query.get("fee_type") + "\nsid: " + query.get("sid")
					+ "\n未支付：这是计费的替身，此处无法购买。\n");
		});
		server.start();
		return server;
	}

	/** Images are Base64; one whose name ends in "?" is optional. The answer names what is missing or bad. */
	private static String verify(HttpExchange exchange, File uploads, String[] fields, String... images) throws IOException {
		String bad = "form";
		try {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			for (String field : fields)
				if (form.get(field) == null)
					return result(1, "缺少 " + field);
			for (String image : images) {
				bad = image.replace("?", "");
				if (form.get(bad) != null)
					Files.write(new File(uploads, form.get("sid") + "_" + System.nanoTime() + "_" + bad).toPath(),
							Base64.getDecoder().decode(form.get(bad)));
				else if (!image.endsWith("?"))
					return result(1, "缺少 " + bad);
			}
		} catch (IllegalArgumentException e) {
			return result(2, bad + " 编码有误");
		}
		return result(0, "提交成功，等待审核");
	}

	private static String result(int error, String reason) {
		return "{\"error\":" + error + ",\"error_reason\":\"" + reason + "\"}";
	}

	/** Empty values are left out. */
	private static Map<String, String> parse(String encoded) {
		Map<String, String> values = new HashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && eq < pair.length() - 1)
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	private static void answer(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
