/*
 * Fills the room-detail screen from the starting intent's extras. The name and description go
 * straight into text views, and the image URL goes to ImageLoader, which sets the picture later
 * from a background download.
 */
package com.jalvotra.hotel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;

/** A room type's detail: its name, image and description. */
public class DetailKamarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_kamar);

        // The starting intent must carry extras; with none, extras is null and the next lines
        // throw.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.nama_jenis)).setText(extras.getString("VAR_NAMA_JENIS"));
        ((TextView) findViewById(R.id.deskripsi)).setText(extras.getString("VAR_DESKRIPSI"));
        new ImageLoader(getApplicationContext())
                .DisplayImage(extras.getString("VAR_GBR_UTAMA"), findViewById(R.id.gbr_utama));
    }
}
