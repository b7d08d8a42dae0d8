// Stand-in for the ksoap2 SOAP client library (org.ksoap2.serialization.SoapSerializationEnvelope):
// only the members the app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Writes the request as a SOAP 1.1 envelope and reads the reply's body. */
public class SoapSerializationEnvelope {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** Parameters are written in the method's namespace. */
    public boolean dotNet;
    /** No xsi:type attribute on the parameters. */
    public boolean implicitTypes;

    private SoapObject bodyOut;
    private Object bodyIn;

    /** VER10 and VER11 write the same envelope (the SOAP 1.1 namespace), so the version is not kept. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the method's response element, or null when it has none. */
    public Object getResponse() {
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    /** The request document. */
    public String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // The 2001 schema namespaces are written whatever version was passed; real ksoap2 writes
        // the 1999 XMLSchema namespaces for an envelope built with VER10.
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD).append("\"><v:Header />");
        sb.append("<v:Body>");
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(bodyOut.namespace)).append("\">");
        writeChildren(sb, bodyOut);
        sb.append("</").append(tag).append('>');
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    private void writeChildren(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            writeElement(sb, object.names.get(i), object.getProperty(i));
        }
    }

    private void writeElement(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name);
        if (value == null) {
            sb.append(" i:nil=\"true\" />");
            return;
        }
        if (value instanceof SoapObject) {
            sb.append('>');
            writeChildren(sb, (SoapObject) value);
        } else if (value instanceof KvmSerializable) {
            sb.append('>');
            KvmSerializable kvm = (KvmSerializable) value;
            for (int i = 0; i < kvm.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                kvm.getPropertyInfo(i, new Hashtable(), info);
                writeElement(sb, info.name, kvm.getProperty(i));
            }
        } else {
            if (!implicitTypes) {
                String type = value instanceof Integer ? "int" : value instanceof Long ? "long"
                        : value instanceof Boolean ? "boolean" : "string";
                sb.append(" i:type=\"d:").append(type).append('"');
            }
            sb.append('>').append(escape(value.toString()));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads the reply: the first element of the Body is the response (kept for getResponse), or a
     * Fault, which is thrown as an IOException carrying its faultstring.
     */
    public void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, null);
        boolean fault = "Fault".equals(parser.getName());
        Object body = read(parser);
        if (fault) {
            String message = "SOAP fault";
            SoapObject f = body instanceof SoapObject ? (SoapObject) body : new SoapObject("", "");
            for (int i = 0; i < f.getPropertyCount(); i++) {
                if ("faultstring".equals(f.names.get(i))) {
                    message = f.getPropertyAsString(i);
                }
            }
            // The fault is thrown here, and so from HttpTransportSE.call, as a plain IOException;
            // real ksoap2 keeps it in bodyIn as a SoapFault, an IOException subclass, and throws
            // it from getResponse.
            throw new IOException(message);
        }
        bodyIn = body;
    }

    /** The element at the parser: text when it holds only text, else a SoapObject of its children. */
    private Object read(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject object = new SoapObject(parser.getNamespace(), "anyType");
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, read(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        if (object.getPropertyCount() == 0 && text.length() > 0) {
            return text.toString();
        }
        return object;
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
            else if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end of document");
        }
    }
}
