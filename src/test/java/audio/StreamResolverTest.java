/*
 * Checks StreamResolver against pages served locally. From a page's streaming formats it picks the
 * first audio mimeType. Otherwise it returns the page's playability status, "ERROR" when no audio
 * format is present, or "GET_EXCEPTION" when the page cannot be fetched.
 */
package audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import support.AppTest;
import support.LocalServer;

public class StreamResolverTest extends AppTest {
    @Test
    public void resolveGivesTheFirstAudioFormatOrTheWordForWhyNot() throws Exception {
        // The page wraps its JSON in script text and lists a video format ahead of two audio ones.
        // The first audio URL contains an escaped ampersand.
        String page = "var player = {\"playabilityStatus\":{\"status\":\"OK\"},\"streamingData\":{\"formats\":["
                + "{\"itag\":18,\"mimeType\":\"video/mp4\",\"url\":\"https://v.example.com/video\"},"
                + "{\"itag\":140,\"mimeType\":\"audio/mp4; codecs=\\\"mp4a\\\"\",\"url\":\"https://a.example.com/a?x=1\\u0026y=2\"},"
                + "{\"itag\":251,\"mimeType\":\"audio/webm\",\"url\":\"https://a.example.com/b\"}]}};";
        try (LocalServer server = new LocalServer()
                .route("/watch", 200, page)
                .route("/login", 200, "{\"playabilityStatus\":{\"status\":\"LOGIN_REQUIRED\"}}")
                .route("/video", 200, "{\"playabilityStatus\":{\"status\":\"OK\"},\"formats\":[{\"mimeType\":\"video/mp4\",\"url\":\"v\"}]}")
                .route("/missing", 404, "")) {
            StreamResolver resolver = new StreamResolver();
            assertEquals("https://a.example.com/a?x=1&y=2", resolver.resolve(server.url("/watch"), "Agent/1", context));
            assertEquals("Agent/1", server.lastUserAgent);
            // A status other than OK is returned as the status word itself.
            assertEquals("LOGIN_REQUIRED", resolver.resolve(server.url("/login"), "", context));
            // A page with an OK status but only video formats gives "ERROR".
            assertEquals("ERROR", resolver.resolve(server.url("/video"), "", context));
            assertEquals("GET_EXCEPTION", resolver.resolve(server.url("/missing"), "", context));
        }
        // An unparsable URL is reported the same way as a 404.
        assertEquals("GET_EXCEPTION", new StreamResolver().resolve("no url", "", context));
    }
}
