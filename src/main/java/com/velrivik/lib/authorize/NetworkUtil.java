/*
 * Performs a blocking HTTPS GET and packs the status code and body into an HttpConnectionResult.
 * On status 200 the body is read line by line, and on any other status data holds the response
 * message instead. An IOException is printed and the result is returned as filled so far, so code
 * and data keep their initial values if the request failed before a status was read.
 */
package com.velrivik.lib.authorize;

import com.velrivik.lib.authorize.entity.HttpConnectionResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtil {
    public static HttpConnectionResult get(String httpUrl) {
        HttpConnectionResult result = new HttpConnectionResult();
        HttpsURLConnection connection = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            URL url = new URL(httpUrl);
            connection = (HttpsURLConnection)url.openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            connection.connect();
            int response = connection.getResponseCode();
            result.code = response;
            if (response != 200) {
                result.data = connection.getResponseMessage();
                return result;
            }
            is = connection.getInputStream();
            // ISO-8859-1 maps each byte to one char, so no byte sequence is rejected; multi-byte
            // UTF-8 text comes out as several separate characters.
            isr = new InputStreamReader(is,
                    "iso-8859-1");
            br = new BufferedReader(isr, 8);
            final StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line endings, so each line gets a newline appended; two lines a and b
            // give "a\nb\n".
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            is.close();
            result.data = sb.toString();
        } catch (final IOException e) {
            e.printStackTrace();
        }finally{
            // Runs on every path, including the early return for a non-200 status, with whichever
            // of the streams were opened.
            StreamUtil.closeStream(br, isr, is);
        }
        return result;
    }
}
