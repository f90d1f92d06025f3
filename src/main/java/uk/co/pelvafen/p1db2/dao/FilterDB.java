/*
 * Holds one FILTER_DB row in boxed fields, filled through the eight-argument constructor or the
 * setters and read through getters that override BaseFilter, so code typed against BaseFilter sees
 * these values.
 */
package uk.co.pelvafen.p1db2.dao;

import uk.co.pelvafen.entity.BaseFilter;

/**
 * One recipient filter row of FILTER_DB. Serializable through BaseFilter.
 */
public class FilterDB extends BaseFilter {

    private Long id;
    private String uname;
    /**
     * Long rather than long, so a filter may have no address book id; FilterDBDao stores a null
     * here as SQL NULL.
     */
    private Long address_book_id;
    /**
     * smart, sms, pager and im are boxed, so each may be null; unboxing a null one into an int
     * throws NullPointerException.
     */
    private Integer smart;
    private Integer sms;
    private Integer pager;
    private Integer im;
    private String alias;

    /**
     * The no-argument constructor leaves every field null.
     */
    public FilterDB() {
    }

    /**
     * Sets only the id, which may be null. All other fields stay null.
     */
    public FilterDB(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order of FilterDBDao, which is the order readEntity passes them in.
     */
    public FilterDB(Long id, String uname, Long address_book_id, Integer smart, Integer sms, Integer pager, Integer im, String alias) {
        // Each argument is stored as given, with no checks; swapping two of the four Integer
        // arguments still compiles, so their order must match the parameter list.
        this.id = id;
        this.uname = uname;
        this.address_book_id = address_book_id;
        this.smart = smart;
        this.sms = sms;
        this.pager = pager;
        this.im = im;
        this.alias = alias;
    }

    /**
     * Null until an insert sets it or setId is called; FilterDBDao.hasKey returns false while it
     * is null.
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
    public String getUname() {
        return uname;
    }

    @Override
    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public Long getAddress_book_id() {
        return address_book_id;
    }

    @Override
    public void setAddress_book_id(Long address_book_id) {
        this.address_book_id = address_book_id;
    }

    @Override
    public Integer getSmart() {
        return smart;
    }

    @Override
    public void setSmart(Integer smart) {
        this.smart = smart;
    }

    @Override
    public Integer getSms() {
        return sms;
    }

    @Override
    public void setSms(Integer sms) {
        this.sms = sms;
    }

    @Override
    public Integer getPager() {
        return pager;
    }

    @Override
    public void setPager(Integer pager) {
        this.pager = pager;
    }

    @Override
    public Integer getIm() {
        return im;
    }

    @Override
    public void setIm(Integer im) {
        this.im = im;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }

}
