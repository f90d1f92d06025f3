/*
 * Offers one delete option for history rows through the DbProviderClientSyn singleton, then tells
 * the caller to reload its list. The rowid constructor sets type 1 and deletes one row by rowID
 * under the header Options. The workerName constructor deletes rows by that display name. Tapping
 * the option row deletes, sends a REFRESH_LIST message to the supplied Handler, which
 * HistoryFragmentHandler answers by reloading its fragment's list, and then dismisses.
 */
package uk.co.pelvafen.android.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;

public class PopupMessageDialog extends Dialog
{
    private String displayName = null;
    private Handler loopHandler = null;

    private int type =0;
    private int rowID =-1;

    /**
     * _handler must not be null, because requestListUpdate obtains and sends a message through it
     * after each delete.
     */
    public PopupMessageDialog(Context context, Handler _handler, int rowid)
    {
        super(context);

        // Requested before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ms_lpress_dialog);
        this.displayName ="Options";
        this.type =1; // DELETE dialog;
        this.rowID =rowid; // Row ID to DELETE

        TextView  dthreadTV = (TextView) findViewById(R.id.mslpr_option_dthread_tv);
        if(dthreadTV !=null)
        {
            dthreadTV.setText("Delete Message");
        }


        this.loopHandler = _handler;

        initDialog();
    }



    public PopupMessageDialog(Context context, Handler _handler, String workerName)
    {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ms_lpress_dialog);
        this.displayName =workerName;
        this.loopHandler = _handler;
        initDialog();
    }

    private void initDialog()
    {



        TextView  headerTV = (TextView) findViewById(R.id.mslpr_header_tv);
        // A blank or null displayName keeps the layout's own header text.
        if(displayName !=null && displayName.trim().length() >0)
        {
            headerTV.setText(displayName);
        }


        TableRow row = (TableRow) findViewById(R.id.mslpr_option_dthread_row);
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                // The row turns gray, and Cancel turns red, as feedback just before the dialog
                // closes.
                v.setBackgroundColor(Color.GRAY);

                 if(type == 1)
                 {
                     DbProviderClientSyn.getInstance().deleteHistoryRow(rowID);
                 }
                 else
                 {
                     // With type 0 and a blank name nothing is deleted, but the refresh is still
                     // requested.
                     if(displayName !=null && displayName.trim().length() >0)
                     {
                         DbProviderClientSyn.getInstance().deleteHistoryRowsByDisplayname(displayName);
                     }
                 }

                requestListUpdate();
                dismiss();
                return;
            }
        });


        Button cancel = (Button) findViewById(R.id.mslpr_cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                v.setBackgroundColor(Color.RED);
                dismiss();
                return;
            }
        });


    }

    public void requestListUpdate()
    {
        // The Bundle key TASK with value REFRESH_LIST is what HistoryFragmentHandler.handleEvent
        // matches.
        Message msg = loopHandler.obtainMessage();
        Bundle dataMap = new Bundle();
        dataMap.putString("TASK", "REFRESH_LIST");


        // Ask for list update - delete is done in bkg and list is wrong
        msg.setData(dataMap);
        loopHandler.sendMessage(msg);

    }


}
