// Stand-in for the ksoap2 SOAP client library (org.ksoap2.serialization.PropertyInfo):
// only the members the app calls.
package org.ksoap2.serialization;

/** Name and type of one property of a KvmSerializable; the name becomes the element name. */
public class PropertyInfo {
    public static final Class STRING_CLASS = String.class;

    public String name;
    public Object type;
}
