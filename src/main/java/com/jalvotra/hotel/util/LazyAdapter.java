/*
 * Binds a list of room-type records, each a map of strings, to rows that show the room name and
 * image, a struck-through original price, the discounted price, breakfast and discount badges, and
 * a spinner of room counts. getView parses prices, capacity, guest count and stock from the row's
 * map, fills the row, and attaches listeners for that row. The spinner listener writes the chosen
 * 1-based index into the shared spin array under the row position. The book button reads that
 * entry back to work out the room count it sends to the booking screen, so it relies on a
 * selection having been stored for its position.
 */
package com.jalvotra.hotel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvotra.hotel.DataPemesanActivity;
import com.jalvotra.hotel.DetailKamarActivity;
import com.jalvotra.hotel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	
	/**
	 * Both are overwritten on every getView call, so they only ever hold values from the most
	 * recently bound row.
	 */
	Spinner spkamar;
	int minkamar;
	
	/* Selected spinner value (1-based) per list position */
	public String[] spin;
	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data 	 = d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader	= new ImageLoader(activity.getApplicationContext());
		// One entry per row position, so positions 0 to 99 can be recorded.
		spin	= new String[100];
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself rather than the row's map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only inflation depends on convertView being null; every lookup, value and listener below is
	 * set again on each call, so a recycled row is fully rebound.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		if(convertView==null)
			vi = inflater.inflate(R.layout.list_cekroom_item, null);

			RelativeLayout rel 	  = vi.findViewById(R.id.relsarapan);
			TextView namaJenis  = vi.findViewById(R.id.nama_jenis);
			TextView hargaBefore= vi.findViewById(R.id.hargabefore);
			TextView diskon  	  = vi.findViewById(R.id.diskon);
		    TextView hargaAfter	  = vi.findViewById(R.id.hargaafter);
		    TextView diskonMember = vi.findViewById(R.id.diksonmember1);
			ImageView image 	  = vi.findViewById(R.id.list_image);
			Button btnpesan		  = vi.findViewById(R.id.btnpesan);
			
			/*Apply strike to harga*/
			hargaBefore.setPaintFlags(hargaBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			final HashMap<String, String> item = data.get(position);
			
			/*Format to currency*/
			DecimalFormat formatter = new DecimalFormat("#,###,###");
			// hargabefore must parse as an int and hargaafter as a number, otherwise a
			// NumberFormatException is thrown while binding.
			Integer before = Integer.parseInt(item.get("hargabefore"));
			Double after   = Double.valueOf(item.get("hargaafter"));
			String yourFormattedBefore = formatter.format(before);
			String yourFormattedAfter = formatter.format(after);
			
			String hargaBeforeStr   = "Rp. "+yourFormattedBefore;
			String hargaAfterStr   	= "Rp. "+yourFormattedAfter;
			
			String strsarapan = item.get("sarapan");
			String nametipes  = item.get("nama_jenis");
			String imgutama   = item.get("gbr_utama");
			
			// sarapan must be present; only the exact value "ya" shows the breakfast block.
			if (strsarapan.equals("ya")) {
				rel.setVisibility(View.VISIBLE);
			}else {
				rel.setVisibility(View.GONE);
			}
			
			// A kodemember without "id:" hides the member-discount label.
			if (item.get("kodemember") == null || item.get("kodemember").equals("")) {
				diskonMember.setVisibility(View.GONE);
			}else {
				String str_kmember = item.get("kodemember");
				if (str_kmember.contains("id:")) {
					// Keeps the text before the first "%", e.g. "10%id:A" shows as "10 %".
					String[] strdata = str_kmember.split("%");
					String dm_perc = strdata[0];
					diskonMember.setVisibility(View.VISIBLE);
					diskonMember.setText(dm_perc+" %");
				}else {
					diskonMember.setVisibility(View.GONE);
				}
			}
			
			// The badge shows only for a value that is non-empty, not "0" and not "null", e.g.
			// "15" becomes "-15%".
			if (!item.get("diskon").equals("0") && !item.get("diskon").equals("") && !item.get("diskon").isEmpty()
				&& item.get("diskon") != null && !item.get("diskon").equals("null")) {
				diskon.setVisibility(View.VISIBLE);
				diskon.setText("-" + item.get("diskon") + "%");
			}else if (item.get("diskon").equals("0") || item.get("diskon").equals("") || item.get("diskon").isEmpty()
				|| item.get("diskon") == null || item.get("diskon").equals("null")) {
			    diskon.setVisibility(View.GONE);
			}
			
			namaJenis.setText(nametipes);
			hargaBefore.setText(hargaBeforeStr);
			hargaAfter.setText(hargaAfterStr);
			if (!item.get("stok").equals("1")) {
				String stokText = item.get("stok")+" Kamar tersedia";
			}
			
			imageLoader.DisplayImage(imgutama, image);
			// Compares the formatted strings, so prices that are equal after rounding hide the
			// struck-through price.
			if (hargaAfterStr.equals(hargaBeforeStr)) {
				hargaBefore.setVisibility(View.GONE);
			} else {
				hargaBefore.setVisibility(View.VISIBLE);
			}
			
			
			Double kapasitas = Double.valueOf(item.get("kapasitas"));
			Double jmlperson = Double.valueOf(item.get("jmlperson"));
			Double jkamar    = (jmlperson / kapasitas);
			// Rounds up so every guest fits, e.g. 5 guests with capacity 2 gives 2.5, so 3 rooms.
			minkamar = (int) Math.ceil(jkamar);
						
			spkamar = vi.findViewById(R.id.spinnerJmlKamar);
		    List<String> list = new ArrayList<String>();
		    // Captured locally so the click handler below keeps this row's minimum even after
		    // minkamar is overwritten by later rows.
		    int min = minkamar;
		    
		    // Offers minkamar up to stok rooms; if stok is below minkamar the spinner is empty and the
		    // row cannot be booked.
		    for (int i = min; i <= Integer.parseInt(item.get("stok")); i++) {
		    	list.add(Integer.toString(i));
			}
		    
		    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity.getApplicationContext(),
		    		R.layout.custom_spinner_item, list);
		    
		    spkamar.setAdapter(dataAdapter);
		    // With no room counts to offer, booking is disabled for the row.
		    btnpesan.setEnabled(!list.isEmpty());
		    // The listener is bound to this row's position so its selection lands in the matching
		    // spin slot.
		    spkamar.setOnItemSelectedListener(new CustomOnItemSelectedListener(position));
		    
		    // Tapping the image opens the room detail screen, passing this row's type code, name,
		    // image and description.
		    image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent goTo = new Intent(activity.getApplicationContext(), DetailKamarActivity.class);
					Bundle bundTo = new Bundle();
					
					bundTo.putString("VAR_KODE_JENIS", item.get("kode_jenis"));
					bundTo.putString("VAR_NAMA_JENIS", item.get("nama_jenis"));
					bundTo.putString("VAR_GBR_UTAMA", item.get("gbr_utama"));
					bundTo.putString("VAR_DESKRIPSI", item.get("deskripsi"));
					
					goTo.putExtras(bundTo);
					activity.startActivity(goTo);
				}
			});
		    
		    btnpesan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent goTo		  = new Intent(activity.getApplicationContext(), DataPemesanActivity.class);
					Bundle bundTo	  = new Bundle();
					
					// spin stores a 1-based spinner index, not a room count: with min 3 and the
					// second entry chosen, "2" becomes 4 rooms.
					String jmlRoom =  String.valueOf(Integer.valueOf(spin[position]) + min - 1);
					bundTo.putString("VAR_KODE_JENIS", item.get("kode_jenis"));
					bundTo.putString("VAR_NAMA_JENIS", item.get("nama_jenis"));
					bundTo.putString("VAR_JML_ROOM", jmlRoom);
					Log.d("JML", "position:"+position + ",jmlroom:" + jmlRoom);
					goTo.putExtras(bundTo);
					activity.startActivity(goTo);
				}
			});
		return vi;
	}

	/**
	 * One instance is created for each bound row; posi is that row's list position, not the
	 * spinner index.
	 */
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		private int posi;
		public CustomOnItemSelectedListener(int posi){
			this.posi = posi;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d("POS", String.valueOf(position));
			// The first spinner entry, which is the minimum room count, is stored as "1".
			spin[posi] = String.valueOf(position + 1);
			Log.d("JMLONSelect", "posisi:"+ posi +",jmlroom:"+spin[posi]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
