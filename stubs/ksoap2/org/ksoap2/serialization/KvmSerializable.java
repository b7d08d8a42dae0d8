// Stand-in for the ksoap2 SOAP client library (org.ksoap2.serialization.KvmSerializable):
// only the members the app calls.
package org.ksoap2.serialization;

import java.util.Hashtable;

/** A value sent as an element whose children are its indexed properties. */
public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
