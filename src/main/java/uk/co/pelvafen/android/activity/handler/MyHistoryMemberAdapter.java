/*
 * Binds a list of HistoryDB records to chat-style rows for an AdapterView. The first time a holder
 * is needed, getView inflates both the incoming and the outgoing row layout into one ViewHolder.
 * For each position it then returns the row that matches the record's direction. Even directions
 * become outgoing bubbles with status text, an acknowledgement tick, retry handling, SOS colouring
 * and a map icon. Odd directions become incoming bubbles whose map icon also depends on the app's
 * location-sharing setting. setDataList swaps the records, and notifyDataSetChanged makes the
 * widget rebind.
 */
package uk.co.pelvafen.android.activity.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TreeMap;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.rest.service.RestProviderClient;

public class MyHistoryMemberAdapter extends BaseAdapter
{

    /**
     * Formats times such as 3 Mar, 14:05 in the default locale and time zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("d MMM, HH:mm");

    private P1Application p1App = null;
    protected ServiceUtil serviceUtil2 = null;

    private ArrayList<HistoryDB> dataList = new ArrayList<HistoryDB>();

    Activity myActivity = null;


    Drawable failed = null;

    Drawable sos = null;

    int textColour = Color.parseColor("#000000");

    /**
     * A coordinate equal to 0.0 means no location; comparing a Double with this double unboxes it,
     * so the test is numeric.
     */
    double defaultLocation = 0.0D;

    /**
     * Resolves the theme drawables and the text colour once from the activity's theme.
     */
    public MyHistoryMemberAdapter( Activity myActivity)
    {
        this.myActivity = myActivity;


        failed = P1Application.getThemeDrawable(R.attr.p1FailedBubble,myActivity);

        sos = P1Application.getThemeDrawable(R.attr.p1SosBubble,myActivity);
        P1Application.getThemeID(myActivity);

        textColour = P1Application.getThemeColour(R.attr.p1PrimaryTextColour, myActivity);

    }

    /**
     * Holds views from both row layouts, so one holder serves whichever direction a position
     * needs; the default backgrounds are kept to undo SOS colouring on reuse.
     */
    static class ViewHolder
    {



        View inrow = null;
        private TextView intextLabel;
        private TextView indateLabel;


        private ImageView inlocationBut;


        View outrow = null;
        View outRow2 = null;

        private TextView outtextLabel;
        private TextView outdateLabel;

        private TextView outstatusLabel;

        private ImageView outlocationBut;

        private View outRetry;


        private Drawable outEvenFailed;
        private ImageView imCorner;
        private ImageView imAck;
        private Drawable outRowDefaultBg;
        private Drawable imCornerDefaultBg;

    }

    @Override
    public int getCount()
    {

        // setDataList must not be given null, because the count reads the list's size directly.
        return getDataList().size();

    }

    @Override
    public String getItem(int position)
    {
        // Always null; rows are read with getDataList().get(position) instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    } // returns row id

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder mViewHolder = null;
        LayoutInflater inflater = null;


        inflater =myActivity.getLayoutInflater();

        // A recycled view brings its holder in its tag; a null view, or one without a tag, gets a
        // fresh holder with both layouts inflated.
        if (convertView != null)
        {
            mViewHolder = (ViewHolder) convertView.getTag();
        }


        if (mViewHolder == null)
        {
            mViewHolder = new ViewHolder();
            // Load Inflators
            View inRow2 = inflater.inflate(R.layout.list_row_in2, parent, false);
            View outRow2 = inflater.inflate(R.layout.list_row_out2, parent, false);
            // Inner layout of the outgoing bubble, the view whose background SOS colouring
            // replaces.
            View outLayout = outRow2.findViewById(R.id.layoutOutRow);

            // IN rows / LEFT
            TextView textLabelIn = (TextView) inRow2.findViewById(R.id.textTV);
            TextView dateLabelIn = (TextView) inRow2.findViewById(R.id.dateTV);

            ImageView locationIn = (ImageView) inRow2.findViewById(R.id.locationIB);
            // END IN rows

            mViewHolder.inrow = inRow2;

            mViewHolder.intextLabel = textLabelIn;
            mViewHolder.indateLabel = dateLabelIn;

            mViewHolder.inlocationBut = locationIn;

            // OUT rows / RIGHT
            TextView textLabelOut = (TextView) outRow2.findViewById(R.id.textTV);
            TextView dateLabelOut = (TextView) outRow2.findViewById(R.id.dateTV);
            TextView outstatusLabelOut = (TextView) outRow2.findViewById(R.id.statusTV);
            ImageView locationOut = (ImageView) outRow2.findViewById(R.id.locationIB);

            TextView outRetry = (TextView) outRow2.findViewById(R.id.retryTV);

            ImageView imCorner = (ImageView) outRow2.findViewById(R.id.imCorner);

            ImageView imAck = (ImageView) outRow2.findViewById(R.id.ackIMG);


            // Save OUT rows

            mViewHolder.outrow = outRow2;
            mViewHolder.outRow2 = outLayout;
            mViewHolder.outtextLabel = textLabelOut;
            mViewHolder.outdateLabel = dateLabelOut;
            mViewHolder.outstatusLabel = outstatusLabelOut;


            mViewHolder.outlocationBut = locationOut;
            mViewHolder.outRetry = outRetry;

            // Message color and  ACK
            mViewHolder.imCorner =imCorner;
            mViewHolder.imAck =imAck;
            // Captured from the freshly inflated views so later binds can restore them after SOS
            // colouring.
            mViewHolder.outRowDefaultBg = (outLayout != null) ? outLayout.getBackground() : null;
            mViewHolder.imCornerDefaultBg = (imCorner != null) ? imCorner.getBackground() : null;

            // END OUT rows

        }

        HistoryDB mdb = (HistoryDB) getDataList().get(position);

        int dir = mdb.getDirection();
        mdb.getDate_time_milli();
        String text = mdb.getMessagetext();
        int id = mdb.getType_id();

        boolean read =mdb.isRead();

        // A null status becomes 0, which counts as neither failed nor delivered, so an unread row
        // shows Status:Sent.
        int status = 0;
        if(mdb.getStatus() !=null)
        {
            status = mdb.getStatus();
        }




        // Cutoff six hours before now: an SOS sent two hours ago is after it and gets the SOS
        // colours, one sent seven hours ago does not.
        GregorianCalendar gcDB = new GregorianCalendar();
        gcDB.add(Calendar.HOUR, -6);


        // format your time date with specific date formate u want to show in lable
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(mdb.getDate_time_milli());

        String date_time = sdf.format(gc.getTime());


        // Reset on every bind because the failure branch below swaps in the info icon, and a
        // recycled row would otherwise keep it.
        Drawable locationIconOut = myActivity.getResources().getDrawable( R.drawable.ic_location_on_white_24dp);
        mViewHolder.outlocationBut.setImageDrawable( locationIconOut);
        mViewHolder.outlocationBut.setVisibility(View.VISIBLE);



        // Direction 2 gives an outgoing row and direction 1 an incoming one; only even values take
        // this branch.
        if ((dir % 2) == 0)
        {  // OUT message display



            // Only fresh views need the tag; a recycled convertView already carries this holder.
            if(convertView == null)
            {
                mViewHolder.outrow.setTag(mViewHolder);
            }



            if(mViewHolder ==null)
            {
                Log.e("PageOne ERROR", "mViewHolder == null");
            }


            if(mViewHolder ==null)
            {
                Log.e("PageOne ERROR", "mViewHolder == null");
            }

            if(mViewHolder.outtextLabel==null)
            {
                Log.e("PageOne ERROR", "mViewHolder.outtextLabel == null");
            }

            if(text==null)
            {
                Log.e("PageOne ERROR", "mText == null");
            }

            // Reset retry state and bubble colours left over from a previously bound message
            if (mViewHolder.outRetry != null)
            {
                mViewHolder.outRetry.setVisibility(View.GONE);
            }
            mViewHolder.outrow.setOnClickListener(null);
            mViewHolder.outrow.setClickable(false);
            if (mViewHolder.outRow2 != null)
            {
                mViewHolder.outRow2.setBackground(mViewHolder.outRowDefaultBg);
            }
            if (mViewHolder.imCorner != null)
            {
                mViewHolder.imCorner.setBackground(mViewHolder.imCornerDefaultBg);
            }

            mViewHolder.outtextLabel.setText(text); // Without sent datetime

            // Missing coordinates become 0.0, so they land in the branch that hides the icon.
            Double latitude = mdb.getLatitude();  // get lat & lon
            Double longitude = mdb.getLongitude();
            if (latitude == null)
            {
                latitude = new Double(0.0);
            }   // LAT

            if (longitude == null)
            {
                longitude = new Double(0.0);
            }       // LON


            // Update location icon visibility
            if(  (latitude !=defaultLocation)   &&   (longitude !=defaultLocation))
            {
                if (mViewHolder.outlocationBut != null)
                {

                    // Shown when both coordinates are non-zero; unlike incoming rows, the
                    // location-sharing setting is not checked here.
                    mViewHolder.outlocationBut.setVisibility(View.VISIBLE);

                    // Open the location in a map app on click
                    MyGpsClickListener cl = new MyGpsClickListener( myActivity.getApplicationContext(), latitude,longitude);
                    mViewHolder.outlocationBut.setOnClickListener(cl);//registering listener
                }
            }
            else
            {
                if (mViewHolder.outlocationBut != null)
                {
                    mViewHolder.outlocationBut.setVisibility(View.GONE);
                }
            }

            // A positive status outside the 2xx range means the message failed
            String sstatus = status + "";


            // Status 404 reads as failed because its text does not start with 2; statuses 207 and
            // 0 do not.
            if(  (status >0)  && (! sstatus.startsWith("2")))
            {

                mdb.getStatusdescription();


                mViewHolder.outtextLabel.setText(text + "\n\nMessage Failed,  click to Resend");



                if (mViewHolder.outRetry != null)
                {
                    mViewHolder.outRetry.setVisibility(View.VISIBLE);


                    // Add click listener
                    MyRetryClickListener cl = new MyRetryClickListener(mdb);
                    mViewHolder.outRetry.setVisibility(View.VISIBLE);
                    // The listener goes on the whole row, so a tap anywhere on the failed bubble
                    // hands this record to MyRetryClickListener.
                    mViewHolder.outrow.setOnClickListener(cl);
                }

                else
                {
                    Log.e("PageOne ERR", "mViewHolder.outRetry == null ERRORRRRRRRR!!!");

                }


                // set location icon to Message status Info
                if (mViewHolder.outlocationBut != null)
                {
                    // Failed rows show the info icon even when the message has no coordinates.
                    Drawable locationIcon = myActivity.getResources().getDrawable( R.drawable.ic_info_outline_white_24dp);
                    mViewHolder.outlocationBut.setImageDrawable( locationIcon);
                    mViewHolder.outlocationBut.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Only outgoing rows that did not fail, carry an SOS type id and are newer than
                // the six-hour cutoff get the SOS background.
                if (RestProviderClient.isSosCommmand(id))
                {
                    if(gc.after(gcDB))
                    {

                        Context c = P1BaseApplication.getInstance().getApplicationContext();

                        
                        // Recent SOS message: use the SOS bubble colour
                        if (mViewHolder.outRow2 != null)
                        {
                            mViewHolder.outRow2.setBackground( c.getResources().getDrawable(R.drawable.bubbleborder_right_sos));
                        }

                            if (mViewHolder.imCorner != null)
                            {
                                mViewHolder.imCorner.setBackgroundColor(c.getResources().getColor(R.color.sos));
                            }


                    }
                }

            }


                // The tick stays hidden unless the row is read or delivered.
                mViewHolder.imAck.setVisibility(View.GONE);
                Drawable d =null;
                Context c = P1BaseApplication.getInstance().getApplicationContext();
                // Read takes precedence over every status: a read message with status 404 still
                // shows Status:Read and the double tick, and status 205 shows the same without the
                // read flag.
                if(read || (status == 205))
                {
                    mViewHolder.outstatusLabel.setText("Status:Read");
                    d =c.getDrawable(R.drawable.ic_done_all_white_24dp);
                    mViewHolder.imAck.setImageDrawable(d);
                    mViewHolder.imAck.setVisibility(View.VISIBLE);
                }
                else if(status == 207)
                {
                    mViewHolder.outstatusLabel.setText("Status:Delivered");
                    d =c.getDrawable(R.drawable.ic_done_white_24dp);
                    mViewHolder.imAck.setImageDrawable(d);
                    mViewHolder.imAck.setVisibility(View.VISIBLE);
                }
                else if (status >0 && (! sstatus.startsWith("2")))
                {
                    // Same test as the failure branch above; read rows never reach it.
                    mViewHolder.outstatusLabel.setText("Status:Failed("+status+")");
                }
                else
                {
                    if (status == 200)
                    {
                        mViewHolder.outstatusLabel.setText("Status:Sent");
                    }
                    else
                    {
                        mViewHolder.outstatusLabel.setText("Status:Sent");
                    }

                }




            mViewHolder.outdateLabel.setText(date_time + ", ");


                // Returning here leaves the code below for odd directions only.
                return mViewHolder.outrow;


        }

        /////////////////////       IN MESSAGE CODE   ////////////////////////////////////////////////
            // Fill Mviewholder for IN Message
        if(convertView == null)
        {
            // The holder also holds the outgoing views, so a recycled incoming row can later be
            // bound as outgoing, and the reverse.
            mViewHolder.inrow.setTag(mViewHolder);
        }

        int optLen = 0;


        // processReplyOptions may return null, which leaves optLen at 0.
        TreeMap<Integer,String> replyTreeMap = mdb.processReplyOptions();
        if(replyTreeMap != null)
        {
            optLen = replyTreeMap.size();
        }


        mViewHolder.intextLabel.setText(text);

        mdb.isReplied();


        mViewHolder.indateLabel.setText(date_time + " ");


        // update IN message table time and location
        Double latitude = mdb.getLatitude();  // get lat & lon
        Double longitude = mdb.getLongitude();
        if(latitude ==null){latitude = new Double(0.0);}   // LAT
        if(longitude ==null){longitude = new Double(0.0);}       // LON


        // ADD Icon if has location and user settings allow it
        if( getP1Application().isLocationSharingEnabled() && (latitude !=defaultLocation)   &&   (longitude !=defaultLocation))
        {
            // Reached only with location sharing enabled in P1Application and both coordinates
            // non-zero.
            if (mViewHolder.inlocationBut != null)
            {
                mViewHolder.inlocationBut.setVisibility(View.VISIBLE);

                // Open the location in a map app on click
                MyGpsClickListener cl = new MyGpsClickListener( myActivity.getApplicationContext(), latitude,longitude);
                mViewHolder.inlocationBut.setOnClickListener(cl);//registering listener
            }
        }
        else
        {
            if (mViewHolder.inlocationBut != null)
            {
                mViewHolder.inlocationBut.setVisibility(View.GONE);
            }
        }



        return mViewHolder.inrow;

    }


    /**
     * Caches the activity's Application, cast to P1Application, on first use.
     */
    public P1Application getP1Application()
    {
        if(p1App ==null)
        {
            p1App = (P1Application) myActivity.getApplication();
        }

        return p1App;
    }

    @Override
    public void notifyDataSetChanged ()
    {
        Log.d("PageOne DL", "Notify  Change!!!");
        super.notifyDataSetChanged();

    }


    public ArrayList<HistoryDB> getDataList()
    {
        return dataList;
    }

    /**
     * Replaces the list reference without notifying; notifyDataSetChanged must follow so visible
     * rows rebind.
     */
    public void setDataList(ArrayList<HistoryDB> dataList)
    {
        this.dataList = dataList;
    }







}
