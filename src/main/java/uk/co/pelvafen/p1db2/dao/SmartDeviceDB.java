/*
 * Holds one smart device record as twenty-seven nullable fields and exposes each through a getter
 * and setter that override BaseSmartDevice, so code typed against the base class reads and writes
 * this storage. Values arrive either all at once through the full constructor or one at a time
 * through the setters. Nothing is checked, converted or defaulted on the way in or out: each
 * accessor only stores or returns its field.
 */
package uk.co.pelvafen.p1db2.dao;

import java.io.Serializable;

import uk.co.pelvafen.entity.BaseSmartDevice;

/**
 * One smart device row of SMART_DEVICE_DB. Serializable because it travels as an Intent extra to
 * DbProviderServiceAsyn.
 */
public class SmartDeviceDB extends BaseSmartDevice implements Serializable {

    /**
     * Every field is a boxed type, so null marks a value that was never set; all start null unless
     * a constructor sets them.
     */
    private Long id;
    private String device;
    private String address_type;
    private Integer accuracy;
    private String address;
    private String app_status;
    private Integer battery;
    private Long battery_time;
    private String device_status;
    private Long device_status_time;
    /**
     * fallback_mode, lw_active and sos are Double while lw_interval and the time fields are Long;
     * each type must match the one the overridden BaseSmartDevice accessor declares.
     */
    private Double fallback_mode;
    private Long fallback_mode_time;
    private String first_name;
    private Double latitude;
    private Double longitude;
    private Double lw_active;
    private Long lw_interval;
    private Long lw_start_time;
    private Long lw_updated_time;
    private String postcode;
    /**
     * The postion spelling is shared with getPostion_date_time and setPostion_date_time, which
     * override the base class, so renaming one means renaming the base methods too.
     */
    private Long postion_date_time;
    private String presence_status;
    private String second_name;
    private Long sos_time;
    private Double sos;
    private Long date_time_milli;
    private String uname;

    /**
     * The no-argument constructor leaves every field null.
     */
    public SmartDeviceDB() {
    }

    /**
     * Sets only the id, which may be null. All other fields stay null.
     */
    public SmartDeviceDB(Long id) {
        // The other fields keep null, so for example getBattery returns null, and unboxing that to
        // int throws NullPointerException.
        this.id = id;
    }

    /**
     * Arguments follow the column order of SmartDeviceDBDao, which is the order readEntity passes them in.
     */
    public SmartDeviceDB(Long id, String device, String address_type, Integer accuracy, String address, String app_status, Integer battery, Long battery_time, String device_status, Long device_status_time, Double fallback_mode, Long fallback_mode_time, String first_name, Double latitude, Double longitude, Double lw_active, Long lw_interval, Long lw_start_time, Long lw_updated_time, String postcode, Long postion_date_time, String presence_status, String second_name, Long sos_time, Double sos, Long date_time_milli, String uname) {
        // Each argument is assigned as given, null included, with no checks; swapping two
        // arguments of the same type, such as latitude and longitude (both Double), still compiles
        // and stores them crossed.
        this.id = id;
        this.device = device;
        this.address_type = address_type;
        this.accuracy = accuracy;
        this.address = address;
        this.app_status = app_status;
        this.battery = battery;
        this.battery_time = battery_time;
        this.device_status = device_status;
        this.device_status_time = device_status_time;
        this.fallback_mode = fallback_mode;
        this.fallback_mode_time = fallback_mode_time;
        this.first_name = first_name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lw_active = lw_active;
        this.lw_interval = lw_interval;
        this.lw_start_time = lw_start_time;
        this.lw_updated_time = lw_updated_time;
        this.postcode = postcode;
        this.postion_date_time = postion_date_time;
        this.presence_status = presence_status;
        this.second_name = second_name;
        this.sos_time = sos_time;
        this.sos = sos;
        this.date_time_milli = date_time_milli;
        this.uname = uname;
    }

    @Override
    public Long getId() {
        // Returns the stored reference, which is null for an object built without an id.
        return id;
    }

    @Override
    public void setId(Long id) {
        // Overwrites the id with no check, so null or a value another record already uses is
        // accepted here.
        this.id = id;
    }

    @Override
    public String getDevice() {
        return device;
    }

    @Override
    public void setDevice(String device) {
        this.device = device;
    }

    @Override
    public String getAddress_type() {
        return address_type;
    }

    @Override
    public void setAddress_type(String address_type) {
        this.address_type = address_type;
    }

    @Override
    public Integer getAccuracy() {
        return accuracy;
    }

    @Override
    public void setAccuracy(Integer accuracy) {
        // Integer rather than int, so null is a valid accuracy and callers that unbox must test
        // for it first.
        this.accuracy = accuracy;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getApp_status() {
        return app_status;
    }

    @Override
    public void setApp_status(String app_status) {
        this.app_status = app_status;
    }

    @Override
    public Integer getBattery() {
        return battery;
    }

    @Override
    public void setBattery(Integer battery) {
        // Any int is accepted; no range is enforced for battery.
        this.battery = battery;
    }

    @Override
    public Long getBattery_time() {
        return battery_time;
    }

    @Override
    public void setBattery_time(Long battery_time) {
        this.battery_time = battery_time;
    }

    @Override
    public String getDevice_status() {
        return device_status;
    }

    @Override
    public void setDevice_status(String device_status) {
        this.device_status = device_status;
    }

    @Override
    public Long getDevice_status_time() {
        return device_status_time;
    }

    @Override
    public void setDevice_status_time(Long device_status_time) {
        this.device_status_time = device_status_time;
    }

    @Override
    public Double getFallback_mode() {
        return fallback_mode;
    }

    @Override
    public void setFallback_mode(Double fallback_mode) {
        this.fallback_mode = fallback_mode;
    }

    @Override
    public Long getFallback_mode_time() {
        return fallback_mode_time;
    }

    @Override
    public void setFallback_mode_time(Long fallback_mode_time) {
        this.fallback_mode_time = fallback_mode_time;
    }

    @Override
    public String getFirst_name() {
        return first_name;
    }

    @Override
    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    @Override
    public Double getLatitude() {
        // Null when no position is stored; latitude and longitude are set separately, so one can
        // be null while the other is not.
        return latitude;
    }

    @Override
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public Double getLw_active() {
        return lw_active;
    }

    @Override
    public void setLw_active(Double lw_active) {
        this.lw_active = lw_active;
    }

    @Override
    public Long getLw_interval() {
        return lw_interval;
    }

    @Override
    public void setLw_interval(Long lw_interval) {
        this.lw_interval = lw_interval;
    }

    @Override
    public Long getLw_start_time() {
        return lw_start_time;
    }

    @Override
    public void setLw_start_time(Long lw_start_time) {
        this.lw_start_time = lw_start_time;
    }

    @Override
    public Long getLw_updated_time() {
        return lw_updated_time;
    }

    @Override
    public void setLw_updated_time(Long lw_updated_time) {
        this.lw_updated_time = lw_updated_time;
    }

    @Override
    public String getPostcode() {
        return postcode;
    }

    @Override
    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    @Override
    public Long getPostion_date_time() {
        // Keeps the postion spelling required by the override.
        return postion_date_time;
    }

    @Override
    public void setPostion_date_time(Long postion_date_time) {
        this.postion_date_time = postion_date_time;
    }

    @Override
    public String getPresence_status() {
        return presence_status;
    }

    @Override
    public void setPresence_status(String presence_status) {
        this.presence_status = presence_status;
    }

    @Override
    public String getSecond_name() {
        return second_name;
    }

    @Override
    public void setSecond_name(String second_name) {
        this.second_name = second_name;
    }

    @Override
    public Long getSos_time() {
        return sos_time;
    }

    @Override
    public void setSos_time(Long sos_time) {
        this.sos_time = sos_time;
    }

    @Override
    public Double getSos() {
        return sos;
    }

    @Override
    public void setSos(Double sos) {
        // Stores the Double as given, null included.
        this.sos = sos;
    }

    @Override
    public Long getDate_time_milli() {
        return date_time_milli;
    }

    @Override
    public void setDate_time_milli(Long date_time_milli) {
        // Returned as a Long object, so a caller comparing two values must use equals, not ==.
        this.date_time_milli = date_time_milli;
    }

    @Override
    public String getUname() {
        return uname;
    }

    @Override
    public void setUname(String uname) {
        // Last of the fields, and the last constructor argument.
        this.uname = uname;
    }

}
