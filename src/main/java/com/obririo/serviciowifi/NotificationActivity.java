/*
 * Shows a notification's title and message, read from the "title" and "message" launch extras,
 * with the action bar hidden.
 */
package com.obririo.serviciowifi;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {

    TextView title;
    EditText message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        getSupportActionBar().hide();

        title = findViewById(R.id.titleNotification);
        message = findViewById(R.id.messageNotification);

        // Without a "title" extra, both views keep their layout text. If "message" is missing, an
        // empty string is shown.
        if (getIntent().hasExtra("title")) {
            Bundle bundle = getIntent().getExtras();

            String titulo = bundle.getString("title","");
            String mensaje = bundle.getString("message","");

            title.setText(titulo);
            message.setText(mensaje);
        }
    }


}
