/*
 * Builds a form with old, new and repeated password fields, an ignition-check toggle and a save
 * button. Only the back image acts, by finishing the activity. Save clicks fall through to the
 * default branch, and toggle changes reach a handler with an empty body.
 */
package com.belroria.carinternet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.R;

public class ModifyWiFiActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {
	private ImageView mBackImageView;
	private ToggleButton mIgnitionCheckToggleButton;
	private EditText mOldPsdEditText;
	private EditText mNewPsdEditText;
	private EditText mAgainEditText;
	private Button mSaveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_wifi);
		initView();
	}

	/**
	 * Looks up every control by id and wires the listeners, so onCreate must call it after
	 * setContentView.
	 */
	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.back);
		mIgnitionCheckToggleButton = (ToggleButton) findViewById(R.id.toggle_ignition_check);
		mOldPsdEditText = (EditText) findViewById(R.id.edit_old_psd);
		mNewPsdEditText = (EditText) findViewById(R.id.edit_new_psd);
		mAgainEditText = (EditText) findViewById(R.id.edit_try_again);
		mSaveButton = (Button) findViewById(R.id.save);

		mBackImageView.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mIgnitionCheckToggleButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only R.id.back is matched; the save button's id reaches the default branch.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

}
