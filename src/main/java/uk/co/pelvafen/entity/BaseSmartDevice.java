/*
 * Declares the abstract getter and setter pairs for one stored record about a tracked person and
 * their device: an ID, a uname, a date_time_milli timestamp, names, presence, address, app and
 * device status, battery, accuracy, fallback mode, SOS, a position with its own time, and the lw_
 * group of fields. It holds no state of its own, so each concrete subclass must supply the storage
 * behind every pair. Every value uses a boxed type, so any field can hold null.
 */
package uk.co.pelvafen.entity;

public abstract class BaseSmartDevice {

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract String getUname();

    public abstract void setUname(String uname);

    public abstract Long getDate_time_milli();

    public abstract void setDate_time_milli(Long date_time_milli);

    public abstract String getFirst_name();

    public abstract void setFirst_name(String first_name);

    public abstract String getSecond_name();

    public abstract void setSecond_name(String second_name);

    public abstract String getPresence_status();

    public abstract void setPresence_status(String presence_status);

    public abstract String getPostcode();

    public abstract void setPostcode(String postcode);

    public abstract String getAddress();

    public abstract void setAddress(String address);

    public abstract String getAddress_type();

    public abstract void setAddress_type(String address_type);

    public abstract String getApp_status();

    public abstract void setApp_status(String app_status);

    public abstract Integer getBattery();

    public abstract void setBattery(Integer battery);

    public abstract String getDevice_status();

    public abstract void setDevice_status(String device_status);

    /**
     * Several values carry their own Long time next to them (device_status_time, battery_time,
     * fallback_mode_time, sos_time). A subclass stores each one separately, so setting a status
     * does not update its time.
     */
    public abstract Long getDevice_status_time();

    public abstract void setDevice_status_time(Long device_status_time);

    public abstract Long getBattery_time();

    public abstract void setBattery_time(Long battery_time);

    public abstract Integer getAccuracy();

    public abstract void setAccuracy(Integer accuracy);

    public abstract String getDevice();

    public abstract void setDevice(String device);

    /**
     * fallback_mode, sos and lw_active are declared as Double rather than Boolean, so
     * implementations hold whatever numeric value the caller passes.
     */
    public abstract Double getFallback_mode();

    public abstract void setFallback_mode(Double fallback_mode);

    public abstract Long getFallback_mode_time();

    public abstract void setFallback_mode_time(Long fallback_mode_time);

    public abstract Double getSos();

    public abstract void setSos(Double sos);

    public abstract Long getSos_time();

    public abstract void setSos_time(Long sos_time);

    public abstract Double getLatitude();

    public abstract void setLatitude(Double latitude);

    public abstract Double getLongitude();

    public abstract void setLongitude(Double longitude);

    /**
     * Overrides must match these abstract names exactly as spelled, underscores included, or the
     * subclass will not compile as concrete.
     */
    public abstract Long getPostion_date_time();

    public abstract void setPostion_date_time(Long postion_date_time);

    public abstract Long getLw_updated_time();

    public abstract void setLw_updated_time(Long lw_updated_time);

    public abstract Long getLw_start_time();

    public abstract void setLw_start_time(Long lw_start_time);

    public abstract Long getLw_interval();

    public abstract void setLw_interval(Long lw_interval);

    public abstract Double getLw_active();

    public abstract void setLw_active(Double lw_active);
}
