package uk.co.pelvafen.entity.smartdevice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one device record. Every property is held as the raw JSON string, including
 * coordinates, times and intervals, so callers parse and validate values themselves. A key absent
 * from the JSON leaves its field null.
 */
public class SmartDeviceInfo
{
    @Expose
    @SerializedName("Accuracy")
    private String accuracy;
    @Expose
    @SerializedName("Address")
    private String address;
    @Expose
    @SerializedName("AddressType")
    private String addressType;
    @Expose
    @SerializedName("AppStatus")
    private String appStatus;
    @Expose
    @SerializedName("BatteryStatus")
    private String batteryStatus;
    /**
     * Time fields are plain strings and no format is checked here, so parse them before comparing
     * or doing arithmetic.
     */
    @Expose
    @SerializedName("BatteryStatusTime")
    private String batteryStatusTime;
    @Expose
    @SerializedName("Device")
    private String device;
    @Expose
    @SerializedName("DeviceStatus")
    private String deviceStatus;
    @Expose
    @SerializedName("DeviceStatusTime")
    private String deviceStatusTime;
    @Expose
    @SerializedName("FallbackMode")
    private String fallbackMode;
    @Expose
    @SerializedName("FallbackModeTime")
    private String fallbackModeTime;
    @Expose
    @SerializedName("FirstName")
    private String firstName;
    /**
     * Lat and Lng are strings, so parse them before any arithmetic. A JSON number under these keys
     * is read into its text form.
     */
    @Expose
    @SerializedName("Lat")
    private String lat;
    @Expose
    @SerializedName("Lng")
    private String lng;
    /**
     * LwInterval is text too. Convert it before using it as a number, and expect null when the key
     * was not sent.
     */
    @Expose
    @SerializedName("LwInterval")
    private String lwInterval;
    @Expose
    @SerializedName("LwStartTime")
    private String lwStartTime;
    @Expose
    @SerializedName("LwStatus")
    private String lwStatus;
    @Expose
    @SerializedName("LwUpdatedTime")
    private String lwUpdatedTime;
    @Expose
    @SerializedName("PositionTime")
    private String positionTime;
    /**
     * Address and Postcode are independent strings. Nothing here keeps them consistent with Lat
     * and Lng.
     */
    @Expose
    @SerializedName("Postcode")
    private String postcode;
    @Expose
    @SerializedName("PresenceStatus")
    private String presenceStatus;
    /**
     * RowID is copied as sent, with no uniqueness check, so duplicate records in a list are all
     * kept.
     */
    @Expose
    @SerializedName("RowID")
    private String rowID;
    @Expose
    @SerializedName("SecondName")
    private String secondName;
    /**
     * Sos and SosTime are separate keys, and setting one never updates the other.
     */
    @Expose
    @SerializedName("Sos")
    private String sos;
    @Expose
    @SerializedName("SosTime")
    private String sosTime;
    @Expose
    @SerializedName("TxID")
    private String txID;
    @Expose
    @SerializedName("UpdatedTime")
    private String updatedTime;

    /**
     * 
     * @return
     *     The accuracy
     */
    public String getAccuracy() {
        // Accessors neither copy nor validate, and setters accept null. Default Gson omits null
        // fields when writing JSON unless serializeNulls is set.
        return accuracy;
    }

    /**
     * 
     * @param accuracy
     *     The Accuracy
     */
    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * 
     * @return
     *     The address
     */
    public String getAddress() {
        return address;
    }

    /**
     * 
     * @param address
     *     The Address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 
     * @return
     *     The appStatus
     */
    public String getAppStatus() {
        return appStatus;
    }

    /**
     * 
     * @param appStatus
     *     The AppStatus
     */
    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * 
     * @return
     *     The batteryStatus
     */
    public String getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * 
     * @param batteryStatus
     *     The BatteryStatus
     */
    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /**
     * 
     * @return
     *     The batteryStatusTime
     */
    public String getBatteryStatusTime() {
        return batteryStatusTime;
    }

    /**
     * 
     * @param batteryStatusTime
     *     The BatteryStatusTime
     */
    public void setBatteryStatusTime(String batteryStatusTime) {
        this.batteryStatusTime = batteryStatusTime;
    }

    /**
     * 
     * @return
     *     The device
     */
    public String getDevice() {
        return device;
    }

    /**
     * 
     * @param device
     *     The Device
     */
    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * 
     * @return
     *     The addressType
     */
    public String getAddressType() {
        // These accessors sit apart from the Address ones. Declaration order has no effect on the
        // JSON keys.
        return addressType;
    }

    /**
     * 
     * @param addressType
     *     The AddressType
     */
    public void setAddressType(String addressType){
        this.addressType = addressType;
    }

    /**
     * 
     * @return
     *     The deviceStatus
     */
    public String getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * 
     * @param deviceStatus
     *     The DeviceStatus
     */
    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * 
     * @return
     *     The deviceStatusTime
     */
    public String getDeviceStatusTime() {
        return deviceStatusTime;
    }

    /**
     * 
     * @param deviceStatusTime
     *     The DeviceStatusTime
     */
    public void setDeviceStatusTime(String deviceStatusTime) {
        this.deviceStatusTime = deviceStatusTime;
    }

    /**
     * 
     * @return
     *     The fallbackMode
     */
    public String getFallbackMode() {
        return fallbackMode;
    }

    /**
     * 
     * @param fallbackMode
     *     The FallbackMode
     */
    public void setFallbackMode(String fallbackMode) {
        this.fallbackMode = fallbackMode;
    }

    /**
     * 
     * @return
     *     The fallbackModeTime
     */
    public String getFallbackModeTime() {
        return fallbackModeTime;
    }

    /**
     * 
     * @param fallbackModeTime
     *     The FallbackModeTime
     */
    public void setFallbackModeTime(String fallbackModeTime) {
        this.fallbackModeTime = fallbackModeTime;
    }

    /**
     * 
     * @return
     *     The firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * 
     * @param firstName
     *     The FirstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * 
     * @return
     *     The lat
     */
    public String getLat() {
        return lat;
    }

    /**
     * 
     * @param lat
     *     The Lat
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * 
     * @return
     *     The lng
     */
    public String getLng() {
        return lng;
    }

    /**
     * 
     * @param lng
     *     The Lng
     */
    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * 
     * @return
     *     The lwInterval
     */
    public String getLwInterval() {
        return lwInterval;
    }

    /**
     * 
     * @param lwInterval
     *     The LwInterval
     */
    public void setLwInterval(String lwInterval) {
        this.lwInterval = lwInterval;
    }

    /**
     * 
     * @return
     *     The lwStartTime
     */
    public String getLwStartTime() {
        return lwStartTime;
    }

    /**
     * 
     * @param lwStartTime
     *     The LwStartTime
     */
    public void setLwStartTime(String lwStartTime) {
        this.lwStartTime = lwStartTime;
    }

    /**
     * 
     * @return
     *     The lwStatus
     */
    public String getLwStatus() {
        return lwStatus;
    }

    /**
     * 
     * @param lwStatus
     *     The LwStatus
     */
    public void setLwStatus(String lwStatus) {
        this.lwStatus = lwStatus;
    }

    /**
     * 
     * @return
     *     The lwUpdatedTime
     */
    public String getLwUpdatedTime() {
        return lwUpdatedTime;
    }

    /**
     * 
     * @param lwUpdatedTime
     *     The LwUpdatedTime
     */
    public void setLwUpdatedTime(String lwUpdatedTime) {
        this.lwUpdatedTime = lwUpdatedTime;
    }

    /**
     * 
     * @return
     *     The postcode
     */
    public String getPostcode() {
        return postcode;
    }

    /**
     * 
     * @param postcode
     *     The Postcode
     */
    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * 
     * @return
     *     The positionTime
     */
    public String getPositionTime() {
        return positionTime;
    }

    /**
     * 
     * @param positionTime
     *     The PositionTime
     */
    public void setPositionTime(String positionTime) {
        this.positionTime = positionTime;
    }

    /**
     * 
     * @return
     *     The presenceStatus
     */
    public String getPresenceStatus() {
        return presenceStatus;
    }

    /**
     * 
     * @param presenceStatus
     *     The PresenceStatus
     */
    public void setPresenceStatus(String presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    /**
     * 
     * @return
     *     The rowID
     */
    public String getRowID() {
        return rowID;
    }

    /**
     * 
     * @param rowID
     *     The RowID
     */
    public void setRowID(String rowID) {
        this.rowID = rowID;
    }

    /**
     * 
     * @return
     *     The secondName
     */
    public String getSecondName() {
        return secondName;
    }

    /**
     * 
     * @param secondName
     *     The SecondName
     */
    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    /**
     * 
     * @return
     *     The sos
     */
    public String getSos() {
        return sos;
    }

    /**
     * 
     * @param sos
     *     The Sos
     */
    public void setSos(String sos) {
        this.sos = sos;
    }

    /**
     * 
     * @return
     *     The sosTime
     */
    public String getSosTime() {
        return sosTime;
    }

    /**
     * 
     * @param sosTime
     *     The SosTime
     */
    public void setSosTime(String sosTime) {
        this.sosTime = sosTime;
    }

    /**
     * 
     * @return
     *     The txID
     */
    public String getTxID() {
        return txID;
    }

    /**
     * 
     * @param txID
     *     The TxID
     */
    public void setTxID(String txID) {
        this.txID = txID;
    }

    /**
     * 
     * @return
     *     The updatedTime
     */
    public String getUpdatedTime() {
        return updatedTime;
    }

    /**
     * 
     * @param updatedTime
     *     The UpdatedTime
     */
    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    
}
