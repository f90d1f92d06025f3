package uk.co.pelvafen.p1utils.util.sectionedlist;

/**
 * One row of a sectioned list: the wrapped object and the title of the section it belongs to
 * (e.g. the first letter of a name).
 */
public class SectionListItem implements Comparable<SectionListItem> {

	public Object item;
	public String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}

	/**
	 * Orders by section (null first). Items of one section are compared only when both are
	 * Comparable of the same class; otherwise they tie, so a stable sort such as
	 * Collections.sort keeps their input order.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compareTo(SectionListItem other) {
		String a = section == null ? "" : section;
		String b = other.section == null ? "" : other.section;
		int c = a.compareTo(b);
		if (c != 0) {
			return c;
		}
		if (item instanceof Comparable && other.item != null && item.getClass() == other.item.getClass()) {
			return ((Comparable) item).compareTo(other.item);
		}
		return 0;
	}

	@Override
	public String toString() {
		return String.valueOf(item);
	}
}
