package uk.co.pelvafen.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import uk.co.pelvafen.gson.filters.FilterCondition;

public class Filter {

    /**
     * The account to which this filter belongs.
     */
    @Expose
    @SerializedName("accountOwner")
    private String accountOwner;

    /**
     * The alternate 1 status of this filter.
     */
    @Expose
    @SerializedName("alternate1Enabled")
    private String alternate1Enabled;
    /**
     * The alternate 2 status of this filter.
     */
    @Expose
    @SerializedName("alternate2Enabled")
    private String alternate2Enabled;
    /**
     * The list of conditions of this filter.
     */
    @Expose
    @SerializedName("contactFilterConditions")
    private List<FilterCondition> contactFilterConditions;
    /**
     * This will indicate if this Filter is Email Enabled.
     */
    @Expose
    @SerializedName("emailEnabled")
    private String emailEnabled;
    /**
     * The address book ID of this Filter object.
     */
    @Expose
    @SerializedName("filterAddressBookID")
    private String filterAddressBookID;
    /**
     * The alias of this filter object.
     */
    @Expose
    @SerializedName("filterAlias")
    private String filterAlias;
    /**
     * The ID of this filter object.
     */
    @Expose
    @SerializedName("filterID")
    private String filterID;
    /**
     * This will indicate whether this Filter is IM enabled.
     */
    @Expose
    @SerializedName("imEnabled")
    private String imEnabled;
    /**
     * Pager enabled flag, kept as a String like the other enabled fields.
     */
    @Expose
    @SerializedName("pagerEnabled")
    private String pagerEnabled;
    /**
     * Smart Device enabled flag, kept as a String like the other enabled fields.
     */
    @Expose
    @SerializedName("smartEnabled")
    private String smartEnabled;
    /**
     * SMS enabled flag, kept as a String like the other enabled fields.
     */
    @Expose
    @SerializedName("smsEnabled")
    private String smsEnabled;

    /**
     * Gets the ID of the filter object.
     *
     * @return The ID of the filter object.
     */
    public String getFilterID() {
        return filterID;
    }

    /**
     * Sets the ID of the filter object.
     *
     * @param filterID The ID of the filter object.
     */
    public void setFilterID(String filterID) {
        this.filterID = filterID;
    }

    /**
     * Gets the account to which this filter object belongs.
     *
     * @return The account to which this filter object belongs.
     */
    public String getAccountOwner() {
        return accountOwner;
    }

    /**
     * Sets the account to which this filter object belongs.
     *
     * @param accountOwner The account to which this filter object belongs.
     */
    public void setAccountOwner(String accountOwner) {
        this.accountOwner = accountOwner;
    }

    /**
     * Gets the ID of the address book of this filter object.
     *
     * @return The ID of the address book of this filter object.
     */
    public String getFilterAddressBookID() {
        return filterAddressBookID;
    }

    /**
     * Sets the ID of the address book of this filter object.
     *
     * @param filterAddressBookID The ID of the address book of this filter
     *                            object.
     */
    public void setFilterAddressBookID(String filterAddressBookID) {
        this.filterAddressBookID = filterAddressBookID;
    }

    /**
     * Gets the alias of this filter object.
     *
     * @return The alias of this filter object.
     */
    public String getFilterAlias() {
        return filterAlias;
    }

    /**
     * Sets the alias of this filter object.
     *
     * @param filterAlias The alias of this filter object.
     */
    public void setFilterAlias(String filterAlias) {
        this.filterAlias = filterAlias;
    }

    /**
     * Gets whether this filter is email enabled.
     *
     * @return This filter's email enabled status.
     */
    public String getEmailEnabled() {
        return emailEnabled;
    }

    /**
     * Sets whether this filter is email enabled.
     *
     * @param emailEnabled This filter's email enabled status.
     */
    public void setEmailEnabled(String emailEnabled) {
        this.emailEnabled = emailEnabled;
    }

    /**
     * Gets whether this filter is IM enabled.
     *
     * @return This filter's IM enabled status.
     */
    public String getImEnabled() {
        return imEnabled;
    }

    /**
     * Sets whether this filter is IM enabled.
     *
     * @param imEnabled This filter's IM enabled status.
     */
    public void setImEnabled(String imEnabled) {
        this.imEnabled = imEnabled;
    }

    /**
     * Gets whether this filter is pager enabled.
     *
     * @return This filter's pager enabled status.
     */
    public String getPagerEnabled() {
        return pagerEnabled;
    }

    /**
     * Sets whether this filter is pager enabled.
     *
     * @param pagerEnabled This filter's pager enabled status.
     */
    public void setPagerEnabled(String pagerEnabled) {
        this.pagerEnabled = pagerEnabled;
    }

    /**
     * Gets whether this filter is Smart Device enabled.
     *
     * @return This filter's Smart Device enabled status.
     */
    public String getSmartEnabled() {
        return smartEnabled;
    }

    /**
     * Sets whether this filter is Smart Device enabled.
     *
     * @param smartEnabled This filter's Smart Device enabled status.
     */
    public void setSmartEnabled(String smartEnabled) {
        this.smartEnabled = smartEnabled;
    }

    /**
     * Gets whether this filter is SMS enabled.
     *
     * @return This filter's SMS enabled status.
     */
    public String getSmsEnabled() {
        return smsEnabled;
    }

    /**
     * Sets whether this filter is SMS enabled.
     *
     * @param smsEnabled This filter's SMS enabled status.
     */
    public void setSmsEnabled(String smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    /**
     * Alternate 1 enabled status as the String received. No parsing or validation happens here.
     */
    public String getAlternate1Enabled() {
        return alternate1Enabled;
    }

    /**
     * Stores the value as given. Null is accepted and simply leaves the status unset.
     */
    public void setAlternate1Enabled(String alternate1Enabled) {
        this.alternate1Enabled = alternate1Enabled;
    }

    /**
     * Alternate 2 enabled status, handled the same way as alternate 1.
     */
    public String getAlternate2Enabled() {
        return alternate2Enabled;
    }

    /**
     * Stores the value as given. Null is accepted.
     */
    public void setAlternate2Enabled(String alternate2Enabled) {
        this.alternate2Enabled = alternate2Enabled;
    }

    /**
     * Returns the list reference held, or null if none was set or received. Changes made through
     * it alter this filter.
     */
    public List<FilterCondition> getContactFilterConditions() {
        return contactFilterConditions;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes by the caller show
     * up in this filter.
     */
    public void setContactFilterConditions(List<FilterCondition> contactFilterConditions) {
        this.contactFilterConditions = contactFilterConditions;
    }

}
