package uk.co.pelvafen.p1db2.dao;

import uk.co.pelvafen.entity.BaseGroup;

/**
 * One contact group row of GROUP_DB. Serializable through BaseGroup; the field is spelled
 * "descripcion", as in BaseGroup.
 */
public class GroupDB extends BaseGroup {

    private Long id;
    private String uname;
    private String descripcion;
    private String address;
    private Integer dbgroup;

    /**
     * The no-argument constructor leaves every field null.
     */
    public GroupDB() {
    }

    /**
     * Sets only the id, which may be null. All other fields stay null.
     */
    public GroupDB(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order of GroupDBDao, which is the order readEntity passes them in.
     */
    public GroupDB(Long id, String uname, String descripcion, String address, Integer dbgroup) {
        this.id = id;
        this.uname = uname;
        this.descripcion = descripcion;
        this.address = address;
        this.dbgroup = dbgroup;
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
    public String getUname() {
        return uname;
    }

    @Override
    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public String getDescripcion() {
        return descripcion;
    }

    @Override
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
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
    public Integer getDbgroup() {
        return dbgroup;
    }

    @Override
    public void setDbgroup(Integer dbgroup) {
        this.dbgroup = dbgroup;
    }

}
