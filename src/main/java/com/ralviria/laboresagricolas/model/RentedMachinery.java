/*
 * Holds one rented machinery record: supplier, billing and service types, labor code, cost center,
 * hectares, units, hour meter readings and coordinates. Every field has a getter and a setter, and
 * summarize joins all of them into labelled text. Strings start empty and ints at 0, so unset
 * values print as blank or 0 rather than null.
 */
package com.ralviria.laboresagricolas.model;

public class RentedMachinery {
    /**
     * serviceType, hourlyRate, originDestination and id are ints while billingType is a string.
     * The two type codes are therefore set with different argument types.
     */
    private int serviceType = 0;
    private String supplier = "";
    private String supplierName = "";
    private String date = "";
    private String machinery = "";
    private String laborCode = "";
    /**
     * Hectares, units and both hour meter readings are text stored as given. Nothing parses them
     * or compares the start reading with the end.
     */
    private String hectares = "";
    private String units = "";
    private String startHourMeter = "";
    private String endHourMeter = "";
    /**
     * Latitude and longitude are kept as text and are not parsed as coordinates.
     */
    private String latitude = "";
    private String longitude = "";
    private String serviceTypeDescription = "";
    private String costCenter = "";
    private String originDestinationDescription = "";
    private String billingType = "";
    private String billingTypeDescription = "";
    private int id = 0;
    private int hourlyRate = 0;  // Indica el pago de la maquinaría en horas.
    private int originDestination = 0;  // Indica el origen o destino en el que se encontrará la maquinaría.
    /**
     * Defaults to 0 and changes only through setTransferred.
     */
    private int transferred = 0;

    public void setDate(String value) {
        this.date = value;
    }

    public void setEndHourMeter(String value) {
        this.endHourMeter = value;
    }

    public void setStartHourMeter(String value) {
        this.startHourMeter = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setLatitude(String value) {
        this.latitude = value;
    }

    public void setLongitude(String value) {
        this.longitude = value;
    }

    public void setMachinery(String value) {
        this.machinery = value;
    }

    public void setOriginDestination(int value) {
        this.originDestination = value;
    }

    public void setOriginDestinationDescription(String value) {
        this.originDestinationDescription = value;
    }

    public void setHourlyRate(int value) {
        this.hourlyRate = value;
    }

    public void setSupplier(String value) {
        this.supplier = value;
    }

    public void setSupplierName(String value) {
        this.supplierName = value;
    }

    public void setBillingType(String value) {
        this.billingType = value;
    }

    public void setBillingTypeDescription(String value) {
        this.billingTypeDescription = value;
    }

    public void setServiceType(int value) {
        this.serviceType = value;
    }

    public void setServiceTypeDescription(String value) {
        this.serviceTypeDescription = value;
    }

    public void setTransferred(int value) {
        this.transferred = value;
    }

    public String getHectares() {
        return hectares;
    }

    public String getUnits() {
        return units;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public String getLaborCode() {
        return laborCode;
    }

    public String getDate() { return date; }

    public String getEndHourMeter() {
        return endHourMeter;
    }

    public String getStartHourMeter() {
        return startHourMeter;
    }

    public int getId() {
        return this.id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMachinery() {
        return machinery;
    }

    public int getOriginDestination() {
        return originDestination;
    }

    public String getOriginDestinationDescription() {
        return originDestinationDescription;
    }

    /**
     * Returns the int as stored, so it holds whole numbers only.
     */
    public int getHourlyRate() {
        return hourlyRate;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getBillingType() {
        return billingType;
    }

    public String getBillingTypeDescription() {
        return billingTypeDescription;
    }

    public int getServiceType() {
        return serviceType;
    }

    public String getServiceTypeDescription() {
        return serviceTypeDescription;
    }

    public int getTransferred() {
        return this.transferred;
    }

    /**
     * Emits a heading line, then all 21 fields as label-and-value lines, each ending in a newline
     * including the last. The order groups billing, service, supplier, date, origin or
     * destination, machinery, labor, quantity, meter, transfer and location values rather than
     * following the declarations. With default values a string line reads like "Fecha: " and an
     * int line like "Id: 0".
     */
    public String summarize() {
        return "Maquinaria Rentada\n" +
                "Id: " + this.id + "\n" +
                "TipoDeFacturacion: " + this.billingType + "\n" +
                "TipoDeFacturacionDescripcion: " + this.billingTypeDescription + "\n" +
                "TipoDeServicio: " + this.serviceType + "\n" +
                "TipoDeServicioDescripcion: " + this.serviceTypeDescription + "\n" +
                "Proveedor: " + this.supplier + "\n" +
                "ProveedorNombre: " + this.supplierName + "\n" +
                "Fecha: " + this.date + "\n" +
                "PagoHRS: " + this.hourlyRate + "\n" +
                "OrigenDestino: " + this.originDestination + "\n" +
                "OrigenDestinoDescripcion: " + this.originDestinationDescription + "\n" +
                "Maquinaria: " + this.machinery + "\n" +
                "CentroDeCosto: " + this.costCenter + "\n" +
                "ClaveDeLabor: " + this.laborCode + "\n" +
                "Hectareas: " + this.hectares + "\n" +
                "Unidades: " + this.units + "\n" +
                "HorometroInicial: " + this.startHourMeter + "\n" +
                "HorometroFinal: " + this.endHourMeter + "\n" +
                "Transferido: " + this.transferred + "\n" +
                "Latitud: " + this.latitude + "\n" +
                "Longitud: " + this.longitude + "\n";
    }

    /**
     * The hectares, units, cost center and labor code setters come after summarize but fill fields
     * that it prints.
     */
    public void setHectares(String value) {
        this.hectares = value;
    }

    public void setUnits(String value) { this.units = value; }

    public void setCostCenter(String value) {
        this.costCenter = value;
    }

    public void setLaborCode(String value) {
        this.laborCode = value;
    }
}
