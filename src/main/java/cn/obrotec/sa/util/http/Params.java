/*
 * Collects GET query parameters in the order they are put and renders them, through toString, as
 * an encoded query string.
 */
package cn.obrotec.sa.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a GET request, kept in the order they are put. A null value is left out.
 */
public class Params {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // A null key drops the pair as well as a null value. Putting an existing key again
        // replaces its value but keeps the key's first position.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * The parameters as a URL-encoded query string, e.g. "auth=abc&limit=20".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // Keys and values both go through URLEncoder, so a space becomes "+" and "&"
                // becomes "%26".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
