/*
 * Summary of one history entry, with addresses, names, type codes, read and received counts, text
 * and a timestamp, plus date formatting for display. getDisplayTime compares the timestamp with a
 * midnight calendar that all instances share through getToday, then builds and caches a short date
 * or time string. toString lists the class's declared fields and their values by reflection.
 */
package uk.co.pelvafen.entity.history;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class HistorySummaryBean {
	private String localAddress = null;
	private String remoteAddress = null; 
	private String remoteAddressName = null; 
	private String displayName = null;
	private int type = -1;
	private int typeObject = -1;
	private int transactionID = -1;
	private String subject = null;
	private String messageText = null;
	private int totalRead = 0;
	private int total = 0;
	private int totalReceived = 0;
	private String displayDTime = null;
	/**
	 * Defaults to the moment the bean is created, so an entry without setDateTime counts as today
	 * and shows a clock time.
	 */
	private GregorianCalendar dateTime = new GregorianCalendar();
	/**
	 * Midnight of the current day, shared by every instance and kept until getToday is asked to
	 * refresh it.
	 */
	private static GregorianCalendar todayCal;

	
	
	public int getTypeObject() {
		return typeObject;
	}
	public void setTypeObject(int typeObject) {
		this.typeObject = typeObject;
	}
	public String getRemoteAddress()
	{
		return remoteAddress;
	}
	public void setRemoteAddress(String remoteAddress)
	{
		this.remoteAddress = remoteAddress;
	}
	public GregorianCalendar getDateTime()
	{
		return dateTime;
	}
	public void setDateTime(GregorianCalendar dateTime)
	{
		this.dateTime = dateTime;
	}
	public void setTotalRead(int totalRead)
	{
		this.totalRead = totalRead;
	}
	public int getTotalRead()
	{
		return totalRead;
	}
	public void setTotalReceived(int totalReceived)
	{
		this.totalReceived = totalReceived;
	}
	public int getTotalReceived()
	{
		return totalReceived;
	}
	public void setTotal(int total)
	{
		this.total = total;
	}
	public int getTotal()
	{
		return total;
	}
	public void setRemoteAddressName(String remoteAddressName)
	{
		this.remoteAddressName = remoteAddressName;
	}
	public String getRemoteAddressName()
	{
		return remoteAddressName;
	}
	public String getLocalAddress()
	{
		return localAddress;
	}
	public void setLocalAddress(String localAddress)
	{
		this.localAddress = localAddress;
	}
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	public String getSubject()
	{
		return subject;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	public void setMessageText(String messageText)
	{
		this.messageText = messageText;
	}
	public String getMessageText()
	{
		return messageText;
	}
	public String getDisplayName()
	{
		return displayName;
	}
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	/**
	 * Returns the cached midnight calendar, building it when none exists or when pBoolean is true.
	 * Without a refresh it stays at the day it was first built, so entries from that day onward
	 * show as times.
	 */
	public final static GregorianCalendar getToday(boolean pBoolean)
	{
		if(todayCal == null || pBoolean)
		{
			todayCal = new GregorianCalendar();
			todayCal.set(Calendar.HOUR_OF_DAY, 0);
			todayCal.set(Calendar.MINUTE, 0);
			todayCal.set(Calendar.SECOND, 0);
			todayCal.set(Calendar.MILLISECOND, 0);
		}
		return todayCal;
	}
	
	public String getDisplayTime(int timeFormat)
	{
		// The string is built once and cached, so later calls ignore a new timeFormat or a changed
		// dateTime.
		if(displayDTime == null)
		{
			GregorianCalendar calGreg = getDateTime();
			
			if(calGreg.before(getToday(false)))
			{
				// Format 0 gives day/month, with the month padded to two digits and the day
				// unpadded, so 3 March gives "3/03". Any other value gives month/day, so the same
				// date gives "03/3".
				if(timeFormat == 0)
				{
					displayDTime = "" + calGreg.get(Calendar.DAY_OF_MONTH);
					
					displayDTime = displayDTime + "/";
					
					// Calendar months count from 0, so one is added: March is 2 and is shown as 3.
					int d = calGreg.get(Calendar.MONTH) + 1;
					
					if(d < 10)
					{
						displayDTime = displayDTime + "0";
					}
					
					displayDTime = displayDTime + d;
					
				}
				else
				{
					
					int d = calGreg.get(Calendar.MONTH) + 1;
					displayDTime = "";
					if(d < 10)
					{
						displayDTime = displayDTime + "0";
					}
					
					displayDTime = displayDTime + d;
					
					displayDTime = displayDTime + "/";
					displayDTime = displayDTime + + calGreg.get(Calendar.DAY_OF_MONTH);

				}
			}
			else
			{
				// Entries from today or later show hour:minute on a 24-hour clock with only the
				// minute padded, so 9:05 gives "9:05" and 14:30 gives "14:30".
				displayDTime = "" + calGreg.get(Calendar.HOUR_OF_DAY);
				
				displayDTime = displayDTime + ":";
				
				int t = calGreg.get(Calendar.MINUTE);
				
				if(t < 10)
				{
					displayDTime = displayDTime + "0";
				}
			
				displayDTime = displayDTime + t;
			}
		}
		
		return displayDTime;
	}
	
	public int getTransactionID() {
		return transactionID;
	}
	public void setTransactionID(int transactionID) {
		this.transactionID = transactionID;
	}
	
	/**
	   * Use reflection to print out every field with its name.
	   */
	  @Override
	  public String toString()
	  {
	    StringBuilder result = new StringBuilder();
	    String newLine = System.getProperty("line.separator");

	    result.append(this.getClass().getName());
	    result.append(" Object {");
	    result.append(newLine);

	    //determine fields declared in this class only (no fields of superclass)
	    Field[] fields = this.getClass().getDeclaredFields();

	    //print field names paired with their values
	    for ( Field field : fields )
	    {
	      result.append("  ");
	      try
	      {
	        result.append( field.getName() );
	        result.append(": ");
	        //requires access to private field:
	        result.append( field.get(this) );
	      }
	      catch ( IllegalAccessException ex )
	      {
	    	  // On failure the line keeps only the field name and separator, and the error is
	    	  // logged.
	    	  Log.e("PageOne", "toString()", ex);
	      }
	      result.append(newLine);
	    }
	    result.append("}");

	    return result.toString();
	  }

	
}
