/*
 * Stateless filter facade in which each method forwards to the DatabaseManager singleton and
 * returns its result unchanged.
 */
package uk.co.pelvafen.p1db2.bo;

import java.util.List;

import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.manager.DatabaseManager;

public class FilterBO {

	
	public FilterDB create (FilterDB filterDB){
		return DatabaseManager.getInstance().createFilter(filterDB);
	}

	public List<FilterDB> loadAll() {
		return DatabaseManager.getInstance().loadAllFilters();
	}



	public long save(FilterDB filterDB){
		return DatabaseManager.getInstance().insertOrUpdateFilter(filterDB);
	}

	public void delete(FilterDB filterDB){
		DatabaseManager.getInstance().deleteFilter(filterDB);
	}

	public void synFilter(FilterDB c) {
		DatabaseManager.getInstance().synFilter(c);
	}

	public void deleteFilters() {
		DatabaseManager.getInstance().deleteFilters();
	}
}
