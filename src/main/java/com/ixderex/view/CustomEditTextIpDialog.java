/*
 * Builds a dialog whose only input field accepts digits, dots and colons, plus confirm and cancel
 * buttons. Callers read the field through getEditText and attach their own click listeners; the
 * dialog sets none itself, so a button press does nothing until a listener is attached.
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

public class CustomEditTextIpDialog extends Dialog
{
	private Button btnSure;
	private Button btnCancle;
	Context mContext;
	private EditText editText;

	/**
	 * Everything is inflated in the constructor, so the field and buttons exist before any getter
	 * or listener setter is called.
	 */
	public CustomEditTextIpDialog(Context context)
	{
		super(context, R.style.CustomDialog);
		this.mContext = context;
		initView();
	}
	
	private void initView() {
		//获取View
		View view = LayoutInflater.from(mContext).inflate(R.layout.enter_ip_layout, null);
		editText = view.findViewById(R.id.edittext);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		String digits = "0123456789.:";
        editText.setKeyListener(DigitsKeyListener.getInstance(digits));

		// Confirm is the view with id negativeButton and cancel the one with id positiveButton;
		// the layout must keep both ids.
		btnSure= view.findViewById(R.id.negativeButton);
		btnCancle = view.findViewById(R.id.positiveButton);
		
		//设置为对话框内容
		super.setContentView(view);
	}

	/**
	 * Returned as View, so callers cast to EditText to read the text.
	 */
	public View getEditText() {
		return editText;
	}

	
	public void setOnSureListener(View.OnClickListener listener) {
		btnSure.setOnClickListener(listener);
	}
	
	public void setOnCanlceListener(View.OnClickListener listener) {
		btnCancle.setOnClickListener(listener);
	}
	
}
