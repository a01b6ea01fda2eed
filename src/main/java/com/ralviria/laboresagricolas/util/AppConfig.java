package com.ralviria.laboresagricolas.util;

/**
 * Process-wide session settings: the logged-in employee and password, the SOAP method that the
 * next SoapClient.callService invokes, and the web service's address.
 */
public class AppConfig {

    private static AppConfig instance;

    /** The company's web service; on this machine the replacement server listens on loopback. */
    private String serviceHost = "http://127.0.0.1:8089/";

    private String userName = "";
    private String password = "";
    private String soapMethod = "";

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String getServiceHost() { return serviceHost; }

    public void setServiceHost(String serviceHost) { this.serviceHost = serviceHost; }

    public String getServiceUrl() { return serviceHost + "WebService.asmx"; }

    public String getApkUrl() { return serviceHost + "apk/" + getApkFileName(); }

    public String getApkFileName() { return "LaboresAgricolas.apk"; }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }

    /** The SOAP method name that the next SoapClient.callService invokes. */
    public String getSoapMethod() { return soapMethod; }

    public void setSoapMethod(String soapMethod) { this.soapMethod = soapMethod; }
}
