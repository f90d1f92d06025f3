/*
 * Hands template create, save, delete and list calls unchanged to DatabaseManager.getInstance(),
 * returning its results and holding no state.
 */
package uk.co.pelvafen.p1db2.bo;

import java.util.List;

import uk.co.pelvafen.p1db2.dao.TemplateDB;
import uk.co.pelvafen.p1db2.manager.DatabaseManager;

public class TemplateBO {

	public TemplateDB createTemplate(TemplateDB template) {
		return DatabaseManager.getInstance().insertTemplate(template);
	}

	public long saveTemplate(TemplateDB template) {
		return DatabaseManager.getInstance().insertOrUpdateTemplate(template);
	}

	public void deleteTemplate(TemplateDB template) {
		DatabaseManager.getInstance().deleteTemplate(template);
	}

	public void deleteTemplates() {
		DatabaseManager.getInstance().deleteTemplates();

	}

	/**
	 * Makes the same insertOrUpdateTemplate call as saveTemplate but returns nothing, so the long
	 * result is not available to the caller.
	 */
	public void save(TemplateDB template) {
		DatabaseManager.getInstance().insertOrUpdateTemplate(template);

	}

	public List<TemplateDB> findAll() {
		return DatabaseManager.getInstance().findAllTemplates();
	}

}
