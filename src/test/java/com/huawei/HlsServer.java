/*
 * Serves test content over HTTP on a loopback port chosen by the system. Each request first looks
 * for a body registered with put, then for a classpath resource at the same path, and otherwise
 * answers 404. It records how many times each path was hit and the headers of the first request,
 * so tests can check what the player fetched. Closing stops the server at once.
 */
package com.huawei;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A loopback HTTP server of the tests: the playlists of src/test/resources/hls, plus own paths. */
public final class HlsServer implements AutoCloseable
{
    private final HttpServer server;

    private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();

    /** Requests seen per path. */
    public final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

    /** The request headers first seen per path. */
    public final Map<String, Headers> headers = new ConcurrentHashMap<String, Headers>();

    public HlsServer() throws IOException
    {
        // Port 0 lets the system choose a free port; url reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counts every request, including ones answered with 404.
            hits.merge(path, 1, Integer::sum);
            // putIfAbsent keeps the headers of the first request only.
            headers.putIfAbsent(path, exchange.getRequestHeaders());
            // A body registered with put takes precedence over a resource at the same path.
            byte[] body = bodies.get(path);
            if (body == null)
            {
                body = resource(path);
            }
            if (body == null)
            {
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
            }
            else
            {
                // The exact length is sent before the bytes are written.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(body);
                }
            }
            // Closing ends the exchange in both branches.
            exchange.close();
        });
        server.start();
    }

    private static byte[] resource(String path) throws IOException
    {
        // Resolves the path against the classpath, and a missing resource gives null.
        try (InputStream in = HlsServer.class.getResourceAsStream(path))
        {
            if (in == null)
            {
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0;)
            {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        }
    }

    /** Serves body at path from now on. */
    public void put(String path, String body)
    {
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close()
    {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
