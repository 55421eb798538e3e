package cn.telsarel.paipai.weibo.utils;

import cn.telsarel.paipai.weibo.bean.QParameter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * HTTP 请求：表单POST和带文件的multipart POST，失败时返回null
 */
public class QHttpClient
{
    private static final String BOUNDARY = "----PaiPaiWeiboBoundary7d4a6d158c9";

    /**
     * Any IOException is printed and gives null, so callers must allow for a null reply.
     */
    public String postContent(String url, String queryString)
    {
        try
        {
            HttpURLConnection conn = open(url);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.getOutputStream().write(queryString.getBytes("UTF-8"));
            return read(conn);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询串里的参数各成一段表单，files中每个QParameter是 表单名-本地文件路径
     */
    public String postFile(String url, String queryString, List<QParameter> files)
    {
        try
        {
            HttpURLConnection conn = open(url);
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // The query string is already URL-encoded, so each name and value is decoded back to
            // raw text for its part.
            for (String pair : queryString.split("&"))
            {
                int eq = pair.indexOf('=');
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + OAuthClient.decode(pair.substring(0, eq)) + "\"\r\n\r\n"
                        + OAuthClient.decode(pair.substring(eq + 1)) + "\r\n").getBytes("UTF-8"));
            }
            for (QParameter f : files)
            {
                // The value is a local path. Every file is labelled image/png whatever its type.
                File file = new File(f.getValue());
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + f.getName() + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                FileInputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The boundary with a trailing '--' closes the body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.flush();
            return read(conn);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both senders use POST; doOutput lets a body be written.
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        return conn;
    }

    // 出错的应答（4xx/5xx）也把内容读回来
    private static String read(HttpURLConnection conn) throws IOException
    {
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream()
                : conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        copy(in, buf);
        in.close();
        conn.disconnect();
        // Decoded as UTF-8 whatever charset the server declares.
        return buf.toString("UTF-8");
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException
    {
        byte[] b = new byte[4096];
        // Reads to the end of the stream (-1); the 4096-byte buffer only sets the chunk size.
        for (int n; (n = in.read(b)) != -1;)
        {
            out.write(b, 0, n);
        }
    }
}
