/*
 * Holds one location record in thirteen fields and exposes them through getters and setters that
 * override members of BaseLocation, so it can be used where that type is expected. Each field name
 * matches a column property of HistoryDBDao. Every field is a boxed type, so an unset value is
 * null rather than 0 or 0.0.
 */
package uk.co.pelvafen.p1db2.dao;

import java.io.Serializable;

import uk.co.pelvafen.entity.BaseLocation;

/**
 * Serializable allows instances to be written with Java object serialization. Each field type
 * declared here (Long, Integer, String, Double) is itself Serializable.
 */
public class LocationDB  extends BaseLocation implements Serializable{

    private Long id;
    private Integer remote_id;
    private Integer direction;
    private Integer type_id;
    private String remote_address;
    private String remote_address_name;
    private String display_name;
    private Long transactionid;
    private String messagetext;
    /**
     * Coordinates are kept as Double so that a missing value stays null instead of reading as 0.0,
     * which is a valid coordinate.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Stored exactly as given; nothing in this class sets, converts or checks the value.
     */
    private Long date_time_milli;
    private String uname;

    /**
     * Leaves every field null; values can be filled in later through the setters.
     */
    public LocationDB() {
    }

    /**
     * Sets only id and leaves the other twelve fields null.
     */
    public LocationDB(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order. Swapping two Integer or two String arguments still
     * compiles but stores the values in the wrong fields.
     */
    public LocationDB(Long id, Integer remote_id, Integer direction, Integer type_id, String remote_address, String remote_address_name, String display_name, Long transactionid, String messagetext, Double latitude, Double longitude, Long date_time_milli, String uname) {
        this.id = id;
        this.remote_id = remote_id;
        this.direction = direction;
        this.type_id = type_id;
        this.remote_address = remote_address;
        this.remote_address_name = remote_address_name;
        this.display_name = display_name;
        this.transactionid = transactionid;
        this.messagetext = messagetext;
        this.latitude = latitude;
        this.longitude = longitude;
        this.date_time_milli = date_time_milli;
        this.uname = uname;
    }

    /**
     * Each accessor pair reads or replaces its field directly with no checks, so null is accepted
     * and returned unchanged.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Integer getRemote_id() {
        return remote_id;
    }

    @Override
    public void setRemote_id(Integer remote_id) {
        this.remote_id = remote_id;
    }

    @Override
    public Integer getDirection() {
        return direction;
    }

    @Override
    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    @Override
    public Integer getType_id() {
        return type_id;
    }

    @Override
    public void setType_id(Integer type_id) {
        this.type_id = type_id;
    }

    @Override
    public String getRemote_address() {
        return remote_address;
    }

    @Override
    public void setRemote_address(String remote_address) {
        this.remote_address = remote_address;
    }

    @Override
    public String getRemote_address_name() {
        return remote_address_name;
    }

    @Override
    public void setRemote_address_name(String remote_address_name) {
        this.remote_address_name = remote_address_name;
    }

    @Override
    public String getDisplay_name() {
        return display_name;
    }

    @Override
    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    @Override
    public Long getTransactionid() {
        return transactionid;
    }

    @Override
    public void setTransactionid(Long transactionid) {
        this.transactionid = transactionid;
    }

    @Override
    public String getMessagetext() {
        return messagetext;
    }

    @Override
    public void setMessagetext(String messagetext) {
        this.messagetext = messagetext;
    }

    @Override
    public Double getLatitude() {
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
    public Long getDate_time_milli() {
        return date_time_milli;
    }

    @Override
    public void setDate_time_milli(Long date_time_milli) {
        this.date_time_milli = date_time_milli;
    }

    @Override
    public String getUname() {
        return uname;
    }

    /**
     * The last setter; like the others, it overrides a BaseLocation member and stores the argument
     * as given.
     */
    @Override
    public void setUname(String uname) {
        this.uname = uname;
    }

}
