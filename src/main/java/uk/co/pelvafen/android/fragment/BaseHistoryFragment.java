/*
 * Shows the stored message history for one remote party, lets the user compose and send messages
 * to typed or picked recipients, and keeps the list current as database and network events arrive.
 * Lifecycle calls drive it: onCreate registers on the EventBus, a subclass inflates fragView and
 * calls onPostCreateView to wire the buttons and the list adapter, and onResume starts location
 * updates and calls onP1Resume, which resolves txID and the sender before loadDataList queries
 * history. Sending goes from sendMessage to doRestSend, which saves a HistoryDB row, prunes old
 * rows and hands the request to RestProviderClient. Later P1RestEvent and P1DbEvent events reload
 * the list. The fields sender, dispositive, txID, toAdresses and listItemSelected are read and
 * rewritten across all these paths, so the order of calls changes the results.
 */
package uk.co.pelvafen.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.ContactActivity;
import uk.co.pelvafen.android.activity.HistoryDetailActivity;
import uk.co.pelvafen.android.activity.dialog.MessageServiceDialog;
import uk.co.pelvafen.android.activity.handler.HistoryFragmentHandler;
import uk.co.pelvafen.android.activity.handler.MyHistoryMemberAdapter;
import uk.co.pelvafen.android.activity.handler.ReplyClickListener;
import uk.co.pelvafen.android.activity.util.ParseDBtoApp;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.location.LocationUtilNew;
import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.android.util.CompatibilityUtil;
import uk.co.pelvafen.android.util.ItemSelected2;
import uk.co.pelvafen.android.util.TagLayOut;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.BaseContact;
import uk.co.pelvafen.entity.contactlist.StatusContactSaved;
import uk.co.pelvafen.entity.message.PushMessageRequest;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.ContactDB;
import uk.co.pelvafen.p1db2.dao.FilterDB;
import uk.co.pelvafen.p1db2.dao.GroupDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.dao.TemplateDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1db2.util.DBEventType;
import uk.co.pelvafen.p1db2.util.P1DbEvent;
import uk.co.pelvafen.p1db2.util.TXPart;
import uk.co.pelvafen.p1utils.util.AddressValidation;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.rest.util.AddressType;
import uk.co.pelvafen.util.GenericConstants;

/**
 * Subclasses must assign fragView before calling onPostCreateView, because every view lookup goes
 * through it. toAddressesET and toView stay null unless a subclass sets them, and getSender,
 * sendMessage and loadDataList branch on that null.
 */
public abstract class BaseHistoryFragment extends Fragment {

  /**
   * Created on first use by getLoopHandler and bound to this fragment through
   * HistoryFragmentHandler.
   */
  protected Handler loopHandler = null;

  protected ListView myList = null;
  protected MyHistoryMemberAdapter mAdapter = null;
  protected AutoCompleteTextView toAddressesET = null;

  /**
   * These three lists are replaced by getItemSelect with the caches held by ServiceUtil. The tag
   * click handler looks picked contacts up in contactList, so it relies on that refresh having
   * run.
   */
  protected ArrayList<ContactDB> contactList = new ArrayList<>();
  protected ArrayList<GroupDB> groupList = new ArrayList<>();
  protected ArrayList<FilterDB> filterList = new ArrayList<>();
  /**
   * Replaced on every loadDataList query and read by position in the list click handlers, so its
   * order must match what the adapter shows.
   */
  protected ArrayList<HistoryDB> dataList = new ArrayList<>();
  protected ArrayList<TagLayOut> tagsList = new ArrayList<>();

  protected ReplyClickListener replyClickListener = null;

  /**
   * Recipients the user picked. getItemSelect rebuilds the whole list, findSender appends to it,
   * and tag clicks remove entries. getDisplayName, isAContact and getSender match names and
   * addresses against it.
   */
  protected ArrayList<ItemSelected2> listItemSelected = new ArrayList<>();

  SimpleDateFormat sdf = new SimpleDateFormat("d MMM, HH:mm");

  protected MyClickListener myClickListener = null;

  protected Intent myIntent = null;

  protected MyTextWatcher myTextWatcher = null;
  /**
   * Built on the first getReplyDialog call and reused after that, so templates loaded later do not
   * change its items.
   */
  private AlertDialog aDialog = null;
  protected View toView = null;


  protected View ftrFixedReplyView = null;
  protected View ftrDefaultView = null;
  /**
   * Addresses from the contact picker, each one followed by "; ", for example "A; B; ". cleanTags
   * empties it when the fragment pauses.
   */
  protected String toAdresses = ""; // new addresses
  /**
   * sender is the display name used for history queries and titles, and dispositive is the raw
   * address. Both are set by onP1Resume, getSender and doRestSend, and the value written last
   * wins.
   */
  protected String sender = null;
  protected String dispositive = null;
  protected int typeDispositive = -1;
  /**
   * Stays true until the first send. It decides whether sendMessage reads the To field or the
   * remote address of the last history row.
   */
  protected boolean isNewMessage = true;
  protected ArrayList<TemplateDB> templates = null;
  protected Location lastLocation = null;
  protected String[] myReplies = null;

  private P1Application p1App = null;
  protected ServiceUtil serviceUtil2 = null;

  /**
   * -1 means not yet resolved. onP1Resume fills it from the intent only while it is -1,
   * loadDataList overwrites it with the transaction id of the last row, and doRestSend uses it to
   * look up the part number.
   */
  protected int txID = -1; // new/existing message

  /**
   * sendMessage and loadDataList compare this with the SOS and LoneWorker command checks to switch
   * to fixed destinations.
   */
  protected int serviceType = GenericConstants.TypeID.TID_SEND_MESSAGE.getValue();


  protected ImageButton send = null;
  protected Button replyOptions = null;
  protected ImageButton normalMsgMode = null;
  protected ImageButton reply = null;


  protected LayoutInflater inflator = null;
  protected View fragView = null;
  protected LinearLayout tagLayout = null;

  /**
   * CONTACTLIST_ACTIVITY is the request code that showContacts passes. CONTACTLIST_ACTIVITY_ADD is
   * the result code that makes onActivityResult read the picked recipients.
   */
  public static final int CONTACTLIST_ACTIVITY = 40;
  public static final int CONTACTLIST_ACTIVITY_ADD = 41;
  public static final int CONTACTLIST_ACTIVITY_CANCEL = 42;
  public static final int CONTACT_EDIT = 43;
  public static final int CONTACT_DELETE = 44;
  public static final int GROUP_EDIT = 45;
  public static final int GROUP_DELETE = 46;
  public static final int FILTER_EDIT = 47;
  public static final int FILTER_DELETE = 48;
  /**
   * Kept so that doLargeToast can cancel the previous toast before it shows the next one.
   */
  private Toast mToast = null;

  protected EditText sendMessageText = null;

  /**
   * Assigned in onResume and onPause. sendMessage reads util.getLastLocation, so it depends on
   * onResume having run first.
   */
  public LocationUtilNew util = null;
  /**
   * One listener serves every tag chip. Its map, keyed by tag view, links each chip to its stored
   * name, type and position.
   */
  public MyTagClickListener myTagClicListener = new MyTagClickListener();

  /**
   * Looked up and shown only by loadDataList when the device is a tablet in landscape.
   */
  public LinearLayout tabletBar = null;

  /**
   * Subclasses should call this once layout frag has been inflated
   */
  public void onPostCreateView() {
    // A lookup returns null when the subclass layout lacks that view. The buttons are
    // null-checked, but myList and sendMessageText are used directly, so the layout must contain
    // both.
    ftrFixedReplyView = fragView.findViewById(R.id.footerLayoutFixedReply);
    ftrDefaultView = fragView.findViewById(R.id.footerLayout);
    tagLayout = (LinearLayout) fragView.findViewById(R.id.gridlayout);

    send = (ImageButton) fragView.findViewById(R.id.sendMessageBtn);
    if (send != null) {
      // myClickListener already exists here because onCreate runs before the view is built. Every
      // button routes to onP1Click, which subclasses can override.
      send.setOnClickListener(myClickListener);
    }
    reply = (ImageButton) fragView.findViewById(R.id.fixedReplyBtn);
    if (reply != null) {
      reply.setOnClickListener(myClickListener);
    }

    normalMsgMode = (ImageButton) fragView.findViewById(R.id.normalReplyBtn);
    if (normalMsgMode != null) {
      normalMsgMode.setOnClickListener(myClickListener);
    }

    // loadDataList and the row tap handler later give this listener the reply options of a history
    // row.
    replyClickListener = new ReplyClickListener(this);
    replyOptions = (Button) fragView.findViewById(R.id.fixedReplySelectBtn);
    if (replyOptions != null) {
      replyOptions.setOnClickListener(replyClickListener);
    }

    mAdapter = new MyHistoryMemberAdapter(getActivity());
    myList  = (ListView) fragView.findViewById(R.id.myList);
    myList.setAdapter(mAdapter);
    // A cache colour hint of 0 is transparent, so the list background still shows while the list
    // scrolls.
    myList.setCacheColorHint(0);

    sendMessageText = (EditText) fragView.findViewById(R.id.sendMessageText);
    // mutate gives this EditText its own copy of the background drawable, so the white tint does
    // not reach other views that share the same drawable.
    sendMessageText.getBackground().mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

    // The tag bar is shown only when recipients were already picked, for example after returning
    // from the contact picker.
    if (listItemSelected.size() > 0) {
      tagLayout.setVisibility(View.VISIBLE);
    } else if (tagLayout != null) {
      tagLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    myClickListener = new MyClickListener();
    // Registration lets the two @Subscribe onEvent methods receive bus events. onDestroy removes
    // it, so events stop after the fragment is destroyed.
    EventBus.getDefault().register(this);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    util = LocationUtilNew.getInstance();
    // Location updates run only between onResume and onPause, so the location that sendMessage
    // attaches comes from the updates made while the screen was visible.
    util.startLocationService();
    Log.e("PageOne", "BaseHistoryFragment: START LOCATION SERVICE");
    // Both list listeners are installed together, so an existing long-click listener means neither
    // needs to be attached again after a resume.
    if (myList.getOnItemLongClickListener() == null) {
      setListViewLongClickListener(myList);
    }
    onP1Resume();
  }

  @Override
  public void onPause() {
    super.onPause();
    util = LocationUtilNew.getInstance();
    util.stopLocationService();
    // Pausing clears the typed address, toAdresses and the tag chips. listItemSelected is left as
    // it is, so findSender and getItemSelect decide its contents later.
    cleanTags();
  }

  private void cleanTags(){

    if(this.toAddressesET != null){
      this.toAddressesET.setText("");

    }
    if(toAdresses != null) {
      toAdresses = "";
    }

    if(tagLayout != null ){

        tagLayout.removeAllViews();
    }

  }

  /**
   * The host activity's intent is cached on the first call. A new intent delivered to the activity
   * later is not seen here.
   */
  public Intent getMyIntent() {
    if (myIntent == null) {
      myIntent = getActivity().getIntent();
    }
    return myIntent;
  }


  public void onP1Resume() {

    Log.d("PageOne", "onResume " + this.getClass().getSimpleName());
    Bundle extras = getMyIntent().getExtras();

    // Extras are read only while txID is still -1, so later resumes keep the transaction already
    // chosen. getInt returns 0 for a missing TX_ID, and any value of 0 or less falls back to the
    // latest transaction for getSender(). A positive value takes the party from the SENDER extra.
    if (extras != null && txID == -1) {
      txID = extras.getInt("TX_ID");
      if (txID <= 0) {
        txID = DbProviderClientSyn.getInstance().findLatestTxID(this.getSender());
      } else {
        setSenderandDispositive(extras.getString("SENDER"));
      }
    }
    // This runs even without extras, so a compose screen still builds its tag chips through the
    // path that handles a null result.
    loadDataList(false);

  }

  /**
   * Both branches store the raw address in dispositive. sender gets the resolved contact name only
   * when it differs from the address, ignoring case. For example, an address X that resolves to
   * name N gives sender N and dispositive X.
   */
  private void setSenderandDispositive(String senderString) {
    String sendrStr = ParseDBtoApp.getContactDisplayName(senderString);
    if (sendrStr.equalsIgnoreCase(senderString)) {
      sender = senderString;
      dispositive = senderString;
    } else {
      sender = sendrStr;
      dispositive = senderString;
    }
  }

  /**
   * The host activity's application must be a P1Application, or this cast fails.
   */
  public P1Application getP1Application() {
    if (p1App == null) {
      p1App = (P1Application) getActivity().getApplication();
    }
    return p1App;
  }

  protected View getFragView() {
    return fragView;
  }


  /**
   * loadDataList queries by remote address when the mode is 1, and otherwise by display name with
   * a row or transaction id. onP1Recieve fills txID from callbacks only in mode 2.
   */
  protected int getConversationMode() {
    return getP1Application().getConversationMode();
  }


  /**
   * Launches an activity or dialog to show contacts
   */
  public void showContacts() {
    // The result comes back to onActivityResult under CONTACTLIST_ACTIVITY.
    Intent intent = new Intent(getMyContext(), ContactActivity.class);
    startActivityForResult(intent, CONTACTLIST_ACTIVITY);
  }

  protected ServiceUtil getServiceUtil() {
    if (serviceUtil2 == null) {
      serviceUtil2 = getP1Application().getServiceUtil();
    }
    return serviceUtil2;
  }

  /**
   * Builds the fixed reply dialog once. Template descriptions become the item labels, but tapping
   * an item copies that template's message body into the compose box. With no templates, the
   * labels come from the fixedReplyArray resource and the label text itself is copied.
   */
  public AlertDialog getReplyDialog() {

    if (aDialog == null) {
      // Templates are fetched only when none are cached yet. A non-empty cached list is reused
      // without another database call.
      if (templates == null || templates.size() < 1) {
        templates = (ArrayList<TemplateDB>) DbProviderClientSyn.getInstance().findAllTemplates();

        if (templates != null && templates.size() >= 1) {

          myReplies = new String[templates.size()];
          TemplateDB dbTemplate = null;
          String tmpRpyStr = null;
          for (int i = 0; i < templates.size(); i++) {

            dbTemplate = (TemplateDB) templates.get(i);

            if (dbTemplate != null) {

              tmpRpyStr = dbTemplate.getDescription();
              if (tmpRpyStr != null) {
                tmpRpyStr = ((TemplateDB) templates.get(i)).getDescription().trim();
              }
              // String concatenation turns a null description into the text "null". A null
              // template leaves its slot in myReplies empty.
              myReplies[i] = "" + tmpRpyStr;
            }
          } 
        } else {
          myReplies = new String[0];
        }
      }
      // The resource list is the fallback when the database has no templates.
      if (myReplies.length < 1) {
        myReplies = getResources().getStringArray(R.array.fixedReplyArray);
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle("Fixed Reply");
      // -1 means no item starts checked.
      builder.setSingleChoiceItems(myReplies, -1, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
          String msg = null;
          // The tapped position indexes templates directly because myReplies was filled in the
          // same order.
          if (templates != null && templates.size() >= 1) {

            TemplateDB dbTemplate = null;
            dbTemplate = templates.get(item);
            msg = dbTemplate.getMessage();
          } else {
            msg = myReplies[item];
          }
          TextView txtView = (TextView) fragView.findViewById(R.id.sendMessageText);
          txtView.setText(msg);
          dialog.cancel();
        }
      });
      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
          dialog.cancel();
        }
      });
      aDialog = builder.create();
    }
    return aDialog;
  }

  /**
   * Runs one send at a time per fragment. Each call may produce one REST request per recipient and
   * always ends with a history reload.
   */
  public synchronized void sendMessage(String inputText) {
    ServiceUtil.getExistingInstance();

    AccountDB accDB = getServiceUtil().checkAccount();
    Log.d("PageOne CK", "TEST 4: GOT ACC = " + accDB);
    // The battery level and the last known location go into every request built for this send.
    int iBat = getP1Application().getBatteryLevel();
    AddressType myAddress = new AddressType();
    lastLocation = util.getLastLocation();
    // SOS and LoneWorker service types send to a fixed destination name, skip all address parsing
    // and switch straight to reply mode.
    if (RestProviderClient.isSosCommmand(serviceType)) {
      doRestSend("SOS Centre", accDB, lastLocation, iBat, inputText);
      isNewMessage = false;
      loadDataList(isNewMessage);
      return;
    } else if (RestProviderClient.isLoneWorkerCommmand(serviceType)) {
      doRestSend("LoneWorker", accDB, lastLocation, iBat, inputText);
      isNewMessage = false;
      loadDataList(isNewMessage);
      return;

    } else {
      // For a new message, each token of the To field is resolved through findSender so that
      // matching contacts, groups or filters join listItemSelected. The final address string is
      // toAdresses plus the typed text. For example, "A; " and a typed "B" give "A; B".
      if (isNewMessage) {
        // We have to tokenize... (for now this just address only)
        try {
          if (toAddressesET.getText().length() > 0) {
            String toStr = toAddressesET.getText().toString();
            StringTokenizer tokenizer = new StringTokenizer(toStr, ",;");
            String myTmpSender = null;
            while (tokenizer.hasMoreTokens()) {
              myTmpSender = AddressValidation.getDefaultInstance().getAddress(tokenizer.nextToken());
              findSender(myTmpSender);
            }

            myTmpSender = toAdresses + toAddressesET.getText().toString().trim();
            myAddress.setValue(myTmpSender);
          } else {
            myAddress.setValue(toAdresses);
          }
        } catch (Exception e) {
          Log.e("PageOne", "TOAddress Error", e);
        }
      } else if (dataList != null && dataList.size() > 0) {
        myAddress.setValue(dataList.get(dataList.size() - 1).getRemote_address());
      }
    }

    // A null value means reply mode found no history, so the method returns without any message.
    if (myAddress.getValue() == null) {
      return;
    }
    // Whitespace-only destinations are rejected with a toast instead of a request.
    if (myAddress.getValue().trim().length() == 0) {
      doLargeToast("No destination specified, message not sent!");
      return;
    }


    String subAddressStr = myAddress.getValue();
    AddressType sendD = null;
    // Splitting on ',' and ';' sends one request per recipient. For example, "A; B" yields the
    // tokens "A" and " B", each normalised by AddressValidation, and empty results are skipped.
    StringTokenizer tokenizer = new StringTokenizer(subAddressStr, ",;");
    String myTmpSender = null;
    while (tokenizer.hasMoreTokens()) {
      sendD = new AddressType();
      myTmpSender = AddressValidation.getDefaultInstance().getAddress(tokenizer.nextToken());
      if (myTmpSender.length() > 0) {
        sendD.setValue(myTmpSender);
        doRestSend(myTmpSender, accDB, lastLocation, iBat, inputText);
      }
    }


    // After the first send, later sends reply to the address of the last history row and no longer
    // read the To field.
    isNewMessage = false;
    loadDataList(isNewMessage);
  }

  /**
   * Refreshes the message list fragment and replaces the container with a new HistoryFragment in
   * compose mode. Both replacements sit in one transaction and take effect together on commit.
   */
  private void refreshLayout() {
    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    FragmentTransaction trans = fragmentManager.beginTransaction();
    // The fragment under message_list_frag must be a MessageServiceListFragment, or this cast
    // fails.
    MessageServiceListFragment currentFragment = (MessageServiceListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.message_list_frag);
    currentFragment.refreshListOnUpdate();
    trans.replace(R.id.message_list_frag, currentFragment);

    //refreshContainerLayout
    Intent intentDetail = new Intent(getMyContext(), HistoryDetailActivity.class);
    Bundle mBundle = new Bundle();
    mBundle.putString("TYPE", "COMPOSE");
    mBundle.putString("SENDER", "Compose");
    intentDetail.putExtras(mBundle);
    BaseHistoryFragment currentContainer = (BaseHistoryFragment) fragmentManager.findFragmentById(R.id.container);
    currentContainer = new HistoryFragment(intentDetail);
    trans.replace(R.id.container, currentContainer);
    trans.commit();
  }

  /**
   * Contacts are searched first, then groups by address, then filters by alias. The first match is
   * appended and ends the search, so a contact wins over a group with the same text. Nothing
   * removes duplicates, so a repeated address adds a repeated entry.
   */
  private boolean findSender(String myTmpSender) {

    if (ServiceUtil.getExistingInstance().getContacts() != null) {
      for (ContactDB mContact : ServiceUtil.getExistingInstance().getContacts() ){
        // containDispositive returns the positive slot type under which the contact holds this
        // address. That type is stored as the item type and used to pick the matching number.
        if(mContact.containDispositive(myTmpSender) > 0){
          ItemSelected2 mItem = new ItemSelected2();
          mContact.setItemSelected(mContact.containDispositive(myTmpSender));
          mItem.setContactDB(mContact);
          mItem.setType(mContact.containDispositive(myTmpSender));
          if(mContact.getDispositiveNumber(mItem.getType()) != null){
            mItem.setDispositive(mContact.getDispositiveNumber(mItem.getType()));
          }
          mItem.setName(mContact.getFirst_name());
          listItemSelected.add(mItem);
          return true;
        }
      }

    }

    if (ServiceUtil.getExistingInstance().getGroups() != null) {
      for (GroupDB mGroup : ServiceUtil.getExistingInstance().getGroups()){
        if(mGroup.getAddress().equalsIgnoreCase(myTmpSender)) {
          ItemSelected2 mItem = new ItemSelected2();
          mItem.setGroupDB(mGroup);
          mItem.setName(mGroup.getAddress());
          listItemSelected.add(mItem);
          return true;

        }
      }

    }

    if (ServiceUtil.getExistingInstance().getFilters() != null) {
      for (FilterDB mFilter : ServiceUtil.getExistingInstance().getFilters()){
        if(mFilter.getAlias().equalsIgnoreCase(myTmpSender)) {
          ItemSelected2 mItem = new ItemSelected2();
          mItem.setFilterDB(mFilter);
          mItem.setName(mFilter.getAlias());
          listItemSelected.add(mItem);
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Builds and sends one outbound message. It also stores it as a history row, so the list can
   * show it before any server reply.
   */
  public void doRestSend(String destination, AccountDB accDB, Location lastLocation, int iBat, String msgStuff) {
    AddressType myAddress = null;
    if (destination != null) {
      myAddress = new AddressType();
      myAddress.setValue(destination);
      TXPart txPart = null;
      // The part number is 1 unless a transaction is known and a part already exists for the
      // upper-cased address. For example, with txID 12 and a stored part whose next part is 3, the
      // request goes out as part 3.
      int partID = 1;
      if (txID != -1) {
        txPart = getPartByTX(myAddress.getValue().toUpperCase(), txID);
        if (txPart != null) {
          partID = txPart.getNextPart();
        }
      }
      PushMessageRequest pmRequest = RestRequestFactory.getInstance().doSend(getMyContext(), accDB, lastLocation, iBat, txID, msgStuff, partID, serviceType, myAddress);
      HistoryDB history = ParseDBtoApp.parseMyPayloadToHistoryDBOUTBound(pmRequest.getMessageMap());
      history.setUname(accDB.getUname());
      String display_name = getDisplayName(myAddress.getValue());
      // The contact lookup decides the stored display name. An empty result falls back to the
      // upper-cased address.
      display_name = ParseDBtoApp.getContactDisplayName(myAddress.getValue());
      if(display_name.isEmpty()){
        history.setDisplay_name(myAddress.getValue().toUpperCase());
      }else{
        history.setDisplay_name(display_name.toUpperCase());
      }

      // New outbound rows start unacknowledged and unread. Delivery and read events reload the
      // list once the database layer changes these flags.
      history.setAcked(0);
      history.setRead(0);

      // The resolved flag is 1 only when the display name matches the name of a picked recipient,
      // ignoring case.
      if(isAContact(history.getDisplay_name())){
        history.setDisplay_name_resolved(1);
      }else{
        history.setDisplay_name_resolved(0);
      }

      // The row is created first and older rows for the same display name are pruned after, so the
      // new row is part of the set the pruning keeps or drops.
      HistoryDB historySaved = DbProviderClientSyn.getInstance().createHistory(history);
      //Delete oldest history rows
      DbProviderClientSyn.getInstance().removeOldRowsHistory(historySaved.getDisplay_name());
      // Make sure we add this LogID
      int id = (int) historySaved.getId().longValue();

      // The request carries the new row id. Failure events return it, and onEvent uses it to mark
      // that row FAILED.
      pmRequest.setRowID(id);

      //rest
      RestProviderClient mClient = RestProviderClient.getInstance();
      mClient.sendMessage(pmRequest, getContext());
      // The conversation follows the last row saved. After a multi-recipient send, sender and
      // dispositive name the final recipient.
      sender = historySaved.getDisplay_name();
      dispositive = historySaved.getRemote_address();
      typeDispositive = -1;
    } else {
      doLargeToast("No destination specified, message not sent!");
    }
  }

  private boolean isAContact(String display_name) {

    for (ItemSelected2 mITem : listItemSelected) {
      if(mITem.getName().equalsIgnoreCase(display_name)){
        return true;
      }

    }
    return false;

  }

  /**
   * Returns the name of the first picked recipient whose address equals the trimmed input,
   * ignoring case, or "" when none does.
   */
  protected String getDisplayName(String myTmpSender) {

    if(listItemSelected.size() > 0){

      for (ItemSelected2 mITem : listItemSelected) {
        if(mITem.getDispositive().equalsIgnoreCase(myTmpSender.trim())){
         return mITem.getName();
        }

      }
    }

    return "";
  }


  public TXPart getPartByTX(String remoteAddress, Integer txid) {
    return DbProviderClientSyn.getInstance().findHistoryCurrentTXPart(remoteAddress, txid);
  }

  /**
   * Removes every occurrence of c, for example "A;B;" becomes "AB". c is placed into a regular
   * expression, so it matches literally only when it has no regex meaning, like the ';' and ','
   * used here.
   */
  public String purgeChar(String aStr, char c) {
    String bStr = aStr;
    if (aStr.indexOf(c) != -1) {
      bStr = aStr.replaceAll("" + c, "");
    }
    return bStr;
  }

  /**
   * Subclasses should override this
   *
   * @param v
   */
  public boolean onP1Click(View v) {
    // Returns whether the click was handled, so an overriding subclass can fall back to its own
    // cases. An empty compose box leaves handled false and only shows a toast.
    boolean handled = false;

    if (v.getId() == R.id.contactSelectBtn) {
      Log.d("PageOne", "Contact Select");
      this.showContacts();
      handled = true;
    } else if (v.getId() == R.id.sendMessageBtn) {
      TextView myText = (TextView) fragView.findViewById(R.id.sendMessageText);
      String aString = "";
      if (myText.getText() != null) 
        aString = myText.getText().toString();

      // The text is sent only when it has a non-blank character, and the box is cleared only after
      // sendMessage returns.
      if (aString != null && aString.trim().length() >= 1) {
        this.sendMessage(aString);
        myText.setText("");
        handled = true;
      }else {

        if (toAddressesET != null && listItemSelected != null) {
          // The toast asks for both an address and a message when nothing is picked and nothing is
          // typed, and only for the message otherwise.
          if (listItemSelected.size() < 1 && toAddressesET.getText().length() < 1) {
            doLargeToast("Introduce addresse and the message.");
          } else {
            doLargeToast("Introduce message.");
          }
        }
      }

    } else if (v.getId() == R.id.normalReplyBtn) {
      this.hideReplyOptions(true);
      handled = true;
    } else if (v.getId() == R.id.fixedReplyBtn) {
      AlertDialog aDialog = getReplyDialog();
      aDialog.show();
      handled = true;
    }
    return handled;
  }

  /**
   * true shows the default footer and hides the fixed reply footer. false does the opposite.
   * ftrDefaultView is used without a null check, so the layout must contain footerLayout.
   */
  public void hideReplyOptions(boolean defaultView) {
    if (defaultView) {
      if (ftrFixedReplyView != null) {
        ftrFixedReplyView.setVisibility(View.GONE);
      }
      ftrDefaultView.setVisibility(View.VISIBLE);
    } else {
      if (ftrFixedReplyView != null) {
        ftrFixedReplyView.setVisibility(View.VISIBLE);
      } 
      ftrDefaultView.setVisibility(View.GONE);
    }
  }

  public void loadDataList(int rowId) {
    loadDataList(false, rowId);
  }

  public void loadDataList(boolean isNewMessage) {
    loadDataList(isNewMessage, -1);
  }

  /**
   * Builds one address string from toAdresses and the typed text. For example, "A; " plus "B"
   * gives "A; ;B;", and only the first token, upper-cased and trimmed, becomes dispositive. sender
   * becomes the name of the last picked item with that address, or the contact display name when
   * nothing is picked. Without a To field, the stored dispositive is returned, or null when there
   * is none.
   */
  protected String getSender() {
    if (toAddressesET != null) {
      String toStr = toAddressesET.getText().toString().equals("") ? toAdresses : (toAdresses.length() > 0) ? toAdresses + ";" + toAddressesET.getText().toString() + ";" : toAddressesET.getText().toString() + ";";
      StringTokenizer tokenizer = new StringTokenizer(toStr, ",;");
      if (tokenizer.hasMoreTokens()) {
        String address = AddressValidation.getDefaultInstance().getAddress(tokenizer.nextToken());
        if (address != null) {

          dispositive = address.toUpperCase().trim();
        }
      }
      if (listItemSelected.size() > 0) {
        for (ItemSelected2 mITem : listItemSelected) {
          if(mITem.getDispositive().equalsIgnoreCase(dispositive)){
            sender = mITem.getName();

          }
        }
      } else {
        sender = ParseDBtoApp.getContactDisplayName(dispositive);
      }


      return dispositive;
    } else if (this.dispositive != null) {
      return this.dispositive.toUpperCase().trim();
    }

    return null;
  }


  /**
   * Subclasses should override this
   *
   * @param subCall
   * @param rowid
   */
  public synchronized void loadDataList(boolean subCall, int rowid) {
    // The base class loads nothing when subCall is true, so subclasses that override this decide
    // what a sub-call does.
    if (subCall) {
      return;
    }
    try {
      // Mode 1 queries by sender and address. Other modes query by display name with an explicit
      // row id when one is given, and with txID otherwise.
      int conversationMode = getConversationMode();
      boolean setDefaultFooter = true;
      if (conversationMode == 1) {
        dataList = (ArrayList<HistoryDB>) DbProviderClientSyn.getInstance().findHistoryByRemoteAddress(sender, dispositive);
      } else {
        if (rowid != -1) {
          dataList = (ArrayList<HistoryDB>) DbProviderClientSyn.getInstance().findHistoryByDisplayNameAndRowID(sender, rowid);
        } else {
          dataList = (ArrayList<HistoryDB>) DbProviderClientSyn.getInstance().findHistoryByDisplayNameAndTxID(sender, txID);
        }
      }

      if (dataList != null && dataList.size() > 0) {

        // Titles follow one rule on both layouts: a fixed SOS or LoneWorker name, the address
        // alone when it equals the name, the name alone when there is no address, otherwise "N ( X
        // )". Phones set the activity title, while tablets in landscape fill the conversation bar.
        if (!CompatibilityUtil.isTabletAndLandscape()) {
          if (sender.equalsIgnoreCase("SOS CENTRE") || sender.equalsIgnoreCase("LoneWorker")) {

            getActivity().setTitle("" + sender);
          } else if (sender.equalsIgnoreCase(dispositive)) {
            getActivity().setTitle(dispositive);
          } else if (dispositive == null) {
            getActivity().setTitle(sender);
          } else {
            getActivity().setTitle(sender + " ( " + dispositive + " )");
          }
        } else {
          String text = "";
          if (sender.equalsIgnoreCase("SOS CENTRE") || sender.equalsIgnoreCase("LoneWorker")) {

            text = "" + sender;
          } else if (sender.equalsIgnoreCase(dispositive)) {
            text = dispositive;
          } else if (dispositive == null) {

            text = sender;
          } else {
            text = sender + " ( " + dispositive + " )";
          }

          tabletBar = (LinearLayout) getFragView().findViewById(R.id.conversationToBarTablet);
          tabletBar.setVisibility(View.VISIBLE);
          TextView textBar = (TextView) getFragView().findViewById(R.id.textBar);
          textBar.setText(text);

        }


        // Once a conversation has rows, the To row is hidden, except in SOS and LoneWorker modes.
        if (toView != null && !RestProviderClient.isLoneWorkerCommmand(serviceType) && !RestProviderClient.isSosCommmand(serviceType)) {
          toView.setVisibility(View.GONE);
        }

        Log.d("PageOne DL", "DataList Size = " + dataList.size());
        // Exceptions in any step are caught at the end and only logged, so a failure leaves the
        // adapter showing its previous data.
        mAdapter.setDataList(dataList);
        mAdapter.notifyDataSetChanged();
      }
      HistoryDB historyForOptions = null;

      if (dataList != null) {

        if (dataList.size() > 0) {

          // The transaction id of the newest row becomes txID, so the next send continues that
          // transaction.
          historyForOptions = dataList.get(dataList.size() - 1);
          txID = historyForOptions.getTransactionid().intValue();

          if (ftrFixedReplyView != null && ftrDefaultView != null) {
            if (dataList.size() > 0) {
              // Reply options come only from the newest row. When it offers any, the fixed reply
              // footer is chosen and the listener receives the options.
              TreeMap<Integer, String> replyOptions = historyForOptions.processReplyOptions();
              if (replyOptions != null && replyOptions.size() > 0) {
                setDefaultFooter = false;
              }
              if (!setDefaultFooter) {
                replyClickListener.setReplyOptions(replyOptions);
              }
            }
          }

        }

      } else {

        // A null query result is treated as a compose screen: the tag chips are rebuilt from
        // listItemSelected after the old chips, their map entries and the tag layout are cleared.
        AddressType myAddress = new AddressType();
        myAddress.setValue(toAdresses);
        StringTokenizer tokenizer = new StringTokenizer(myAddress.getValue(), ",;");

        Context context = P1BaseApplication.getInstance().getApplicationContext();
         TagLayOut tagsView = null;
         tagsList.clear();
         myTagClicListener.mapStorageTag.clear();
         if (tagLayout != null) {
           tagLayout.removeAllViews();
         }
           for (ItemSelected2 mItem : listItemSelected) {
              tagsView = new TagLayOut(context);

              tagsView.setVisibility(View.VISIBLE);
              // Names longer than six characters are shortened to their first four plus "...". For
              // example, "Abcdefgh" shows as "Abcd...", and the shortened text is also the name
              // stored for the click handler.
              if (mItem.getName().length() > 6) {
                tagsView.setName(mItem.getName().substring(0, 4) + "...");
              } else {
                tagsView.setName(mItem.getName());
              }
              tagsView.setOnClickListener(myTagClicListener);
              // The stored position is the item's index in listItemSelected when the chip is
              // built, and it is not updated after later removals.
              myTagClicListener.setStore(tagsView, tagsView.getName(), tagLayout, mItem.getType(), listItemSelected.indexOf(mItem));
              tagsView.setIm(mItem.getType());
              tagsList.add(tagsView);
              tagLayout.addView(tagsView);
            }
          }

          // The footer is set once per load: the default footer unless the newest row offered
          // reply options.
          hideReplyOptions(setDefaultFooter);

    } catch (Exception e) {
      e.printStackTrace();
      Log.d("PageOne", "Error " + e.getMessage(), e);
    }
  }

  /**
   * Labels are the map values in ascending key order, and the first item starts checked. The
   * tapped position is used as a map key, so the copied text matches the tapped label when the
   * keys are 0, 1, 2 and so on. For example, {0: Yes, 1: No} copies "No" for the second item.
   */
  public AlertDialog prepareReplyDialog(TreeMap<Integer, String> replyOptions) {
    Collection<String> values = replyOptions.values();
    String[] replies = values.toArray(new String[values.size()]);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Reply Options");
    builder.setSingleChoiceItems(replies, 0, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        String msg = "";
        TreeMap<Integer, String> myReplyOptions = replyClickListener.getReplyOptions();
        // With no options stored in the listener, the compose box is set to "" and the default
        // footer comes back.
        if (myReplyOptions != null && myReplyOptions.size() >= 1) {
          msg = (String) myReplyOptions.get(new Integer(item));
        } else {
          hideReplyOptions(true);
          dialog.cancel();
        }
        TextView txtView = (TextView) fragView.findViewById(R.id.sendMessageText);
        txtView.setText(msg);

        hideReplyOptions(true);
        dialog.cancel();
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        dialog.cancel();
      }
    });
    AlertDialog alertDialog = builder.create();
    return alertDialog;
  }

  public Handler getLoopHandler() {
    if (loopHandler == null) {
      loopHandler = new HistoryFragmentHandler(this);
    }
    return loopHandler;
  }

  /*
   * OnItemClickListener
   * This lets us see replies
   */
  public void setListViewLongClickListener(ListView myList) {



    myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
          TreeMap<Integer, String> replyOptions = null;
          boolean setDefaultFooter = true;
          // A null dataList becomes an empty list, so the size check below skips the lookup when
          // there is nothing to show.
          if (dataList == null) {
            dataList = new ArrayList<HistoryDB>();
          }
          if (dataList.size() > 0) {
            HistoryDB history = (HistoryDB) dataList.get(position);
            replyOptions = history.processReplyOptions();
            if (replyOptions != null && replyOptions.size() > 0) {
              setDefaultFooter = false;
            }
            if (!setDefaultFooter) {
              replyClickListener.setReplyOptions(replyOptions);
              hideReplyOptions(false);

            } else {
              hideReplyOptions(true);
            }
          }
        }

    });

    myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return onLongListItemClick(view, position, id);
      }
    });
  }

  /**
   * Opens MessageServiceDialog for the database id of the pressed row. It returns true to consume
   * the press only when the position is inside dataList.
   */
  protected boolean onLongListItemClick(View view, int position, long id) {
    Log.i("PAGEONE", "onLongListItemClick id=" + id);
    if (dataList == null) {
      return false;
    }

    if (dataList.size() > position) {
      HistoryDB history = dataList.get(position);
      long dbIndex = history.getId();
      MessageServiceDialog dlg = new MessageServiceDialog(getActivity(), this.sender, (int) dbIndex);
      dlg.show();
      return true;
    }
    return false;
  }

  public void onUserAuthenticated() {
    ServiceUtil.setAuthenticated(true);
  }

  public void onFailedAuthentication() {
    ServiceUtil.setAuthenticated(false);
  }


  /**
   * Handles intents sent to this screen. TASK is read from the MESSAGE bundle and defaults to
   * "UNKNOWN". Any RESPONSE_ERROR key shows a failure toast, whatever the action. The MSG_RECIECED
   * task is checked only when the action is neither REST-CALLBACK nor REFRESH-LIST.
   */
  public boolean onP1Recieve(Context context, Intent intent) {
    boolean handled = false;
    String p1Action = intent.getStringExtra("P1_ACTION");
    String taskType = "UNKNOWN";
    Bundle myBundle = intent.getBundleExtra("MESSAGE");
    if (myBundle != null) {
      if (myBundle.containsKey("TASK")) {
        taskType = myBundle.getString("TASK");
      }
    }


    if (myBundle != null) {
      if (myBundle.containsKey("RESPONSE_ERROR")) {

        Toast.makeText(
                getMyContext(), "Remote request failed at this time",
                Toast.LENGTH_LONG).show();
      }
    }



    if (p1Action.equalsIgnoreCase("REST-CALLBACK")) {
      if (taskType.equalsIgnoreCase(GenericConstants.FieldID.DATA.getValue()) || taskType.equalsIgnoreCase(GenericConstants.FieldID.DELIVERY_ACK.getValue()) || taskType.equalsIgnoreCase(GenericConstants.FieldID.READ_ACK.getValue())) {
        String displayName = intent.getStringExtra("DISPLAY_NAME");

        // In conversation mode 2 with no transaction yet, the callback's transactionid sets txID.
        // A value that does not parse is logged and leaves txID unchanged.
        if (getConversationMode() == 2 && myBundle != null && txID <= 0) {

          String mTxId = myBundle.getString("transactionid");
          try {
            txID = Integer.parseInt(mTxId);
          } catch (Exception pe) {
            Log.e("PageOne", "TXID Parse error [" + mTxId + "]", pe);
          } 
        } 

        // The list reloads only when the callback's display name matches this conversation; see
        // refreshListOnUpdate.
        this.refreshListOnUpdate(displayName);
        handled = true;
      }
    } else if (p1Action.equalsIgnoreCase("REFRESH-LIST")) {
      String displayName = intent.getStringExtra("DISPLAY_NAME");
      this.refreshListOnUpdate(displayName);
      handled = true;
    } else if (taskType.equalsIgnoreCase("MSG_RECIECED")) {
      String displayName = intent.getStringExtra("DISPLAY_NAME");
      this.refreshListOnUpdate(displayName);
      handled = true;
    }
    return handled;
  }


  /**
   * MAIN thread mode delivers the event on the UI thread, so the handler can touch views and
   * reload the adapter directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(P1RestEvent p1RestEvent) {

    int callBackCode = p1RestEvent.getStatusCode();

    // A received message reloads the list only when it belongs to the party currently shown.
    if (p1RestEvent.getEventType() == RestEventType.MSG_RECIECED) {
      String displayName = (String) p1RestEvent.getObject();
      this.refreshListOnUpdate(displayName);

    } else if (p1RestEvent.getEventType() == RestEventType.MSG_RECIECED) {
      String displayName = (String) p1RestEvent.getObject();
      this.refreshListOnUpdate(displayName);

    } else if (p1RestEvent.getEventType() == RestEventType.DO_PUSH_MESSAGE) {


      // Only status code 501 passes this check. The event object must then be the row id that
      // doRestSend stored on the request, and that row is saved with status FAILED before the list
      // reloads.
      String codeStr = callBackCode + "";
      if (callBackCode == 501 && callBackCode > 0 && !codeStr.startsWith("2")) {
        int rowID = ((int) p1RestEvent.getObject());
        if (rowID > 0) {
          HistoryDB historyDB = DbProviderClientSyn.getInstance().findHistoryByRowID(rowID);
          historyDB.setStatus(callBackCode);
          historyDB.setStatusdescription("FAILED");
          DbProviderClientSyn.getInstance().saveHistory(historyDB);
          loadDataList(false);
        } else {
          Log.d("PageOne", "BaseHistoryFragment  -  Error doPushMessage Retrofit and RowId = -1. ");
        }
      }
    }  else if (p1RestEvent.getEventType() == RestEventType.RETRY) {

      String codeStr = callBackCode + "";
      // The RETRY path applies the same 501-only rule and the same FAILED marking as the push path
      // above.
      if (callBackCode == 501 && callBackCode > 0 && !codeStr.startsWith("2")) {
        int rowID = ((int) p1RestEvent.getObject());
        if (rowID > 0) {
          HistoryDB historyDB = DbProviderClientSyn.getInstance().findHistoryByRowID(rowID);
          historyDB.setStatus(callBackCode);
          historyDB.setStatusdescription("FAILED");
          DbProviderClientSyn.getInstance().saveHistory(historyDB);
          loadDataList(false);
        } else {
          Log.d("PageOne", "BaseHistoryFragment  -  Error doPushMessage Retrofit and RowId = -1. ");
        }
      }
    }  else if (p1RestEvent.getEventType() == RestEventType.SAVE_CONTACT) {

      // The event object must be a StatusContactSaved, or this cast fails.
      StatusContactSaved statusNew = (StatusContactSaved) p1RestEvent.getObject();

      String r_id = statusNew.getR_id();

      // A non-numeric r_id throws NumberFormatException. A positive id becomes the last saved
      // contact's id: the row under the local id is removed and the contact saved again.
      int result = Integer.parseInt(r_id);
      if (result > 0) {

        ContactDB contactDB = DbProviderClientSyn.getInstance().getLastContact();
          if(contactDB != null) {
          DbProviderClientSyn.getInstance().deleteContact(contactDB);
          contactDB.setId((long) result);
          DbProviderClientSyn.getInstance().saveContact(contactDB);

        }
      }
    }

  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(P1DbEvent p1DbEvent) {

    p1DbEvent.getStatusCode();

    // The row id is cast to int. A value above 0 means rows were affected, and 0 or less means
    // nothing was deleted, which is only logged.
    int idbd = (int) p1DbEvent.getRowID();

    // A single-row delete reloads this conversation directly. Deletes by display name and remote
    // log id updates reload only when the event names this conversation.
    if (p1DbEvent.getEventType() == DBEventType.DELETE_ROW_HISTORY) {
      if (p1DbEvent.getStatusCode() == 200) {
        if (idbd > 0) {
          this.loadDataList(false);
        } else {
          Log.w("pageOne", "BaseHistoryFragment: nothing delete...");
        }
      } else {
        // Any status other than 200 only shows a short toast, and the list keeps its current rows.
        Toast.makeText(getContext(), "Error, we can remove the row. ", Toast.LENGTH_SHORT).show();
      }
    } else if (p1DbEvent.getEventType() == DBEventType.DELETE_BY_DISPLAYNAME_AND_TDX_HISTORY) {
      if (p1DbEvent.getStatusCode() == 200) {
        if (idbd > 0) {
          String displayName = (String) p1DbEvent.getaObject();
          this.refreshListOnUpdate(displayName);
        } else {
          Log.w("pageOne", "BaseHistoryFragment: nothing delete...");
        }
      } else {
        Toast.makeText(getContext(), "Error, we can remove the rows. ", Toast.LENGTH_SHORT).show();
      }
    } else if (p1DbEvent.getEventType() == DBEventType.DELETE_BY_DISPLAYNAME_HISTORY) {
      if (p1DbEvent.getStatusCode() == 200) {
        if (idbd > 0) {
          String displayName = (String) p1DbEvent.getaObject();
          this.refreshListOnUpdate(displayName);
        } else {
          Log.w("pageOne", "BaseHistoryFragment: nothing delete...");
        }
      } else {
        Toast.makeText(getContext(), "Error, we can remove the rows. ", Toast.LENGTH_SHORT).show();
      }
    } else if (p1DbEvent.getEventType() == DBEventType.UPDATE_HISTORY_BY_REMOTE_LOG_ID) {
      if (p1DbEvent.getStatusCode() == 200) {
        String displayName = (String) p1DbEvent.getaObject();
        this.refreshListOnUpdate(displayName);
      } else {
        Toast.makeText(getContext(), "Error, we can update the rows. ", Toast.LENGTH_SHORT).show();
      }
    } else if (p1DbEvent.getEventType() == DBEventType.UPDATE_LOCATIONS) {
      if (p1DbEvent.getStatusCode() == 200) {
        loadDataList(false);
      } else {
        Toast.makeText(getContext(), "Error, we can update the locations. ", Toast.LENGTH_SHORT).show();
      }
    } else if (p1DbEvent.getEventType() == DBEventType.STATUS_DELIVERED_ACK) {
      loadDataList(false);
    } else if (p1DbEvent.getEventType() == DBEventType.STATUS_READ) {
      loadDataList(false);
    }

  }

  /**
   * Compares the event's display name with the address that getSender returns, ignoring case, so
   * "abc" matches dispositive "ABC". Calling getSender also recomputes sender and dispositive from
   * the To field.
   */
  private void refreshListOnUpdate(String displayName) {
    String sender = this.getSender();
    Log.d("PageOne", "onReceive History " + sender + ", " + displayName);
    if (sender != null && sender.equalsIgnoreCase(displayName)) {
      Log.d("PageOne DL", "Loading DataList");
      this.loadDataList(false);
    }

  }

  /**
   * Uses the application context, so the fragment must be attached when this is called or
   * getActivity returns null.
   */
  public Context getMyContext() {
    return getActivity().getApplicationContext();
  }


  /**
   * Cancelling the previous toast keeps repeated warnings from queuing. The new toast is centred
   * and raised by 200 pixels.
   */
  public void doLargeToast(String msgStr) {

    if (mToast != null) {
      mToast.cancel();
    }
    mToast = Toast.makeText(getMyContext(), msgStr, Toast.LENGTH_LONG);
    mToast.setGravity(Gravity.CENTER, 0, -200);
    mToast.show();

  }

  /**
   * Only delegates to onP1Click, so subclasses change button behaviour by overriding that method.
   */
  protected class MyClickListener implements View.OnClickListener {
    public MyClickListener() {
    }

    @Override
    public void onClick(View v) {
      onP1Click(v);
    }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    Log.d("PageOne", "Got reault = " + requestCode);
    super.onActivityResult(requestCode, resultCode, intent);
    // Acts only when the picker returns the ADD result. Other results leave the recipients
    // unchanged.
    if (requestCode == CONTACTLIST_ACTIVITY && resultCode == CONTACTLIST_ACTIVITY_ADD) {

      boolean isEnd = false;
      String toStr = toAddressesET.getText().toString();
      if (toStr != null && toStr.trim().length() > 1) {
        if (toStr.endsWith(";")) {
          isEnd = true;
        } else {
          toStr += "; ";
        }
      }

      StringBuilder contactsStr = new StringBuilder();
      // getItemSelect rebuilds listItemSelected from the selected flags. Then the typed field and
      // toAdresses are reset, and toAdresses is rebuilt as each picked address followed by "; ".
      // For example, picks A and B give "A; B; ".
      getItemSelect();
      toAddressesET.setText("");
      toAdresses = "";

      if (listItemSelected.size() > 0) {
        tagLayout.setVisibility(View.VISIBLE);
      } else {
        tagLayout.setVisibility(View.GONE);
      }

      for (ItemSelected2 mItem : listItemSelected) {
        contactsStr.append(mItem.getDispositive());
        contactsStr.append("; ");
      }
      if (contactsStr.length() > 0) {
        toAdresses = contactsStr.toString();
      }
      // The chips are removed here. loadDataList rebuilds them from listItemSelected when its
      // history query returns null.
      tagLayout.removeAllViews();

    }


  }

  /**
   * Flattens the currently selected contacts, groups and filters into new ItemSelected2 entries
   * and replaces listItemSelected with them. Entries that findSender added earlier are dropped.
   */
  void getItemSelect() {
    contactList = (ArrayList<ContactDB>) ServiceUtil.getExistingInstance().getContacts();

    ArrayList<ContactDB> listCont = new ArrayList<>();

    if (contactList != null) {
      checkListContacts(listCont, contactList);
    }

    groupList = (ArrayList<GroupDB>) ServiceUtil.getExistingInstance().getGroups();

    ArrayList<GroupDB> listGruop = new ArrayList<>();
    if (groupList != null) {
      checkListGroups(listGruop, groupList);
    }

    filterList = (ArrayList<FilterDB>) ServiceUtil.getExistingInstance().getFilters();

    ArrayList<FilterDB> listFilter = new ArrayList<>();
    if (filterList != null) {
      checkListFilters(listFilter, filterList);
    }


    ArrayList<ItemSelected2> lisItemSelected22 = new ArrayList<>();

    if (listCont != null) {

      ItemSelected2 mItemSelected2;

      String diplayName = "";
      for (ContactDB mContactD : listCont) {
        // Null first and last names are set to "" on the contact itself before use. The display
        // name is the first name in both branches.
        if (mContactD.getLast_name() == null) {
          mContactD.setLast_name("");
        }
        if (mContactD.getFirst_name() == null) {
          mContactD.setFirst_name("");
        }
        if (mContactD.getLast_name().equals("")) {
          diplayName = mContactD.getFirst_name();
          diplayName = mContactD.getFirst_name();
        } else {
          diplayName = mContactD.getFirst_name();

        }

        // A contact gives one entry per selected slot. Values 1 to 3 take the three phone fields,
        // then 4 email, 5 pager, 6 im and 7 smart. A value outside 1 to 7 still adds an entry,
        // with no address and no type set.
        for (BaseContact.SelectionType selection : mContactD.getListItemSelected()) {

          mItemSelected2 = new ItemSelected2();
          mItemSelected2.setName(diplayName);
          mItemSelected2.setContactDB(mContactD);
          if (selection.getValue() == 1) {
            mItemSelected2.setDispositive(mContactD.getPhone1());
            mItemSelected2.setType(selection.getValue());
          } else if (selection.getValue() == 2) {

            mItemSelected2.setDispositive(mContactD.getPhone2());
            mItemSelected2.setType(selection.getValue());
          } else if (selection.getValue() == 3) {
            mItemSelected2.setDispositive(mContactD.getPhone3());
            mItemSelected2.setType(selection.getValue());
          } else if (selection.getValue() == 4) {
            mItemSelected2.setDispositive(mContactD.getEmail());
            mItemSelected2.setType(selection.getValue());
          } else if (selection.getValue() == 5) {
            mItemSelected2.setDispositive(mContactD.getPager());
            mItemSelected2.setType(selection.getValue());
          } else if (selection.getValue() == 6) {
            mItemSelected2.setDispositive(mContactD.getIm());
            mItemSelected2.setType(selection.getValue());
          } else if (selection.getValue() == 7) {
            mItemSelected2.setDispositive(mContactD.getSmart());
            mItemSelected2.setType(selection.getValue());
          }
          lisItemSelected22.add(mItemSelected2);
        }
      }
    }

    if (listGruop != null) {
      ItemSelected2 mItemSelected2;
      for (GroupDB mGroupD : listGruop) {
        mItemSelected2 = new ItemSelected2();
        // Groups use their address as the destination, their description as the name and -1 as the
        // type.
        mItemSelected2.setDispositive(mGroupD.getAddress());
        mItemSelected2.setType(-1);
        mItemSelected2.setName(mGroupD.getDescripcion());
        mItemSelected2.setGroupDB(mGroupD);
        lisItemSelected22.add(mItemSelected2);
      }
    }

    if (listFilter != null) {
      ItemSelected2 mItemSelected2;

      for (FilterDB mFilterD : listFilter) {

        mItemSelected2 = new ItemSelected2();
        // Filters use "FILTER-" plus their id as both address and name. For example, id 7 gives
        // "FILTER-7".
        mItemSelected2.setDispositive("FILTER-" + mFilterD.getId());
        mItemSelected2.setType(-1);
        mItemSelected2.setName("FILTER-" + mFilterD.getId());
        mItemSelected2.setFilterDB(mFilterD);
        lisItemSelected22.add(mItemSelected2);
      }
    }


    listItemSelected = lisItemSelected22;


  }

  /**
   * Copies the filters flagged as selected, keeping their order. The two methods below do the same
   * for groups and contacts.
   */
  private void checkListFilters(ArrayList<FilterDB> listFilter, ArrayList<FilterDB> checkList) {
    FilterDB mFilterDBCurrent;
    for (int i = 0; i < checkList.size(); i++) {
      mFilterDBCurrent = checkList.get(i);
      if (mFilterDBCurrent.isSelected()) {
        listFilter.add(mFilterDBCurrent);
      }
    }
  }

  private void checkListGroups(ArrayList<GroupDB> listGruop, ArrayList<GroupDB> checkList) {
    GroupDB mGroupDBCurrent;
    for (int i = 0; i < checkList.size(); i++) {
      mGroupDBCurrent = checkList.get(i);
      if (mGroupDBCurrent.isSelected()) {
        listGruop.add(mGroupDBCurrent);
      }
    }
  }

  private void checkListContacts(ArrayList<ContactDB> listCont,
                                 ArrayList<ContactDB> contactList2) {

    ContactDB mContactDBCurrent;
    for (int i = 0; i < contactList2.size(); i++) {
      mContactDBCurrent = contactList2.get(i);
      if (mContactDBCurrent.isSelected()) {
        listCont.add(mContactDBCurrent);
      }
    }
  }


  /**
   * While attached to the To field, it strips ';' and ',' as they are typed, so "A;B" becomes
   * "AB". The tokenizers in sendMessage and getSender then find at most one token in the typed
   * text.
   */
  public class MyTextWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(Editable textField) {
      String orig = textField.toString();
      orig = purgeChar(orig, ';');
      orig = purgeChar(orig, ',');
      if (!textField.toString().equals(orig)) {
        // The watcher removes itself before setText, or the change would call it again. The cursor
        // is then put back at the end of the text.
        toAddressesET.removeTextChangedListener(this);
        toAddressesET.setText(orig);
        toAddressesET.setSelection(orig.length());
        toAddressesET.addTextChangedListener(this);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }
  }

  /**
   * Removes a recipient when its chip is tapped. It hides the chip, drops it from tagsList,
   * unselects the picked item whose name and type match the stored values, and hides the tag bar
   * when no chips remain.
   */
  protected class MyTagClickListener implements View.OnClickListener {

    private HashMap<TagLayOut, StoreTag> mapStorageTag = new HashMap<TagLayOut, StoreTag>();
    private LinearLayout linearLayout = null;

    public MyTagClickListener() {
    }

    @Override
    public void onClick(View v) {
      Context context = P1BaseApplication.getInstance()
              .getApplicationContext();

      if (mapStorageTag.containsKey(v)) {
        StoreTag mStoreTag = mapStorageTag.get(v);
        TagLayOut mTagLayout = mStoreTag.getTagL();
        // The chip must still be in tagsList, because indexOf gives -1 for a missing chip and
        // get(-1) throws.
        int position = tagsList.indexOf(mTagLayout);
        TagLayOut mTagLayOout = tagsList.get(position);
        mTagLayOout.setVisibility(View.GONE);
        tagsList.remove(position);
        ItemSelected2 mItemSelected = null;
        for (ItemSelected2 item : listItemSelected) {
          // The last matching item wins. Its object kind then chooses the unselect call: 1
          // contact, 2 group, 3 filter.
          if (item.getName().equalsIgnoreCase(mStoreTag.getName()) && item.getType() == (mStoreTag.getType())) {
            mItemSelected = item;
          }
        }

        if (mItemSelected != null) {
          if (mItemSelected.getTypeObject() == 1) {
            // The contact must be in contactList, which getItemSelect refreshed. Its slot flag is
            // cleared so that the next picker pass leaves it out.
            int pos = contactList.indexOf(mItemSelected.getContactDB());
            ContactDB contact = contactList.get(pos);
            contact.setItemSelected(mItemSelected.getType(), false);

            mItemSelected.unSelectContact();
            listItemSelected.remove(mItemSelected);
          } else if (mItemSelected.getTypeObject() == 2) {
            mItemSelected.unSelectGroup();
            listItemSelected.remove(mItemSelected);
          } else if (mItemSelected.getTypeObject() == 3) {
            mItemSelected.unSelectFilter();
            listItemSelected.remove(mItemSelected);
          }
        }
        mapStorageTag.remove(v);
        if (mapStorageTag.isEmpty()) {
          // linearLayout is the layout passed to the most recent setStore call.
          linearLayout.setVisibility(View.GONE);
        }
      }

    }

    /**
     * Maps the chip view to its name, type and list position, and remembers the tag bar so the
     * last removal can hide it.
     */
    public void setStore(TagLayOut name, String meta, LinearLayout lLayout, int type, int pos) {
      StoreTag mStoreTag = new StoreTag(meta, name, type, pos);
      mapStorageTag.put(name, mStoreTag);
      this.linearLayout = lLayout;
    }


  }

  /**
   * Holds the values that setStore records for one chip. onClick looks items up by name and type,
   * and does not read the stored position.
   */
  private class StoreTag {

    String name;
    TagLayOut tagL;
    int type;
    int pos;

    public StoreTag() {

    }

    public StoreTag(String name, TagLayOut tagL, int type, int pos) {
      this.name = name;
      this.tagL = tagL;
      this.type = type;
      this.pos = pos;
    }

    public int getPos() {
      return pos;
    }

    public void setPos(int pos) {
      this.pos = pos;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public TagLayOut getTagL() {
      return tagL;
    }

    public void setTagL(TagLayOut tagL) {
      this.tagL = tagL;
    }

    public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }
  }

}
