/*
 * Builds a dialog with two digit-only fields for a width and a length, plus confirm and cancel
 * buttons. Callers read the fields through getEditTextW and getEditTextL, parse the text
 * themselves and attach both click listeners.
 */
package com.ixderex.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixderex.vivancut3pro.R;

public class CustomEditTextSizeDialog extends Dialog
{
	private Button btnSure;
	private Button btnCancle;
	Context mContext;
	private EditText ed_w_size;
	private EditText ed_l_size;

	public CustomEditTextSizeDialog(Context context)
	{
		super(context, R.style.CustomDialog);
		this.mContext = context;
		initView();
	}
	
	private void initView() {
		//获取View
		View view = LayoutInflater.from(mContext).inflate(R.layout.enter_size_layout, null);

		ed_l_size = view.findViewById(R.id.ed_l_size);
		ed_l_size.setInputType(InputType.TYPE_CLASS_NUMBER);

		ed_w_size = view.findViewById(R.id.ed_w_size);
		ed_w_size.setInputType(InputType.TYPE_CLASS_NUMBER);

		// With only 0 to 9 accepted, a value such as 12.5 or -3 cannot be typed, so callers
		// receive whole non-negative numbers or an empty string.
		String digits = "0123456789";
		ed_l_size.setKeyListener(DigitsKeyListener.getInstance(digits));
		ed_w_size.setKeyListener(DigitsKeyListener.getInstance(digits));
		// Confirm is the view with id negativeButton and cancel the one with id positiveButton.
		btnSure= view.findViewById(R.id.negativeButton);
		btnCancle = view.findViewById(R.id.positiveButton);
		
		//设置为对话框内容
		super.setContentView(view);
	}

	/**
	 * Both getters return View; cast to EditText before reading, and parse with a check for empty
	 * input.
	 */
	public View getEditTextW() {
		return ed_w_size;
	}

	public View getEditTextL() {
		return ed_l_size;
	}
	
	public void setOnSureListener(View.OnClickListener listener) {
		btnSure.setOnClickListener(listener);
	}
	
	public void setOnCanlceListener(View.OnClickListener listener) {
		btnCancle.setOnClickListener(listener);
	}
	
}
