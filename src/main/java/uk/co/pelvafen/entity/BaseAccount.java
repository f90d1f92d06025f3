/*
 * Abstract serializable account record: subclasses supply storage for identity, credentials,
 * permission flags and sync timestamps. This class adds boolean views of the Integer flags, a
 * conversion to an AccountRequest, and a primitive-long wrapper around the lone-worker scheduled
 * time.
 */
package uk.co.pelvafen.entity;

import java.io.Serializable;

import uk.co.pelvafen.entity.account.AccountRequest;

public abstract class BaseAccount implements Serializable {

	public abstract Long getId();

	public abstract void setId(Long id);

	public abstract String getUname();

	public abstract String getSite();

	public abstract String getService();

	public abstract String getPwd();

	public abstract Integer getLocate();

	public abstract Integer getSos();

	public abstract Integer getResponder();

	public abstract Long getService_id();

	public abstract Integer getDevice_location_shared();

	public abstract Integer getAdmin();

	public abstract Integer getLone_worker();

	public abstract void setUname(String uname);

	public abstract void setService(String service);

	public abstract void setSite(String site);

	public abstract void setLocate(Integer locate);

	public abstract void setSos(Integer sos);

	public abstract void setResponder(Integer responder);

	public abstract void setPwd(String pwd);

	public abstract void setService_id(Long service_id);

	public abstract void setDevice_location_shared(Integer device_location_shared);

	public abstract void setAdmin(Integer admin);

	public abstract void setLone_worker(Integer lone_worker);

	public abstract Long getMessage_synched_at();

	public abstract void setMessage_synched_at(Long message_synched_at);

	public abstract Long getContact_synched_at();

	public abstract void setContact_synched_at(Long contact_synched_at);

	public abstract Long getTemplate_synched_at();

	public abstract void setTemplate_synched_at(Long template_synched_at);

	public abstract Long getMessage_last_sync_row_id();

	public abstract void setMessage_last_sync_row_id(Long message_last_sync_row_id);

	public abstract Long getLogin_completed_at();

	public abstract void setLogin_completed_at(Long login_completed_at);

	/**
	 * Each is*Enabled method is true only when its stored flag equals 1; 0 or any other number
	 * gives false. Unboxing means a null flag throws NullPointerException rather than returning
	 * false.
	 */
	@SuppressWarnings("boxing")
	public boolean isLoneWorkderEnabled() {
		return (getLone_worker() == 1);
	}

	@SuppressWarnings("boxing")
	public boolean isLocateEnabled() {
		return (getLocate() == 1);
	}

	@SuppressWarnings("boxing")
	public boolean isAdminEnabled() {
		return (getAdmin() == 1);
	}

	@SuppressWarnings("boxing")
	public boolean isSosEnabled() {
		return (getSos() == 1);
	}

	@SuppressWarnings("boxing")
	public boolean isResponderEnabled() {
		return (getResponder() == 1);
	}

	@SuppressWarnings("boxing")
	public boolean isLocationSharingEnabled() {
		return (getDevice_location_shared() == 1);
	}

	/**
	 * Copies only the user name and password into a new request; a null account gives a null
	 * request instead of an empty one.
	 */
	public static AccountRequest parseAccountDBtoAccountRequest(BaseAccount accountDB) {
		AccountRequest accountRequest = null;
		if (accountDB != null) {
			accountRequest = new AccountRequest();
			accountRequest.setUsername(accountDB.getUname());
			accountRequest.setPassword(accountDB.getPwd());
		}
		return accountRequest;
	}

	public abstract Long getLwScheduledTime();

	public abstract void setLwScheduledTime(Long lwScheduledTime);

	/**
	 * Unboxes the stored Long, so a null scheduled time throws NullPointerException here.
	 */
	public long getLoneWorkNextScheduled() {
		return getLwScheduledTime();
	}

	public void setLoneWorkNextScheduled(long time) {
		setLwScheduledTime(time);
	}
}
