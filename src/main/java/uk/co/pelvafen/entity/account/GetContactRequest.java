/*
 * Extends the paging request with a remote row ID and two query holders: a map from string to a
 * nested string map, and a list of strings. remoteRowID defaults to 0, and both collections stay
 * null until they are set.
 */
package uk.co.pelvafen.entity.account;

import java.util.List;
import java.util.Map;

public class GetContactRequest extends GetDataRequest {

    private int remoteRowID;
    private Map<String, Map<String, String>> queryMap;
    private List<String> listMap;

    public GetContactRequest() {
    }

    public int getRemoteRowID() {
        return remoteRowID;
    }

    public void setRemoteRowID(int remoteRowID) {
        this.remoteRowID = remoteRowID;
    }

    public Map<String, Map<String, String>> getQueryMap() {
        return queryMap;
    }

    public void setQueryMap(Map<String, Map<String, String>> queryMap) {
        this.queryMap = queryMap;
    }

    public List<String> getListMap() {
        return listMap;
    }

    public void setListMap(List<String> listMap) {
        this.listMap = listMap;
    }
}
