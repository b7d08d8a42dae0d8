// Stand-in for the ksoap2 SOAP client library (org.ksoap2), which Maven Central does not serve:
// only the members the app calls.
package org.ksoap2;

/** SOAP version constants passed to SoapSerializationEnvelope. */
public class SoapEnvelope {
    public static final int VER10 = 100;
    public static final int VER11 = 110;
}
