/*
 * Declares abstract accessors for a stored text template (ID, uname, date_time_milli, description
 * and message); a subclass supplies the fields behind each getter and setter pair.
 */
package uk.co.pelvafen.entity;

public abstract class BaseTemplate {

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract String getUname();

    public abstract void setUname(String uname);

    public abstract Long getDate_time_milli();

    public abstract void setDate_time_milli(Long date_time_milli);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract String getMessage();

    public abstract void setMessage(String message);

}
