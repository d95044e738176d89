/*
 * Opens the app: starts the Facebook SDK, stores default service and image URLs in the shared
 * "BookingSetting" preferences, and shows three welcome slides. On the check button it starts
 * CekRoomActivity for a stay from today to tomorrow for one guest.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.facebook.FacebookSdk;
import com.jalvotra.hotel.util.SlideWelcomeAdapter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** The app's start: the welcome slides and the way to the availability check. */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_welcome);

        SharedPreferences sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Each URL is written only when the key is missing, so values already stored, such as a
        // test's own service, survive later starts.
        if (!sharedpreferences.contains("url_service"))
            editor.putString("url_service", getString(R.string.url_service));
        if (!sharedpreferences.contains("url_image"))
            editor.putString("url_image", getString(R.string.url_image));
        // apply saves in the background, but the new values can be read from these preferences at
        // once.
        editor.apply();

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new SlideWelcomeAdapter(this,
                Arrays.asList(R.drawable.slide1, R.drawable.slide2, R.drawable.slide3),
                Arrays.asList(getResources().getStringArray(R.array.welcome_titles))));

        findViewById(R.id.btnCek).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.US keeps the digits ASCII whatever the device language, since the stay's
                // dates travel as dd/MM/yyyy text.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Calendar cal = Calendar.getInstance();
                Intent goTo = new Intent(WelcomeActivity.this, CekRoomActivity.class);
                goTo.putExtra("VAR_TGLDATANG", dateFormatter.format(cal.getTime()));
                // Adding a day moves the same calendar on, rolling over month and year, so the
                // last day of December gives the first of January of the next year.
                cal.add(Calendar.DATE, 1);
                goTo.putExtra("VAR_TGLPERGI", dateFormatter.format(cal.getTime()));
                goTo.putExtra("VAR_PERSON", "1");
                startActivity(goTo);
            }
        });
    }
}
