package com.ralviria.laboresagricolas.util;

import org.ksoap2.serialization.PropertyInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts SOAP 1.1 requests to the web service at AppConfig's address and returns the text of the
 * method's result element, which the callers parse as JSON. The request body is
 * <Method xmlns="http://tempuri.org/"><Name>value</Name>...</Method>, values XML-escaped.
 */
public class SoapClient {

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Calls the method named by AppConfig.getSoapMethod() with the parameters in order. Returns ""
     * when the reply has no result; a failed connection throws with a readable message.
     */
    public String callService(PropertyInfo[] params) throws Exception {
        return call(AppConfig.getInstance().getSoapMethod(), params);
    }

    /**
     * Downloads the rows of catalog type through GetDatosCombo, leaving AppConfig's method as it
     * is. The password goes as its md5 in Identificacion, as in every other call.
     */
    public String fetchComboValues(String type, String user, String password, String token) throws Exception {
        return call("GetDatosCombo", new PropertyInfo[]{
                param("Tipo", type),
                param("Usuario", user),
                param("Identificacion", new AppUtils().md5(password)),
                param("Token", token)});
    }

    private PropertyInfo param(String name, String value) {
        PropertyInfo param = new PropertyInfo();
        param.setName(name);
        param.setValue(value);
        param.setType(String.class);
        return param;
    }

    private String call(String method, PropertyInfo[] params) throws Exception {
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        body.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        body.append("<").append(method).append(" xmlns=\"").append(NAMESPACE).append("\">");
        for (PropertyInfo param : params) {
            Object value = param.getValue();
            body.append("<").append(param.getName()).append(">");
            body.append(escape(value == null ? "" : value.toString()));
            body.append("</").append(param.getName()).append(">");
        }
        body.append("</").append(method).append("></soap:Body></soap:Envelope>");

        int status;
        String response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.getInstance().getServiceUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            status = connection.getResponseCode();
            response = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException ex) {
            throw new Exception("No se pudo conectar con el servicio: " + ex.getMessage(), ex);
        }

        // A SOAP fault carries its reason in faultstring.
        if (status >= 400) {
            String fault = unescape(between(response, "<faultstring>", "</faultstring>"));
            throw new Exception("El servicio respondio con error: " + (fault.isEmpty() ? "HTTP " + status : fault));
        }
        return unescape(between(response, "<" + method + "Result>", "</" + method + "Result>"));
    }

    private String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The text between the first open tag and the close tag after it, or "" when absent. */
    private String between(String text, String open, String close) {
        int start = text.indexOf(open);
        int end = start < 0 ? -1 : text.indexOf(close, start);
        return end < 0 ? "" : text.substring(start + open.length(), end);
    }

    private String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
