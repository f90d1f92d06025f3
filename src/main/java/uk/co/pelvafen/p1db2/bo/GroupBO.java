/*
 * Forwards each group operation (create, load all, save, delete one or all, sync) unchanged to the
 * object returned by DatabaseManager.getInstance(), keeping no state of its own, so results and
 * failures are those of that manager.
 */
package uk.co.pelvafen.p1db2.bo;

import java.util.List;

import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.manager.DatabaseManager;

public class GroupBO {

	public GroupDB create(GroupDB group) {
		return DatabaseManager.getInstance().createGroup(group);
	}

	public List<GroupDB> loadAll() {
		return DatabaseManager.getInstance().loadAllGroups();
	}
	
	public long save(GroupDB group) {
		return DatabaseManager.getInstance().insertOrUpdateGroup(group);
	}

	public void delete(GroupDB group) {
		DatabaseManager.getInstance().deleteGroup(group);
	}

	public void synGroup(GroupDB group) {
		DatabaseManager.getInstance().synGroup(group);
	}

	public void deleteGroups() {
		DatabaseManager.getInstance().deleteGroups();
		
	}

}
