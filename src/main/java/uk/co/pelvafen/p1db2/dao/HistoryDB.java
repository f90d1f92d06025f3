/*
 * Holds one message history record as twenty-six boxed fields, set through the full constructor or
 * the setters and read through getters that override BaseHistory, so code typed against
 * BaseHistory reads these values. No field is primitive, so any value, including the id, may be
 * null, and null means "not set". Implementing Serializable here lets a whole record be written
 * and rebuilt with Java serialization.
 */
package uk.co.pelvafen.p1db2.dao;

import java.io.Serializable;

import uk.co.pelvafen.entity.BaseHistory;

/**
 * One message history row of HISTORY_DB. BaseHistory is not Serializable, so this class adds it:
 * a HistoryDB travels as an Intent extra to DbProviderServiceAsyn.
 */
public class HistoryDB extends BaseHistory implements Serializable {

    /**
     * Null until the record is stored or setId is called; every other field is likewise null after
     * the no-argument constructor.
     */
    private Long id;
    /**
     * Integer fields hold values up to Integer.MAX_VALUE; the three Long fields below are the ones
     * that can hold larger numbers.
     */
    private Integer unique_remote_id;
    private Integer remote_id;
    private Integer direction;
    private Integer type_id;
    private Integer locale;
    private String local_address;
    private String remote_address;
    private String remote_address_type;
    private String remote_address_name;
    private String display_name;
    /**
     * Long rather than Integer, so a transaction id above Integer.MAX_VALUE fits.
     */
    private Long transactionid;
    private Integer part;
    private String messagetext;
    private String reply_options;
    private String subject;
    private Integer read;
    private Integer display_name_resolved;
    private Integer acked;
    /**
     * latitude and longitude are separate boxed Doubles, so one can be null while the other is
     * set.
     */
    private Double latitude;
    private Double longitude;
    private Integer status;
    private String statusdescription;
    /**
     * date_time_milli and created_time_milli are Long, so a millisecond count that exceeds the int
     * range fits.
     */
    private Long date_time_milli;
    private Long created_time_milli;
    private String uname;

    /**
     * The no-argument constructor leaves every field null.
     */
    public HistoryDB() {
    }

    /**
     * Sets only the id, which may be null. All other fields stay null.
     */
    public HistoryDB(Long id) {
        // Because serialization starts at this class, deserializing a HistoryDB runs the
        // no-argument constructor of its nearest non-serializable superclass, then restores the
        // fields declared here.
        this.id = id;
    }

    /**
     * Arguments follow the column order of HistoryDBDao, which is the order readEntity passes them in.
     */
    public HistoryDB(Long id, Integer unique_remote_id, Integer remote_id, Integer direction, Integer type_id, Integer locale, String local_address, String remote_address, String remote_address_type, String remote_address_name, String display_name, Long transactionid, Integer part, String messagetext, String reply_options, String subject, Integer read, Integer display_name_resolved, Integer acked, Double latitude, Double longitude, Integer status, String statusdescription, Long date_time_milli, Long created_time_milli, String uname) {
        // The twenty-six arguments are stored as given, with no checks; many neighbours share a
        // type, such as the Integer run from unique_remote_id to locale, so a swapped pair still
        // compiles and must be caught by matching the parameter order.
        this.id = id;
        this.unique_remote_id = unique_remote_id;
        this.remote_id = remote_id;
        this.direction = direction;
        this.type_id = type_id;
        this.locale = locale;
        this.local_address = local_address;
        this.remote_address = remote_address;
        this.remote_address_type = remote_address_type;
        this.remote_address_name = remote_address_name;
        this.display_name = display_name;
        this.transactionid = transactionid;
        this.part = part;
        this.messagetext = messagetext;
        this.reply_options = reply_options;
        this.subject = subject;
        this.read = read;
        this.display_name_resolved = display_name_resolved;
        this.acked = acked;
        this.latitude = latitude;
        this.longitude = longitude;
        this.status = status;
        this.statusdescription = statusdescription;
        this.date_time_milli = date_time_milli;
        this.created_time_milli = created_time_milli;
        this.uname = uname;
    }

    /**
     * Returns null when no id has been set; unboxing that into a long throws NullPointerException.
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
    public Integer getUnique_remote_id() {
        return unique_remote_id;
    }

    @Override
    public void setUnique_remote_id(Integer unique_remote_id) {
        this.unique_remote_id = unique_remote_id;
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
    public Integer getLocale() {
        return locale;
    }

    @Override
    public void setLocale(Integer locale) {
        this.locale = locale;
    }

    @Override
    public String getLocal_address() {
        return local_address;
    }

    @Override
    public void setLocal_address(String local_address) {
        this.local_address = local_address;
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
    public String getRemote_address_type() {
        return remote_address_type;
    }

    @Override
    public void setRemote_address_type(String remote_address_type) {
        this.remote_address_type = remote_address_type;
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
    public Integer getPart() {
        return part;
    }

    @Override
    public void setPart(Integer part) {
        this.part = part;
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
    public String getReply_options() {
        return reply_options;
    }

    @Override
    public void setReply_options(String reply_options) {
        this.reply_options = reply_options;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * read, display_name_resolved and acked are Integer, so a test such as getRead() == 1 unboxes
     * and throws NullPointerException when the field is null.
     */
    @Override
    public Integer getRead() {
        return read;
    }

    @Override
    public void setRead(Integer read) {
        this.read = read;
    }

    @Override
    public Integer getDisplay_name_resolved() {
        return display_name_resolved;
    }

    @Override
    public void setDisplay_name_resolved(Integer display_name_resolved) {
        this.display_name_resolved = display_name_resolved;
    }

    @Override
    public Integer getAcked() {
        return acked;
    }

    @Override
    public void setAcked(Integer acked) {
        this.acked = acked;
    }

    /**
     * Null when no position was set, not 0.0, so callers must check before unboxing to double.
     */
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
    public Integer getStatus() {
        return status;
    }

    @Override
    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public String getStatusdescription() {
        return statusdescription;
    }

    @Override
    public void setStatusdescription(String statusdescription) {
        this.statusdescription = statusdescription;
    }

    /**
     * Null when unset; unboxing it into a long throws NullPointerException, so check before doing
     * arithmetic on it.
     */
    @Override
    public Long getDate_time_milli() {
        return date_time_milli;
    }

    @Override
    public void setDate_time_milli(Long date_time_milli) {
        this.date_time_milli = date_time_milli;
    }

    @Override
    public Long getCreated_time_milli() {
        return created_time_milli;
    }

    @Override
    public void setCreated_time_milli(Long created_time_milli) {
        this.created_time_milli = created_time_milli;
    }

    /**
     * The uname field is declared last here, which is also its position as the last constructor
     * argument.
     */
    @Override
    public String getUname() {
        return uname;
    }

    /**
     * Stores the reference as given; null is accepted, and the getter then returns null.
     */
    @Override
    public void setUname(String uname) {
        this.uname = uname;
    }

}
