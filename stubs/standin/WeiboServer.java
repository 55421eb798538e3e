// A plain stand-in for the Tencent and Sina Weibo services, not the real services.
// It listens on 127.0.0.1 and is reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort),
// so the app keeps its own URLs (http://open.t.qq.com/..., http://api.t.sina.com.cn/...).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 (HMAC-SHA1) request token, authorise (approves at once and redirects to the
 * callback), access token, and the posts: Tencent {@code /api/t/add_pic} (multipart) and
 * {@code /api/t/add_pic_url}, Sina {@code /statuses/upload.json} (multipart) and
 * {@code /statuses/update.json}. Every signed call is checked with the consumer secret given to
 * the constructor and the secret of the token it names. What was posted is kept in {@link #posts}.
 */
public class WeiboServer
{
    /** One accepted post. */
    public static class Post
    {
        public final String service; // "tencent" or "sina"
        public final String path;
        public final String text; // Tencent "content", Sina "status"
        public final byte[] picture; // null when none was sent
        public final Map<String, String> params;

        Post(String service, String path, String text, byte[] picture, Map<String, String> params)
        {
            this.service = service;
            this.path = path;
            this.text = text;
            this.picture = picture;
            this.params = params;
        }
    }

    public final List<Post> posts = new CopyOnWriteArrayList<>();
    /** Access tokens handed out and still valid: token -> secret. */
    public final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    /** Signature checks that failed (request paths). */
    public final List<String> rejected = new CopyOnWriteArrayList<>();

    private final Map<String, String> consumers = new ConcurrentHashMap<>();
    // request token -> {secret, callback, verifier}
    private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger(1000);
    private HttpServer server;

    public WeiboServer(String qqKey, String qqSecret, String sinaKey, String sinaSecret)
    {
        consumers.put(qqKey, qqSecret);
        consumers.put(sinaKey, sinaSecret);
    }

    /** Starts on 127.0.0.1 (ephemeral port) and points http.proxyHost/http.proxyPort at it. */
    public int start() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public void stop()
    {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Plays the user pressing "authorise" on the page: returns the callback URL it redirects to. */
    public String approve(String authorizeUrl) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        c.setInstanceFollowRedirects(false);
        c.getResponseCode();
        return c.getHeaderField("Location");
    }

    private void handle(HttpExchange ex) throws IOException
    {
        try
        {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : ex.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            String service = host.endsWith("qq.com") ? "tencent" : "sina";
            Map<String, String> p = new TreeMap<>();
            form(uri.getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] picture = null;
            if (type != null && type.startsWith("multipart/form-data"))
            {
                picture = multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
            }
            else
            {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            // Parameters go into a TreeMap, so a key sent twice keeps only its last value. OAuth
            // 1.0 keeps every pair and sorts by name and then by value.
            String base = ex.getRequestMethod() + "&" + enc("http://" + host + path);
            switch (path)
            {
                case "/cgi-bin/request_token":
                case "/oauth/request_token":
                {
                    if (!signed(base, p, "", path))
                    {
                        reply(ex, 401, "oauth_problem=signature_invalid");
                        return;
                    }
                    // Tokens come from a shared counter that starts at 1000. For example, rt1001
                    // gets the secret rts1001 and the verifier 101001, where the real services
                    // hand out unguessable values.
                    String token = "rt" + seq.incrementAndGet(), secret = "rts" + seq.get();
                    requestTokens.put(token, new String[] {secret, p.get("oauth_callback"),
                            String.valueOf(100000 + seq.get())});
                    reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret
                            + "&oauth_callback_confirmed=true");
                    return;
                }
                case "/cgi-bin/authorize":
                case "/oauth/authorize":
                {
                    // No login page or account check comes first, unlike the real services. The
                    // request token stays valid until it is exchanged for an access token.
                    String[] rt = requestTokens.get(String.valueOf(p.get("oauth_token")));
                    if (rt == null)
                    {
                        reply(ex, 400, "unknown oauth_token");
                        return;
                    }
                    String callback = rt[1] != null ? rt[1] : p.get("oauth_callback");
                    ex.getResponseHeaders().set("Location", callback + "?oauth_token="
                            + enc(p.get("oauth_token")) + "&oauth_verifier=" + rt[2]);
                    reply(ex, 302, "");
                    return;
                }
                case "/cgi-bin/access_token":
                case "/oauth/access_token":
                {
                    String[] rt = requestTokens.get(String.valueOf(p.get("oauth_token")));
                    // In this and every other signed call, oauth_timestamp and oauth_nonce are not
                    // checked for age or reuse, which OAuth 1.0 providers do.
                    if (rt == null || !rt[2].equals(p.get("oauth_verifier"))
                            || !signed(base, p, rt[0], path))
                    {
                        reply(ex, 401, "oauth_problem=token_rejected");
                        return;
                    }
                    requestTokens.remove(p.get("oauth_token"));
                    String token = "at" + seq.incrementAndGet(), secret = "ats" + seq.get();
                    accessTokens.put(token, secret);
                    reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret
                            + "&name=paipai_user");
                    return;
                }
                case "/api/t/add_pic":
                // add_pic_url is accepted without fetching any picture from the URL it names, so a
                // Post made from it holds no picture bytes.
                case "/api/t/add_pic_url":
                case "/statuses/upload.json":
                case "/statuses/update.json":
                {
                    String secret = accessTokens.get(String.valueOf(p.get("oauth_token")));
                    boolean ok = secret != null && signed(base, p, secret, path);
                    String text = p.get(service.equals("tencent") ? "content" : "status");
                    int id = seq.incrementAndGet();
                    if (service.equals("tencent"))
                    {
                        // Tencent answers HTTP 200 with "ret" as the last key; ret 3 = not authorised
                        if (ok)
                        {
                            posts.add(new Post(service, path, text, picture, p));
                        }
                        reply(ex, 200, ok ? "{\"data\":{\"id\":\"" + id + "\",\"time\":"
                                + System.currentTimeMillis() / 1000
                                + "},\"errcode\":0,\"msg\":\"ok\",\"ret\":0}"
                                : "{\"data\":null,\"errcode\":0,\"msg\":\"check sign error\",\"ret\":3}");
                    }
                    else if (ok)
                    {
                        posts.add(new Post(service, path, text, picture, p));
                        // The Sina answer carries only id and text, where the real service returns
                        // the whole status with its user and creation time.
                        reply(ex, 200, "{\"id\":" + id + ",\"text\":\"" + text.replace("\\", "\\\\")
                                .replace("\"", "\\\"") + "\"}");
                    }
                    else
                    {
                        reply(ex, 401, "{\"error\":\"40113:token is invalid or signature failed\","
                                + "\"error_code\":401,\"request\":\"" + path + "\"}");
                    }
                    return;
                }
                default:
                    reply(ex, 404, "not found: " + path);
            }
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e));
        }
    }

    /** OAuth 1.0 HMAC-SHA1 check of {@code oauth_signature}. */
    private boolean signed(String base, Map<String, String> p, String tokenSecret, String path)
    {
        String consumerSecret = consumers.get(String.valueOf(p.get("oauth_consumer_key")));
        StringBuilder norm = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet())
        {
            if (!e.getKey().equals("oauth_signature"))
            {
                norm.append(norm.length() > 0 ? "&" : "").append(enc(e.getKey())).append('=')
                        .append(enc(e.getValue()));
            }
        }
        boolean ok = consumerSecret != null && sign(base + "&" + enc(norm.toString()),
                enc(consumerSecret) + "&" + enc(tokenSecret)).equals(p.get("oauth_signature"));
        if (!ok)
        {
            rejected.add(path);
        }
        return ok;
    }

    /** Builds the signature the same way a client must (also usable by tests). */
    public static String sign(String baseString, String key)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(
                    mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static String enc(String s)
    {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20")
                .replace("*", "%2A").replace("%7E", "~");
    }

    private static void form(String s, Map<String, String> p)
    {
        if (s == null || s.isEmpty())
        {
            return;
        }
        for (String pair : s.split("&"))
        {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Puts the text fields into p and returns the bytes of the file part (if any). */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> p)
    {
        byte[] file = null;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary))
        {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
            {
                continue;
            }
            String head = part.substring(0, split);
            String data = part.substring(split + 4, part.length() - 2); // drop trailing CRLF
            int n = head.indexOf("name=\"") + 6;
            String name = head.substring(n, head.indexOf('"', n));
            if (head.contains("filename=\""))
            {
                file = data.getBytes(StandardCharsets.ISO_8859_1);
            }
            else
            {
                p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException
    {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                text.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0)
        {
            ex.getResponseBody().write(b);
        }
        ex.close();
    }
}
