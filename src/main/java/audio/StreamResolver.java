package audio;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONTokener;

/**
 * Finds the audio stream of a player page. resolve returns the stream URL, or one of the words
 * that AudioPlayer treats as unplayable: GET_EXCEPTION when the page cannot be fetched, the page's
 * own player status when it is not OK (UNPLAYABLE, ERROR, LOGIN_REQUIRED, ...), or ERROR when no
 * audio format is listed.
 */
public class StreamResolver {
    /**
     * Only the first status found counts; a page without one is treated as OK.
     */
    private static final Pattern STATUS =
            Pattern.compile("\"playabilityStatus\"\\s*:\\s*\\{\\s*\"status\"\\s*:\\s*\"([A-Z_]+)\"");
    // A format object without nested objects, whose mimeType is audio/...
    private static final Pattern AUDIO_FORMAT =
            Pattern.compile("\\{[^{}]*\"mimeType\"\\s*:\\s*\"audio/[^{}]*\\}");
    /**
     * Captures the whole JSON string literal, quotes and escapes included, so JSONTokener can
     * decode it: "a\/b" gives a/b.
     */
    private static final Pattern URL_VALUE = Pattern.compile("\"url\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")");

    public String resolve(String pageUrl, String param, Context context) {
        String page;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(pageUrl).openConnection();
            // 15 s to connect and 15 s per read; a timeout lands in the catch and returns
            // GET_EXCEPTION.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // The parameter, when given, is the User-Agent that the page is asked with.
            if (param != null && !param.isEmpty()) {
                conn.setRequestProperty("User-Agent", param);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            page = body.toString("UTF-8");
        } catch (Exception e) {
            return "GET_EXCEPTION";
        }

        Matcher status = STATUS.matcher(page);
        if (status.find() && !status.group(1).equals("OK")) {
            return status.group(1);
        }
        Matcher format = AUDIO_FORMAT.matcher(page);
        // Formats are tried in page order; one without a url field is passed over for the next.
        while (format.find()) {
            Matcher url = URL_VALUE.matcher(format.group());
            if (url.find()) {
                try {
                    // The JSON string literal, with its escapes undone.
                    return (String) new JSONTokener(url.group(1)).nextValue();
                } catch (Exception e) {
                    // A literal that cannot be decoded ends the search; later formats are not
                    // tried.
                    return "ERROR";
                }
            }
        }
        return "ERROR";
    }
}
