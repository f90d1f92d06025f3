package uk.co.pelvafen.entity.smartdevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import uk.co.pelvafen.gson.SimpleField;
import uk.co.pelvafen.gson.smartdeviceconfiguration.FieldDetails;
import uk.co.pelvafen.gson.smartdeviceconfiguration.SmartDeviceConfigDetails;

public class SmartDeviceServiceConfiguration {

	public enum FieldID {
		LONE_WORKER("lone_worker"),
		ADMIN("admin"),
		DEVICE_LOCATION_SHARED("device_location_shared"),		
		SMART_ADDRESS("smart_address"),
		LOCATE("locate"),
		ACCOUNT_TYPE("account_type"),
		SOS("sos"),
		RESPONDER("responder"),
		SITE_URL("SITE_URL"),
		ROW_ID("@rowID");
		
		private String value;
		
		FieldID(String val) {
			this.value = val;
		}
	}
	
	protected HashMap<String, Object> configurationMap = new HashMap<>();
	
	public SmartDeviceServiceConfiguration() {
		configurationMap = new HashMap<>();
	}
	
	/**
	 * Keeps the caller's map itself, so changes made through either reference are shared.
	 */
	public SmartDeviceServiceConfiguration(HashMap<String, Object> configurationData) {
		configurationMap = configurationData;
	}
	
	public void set(FieldID id, String value) {
		configurationMap.put(id.value, value);
	}
	
	public void set(FieldID id, int value) {
		configurationMap.put(id.value, value);
	}
	
	public void set(FieldID id, long value) {
		configurationMap.put(id.value, value);
	}

	private void set(String key, Object value) {
		configurationMap.put(key, value);
	}	
	
	public String getAsString(FieldID id) {
		return (String)configurationMap.get(id.value);
	}
	
	/**
	 * Reads the number whether it was set as a number or parsed as text. Throws
	 * NullPointerException when the key is absent, NumberFormatException when the text is no number.
	 */
	public int getAsInt(FieldID id) {
		return Integer.parseInt(configurationMap.get(id.value).toString());
	}
	
	public long getAsLong(FieldID id) {
		return Long.parseLong(configurationMap.get(id.value).toString());
	}
	
	/**
	 * Keys come from each field's id as sent, so they need not match any FieldID constant.
	 */
	public void parse(SmartDeviceConfigDetails data) {
		FieldDetails details = data.getFieldDetails();
		set(FieldID.ROW_ID, details.getRowID());
		List<SimpleField> fields = details.getField();
		for (int i=0; i<fields.size(); i++) {
			set(fields.get(i).getId(), (Object)fields.get(i).get$());
		}
	}
	
	/**
	 * Every value is converted to its String form, so entries stored through the int or long setters
	 * are written as text. HashMap iteration leaves the output field order unspecified.
	 */
	public SmartDeviceConfigDetails createSmartDeviceConfigDetails() {
		SmartDeviceConfigDetails configDetails = new SmartDeviceConfigDetails();
		FieldDetails fieldDetails = new FieldDetails();
		List<SimpleField> fieldList = new ArrayList<>();
		
		// The row ID goes into the details themselves, every other entry becomes a field
		for (String key : configurationMap.keySet()) {
			if (key.equals(FieldID.ROW_ID.value))
				fieldDetails.setRowID(Objects.toString(configurationMap.get(key), null));
			else
				fieldList.add(new SimpleField(key, Objects.toString(configurationMap.get(key), null)));
		}
		
		
		fieldDetails.setField(fieldList);
		configDetails.setFieldDetails(fieldDetails);
		
		return configDetails;
	}
	
	
	
}
