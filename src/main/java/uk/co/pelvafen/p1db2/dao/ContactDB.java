/*
 * Holds one contact's details as plain fields with getters and setters, and is serializable so
 * instances can be passed whole. It extends BaseContact and overrides most of its accessors with
 * these fields. The avatar and the three selection values have accessors only on this class, so
 * code that holds a BaseContact reference cannot reach them. Nothing here validates or converts
 * values: each setter stores its argument as given, null included.
 */
package uk.co.pelvafen.p1db2.dao;

import java.io.Serializable;

import uk.co.pelvafen.entity.BaseContact;

/**
 * Every field declared here is a String or a boxed numeric type, all of which are themselves
 * Serializable.
 */
public class ContactDB extends BaseContact implements Serializable {

    /**
     * Boxed so that null can stand for an id that has not been assigned; the id-only constructor
     * sets just this field.
     */
    private Long id;
    /**
     * A Byte holds a single boxed value from -128 to 127, or null, not an array of bytes.
     */
    private Byte avatar;
    private Long group_id;
    private String first_name;
    private String last_name;
    private String phone1;
    private String phone2;
    private String phone3;
    private String email;
    private String pager;
    private String im;
    private String smart;
    private String status;
    private String billing_ref;
    private Integer service_type;
    /**
     * Kept as a boxed Long and stored unchanged; no unit conversion happens in this class.
     */
    private Long date_time_milli;
    private Integer primary_selection;
    private Integer secondary_selection;
    private Integer tertiary_selection;
    /**
     * Stored and overridden like the other contact fields; nothing here ties it to any other
     * class.
     */
    private String uname;

    /**
     * Leaves every field null.
     */
    public ContactDB() {
    }

    public ContactDB(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned positionally in field order, so swapping two same-typed arguments,
     * such as phone1 and phone2 or first_name and last_name, compiles but stores the values in the
     * wrong fields.
     */
    public ContactDB(
        Long id,
        Byte avatar,
        Long group_id,
        String first_name,
        String last_name,
        String phone1,
        String phone2,
        String phone3,
        String email,
        String pager,
        String im,
        String smart,
        String status,
        String billing_ref,
        Integer service_type,
        Long date_time_milli,
        Integer primary_selection,
        Integer secondary_selection,
        Integer tertiary_selection,
        String uname
    ) {

        this.id = id;
        this.avatar = avatar;
        this.group_id = group_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.phone3 = phone3;
        this.email = email;
        this.pager = pager;
        this.im = im;
        this.smart = smart;
        this.status = status;
        this.billing_ref = billing_ref;
        this.service_type = service_type;
        this.date_time_milli = date_time_milli;
        this.primary_selection = primary_selection;
        this.secondary_selection = secondary_selection;
        this.tertiary_selection = tertiary_selection;
        this.uname = uname;
    }

    /**
     * This accessor and the other overridden ones simply return or replace the field, without side
     * effects or checks.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Not an override: avatar is declared only on this class.
     */
    public Byte getAvatar() {
        return avatar;
    }

    public void setAvatar(Byte avatar) {
        this.avatar = avatar;
    }

    @Override
    public Long getGroup_id() {
        return group_id;
    }

    @Override
    public void setGroup_id(Long group_id) {
        this.group_id = group_id;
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
    public String getLast_name() {
        return last_name;
    }

    @Override
    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    @Override
    public String getPhone1() {
        return phone1;
    }

    @Override
    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    @Override
    public String getPhone2() {
        return phone2;
    }

    @Override
    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    @Override
    public String getPhone3() {
        return phone3;
    }

    @Override
    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getPager() {
        return pager;
    }

    @Override
    public void setPager(String pager) {
        this.pager = pager;
    }

    @Override
    public String getIm() {
        return im;
    }

    @Override
    public void setIm(String im) {
        this.im = im;
    }

    @Override
    public String getSmart() {
        return smart;
    }

    @Override
    public void setSmart(String smart) {
        this.smart = smart;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getBilling_ref() {
        return billing_ref;
    }

    @Override
    public void setBilling_ref(String billing_ref) {
        this.billing_ref = billing_ref;
    }

    @Override
    public Integer getService_type() {
        return service_type;
    }

    @Override
    public void setService_type(Integer service_type) {
        this.service_type = service_type;
    }

    @Override
    public Long getDate_time_milli() {
        return date_time_milli;
    }

    @Override
    public void setDate_time_milli(Long date_time_milli) {
        this.date_time_milli = date_time_milli;
    }

    /**
     * The three selection accessors are likewise declared only here and store any Integer, null
     * included, with no range check.
     */
    public Integer getPrimary_selection() {
        return primary_selection;
    }

    public void setPrimary_selection(Integer primary_selection) {
        this.primary_selection = primary_selection;
    }

    public Integer getSecondary_selection() {
        return secondary_selection;
    }

    public void setSecondary_selection(Integer secondary_selection) {
        this.secondary_selection = secondary_selection;
    }

    public Integer getTertiary_selection() {
        return tertiary_selection;
    }

    public void setTertiary_selection(Integer tertiary_selection) {
        this.tertiary_selection = tertiary_selection;
    }

    @Override
    public String getUname() {
        return uname;
    }

    /**
     * Accepts null and any string unchanged.
     */
    @Override
    public void setUname(String uname) {
        this.uname = uname;
    }
}
