/*
 * Builds and sends one multipart/form-data POST. addField and addFile fill two insertion-ordered
 * maps; send writes every text field, then every file streamed from disk, then the closing
 * boundary. It then checks the status and returns the reply body decoded in the same charset as
 * the fields. Any status but 200, or no network, ends in an IOException.
 */
package app.remote;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import util.AppUtils;

/**
 * One multipart/form-data POST: the text fields and files added, in the order added. send()
 * returns the body of a 200 reply; any other status throws.
 */
public class UploadRequest {
    private static final String CRLF = "\r\n";

    private final Context context;
    private final String url;
    private final String charset;
    /**
     * Every part is delimited by this value, and the multipart format requires that it not occur
     * inside any part's content.
     */
    private final String boundary = "----upload" + System.currentTimeMillis();
    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public UploadRequest(Context context, String url, String charset) {
        this.context = context;
        this.url = url;
        this.charset = charset;
    }

    public void addField(String name, String value) {
        // A null value is sent as an empty field. Adding the same name again replaces the value
        // but keeps the name's first position.
        fields.put(name, value == null ? "" : value);
    }

    public void addFile(String fieldName, File file) {
        // A repeated field name replaces the earlier file while keeping its position.
        files.put(fieldName, file);
    }

    public String send() throws IOException {
        // Fails before any connection is opened, with an IOException that has no message.
        if (!AppUtils.isOnline(context)) {
            throw new IOException();
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setUseCaches(false);
        c.setDoOutput(true);
        c.setDoInput(true);
        // Only the connect phase is limited, to 60 seconds; no read timeout is set.
        c.setConnectTimeout(60000);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = c.getOutputStream();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                write(out, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + CRLF
                        + "Content-Type: text/plain; charset=" + charset + CRLF + CRLF
                        + field.getValue() + CRLF);
            }
            // Files always follow all text fields, whatever order addField and addFile were called
            // in.
            for (Map.Entry<String, File> file : files.entrySet()) {
                write(out, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                        + file.getValue().getName() + "\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF + CRLF);
                InputStream in = new FileInputStream(file.getValue());
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                // Each file's bytes are followed by CRLF, so the next delimiter starts on its own
                // line.
                write(out, CRLF);
            }
            // The trailing "--" marks the final boundary.
            write(out, "--" + boundary + "--" + CRLF);
        } finally {
            out.close();
        }
        // The request body is complete and its stream is closed before the status is read.
        int status = c.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = c.getInputStream();
        try {
            copy(in, body);
        } finally {
            in.close();
            c.disconnect();
        }
        // The reply is decoded with the charset given for the request.
        return body.toString(charset);
    }

    private void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(charset));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int length;
        // The copy stops when read returns 0 or -1.
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
    }
}
