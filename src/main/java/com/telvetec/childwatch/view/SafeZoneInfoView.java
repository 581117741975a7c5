/*
 * Compound view for naming a safe zone: it shows the zone's address and its name, and lets the
 * user switch the name from a read-only label to an editable field. It inflates its layout into
 * itself and wires all five label radio buttons to one shared listener that is given this view.
 * Tapping the edit text enters edit mode. Only clearSafeZoneViewData leaves edit mode and resets
 * the form. The current mode decides whether the name is read from and written to the label or the
 * edit field.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.view.listener.SafeZoneInfCheckedChangeListener;

public class SafeZoneInfoView extends LinearLayout {
	private View view;
	private Context mContext;
	private Handler mHandler;
	private TextView addressView;
	private TextView labelView;
	private TextView tvEditView;
	private ImageView imgBtnCancel;
	private ImageView imgBtnOk;
	private RadioButton radioBtnLabel1;
	private RadioButton radioBtnLabel2;
	private RadioButton radioBtnLabel3;
	private RadioButton radioBtnLabel4;
	private RadioButton radioBtnLabel5;
	private EditTextView editLabel;
	public CompoundButton mComButton;
	/**
	 * Cached zone name. It is null until set or cleared, and in edit mode it is refreshed from the
	 * edit field on every read.
	 */
	private String safeZoneName;

	private SafeZoneInfCheckedChangeListener safeZoneInfCheckedChangeListener = new SafeZoneInfCheckedChangeListener(this);

	public SafeZoneInfoView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public SafeZoneInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public void initView() {
		mHandler= new Handler();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated layout as children of this LinearLayout,
		// so view is this view itself.
		view = inflater.inflate(R.layout.layout_safe_zone_info, this);
		addressView = (TextView) view.findViewById(R.id.address_view);
		labelView = (TextView) view.findViewById(R.id.label_view);

		imgBtnCancel = (ImageView) view.findViewById(R.id.iv_cancel);
		imgBtnOk = (ImageView) view.findViewById(R.id.iv_ok);
		tvEditView = (TextView) view.findViewById(R.id.edit_view);
		editLabel = (EditTextView) view.findViewById(R.id.lable_edit);
		radioBtnLabel1 = (RadioButton) view.findViewById(R.id.lable_1);
		radioBtnLabel2 = (RadioButton) view.findViewById(R.id.lable_2);
		radioBtnLabel3 = (RadioButton) view.findViewById(R.id.lable_3);
		radioBtnLabel4 = (RadioButton) view.findViewById(R.id.lable_4);
		radioBtnLabel5 = (RadioButton) view.findViewById(R.id.lable_5);
		radioBtnLabel1.setOnCheckedChangeListener(safeZoneInfCheckedChangeListener);
		radioBtnLabel2.setOnCheckedChangeListener(safeZoneInfCheckedChangeListener);
		radioBtnLabel3.setOnCheckedChangeListener(safeZoneInfCheckedChangeListener);
		radioBtnLabel4.setOnCheckedChangeListener(safeZoneInfCheckedChangeListener);
		radioBtnLabel5.setOnCheckedChangeListener(safeZoneInfCheckedChangeListener);

		tvEditView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditLabel();

			}
		});
	}

	/**
	 * Edit mode hides the read-only label and the edit trigger and shows the input field in their
	 * place.
	 */
	private void showEditLabel() {
		labelView.setVisibility(View.GONE);
		tvEditView.setVisibility(View.GONE);
		editLabel.setVisibility(View.VISIBLE);
	}

	private void hideEditLabel() {
		labelView.setVisibility(View.VISIBLE);
		tvEditView.setVisibility(View.VISIBLE);
		editLabel.setVisibility(View.GONE);

	}

	public void setAddress(String address) {
		addressView.setText(address);
	}

	/**
	 * The same listener handles both cancel and OK, so it must tell them apart by the clicked
	 * view.
	 */
	public void setClickListener(OnClickListener clickListener) {
		imgBtnCancel.setOnClickListener(clickListener);
		imgBtnOk.setOnClickListener(clickListener);

	}

	public String getSafeZoneName() {
		// In edit mode the typed text is returned, so unsaved edits count as the name; in
		// read-only mode the last value set is returned.
		if (isVisibleEditLable()) {
			safeZoneName = editLabel.getText().toString();
		}
		return safeZoneName;
	}

	public void setSafeZoneName(String safeZoneName) {
		// A null or empty name shows the placeholder text on the label even in edit mode, and the
		// cached name keeps its previous value.
		if (safeZoneName != null && safeZoneName.length() > 0) {
			if (isVisibleEditLable()) {
				editLabel.setText(safeZoneName);
				this.safeZoneName = safeZoneName;
			} else {

				labelView.setText(safeZoneName);
				this.safeZoneName = safeZoneName;
			}

		} else
			labelView.setText(R.string.safezone_no_label);
	}

	private boolean isVisibleEditLable() {
		return editLabel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Resets the form for a new zone: it unchecks every radio button, empties the edit field and
	 * restores its hint, returns to read-only mode with the placeholder label, and sets the cached
	 * name to the empty string.
	 */
	public void clearSafeZoneViewData() {
		radioBtnLabel1.setChecked(false);
		radioBtnLabel2.setChecked(false);
		radioBtnLabel3.setChecked(false);
		radioBtnLabel4.setChecked(false);
		radioBtnLabel5.setChecked(false);
		editLabel.setHint(mContext.getResources().getString(R.string.zone_hint));
		editLabel.setText("");
		hideEditLabel();
		labelView.setText(R.string.safezone_no_label);
		safeZoneName="";
	}

}
