// Stand-in for the ksoap2 SOAP client library (org.ksoap2.serialization.SoapObject):
// only the members the app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element with named children: the method of a request, or an element of a reply. A child
 * value is a String (an element holding text) or a SoapObject (an element with children, or an empty
 * one, which reads as "anyType{}").
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public int getPropertyCount() {
        return values.size();
    }

    public String getPropertyAsString(int index) {
        return String.valueOf(values.get(index));
    }

    /** Elements read from a reply carry no type, so they print as "anyType{child=value; ...}". */
    @Override
    public String toString() {
        // This opens with anyType even for an object built for a request; real ksoap2 opens with
        // the object's own name.
        StringBuilder sb = new StringBuilder("anyType{");
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
