package uk.co.pelvafen.p1db2.dao;

import uk.co.pelvafen.entity.BaseFilterCondition;

/**
 * One condition of a filter, in FILTER_CONDITION_DB. filterId is a primitive long, as in
 * BaseFilterCondition, so its column is NOT NULL and a new instance holds 0.
 */
public class FilterConditionDB extends BaseFilterCondition {

    private Long id;
    private long filterId;
    private String field;
    private String condition;
    private String value;
    private String order;

    /**
     * The no-argument constructor leaves every field null, except filterId, which is 0.
     */
    public FilterConditionDB() {
    }

    /**
     * Sets only the id, which may be null. The other fields keep their defaults.
     */
    public FilterConditionDB(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order of FilterConditionDBDao, which is the order readEntity passes them in.
     */
    public FilterConditionDB(Long id, long filterId, String field, String condition, String value, String order) {
        this.id = id;
        this.filterId = filterId;
        this.field = field;
        this.condition = condition;
        this.value = value;
        this.order = order;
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
    public long getFilterId() {
        return filterId;
    }

    @Override
    public void setFilterId(long filterId) {
        this.filterId = filterId;
    }

    @Override
    public String getField() {
        return field;
    }

    @Override
    public void setField(String field) {
        this.field = field;
    }

    @Override
    public String getCondition() {
        return condition;
    }

    @Override
    public void setCondition(String condition) {
        this.condition = condition;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getOrder() {
        return order;
    }

    @Override
    public void setOrder(String order) {
        this.order = order;
    }

}
