/*
 * Holds three strings for one audit record and exposes them to the kSOAP2 serializer by index: 0
 * is the user name, 1 the action and 2 the action detail. getPropertyCount, getPropertyInfo,
 * getProperty and setProperty must all keep that same index order, so each element name lines up
 * with the value read or written for it.
 */
package com.melreLia.monitor.soapkvmserializable;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AuditTrialRequest implements KvmSerializable {

    // Properties
    private String userName;
    private String action;
    private String actionDetail;

    // Constructor
    public AuditTrialRequest() {
    }

    // Constructor
    public AuditTrialRequest(String userName, String action, String actionDetail) {
        this.userName = userName;
        this.action = action;
        this.actionDetail = actionDetail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setActionDetail(String actionDetail) {
        this.actionDetail = actionDetail;
    }

    public String getActionDetail() {
        return actionDetail;
    }

    /**
     * Returns the field at the given index; any index outside 0 to 2 falls through the switch and
     * yields null.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return userName;
            case 1:
                return action;
            case 2:
                return actionDetail;
        }
        return null;
    }

    /**
     * Must equal the number of indexes the three switch methods handle; a larger count would make
     * index 3 return null.
     */
    @Override
    public int getPropertyCount() {
        // Return the number of properties
        return 3;
    }

    /**
     * Sets the element name and string type the serializer uses for each index; the properties
     * table is not consulted, and an unknown index leaves info untouched.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "UserName";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Action";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ActionDetail";
                break;
        }

    }

    /**
     * Stores the value's string form at the given index, so index 2 with value "x" sets
     * actionDetail to "x"; other indexes are ignored.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                userName = value.toString();
                break;
            case 1:
                action = value.toString();
                break;
            case 2:
                actionDetail = value.toString();
                break;
        }

    }

}
