// Stand-in for the QR-code scanner com.google.zxing.activity.CaptureActivity, which no registry
// here serves. Not the real scanner (the camera is a device): the user types the code text, and
// OK returns RESULT_OK with the text as String extra "result".
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText codeText = new EditText(this);
        codeText.setSingleLine(true);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", codeText.getText().toString()));
                finish();
            }
        });
        root.addView(codeText);
        root.addView(ok);
        setContentView(root);
    }
}
