/*
 * Shows one of three alphabetically sectioned lists in a fragment: contacts, groups or filters,
 * chosen by service_type 0, 1 or 2. onCreateView inflates the layout, and onPostCreateView calls
 * setList. setList loads the entities lazily through ServiceUtil (or through a DbProviderClientSyn
 * search), turns them into sorted SectionListItem entries and wraps the matching row adapter in a
 * SectionListAdapter. Every row registers its clickable layout with a MyContactClickListener: a
 * click toggles the entity's selection mark, and a long click opens EditContactActivity.
 * onActivityResult reloads the affected list after a save or delete and offers an undo for
 * deletes. All three list types share the contactSectionArray cache, so callers null it before
 * reloading or switching types.
 */
package uk.co.pelvafen.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.EditContactActivity;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.BaseContact;
import uk.co.pelvafen.entity.account.GetContactRequest;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1utils.util.sectionedlist.SectionListAdapter;
import uk.co.pelvafen.p1utils.util.sectionedlist.SectionListItem;
import uk.co.pelvafen.rest.service.RestProviderClient;

public class ContactListFragment extends Fragment implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Request code passed with every long-click edit request; onActivityResult branches only on
     * the result code, never on this value.
     */
    public static final int CONTACTLIST_ACTIVITY_EDIT = 42;

    //DAO DATABASE Objects
    private ContactDB contactDelete = null;
    /**
     * Holds the entity from the last delete result so the Snackbar undo listener can read it when
     * clicked; groupDelete and filterDelete play the same role for groups and filters.
     */
    private GroupDB groupDelete = null;
    private FilterDB filterDelete = null;
    public boolean flagDelete = false;
    private uk.co.pelvafen.p1db2.dao.ContactDB selectedBean = null;

    //SELECTION TYPE
    private uk.co.pelvafen.entity.BaseContact.SelectionType itemSelected = null;

    //INTERFACE list
    private List<uk.co.pelvafen.p1db2.dao.ContactDB> contactList = null;
    /**
     * Full contact list, filled lazily by getAllContacts and replaced after a contact is saved or
     * deleted. contactList holds the contacts shown for a search, and closeSearchBar merges them
     * back into this list.
     */
    private List<uk.co.pelvafen.p1db2.dao.ContactDB> allContactList = null;
    /**
     * Groups and filters are fetched once when first needed, then refetched only by
     * onActivityResult. cleanListItemSelect iterates these lists and contactList without null
     * checks, so all three must be loaded before it is called.
     */
    private List<uk.co.pelvafen.p1db2.dao.GroupDB> groupList = null;
    private List<uk.co.pelvafen.p1db2.dao.FilterDB> filterList = null;
    ServiceUtil serviceUtil = null;

    //ARRAY LIST
    private SectionListItem[] contactSectionArray = null;

    //ADAPTER List
    private SectionListAdapter contactSectionAdapter;
    /**
     * The three row adapters are rebuilt on every setList call; only the one matching the list
     * type in use is attached, wrapped in contactSectionAdapter.
     */
    private StandardArrayAdapter arrayAdapter;
    private GroupArrayAdapter groupArrayAdapter;
    private FilterArrayAdapter filterArrayAdapter;

    //Intent to receive the Calling Fragment

    protected Intent myIntent = null;
    protected View fragView = null;
    protected EditText etActionBar = null;
    protected SearchView searchView = null;
    protected ImageView closeButton = null;

    /**
     * Set in onCreateView and used both by SectionListAdapter and by every adapter's getView, so
     * setList must not run before the view has been created.
     */
    protected LayoutInflater inflator = null;

    /**
     * 0 selects contacts, 1 selects groups and 2 selects filters. The value is copied into the
     * arguments and read back in onCreate, so it survives when the system recreates the fragment.
     */
    protected int service_type = 0;

    //listview
    private ListView listView;

    //VIEWS

    private ImageView imView;
    protected LinearLayout lySearch = null;
    protected ImageButton btnCancelSearch = null;
    protected EditText edtLaySearch = null;

    /**
     * The system recreates fragments through this empty constructor; onCreate takes service_type
     * back from the arguments.
     */
    public ContactListFragment() {
        //default empty constructor
    }

     /**
      * Stores service_type both in the field and in the arguments bundle; when the system
      * recreates the fragment through the empty constructor, onCreate reads the value back from
      * that bundle.
      */
     public ContactListFragment(int service_type) {
        myIntent = null;
        this.service_type = service_type;
        Bundle arguments = new Bundle();
        arguments.putInt("service_type", service_type);
        setArguments(arguments);
    }

    /**
     * Delegates to the single-argument constructor first, so the arguments bundle is set before
     * the intent is stored.
     */
    public ContactListFragment(Intent myIntent, int service_type) {
        this(service_type);
        this.myIntent = myIntent;
        myIntent.getStringExtra("TYPE");
    }

    //static constructor
    public static ContactListFragment newInstance(int service_type) {
         // Only a service_type is passed here, so myIntent stays null.
         return new ContactListFragment(service_type);
    }

    /****************************************************************************************************/
    // LIFECYCLE
    /***************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority over the field value. With no arguments, service_type keeps its
        // current value, which is 0 (contacts) for a fragment built through the empty constructor.
        if (getArguments() != null) {
            service_type = getArguments().getInt("service_type");
        }
        // We need to implement this always, otherwise onCreateOptionsMenu will not be called

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // If a view is left over from an earlier call, it is detached and dropped together with
    // listView, so onPostCreateView looks up the new ListView and rebuilds the adapter instead of
    // keeping stale references.
    Log.w("PageOne Start", "ContactListFragment onCreateView ["+ service_type +"]");
        if (fragView != null) {
            container.removeView(fragView);
            //new view will be inflated anyway
            fragView = null;
            listView = null;
        }

        if (fragView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            this.inflator = inflater;
            // Inflated with attachToRoot false because the fragment framework adds the returned
            // view to the container itself.
            fragView = inflater.inflate(R.layout.contact_list_frag_layout, container, false);
            //finish view creation
            onPostCreateView();
        }


        return fragView;
    }

    /**
     * listView is null whenever this runs straight after onCreateView inflates a new view, so the
     * list is looked up in the new view and filled through setList for the current service_type.
     */
    public void onPostCreateView() {
        if (listView == null) {
            listView = (ListView) fragView.findViewById(R.id.section_list_view);
            setList(service_type);
        } else {
            int count = ((StandardArrayAdapter)listView.getAdapter()).getCount();
        }
    }

    /**
     * Caches the first non-null result. Later calls return the same list object until
     * onActivityResult replaces it, so selection flags set on its contacts persist between
     * rebuilds.
     */
    private List<uk.co.pelvafen.p1db2.dao.ContactDB> getAllContacts() {
        if (allContactList == null) {
            allContactList = ServiceUtil.getExistingInstance().forceGetContacts();
        }

        return allContactList;
    }

    /**
     * Method that clean the selection items from contact list, group list and filter list
     */
    public void cleanListItemSelect() {

        // Clears selection marks in place on the shared entity objects. Adapters read these flags
        // when binding rows, so the list shows the change only after its rows are bound again.
        for (uk.co.pelvafen.p1db2.dao.ContactDB contactDB : contactList) {
            contactDB.cleanItemSelect();
        }
        for (uk.co.pelvafen.p1db2.dao.GroupDB group : groupList) {
            group.setSelected(false);
        }
        for (uk.co.pelvafen.p1db2.dao.FilterDB filter : filterList) {
            filter.setSelected(false);
        }
    }

    // 0 = contacts, 1 = groups, 2 = filters
    public void setList(int service_type) {

        // The contact branch always builds from the full contact list and ignores any search
        // result. The cached contactSectionArray is reused whenever it is non-empty, no matter
        // which list type built it, so every caller that switches type or reloads data sets it to
        // null first.
        if (service_type == 0) {
            if (contactSectionArray == null || contactSectionArray.length < 1) {
                ArrayList<SectionListItem> sectionList = contactBeanList2SectionItemList((ArrayList) getAllContacts());
                contactSectionArray = sectionList.toArray(new SectionListItem[sectionList.size()]);
            }

            // Uses the inflated view's context, so fragView must already exist.
            arrayAdapter = new StandardArrayAdapter(fragView.getContext(), R.id.contact_name_tv, contactSectionArray);

            // Wraps the row adapter together with the section_view layout and its text view id,
            // and registers the fragment as the item click listener. Row taps themselves are
            // handled by MyContactClickListener inside the adapter.
            contactSectionAdapter = new SectionListAdapter(inflator, arrayAdapter, R.id.listTextView, R.layout.section_view);
            contactSectionAdapter.setOnItemClickListener(this); //here you can pass a listener as well in case you need to handle the View creation by yourself.

            if (contactSectionAdapter != null) {
                listView.setAdapter(contactSectionAdapter);
            }

        } else if (service_type == 1) {
            // If the service returns null, nothing below runs and the ListView keeps whatever
            // adapter it had before.
            if (groupList == null) {
                groupList = ServiceUtil.getExistingInstance().forceGetGroups();
            }

            if (groupList != null) {
                if (contactSectionArray == null || contactSectionArray.length < 1) {
                    ArrayList<SectionListItem> sectionList = groupBeanList2SectionItemList((ArrayList) groupList);

                    if (sectionList != null)
                        contactSectionArray = sectionList.toArray(new SectionListItem[sectionList.size()]);
                }

                // Groups use their own row adapter, plus a group header layout and header text
                // view id.
                groupArrayAdapter = new GroupArrayAdapter(fragView.getContext(), R.id.group_name_tv, contactSectionArray);

                contactSectionAdapter = new SectionListAdapter(inflator, groupArrayAdapter, R.id.listTextViewG, R.layout.section_view_group);
                contactSectionAdapter.setOnItemClickListener(this); //here you can pass a listener as well in case you need to handle the View creation by yourself.

                if (contactSectionAdapter != null) {
                    listView.setAdapter(contactSectionAdapter);
                }
            }

        } else if (service_type == 2) {
            // Filters follow the same steps as groups: fetch once, build the cached array if it is
            // empty, then attach a FilterArrayAdapter inside a SectionListAdapter.
            if (filterList == null) {
                filterList = ServiceUtil.getExistingInstance().forceGetFilters();
            }

            if (filterList != null) {

                if (contactSectionArray == null || contactSectionArray.length < 1) {
                    ArrayList<SectionListItem> sectionList = filterBeanList2SectionItemList((ArrayList) filterList);
                    if (sectionList != null)
                        contactSectionArray = sectionList.toArray(new SectionListItem[sectionList.size()]);
                }

                // FilterArrayAdapter casts every item to FilterDB, so the cached array must have
                // been built from filters.
                filterArrayAdapter = new FilterArrayAdapter(fragView.getContext(), R.id.filter_name_tv, contactSectionArray);

                contactSectionAdapter = new SectionListAdapter(inflator, filterArrayAdapter, R.id.listTextViewG, R.layout.section_view_filter);
                contactSectionAdapter.setOnItemClickListener(this); //here you can pass a listener as well in case you need to handle the View creation by yourself.

                if (contactSectionAdapter != null) {
                    listView.setAdapter(contactSectionAdapter);
                }
            }
        }
    }

    /**
     * Search variant of setList. Only the contact branch uses the search text; the group and
     * filter branches behave exactly like setList(int).
     */
    public void setList(int service_type, String search) {

        if (service_type == 0) {
            // contactList is fetched only when null, which is why performSearch clears it before
            // calling here; otherwise the previous search result would be shown again.
            if(contactList == null) {
                contactList = DbProviderClientSyn.getInstance().getContactsFromSearch(search);
                // A null search result falls back to the full contact list. A non-null empty list
                // is kept, and the array is then rebuilt on every call because its length stays 0.
                if (contactList == null) {
                    contactList = getAllContacts();
                }
            }

            if (contactSectionArray == null || contactSectionArray.length < 1) {
                ArrayList<SectionListItem> sectionList = contactBeanList2SectionItemList((ArrayList)contactList);
                contactSectionArray = sectionList.toArray(new SectionListItem[sectionList.size()]);
            }

            // Unlike the other branches, this contact adapter is built with the application
            // context instead of the view's context.
            arrayAdapter = new StandardArrayAdapter(P1BaseApplication.getInstance().getApplicationContext(), R.id.contact_name_tv, contactSectionArray);

            contactSectionAdapter = new SectionListAdapter(inflator, arrayAdapter, R.id.listTextView, R.layout.section_view);
            contactSectionAdapter.setOnItemClickListener(this); //here you can pass a listener as well in case you need to handle the View creation by yourself.

            if (contactSectionAdapter != null) {
                listView.setAdapter(contactSectionAdapter);
            }

        } else if (service_type == 1) {
            // Same group loading as setList(int); the search text has no effect on groups.
            if (groupList == null) {
                groupList = ServiceUtil.getExistingInstance().forceGetGroups();
            }

            if (groupList != null) {
                if (contactSectionArray == null || contactSectionArray.length < 1) {
                    ArrayList<SectionListItem> sectionList = groupBeanList2SectionItemList((ArrayList) groupList);

                    if (sectionList != null)
                        contactSectionArray = sectionList.toArray(new SectionListItem[sectionList.size()]);
                }

                groupArrayAdapter = new GroupArrayAdapter(fragView.getContext(), R.id.group_name_tv, contactSectionArray);
                contactSectionAdapter = new SectionListAdapter(inflator, groupArrayAdapter, R.id.listTextViewG, R.layout.section_view_group);
                contactSectionAdapter.setOnItemClickListener(this); //here you can pass a listener as well in case you need to handle the View creation by yourself.

                if (contactSectionAdapter != null) {
                    listView.setAdapter(contactSectionAdapter);
                }
            }

        } else if (service_type == 2) {
            // Same filter loading as setList(int); the search text has no effect on filters.
            if (filterList == null) {
                filterList = ServiceUtil.getExistingInstance().forceGetFilters();
            }

            if (filterList != null) {
                if (contactSectionArray == null || contactSectionArray.length < 1) {
                    ArrayList<SectionListItem> sectionList = filterBeanList2SectionItemList((ArrayList) filterList);

                    if (sectionList != null)
                        contactSectionArray = sectionList.toArray(new SectionListItem[sectionList.size()]);
                }

                filterArrayAdapter = new FilterArrayAdapter(fragView.getContext(), R.id.filter_name_tv, contactSectionArray);

                contactSectionAdapter = new SectionListAdapter(inflator, filterArrayAdapter, R.id.listTextViewG, R.layout.section_view_filter);
                contactSectionAdapter.setOnItemClickListener(this); //here you can pass a listener as well in case you need to handle the View creation by yourself.

                if (contactSectionAdapter != null) {
                    listView.setAdapter(contactSectionAdapter);
                }
            }
        }
    }

    /**
     * Turns filters into section items keyed by the upper-cased first letter of the alias; for
     * example, alias "sales" gives "S". A null or empty alias, or the literal text "null", gives
     * an empty key. A null input list gives an empty result, never null.
     */
    private ArrayList<SectionListItem> filterBeanList2SectionItemList(ArrayList<uk.co.pelvafen.p1db2.dao.FilterDB> filterList) {
        ArrayList<SectionListItem> _filterSectionList = new ArrayList<SectionListItem>();

        if (filterList == null) {
            return _filterSectionList;
        }

        for (int i = 0; i < filterList.size(); i++) {
            uk.co.pelvafen.p1db2.dao.FilterDB filter = filterList.get(i);
            //get the first letter of the alias
            String filterText = filter.getAlias();
            // The section key defaults to empty and stays empty for a missing alias.
            String firstLetter = "";
            // Compares against the literal text "null" ignoring case, so an alias stored as "NULL"
            // is treated as missing.
            if (filterText == null || filterText.length() < 1 || filterText.equalsIgnoreCase("null")) {
                firstLetter = "";
            } else {
                firstLetter = filterText.substring(0, 1).toUpperCase();
            }

            //add the filter to the section list
            _filterSectionList.add(new SectionListItem(filter, firstLetter));
        }

        //sort the array using comparator Section List
        Collections.sort(_filterSectionList);

        return _filterSectionList;
    }

    /**
     * Same conversion for contacts, keyed by first name; for example, "maria" gives "M". Only an
     * empty name and the literal text "null" are checked, so every contact must have a non-null
     * first name before it reaches here.
     */
    public ArrayList<SectionListItem> contactBeanList2SectionItemList(ArrayList<uk.co.pelvafen.p1db2.dao.ContactDB> contactList) {
        ArrayList<SectionListItem> _clientSectionList = new ArrayList<SectionListItem>();

        if (contactList == null) {
            return _clientSectionList;
        }

        for (int i = 0; i < contactList.size(); i++) {
            uk.co.pelvafen.p1db2.dao.ContactDB contact = contactList.get(i);

            //get the first letter of the first name
            String name = contact.getFirst_name();
            String firstLetter = "";
            // The literal text "null" and an empty first name both fall into the empty section
            // key.
            if (name.length() < 1 || name.equalsIgnoreCase("null")) {
                firstLetter = "";
            } else {
                firstLetter = name.substring(0, 1).toUpperCase();
            }

            //add the contact to the section list
            _clientSectionList.add(new SectionListItem(contact, firstLetter));
        }

        //sort the array using comparator Section List
        Collections.sort(_clientSectionList);

        return _clientSectionList;
    }


    /**
     * Same conversion for groups, keyed by description, with null, empty and the text "null" all
     * mapped to an empty key.
     */
    public ArrayList<SectionListItem> groupBeanList2SectionItemList(ArrayList<uk.co.pelvafen.p1db2.dao.GroupDB> groupList) {
        ArrayList<SectionListItem> _clientSectionList = new ArrayList<SectionListItem>();

        if (groupList == null) {
            return _clientSectionList;
        }

        for (int i = 0; i < groupList.size(); i++) {
            uk.co.pelvafen.p1db2.dao.GroupDB group = groupList.get(i);

            //get the first letter of the description
            String name = group.getDescripcion();
            String firstLetter = "";
            // Handles null descriptions as well as empty ones and the literal text "null".
            if (name == null || name.length() < 1 || name.equalsIgnoreCase("null")) {
                firstLetter = "";
            } else {
                firstLetter = name.substring(0, 1).toUpperCase();
            }

            //add the group to the section list
            _clientSectionList.add(new SectionListItem(group, firstLetter));
        }

        //sort the array using comparator Section List
        Collections.sort(_clientSectionList);

        return _clientSectionList;
    }

    //*lOGIC FOR SEARCH BAR*/

    private void closeSearchBar() {

        // Hides the search bar, clears the text and switches back to the full contact list, then
        // rebuilds the contact view from scratch.
        lySearch.setVisibility(View.GONE);
        edtLaySearch.setText("");
        // A search result whose size differs from the full list is merged back first, so
        // selections made on the search copies are kept. allContactList must be non-null whenever
        // contactList is, because its size is read here.
        if(contactList != null && contactList.size() != allContactList.size()) {
            updateContactItemSelect();
            contactList = allContactList;
        }

        // The array is cleared before setList(0) so it is rebuilt from the full list instead of
        // reusing the search result's items.
        contactSectionArray = null;
        setList(0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search and consumes the event. Any other
        // action returns false, so the default editor handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            performSearch();
            return true;
        }
        return false;
    }

    /**
     * Focus is turned off on the search field while the soft keyboard is hidden. Both branches
     * below turn it back on, so the field stays usable whether or not a search runs.
     */
    private void performSearch() {

        //dismiss keyboard
        edtLaySearch.setFocusableInTouchMode(false);
        edtLaySearch.setFocusable(false);

        // The keyboard is hidden using the window token of whatever view currently has focus. When
        // nothing has focus, that step is skipped.
        View view = getActivity().getCurrentFocus();
        if (view != null) {

            InputMethodManager imm = (InputMethodManager) P1BaseApplication.getInstance().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Empty text does not run a search and leaves the current list and caches untouched.
        if (edtLaySearch.getText().length() < 1) {

            edtLaySearch.setFocusableInTouchMode(true);
            edtLaySearch.setFocusable(true);
            return;

        } else {

           //proceed as usual with search

            listView = null;
            listView = (ListView) fragView.findViewById(R.id.section_list_view);

            //reset contactlist
            contactList = null;
            // Both caches are cleared so setList fetches fresh search results and rebuilds the
            // section array from them. Leaving either one would show the previous result.
            contactSectionArray = null;
            // The search runs for the current service_type; for groups and filters the text has no
            // effect on what is shown.
            setList(service_type, edtLaySearch.getText().toString());
            //enable edittext selection again
            edtLaySearch.setFocusableInTouchMode(true);
            edtLaySearch.setFocusable(true);

        }
    }

    /**
     * Copies search results back into the full list: each search contact replaces the entry in
     * allContactList with an equal id. For example, [A1, B2, C3] merged with search copy [B2']
     * becomes [A1, C3, B2']. Order changes are harmless because the list is sorted again when it
     * is displayed.
     */
    private void updateContactItemSelect() {

        for(uk.co.pelvafen.p1db2.dao.ContactDB contactDBA : contactList){
            for (int i = 0; i < allContactList.size(); i++){
                // Ids are compared with equals, so boxed ids with the same value match even when
                // they are different objects.
                if(contactDBA.getId().equals(allContactList.get(i).getId())) {
                    // The loop stops right after the swap because removing an entry shifts the
                    // indices that follow; only the first matching id is replaced.
                    allContactList.remove(i);
                    allContactList.add(contactDBA);
                    break;
                }
            }
        }

    }

    /*********************************************************************************************************************/
    //LIFE CYCLE Implementation
    /*********************************************************************************************************************/
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Fills one of the seven row slots with the contact detail that the selection type names.
     * Values 1 to 3 take phone 1 to 3, 4 takes the email, 5 the pager, 6 the IM field and 7 the
     * smart field. Any other value leaves the slot as it was.
     */
    private void setPrimaryInformation(BaseContact.SelectionType selectionType, uk.co.pelvafen.p1db2.dao.ContactDB rowContacto, ViewHolder vh, int row) {

        Drawable drawable = getTypeDrawable(selectionType.getValue());

        // Each type value picks one contact field, and the row index picks which slot shows it.
        if (selectionType.getValue() == 1) {
            setMyRowProperties(vh, rowContacto.getPhone1(), drawable, row);
        } else if (selectionType.getValue() == 2) {
            setMyRowProperties(vh, rowContacto.getPhone2(), drawable, row);
        } else if (selectionType.getValue() == 3) {
            setMyRowProperties(vh, rowContacto.getPhone3(), drawable, row);
        } else if (selectionType.getValue() == 4) {
            setMyRowProperties(vh, rowContacto.getEmail(), drawable, row);
        } else if (selectionType.getValue() == 5) {
            setMyRowProperties(vh, rowContacto.getPager(), drawable, row);
        } else if (selectionType.getValue() == 6) {
            setMyRowProperties(vh, rowContacto.getIm(), drawable, row);
        } else if (selectionType.getValue() == 7) {
            setMyRowProperties(vh, rowContacto.getSmart(), drawable, row);
        }
    }

    /**
     * Maps a selection type value to its list icon. Types 1 to 3 share the call icon, and any
     * value outside 1 to 7 returns null.
     */
    private Drawable getTypeDrawable(int type) {

        Context context = P1BaseApplication.getInstance().getApplicationContext();

        // Uses the application context, so icons do not depend on the fragment being attached.
        if (type == 1) {
            return context.getDrawable(R.drawable.ic_list_ic_call);
        } else if (type == 2) {
            return context.getDrawable(R.drawable.ic_list_ic_call);
        } else if (type == 3) {
            return context.getDrawable(R.drawable.ic_list_ic_call);
        } else if (type == 4) {
            return context.getDrawable(R.drawable.ic_list_ic_email);
        } else if (type == 5) {
            return context.getDrawable(R.drawable.ic_list_ic_pager);
        } else if (type == 6) {
            return context.getDrawable(R.drawable.ic_list_ic_im2);
        } else if (type == 7) {
            return context.getDrawable(R.drawable.ic_list_ic_cellphone);
        }

        return null;
    }

    /**
     * Row indices 0 to 6 select slots 1 to 7. Any other index is ignored, which caps a contact at
     * seven displayed details.
     */
    private void setMyRowProperties(ViewHolder vh, String val, Drawable imDraw, int row) {

        if (row == 0) {
            vh.vhItemRow1.setText(val);
            vh.vhImRow1.setImageDrawable(imDraw);
        } else if (row == 1) {
            vh.vhItemRow2.setText(val);
            vh.vhImRow2.setImageDrawable(imDraw);
        } else if (row == 2) {
            vh.vhItemRow3.setText(val);
            vh.vhImRow3.setImageDrawable(imDraw);
        } else if (row == 3) {
            vh.vhItemRow4.setText(val);
            vh.vhImRow4.setImageDrawable(imDraw);
        } else if (row == 4) {
            vh.vhItemRow5.setText(val);
            vh.vhImRow5.setImageDrawable(imDraw);
        } else if (row == 5) {
            vh.vhItemRow6.setText(val);
            vh.vhImRow6.setImageDrawable(imDraw);
        } else if (row == 6) {
            vh.vhItemRow7.setText(val);
            vh.vhImRow7.setImageDrawable(imDraw);
        }

    }

    /*********************************************************************************************************************/
    //ADAPTER
    /*********************************************************************************************************************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logs only. Taps on rows are handled by the per-row MyContactClickListener registered in
        // each adapter's getView.
        Log.d("PageOne", "ContactList onItemClick");
    }


    /**
     * CONTACT LIST ARRAY ADAPTER
     */
    private class StandardArrayAdapter extends ArrayAdapter<SectionListItem> implements Filterable {

        /**
         * One listener per adapter serves every row. It tells rows apart by the layout view that
         * was clicked, so each slot layout is registered with setRow while the row is bound.
         */
        MyContactClickListener contactListener = new MyContactClickListener();
        /**
         * The same array passed to the superclass. getView reads it directly by position instead
         * of through getItem.
         */
        private final SectionListItem[] items;

        public StandardArrayAdapter(Context context, int textViewResourceId, SectionListItem[] objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row carries its holder as a tag (set when the row is first built), so the
            // layouts are looked up only once per row view.
            ViewHolder viewHolder = (convertView != null) ? (ViewHolder) convertView.getTag() : null;

            if (viewHolder == null) {
                viewHolder = new ViewHolder();

                //create a row view
                View aRow = inflator.inflate(R.layout.contact_list_member2, null);

                // Each of the seven slots has a text view, a type icon, a tick image and a layout
                // that acts as the click target.
                TextView vhName = (TextView) aRow.findViewById(R.id.contact_name_tv);
                TextView vhItemRow1 = (TextView) aRow.findViewById(R.id.item_row1);
                ImageView vhImRow1 = (ImageView) aRow.findViewById(R.id.im_row1);
                ImageView vhImCbRow1 = (ImageView) aRow.findViewById(R.id.im_cb_row1);
                LinearLayout vhLyRow1 = (LinearLayout) aRow.findViewById(R.id.ly_contact_list_item);

                TextView vhItemRow2 = (TextView) aRow.findViewById(R.id.item_row2);
                ImageView vhImRow2 = (ImageView) aRow.findViewById(R.id.im_row2);
                ImageView vhImCbRow2 = (ImageView) aRow.findViewById(R.id.im_cb_row2);
                LinearLayout vhLyRow2 = (LinearLayout) aRow.findViewById(R.id.ly_row2);

                TextView vhItemRow3 = (TextView) aRow.findViewById(R.id.item_row3);
                ImageView vhImRow3 = (ImageView) aRow.findViewById(R.id.im_row3);
                ImageView vhImCbRow3 = (ImageView) aRow.findViewById(R.id.im_cb_row3);
                LinearLayout vhLyRow3 = (LinearLayout) aRow.findViewById(R.id.ly_row3);

                TextView vhItemRow4 = (TextView) aRow.findViewById(R.id.item_row4);
                ImageView vhImRow4 = (ImageView) aRow.findViewById(R.id.im_row4);
                ImageView vhImCbRow4 = (ImageView) aRow.findViewById(R.id.im_cb_row4);
                LinearLayout vhLyRow4 = (LinearLayout) aRow.findViewById(R.id.ly_row4);

                TextView vhItemRow5 = (TextView) aRow.findViewById(R.id.item_row5);
                ImageView vhImRow5 = (ImageView) aRow.findViewById(R.id.im_row5);
                ImageView vhImCbRow5 = (ImageView) aRow.findViewById(R.id.im_cb_row5);
                LinearLayout vhLyRow5 = (LinearLayout) aRow.findViewById(R.id.ly_row5);

                TextView vhItemRow6 = (TextView) aRow.findViewById(R.id.item_row6);
                ImageView vhImRow6 = (ImageView) aRow.findViewById(R.id.im_row6);
                ImageView vhImCbRow6 = (ImageView) aRow.findViewById(R.id.im_cb_row6);
                LinearLayout vhLyRow6 = (LinearLayout) aRow.findViewById(R.id.ly_row6);

                TextView vhItemRow7 = (TextView) aRow.findViewById(R.id.item_row7);
                ImageView vhImRow7 = (ImageView) aRow.findViewById(R.id.im_row7);
                ImageView vhImCbRow7 = (ImageView) aRow.findViewById(R.id.im_cb_row7);
                LinearLayout vhLyRow7 = (LinearLayout) aRow.findViewById(R.id.ly_row7);

                // The holder keeps the root view, which getView returns for every position.
                viewHolder.arow = aRow;
                viewHolder.vhName = vhName;

                viewHolder.vhItemRow1 = vhItemRow1;
                viewHolder.vhImRow1 = vhImRow1;
                viewHolder.vhImCbRow1 = vhImCbRow1;
                viewHolder.vhLyRow1 = vhLyRow1;

                viewHolder.vhItemRow2 = vhItemRow2;
                viewHolder.vhImRow2 = vhImRow2;
                viewHolder.vhImCbRow2 = vhImCbRow2;
                viewHolder.vhLyRow2 = vhLyRow2;

                viewHolder.vhItemRow3 = vhItemRow3;
                viewHolder.vhImRow3 = vhImRow3;
                viewHolder.vhImCbRow3 = vhImCbRow3;
                viewHolder.vhLyRow3 = vhLyRow3;

                viewHolder.vhItemRow4 = vhItemRow4;
                viewHolder.vhImRow4 = vhImRow4;
                viewHolder.vhImCbRow4 = vhImCbRow4;
                viewHolder.vhLyRow4 = vhLyRow4;

                viewHolder.vhItemRow5 = vhItemRow5;
                viewHolder.vhImRow5 = vhImRow5;
                viewHolder.vhImCbRow5 = vhImCbRow5;
                viewHolder.vhLyRow5 = vhLyRow5;

                viewHolder.vhItemRow6 = vhItemRow6;
                viewHolder.vhImRow6 = vhImRow6;
                viewHolder.vhImCbRow6 = vhImCbRow6;
                viewHolder.vhLyRow6 = vhLyRow6;

                viewHolder.vhItemRow7 = vhItemRow7;
                viewHolder.vhImRow7 = vhImRow7;
                viewHolder.vhImCbRow7 = vhImCbRow7;
                viewHolder.vhLyRow7 = vhLyRow7;

                // The tag lets a recycled convertView hand back this holder on a later getView
                // call.
                viewHolder.arow.setTag(viewHolder);
            }

            // A null item leaves the recycled row showing whatever it was last bound to.
            SectionListItem item = items[position];
            if (item != null) {
                // The cast holds only while the array was built from contacts, which is why the
                // section array must be cleared before switching list types.
                uk.co.pelvafen.p1db2.dao.ContactDB contacto = (uk.co.pelvafen.p1db2.dao.ContactDB) item.item;

                // Contacts with no detail items still get their name here. Otherwise the
                // first-slot branch of the loop sets the name.
                if (contacto.getListItem().size() < 1) {
                    viewHolder.vhName.setText(contacto.getFirst_name() + " " + contacto.getLast_name());
                }

                int count = contacto.getListItem().size();
                Drawable cbUnselectedDraw = null;
                Context context = P1BaseApplication.getInstance().getApplicationContext();


                //iterate through the seven possible rows
                for (int i = 0; i < 7; i++) {
                    // Slot i is filled from item i and the remaining slots are set to GONE.
                    // Because rows are recycled, hiding unused slots clears details left from the
                    // previous contact; a contact with 2 items shows slots 1 and 2 and hides slots
                    // 3 to 7.
                    if (i < contacto.getListItem().size()) {
                        // The first slot always shows an image: a tick when selected, otherwise
                        // the account circle. The other slots hide their tick image when
                        // unselected.
                        if (i == 0) {
                            BaseContact.SelectionType selectionType = (BaseContact.SelectionType) contacto.getListItem().get(i);
                            if (contacto.isItemSelected(selectionType)) {
                                Drawable drawable = context.getDrawable(R.drawable.check1);
                                viewHolder.vhImCbRow1.setImageDrawable(drawable);
                                viewHolder.vhImCbRow1.setVisibility(View.VISIBLE);
                            } else {
                                // Matches the image that MyContactClickListener restores when a
                                // selection with a count of 0 is cleared.
                                cbUnselectedDraw = context.getDrawable(R.drawable.accountcircle1);
                                viewHolder.vhImCbRow1.setImageDrawable(cbUnselectedDraw);
                                viewHolder.vhImCbRow1.setVisibility(View.VISIBLE);
                            }

                            viewHolder.vhName.setText(contacto.getFirst_name() + " " + contacto.getLast_name());
                            setPrimaryInformation(selectionType, contacto, viewHolder, i);

                            viewHolder.vhLyRow1.setVisibility(View.VISIBLE);
                            viewHolder.vhLyRow1.setOnClickListener(contactListener);
                            viewHolder.vhLyRow1.setOnLongClickListener(contactListener);
                            // Registers this slot's layout with the contact and detail type. A
                            // recycled layout is re-registered, and HashMap.put replaces its old
                            // entry, so clicks act on the contact currently shown.
                            contactListener.setRow(viewHolder.vhLyRow1, contacto, selectionType, viewHolder.vhImCbRow1);

                        } else if (i == 1) {
                            // Slots 2 to 7 become visible only when the contact has that many
                            // items. Each one repeats the first slot's binding, except that the
                            // tick image is hidden when unselected.
                            viewHolder.vhLyRow2.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType selectionType = (BaseContact.SelectionType) contacto.getListItem().get(i);
                            if (contacto.isItemSelected(selectionType)) {
                                Drawable drawable = context.getDrawable(R.drawable.check1);
                                viewHolder.vhImCbRow2.setImageDrawable(drawable);
                                viewHolder.vhImCbRow2.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE rather than GONE keeps the slot's layout width steady
                                // while the tick is hidden.
                                viewHolder.vhImCbRow2.setVisibility(View.INVISIBLE);
                            }

                            setPrimaryInformation(selectionType, contacto, viewHolder, i);
                            viewHolder.vhLyRow2.setOnClickListener(contactListener);
                            viewHolder.vhLyRow2.setOnLongClickListener(contactListener);
                            contactListener.setRow(viewHolder.vhLyRow2, contacto, selectionType, viewHolder.vhImCbRow2);

                        } else if (i == 2) {
                            viewHolder.vhLyRow3.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType selectionType = (BaseContact.SelectionType) contacto.getListItem().get(i);
                            if (contacto.isItemSelected(selectionType)) {
                                Drawable drawable = context.getDrawable(R.drawable.check1);
                                viewHolder.vhImCbRow3.setImageDrawable(drawable);
                                viewHolder.vhImCbRow3.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.vhImCbRow3.setVisibility(View.INVISIBLE);
                            }

                            setPrimaryInformation(selectionType, contacto, viewHolder, i);
                            viewHolder.vhLyRow3.setOnClickListener(contactListener);
                            viewHolder.vhLyRow3.setOnLongClickListener(contactListener);
                            contactListener.setRow(viewHolder.vhLyRow3, contacto, selectionType, viewHolder.vhImCbRow3);

                        } else if (i == 3) {

                            viewHolder.vhLyRow4.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType selectionType = (BaseContact.SelectionType) contacto.getListItem().get(i);
                            if (contacto.isItemSelected(selectionType)) {
                                Drawable drawable = context.getDrawable(R.drawable.check1);
                                viewHolder.vhImCbRow4.setImageDrawable(drawable);
                                viewHolder.vhImCbRow4.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.vhImCbRow4.setVisibility(View.INVISIBLE);
                            }

                            setPrimaryInformation(selectionType, contacto, viewHolder, i);
                            viewHolder.vhLyRow4.setOnClickListener(contactListener);
                            viewHolder.vhLyRow4.setOnLongClickListener(contactListener);
                            contactListener.setRow(viewHolder.vhLyRow4, contacto, selectionType, viewHolder.vhImCbRow4);

                        } else if (i == 4) {

                            viewHolder.vhLyRow5.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType selectionType = (BaseContact.SelectionType) contacto.getListItem().get(i);
                            if (contacto.isItemSelected(selectionType)) {
                                Drawable drawable = context.getDrawable(R.drawable.check1);
                                viewHolder.vhImCbRow5.setImageDrawable(drawable);
                                viewHolder.vhImCbRow5.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.vhImCbRow5.setVisibility(View.INVISIBLE);
                            }

                            setPrimaryInformation(selectionType, contacto, viewHolder, i);

                            viewHolder.vhLyRow5.setOnClickListener(contactListener);
                            viewHolder.vhLyRow5.setOnLongClickListener(contactListener);
                            contactListener.setRow(viewHolder.vhLyRow5, contacto, selectionType, viewHolder.vhImCbRow5);

                        } else if (i == 5) {

                            viewHolder.vhLyRow6.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType selectionType = (BaseContact.SelectionType) contacto.getListItem().get(i);
                            if (contacto.isItemSelected(selectionType)) {
                                Drawable drawable = context.getDrawable(R.drawable.check1);
                                viewHolder.vhImCbRow6.setImageDrawable(drawable);
                                viewHolder.vhImCbRow6.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.vhImCbRow6.setVisibility(View.INVISIBLE);
                            }

                            setPrimaryInformation(selectionType, contacto, viewHolder, i);

                            viewHolder.vhLyRow6.setOnClickListener(contactListener);
                            viewHolder.vhLyRow6.setOnLongClickListener(contactListener);
                            contactListener.setRow(viewHolder.vhLyRow6, contacto, selectionType, viewHolder.vhImCbRow6);

                        } else if (i == 6) {

                            viewHolder.vhLyRow7.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType selectionType = (BaseContact.SelectionType) contacto.getListItem().get(i);
                            if (contacto.isItemSelected(selectionType)) {
                                Drawable drawable = context.getDrawable(R.drawable.check1);
                                viewHolder.vhImCbRow7.setImageDrawable(drawable);
                                viewHolder.vhImCbRow7.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.vhImCbRow7.setVisibility(View.INVISIBLE);
                            }

                            setPrimaryInformation(selectionType, contacto, viewHolder, i);

                            viewHolder.vhLyRow7.setOnClickListener(contactListener);
                            viewHolder.vhLyRow7.setOnLongClickListener(contactListener);
                            contactListener.setRow(viewHolder.vhLyRow7, contacto, selectionType, viewHolder.vhImCbRow7);
                        }
                    } else {
                        // Slots beyond the contact's item count are hidden so recycled rows do not
                        // show details from an earlier contact.
                        if (i == 0) {
                            viewHolder.vhLyRow1.setVisibility(View.GONE);
                        }
                        else if (i == 1) {
                            viewHolder.vhLyRow2.setVisibility(View.GONE);
                        }
                        else if (i == 2) {
                            viewHolder.vhLyRow3.setVisibility(View.GONE);
                        }
                        else if (i == 3) {
                            viewHolder.vhLyRow4.setVisibility(View.GONE);
                        }
                        else if (i == 4) {
                            viewHolder.vhLyRow5.setVisibility(View.GONE);
                        }
                        else if (i == 5) {
                            viewHolder.vhLyRow6.setVisibility(View.GONE);
                        }
                        else if (i == 6) {
                            viewHolder.vhLyRow7.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // The holder's root is returned even when the item was null.
            return viewHolder.arow;
        }
    }

    /**
     * GROUP ARRAY ADAPTER
     */
    private class GroupArrayAdapter extends ArrayAdapter<SectionListItem> {

        /**
         * Shared by all group rows. Each row's layout is registered with setGroup while the row is
         * bound.
         */
        MyContactClickListener groupListener = new MyContactClickListener();

        private final SectionListItem[] items;

        public GroupArrayAdapter(Context context, int textViewResourceId, SectionListItem[] objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder tagged on a recycled row; only the name, first item, tick image
            // and row layout fields are used for groups.
            ViewHolder viewHolder = (convertView != null) ? (ViewHolder) convertView.getTag() : null;

            if (viewHolder == null) {
                viewHolder = new ViewHolder();

                //create a row view
                View aRow = inflator.inflate(R.layout.group_list_member, null);

                TextView vhName = (TextView) aRow.findViewById(R.id.group_name_tv);
                TextView vhItemRow1 = (TextView) aRow.findViewById(R.id.item_group_row1);
                ImageView vhImCbRow1 = (ImageView) aRow.findViewById(R.id.im_cb_row);
                LinearLayout vhLyRow1 = (LinearLayout) aRow.findViewById(R.id.ly_gruopt_list_row);

                viewHolder.arow = aRow;
                viewHolder.vhName = vhName;
                viewHolder.vhItemRow1 = vhItemRow1;
                viewHolder.vhImCbRow1 = vhImCbRow1;
                viewHolder.vhLyRow1 = vhLyRow1;

                viewHolder.arow.setTag(viewHolder);
            }

            SectionListItem item = items[position];
            Context context = P1BaseApplication.getInstance().getApplicationContext();

            if (item != null) {
                uk.co.pelvafen.p1db2.dao.GroupDB group = (uk.co.pelvafen.p1db2.dao.GroupDB) item.item;

                // The first line shows the group's description and the second shows its address.
                viewHolder.vhName.setText(group.getDescripcion());
                viewHolder.vhItemRow1.setText(group.getAddress());
                // Selected groups show the done icon. Unselected groups get no drawable, so the
                // image view stays in place but shows nothing.
                if (group.isSelected()) {
                    Drawable drawable = context.getDrawable(R.drawable.ic_list_done_i);
                    viewHolder.vhImCbRow1.setImageDrawable(drawable);
                    viewHolder.vhImCbRow1.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.vhImCbRow1.setImageDrawable(null);
                }

                // The row layout is passed twice; setGroup keys its map on the last argument.
                groupListener.setGroup(viewHolder.vhLyRow1, group, viewHolder.vhImCbRow1, viewHolder.vhLyRow1);
                viewHolder.vhLyRow1.setOnClickListener(groupListener);
                viewHolder.vhLyRow1.setOnLongClickListener(groupListener);

            }

            return viewHolder.arow;
        }
    }

    /**
     * FILTER ARRAY ADAPTER
     */
    private class FilterArrayAdapter extends ArrayAdapter<SectionListItem> {

        /**
         * Shared by all filter rows, which are registered through setFilter while they are bound.
         */
        MyContactClickListener filerListener = new MyContactClickListener();

        private final SectionListItem[] items;

        public FilterArrayAdapter(Context context, int textViewResourceId, SectionListItem[] objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = (convertView != null) ? (ViewHolder) convertView.getTag() : null;

            if (viewHolder == null) {
                viewHolder = new ViewHolder();

                //create a row view
                View aRow = inflator.inflate(R.layout.filter_list_member, null);

                TextView vhName = (TextView) aRow.findViewById(R.id.filter_name_tv);
                TextView vhItemRow1 = (TextView) aRow.findViewById(R.id.item_filter_row1);
                ImageView vhImCbRow1 = (ImageView) aRow.findViewById(R.id.im_cb_row);
                LinearLayout vhLyRow1 = (LinearLayout) aRow.findViewById(R.id.ly_gruopt_list_row);

                viewHolder.arow = aRow;
                viewHolder.vhName = vhName;
                viewHolder.vhItemRow1 = vhItemRow1;
                viewHolder.vhImCbRow1 = vhImCbRow1;
                viewHolder.vhLyRow1 = vhLyRow1;

                viewHolder.arow.setTag(viewHolder);
            }

            SectionListItem item = items[position];
            if (item != null) {
                uk.co.pelvafen.p1db2.dao.FilterDB filterDB = (uk.co.pelvafen.p1db2.dao.FilterDB) item.item;

                viewHolder.vhName.setText(filterDB.getAlias());
                // The second line is built from the id; for example, id 12 gives "FILTER-12".
                viewHolder.vhItemRow1.setText("FILTER-" + filterDB.getId());

                Context context = P1BaseApplication.getInstance().getApplicationContext();

                if (filterDB.isSelected()) {
                    Drawable drawable = context.getDrawable(R.drawable.ic_list_done_i);
                    viewHolder.vhImCbRow1.setImageDrawable(drawable);
                    viewHolder.vhImCbRow1.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.vhImCbRow1.setImageDrawable(null);
                }

                // Maps this row's layout to the filter shown, replacing any entry left from a
                // recycled row.
                filerListener.setFilter(viewHolder.vhLyRow1, filterDB, viewHolder.vhImCbRow1, viewHolder.vhLyRow1);
                viewHolder.vhLyRow1.setOnClickListener(filerListener);
                viewHolder.vhLyRow1.setOnLongClickListener(filerListener);
            }

            return viewHolder.arow;
        }
    }

    /**
     * Holds the views of one recycled row. Contact rows fill all seven slots, while group and
     * filter rows fill only the name, the first item, the first tick image and the first layout,
     * leaving the rest null.
     */
    static class ViewHolder {
        private View arow;
        private TextView vhName;
        private TextView vhItemRow1;
        private TextView vhItemRow2;
        private TextView vhItemRow3;
        private TextView vhItemRow4;
        private TextView vhItemRow5;
        private TextView vhItemRow6;
        private TextView vhItemRow7;
        private ImageView vhImRow1;
        private ImageView vhImRow2;
        private ImageView vhImRow3;
        private ImageView vhImRow4;
        private ImageView vhImRow5;
        private ImageView vhImRow6;
        private ImageView vhImRow7;
        private ImageView vhImCbRow1;
        private ImageView vhImCbRow2;
        private ImageView vhImCbRow3;
        private ImageView vhImCbRow4;
        private ImageView vhImCbRow5;
        private ImageView vhImCbRow6;
        private ImageView vhImCbRow7;
        private LinearLayout vhLyRow1;
        private LinearLayout vhLyRow2;
        private LinearLayout vhLyRow3;
        private LinearLayout vhLyRow4;
        private LinearLayout vhLyRow5;
        private LinearLayout vhLyRow6;
        private LinearLayout vhLyRow7;

    }

    /**
     * Routes clicks and long clicks on row layouts back to their entities through three maps keyed
     * by the layout view. A click toggles the entity's selection flag and swaps its tick image; a
     * long click opens the edit screen for that entity. Map entries are replaced when a layout is
     * re-bound and are never removed.
     */
    protected class MyContactClickListener implements View.OnClickListener, View.OnLongClickListener {

        /**
         * The key is the row layout itself, so each slot layout maps to the entity it was last
         * bound to.
         */
        private HashMap<LinearLayout, StorageImageContact> mapStorageContac = new HashMap<LinearLayout, StorageImageContact>();
        private HashMap<LinearLayout, StorageImageGroup> mapStorageGroup = new HashMap<LinearLayout, StorageImageGroup>();
        private HashMap<LinearLayout, StorageImageFilter> mapStorageFilter = new HashMap<LinearLayout, StorageImageFilter>();

        private ImageView im_cb = null;
        private GroupDB mGroupDB = null;

        private int type = -1;
        private LinearLayout ly = null;

        public MyContactClickListener() {
        }

        /**
         * Records which contact and detail type this slot layout shows, together with the tick
         * image to update on click.
         */
        public void setRow(LinearLayout ly, uk.co.pelvafen.p1db2.dao.ContactDB contacto, BaseContact.SelectionType selectionType, ImageView im_cb) {
            StorageImageContact storageImage = new StorageImageContact(contacto, im_cb, selectionType);
            mapStorageContac.put(ly, storageImage);
            type = 1;
        }

        /**
         * Keyed by lyGroup; the first layout argument is not used.
         */
        public void setGroup(LinearLayout ly, GroupDB mGroupDB, ImageView im_cb, LinearLayout lyGroup) {
            StorageImageGroup storageImage = new StorageImageGroup(mGroupDB, im_cb);
            mapStorageGroup.put(lyGroup, storageImage);
        }

        public void setFilter(LinearLayout ly, FilterDB filterDB, ImageView im_cb, LinearLayout lyGroup) {
            StorageImageFilter storageImage = new StorageImageFilter(filterDB, im_cb);
            mapStorageFilter.put(lyGroup, storageImage);
        }

        /**
         * Checks the filter map first, then groups, then contacts. A view registered in none of
         * them is ignored.
         */
        @Override
        synchronized public void onClick(View v) {

            // Filters and groups toggle their selected flag and swap the image between the check
            // mark and their own type icon.
            Context context = P1BaseApplication.getInstance().getApplicationContext();

            //Filter Types
            if (mapStorageFilter.containsKey(v)) {
                //UNSELECT
                if (mapStorageFilter.get(v).filter.isSelected()) {
                    Drawable d = context.getDrawable(R.drawable.filter);
                    mapStorageFilter.get(v).cbImage.setImageDrawable(d);
                    mapStorageFilter.get(v).filter.setSelected(false);
                }
                //SELECT
                else {
                    Drawable d = context.getDrawable(R.drawable.check1);
                    mapStorageFilter.get(v).cbImage.setImageDrawable(d);
                    mapStorageFilter.get(v).filter.setSelected(true);
                }
                ;
            }
            //Group Types
            else if (mapStorageGroup.containsKey(v)) {
                //UNSELECT
                if (mapStorageGroup.get(v).group.isSelected()) {
                    Drawable d = context.getDrawable(R.drawable.group);
                    mapStorageGroup.get(v).cbImage.setImageDrawable(d);
                    mapStorageGroup.get(v).group.setSelected(false);
                }
                //SELECT
                else {
                    Drawable d = context.getDrawable(R.drawable.check1);
                    mapStorageGroup.get(v).cbImage.setImageDrawable(d);
                    mapStorageGroup.get(v).group.setSelected(true);
                }
                ;

            }
            //Contact Types
            else if (mapStorageContac.containsKey(v)) {

                // For a contact, the stored slot gives the contact, the detail type and the tick
                // image to update.
                StorageImageContact sic = mapStorageContac.get(v);
                ImageView full_cb_iv = sic.getCbImage();
                BaseContact.SelectionType selection = sic.getType();
                ContactDB con = sic.getContact();

                // The count returned by getRowContactSelection decides how the mark changes. Above
                // 0, only the tick's visibility flips; at 0, the drawable switches between the
                // check mark and the account circle. This matches how getView draws unselected
                // slots.
                int count = con.getRowContactSelection(selection);

                //UNSELECT
                if (con.isItemSelected(selection)) {
                    // The selection flag is cleared in both cases; only the visual change differs.
                    if (count > 0) {
                        mapStorageContac.get(v).contact.setItemSelected(selection, false);
                        mapStorageContac.get(v).getCbImage().setVisibility(View.INVISIBLE);
                    }
                    else {
                        mapStorageContac.get(v).contact.setItemSelected(selection, false);
                        Drawable u = context.getDrawable(R.drawable.accountcircle1);
                        mapStorageContac.get(v).getCbImage().setImageDrawable(u);
                    }
                }
                //SELECT
                else {
                    // The selection flag is set in both cases, matching the unselect branch above.
                    if (count > 0) {
                        mapStorageContac.get(v).contact.setItemSelected(selection, true);
                        mapStorageContac.get(v).getCbImage().setVisibility(View.VISIBLE);
                    }
                    else {
                        mapStorageContac.get(v).contact.setItemSelected(selection, true);
                        Drawable d = context.getDrawable(R.drawable.check1);
                        mapStorageContac.get(v).getCbImage().setImageDrawable(d);
                    }
                }
            }
        }

        /**
         * Opens EditContactActivity for the long-pressed entity, with FLAG 3 for a filter, 2 for a
         * group and 1 for a contact, and NEW set to 0. It returns true even for unregistered
         * views, which consumes the long press so no click follows it.
         */
        @Override
        public boolean onLongClick(View v) {

            Context context = P1BaseApplication.getInstance().getApplicationContext();

            //FILTER
            if (mapStorageFilter.containsKey(v)) {
                // The entity itself goes in the OBJECT extra, and FLAG tells the activity which
                // kind it is.
                Intent intent = new Intent(context, EditContactActivity.class);
                intent.putExtra("OBJECT", mapStorageFilter.get(v).filter);
                intent.putExtra("FLAG", 3);
                intent.putExtra("NEW", 0);
                // Uses the fragment's startActivityForResult, so the result comes back to this
                // fragment's onActivityResult.
                startActivityForResult(intent, CONTACTLIST_ACTIVITY_EDIT);
            }
            //GROUP
            else if (mapStorageGroup.containsKey(v)) {
                Intent intent = new Intent(context, EditContactActivity.class);
                intent.putExtra("OBJECT", mapStorageGroup.get(v).group);
                intent.putExtra("FLAG", 2);
                intent.putExtra("NEW", 0);
                startActivityForResult(intent, CONTACTLIST_ACTIVITY_EDIT);
            }
            //CONTACT
            else if (mapStorageContac.containsKey(v)) {
                Intent intent = new Intent(context, EditContactActivity.class);
                intent.putExtra("OBJECT", mapStorageContac.get(v).contact);
                intent.putExtra("FLAG", 1);
                intent.putExtra("NEW", 0);
                startActivityForResult(intent, CONTACTLIST_ACTIVITY_EDIT);


            }
            // Returning true consumes the long press, so Android does not deliver a click for the
            // same touch.
            return true;
        }
    }

    /**
     * Pairs a filter with the tick image of the row that shows it.
     */
    private class StorageImageFilter {
        public FilterDB filter = null;
        public ImageView cbImage = null;

        public StorageImageFilter() {
            //empty
        }

        public StorageImageFilter(FilterDB filter, ImageView cbImage) {
            this.filter = filter;
            this.cbImage = cbImage;
        }
    }


    /**
     * Pairs a contact and one of its detail types with the tick image of the slot that shows that
     * detail.
     */
    private class StorageImageContact {
        public ContactDB contact = null;
        public ImageView cbImage = null;
        public BaseContact.SelectionType type = null;

        public StorageImageContact() {
            //empty
        }

        public StorageImageContact(ContactDB contact, ImageView cbImage, BaseContact.SelectionType type) {
            this.contact = contact;
            this.cbImage = cbImage;
            this.type = type;
        }

        public ContactDB getContact() {
            return contact;
        }

        public void setContact(ContactDB contact) {
            this.contact = contact;
        }

        public ImageView getCbImage() {
            return cbImage;
        }

        public void setCbImage(ImageView cbImage) {
            this.cbImage = cbImage;
        }

        public BaseContact.SelectionType getType() {
            return type;
        }

        public void setType(BaseContact.SelectionType type) {
            this.type = type;
        }
    }

    /**
     * Pairs a group with the tick image of its row.
     */
    private class StorageImageGroup {
        public GroupDB group = null;
        public ImageView cbImage = null;

        public StorageImageGroup() {
            //empty
        }

        public StorageImageGroup(GroupDB group, ImageView cbImage) {
            this.group = group;
            this.cbImage = cbImage;
        }
    }
/*********************************************************************************************************************/
    //ACTIVITY RESULTS
/*********************************************************************************************************************/

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Result codes 43 and 44 mean a contact was saved or deleted, 45 and 46 a group, 47 and 48 a
     * filter. Each branch refetches that list, clears the shared section array and calls setList
     * with the matching type, whatever type this fragment was created for. Delete codes need a
     * non-null data intent carrying the deleted entity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //contact saved
        if (resultCode == 43) {
            // The cached full list is replaced; otherwise getAllContacts would keep returning the
            // old one.
            allContactList = ServiceUtil.getExistingInstance().forceGetContacts();
            contactSectionArray = null;
            setList(0);
        }
        //contact deleted
        else if (resultCode == 44) {
            // The deleted contact arrives in the CONTACT extra, and the delete result needs it for
            // the message, the undo and the server request.
            Bundle b = data.getExtras();
            // Kept in a field so the undo listener reads it when clicked. A later delete result
            // overwrites it, so undo restores whichever contact was deleted last.
            contactDelete = (uk.co.pelvafen.p1db2.dao.ContactDB) b.get("CONTACT");

            //refresh list
            allContactList = ServiceUtil.getExistingInstance().forceGetContacts();
            contactSectionArray = null;

            setList(0);

            //show snackbar
            String msg = "Contact: " + contactDelete.getFirst_name() + " Deleted!";

            // UNDO recreates the contact in the local database through DbProviderClientSyn,
            // refetches the list and rebuilds the contact view.
            Snackbar.make(fragView, msg, Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //recreate contact on DB and refresh list
                    DbProviderClientSyn clientSyn = DbProviderClientSyn.getInstance();

                    // Only the local database is written here; the server delete sent below is not
                    // reversed by the undo.
                    clientSyn.createContact(contactDelete);

                    allContactList = ServiceUtil.getExistingInstance().forceGetContacts();
                    contactSectionArray = null;
                    setList(0);

                    String m = "Contact Recovered!";
                    Snackbar.make(fragView, m, Snackbar.LENGTH_LONG).show();
                }
            }).show();

            //delete from REST webservice
            GetContactRequest request = RestRequestFactory.getInstance().createGetContactRequest(contactDelete.getGroup_id().longValue(), contactDelete.getId().longValue());

            // Sends the delete to the REST service using the contact's group id and id, straight
            // after the Snackbar is shown and without waiting for an undo.
            RestProviderClient.getInstance().deleteContact(request, P1BaseApplication.getInstance().getApplicationContext());
        }
        //group saved
        else if (resultCode == 45) {
            //reinit group array list
            groupList = ServiceUtil.getExistingInstance().forceGetGroups();
            // Cleared so setList(1) rebuilds the section array from the refetched groups.
            contactSectionArray = null;
            setList(1);
        }
        //group deleted
        else if (resultCode == 46) {
            //reinit group array list
            Bundle b = data.getExtras();
            // The deleted group arrives in the GROUP extra and is kept in a field for the undo
            // listener.
            groupDelete = (GroupDB) b.get("GROUP");
            groupList = ServiceUtil.getExistingInstance().forceGetGroups();

            contactSectionArray = null;

            setList(1);

            String msg = "Group: " + groupDelete.getDescripcion() + " Deleted!";

            // UNDO recreates the group locally, refetches the groups and rebuilds the group view;
            // no server request is made for group deletes here.
            Snackbar.make(fragView, msg, Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //recreate group on DB and refresh list
                    DbProviderClientSyn clientSyn = DbProviderClientSyn.getInstance();

                    // createGroup receives the same GroupDB object that the edit screen returned.
                    clientSyn.createGroup(groupDelete);

                    groupList = ServiceUtil.getExistingInstance().forceGetGroups();
                    contactSectionArray = null;
                    setList(1);

                    String m = "Group Recovered!";
                    Snackbar.make(fragView, m, Snackbar.LENGTH_LONG).show();
                }
            }).show();
        }
        //filter saved
        else if (resultCode == 47) {
            //reinit filter array list
            filterList = ServiceUtil.getExistingInstance().forceGetFilters();
            // Cleared so setList(2) builds its items from the refetched filters.
            contactSectionArray = null;

            setList(2);
        }
        //filter deleted
        else if (resultCode == 48) {
            Bundle b = data.getExtras();
            // The deleted filter arrives in the FILTER extra and is kept in a field for the undo
            // listener.
            filterDelete = (FilterDB) b.get("FILTER");
            filterList = ServiceUtil.getExistingInstance().forceGetFilters();
            contactSectionArray = null;
            setList(2);

            String msg = "Filter: " + filterDelete.getAlias() + " Deleted!";

            // UNDO recreates the filter locally through DbProviderClientSyn, refetches the filters
            // and rebuilds the filter view.
            Snackbar.make(fragView, msg, Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //recreate filter on DB and refresh list
                    DbProviderClientSyn clientSyn = DbProviderClientSyn.getInstance();

                    clientSyn.createFilter(filterDelete);

                    filterList = ServiceUtil.getExistingInstance().forceGetFilters();
                    contactSectionArray = null;
                    setList(2);

                    String m = "Filter Recovered!";
                    Snackbar.make(fragView, m, Snackbar.LENGTH_LONG).show();
                }
            }).show();

        }

    }
}
