/*
 * Shows one list in a fragment, chosen by service_type: 0 lists contacts, 1 groups and 2 filters.
 * Each list is fetched once through ServiceUtil, turned into letter-headed SectionListItems,
 * sorted, and shown through a type-specific ArrayAdapter wrapped in a SectionListAdapter that adds
 * the headings. A long press on a row, or a tap on the floating button in the contact list, starts
 * EditContactActivity for a result. onActivityResult then uses the result code to reload the
 * matching list, and after a deletion it offers an UNDO snackbar. The fetched lists and the shared
 * contactSectionArray are cached in fields, so callers set the array to null before setList to
 * force a rebuild. The fragment is registered with the default EventBus from onCreate to
 * onDestroy, and a SAVE_CONTACT event re-keys the newest local contact under the id the server
 * sent back.
 */
package uk.co.pelvafen.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.EditContactActivity;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.BaseContact;
import uk.co.pelvafen.entity.account.GetContactRequest;
import uk.co.pelvafen.entity.contactlist.StatusContactSaved;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1utils.util.sectionedlist.SectionListAdapter;
import uk.co.pelvafen.p1utils.util.sectionedlist.SectionListItem;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.service.RestProviderClient;

/**
 * Lifecycle order matters here: onCreate restores service_type and registers for events,
 * onCreateView inflates the layout and calls onPostCreateView, and that calls setList, which needs
 * fragView, listView and inflator already set.
 */
public class AddContactListFragment extends Fragment implements AdapterView.OnItemClickListener {

    //region ATTRIBUTES
    private ImageView imView;
    /**
     * Floating add button from the fragment layout. The contact adapter makes it visible and sets
     * its click listener each time it binds a row, while the group and filter adapters hide it on
     * every bind.
     */
    private FloatingActionButton fab;

    /**
     * Inflater kept from onCreateView. The three adapters' getView use it to inflate rows, and
     * setList hands it to SectionListAdapter, so it must be set before setList first runs.
     */
    protected LayoutInflater inflator = null;

    /**
     * Null means onPostCreateView still has to look up the list view and give it an adapter.
     * onCreateView resets it to null whenever it drops an earlier view.
     */
    private ListView listView = null;
    /**
     * Root of the inflated layout. It stays set after onDestroyView, and the next onCreateView
     * detaches it from the container before inflating again. The snackbars are anchored to it.
     */
    protected View fragView = null;

    /**
     * Outer adapter set on listView. It draws the section headings and passes item rows to
     * whichever of the three inner adapters setList built last.
     */
    private SectionListAdapter contactSectionAdapter;
    /**
     * Sorted rows for whichever type this fragment shows, shared by all three branches of setList.
     * It is rebuilt only when it is null or has no elements, so every refresh path assigns null to
     * it first.
     */
    private SectionListItem[] contactSectionArray;
    private StandardArrayAdapter arrayAdapter;
    private GroupArrayAdapter groupArrayAdapter;
    private FilterArrayAdapter filterArrayAdapter;

    /**
     * Request code for every EditContactActivity launch from this fragment. onActivityResult
     * switches on the result code alone and never checks this value.
     */
    public static final int CONTACTLIST_ACTIVITY_EDIT = 42;
    /**
     * Last deleted contact, taken from the result extras so that the snackbar's UNDO listener can
     * write it back; each new contact deletion overwrites it, and the group and filter fields
     * below work the same way.
     */
    private ContactDB contactDelete = null;
    private GroupDB groupDelete = null;
    private FilterDB filterDelete = null;

    public boolean flagDelete = false;

    private ContactDB selectedBean = null;
    private BaseContact.SelectionType itemSelected = null;

    ServiceUtil serviceUtil = null;
    /**
     * 0 for contacts, 1 for groups, 2 for filters. setList does nothing for any other value, which
     * leaves the list view with no adapter at all.
     */
    protected int service_type = 0;
    protected Intent myIntent = null;

    /**
     * Cached fetch results. setList fetches each list only while its field is null, and
     * onActivityResult and onEvent assign a fresh fetch before rebuilding.
     */
    private List<ContactDB> contactList = null;
    private List<GroupDB> groupList = null;
    private List<FilterDB> filterList = null;
    //endregion

    //region CONSTRUCTORS
    public AddContactListFragment() {
    }

    /**
     * When the system recreates the fragment it uses the no-argument constructor. onCreate takes
     * service_type back from the arguments; myIntent returns to null, since it is not kept there.
     */
    public AddContactListFragment(int service_type) {
        this.myIntent = null;
        this.service_type = service_type;
        Bundle arguments = new Bundle();
        arguments.putInt("service_type", service_type);
        // setArguments has to run before the fragment is attached to a manager; calling it from
        // the constructor meets that rule.
        setArguments(arguments);
    }

    public AddContactListFragment(Intent iIntent, int service_type) {
        // Delegating first means the arguments bundle is in place before myIntent is stored.
        this(service_type);
        myIntent = iIntent;

        myIntent.getStringExtra("TYPE");
    }
    //endregion

    //region STANDARD METHODS
    public static AddContactListFragment newInstance(int type) {
        // Goes through the one-argument constructor, so the type ends up in the arguments bundle
        // as well as in the field.
        AddContactListFragment f = new AddContactListFragment(type);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence over the field, so a fragment rebuilt by the system gets its
        // type back. Without arguments service_type stays 0 and the contact list is shown.
        if (getArguments() != null) {
            service_type = getArguments().getInt("service_type");
        }
        // Registration lasts until onDestroy, across any number of view teardowns and recreations,
        // so onEvent can run while no view is showing.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.w("PageOne Start", "AddContactListFragment onCreateView [" + service_type + "]");

        // A view kept from an earlier onCreateView is detached from the container and dropped.
        // listView is cleared too, so that onPostCreateView looks up the list view in the new
        // layout and sets a fresh adapter on it.
        if (fragView != null) {
            // to avoid having the inflater complain, first remove the prior one.
            container.removeView(fragView);
            fragView = null;
            listView = null;
        }

        // After the block above fragView is null in every case, so each call inflates a new view.
        if (fragView == null) {
            // The base class result is not used; the inflated layout below is what gets returned.
            super.onCreateView(inflater, container, savedInstanceState);
            // we are navigating to the fragment
            this.inflator = inflater;
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; attaching here as well would add it twice.
            fragView = inflater.inflate(R.layout.addcontact_list_frag_layout, container, false);

            fab = (FloatingActionButton) fragView.findViewById(R.id.fab);

            // Runs only after fragView and inflator are set, because setList reads both when it
            // builds the adapters.
            this.onPostCreateView();
        }

        return fragView;
    }

    public void onPostCreateView() {
        // The cached lists and section array survive view recreation, so a new view is filled from
        // them without fetching again unless a refresh path cleared them first.
        if (listView == null) {
            listView = (ListView) fragView.findViewById(R.id.section_list_view);

            setList(service_type);

        }else{
            StandardArrayAdapter ad =(StandardArrayAdapter) listView.getAdapter();
            ad.getCount();
        }
    }

    /**
     * Builds and installs the adapter chain for one type in three steps: fetch the entity list if
     * it is not cached, convert it to sorted SectionListItems if contactSectionArray is null or
     * empty, then wrap that array in the type's ArrayAdapter and that adapter in a
     * SectionListAdapter. The argument, not the field, picks the branch, so onActivityResult can
     * name a type directly.
     */
    public void setList(int service_type){
        if(service_type == 0) {
            // Contacts are fetched only while the cache is null. Call sites that need fresh data
            // assign contactList themselves before calling in.
            if(contactList == null) {
                contactList = ServiceUtil.getExistingInstance().forceGetContacts();
            }

            // An empty array counts as not built, so an empty fetch is converted again on every
            // call. A non-empty array from an earlier call is reused exactly as it stands.
            if (contactSectionArray == null || contactSectionArray.length < 1) {
                // The cast requires the fetch to return an ArrayList; any other List
                // implementation throws ClassCastException here.
                ArrayList<SectionListItem> contBeans = contactBeanList2SectionItemList((ArrayList<ContactDB>) contactList);

                // Sizing the array to the list lets toArray fill it in place instead of allocating
                // another array.
                contactSectionArray = new SectionListItem[contBeans.size()];
                contactSectionArray = contBeans.toArray(contactSectionArray);
            }

            // The text view id only goes to the ArrayAdapter superclass; getView below inflates
            // and binds its own row layout.
            arrayAdapter = new StandardArrayAdapter(fragView.getContext(), R.id.contact_name_tv, contactSectionArray);

            // Headings are written into listTextView inside section_view, and item rows are
            // delegated to arrayAdapter.
            contactSectionAdapter = new SectionListAdapter(inflator, arrayAdapter, R.id.listTextView, R.layout.section_view);

            // onItemClick only logs, so row actions come from the long-press listeners that
            // getView attaches to each row layout.
            contactSectionAdapter.setOnItemClickListener(this);

            if (contactSectionAdapter != null) {
                listView.setAdapter(contactSectionAdapter);
            }
        }else if (service_type == 1){
            if(groupList == null) {
                groupList= ServiceUtil.getExistingInstance().forceGetGroups();
            }

            // Unlike the contact branch, a null group fetch leaves whatever adapter the list
            // already had in place.
            if(groupList != null) {
                if (contactSectionArray == null || contactSectionArray.length < 1) {
                    ArrayList<SectionListItem> contBeans = groupBeanList2SectionItemList((ArrayList<GroupDB>) groupList);
                    if (contBeans != null) {
                        contactSectionArray = new SectionListItem[contBeans.size()];
                        contactSectionArray = contBeans.toArray(contactSectionArray);
                    }
                }

                groupArrayAdapter = new GroupArrayAdapter(fragView.getContext(), R.id.group_name_tv, contactSectionArray);
                // The group list uses the section_view_group layout, with listTextViewG as the
                // heading text view.
                contactSectionAdapter = new SectionListAdapter(inflator, groupArrayAdapter, R.id.listTextViewG, R.layout.section_view_group);
                contactSectionAdapter.setOnItemClickListener(this);

                if (contactSectionAdapter != null) {
                    listView.setAdapter(contactSectionAdapter);
                }
            }
        }else if (service_type == 2){
            if(filterList == null) {
                filterList= ServiceUtil.getExistingInstance().forceGetFilters();
            }

            // A null filter fetch leaves the current adapter in place, as in the group branch.
            if(filterList != null) {
                if (contactSectionArray == null || contactSectionArray.length < 1) {
                    ArrayList<SectionListItem> contBeans = filterBeanList2SectionItemList((ArrayList<FilterDB>) filterList);
                    if (contBeans != null) {
                        contactSectionArray = new SectionListItem[contBeans.size()];
                        contactSectionArray = contBeans.toArray(contactSectionArray);
                    }
                }

                filterArrayAdapter = new FilterArrayAdapter(fragView.getContext(), R.id.filter_name_tv, contactSectionArray);
                // Filters share the listTextViewG heading id with groups but inflate the
                // section_view_filter layout.
                contactSectionAdapter = new SectionListAdapter(inflator, filterArrayAdapter, R.id.listTextViewG, R.layout.section_view_filter);
                contactSectionAdapter.setOnItemClickListener(this);

                if (contactSectionAdapter != null) {
                    listView.setAdapter(contactSectionAdapter);
                }
            }
        }
    }

    /**
     * These build the sorted section list items, headed by the first letter of the name.
     */

    private ArrayList<SectionListItem> filterBeanList2SectionItemList(ArrayList<FilterDB> filters){
        // A null input list gives an empty result rather than an exception.
        ArrayList<SectionListItem> sectionedList = new ArrayList<SectionListItem>();

        if (filters == null) {
            return sectionedList;
        }

        for (int i = 0; i < filters.size(); i++) {
            FilterDB filter= filters.get(i);
            String itemName = filter.getAlias();
            String heading = ""; /* First Letter; */

            // An empty name, or the literal text "null" in any case, gets an empty heading.
            // Otherwise the first character is upper-cased, so "anna" is headed "A". A null alias
            // gets an empty heading too.
            if(itemName!=null && itemName.length()>=1 && !itemName.equalsIgnoreCase("null")) {
                heading = itemName.substring(0, 1).toUpperCase();
            }
            sectionedList.add(new SectionListItem(filter, heading));
        }

        // Ordering comes from SectionListItem's own compareTo; the adapters read rows from the
        // resulting array by this sorted position.
        Collections.sort(sectionedList);
        return sectionedList;
    }

    /**
     * Headings here come from the contact's first name, so "bob" is placed under "B".
     */
    public ArrayList<SectionListItem> contactBeanList2SectionItemList(ArrayList<ContactDB> contacts) {
        ArrayList<SectionListItem> sectionedList = new ArrayList<SectionListItem>();

        if (contacts == null) {
            return sectionedList;
        }

        for (int i = 0; i < contacts.size(); i++) {
            ContactDB t_peopleBean= contacts.get(i);
            String itemName = t_peopleBean.getFirst_name();
            String heading = ""; /* First Letter; */

            if(itemName.length()>=1 && !itemName.equalsIgnoreCase("null")) {
                heading = itemName.substring(0, 1).toUpperCase();
            }
            sectionedList.add(new SectionListItem(t_peopleBean, heading));
        }

        Collections.sort(sectionedList);
        return sectionedList;
    }

    /**
     * Headings come from getDescripcion, the same text GroupArrayAdapter shows as each row's name.
     */
    public ArrayList<SectionListItem> groupBeanList2SectionItemList(ArrayList<GroupDB> groups) {
        ArrayList<SectionListItem> sectionedList = new ArrayList<SectionListItem>();

        if (groups == null) {
            return sectionedList;
        }

        for (int i = 0; i < groups.size(); i++) {
            GroupDB t_groupBean= groups.get(i);
            String itemName = t_groupBean.getDescripcion();
            String heading = ""; /* First Letter; */

            if(itemName!=null && itemName.length()>=1 && !itemName.equalsIgnoreCase("null")) {
                heading = itemName.substring(0, 1).toUpperCase();
            }
            sectionedList.add(new SectionListItem(t_groupBean, heading));
        }

        Collections.sort(sectionedList);
        return sectionedList;
    }

    @Override
    public void onDestroyView() {
        // fragView and listView keep their values past this point; onCreateView deals with the
        // stale view when it next runs.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistering before the base call stops event delivery to a fragment that is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //endregion


    //region UTIL METHODS

    /**
     * This method sets the Views using the information of the BaseContact.
     *
     * @param type
     */
    private void setPrimaryInformation(BaseContact.SelectionType type, ContactDB contactEntity, ViewHolder v, int row) {
        // type.getValue() picks both the field and the icon: 1 to 3 give phone1 to phone3, 4 the
        // email, 5 the pager, 6 im and 7 smart. Any other value writes nothing, so the slot keeps
        // whatever text and icon it held before. For example value 4 with row 1 puts the email and
        // the email icon into the second slot.
        Drawable image = getTypeDrawable(type.getValue());

        if (type.getValue() == 1) {
            setMyRowProperties(v, contactEntity.getPhone1(), image, row);
        } else if (type.getValue() == 2) {
            setMyRowProperties(v, contactEntity.getPhone2(), image, row);
        } else if (type.getValue() == 3) {
            setMyRowProperties(v, contactEntity.getPhone3(), image, row);
        } else if (type.getValue() == 4) {
            setMyRowProperties(v, contactEntity.getEmail(), image, row);
        } else if (type.getValue() == 5) {
            setMyRowProperties(v, contactEntity.getPager(), image, row);
        } else if (type.getValue() == 6) {
            setMyRowProperties(v, contactEntity.getIm(), image, row);
        } else if (type.getValue() == 7) {
            setMyRowProperties(v, contactEntity.getSmart(), image, row);
        }
    }

    /**
     * Values 1, 2 and 3 all give the same call icon. A value outside 1 to 7 returns null, but
     * setPrimaryInformation only calls setMyRowProperties for 1 to 7.
     */
    private Drawable getTypeDrawable(int type) {
        Drawable value = null;
        Context cntx = P1BaseApplication.getInstance().getApplicationContext();

        if (type == 1) {
            value = cntx.getDrawable(R.drawable.ic_list_ic_call);
        } else if (type == 2) {
            value = cntx.getDrawable(R.drawable.ic_list_ic_call);
        } else if (type == 3) {
            value = cntx.getDrawable(R.drawable.ic_list_ic_call);
        } else if (type == 4) {
            value = cntx.getDrawable(R.drawable.ic_list_ic_email);
        } else if (type == 5) {
            value = cntx.getDrawable(R.drawable.ic_list_ic_pager);
        } else if (type == 6) {
            value = cntx.getDrawable(R.drawable.ic_list_ic_im2);
        } else if (type == 7) {
            value = cntx.getDrawable(R.drawable.ic_list_ic_cellphone);
        }
        return value;
    }

    /**
     * row is the zero-based slot index: 0 writes vhItemRow1 and vhImRow1, up to 6 for vhItemRow7
     * and vhImRow7. Any other value writes nothing.
     */
    private void setMyRowProperties(ViewHolder contactListViewHolder, String item, Drawable image, int row) {
        if (row == 0) {
            contactListViewHolder.vhItemRow1.setText(item);
            contactListViewHolder.vhImRow1.setImageDrawable(image);
        } else if (row == 1) {
            contactListViewHolder.vhItemRow2.setText(item);
            contactListViewHolder.vhImRow2.setImageDrawable(image);
        } else if (row == 2) {
            contactListViewHolder.vhItemRow3.setText(item);
            contactListViewHolder.vhImRow3.setImageDrawable(image);
        } else if (row == 3) {
            contactListViewHolder.vhItemRow4.setText(item);
            contactListViewHolder.vhImRow4.setImageDrawable(image);
        } else if (row == 4) {
            contactListViewHolder.vhItemRow5.setText(item);
            contactListViewHolder.vhImRow5.setImageDrawable(image);
        } else if (row == 5) {
            contactListViewHolder.vhItemRow6.setText(item);
            contactListViewHolder.vhImRow6.setImageDrawable(image);
        } else if (row == 6) {
            contactListViewHolder.vhItemRow7.setText(item);
            contactListViewHolder.vhImRow7.setImageDrawable(image);
        }
    }

    //endregion

    //region CALLBACK LISTENERS

    protected class MyContactClickListener implements View.OnLongClickListener, View.OnClickListener {
        private ImageView im_cb;
        /**
         * Each adapter owns one of these listeners. The three maps tie a row layout to the entity
         * bound into it. Because list rows are recycled, every bind overwrites the entry for that
         * layout, so a long press opens whatever entity was bound into the layout last, and each
         * map holds at most one entry per layout instance.
         */
        private HashMap<LinearLayout, StorageImageContact> mapStorageContac = new HashMap<LinearLayout, StorageImageContact>();
        private HashMap<LinearLayout, StorageImageGroup> mapStorageGroup = new HashMap<LinearLayout, StorageImageGroup>();
        private HashMap<LinearLayout, StorageImageFilter> mapStorageFilter = new HashMap<LinearLayout, StorageImageFilter>();
        private GroupDB mGroupDB = null;
        /**
         * Stays -1 until setRow first runs, then becomes 1. The fab's onClick sends it as FLAG, so
         * a tap before any contact slot is bound sends -1.
         */
        private int type = -1;
        private LinearLayout ly = null;

        public MyContactClickListener() {
        }

        /**
         * Keyed by the slot layout, so every visible slot of one contact maps to the same contact,
         * each with its own selection type.
         */
        public void setRow(LinearLayout ly, ContactDB contactDB, BaseContact.SelectionType type, ImageView tv) {
            StorageImageContact st = new StorageImageContact(contactDB, tv, type);
            mapStorageContac.put(ly, st);
            this.type = 1;

        }

        /**
         * The map key is ly_global; ly is not used. The group adapter passes the same layout for
         * both arguments.
         */
        public void setGroup(LinearLayout ly, GroupDB groupDB, ImageView tv, LinearLayout ly_global) {
            StorageImageGroup sty = new StorageImageGroup(groupDB, tv);
            mapStorageGroup.put(ly_global, sty);
        }

        /**
         * Same as setGroup: the entry is keyed by ly_global and ly is not used.
         */
        public void setFilter(LinearLayout ly, FilterDB filterDB, ImageView tv, LinearLayout ly_global) {
            StorageImageFilter sty = null;
            sty = new StorageImageFilter(filterDB, tv);
            mapStorageFilter.put(ly_global, sty);
        }

        /**
         * Checks the filter, group and contact maps in that order and starts EditContactActivity
         * with the entity as OBJECT, FLAG 3, 2 or 1 to give its kind, and NEW 0 for an edit. A
         * view found in no map starts nothing.
         */
        @Override
        public boolean onLongClick(View v) {
            Context cntx = P1BaseApplication.getInstance().getApplicationContext();

            if (mapStorageFilter.containsKey(v)) {

                Intent contactListIntent = new Intent(cntx, EditContactActivity.class);
                StorageImageFilter store = mapStorageFilter.get(v);

                contactListIntent.putExtra("OBJECT", store.filter);
                contactListIntent.putExtra("FLAG", 3);
                contactListIntent.putExtra("NEW", 0);
                // This is the fragment's startActivityForResult, so the result comes back to this
                // fragment's onActivityResult rather than the activity's.
                startActivityForResult(contactListIntent, CONTACTLIST_ACTIVITY_EDIT);

            } else if (mapStorageGroup.containsKey(v)) {

                Intent contactListIntent = new Intent(cntx, EditContactActivity.class);
                StorageImageGroup store = mapStorageGroup.get(v);

                contactListIntent.putExtra("OBJECT", store.group);
                contactListIntent.putExtra("FLAG", 2);
                contactListIntent.putExtra("NEW", 0);
                startActivityForResult(contactListIntent, CONTACTLIST_ACTIVITY_EDIT);

            } else if (mapStorageContac.containsKey(v)) {

                Intent contactListIntent = new Intent(cntx, EditContactActivity.class);
                StorageImageContact store = mapStorageContac.get(v);

                contactListIntent.putExtra("OBJECT", store.contact);
                contactListIntent.putExtra("FLAG", 1);
                contactListIntent.putExtra("NEW", 0);
                startActivityForResult(contactListIntent, CONTACTLIST_ACTIVITY_EDIT);

            }

            // Returning true consumes the long press, including for a view that matched no map.
            return true;
        }

        /**
         * Only the fab is handled. It opens the editor with a new empty ContactDB, FLAG taken from
         * type and NEW 1 to mark a new entry.
         */
        @Override
        public void onClick(View v) {
            Context cntx = P1BaseApplication.getInstance().getApplicationContext();

            if (v.getId() == R.id.fab) {
                Intent contactListIntent = new Intent(cntx, EditContactActivity.class);
                ContactDB contact = new ContactDB();
                contactListIntent.putExtra("OBJECT", contact);
                contactListIntent.putExtra("FLAG", this.type);
                contactListIntent.putExtra("NEW", 1);
                startActivityForResult(contactListIntent, CONTACTLIST_ACTIVITY_EDIT);
            }
        }
    }
    //endregion

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Set on each SectionListAdapter but only writes a debug log line.
        Log.d("PageOne", "ContactList onItemClick");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked, not requestCode. 43, 45 and 47 reload contacts, groups and
        // filters; 44, 46 and 48 do the same after a deletion and add an UNDO snackbar. Any other
        // code, a cancel included, changes nothing.
        switch (resultCode) {
            case 43:
                // Both steps are needed: setList reuses the cached list while it is set and the
                // section array while it is non-empty.
                contactList = ServiceUtil.getExistingInstance().forceGetContacts();
                contactSectionArray = null;
                this.setList(0);
                break;

            case 44:
                // The deletion cases read the entity from the result extras under CONTACT, GROUP
                // or FILTER, so data must be non-null and carry that extra.
                contactDelete = (ContactDB) data.getExtras().get("CONTACT");

                contactList = ServiceUtil.getExistingInstance().forceGetContacts();
                contactSectionArray = null;
                this.setList(0);

                // Shown with the long duration. UNDO writes the kept contact back to the local
                // database through createContact, refetches and rebuilds the list, then confirms
                // with a second snackbar.
                Snackbar.make(fragView, "Contact: " + contactDelete.getFirst_name() + " Deleted!", Snackbar.LENGTH_LONG)
                        .setAction("UNDO", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DbProviderClientSyn.getInstance().createContact(contactDelete);
                                contactList = ServiceUtil.getExistingInstance().forceGetContacts();
                                contactSectionArray = null;
                                AddContactListFragment.this.setList(0);
                                Snackbar.make(fragView, "Contact Recovered!", Snackbar.LENGTH_LONG).show();
                            }
                        }).show();
                // The server delete is requested straight away, using the contact's group id and
                // id, while the snackbar is still showing. UNDO only re-creates the contact in the
                // local database.
                GetContactRequest request = RestRequestFactory.getInstance().createGetContactRequest(contactDelete.getGroup_id().longValue(), contactDelete.getId().longValue());
                RestProviderClient.getInstance().deleteContact(request, P1BaseApplication.getInstance().getApplicationContext());
                break;

            case 45:
                groupList = ServiceUtil.getExistingInstance().forceGetGroups();
                contactSectionArray = null;
                this.setList(1);
                break;

            case 46:
                groupDelete = (GroupDB) data.getExtras().get("GROUP");
                groupList = ServiceUtil.getExistingInstance().forceGetGroups();
                contactSectionArray = null;
                this.setList(1);

                // Group deletion reloads and offers UNDO the same way as contacts, but sends no
                // server request here.
                Snackbar.make(fragView, "Group: " + groupDelete.getDescripcion() + " Deleted!", Snackbar.LENGTH_LONG)
                        .setAction("UNDO", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DbProviderClientSyn.getInstance().createGroup(groupDelete);
                                groupList = ServiceUtil.getExistingInstance().forceGetGroups();
                                contactSectionArray = null;
                                AddContactListFragment.this.setList(1);
                                Snackbar.make(fragView, "Group Recovered!", Snackbar.LENGTH_LONG).show();
                            }
                        }).show();
                break;

            case 47:
                filterList = ServiceUtil.getExistingInstance().forceGetFilters();
                contactSectionArray = null;
                this.setList(2);
                break;

            case 48:
                filterDelete = (FilterDB) data.getExtras().get("FILTER");
                filterList = ServiceUtil.getExistingInstance().forceGetFilters();
                contactSectionArray = null;
                this.setList(2);

                // Filter deletion follows the group case: local reload, UNDO through createFilter,
                // and no server request.
                Snackbar.make(fragView, "Filter: " + filterDelete.getAlias() + " Deleted!", Snackbar.LENGTH_LONG)
                        .setAction("UNDO", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DbProviderClientSyn.getInstance().createFilter(filterDelete);
                                filterList = ServiceUtil.getExistingInstance().forceGetFilters();
                                contactSectionArray = null;
                                AddContactListFragment.this.setList(2);
                                Snackbar.make(fragView, "Filter Recovered!", Snackbar.LENGTH_LONG).show();
                            }
                        }).show();
                break;

        }
    }

    //region ADAPTERS
    private class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {
        /**
         * The same array handed to the superclass; getView indexes it directly by position.
         */
        private final SectionListItem[] items;
        /**
         * One listener per adapter instance, shared by every contact slot and by the fab.
         */
        MyContactClickListener contactListener = new MyContactClickListener();

        public StandardArrayAdapter(Context context, int textViewResourceId, SectionListItem[] objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when its tag holds a ViewHolder. Otherwise it inflates
            // contact_list_member2 and caches the name view plus the text, icon, check image and
            // layout of all seven slots in a new holder.
            ViewHolder contactListViewHolder = null;

            if (convertView != null) {
                contactListViewHolder = (ViewHolder) convertView.getTag();
            }

            if (contactListViewHolder == null) {
                contactListViewHolder = new ViewHolder();
                // Inflated with a null parent, so the row root's layout params are not resolved
                // against the list view.
                convertView = inflator.inflate(R.layout.contact_list_member2, null);

                TextView vhName = (TextView) convertView.findViewById(R.id.contact_name_tv);

                TextView vhItemRow1 = (TextView) convertView.findViewById(R.id.item_row1);
                ImageView vhImRow1 = (ImageView) convertView.findViewById(R.id.im_row1);
                ImageView vhImCbRow1 = (ImageView) convertView.findViewById(R.id.im_cb_row1);
                LinearLayout vhLyRow1 = (LinearLayout) convertView.findViewById(R.id.ly_row1);

                TextView vhItemRow2 = (TextView) convertView.findViewById(R.id.item_row2);
                ImageView vhImRow2 = (ImageView) convertView.findViewById(R.id.im_row2);
                ImageView vhImCbRow2 = (ImageView) convertView.findViewById(R.id.im_cb_row2);
                LinearLayout vhLyRow2 = (LinearLayout) convertView.findViewById(R.id.ly_row2);

                TextView vhItemRow3 = (TextView) convertView.findViewById(R.id.item_row3);
                ImageView vhImRow3 = (ImageView) convertView.findViewById(R.id.im_row3);
                ImageView vhImCbRow3 = (ImageView) convertView.findViewById(R.id.im_cb_row3);
                LinearLayout vhLyRow3 = (LinearLayout) convertView.findViewById(R.id.ly_row3);

                TextView vhItemRow4 = (TextView) convertView.findViewById(R.id.item_row4);
                ImageView vhImRow4 = (ImageView) convertView.findViewById(R.id.im_row4);
                ImageView vhImCbRow4 = (ImageView) convertView.findViewById(R.id.im_cb_row4);
                LinearLayout vhLyRow4 = (LinearLayout) convertView.findViewById(R.id.ly_row4);

                TextView vhItemRow5 = (TextView) convertView.findViewById(R.id.item_row5);
                ImageView vhImRow5 = (ImageView) convertView.findViewById(R.id.im_row5);
                ImageView vhImCbRow5 = (ImageView) convertView.findViewById(R.id.im_cb_row5);
                LinearLayout vhLyRow5 = (LinearLayout) convertView.findViewById(R.id.ly_row5);

                TextView vhItemRow6 = (TextView) convertView.findViewById(R.id.item_row6);
                ImageView vhImRow6 = (ImageView) convertView.findViewById(R.id.im_row6);
                ImageView vhImCbRow6 = (ImageView) convertView.findViewById(R.id.im_cb_row6);
                LinearLayout vhLyRow6 = (LinearLayout) convertView.findViewById(R.id.ly_row6);

                TextView vhItemRow7 = (TextView) convertView.findViewById(R.id.item_row7);
                ImageView vhImRow7 = (ImageView) convertView.findViewById(R.id.im_row7);
                ImageView vhImCbRow7 = (ImageView) convertView.findViewById(R.id.im_cb_row7);
                LinearLayout vhLyRow7 = (LinearLayout) convertView.findViewById(R.id.ly_row7);

                contactListViewHolder.arow = convertView;
                contactListViewHolder.vhName = vhName;

                contactListViewHolder.vhItemRow1 = vhItemRow1;
                contactListViewHolder.vhImRow1 = vhImRow1;
                contactListViewHolder.vhImCbRow1 = vhImCbRow1;
                contactListViewHolder.vhLyRow1 = vhLyRow1;

                contactListViewHolder.vhItemRow2 = vhItemRow2;
                contactListViewHolder.vhImRow2 = vhImRow2;
                contactListViewHolder.vhImCbRow2 = vhImCbRow2;
                contactListViewHolder.vhLyRow2 = vhLyRow2;

                contactListViewHolder.vhItemRow3 = vhItemRow3;
                contactListViewHolder.vhImRow3 = vhImRow3;
                contactListViewHolder.vhImCbRow3 = vhImCbRow3;
                contactListViewHolder.vhLyRow3 = vhLyRow3;

                contactListViewHolder.vhItemRow4 = vhItemRow4;
                contactListViewHolder.vhImRow4 = vhImRow4;
                contactListViewHolder.vhImCbRow4 = vhImCbRow4;
                contactListViewHolder.vhLyRow4 = vhLyRow4;

                contactListViewHolder.vhItemRow5 = vhItemRow5;
                contactListViewHolder.vhImRow5 = vhImRow5;
                contactListViewHolder.vhImCbRow5 = vhImCbRow5;
                contactListViewHolder.vhLyRow5 = vhLyRow5;

                contactListViewHolder.vhItemRow6 = vhItemRow6;
                contactListViewHolder.vhImRow6 = vhImRow6;
                contactListViewHolder.vhImCbRow6 = vhImCbRow6;
                contactListViewHolder.vhLyRow6 = vhLyRow6;

                contactListViewHolder.vhItemRow7 = vhItemRow7;
                contactListViewHolder.vhImRow7 = vhImRow7;
                contactListViewHolder.vhImCbRow7 = vhImCbRow7;
                contactListViewHolder.vhLyRow7 = vhLyRow7;

                // The tag is what lets a later recycled convertView skip all of the lookups above.
                contactListViewHolder.arow.setTag(contactListViewHolder);
            }

            // Setting all values in listview
            SectionListItem section_bean = items[position];
            if (section_bean != null) {
                // Items in this adapter must hold a ContactDB; the cast throws otherwise.
                ContactDB contactEntity = (ContactDB) section_bean.item;

                // getListItem gives the contact's selection types in slot order, and its size
                // decides how many of the seven slots are shown.
                int size = contactEntity.getListItem().size();
                if (size < 1) {
                    contactListViewHolder.vhName.setText(contactEntity.getFirst_name() + " " + contactEntity.getLast_name());
                }

                Context cntx = P1BaseApplication.getInstance().getApplicationContext();

                // The fab is shown and given the listener on every bind, so it is visible whenever
                // a contact row has been drawn.
                fab.setVisibility(View.VISIBLE);
                fab.setOnClickListener(contactListener);

                // Up to seven contact detail rows; rows beyond the contact's items are hidden
                for (int rowSel = 0; rowSel < 7; rowSel++) {
                    // For example, a contact whose types have values 1 and 4 fills slot 1 with
                    // phone1 and the call icon and slot 2 with the email and the email icon, and
                    // sets slots 3 to 7 GONE. Setting unused slots GONE also clears slots a
                    // recycled row left visible for an earlier contact.
                    if (rowSel < size) {
                        if (rowSel == 0) {
                            // The check image is shown when isItemSelected holds for the slot's
                            // type and is made INVISIBLE otherwise, so the slot keeps its width
                            // either way.
                            BaseContact.SelectionType iRow = (BaseContact.SelectionType) contactEntity.getListItem().get(rowSel);

                            if (contactEntity.isItemSelected(iRow)) {
                                Drawable iCheck = cntx.getDrawable(R.drawable.ic_list_done_i);
                                contactListViewHolder.vhImCbRow1.setImageDrawable(iCheck);
                                contactListViewHolder.vhImCbRow1.setVisibility(View.VISIBLE);
                            } else {
                                contactListViewHolder.vhImCbRow1.setVisibility(View.INVISIBLE);
                            }

                            // The name is written while binding the first row; a contact with
                            // no items gets it before this loop.
                            contactListViewHolder.vhName.setText(contactEntity.getFirst_name() + " " + contactEntity.getLast_name());

                            setPrimaryInformation(iRow, contactEntity, contactListViewHolder, rowSel);
                            // Slot 1 is made visible after it is filled, while slots 2 to 7 are
                            // made visible first. In every case the shown slot gets the long-press
                            // listener and a map entry.
                            contactListViewHolder.vhLyRow1.setVisibility(View.VISIBLE);
                            contactListViewHolder.vhLyRow1.setOnLongClickListener(contactListener);
                            // setRow also sets the listener's type to 1, the value the fab later
                            // sends as FLAG.
                            contactListener.setRow(contactListViewHolder.vhLyRow1, contactEntity, iRow, contactListViewHolder.vhImCbRow1);

                        } else if (rowSel == 1) {
                            contactListViewHolder.vhLyRow2.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType iRow = (BaseContact.SelectionType) contactEntity.getListItem().get(rowSel);

                            if (contactEntity.isItemSelected(iRow)) {
                                Drawable iCheck = cntx.getDrawable(R.drawable.ic_list_done_i);
                                contactListViewHolder.vhImCbRow2.setImageDrawable(iCheck);
                                contactListViewHolder.vhImCbRow2.setVisibility(View.VISIBLE);
                            } else {
                                contactListViewHolder.vhImCbRow2.setVisibility(View.INVISIBLE);
                            }
                            setPrimaryInformation(iRow, contactEntity, contactListViewHolder, rowSel);
                            contactListViewHolder.vhLyRow2.setOnLongClickListener(contactListener);
                            contactListener.setRow(contactListViewHolder.vhLyRow2, contactEntity, iRow, contactListViewHolder.vhImCbRow2);

                        } else if (rowSel == 2) {
                            contactListViewHolder.vhLyRow3.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType iRow = (BaseContact.SelectionType) contactEntity.getListItem().get(rowSel);

                            if (contactEntity.isItemSelected(iRow)) {
                                Drawable iCheck = cntx.getDrawable(R.drawable.ic_list_done_i);
                                contactListViewHolder.vhImCbRow3.setImageDrawable(iCheck);
                                contactListViewHolder.vhImCbRow3.setVisibility(View.VISIBLE);
                            } else {
                                contactListViewHolder.vhImCbRow3.setVisibility(View.INVISIBLE);
                            }
                            setPrimaryInformation(iRow, contactEntity, contactListViewHolder, rowSel);
                            contactListViewHolder.vhLyRow3.setOnLongClickListener(contactListener);
                            contactListener.setRow(contactListViewHolder.vhLyRow3, contactEntity, iRow, contactListViewHolder.vhImCbRow3);

                        } else if (rowSel == 3) {
                            contactListViewHolder.vhLyRow4.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType iRow = (BaseContact.SelectionType) contactEntity.getListItem().get(rowSel);

                            if (contactEntity.isItemSelected(iRow)) {
                                Drawable iCheck = cntx.getDrawable(R.drawable.ic_list_done_i);
                                contactListViewHolder.vhImCbRow4.setImageDrawable(iCheck);
                                contactListViewHolder.vhImCbRow4.setVisibility(View.VISIBLE);
                            } else {
                                contactListViewHolder.vhImCbRow4.setVisibility(View.INVISIBLE);
                            }
                            setPrimaryInformation(iRow, contactEntity, contactListViewHolder, rowSel);
                            contactListViewHolder.vhLyRow4.setOnLongClickListener(contactListener);
                            contactListener.setRow(contactListViewHolder.vhLyRow4, contactEntity, iRow, contactListViewHolder.vhImCbRow4);

                        } else if (rowSel == 4) {
                            contactListViewHolder.vhLyRow5.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType iRow = (BaseContact.SelectionType) contactEntity.getListItem().get(rowSel);

                            if (contactEntity.isItemSelected(iRow)) {
                                Drawable iCheck = cntx.getDrawable(R.drawable.ic_list_done_i);
                                contactListViewHolder.vhImCbRow5.setImageDrawable(iCheck);
                                contactListViewHolder.vhImCbRow5.setVisibility(View.VISIBLE);
                            } else {
                                contactListViewHolder.vhImCbRow5.setVisibility(View.INVISIBLE);
                            }
                            setPrimaryInformation(iRow, contactEntity, contactListViewHolder, rowSel);
                            contactListViewHolder.vhLyRow5.setOnLongClickListener(contactListener);
                            contactListener.setRow(contactListViewHolder.vhLyRow5, contactEntity, iRow, contactListViewHolder.vhImCbRow5);

                        } else if (rowSel == 5) {
                            contactListViewHolder.vhLyRow6.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType iRow = (BaseContact.SelectionType) contactEntity.getListItem().get(rowSel);

                            if (contactEntity.isItemSelected(iRow)) {
                                Drawable iCheck = cntx.getDrawable(R.drawable.ic_list_done_i);
                                contactListViewHolder.vhImCbRow6.setImageDrawable(iCheck);
                                contactListViewHolder.vhImCbRow6.setVisibility(View.VISIBLE);
                            } else {
                                contactListViewHolder.vhImCbRow6.setVisibility(View.INVISIBLE);
                            }
                            setPrimaryInformation(iRow, contactEntity, contactListViewHolder, rowSel);
                            contactListViewHolder.vhLyRow6.setOnLongClickListener(contactListener);
                            contactListener.setRow(contactListViewHolder.vhLyRow6, contactEntity, iRow, contactListViewHolder.vhImCbRow6);

                        } else if (rowSel == 6) {
                            contactListViewHolder.vhLyRow7.setVisibility(View.VISIBLE);
                            BaseContact.SelectionType iRow = (BaseContact.SelectionType) contactEntity.getListItem().get(rowSel);

                            if (contactEntity.isItemSelected(iRow)) {
                                Drawable iCheck = cntx.getDrawable(R.drawable.ic_list_done_i);
                                contactListViewHolder.vhImCbRow7.setImageDrawable(iCheck);
                                contactListViewHolder.vhImCbRow7.setVisibility(View.VISIBLE);
                            } else {
                                contactListViewHolder.vhImCbRow7.setVisibility(View.INVISIBLE);
                            }
                            setPrimaryInformation(iRow, contactEntity, contactListViewHolder, rowSel);
                            contactListViewHolder.vhLyRow7.setOnLongClickListener(contactListener);
                            contactListener.setRow(contactListViewHolder.vhLyRow7, contactEntity, iRow, contactListViewHolder.vhImCbRow7);

                        }
                    } else {
                        // GONE removes the slot from layout entirely, so a contact with one item
                        // draws a single-slot row.
                        if (rowSel == 0) {
                            contactListViewHolder.vhLyRow1.setVisibility(View.GONE);
                        } else if (rowSel == 1) {
                            contactListViewHolder.vhLyRow2.setVisibility(View.GONE);
                        } else if (rowSel == 2) {
                            contactListViewHolder.vhLyRow3.setVisibility(View.GONE);
                        } else if (rowSel == 3) {
                            contactListViewHolder.vhLyRow4.setVisibility(View.GONE);
                        } else if (rowSel == 4) {
                            contactListViewHolder.vhLyRow5.setVisibility(View.GONE);
                        } else if (rowSel == 5) {
                            contactListViewHolder.vhLyRow6.setVisibility(View.GONE);
                        } else if (rowSel == 6) {
                            contactListViewHolder.vhLyRow7.setVisibility(View.GONE);
                        }
                    }

                }
            }
            // The returned view is the holder's root, whether it was recycled or newly inflated.
            return contactListViewHolder.arow;
        }
    }

    private class GroupArrayAdapter extends ArrayAdapter<SectionListItem> {
        private final SectionListItem[] items;
        /**
         * Same recycling pattern as the contact adapter, but with group_list_member and a single
         * slot: name, address line, check image and row layout.
         */
        MyContactClickListener groupListener = new MyContactClickListener();

        public GroupArrayAdapter(Context context, int textViewResourceId, SectionListItem[] objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder contactListViewHolder = null;

            if (convertView != null) {
                contactListViewHolder = (ViewHolder) convertView.getTag();
            }

            if (contactListViewHolder == null) {
                contactListViewHolder = new ViewHolder();
                // Only the name, slot 1 text, slot 1 check image and row layout are filled in this
                // holder; the other slot fields stay null.
                convertView = inflator.inflate(R.layout.group_list_member, null);
                TextView vhName = (TextView) convertView.findViewById(R.id.group_name_tv);
                TextView vhItemRow1 = (TextView) convertView.findViewById(R.id.item_group_row1);
                ImageView vhImCbRow1 = (ImageView) convertView.findViewById(R.id.im_cb_row);
                LinearLayout vhLyRow1 = (LinearLayout) convertView.findViewById(R.id.ly_gruopt_list_row);

                contactListViewHolder.arow = convertView;
                contactListViewHolder.vhName = vhName;
                contactListViewHolder.vhItemRow1 = vhItemRow1;
                contactListViewHolder.vhImCbRow1 = vhImCbRow1;
                contactListViewHolder.vhLyRow1 = vhLyRow1;
                contactListViewHolder.arow.setTag(contactListViewHolder);
            }

            SectionListItem section_bean = items[position];
            Context cntx = P1BaseApplication.getInstance().getApplicationContext();
            // Hidden on each bind, so a group list never shows the add button.
            fab.setVisibility(View.GONE);

            if (section_bean != null) {
                GroupDB groupEntity = (GroupDB) section_bean.item;

                // The name comes from getDescripcion, which also supplies the section heading, and
                // the second line shows the address.
                contactListViewHolder.vhName.setText(groupEntity.getDescripcion());
                contactListViewHolder.vhItemRow1.setText(groupEntity.getAddress());

                // The check image is shown when the group is selected and made INVISIBLE
                // otherwise.
                if (groupEntity.isSelected()) {
                    Drawable iCheck = cntx.getDrawable(R.drawable.ic_list_done_i);
                    contactListViewHolder.vhImCbRow1.setImageDrawable(iCheck);
                    contactListViewHolder.vhImCbRow1.setVisibility(View.VISIBLE);
                } else {
                    contactListViewHolder.vhImCbRow1.setVisibility(View.INVISIBLE);
                }

                // The layout is passed twice; setGroup keys its map by the last argument, and the
                // next line makes that same layout answer long presses.
                groupListener.setGroup(contactListViewHolder.vhLyRow1, groupEntity, contactListViewHolder.vhImCbRow1, contactListViewHolder.vhLyRow1);
                contactListViewHolder.vhLyRow1.setOnLongClickListener(groupListener);
            }

            return contactListViewHolder.arow;
        }
    }

    private class FilterArrayAdapter extends ArrayAdapter<SectionListItem> {
        private final SectionListItem[] items;
        /**
         * One listener per filter adapter, holding the layout-to-filter map for long presses.
         */
        MyContactClickListener filerListener = new MyContactClickListener();

        public FilterArrayAdapter(Context context, int textViewResourceId, SectionListItem[] objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder contactListViewHolder = null;

            if (convertView != null) {
                contactListViewHolder = (ViewHolder) convertView.getTag();
            }

            if (contactListViewHolder == null) {
                contactListViewHolder = new ViewHolder();
                // Uses filter_list_member but looks up the same row layout and check image ids as
                // the group row.
                convertView = inflator.inflate(R.layout.filter_list_member, null);
                TextView vhName = (TextView) convertView.findViewById(R.id.filter_name_tv);
                TextView vhItemRow1 = (TextView) convertView.findViewById(R.id.item_filter_row1);
                ImageView vhImCbRow1 = (ImageView) convertView.findViewById(R.id.im_cb_row);
                LinearLayout vhLyRow1 = (LinearLayout) convertView.findViewById(R.id.ly_gruopt_list_row);

                contactListViewHolder.arow = convertView;
                contactListViewHolder.vhName = vhName;
                contactListViewHolder.vhItemRow1 = vhItemRow1;
                contactListViewHolder.vhImCbRow1 = vhImCbRow1;
                contactListViewHolder.vhLyRow1 = vhLyRow1;
                contactListViewHolder.arow.setTag(contactListViewHolder);
            }

            // Hidden on each bind, as in the group adapter.
            fab.setVisibility(View.GONE);
            SectionListItem section_bean = items[position];

            if (section_bean != null) {
                FilterDB filterEntity = (FilterDB) section_bean.item;

                contactListViewHolder.vhName.setText(filterEntity.getAlias());
                // The second line is the id with a prefix; id 12, for example, shows "FILTER-12".
                contactListViewHolder.vhItemRow1.setText("FILTER-" + filterEntity.getId());

                Context cntx = P1BaseApplication.getInstance().getApplicationContext();
                if (filterEntity.isSelected()) {
                    Drawable iCheck = cntx.getDrawable(R.drawable.ic_list_done_i);
                    contactListViewHolder.vhImCbRow1.setImageDrawable(iCheck);
                    contactListViewHolder.vhImCbRow1.setVisibility(View.VISIBLE);
                } else {
                    contactListViewHolder.vhImCbRow1.setVisibility(View.INVISIBLE);
                }

                // Like the group adapter, the row layout is both the map key and the view that
                // gets the long-press listener.
                filerListener.setFilter(contactListViewHolder.vhLyRow1, filterEntity, contactListViewHolder.vhImCbRow1, contactListViewHolder.vhLyRow1);
                contactListViewHolder.vhLyRow1.setOnLongClickListener(filerListener);

            }
            return contactListViewHolder.arow;
        }
    }
    //endregion

    //region SUBCLASSES
    private class StorageImageContact {
        /**
         * Holds what the contact listener stores for one slot; onLongClick reads only the contact.
         */
        public ContactDB contact = null;
        public ImageView cbImage = null;
        public BaseContact.SelectionType type = null;


        public StorageImageContact() {
            super();
        }

        public StorageImageContact(ContactDB contact, ImageView cbImage, BaseContact.SelectionType type) {
            super();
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

    private class StorageImageGroup {
        /**
         * Group counterpart of StorageImageContact; onLongClick reads only group.
         */
        public GroupDB group = null;
        public ImageView cbImage = null;


        public StorageImageGroup() {
            super();
        }

        public StorageImageGroup(GroupDB group, ImageView cbImage) {
            super();
            this.group = group;
            this.cbImage = cbImage;
        }
    }

    private class StorageImageFilter {
        /**
         * Filter counterpart; onLongClick reads only filter.
         */
        public FilterDB filter = null;
        public ImageView cbImage = null;


        public StorageImageFilter() {
            super();
        }

        public StorageImageFilter(FilterDB filter, ImageView cbImage) {
            super();
            this.filter = filter;
            this.cbImage = cbImage;
        }
    }

    static class ViewHolder {
        /**
         * Root of the row; it carries this holder as its tag so recycled rows can reuse it.
         */
        private View arow;
        private TextView vhName;

        /**
         * Slot fields run from 1 to 7. Group and filter rows fill only vhName and slot 1's text,
         * check image and layout.
         */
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
    //endregion

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P1RestEvent pEvent) {
        // Only SAVE_CONTACT is handled. The event object must be a StatusContactSaved, and r_id
        // must parse as an int or parseInt throws NumberFormatException.
        if (pEvent.getEventType() == RestEventType.SAVE_CONTACT) {
            StatusContactSaved contact = (StatusContactSaved) pEvent.getObject();
            int id = Integer.parseInt(contact.getR_id());

            // Store the server id on the most recently saved contact
            if (id > 0) {
                // Only a positive id is stored. The contact returned by getLastContact is removed
                // under its local id and saved again under the server's, and the list reloaded.
                ContactDB contactDB = DbProviderClientSyn.getInstance().getLastContact();
                if (contactDB != null) {
                    // The delete comes before setId so the entry under the old local id is
                    // removed; after setId the save writes the same data under the new id, for
                    // example 57.
                    DbProviderClientSyn.getInstance().deleteContact(contactDB);
                    contactDB.setId((long) id);
                    DbProviderClientSyn.getInstance().saveContact(contactDB);
                    // Other list types skip the reload, so contactList keeps its older contents
                    // until the next refresh sets it.
                    if (service_type == 0) {
                        contactList = ServiceUtil.getExistingInstance().forceGetContacts();
                        contactSectionArray = null;
                        this.setList(0);
                    }
                }
            }

        }
    }

}
