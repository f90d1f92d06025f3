/*
 * Carries the result of a database action: an event type, an optional payload object, the affected
 * row id and a status code. Every constructor except the four-argument one leaves statusCode at
 * 200, and rowID stays 0 unless one is passed.
 */
package uk.co.pelvafen.p1db2.util;

public class P1DbEvent {

	private Object aObject;
	private DBEventType eventType = null;
	private long rowID = 0;
	private int statusCode = 200;

	public P1DbEvent(){
	}
	/**
	 * Only this constructor sets the status code; its int row id widens to the long field.
	 */
	public P1DbEvent(Object object, DBEventType eventType, int rowID, int statusCode){
		this.aObject = object;
		this.eventType = eventType;
		this.rowID = rowID;
		this.statusCode = statusCode;
	}
	
	public P1DbEvent(Object object, DBEventType eventType, long rowID){
		this.aObject = object;
		this.eventType = eventType;
		this.rowID = rowID;
	}
	
	public P1DbEvent(Object object, DBEventType eventType){
		this.aObject = object;
		this.eventType = eventType;
	}
	
	public P1DbEvent(DBEventType eventType){
		this.eventType = eventType;
	}
	
	public P1DbEvent(DBEventType eventType, long rowID){
		this.eventType = eventType;
		this.rowID = rowID;
	}
	
	public Object getaObject() {
		return aObject;
	}
	public void setaObject(Object aObject) {
		this.aObject = aObject;
	}
	
	
	public DBEventType getEventType() {
		return eventType;
	}
	public void setEventType(DBEventType eventType) {
		this.eventType = eventType;
	}


	public long getRowID() {
		return rowID;
	}


	/**
	 * This takes an int although the field and the getter are long, so a row id above
	 * Integer.MAX_VALUE can only be set through a constructor that takes a long.
	 */
	public void setRowID(int rowID) {
		this.rowID = rowID;
	}


	public int getStatusCode() {
		return statusCode;
	}


	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
}
