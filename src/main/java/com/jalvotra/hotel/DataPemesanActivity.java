package com.jalvotra.hotel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** The booking of a room type: its name and the number of rooms chosen. */
public class DataPemesanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_pemesan);

        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.nama_jenis)).setText(extras.getString("VAR_NAMA_JENIS"));
        ((TextView) findViewById(R.id.jml_room)).setText(extras.getString("VAR_JML_ROOM") + " Room(s)");
    }
}
