/*
 * Fetches a config over HTTP GET on a new thread named ModuleNames.subHandlerName. The URL is the
 * base from preferences, plus the source's path, plus the URL-encoded game package as "pkg". The
 * outcome maps to a ResultCode, and the callback is then called once on that same thread, whatever
 * happened. Each load starts its own thread and connection, and nothing is cached between loads.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads a config over HTTP on its own thread and hands the result to the callback there. The
 * server's base URL is a setting in the SDK's preferences, under the source's key.
 */
public class ConfigLoader {

    public enum ConfigSource {
        /**
         * The cloud control config of this game: GET {cloud_config_url}/config?pkg=<package>.
         */
        CloudContrl("cloud_config_url", "/config");

        final String urlKey;
        final String path;

        ConfigSource(String urlKey, String path) {
            this.urlKey = urlKey;
            this.path = path;
        }
    }

    /**
     * Applies to connecting and to each blocking read separately, so it does not cap the total
     * time of a slow download.
     */
    private static final int TIMEOUT_MS = 5000;
    private final ConfigSource source;

    public ConfigLoader(ConfigSource source) {
        this.source = source;
    }

    public void load(final ConfigCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultCode code;
                String content = null;
                // With the empty default, a missing setting yields VMP_URL_NOT_SET without
                // touching the network.
                String base = SharedPrefUtil.get(source.urlKey, "");
                if (StringUtil.isEmpty(base)) {
                    code = ResultCode.VMP_URL_NOT_SET;
                } else {
                    HttpURLConnection conn = null;
                    try {
                        // Gives base + "/config?pkg=" + the encoded package. A base without a
                        // scheme throws MalformedURLException, an IOException, and so ends as
                        // VMP_NETWORK_ERROR.
                        URL url = new URL(base + source.path + "?pkg=" + URLEncoder.encode(AppUtil.getGamePackageName(), "UTF-8"));
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(TIMEOUT_MS);
                        conn.setReadTimeout(TIMEOUT_MS);
                        // Any status other than 200 gives VMP_HTTP_ERROR, and the body is then not
                        // read, so content stays null.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            content = read(conn.getInputStream());
                            code = ResultCode.VMP_SUCCESS;
                        } else {
                            code = ResultCode.VMP_HTTP_ERROR;
                        }
                    } catch (IOException e) {
                        code = ResultCode.VMP_NETWORK_ERROR;
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
                // Reached on every path, including a missing URL, so the callback always fires
                // exactly once per load.
                boolean taken = callback.onResult(code, content);
                LogUtil.debug("config %s loaded: %s, taken: %b", source, code.getDescription(), taken);
            }
        }, ModuleNames.subHandlerName).start();
    }

    /**
     * Collects the whole body before decoding it as UTF-8, so a multibyte character split across
     * 4096-byte chunks still decodes whole. The stream is closed even when a read fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
