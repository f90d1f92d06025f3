/*
 * Stateless facade that creates filter conditions and clears them all through the DatabaseManager
 * singleton.
 */
package uk.co.pelvafen.p1db2.bo;

import uk.co.pelvafen.p1db2.dao.FilterConditionDB;
import uk.co.pelvafen.p1db2.manager.DatabaseManager;

public class FilterConditionBO {

	
	public FilterConditionDB create (FilterConditionDB filterConditionDB){
		return DatabaseManager.getInstance().createFilterCondition(filterConditionDB);
	}
	
	public void deleteFiltersConditions() {
		DatabaseManager.getInstance().deleteFiltersConditions();
	}
	
}
