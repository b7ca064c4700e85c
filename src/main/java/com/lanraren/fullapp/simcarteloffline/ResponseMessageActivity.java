/*
 * Displays the reply text that arrives in the Message extra in a single TextView. The activity's
 * base context is wrapped by Calligraphy so that views inflated from the layout pass through that
 * wrapper.
 */
package com.lanraren.fullapp.simcarteloffline;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lanraren.fullapp.simcarteloffline.Const.Constant;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the text of a reply that SMSReceiver passes as the "Message" extra.
 */
public class ResponseMessageActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapping has to happen here, before onCreate inflates the layout, because inflation
        // goes through whatever context is attached at that point.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_message);
        TextView txtMessage = findViewById(R.id.txt_message);
        txtMessage.setText(getIntent().getStringExtra(Constant.Key_Message_Text));
    }
}
