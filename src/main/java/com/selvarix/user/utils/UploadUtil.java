/*
 * Sends one local file to the app's server as a multipart/form-data POST over HttpURLConnection
 * and returns the reply body as text. The request body is written by hand in three steps: an
 * opening boundary with the part headers, the raw file bytes, then the closing boundary.
 */
package com.selvarix.user.utils;

import com.selvarix.user.application.CardApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadUtil {

    /**
     * Posts the file as the one part "file" of a multipart/form-data request, blocking, and
     * returns the answer's text ("" when the upload fails).
     */
    public static String uploadFile(File file, String url) {
        // A random UUID is used as the multipart boundary, so it is very unlikely to appear by
        // chance inside the file's bytes.
        String boundary = UUID.randomUUID().toString();
        StringBuilder result = new StringBuilder();
        try {
            // The relative url is turned into a full server address by HttpUtil.toServer, using
            // the app's context.
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.toServer(CardApplication.getCardContext(), url)).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The leading CRLF ends the file data before the delimiter. The trailing "--" marks
            // this as the last part.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Reply lines are joined without their line breaks. An IOException at any step,
            // including an error status when the reply is read, is printed, and only what was read
            // before it is returned.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
