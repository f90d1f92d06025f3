/*
 * Normalises loosely shaped filter JSON and binds it to a list of Filter entries. The serializer
 * method accepts "filter" as missing, a single object or an array, and copies each entry into a
 * fresh wrapper under "filter". It also turns each entry's "contactFilterConditions" into an array
 * when that arrives as a single value. Gson then binds the wrapper.
 */
package uk.co.pelvafen.gson.filters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.entity.Filter;

public class Filters {
	@Expose
	@SerializedName("filter")
	private List<Filter> filter = new ArrayList<Filter>();

	public List<Filter> getFilter() {
		return filter;
	}

	public void setFilter(List<Filter> filter) {
		this.filter = filter;
	}

	public static Filters serializer(com.google.gson.JsonObject jsonObject) {
		if(!jsonObject.isJsonNull())
		{
			JsonElement filterJSonElem = jsonObject.get("filter");
			JsonArray filters;
			// A missing key gives an empty array, so the result is a Filters with an empty list
			// rather than null.
			if (filterJSonElem == null)
			{
				filters = new JsonArray();
			}
			else if (filterJSonElem.isJsonArray())
			{
				filters = (JsonArray)filterJSonElem;
			}
			else
			{
				filters= new JsonArray();
				filters.add(filterJSonElem);
			}
					

			JsonObject newElem = new JsonObject();
			JsonArray moreFiltersArr = new JsonArray();
			newElem.add("filter", moreFiltersArr);

			//normalise to Array
			for(JsonElement filterElem:filters)
			{
				JsonObject filter = filterElem.getAsJsonObject();
				moreFiltersArr.add(filter);
				// Each entry must be an object that has a "contactFilterConditions" key. The entry
				// objects are the input's own, so the replacement below also changes the caller's
				// JSON.
				JsonElement filterCondsElem = filter.get("contactFilterConditions");
				if (filterCondsElem.isJsonArray())
				{
					JsonArray filterConds = (JsonArray)filterCondsElem;
				}
				else
				{
					JsonArray filterConds= new JsonArray();
					filterConds.add(filterCondsElem);
					filter.remove("contactFilterConditions");
					filter.add("contactFilterConditions", filterConds);
				}
			}

			Gson gson = new com.google.gson.GsonBuilder().create();
			return  gson.fromJson(newElem, Filters.class);

		}
		return null;
	}
}
