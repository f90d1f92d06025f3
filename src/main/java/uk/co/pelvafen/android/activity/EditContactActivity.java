/*
 * One screen edits a contact, a group or a filter, chosen by the FLAG extra (1, 2 or 3), and
 * either creates an empty object (NEW == 1) or edits the OBJECT extra. onCreate loads that type's
 * layout, binds its fields through initComponents and fills them from the object. Save copies the
 * fields back, validates contact phones and email, stores the object through DbProviderClientSyn,
 * and for contacts also sends a create or update REST request. Delete removes the object locally.
 * Both set a per-type result code and finish. The flag fields carry validation state between
 * saveContact, checkContactEmpty and onClick.
 */
package uk.co.pelvafen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.account.GetContactRequest;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.P1DbEvent;
import uk.co.pelvafen.p1utils.util.AddressValidation;
import uk.co.pelvafen.rest.service.RestProviderClient;

public class EditContactActivity extends P1AppCompactActivity implements View.OnClickListener{

	/**
	 * Only the one of contact, group or filter that matches flagType is set. The others stay null.
	 */
	private ContactDB contact = null;
	private GroupDB group = null;
	private FilterDB filter = null;
    /**
     * 1 = contact, 2 = group, 3 = filter. Any other value loads no layout and binds no views.
     */
    private int flagType = -1;
    /**
     * 1 means a new empty object is created instead of reading the OBJECT extra. This also decides
     * between the REST save and update calls for contacts.
     */
    private int newItem = -1;
    /**
     * -1 means a contact field was invalid during saveContact. 1 means the first name is empty, 2
     * means every address field is empty, and 3 means both. onClick resets it to 0 after acting on
     * it.
     */
    private int flag_empty = 0;
    /**
     * The flag_phone and flag_email fields are 0 when the last save found the field valid or blank
     * and -1 when it was rejected. validatePhonesFields reads them to build its message.
     */
    private int flag_phone1 = 0;
    private int flag_phone2 = 0;
    private int flag_phone3 = 0;
    private int flag_email = 0;
	private RelativeLayout relativeLayout = null;
	//Contact Edit Text
	private EditText nameEt = null;
	private EditText lastNameEt = null;
	private EditText phone1Et = null;
	private EditText phone2Et = null;
	private EditText phone3Et = null;
	private EditText emailEt = null;
	private EditText pagerEt = null;
	private EditText imEt = null;
	private EditText smartEt = null;
	private Button cancelBtn = null;
	private Button saveBtn = null;
	//Group Edit Text
	private EditText descripcionEt = null;
	private EditText addressEt = null;
	//Filter Edit Text
	private EditText aliasEt = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//get info from bundle
		this.flagType = (int)getIntent().getExtras().get("FLAG");
		this.newItem = (int)getIntent().getExtras().get("NEW");
		this.flag_empty = 0;
		if(this.flagType == 1){
			setContentView(R.layout.edit_contact);
			if(this.newItem == 1){
				//create new contact if NEW is set
				this.contact = this.createNewEmptyContact();
			}else{
				this.contact = (ContactDB) getIntent().getExtras().get("OBJECT");
			}
			this.initComponents();
			this.initContact();
			// getName needs contact to be set, which holds on this branch.
			this.setTitle(this.getName());
			getSupportActionBar().setIcon(R.drawable.ic_person_white_24dp);
		}else if(this.flagType == 2){
			setContentView(R.layout.edit_group);
			if(this.newItem == 1){
				this.group = this.createNewEmptyGroup(); 
			}else{
				this.group = (GroupDB) getIntent().getExtras().get("OBJECT");
			}
			this.initComponents();
			this.initGroup();
			// A new group has an empty description, so the title starts blank.
			this.setTitle(this.group.getDescripcion());
			getSupportActionBar().setIcon(R.drawable.ic_list_onlygroup);
		}else if(this.flagType == 3){
			setContentView(R.layout.edit_filter);
			if(this.newItem == 1){
				this.filter = this.createNewEmptyFilter(); 
			}else{
				this.filter = (FilterDB) getIntent().getExtras().get("OBJECT");
			}
			this.initComponents();
			this.initFilter();
			this.setTitle(this.filter.getAlias());
			getSupportActionBar().setIcon(R.drawable.ic_list_onlyfiltercontact);
		}
	}
	private GroupDB createNewEmptyGroup() {
		GroupDB tmp = new GroupDB();
		tmp.setAddress("");
		tmp.setDescripcion("");
		return tmp;
	}
	private FilterDB createNewEmptyFilter() {
		FilterDB tmp = new FilterDB();
		tmp.setAlias("");
		return tmp;
	}
	private ContactDB createNewEmptyContact() {
		ContactDB tmp = new ContactDB();
		tmp.setFirst_name("");
		tmp.setLast_name("");
		tmp.setPager("");
		tmp.setEmail("");
		tmp.setPhone1("");
		tmp.setPhone2("");
		tmp.setPhone3("");
		tmp.setSmart("");
		tmp.setIm("");
		return tmp;
	}
	/**
	 * An alias that is null or empty leaves the field as the layout defines it.
	 */
	private void initFilter() {
		if( (this.filter!=null)
				&&(this.filter.getAlias()!=null)&&(!this.filter.getAlias().equals(""))){
			this.aliasEt.setText(this.filter.getAlias());
		}
	}
	private void initGroup() {
		if(this.group!=null){
			if((this.group.getAddress()!=null)&&(!this.group.getAddress().equals(""))){
				this.addressEt.setText(this.group.getAddress());
			}
			if((this.group.getDescripcion()!=null)&&(!this.group.getDescripcion().equals(""))){
				this.descripcionEt.setText(this.group.getDescripcion());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds a single item with id 1, which onOptionsItemSelected matches to delete.
		menu.add(0,1,0, "Delete");
		menu.getItem(0).setIcon(R.drawable.ic_delete_forever_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		getMenuInflater();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Delete sets a result code that differs per type (44, 46 or 48), deletes the object only
		// from the local database, puts the object in the result intent and closes. No REST call
		// is made here.
		switch(item.getItemId()){
			case 1:
				Intent returnIntent = new Intent();
				if(this.flagType == 1){
					this.setResult(44, returnIntent);
					DbProviderClientSyn.getInstance().deleteContact(this.contact);
                    returnIntent.putExtra("CONTACT",contact);
				}else if (this.flagType == 2){
					this.setResult(46, returnIntent);
					DbProviderClientSyn.getInstance().deleteGroup(this.group);
                    returnIntent.putExtra("GROUP",group);
				}else if (this.flagType == 3){
					this.setResult(48, returnIntent);
					DbProviderClientSyn.getInstance().deleteFilter(this.filter);
                    returnIntent.putExtra("FILTER",filter);
				}
				this.finish();
                break;
            default:
                break;
		}
		return true;
	}

	/**
	 * An empty or null last name gives just the first name. Otherwise the result reads "Last,
	 * First", for example "Smith, Anna".
	 */
	private String getName(){
		String tmp;
		if(this.contact.getLast_name()==null || this.contact.getLast_name().isEmpty()){
			tmp = this.contact.getFirst_name();
		}else{
			tmp = this.contact.getLast_name()+", "+this.contact.getFirst_name();
		}
		return tmp;	
	}
	
	/**
	 * Only the views for the current type are looked up, and the other types' fields stay null.
	 * Every layout must contain saveBtn and cancelBtn, since they are bound on every path.
	 */
	private void initComponents() {
		if(this.flagType == 1){
			this.nameEt = (EditText) findViewById(R.id.firstNameet);
			this.lastNameEt = (EditText) findViewById(R.id.lastNameet);
			this.phone1Et = (EditText) findViewById(R.id.phone1et);
			this.phone2Et = (EditText) findViewById(R.id.phone2et);
			this.phone3Et = (EditText) findViewById(R.id.phone3et);
			this.emailEt = (EditText) findViewById(R.id.emailet);
			this.pagerEt = (EditText) findViewById(R.id.pageret);
			this.imEt = (EditText) findViewById(R.id.imet);
			this.smartEt = (EditText) findViewById(R.id.smartet);
			this.relativeLayout = (RelativeLayout) findViewById(R.id.relative);
		}else if (this.flagType == 2){
			this.descripcionEt = (EditText) findViewById(R.id.descripcionet);
			this.addressEt = (EditText) findViewById(R.id.addresset);
		}else if(this.flagType == 3){
			this.aliasEt = (EditText) findViewById(R.id.aliaset);
		}
		this.saveBtn = (Button) findViewById(R.id.saveBtn);
		this.saveBtn.setOnClickListener(this);
		this.cancelBtn = (Button) findViewById(R.id.cancelBtn);
		this.cancelBtn.setOnClickListener(this);	
	}
	/**
	 * Null fields are skipped, so those views keep their layout text.
	 */
	private void initContact() {
		if(this.contact.getFirst_name()!=null){
			this.nameEt.setText(this.contact.getFirst_name());
		} 
		if(this.contact.getLast_name()!=null){
			this.lastNameEt.setText(this.contact.getLast_name());
		}
		if(this.contact.getPhone1()!=null){
			this.phone1Et.setText(this.contact.getPhone1());
		}
		if(this.contact.getPhone2()!=null){
			this.phone2Et.setText(this.contact.getPhone2());
		}
		if(this.contact.getPhone3()!=null){
			this.phone3Et.setText(this.contact.getPhone3());
		}
		if(this.contact.getPager()!=null){
			this.pagerEt.setText(this.contact.getPager());
		}
		if(this.contact.getEmail()!=null){
			this.emailEt.setText(this.contact.getEmail());
		} 
		if(this.contact.getIm()!=null){
			this.imEt.setText(this.contact.getIm());
		} 
		if(this.contact.getSmart()!=null){
			this.smartEt.setText(this.contact.getSmart());
		} 
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancelBtn:
			// Cancel closes without setting a result.
			this.finish();
			break;
		case R.id.saveBtn:
				Intent returnIntent = new Intent();
				if(this.flagType == 1){
					// If a phone or email is invalid, saveContact has already shown the error
					// toast and set flag_empty to -1. The screen then stays open with nothing
					// stored.
					this.saveContact();
					if(this.flag_empty < 0){
						this.flag_empty = 0;
						return;
					}else{
						Context ctx = P1BaseApplication.getInstance().getApplicationContext();
						// This runs only after saveContact has set every address field to a
						// non-null value, so the isEmpty calls inside cannot meet null.
						this.checkContactEmpty(); 
						if(this.flag_empty == 1){
							Toast.makeText(ctx, "Please enter a name before saving.", Toast.LENGTH_LONG).show();	
							this.flag_empty = 0;
							return;
						}else if(this.flag_empty == 2){
							Toast.makeText(ctx, "Please enter an address before saving.", Toast.LENGTH_LONG).show();
							this.flag_empty = 0;
							return;
						}else if(this.flag_empty == 3){
							Toast.makeText(ctx, "Please enter a name and address before saving.", Toast.LENGTH_LONG).show();
							this.flag_empty = 0;
							return;
						}else{
							DbProviderClientSyn.getInstance().saveContact(this.contact);
							GetContactRequest getContactRequest = RestRequestFactory.getInstance().createGetContactRequest(contact.getGroup_id(), contact.getId(), contact);
							// A new contact is sent with the REST save call and an existing one
							// with the update call, both after the local save.
							if ( newItem == 1){

								RestProviderClient.getInstance().saveContact(getContactRequest, P1BaseApplication.getInstance().getApplicationContext());
							}
							else{
								RestProviderClient.getInstance().updateContact(getContactRequest, P1BaseApplication.getInstance().getApplicationContext());
							}

							this.setResult(43, returnIntent);
						}
					}
				}else if (this.flagType == 2){
					// Groups and filters are saved only locally. Blank fields are stored as null
					// here, where contacts use "".
					this.saveGroup();
					DbProviderClientSyn.getInstance().saveGroup(this.group);
					this.setResult(45, returnIntent);
				}else if (this.flagType == 3){
					this.saveFilter();
					DbProviderClientSyn.getInstance().saveFilter(this.filter);
					this.setResult(47, returnIntent);
				}
				//Notify listeners so the screen gets updated
				EventBus.getDefault().post(new P1DbEvent(DBEventType.CHECK_DISPLAYSNAMES));
				// The event reaches here only after a successful save of any type. Failed contact
				// validation returns earlier.
				this.finish();
		    break;
		}
	}
	
	/**
	 * Empty first name adds 1, and all seven address fields empty adds 2. For example, name ""
	 * with no phone, pager, email, smart or IM gives 3, which triggers the "name and address"
	 * toast.
	 */
	private void checkContactEmpty() {
        if(this.contact.getFirst_name().isEmpty()){
        	this.flag_empty = 1;
    	}
        if( (this.contact.getPhone1().isEmpty())&&
        	(this.contact.getPhone2().isEmpty())&&
        	(this.contact.getPhone3().isEmpty())&&
        	(this.contact.getPager().isEmpty())&&
        	(this.contact.getEmail().isEmpty())&&
        	(this.contact.getSmart().isEmpty())&&
        	(this.contact.getIm().isEmpty()) 
        ){
        	this.flag_empty += 2;
        }
	}
	private void saveFilter() {
		if(this.aliasEt.getText().length()> 0){
			this.filter.setAlias(this.aliasEt.getText().toString());
		}else{
			this.filter.setAlias(null);
		}		
	}
	private void saveGroup(){
		if(this.addressEt.getText().length()>0){
			this.group.setAddress(this.addressEt.getText().toString());
		}else{
			this.group.setAddress(null);
		}
		if(this.descripcionEt.getText().length()>0){
			this.group.setDescripcion(this.descripcionEt.getText().toString());
		}else{
			this.group.setDescripcion(null);
		}
	}
	/**
	 * Blank fields become "". Phones and email that fail validation leave the contact's previous
	 * value in place and set the flags.
	 */
	private void saveContact(){
		if(this.nameEt.getText().length()>0){
			this.contact.setFirst_name(this.nameEt.getText().toString());
		}else{
			this.contact.setFirst_name("");
		}

		if(this.lastNameEt.getText().length()>0){
			this.contact.setLast_name(this.lastNameEt.getText().toString());
		}else{
			this.contact.setLast_name("");
		}
		if(this.phone1Et.getText().length()>0){
			// The entered text is first converted by getAddress, and that converted form is both
			// validated and stored.
			String tmp = AddressValidation.getDefaultInstance().getAddress(this.phone1Et.getText().toString());
			if(AddressValidation.getDefaultInstance().isValidMobile(tmp)){
				this.contact.setPhone1(tmp);
				this.flag_phone1 = 0;
			}else{
				this.flag_phone1 = -1;
				this.flag_empty = -1;
			}
		}else{
			this.contact.setPhone1("");
			this.flag_phone1 = 0;
		} 
		if(this.phone2Et.getText().length()>0){
			String tmp = AddressValidation.getDefaultInstance().getAddress(this.phone2Et.getText().toString());
			if(AddressValidation.getDefaultInstance().isValidMobile(tmp)){
				this.contact.setPhone2(tmp);
				this.flag_phone2 = 0;
			}else{
				this.flag_phone2 = -1;
				this.flag_empty = -1;
			}
		}else{
			this.contact.setPhone2("");
			this.flag_phone2 = 0;
		}  
		if(this.phone3Et.getText().length()>0){
			String tmp = AddressValidation.getDefaultInstance().getAddress(this.phone3Et.getText().toString());
			if(AddressValidation.getDefaultInstance().isValidMobile(tmp)){
				this.contact.setPhone3(tmp);
				this.flag_phone3 = 0;
			}else{
				this.flag_phone3 = -1;
				this.flag_empty = -1;
			}
		}else{
			this.contact.setPhone3("");
			this.flag_phone3 = 0;
		} 
		if(this.emailEt.getText().length()>0){
			// The email is validated and stored exactly as typed.
			if(AddressValidation.getDefaultInstance().isValidMail(this.emailEt.getText().toString())){
				this.contact.setEmail(this.emailEt.getText().toString());
				this.flag_email = 0;
			}else{
				this.flag_email = -1;
				this.flag_empty = -1;
			}
		}else{
			this.contact.setEmail("");
			this.flag_email = 0;
		}	
		// Runs after the four checked fields and before pager, IM and smart, which are still
		// copied into the contact even when validation failed.
		this.validatePhonesFields();
		if(this.pagerEt.getText().length()>0){
			this.contact.setPager(this.pagerEt.getText().toString());
		}else{
			this.contact.setPager("");
		}
		if(this.imEt.getText().length()>0){
			this.contact.setIm(this.imEt.getText().toString());
		}else{
			this.contact.setIm("");
		}
		if(this.smartEt.getText().length()>0){
			this.contact.setSmart(this.smartEt.getText().toString());
		}else{
			this.contact.setSmart("");
		}
		// If no group id is found, the failure is logged and the contact keeps its previous
		// group_id.
		Long code = DbProviderClientSyn.getInstance().findContactGroupId();
		if(code!=null){
			this.contact.setGroup_id(code);
		}else{
            Log.e("PageOne", "Error GroupId not find.");
		}
        this.contact.setDate_time_milli(System.currentTimeMillis());
	}
	/**
	 * Joins the rejected field names into one toast. For example, phone 1 and email invalid gives
	 * "the phone number 1 and  email are invalid." When nothing was rejected, no toast is shown.
	 */
	private void validatePhonesFields() {
		Context ctx = P1BaseApplication.getInstance().getApplicationContext();
		ArrayList<String> array = new ArrayList<String>();
		String text = "";
		if(this.flag_phone1<0){
			array.add("the phone number 1");
		}
		if(this.flag_phone2<0){
			array.add("the phone number 2");
		}
		if(this.flag_phone3<0){
			array.add("the phone number 3");
		}
		if(this.flag_email<0){
			array.add("email");
		}

        int arraySize = array.size();
		// A single rejected field gives a singular message, for example "email is invalid."
		if(arraySize == 1){
			Toast.makeText(ctx, array.get(0)+" is invalid.", Toast.LENGTH_LONG).show();	
		}else if (arraySize == 0){
			return;
		}else{
			for(int i = 0 ;i < array.size() ;i++){
				if(i == 0){
					text = text + (array.get(i))+" ";
				}else{
					if(i == array.size()-1){
						text = text + "and  "+ (array.get(i));
					}else{
						text = text + ", "+(array.get(i))+" ";
					}
				}
			}
			Toast.makeText(ctx, text+" are invalid.", Toast.LENGTH_LONG).show();	
		}
		
	}
}
