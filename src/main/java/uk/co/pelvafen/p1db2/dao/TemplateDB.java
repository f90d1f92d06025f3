/*
 * Holds one message template as a plain bean whose accessors override BaseTemplate's, so code
 * written against BaseTemplate reads and writes these fields directly. Each accessor only gets or
 * sets its one field.
 */
package uk.co.pelvafen.p1db2.dao;

import java.io.Serializable;

import uk.co.pelvafen.entity.BaseTemplate;

/**
 * One message template row of TEMPLATE_DB. Serializable because it travels as an Intent extra to
 * DbProviderServiceAsyn.
 */
public class TemplateDB extends BaseTemplate implements Serializable {

    /**
     * Boxed, so a template not yet given an id holds null, as both shorter constructors can leave
     * it.
     */
    private Long id;
    private String description;
    private String message;
    /**
     * Boxed as well, so it may be null; callers that unbox getDate_time_milli must check for null
     * first.
     */
    private Long date_time_milli;
    private String uname;

    public TemplateDB() {
    }

    /**
     * Sets only the id; description, message, time and uname stay null.
     */
    public TemplateDB(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order of TemplateDBDao, which is the order readEntity passes them in.
     */
    public TemplateDB(Long id, String description, String message, Long date_time_milli, String uname) {
        this.id = id;
        this.description = description;
        this.message = message;
        this.date_time_milli = date_time_milli;
        this.uname = uname;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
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

    @Override
    public void setUname(String uname) {
        this.uname = uname;
    }

}
