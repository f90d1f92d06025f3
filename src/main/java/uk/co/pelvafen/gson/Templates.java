/*
 * Binds a list of Template entries read from JSON under the key "template". The static serializer
 * method accepts that key as an array or as a single object. In the single case it wraps the
 * object in a one-element array before Gson binds it, so a lone entry still comes back as a list
 * of one.
 */
package uk.co.pelvafen.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import uk.co.pelvafen.entity.Template;

public class Templates {

	@SerializedName("template")
	@Expose
	private List<Template> template = new ArrayList<Template>();


	public List<Template> getTemplate() {
		return template;
	}

	public void setTemplate(List<Template> template) {
		this.template = template;
	}

	public static Templates serializer(com.google.gson.JsonObject jsonObject) {
		Gson gson = new com.google.gson.GsonBuilder().create();

		JsonElement contactFiltersJSonElem = jsonObject.get("template");
		if (contactFiltersJSonElem.isJsonArray())
		{
			return gson.fromJson(jsonObject, Templates.class);
		}
		else
		{
			JsonArray arrObj = new JsonArray();
			arrObj.add(contactFiltersJSonElem);

			// The rebuilt object holds only the "template" key, so any other keys of the input are
			// not bound.
			JsonObject newElem = new JsonObject();
			JsonArray moreFiltersArr = new JsonArray();
			newElem.add("template", moreFiltersArr);
			moreFiltersArr.add(contactFiltersJSonElem);

			return gson.fromJson(newElem, Templates.class);
		}
	}

}
