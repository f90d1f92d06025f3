/*
 * Process-wide registry built lazily on first use, with the application instance as its context.
 * It holds one lazily created instance of each business object, so every caller shares the same
 * AccountBO and its cached account. Getters create a missing instance on demand, and setters
 * replace the instance.
 */
package uk.co.pelvafen.p1db2.bo;

import android.content.Context;

import uk.co.pelvafen.app.P1BaseApplication;

public class DatabaseBO {

	private Context _context = null;

	/**
	 * The first call builds the registry from P1BaseApplication.getInstance(); every later call
	 * returns that same object.
	 */
	public static DatabaseBO getInstance() {

		if (databaseBO == null) {
			databaseBO = new DatabaseBO(P1BaseApplication.getInstance());
		}
		return databaseBO;
	}

	private static DatabaseBO databaseBO = null;

	private DatabaseBO(Context context) {
		_context = context;
	}

	private GroupBO groupBO = null;
	private FilterBO filterBO = null;
	private FilterConditionBO filterConditionBO = null;
	private AccountBO accountBO = null;
	private ContactBO contactBO = null;
    private HistoryBO historyBO = null;
	private TemplateBO templatoBO = null;
    private SmartDeviceBO smartDeviceBO = null;
	private LocationBO locationBO = null;



	public GroupBO getGroupBO() {
		if (groupBO == null) {
			groupBO = new GroupBO();
		}
		return groupBO;
	}

	public void setGroupBO(GroupBO groupBO) {
		// Passing null installs a new GroupBO, so the field is never null after this call.
		// setFilterConditionBO and setTemplatoBO behave the same way.
		if (groupBO == null) {
			groupBO = new GroupBO();
		}
		this.groupBO = groupBO;
	}

	public FilterBO getFilterBO() {
		if (filterBO == null) {
			filterBO = new FilterBO();
		}
		return filterBO;
	}

	/**
	 * Null is accepted here, and the next getFilterBO call then creates a fresh instance.
	 * setAccountBO, setHistoryBO, setContactBO, setSmartDeviceBO and setLocationBO behave the same
	 * way.
	 */
	public void setFilterBO(FilterBO filterBO) {
		this.filterBO = filterBO;
	}

	public FilterConditionBO getFilterConditionBO() {
		if (filterConditionBO == null) {
			filterConditionBO = new FilterConditionBO();
		}
		return filterConditionBO;
	}

	public void setFilterConditionBO(FilterConditionBO filterConditionBO) {
		if (filterConditionBO == null) {
			this.filterConditionBO = new FilterConditionBO();
		}else {
			this.filterConditionBO = filterConditionBO;
		}
	}

	public AccountBO getAccountBO() {
		if(accountBO == null){
			accountBO = new AccountBO();
		}
		return accountBO;
	}

	public void setAccountBO(AccountBO accountBO) {
		this.accountBO = accountBO;
	}

	public Context get_context() {
		return _context;
	}

	/**
	 * Changes only what get_context returns; none of the business objects here are given the
	 * context.
	 */
	public void set_context(Context _context) {
		this._context = _context;
	}

	public ContactBO getContactBO() {
		if(contactBO == null){
			contactBO = new ContactBO();
		}
		return contactBO;
	}
    
    public HistoryBO getHistoryBO() {
		if(historyBO == null){
			historyBO = new HistoryBO();
		}
		return historyBO;
	}

    public void setHistoryBO(HistoryBO hBO) {
        this.historyBO = hBO;
    }

	public void setContactBO(ContactBO _contactBO) {
		contactBO = _contactBO;
	}

	public TemplateBO getTemplatoBO() {
		if(templatoBO == null){
			templatoBO = new TemplateBO();
		}
		return templatoBO;
	}

	public void setTemplatoBO(TemplateBO templatoBO) {
		if (templatoBO == null) {
			this.templatoBO = new TemplateBO();
		}else{
			this.templatoBO = templatoBO;
		}
	}

    public SmartDeviceBO getSmartDeviceBO() {
        if(smartDeviceBO == null){
            smartDeviceBO = new SmartDeviceBO();
        }
        return smartDeviceBO;
    }

    public void setSmartDeviceBO(SmartDeviceBO smartDeviceBO) {
        this.smartDeviceBO = smartDeviceBO;
    }

	public LocationBO getLocationBO() {
		if(locationBO == null){
			locationBO = new LocationBO();
		}
		return locationBO;
	}

	public void setLocationBO(LocationBO locationBO) {
		this.locationBO = locationBO;
	}

}
