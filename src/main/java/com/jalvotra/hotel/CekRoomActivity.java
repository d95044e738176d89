/*
 * Shows which room types are available for a requested stay and lets the guest change the stay and
 * check again. The stay arrives as intent extras and goes to cekRoom, which fills the stay bar and
 * starts a ConnectToServer task. That task posts the stay, the member fields and a token to the
 * service, then turns the JSON reply into one row map per room type for a LazyAdapter list.
 * Tapping relCari opens a popup whose pickers share their state through the "BookingSetting"
 * preferences and the mDay/mMonth/mYear fields. Its Done button reads those preferences back and
 * calls cekRoom again.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.DataEncryption;
import com.jalvotra.hotel.util.LazyAdapter;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity's own views, the "BookingSetting" preferences and a few fields are shared between
 * the popup, the date-picker listeners and the background task.
 */
public class CekRoomActivity extends AppCompatActivity {
    /**
     * Set once in onCreate to the stored "url_service" prefix followed by "cekroomrate". If no
     * prefix is stored it is just "cekroomrate".
     */
    String url_request;
    private static final String DEBUG_TAG = "CekRoomActivity";
    SharedPreferences sharedpreferences;
    private TransparentProgressDialog progress;
    private MessageDialog msg;
    SimpleDateFormat dateFormatter;
    /**
     * Replaced with a new list on every reply, so a second check never adds to the rows of the
     * first.
     */
    ArrayList<HashMap<String, String>> roomList;
    ListView list;
    LazyAdapter adapter;
    private Activity activity;
    /**
     * Start at today's date when the popup opens. A date-picker callback overwrites them with the
     * picked values, and onCreateDialog reads them to set the picker's initial date.
     */
    int mDay, mMonth, mYear;
    private AVLoadingIndicatorView loading;
    /**
     * Index 0 is empty so that a 1-based month number such as 3 maps straight to "Mar".
     */
    private String[] arrMonth = {"", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Indexed by the 0-based month from DatePicker, so index 2 gives "03".
     */
    private String[] arrMonthNum = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    /**
     * These names match keys that ConnectToServer puts into each room row map.
     */
    public static final String KEY_IMAGE_URL = "gbr_utama";
    public static final String KEY_HARGA = "harga";
    public static final String KEY_NAMA_JENIS = "nama_jenis";
    public static final String KEY_DESKRIPSI = "deskripsi";
    ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cek_room);


        ActionBar actionbar;
        TextView titleTxtView;
        actionbar = getSupportActionBar();
        titleTxtView = new TextView(this);

        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTxtView.setLayoutParams(layoutparams);
        titleTxtView.setText("Availability");
        titleTxtView.setTextColor(getResources().getColor(R.color.headingtextcolor));
        titleTxtView.setTextSize(13);
        titleTxtView.setTypeface(null, Typeface.BOLD);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(titleTxtView);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        msg = new MessageDialog();
        // Expects the launching intent to carry VAR_TGLDATANG, VAR_TGLPERGI and VAR_PERSON.
        // cekRoom shows and sends them exactly as given.
        Bundle extras = getIntent().getExtras();
        String tgldatang = extras.getString("VAR_TGLDATANG");
        String tglpergi = extras.getString("VAR_TGLPERGI");
        String person = extras.getString("VAR_PERSON");

        Map<String, String> book = new HashMap<String, String>();
        book.put("tgldatang", tgldatang);
        book.put("tglpergi", tglpergi);
        book.put("person", person);

        // Only the URL is read here; the member fields and keyid come from the same preferences
        // when the task runs.
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        url_request = sharedpreferences.getString("url_service", "")+ "cekroomrate";

        // relCari is the stay bar. Tapping it opens the popup, which starts a new check when Done
        // is pressed.
        findViewById(R.id.relCari).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupReservasi();
            }
        });
        // The first check runs as soon as the screen is created, with the values from the intent.
        cekRoom(tgldatang, tglpergi, person);
    }

    /** Shows the stay in the stay bar and checks its availability. */
    private void cekRoom(String tgldatang, String tglpergi, String person) {
        // These views belong to the Activity layout, so each new check overwrites the bar text
        // from the previous one.
        TextView textIn = findViewById(R.id.txtTglDatang);
        TextView textOut = findViewById(R.id.txtTglPergi);
        TextView textPerson = findViewById(R.id.txtPerson);
        textIn.setText(tgldatang);
        textOut.setText(tglpergi);
        textPerson.setText(person + " Guest(s)");

        // An AsyncTask instance can execute only once, so every check creates a new task. The
        // argument order (url, check-in, check-out, guests) must match the arg indexes read in
        // doInBackground.
        ConnectToServer conn = new ConnectToServer();
        conn.execute(url_request, tgldatang, tglpergi, person);
    }

    /**
     * Returns a new list with the first occurrence of each element kept in its original order,
     * compared with equals. For example [A, B, A, C] gives [A, B, C]. The input is left unchanged,
     * and an empty input gives an empty list.
     */
    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list)
    {
        // Create a new ArrayList
        ArrayList<T> newList = new ArrayList<T>();

        // contains scans newList on every element, so the cost grows with the square of the list
        // size.
        for (T element : list) {

            // If this element is not present in newList
            // then add it
            if (!newList.contains(element)) {

                newList.add(element);
            }
        }
        // return the new list
        return newList;
    }

    /**
     * Each time the popup opens, the stored check-in is reset to today and the check-out to
     * tomorrow, and both are shown in the bar. The stored guest count is kept as it was.
     */
    private void popupReservasi() {
        // The "dd/MM/yyyy" format is stored in a field because the date-picker listener and the
        // night chooser parse with it later. Both can only be reached from this popup, so the
        // field is always set before they run.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // cal ends up one day ahead of today. The night chooser below reuses this same instance,
        // resetting it to the stored check-in before adding nights.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DATE, 1);
        setTampilanTgl2("checkin", dateFormatter.format(new Date()));
        setTampilanTgl2("checkout", dateFormatter.format(cal.getTime()));

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Keeps the stored dates in step with the dates just shown, because Done reads the dates
        // back from these keys.
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("tgldatang", dateFormatter.format(new Date()));
        editor.putString("tglpergi", dateFormatter.format(cal.getTime()));
        editor.apply();

        // The popup cannot be cancelled, so it closes only through Done, and that always triggers
        // a new check.
        final Dialog popup = new Dialog(CekRoomActivity.this);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.popup_reservasi);
        popup.setCancelable(false);
        final TextView txCekin = popup.findViewById(R.id.txcekin);
        final TextView txDuration = popup.findViewById(R.id.txduration);
        final TextView txGuest = popup.findViewById(R.id.txguest);
        TextView lblChange = popup.findViewById(R.id.lblchange);
        Button btnDone = popup.findViewById(R.id.btndone);

        // Opens the managed dialog with id 1, which onCreateDialog builds as the check-in date
        // picker.
        txCekin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });

        // Picking N nights sets the check-out to the stored check-in plus N days.
        if(txDuration != null) {
            txDuration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CekRoomActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View convertView = inflater.inflate(R.layout.list_night, null);
                    builder.setView(convertView);
                    builder.setTitle("Choose Period");
                    List<String> listmalam = new ArrayList<>();

                    // Eleven choices, "1 Night(s)" to "11 Night(s)". List position pos stands for
                    // pos + 1 nights.
                    for (int i = 0; i <= 10; i++) {
                        listmalam.add(String.valueOf(i + 1) + " Night(s)");
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(CekRoomActivity.this, android.R.layout.simple_list_item_1, listmalam.toArray(new String[listmalam.size()]));
                    listView = convertView.findViewById(R.id.listviewnight);
                    listView.setAdapter(adapter);
                    builder.setCancelable(true);
                    builder.setNegativeButton("Cancel", null);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    // The listener is attached after show. It still applies because it is set on
                    // the same ListView the dialog displays.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
                            // Reads the check-in from the preferences rather than the screen, so a
                            // date picked through dialog 1 is used. If no check-in is stored,
                            // parsing "" throws ParseException and nothing is saved.
                            String gettglcekin = sharedpreferences.getString("tgldatang", "");
                            try {
                                Date tglcekin = dateFormatter.parse(gettglcekin);
                                cal.setTime(tglcekin);
                                // Example: stored check-in "05/03/yyyy" and pos 2 give 3 nights,
                                // so the check-out becomes "08/03/yyyy" and "lamainap" becomes
                                // "3".
                                cal.add(Calendar.DATE, pos + 1);
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("tglpergi", dateFormatter.format(cal.getTime()));
                                editor.putString("lamainap", String.valueOf(pos + 1));
                                editor.commit();

                                // jml_malam and the check-out line are looked up in the Activity
                                // layout, not in the popup.
                                TextView jumlahmalam = findViewById(R.id.jml_malam);
                                jumlahmalam.setText(String.valueOf(pos + 1) + " Night(s)");
                                setTampilanTgl2("checkout", dateFormatter.format(cal.getTime()));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            dialog.dismiss();

                        }
                    });
                }
            });
        }

        // Uses the same list_night layout as the night chooser, but offers guest counts instead.
        txGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=  new AlertDialog.Builder(CekRoomActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.list_night, null);
                builder.setView(convertView);
                builder.setTitle("Choose Guest");
                List<String> listperson = new ArrayList<>();

                // Eleven choices. Position pos stores pos + 1 guests, so the first row saves "1".
                for(int i =0 ; i <= 10; i++) {
                    listperson.add(String.valueOf(i+1) + " Guest(s)");
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CekRoomActivity.this,android.R.layout.simple_list_item_1,listperson.toArray(new String[listperson.size()]));
                listView = convertView.findViewById(R.id.listviewnight);
                listView.setAdapter(adapter);
                builder.setCancelable(true);
                builder.setNegativeButton("Cancel",null);
                final AlertDialog dialog = builder.create();
                dialog.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            final int pos, long id) {

                        //save jmlperson
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // Done reads "jmlperson" with a default of "1", so closing the popup
                        // without choosing still sends one guest.
                        editor.putString("jmlperson", String.valueOf(pos + 1));
                        editor.apply();

                        TextView jumlahperson = findViewById(R.id.jmlperson);
                        jumlahperson.setText(String.valueOf(pos + 1) + " Guest(s)");

                        dialog.dismiss();
                    }
                });
            }
        });

        // Done is the only way out of the popup. It always sends the stored values, whether or not
        // any chooser was opened.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                cekRoom(sharedpreferences.getString("tgldatang", ""), sharedpreferences.getString("tglpergi", ""),
                        sharedpreferences.getString("jmlperson", "1"));
            }
        });
        popup.show();
    }

    /**
     * Builds a managed dialog the first time showDialog is called with an id. Id 1 uses the
     * check-in listener and id 2 the check-out listener, both starting at mYear/mMonth/mDay. Any
     * other id gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) return new DatePickerDialog(this, mDateSetListener1, mYear, mMonth, mDay);
        else if (id == 2)
            return new DatePickerDialog(this, mDateSetListener2, mYear, mMonth, mDay);
        else
            return null;
    }

    /**
     * Stores the picked check-in date and also moves the check-out to the next day, so any earlier
     * night count no longer applies.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int pYear, int pMonth, int pDay) {
            //month is 0 based, so it is mapped through arrMonthNum when storing to string.
            mYear = pYear;
            mMonth = pMonth;
            mDay = pDay;

            // The picked month is 0-based, so index 2 gives "03". LPad changes nothing here,
            // because every entry is already two characters long.
            String smonth = arrMonthNum[mMonth];
            smonth = LPad("" + smonth, "0", 2);
            String sday = "" + mDay;
            sday = LPad(sday, "0", 2);
            // Example: day 5 with month index 2 gives "05/03/" followed by the four-digit year.
            // This matches the "dd/MM/yyyy" format the rest of the class parses.
            String tgl = sday + "/" + smonth + "/" + mYear;


            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("tgldatang", tgl);
            setTampilanTgl2("checkin", tgl);

            // dateFormatter is the one set in popupReservasi. This listener can only be reached
            // from that popup.
            try {
                Date tglcekin = dateFormatter.parse(tgl);
                Calendar cal = Calendar.getInstance();
                cal.setTime(tglcekin);
                // Check-out becomes check-in plus one day. Calendar moves across month and year
                // ends, so a check-in on the last day of December gives a check-out on the first
                // of January.
                cal.add(Calendar.DATE, 1);
                setTampilanTgl2("checkout", dateFormatter.format(cal.getTime()));
                editor.putString("tglpergi", dateFormatter.format(cal.getTime()));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Check-in and check-out are saved together in a single synchronous commit, after the
            // check-out is worked out.
            editor.commit();
        }
    };

    /**
     * Adds copies of character to the front until the string reaches len, and never cuts it short.
     * For example "5" with "0" and 2 gives "05", while "12" and "123" come back unchanged.
     */
    private String LPad(String str, String character, int len)
    {
        int z = str.length();
        // The loop runs len - z times, counted from the length at the start.
        for(int x=z; x<len; x++)
        {
            str = character + str;
        }
        return str;
    }

    /**
     * Stores only the check-out date and shows it in the four-part date views. The check-in and
     * the night count are left as they are.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int pYear, int pMonth, int pDay) {
            //month is 0 based, so it is mapped through arrMonthNum when storing to string.
            mYear = pYear;
            mMonth = pMonth;
            mDay = pDay;

            String smonth = arrMonthNum[mMonth];
            smonth = LPad("" + smonth, "0", 2);
            String sday = "" + mDay;
            sday = LPad(sday, "0", 2);
            String tgl = sday + "/" + smonth + "/" + mYear;

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("tglpergi", tgl);
            editor.commit();
            // Uses the four-view layout (textView71 to textView74) rather than the one-line text
            // used for check-in.
            setTampilanTgl("checkout", tgl);
        }
    };

    /**
     * Splits a "dd/MM/yyyy" string into day, weekday name, month name and year, and puts each in
     * its own TextView for either check-in or check-out. Any Type other than the two known values
     * changes no view.
     */
    private void setTampilanTgl(String Type, String txttgl) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        String dayOfTheWeek="";
        try {
            date = sdf.parse(txttgl);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // "EEEE" gives the full weekday name in the device's default locale.
        sdf = new SimpleDateFormat("EEEE");
            dayOfTheWeek = sdf.format(date);

        // These fixed offsets depend on the zero-padded "dd/MM/yyyy" layout that the listeners
        // build with LPad and arrMonthNum.
        String sdate = txttgl.substring(0, 2);
        String smonth = txttgl.substring(3, 5);
        String syear = txttgl.substring(6, 10);

        if(Type.equals("checkin")) {
            TextView Day = findViewById(R.id.textView66);
            TextView dayofWeek = findViewById(R.id.textView67);
            TextView month = findViewById(R.id.textView68);
            TextView year = findViewById(R.id.textView69);

            // parseInt drops the padding, so "05" is shown as 5.
            Day.setText(String.valueOf(Integer.parseInt(sdate)));
            dayofWeek.setText(dayOfTheWeek);
            // Example: month text "03" becomes index 3, which is "Mar".
            month.setText(arrMonth[Integer.parseInt(smonth)]);
            year.setText(syear);
        }else if(Type.equals("checkout")){
            TextView Day = findViewById(R.id.textView71);
            TextView dayofWeek = findViewById(R.id.textView72);
            TextView month = findViewById(R.id.textView73);
            TextView year = findViewById(R.id.textView74);

            Day.setText(String.valueOf(Integer.parseInt(sdate)));
            dayofWeek.setText(dayOfTheWeek);
            month.setText(arrMonth[Integer.parseInt(smonth)]);
            year.setText(syear);
        }

    }

    /**
     * Does the same parsing as setTampilanTgl, but writes one line of text. Check-in goes to
     * tglcheckin and check-out goes to text_checkout with a "Check-Out: " prefix.
     */
    private void setTampilanTgl2(String Type, String txttgl) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        String dayOfTheWeek="";
        try {
            date = sdf.parse(txttgl);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("EEEE");
        dayOfTheWeek = sdf.format(date);

        // This needs the zero-padded "dd/MM/yyyy" form that dateFormatter and the listeners
        // produce.
        String sdate = txttgl.substring(0, 2);
        String smonth = txttgl.substring(3, 5);
        String syear = txttgl.substring(6, 10);

        if(Type.equals("checkin")) {
            TextView textDate = findViewById(R.id.tglcheckin);
            String dateIn = String.valueOf(Integer.parseInt(sdate));
            String monthIn = arrMonth[Integer.parseInt(smonth)];
            // Example: "05/03/yyyy" on a Tuesday is shown as "Tuesday, 5 Mar yyyy".
            textDate.setText(dayOfTheWeek + ", " + dateIn + " " + monthIn + " " + syear);
        }else if(Type.equals("checkout")){
            TextView textDate = findViewById(R.id.text_checkout);
            String dateOut = String.valueOf(Integer.parseInt(sdate));
            String monthOut = arrMonth[Integer.parseInt(smonth)];
            textDate.setText("Check-Out: " + dayOfTheWeek + ", " + dateOut + " " + monthOut + " " + syear);
        }

    }

    /**
     * Runs one availability request. The UI work happens in onPreExecute and onPostExecute, and
     * the network call in doInBackground.
     */
    private class ConnectToServer extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        /**
         * Starts at 100 and drops to the smallest "stok" value in the reply. For example, stocks 3
         * and 7 leave 3. A reply with no rows leaves it at 100.
         */
        int maxstok =100;
        /**
         * These views are looked up when the task object is created on the UI thread. cekRoom
         * creates it there, before execute.
         */
        RelativeLayout cari = findViewById(R.id.relCari);
        ImageView imgFail = findViewById(R.id.imgFail);
        TextView tv = findViewById(R.id.txprogress);

        @Override
        protected void onPreExecute() {
            loading = findViewById(R.id.avi);
            loading.show();
        }

        /**
         * arg[0] is the URL and arg[1] to arg[3] are check-in, check-out and guest count, in the
         * order cekRoom passes them.
         */
        @Override
        protected String doInBackground(String... arg) {

            // Any exception inside the try, including from hashing or the HTTP call, is turned
            // into an "exception" status reply instead of reaching the caller.
            String keyHash = "";
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                String updatetime = dateFormat.format(date);
                // The timestamp uses the device clock and time zone to the second, so two requests
                // in different seconds carry different tokens.
                String jsondata = "{\"id_member\":\"" + sharedpreferences.getString("memberid", "") + "\",\"level\":\"" + sharedpreferences.getString("memberlevel", "") + "\",\"datetime\":\"" + updatetime + "\"}";
                DataEncryption hc = new DataEncryption();
                // The token is derived from the member id, the level and the current time to the
                // second, plus keyid. With NO_WRAP and URL_SAFE the encoded key has no line breaks
                // and no '+' or '/'.
                keyHash= hc.hashData(jsondata, sharedpreferences.getString("keyid", ""), Base64.encodeToString(sharedpreferences.getString("keyid", "").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                // The 2 is only the initial capacity. The list grows to hold all seven fields.
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                params.add(new BasicNameValuePair("tgldatang", arg[1]));
                params.add(new BasicNameValuePair("tglpergi", arg[2]));
                params.add(new BasicNameValuePair("person", arg[3]));
                params.add(new BasicNameValuePair("login", sharedpreferences.getString("memberlogin", "")));
                params.add(new BasicNameValuePair("level", sharedpreferences.getString("memberlevel", "")));
                params.add(new BasicNameValuePair("token", keyHash));
                // The reply string is handed on to onPostExecute without any change.
                strResponse = MyWebService.callHttpRequestGeneral(arg[0], "POST", params);

            } catch (Exception er) {

                er.printStackTrace();

                // JSONObject.quote escapes the exception text, so the made-up reply is valid JSON
                // that onPostExecute shows in its "exception" branch.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(er.toString()) + "}";
            }
            return strResponse;
        }



        /**
         * Hides the loading indicator, then takes one of three paths by "status": "success" builds
         * the room list, "exception" shows the error text, and any other status shows the server's
         * "msg".
         */
        @Override
        protected void onPostExecute(String jsonString) {
            loading.hide();
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);
            try {
                // A reply that is not valid JSON, or lacks "status" or a needed field, ends in the
                // JSONException handler, which shows the failure views.
                json = new JSONObject(jsonString);
                roomList = new ArrayList<HashMap<String, String>>();

                /***** Check for success tag *****/
                if (json.getString("status").equals("success")) {
                    Log.d(DEBUG_TAG, "SUKSES KESINI");

                    // On success "msg" must be an array of room objects. Any other type throws
                    // JSONException.
                    jlist = json.getJSONArray("msg");


                    // An empty array shows "Fully Booked". The code still goes on and sets an
                    // empty adapter, which clears earlier rows.
                    if (jlist.length()<1) {
                        msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), "Fully Booked");
                    }


                        /***** CEK KATEGORI KAMAR SATU PERSATU *****/
                    String[] listkategori = null;
                    ArrayList<String>listKate = null;
                    // Builds one row map per room object, in the order the server sent them.
                    for(int i = 0; i < jlist.length(); i++) {
                        JSONObject c = jlist.getJSONObject(i);



                        /***** MENGAMBIL NILAI DARI JSON *****/
                        String kodejenis = c.getString("kode_jenis");
                        String namajenis = c.getString("nama_jenis");
                        String hargabefore = c.getString("hargabefore");
                        String disc = c.getString("disc");
                        String hargaafter = c.getString("hargaafter");
                        String stok = c.getString("stok");
                        String deskripsi = c.getString("deskripsi");
                        String gbr_utama = c.getString("gbr_utama");
                        String kapasitas = c.getString("kapasitas");
                        String sarapan = c.getString("sarapan");


                        /***** CEK HARGA MEMBER *****/
                        Double hargadiskon = Double.valueOf(hargaafter);
                        String kodemember ="";
                        String diskonmember ="";

                        String diskmember = c.getString("diskmember");
                        // "diskmember" is either the text "false" or a JSON object in string form.
                        // Only the object form changes the price and the voucher settings.
                        if(!(diskmember.equalsIgnoreCase("false"))){
                            JSONObject member = new JSONObject(c.getString("diskmember"));
                            diskonmember = member.getString("diskonmember");
                            kodemember = member.getString("kodemember");

                            // Treats diskonmember as a percentage of the price after the room
                            // discount. For example, 500000 with 10 gives 500000 - 50000 =
                            // 450000.0.
                            Double membernihdiskon = Double.valueOf(hargaafter) * Double.valueOf(diskonmember);
                            hargadiskon = Double.valueOf(hargaafter) - (membernihdiskon / 100);

                            // These keys are rewritten for every discounted room, so after the
                            // loop they hold the values of the last such room.
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("jenisvoucher", member.getString("jenis"));
                            editor.putString("kodevoucher", member.getString("kodemember"));
                            editor.putString("jmldiskvoucher", member.getString("diskonmember"));
                            editor.putString("jenisdiskvoucher", member.getString("jenisdiskon"));
                            editor.putString("voucher", "true");
                            editor.apply();

                        }



                        /***** INSERT DATA KE HASHTABLE *****/
                        HashMap<String, String> map = new HashMap<String, String>();
                        // "hargaafter" holds the member-adjusted price written as a Double, such
                        // as "450000.0", while the other values are kept as strings from the JSON.
                        map.put("kode_jenis", kodejenis);
                        map.put("nama_jenis", namajenis);
                        map.put("hargabefore", hargabefore);
                        map.put("diskon", disc);
                        map.put("hargaafter", String.valueOf(hargadiskon));
                        map.put("stok", stok);
                        map.put("deskripsi", deskripsi);
                        // The stored "url_image" prefix is joined to the image name to make the
                        // full image address.
                        map.put("gbr_utama", sharedpreferences.getString("url_image", "") + gbr_utama);
                        // Every row carries the guest count saved in the preferences, not the
                        // count sent with this request.
                        map.put("jmlperson", sharedpreferences.getString("jmlperson", "1"));
                        map.put("kapasitas", kapasitas);
                        map.put("sarapan", sarapan);
                        map.put("diskonmember", diskonmember);
                        map.put("kodemember", kodemember);

                        // adding HashList to ArrayList
                        roomList.add(map);


                        // The array has a single element, so listKate is rebuilt on each room and
                        // ends up holding only the last room's category.
                        for(String kategori : new String[]{c.getString("nama_kategori")}){
                            /***** KEY VALUE KATEGORI *****/
                            listkategori = new String[]{kategori};
                            Log.d("lopkat", kategori);

                            listKate = new ArrayList<String>(Arrays.asList(c.getString("nama_kategori")));
                            Log.d("listkategori", String.valueOf(listKate));

                        }



                        /***** SET STOK MAX *****/
                        if(maxstok>Integer.parseInt(stok))
                            maxstok=Integer.parseInt(stok);


                    }

                    // listKate stays null when the reply has no rooms, so this step is skipped for
                    // an empty list.
                    if (listKate != null) {
                        ArrayList hasil = removeDuplicates(listKate);

                        Log.d("hasilkategori", String.valueOf(hasil));
                    }


                    // A new LazyAdapter is built over the new roomList on every reply, replacing
                    // the previous list contents.
                    list = findViewById(R.id.list);
                    adapter = new LazyAdapter(CekRoomActivity.this, roomList);
                    list.setAdapter(adapter);

                } else if (json.getString("status").equals("exception")) {
                    // This branch shows the exception text that doInBackground built.
                    msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                } else {
                    msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                }
            } catch (JSONException e) {
                // Beyond the dialog, the failure views (txprogress and imgFail) are shown and stay
                // visible, because none of the other branches hides them again.
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");
            } catch (NullPointerException er) {
                // Any NullPointerException raised while handling the reply is reported as a
                // connection failure and shows the same failure views.
                Log.d(DEBUG_TAG, "NullPointerException : " + er.toString());
                msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), "Cannot Connect to Server");
                er.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Cannot Connect to Server");
            }

        }
    }



}
