package uk.co.pelvafen.entity.account;

import java.io.Serializable;

public class AccountRequest extends Account implements Serializable {

    private String password;
    private String deviceAddressID;
    private String registrationID;

    /**
     * The device and registration IDs start as empty strings, not null, so their getters return ""
     * until they are set.
     */
    public AccountRequest(String username, String password) {
        this.setPassword(password);
        this.setUsername(username);
        this.deviceAddressID = "";
        this.registrationID = "";
    }

    /**
     * Leaves username and password null. The device IDs start as "", as in the other constructor.
     */
    public AccountRequest() {
        this.deviceAddressID = "";
        this.registrationID = "";
    }

    /**
     * Gets the password of this account object.
     *
     * @return The password of this account object.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password of this account object.
     *
     * @param password The password of this account object.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Gets the device address ID of the device that represents this account
     * object.
     *
     * @return The device address ID of the device that represents this
     * account object.
     */
    public String getDeviceAddressID() {
        return deviceAddressID;
    }

    /**
     * Sets the device address ID of the device that represents this account
     * object.
     *
     * @param deviceAddressID The device address ID of the device that
     *                        represents this account object.
     */
    public void setDeviceAddressID(String deviceAddressID) {
        this.deviceAddressID = deviceAddressID;
    }

    /**
     * Gets the registration ID of the device that is represented by this
     * account object.
     *
     * @return The registration ID of the device that is represented by this
     * account object.
     */
    public String getRegistrationID() {
        return registrationID;
    }

    /**
     * Sets the registration ID of the device that is represented by this
     * account object.
     *
     * @param registrationID The registration ID of the device that is
     *                       represented by this account object.
     */
    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }


}
