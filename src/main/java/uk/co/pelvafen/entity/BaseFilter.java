/*
 * Abstract serializable filter record: subclasses supply storage for the filter's name,
 * address-book link, alias and four channel flags held as Integers. This class adds a UI selection
 * flag and boolean views of the channel flags.
 */
package uk.co.pelvafen.entity;

import java.io.Serializable;

public abstract class BaseFilter implements Serializable {

	/**
	 * Selection state used only by the UI; it is not derived from the other fields.
	 */
	public boolean selected = false;


	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public abstract Long getId();
	public abstract String getUname();
	public abstract Long getAddress_book_id();
	public abstract Integer getSmart();
	public abstract Integer getSms();
	public abstract Integer getPager();
	public abstract Integer getIm();
	public abstract String getAlias();

	public abstract void setId(Long id);
	public abstract void setUname(String uname);
	public abstract void setAddress_book_id(Long address_book_id);
	public abstract void setSmart(Integer smart);
	public abstract void setSms(Integer sms);
	public abstract void setPager(Integer pager);
	public abstract void setIm(Integer im);
	public abstract void setAlias(String alias);


	/**
	 * Each channel check is true only when the flag equals 1; a null flag throws on unboxing.
	 */
	@SuppressWarnings("boxing")
	public boolean isSmartEnabled(){
		return (getSmart() == 1);
	}
	@SuppressWarnings("boxing")
	public boolean isSmsEnabled(){
		return (getSms() == 1);
	}
	@SuppressWarnings("boxing")
	public boolean isPagerEnabled(){
		return (getPager() == 1);
	}
	@SuppressWarnings("boxing")
	public boolean isImEnabled(){
		return (getIm() == 1);
	}
}
