/*
 * Holds one HTTP request (URL, method, headers, optional body) and sends it over a MIDP
 * HttpConnection. sendHttpRequest returns a Hashtable with "respCode", "contType" when the server
 * sends one, and the body bytes under "data" only for a 200 response. A 301 or 302 is followed
 * with a fresh GET through a recursive call. In proxy mode the URL is rewritten to a gateway and
 * the real host travels in a header. Any failure except SecurityException is rethrown as a plain
 * Exception that carries the URL.
 */
package talvetec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpRequest {

    private String url;

    private String method;

    private Hashtable headers;

   
    private byte[] postData;

    public static final byte GATEWAY_HUAWEI = 2;

    public static final byte GATEWAY_UNSPECIFIC = 0;

    /**
     * The method is upper-cased, so "post" still matches the "POST" checks in sendHttpRequest; the
     * header table is kept as given, so later addHeader calls change the caller's table.
     */
    public HttpRequest(String url, String method, byte[] postData,
                       Hashtable headers) {
        this.url = url;
        this.method = method.toUpperCase();
        this.postData = postData;
        this.headers = headers;
    }

    public HttpRequest(String url, String method, String parameters,
                       Hashtable headers, boolean unused) {
        this.url = url;
        this.method = method.toUpperCase();
        if (parameters != null && !parameters.equals("")) {
            if ("GET".equals(this.method)) {
                if (url.indexOf("?") >= 0) {
                    this.url += "&" + parameters;
                } else {
                    this.url += "?" + parameters;
                }
            } else {
                try {
                    postData = parameters.getBytes("UTF-8");
                } catch (Exception e) {
                    postData = parameters.getBytes();
                }
            }
        }
        this.headers = headers;
    }
    /**
     * Needs a non-null header table, otherwise the Hashtable call throws.
     */
    public void addHeader(String name, String value) {
        headers.remove(name);
        headers.put(name, value);
    }

    public Hashtable getHeaders() {
        return headers;
    }

    public void setHeaders(Hashtable headers) {
        this.headers = headers;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public byte[] getPostData() {
        return postData;
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A null referer becomes empty, and gateway type 0 means no URL stripping.
     */
    public static Hashtable sendHttpRequest(HttpRequest request,
                                            boolean needHttpProxy, String referer) throws Exception {
        if (referer == null) {
            referer = "";
        }
        return sendHttpRequest(request, needHttpProxy, referer, (byte) 0);
    }

    public static Hashtable sendHttpRequest(HttpRequest request,
                                            boolean needHttpProxy, String referer, byte gatewayType) throws Exception {
        HttpConnection conn = null;
        InputStream inStream = null;
        Hashtable ret = null;
        String url = null;
        String method = null;
        byte[] content = null;

        try {

            // A null request or blank URL returns null before any connection opens.
            if (request == null) {
                return null;
            }

            url = request.getUrl();
            if (url == null || "".equals(url.trim())) {
                return null;
            }

            method = request.getMethod();
            Hashtable headers = request.getHeaders();
            content = request.getPostData();

            ByteArrayOutputStream baos = null;

            String host = null;
            String port = null;
            String url2 = url;
            String path = "";

            if (url2.toLowerCase().startsWith("http://")) {
                url2 = url2.substring(7);
            }

            int li = url2.indexOf('/');

            if (li > 0) {
                path = url2.substring(li);
                url2 = url2.substring(0, li);
            }

            host = url2;
            li = url2.indexOf(":");
            if (li > -1) {
                port = host.substring(li + 1);
                host = host.substring(0, li);
            }

            // Host and port are used only for X-Online-Host and for resolving path-only redirects.
            if (port == null) {
                if (host.equals("wap.gateway.example")) {
                    port = "9080";
                }else{
                    port = "80";
                }
            }


            // When proxied, the connection goes to the gateway (the system property "gateway", else
            // the fixed address) with the original path, and the real host and port travel in the
            // X-Online-Host header.
            if (needHttpProxy) {
                String gateway = System.getProperty("gateway");
                url2 = "http";
                url2 += "://";
                url2 += (gateway != null ? gateway : "10.0.0.172:" + "80") + path;
            } else {
                url2 = url;
            }


            if (HttpRequest.GATEWAY_HUAWEI == gatewayType) {
                url2 = stripEmbeddedHttp(url2);
            }

            // Only POST opens for writing, since only POST writes a body; the true flag asks for
            // timeout exceptions.
            if ("POST".equals(method)) {
                conn = (HttpConnection) Connector
                        .open(url2, Connector.READ_WRITE, true);
            } else {
                conn = (HttpConnection) Connector
                        .open(url2, Connector.READ, true);
            }

            conn.setRequestMethod(method);
            conn.setRequestProperty("Connection", "close");

            // Headers from the table are applied after the "Connection: close" line and may carry
            // any name.
            if (headers != null) {
                for (Enumeration keys = headers.keys();
                        keys.hasMoreElements();) {
                    String key = (String) keys.nextElement();
                    conn.setRequestProperty(key, (String) headers.get(key));
                }
            }

            if (referer != null && !"".equals(referer.trim())) {
                conn.setRequestProperty("Referer", referer);
            }

            if (needHttpProxy) {
                conn.setRequestProperty("X-Online-Host", host + ":" + port);

            }


            // A POST with a null body sends no Content-Length and writes nothing.
            if ("POST".equals(method)) {
                if (content != null) {
                    conn.setRequestProperty("Content-Length", String
                                            .valueOf(content.length));
                    OutputStream outStream = conn.openOutputStream();
                    outStream.write(content);
                    outStream.close();
                }
            }

            // Fetching the response code sends the request and ends the setup phase.
            int respCode = conn.getResponseCode();


            ret = new Hashtable();
            ret.put("respCode", new Integer(respCode));

            String contType = conn.getHeaderField("Content-Type");
            if (contType != null) {
                ret.put("contType", contType);
            }

            // For example, a 404 returns {respCode=404} with no "data"; the finally block closes
            // the connection again and ignores errors from that.
            if (respCode != HttpConnection.HTTP_OK
                    && respCode != HttpConnection.HTTP_MOVED_TEMP
                    && respCode != HttpConnection.HTTP_MOVED_PERM) {
                conn.close();
                return ret;
            }


            // The redirect drops the body, reuses the original headers, sends the original URL as
            // Referer and keeps the proxy flag. The three-argument overload resets the gateway
            // type to 0. A 30x with no Location throws, and the catch below wraps that.
            if (respCode == HttpConnection.HTTP_MOVED_TEMP
                    || respCode == HttpConnection.HTTP_MOVED_PERM) {
                String newUrl = conn.getHeaderField("Location");

                if (newUrl != null && !"".equals(newUrl.trim())) {
                    // A path-only location stays on the host and port of the request.
                    if (newUrl.startsWith("/")) {
                        newUrl = "http://" + host + ":" + port + newUrl;
                    }
                    HttpRequest httpReq = new HttpRequest(
                            newUrl,
                            "GET",
                            null,
                            request.getHeaders()
                    );

                    Hashtable moveResponse = HttpRequest.sendHttpRequest(
                                                 httpReq,
                                                 needHttpProxy,
                                                 request.getUrl()
                                             );

                    return moveResponse;
                }
                throw new Exception("WapPay.sendHttpRequest() " + respCode +
                                    " Jump==> conn.getRequestProperty(\"Location\") ==null ");
            }


            inStream = conn.openInputStream();

            // A missing, unparsable or zero length reads to end of stream. A positive length stops
            // at that many bytes or at an earlier end, so a declared length of 10 with 6 bytes
            // sent yields 6.
            int size = -1;
            String statusHeader = conn.getHeaderField("content-length");

            try {
                size = Integer.parseInt(statusHeader);
            } catch (Exception e) {
            }

            baos = new ByteArrayOutputStream();

            int i = 0;
            boolean isHasLength = size > 0;
            if (isHasLength) {
                do {
                    int b = inStream.read();
                    if (b < 0) {
                        break;
                    }

                    baos.write(b);
                    i++;
                } while (i < size);
            } else {

                int j = -1;
                while ((j = inStream.read()) != -1) {
                    baos.write((byte) j);
                }

            }

            ret.put("data", baos.toByteArray());
            baos.close();

            return ret;

        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            throw new Exception("WapPay.sendHttpRequest() ==> url: "
                                  + request.getUrl() + " " + e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }

    }


    private static String stripEmbeddedHttp(String url) {
        if (url == null) {
            return null;
        }
        String tmp = url.toLowerCase();
        StringBuffer sb = new StringBuffer();
        int olderi = 0;
        int i = tmp.indexOf("http://", 1);
        while (i > 0) {
            sb.append(url.substring(olderi, i));
            olderi = i + 7;
            i = tmp.indexOf("http://", olderi);
        }
        if (olderi < url.length()) {
            sb.append(url.substring(olderi));
        }
        return sb.toString();
    }

}
