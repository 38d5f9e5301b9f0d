/*
 * Sends a JSON object as a UTF-8 POST body and reads the whole reply into a string, disconnecting
 * through finally whether the call succeeds or throws.
 */
package pk.com.zalroto.androidapp.Network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a JSON body to a service method and returns the response text.
 */
public class CustomHttpUrlConnection {

    public String getJSONFromUrl(String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Both limits are 15000 ms, so a connect or a read that stalls for 15 seconds fails
            // with an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");

            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // HttpURLConnection throws an IOException here for an HTTP error status, so only a
            // successful reply's body is returned.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream; chunks of up to 4096 bytes are kept as raw bytes
            // and decoded once at the end, so a multibyte character split across chunks still
            // decodes whole.
            while ((read = in.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            in.close();
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
