package uk.co.pelvafen.entity.account;

import java.io.Serializable;

/**
 * An account request (username and current password) plus the new password. Serializable
 * because it travels as the "Request" extra to RestProviderService.
 */
public class ChangePasswordRequest extends AccountRequest implements Serializable {

    private String newPassword;

    /**
     * Leaves username, password and new password null.
     */
    public ChangePasswordRequest() {
        super();
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
