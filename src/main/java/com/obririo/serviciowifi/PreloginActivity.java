/*
 * Takes the provider's portal address typed by the user, saves it under "domain" in the "obririo"
 * preferences with a trailing slash, and then replaces the whole task with DrawerActivity. An
 * empty or whitespace-only entry only shows a toast and leaves the user on this screen.
 */
package com.obririo.serviciowifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PreloginActivity extends AppCompatActivity {

    EditText domain;
    Button continuar;
    /**
     * Name of the preferences file that holds "domain"; the tests open the same "obririo" file to
     * seed and check the address, so this name and theirs must stay equal.
     */
    String sharedKey = "obririo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prelogin);

        getSupportActionBar().hide();

        domain = findViewById(R.id.domainPrelogin);
        continuar = findViewById(R.id.continuePrelogin);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = domain.getText().toString().trim();

                if (url.equals("")) {
                    Toast.makeText(PreloginActivity.this, "Ingresa la dirección de tu proveedor", Toast.LENGTH_SHORT).show();
                    return;
                }

                // DrawerActivity appends the portal paths directly to the stored domain.
                if (!url.endsWith("/")) {
                    url = url + "/";
                }
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // DrawerActivity started just below already reads the new address.
                getSharedPreferences(sharedKey, Context.MODE_PRIVATE).edit().putString("domain", url).apply();

                // A fresh task, so that the dashboard loads anew on the stored domain.
                Intent i = new Intent(PreloginActivity.this, DrawerActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }
}
