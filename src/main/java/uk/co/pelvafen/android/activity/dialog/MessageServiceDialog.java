/*
 * Confirms a history delete and runs it through the DbProviderClientAsyn singleton when OK is
 * pressed. The rowid constructor sets type 1 and deletes one row by rowID and displayName. The
 * other constructor leaves type 0 and, in conversation mode 2, deletes rows matching the sender
 * and txID; in any other mode it calls removeRowsByRemoteAddress with the sender. Both
 * constructors inflate the same layout and then call initDialog, which wires Cancel and OK; either
 * button dismisses the dialog.
 */
package uk.co.pelvafen.android.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.p1db2.service.DbProviderClientAsyn;

public class MessageServiceDialog extends Dialog
{



    private String displayName = null;
    private String sender = null;

    private int type =0;
    /**
     * rowID and txID stay -1 unless the constructor for their delete mode sets them.
     */
    private int rowID =-1;
    private int txID =-1;



    private int converstatiionMode =1; // 1 Show all messages Mode / 2 For multiconversation Txid



    public MessageServiceDialog(Context context,String displayName, int rowid)
    {
        super(context);

        // The no-title feature has to be requested before setContentView adds content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ms_lpress_dialog);
        this.displayName =displayName;
        this.type =1; // DELETE dialog;
        this.rowID =rowid; // Row ID to DELETE
        
        TextView  dthreadTV = (TextView) findViewById(R.id.mslpr_option_dthread_tv);
        // The option label is changed only if the layout contains that view.
        if(dthreadTV !=null)
        {
            dthreadTV.setText("Delete Message?");
        }

        initDialog();
    }



    public MessageServiceDialog(Context context, String fromAddress, int conversationMode, int txID, String workerName)
    {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ms_lpress_dialog);
        this.displayName =workerName;
        this.sender =fromAddress; // sender address  /  can be display name
        this.converstatiionMode =conversationMode; // 1/Single Conversation mode --- 2.txid/Replies tx mode

        this.txID =txID;
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        initDialog();
    }

    private void initDialog()
    {





        TextView  headerTV = (TextView) findViewById(R.id.mslpr_header_tv);

        // The rowid constructor leaves sender null, so its header keeps the layout's text;
        // otherwise a displayName of Ops with sender 5551 gives Ops(5551).
        if(sender !=null && sender.trim().length() >0) // Display sender address
        {
            headerTV.setText(displayName + "(" + sender + ")");

        }


        Button cancel = (Button) findViewById(R.id.mslpr_cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                dismiss();
                return;
            }
        });


        Button ok = (Button) findViewById(R.id.mslpr_ok_button);
        ok.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                // delete this row
                if(type == 1)
                {
                   DbProviderClientAsyn.getInstance().deleteRowHistory(rowID, displayName);
                }
                else
                {
                    if(converstatiionMode ==2) //replies tx Mode
                    {
                      DbProviderClientAsyn.getInstance().removeRowsByDisplayNameTXIDHistory(sender,txID);
                    }
                    else // 1/Single Conversation mode delete all messages of the sender
                    {

                        // The delete by remote address only runs when sender is non-blank.
                        if(sender !=null && sender.trim().length() >0)
                        {
                            DbProviderClientAsyn.getInstance().removeRowsByRemoteAddress(sender);
                        }
                    }

                }


                // Dismissal follows in every branch, including when nothing was deleted because
                // sender was blank.
                dismiss();
                return;
            }
        });


    }



}
