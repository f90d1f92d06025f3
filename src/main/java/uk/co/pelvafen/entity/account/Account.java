package uk.co.pelvafen.entity.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import uk.co.pelvafen.entity.Status;

public class Account implements Serializable {
    /**
     * The account ID of this account object.
     */
    @Expose
    @SerializedName("accountID")
    private String accountID;
    /**
     * The status of this account object.
     */
    @Expose
    @SerializedName("status")
    private Status status;
    /**
     * The username of this account object.
     */
    @Expose
    @SerializedName("username")
    private String username;
    /**
     * Indicates whether or not this account requires a new password.
     */
    @Expose
    @SerializedName("requiresNewPwd")
    private int requiresNewPwd = 0;

    /**
     * Gets the account ID of this account object.
     *
     * @return The account ID of this account object.
     */
    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    /**
     * Gets the username of this account object.
     *
     * @return The username of this account object.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Indicates whether or not this account requires a new password.
     *
     * @return Whether a new password is required.
     */
    public int getRequiresNewPwd() {
        return requiresNewPwd;
    }

    /**
     * Defaults to 0. Gson builds this class through its no-arg constructor, so the initializer
     * runs and 0 remains when the JSON lacks requiresNewPwd.
     */
    public void setRequiresNewPwd(int requiresNewPwd) {
        this.requiresNewPwd = requiresNewPwd;
    }

    /**
     * Gets the status of this account.
     *
     * @return <code>Status</code> object of this account object.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Stores the Status reference as given. Null is accepted.
     */
    public void setStatus(Status status) {
        this.status = status;
    }
}
