/*
 * Android list adapter for contacts that also acts as a first-name filter for a text field that
 * separates entries with semicolons. The items list is the full source, while filterItems is what
 * getCount, getItem and getView expose. Each filter pass swaps filterItems for its result list.
 * The filter remembers the text before the last ";" so that a chosen contact's billing ref is
 * appended after the entries already typed.
 */
package uk.co.pelvafen.p1db2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.pelvafen.p1db2.dao.ContactDB;

public class P1ContactArrayAdapter extends ArrayAdapter<ContactDB> implements Filterable {

    private final int nameItemID, descItemID, addressItemID, layoutItemID;
    /**
     * The full, unfiltered list that every filter pass searches. It is the same list object passed
     * to the constructor.
     */
    private final ArrayList<ContactDB> items;



    public P1ContactArrayAdapter(Context context, int textViewResourceId,ArrayList<ContactDB> objects,int layoutItemID,int nameItemID,int descItemID,int addressItemID) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.filterItems = objects;
        this.layoutItemID = layoutItemID;
        this.nameItemID = nameItemID;
        this.descItemID = descItemID;
        this.addressItemID = addressItemID;
    }

    /**
     * Starts as the same list as items and is replaced by each published filter result. All the
     * position-based methods read it, so the view shows only the current matches.
     */
    private ArrayList<ContactDB> filterItems;

    public int getCount() {
        return filterItems.size();
    }

    public ContactDB getItem(int index) {
        return filterItems.get(index);
    }

    /**
     * Inflates layoutItemID for every row and fills up to three TextViews. The name view gets the
     * first name, the description view gets the email, and the address view gets the last name.
     * Any view id not found in the layout is skipped.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(layoutItemID, parent, false);


        ContactDB data = filterItems.get(position);

        TextView name = (TextView)view.findViewById(nameItemID);
        if (name != null){
            name.setText(data.getFirst_name());
        }
        TextView descriptipn = (TextView)view.findViewById(descItemID);
        if (descriptipn != null){
            descriptipn.setText(data.getEmail());
        }
        TextView address = (TextView)view.findViewById(addressItemID);
        if (address  != null){
            address .setText(data.getLast_name());

        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on every call, so startValue belongs to that Filter instance only.
        Filter filter = new Filter() {
            // Upper-cased text before the last ";" of the latest constraint, or null when there is
            // none. It is set in performFiltering and read when a result is turned back into text.
            private String startValue = null;

            @Override
            public String convertResultToString(Object resultValue) {
                String formatedString = ((ContactDB) resultValue).getBilling_ref();
                if (startValue != null) {
                    formatedString = startValue + "; " + formatedString + "; ";
                } else {
                    formatedString = formatedString + "; ";
                }
                return formatedString;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Cleared first, so text kept from an earlier constraint never carries over to
                // this one.
                startValue = null;
                FilterResults results = new FilterResults();

                results.count = 0;
                // A null constraint leaves values null and count 0. publishResults then keeps the
                // previous list and invalidates the view.
                if (constraint != null) {
                    // The term and the first names are upper-cased, so "jo" matches "John".
                    String constraintStr = constraint.toString().toUpperCase();
                    // Only the text after the last ";" is matched. For "alpha; jo", startValue
                    // becomes "ALPHA" and constraintStr becomes "JO".
                    if (constraintStr.lastIndexOf(";") != -1) {
                        startValue = constraintStr.substring(0, constraintStr.lastIndexOf(";"));
                        constraintStr = constraintStr.substring(constraintStr.lastIndexOf(";") + 1).trim();
                    }

                    ArrayList<ContactDB> iSContacts = new ArrayList<ContactDB>();

                    // If the constraint (search string/pattern) matches
                    // any of the strings, show it
                    if (constraintStr.length() > 1) {
                        if (items != null) {
                            for (int i = 0; i < items.size(); i++) {
                                ContactDB item = items.get(i);
                                // Matches anywhere in the first name, so "JO" also matches
                                // "Marjorie".
                                if (item.getFirst_name().toUpperCase().contains(constraintStr)) {
                                    iSContacts.add(item);
                                }
                            }
                        }
                    }

                    // Now assign the values and count to the FilterResults
                    // object
                    results.values = iSContacts;
                    results.count = iSContacts.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence contraint,
                                          FilterResults results) {
                // Any non-null result list replaces filterItems, including an empty one. Only null
                // values keep the previous list.
                if (results != null && results.values != null) {
                    filterItems = (ArrayList<ContactDB>) results.values;
                }
                // With no matches the adapter is invalidated instead of refreshed.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };

        return filter;
    }
}
