/*
 * Click listener whose onClick returns without doing anything.
 */
package uk.co.pelvafen.android.activity.dialog;

import android.view.View;

public class myListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {

      return;
    }


}
