/*
 * Carries a start index, batch size and group ID plus the AccountRequest making the call.
 * AccountRequest is also Serializable, so the record can travel with the request.
 */
package uk.co.pelvafen.entity.account;

import java.io.Serializable;

public class GetDataRequest implements Serializable {

    private int startIndex;
    private int bartchSize;
    private int groupID;
    private AccountRequest mAccountRecord;

    /**
     * Using -1 for each int keeps an unset value apart from a real 0 start index or group ID. The
     * account record starts null until setAccountRecord is called.
     */
    public GetDataRequest() {
        this.startIndex = -1;
        this.bartchSize = -1;
        this.groupID = -1;
        this.mAccountRecord = null;
    }

    public int getStartIndex() {

        return startIndex;

    }

    public void setStartIndex(int startIndex) {

        this.startIndex = startIndex;

    }

    public int getBartchSize() {

        return bartchSize;

    }

    public void setBartchSize(int bartchSize) {

        this.bartchSize = bartchSize;

    }

    public int getGroupID() {

        return groupID;

    }

    public void setGroupID(int groupID) {

        this.groupID = groupID;

    }

    public void setAccountRecord(AccountRequest accountRecord) {

        this.mAccountRecord = accountRecord;

    }

    public AccountRequest getAccountRecord() {

        return mAccountRecord;

    }

}
