/*
 * Compound view that inflates the custom_tag layout into itself and exposes its name text, icon
 * and cancel button. Each of the four constructors runs setUpView, so the child views exist as
 * soon as the object does. The inflater and the drawables come from the application singleton, so
 * P1BaseApplication.onCreate must have run before one of these views is built.
 */
package uk.co.pelvafen.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.pelvafen.android.R;
import uk.co.pelvafen.app.P1BaseApplication;

public class TagLayOut extends LinearLayout {

	private TextView nameTv;
	private ImageView im;
	private ImageButton cancelBtn;
	private LinearLayout linearLayout;

	/**
	 * Callers attach their own click handling to this button; the class sets no listener of its
	 * own.
	 */
	public ImageButton getCancelBtn() {
		return cancelBtn;
	}

	public TagLayOut(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpView();
	}

	public TagLayOut(Context context) {
		super(context);
		setUpView();
	}

	public TagLayOut(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUpView();
	}

	@SuppressLint("NewApi")
	public TagLayOut(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		setUpView();
	}

	private void setUpView() {
		LayoutInflater layoutInflater = (LayoutInflater) P1BaseApplication.getInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true the inflated children become children of this view, which
		// is why findViewById on this view finds them just below.
		layoutInflater.inflate(R.layout.custom_tag, this, true);
		nameTv = (TextView) findViewById(R.id.name);

		im = (ImageView) findViewById(R.id.image);

		cancelBtn = (ImageButton) findViewById(R.id.canbtn);

		linearLayout = (LinearLayout) findViewById(R.id.customly);

	}

	/**
	 * Reads back the label currently shown, so it is whatever was last passed to setName or the
	 * layout's own text.
	 */
	public String getName() {
		return nameTv.getText().toString();
	}

	public void setName(String name) {
		nameTv.setText(name);
	}

	/**
	 * Numbers 1 to 7 follow BaseContact.SelectionType values. PHONE1, PHONE2 and PHONE3 (1 to 3)
	 * all show the call icon, 4 is email, 5 pager, 6 IM and 7 cellphone. 8 shows the group icon
	 * and 9 the filter-contact icon. Any other number leaves the current image unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void setIm(int im_number) {

		Context context = P1BaseApplication.getInstance().getApplicationContext();

		if (im_number == 1) {
			im.setImageDrawable(context.getDrawable(R.drawable.ic_list_ic_call));
		} else if (im_number == 2) {
			im.setImageDrawable(context.getDrawable(R.drawable.ic_list_ic_call));
		} else if (im_number == 3) {
			im.setImageDrawable(context.getDrawable(R.drawable.ic_list_ic_call));
		} else if (im_number == 4) {
			im.setImageDrawable(context.getDrawable(R.drawable.ic_list_ic_email));
		} else if (im_number == 5) {
			im.setImageDrawable(context.getDrawable(R.drawable.ic_list_ic_pager));
		} else if (im_number == 6) {
			im.setImageDrawable(context.getDrawable(R.drawable.ic_list_ic_im2));
		} else if (im_number == 7) {
			im.setImageDrawable(context.getDrawable(R.drawable.ic_list_ic_cellphone));
		} else if (im_number == 8) {
			im.setImageDrawable(context.getDrawable(R.drawable.ic_list_group));
		} else if (im_number == 9) {
			im.setImageDrawable(context.getDrawable(R.drawable.ic_list_filtercontact));
		}

	}

}
