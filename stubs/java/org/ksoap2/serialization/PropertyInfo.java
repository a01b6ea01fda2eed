/*
 * Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (ksoap2 is not served here): one
 * named SOAP parameter, with only the members that the app and util.SoapClient use. Own code.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    private String name;
    private Object value;
    private Object type;

    public void setName(String name) { this.name = name; }

    public void setValue(Object value) { this.value = value; }

    /** The parameter's type (the app always passes String.class); the request does not use it. */
    public void setType(Object type) { this.type = type; }

    public String getName() { return name; }

    public Object getValue() { return value; }
}
