/*
 * Records one trip as a flat set of ids, codes, descriptions, odometer readings and coordinates,
 * and renders them as labelled text through summarize. Ints start at 0 and strings at "", so a
 * partly filled instance still summarizes without null text. The odometer readings and distance
 * are strings stored as given, and nothing here computes distance from the two readings.
 */
package com.ralviria.laboresagricolas.model;

public class Haul {
    /**
     * shipment, paymentType and material are ints. summarize prints them as numbers next to their
     * separate description strings.
     */
    private int id = 0, shipment = 0, paymentType = 0, material = 0, transferred = 0;
    /**
     * vehicleDescription, pilotName, originDescription and destinationDescription have setters but
     * no getters, so summarize is the only place their values are read.
     */
    private String date = "", vehicle = "", vehicleDescription = "", pilot = "", pilotName = "", costCenter = "", laborCode = "", origin = "", originDescription = "",
            destination = "", destinationDescription = "", startOdometer = "", endOdometer = "", distance = "", materialDescription = "", paymentTypeDescription = "",
            laborDescription = "", latitude = "", longitude = "";

    public void setShipment(int value) {
        this.shipment = value;
    }

    public void setDate(String value) {
        this.date = value;
    }

    /**
     * Odometer readings are kept as text. Nothing parses them or checks that the end reading is
     * not below the start.
     */
    public void setEndOdometer(String value) {
        this.endOdometer = value;
    }

    public void setStartOdometer(String value) {
        this.startOdometer = value;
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

    public void setMaterial(int value) {
        this.material = value;
    }

    public void setMaterialDescription(String value) {
        this.materialDescription = value;
    }

    public void setLaborDescription(String value) {
        this.laborDescription = value;
    }

    public void setOrigin(String value) {
        this.origin = value;
    }

    public void setOriginDescription(String value) {
        this.originDescription = value;
    }

    public void setPilot(String value) {
        this.pilot = value;
    }

    public void setPilotName(String value) {
        this.pilotName = value;
    }

    public void setPaymentType(int value) {
        this.paymentType = value;
    }

    public void setPaymentTypeDescription(String value) {
        this.paymentTypeDescription = value;
    }

    public void setTransferred(int value) { this.transferred = value; }

    public void setVehicleDescription(String value) {
        this.vehicleDescription = value;
    }

    public void setVehicle(String value) {
        this.vehicle = value;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public String getLaborCode() {
        return laborCode;
    }

    public String getDestination() { return destination; }

    /**
     * Distance is returned as the stored text; it is not derived from the start and end odometer
     * readings.
     */
    public String getDistance() { return distance; }

    public int getShipment() {
        return shipment;
    }

    public String getDate() { return date; }

    public String getEndOdometer() {
        return endOdometer;
    }

    public String getStartOdometer() { return startOdometer; }

    public int getId() {
        return this.id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getMaterial() {
        return material;
    }

    public String getMaterialDescription() {
        return materialDescription;
    }

    public String getLaborDescription() {
        return laborDescription;
    }

    public String getOrigin() {
        return origin;
    }

    public String getPilot() { return pilot; }

    public int getPaymentType() {
        return paymentType;
    }

    public String getPaymentTypeDescription() {
        return paymentTypeDescription;
    }

    public int getTransferred() {
        return this.transferred;
    }

    public String getVehicle() {
        return vehicle;
    }

    /**
     * Emits a heading line, then one label-and-value line per field in a fixed order that differs
     * from the field declarations. Every line ends with a newline and ints print as decimal
     * numbers. Every field except laborDescription is included. On a fresh instance each string
     * line is just its label, such as "Fecha: ", and an int line reads like "Id: 0".
     */
    public String summarize() {
        return "Viaje Palangana\n" +
                "Id: " + this.id + "\n" +
                "Fecha: " + this.date + "\n" +
                "Vehiculo: " + this.vehicle + "\n" +
                "VehiculoDescripcion: " + this.vehicleDescription + "\n" +
                "Envio: " + this.shipment + "\n" +
                "TipoDePago: " + this.paymentType + "\n" +
                "TipoDePagoDescripcion: " + this.paymentTypeDescription + "\n" +
                "Piloto: " + this.pilot + "\n" +
                "PilotoNombre: " + this.pilotName + "\n" +
                "CentroDeCosto: " + this.costCenter + "\n" +
                "ClaveDeLabor: " + this.laborCode + "\n" +
                "Origen: " + this.origin + "\n" +
                "OrigenDescripcion: " + this.originDescription + "\n" +
                "Destino: " + this.destination + "\n" +
                "DestinoDescripcion: " + this.destinationDescription + "\n" +
                "HubodometroInicial: " + this.startOdometer + "\n" +
                "HubodometroFinal: " + this.endOdometer + "\n" +
                "Distancia: " + this.distance + "\n" +
                "Material: " + this.material + "\n" +
                "MaterialDescripcion: " + this.materialDescription + "\n" +
                "Transferido: " + this.transferred + "\n" +
                "Latitud: " + this.latitude + "\n" +
                "Longitud: " + this.longitude + "\n";
    }

    public void setCostCenter(String value) {
        this.costCenter = value;
    }

    public void setLaborCode(String value) {
        this.laborCode = value;
    }

    public void setDestination(String value) { this.destination = value; }

    public void setDestinationDescription(String value) { this.destinationDescription = value; }

    public void setDistance(String value) { this.distance = value; }
}
