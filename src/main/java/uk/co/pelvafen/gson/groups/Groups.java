package uk.co.pelvafen.gson.groups;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.entity.Group;
import uk.co.pelvafen.entity.Status;

/**
 * Content of a groups response: the "group" list and the reply "status".
 */
public class Groups
{
	/**
	 * Starts empty so getGroup does not return null when the reply has no "group".
	 */
	@SerializedName("group")
	@Expose
	private List<Group> group = new ArrayList<Group>();

	@SerializedName("status")
	@Expose
	private Status status;

	public List<Group> getGroup() {
		return group;
	}

	public void setGroup(List<Group> group) {
		this.group = group;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

}
