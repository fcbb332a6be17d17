package com.quatalor.stubs;

import com.dropbox.core.http.HttpRequestor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Dropbox's file server, which can't be reached here: an HttpRequestor for the Dropbox
 * SDK that keeps uploaded files in a folder and serves them back, answering in the JSON the SDK
 * parses. It serves files/upload and files/download; a missing file is Dropbox's path/not_found.
 */
public class DropboxFileServer extends HttpRequestor {
    private final File mFolder;

    public DropboxFileServer(File folder) {
        mFolder = folder;
        mFolder.mkdirs();
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("Not served by the stand-in: " + url);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("Not served by the stand-in: " + url);
    }

    @Override
    public Uploader startPost(final String url, Iterable<Header> headers) {
        String argument = "{}";
        for (Header header : headers) {
            if (header.getKey().equalsIgnoreCase("Dropbox-API-Arg")) argument = header.getValue();
        }
        // Only path is read from the Dropbox-API-Arg JSON, so fields such as mode and autorename
        // have no effect here, whereas Dropbox applies them.
        final String path = json(argument).optString("path");
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                return serve(url, path, body.toByteArray());
            }
        };
    }

    private Response serve(String url, String path, byte[] body) throws IOException {
        File file = new File(mFolder, path.toLowerCase());
        if (url.endsWith("/2/files/upload")) {
            // Unlike Dropbox, which creates missing parent folders on upload, this write fails
            // with an IOException when the path names a subfolder that does not exist yet.
            Files.write(file.toPath(), body);
            return new Response(200, stream(metadata(path, body.length)), Collections.emptyMap());
        }
        if (url.endsWith("/2/files/download")) {
            if (!file.isFile()) {
                return new Response(409, stream("{\"error_summary\": \"path/not_found/\", \"error\": "
                        + "{\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}"), Collections.emptyMap());
            }
            byte[] content = Files.readAllBytes(file.toPath());
            Map<String, List<String>> headers = Collections.singletonMap("Dropbox-API-Result",
                    Collections.singletonList(metadata(path, content.length)));
            return new Response(200, new ByteArrayInputStream(content), headers);
        }
        return new Response(404, stream("Not served by the stand-in: " + url), Collections.emptyMap());
    }

    private static String metadata(String path, long size) {
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        try {
            return new JSONObject().put(".tag", "file").put("name", new File(path).getName())
                    .put("id", "id:" + Integer.toHexString(path.toLowerCase().hashCode()))
                    .put("client_modified", now).put("server_modified", now)
                    .put("rev", String.format("%016x", System.nanoTime())).put("size", size)
                    .put("path_lower", path.toLowerCase()).put("path_display", path).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
