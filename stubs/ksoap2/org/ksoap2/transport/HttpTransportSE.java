// Stand-in for the ksoap2 SOAP client library (org.ksoap2.transport.HttpTransportSE):
// only the members the app calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POSTs the envelope to the URL with HttpURLConnection (so the default HTTPS socket factory and host
 * name verifier apply) and reads the reply into the envelope.
 */
public class HttpTransportSE {
    /** When true, requestDump keeps the last request sent. */
    public boolean debug;
    public String requestDump;

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        String request = envelope.write();
        if (debug) {
            requestDump = request;
        }
        byte[] body = request.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            InputStream in;
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                // A fault comes with status 500: read its body so the fault's text is thrown.
                in = connection.getErrorStream();
                if (in == null) {
                    throw e;
                }
            }
            try {
                envelope.parse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
