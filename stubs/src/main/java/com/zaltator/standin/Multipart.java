package com.zaltator.standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** The fields of a multipart/form-data body, by name (a file field holds the file's bytes). */
class Multipart {

    static Map<String, byte[]> parse(String contentType, byte[] body) {
        Map<String, byte[]> fields = new LinkedHashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return fields;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2;
            String name = null;
            for (String header : headers.split("\r\n")) {
                int at = header.toLowerCase().startsWith("content-disposition") ? header.indexOf("name=\"") : -1;
                if (at >= 0) {
                    name = header.substring(at + 6, header.indexOf('"', at + 6));
                }
            }
            if (name != null && dataEnd >= dataStart) {
                byte[] value = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, value, 0, value.length);
                fields.put(name, value);
            }
            pos = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
