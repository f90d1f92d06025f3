/*
 * Abstract message-history record: subclasses supply storage for the message fields, addresses,
 * timing, position and read or acknowledged flags. This class turns the Integer read and acked
 * values into booleans, and parses the reply_options string into an ordered map of reply choices
 * keyed by index.
 */
package uk.co.pelvafen.entity;

import android.util.Log;

import java.util.StringTokenizer;
import java.util.TreeMap;

public abstract class BaseHistory {

	public abstract Long getId();

	public abstract Integer getUnique_remote_id();

	public abstract Long getDate_time_milli();

	public abstract String getUname();

	public abstract String getMessagetext();

	public abstract String getSubject();

	public abstract Integer getStatus();

	public abstract Integer getType_id();

	public abstract Integer getLocale();

	public abstract Integer getDisplay_name_resolved();

	public abstract String getDisplay_name();

	public abstract String getRemote_address();

	public abstract String getRemote_address_name();

	public abstract String getRemote_address_type();

	public abstract String getLocal_address();

	public abstract String getStatusdescription();

	public abstract Long getCreated_time_milli();

	public abstract Integer getDirection();

	public abstract Long getTransactionid();

	public abstract Integer getPart();

	public abstract Integer getRemote_id();

	public abstract Double getLatitude();

	public abstract Double getLongitude();

	public abstract String getReply_options();

	public abstract Integer getRead();

	public abstract Integer getAcked();

	public abstract void setId(Long id);

	public abstract void setUnique_remote_id(Integer unique_remote_id);

	public abstract void setDate_time_milli(Long date_time_milli);

	public abstract void setUname(String uname);

	public abstract void setMessagetext(String translatedstring);

	public abstract void setSubject(String subject);

	public abstract void setStatus(Integer status);

	public abstract void setType_id(Integer type_id);

	public abstract void setLocale(Integer locale);

	public abstract void setDisplay_name_resolved(Integer display_name_resolved);

	public abstract void setDisplay_name(String display_name);

	public abstract void setRemote_address(String remote_address);

	public abstract void setRemote_address_name(String remote_address_name);

	public abstract void setRemote_address_type(String remote_sms_address);

	public abstract void setLocal_address(String local_address);

	public abstract void setStatusdescription(String statusdescription);

	public abstract void setCreated_time_milli(Long created_time_milli);

	public abstract void setDirection(Integer direction);

	public abstract void setTransactionid(Long transactionid);

	public abstract void setPart(Integer part);

	public abstract void setRemote_id(Integer remote_id);

	public abstract void setLatitude(Double latitude);

	public abstract void setLongitude(Double longitude);

	public abstract void setReply_options(String reply_options);

	public abstract void setRead(Integer read);

	public abstract void setAcked(Integer acked);

	/**
	 * A null read value is treated as unread and written back as 0, so later reads see a stored
	 * value.
	 */
	@SuppressWarnings("boxing")
	public boolean isRead() {
		if (getRead() == null) {
			setRead(0);
			return false;
		}
		return (getRead() == 1);
	}

	public void setRead(boolean read) {
		if (read) {
			setRead(1);
		} else {
			setRead(0);
		}
	}

	/**
	 * Unlike isRead, a null acked value gives false without storing anything.
	 */
	@SuppressWarnings("boxing")
	public boolean isReplied() {
		if (getAcked() == null) {
			return false;
		} else {
			return (getAcked() == 1);
		}
	}

	public void setReplied(boolean replied) {
		if (replied) {
			setAcked(1);
		} else {
			setAcked(0);
		}
	}

	/**
	 * Returns replies sorted by index, null when there are no options, or null when parsing fails.
	 * "Yes:1;No:2" is indexed because its first option holds a colon, giving {1=Yes, 2=No}.
	 * "Yes;No" has no colon, so indexes follow map size, giving {0=Yes, 1=No}.
	 */
	public TreeMap<Integer, String> processReplyOptions() {
		try {
			TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>();
			String options = getReply_options();
			// Returning here skips tokenising a null string; the empty map created above is
			// discarded.
			if (getReply_options() == null)
				return null;

			final String START_TOKEN = ";";
			final String SPLIT_TOKEN = ":";
			StringTokenizer st = new StringTokenizer(options, START_TOKEN);
			boolean hasIndexes = false;
			boolean first = false;
			while (st.hasMoreElements()) {
				String option = st.nextToken();
				// the first option decides whether options carry explicit "text:index" pairs
				if (!first) {
					if (option.indexOf(SPLIT_TOKEN) != -1) {
						hasIndexes = true;
					}
					first = true;
				}
				// In the plain form the next index is the current map size, so skipped blank
				// options leave no gaps in the numbering.
				int index = treeMap.size();
				String description = null;
				if (hasIndexes) {
					// Once the indexed form is chosen, an option without a colon or with a
					// non-numeric index throws, and the catch below turns the whole result into
					// null.
					StringTokenizer st2 = new StringTokenizer(option, SPLIT_TOKEN);
					while (st2.hasMoreElements()) {
						description = st2.nextToken().trim();
						index = Integer.parseInt(st2.nextToken());
					}
				} else {
					description = option.trim();
				}

				if (description != null && description.trim().length() > 0) {
					// A repeated index replaces the earlier description, since TreeMap keeps one
					// value per key.
					treeMap.put(index, description);
				}
			}
			return treeMap;
		} catch (Exception e) {
			Log.e("PageOne", "Exception #", e);
			return null;
		}

	}
}
