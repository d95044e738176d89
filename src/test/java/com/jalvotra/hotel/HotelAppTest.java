/*
 * Runs the app's screens under Robolectric against a local booking service, a separate Java
 * process started once for the class from stubs/HotelServer.java on a free port. Each test stores
 * that service's URLs in the "BookingSetting" preferences through useServer, opens CekRoomActivity
 * with checkRooms, and waits in awaitReply for the loading indicator to hide. The wait is needed
 * because the request runs on a background thread, while the main looper only moves when the test
 * advances it. Results are then read back from views, the latest dialog and the next started
 * intent.
 */
package com.jalvotra.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvotra.hotel.util.LazyAdapter;
import com.jalvotra.hotel.util.SlideWelcomeAdapter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp") // tall enough for every room row to be laid out
public class HotelAppTest {
    private static Process server;
    private static String service;

    /** Starts the stand-in booking service of stubs/ on a free port, as its README says. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed again so that the
        // server process can bind the same number.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Starts the JDK's single-file source launcher from the running JVM's java.home. The
        // relative path needs the project root as the working directory, and inheritIO puts the
        // server's output in the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/HotelServer.java",
                String.valueOf(port)).inheritIO().start();
        service = "http://localhost:" + port + "/";
        // Polls by connecting, up to 300 times with 100 ms pauses (about 30 s), and returns at the
        // first accepted connection.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the stand-in booking service did not start");
    }

    @AfterClass
    public static void stopServer() {
        // Ends the server process after the last test so that it does not outlive the run.
        server.destroy();
    }

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
    }

    private static void useServer(String login) {
        // commit writes at once, before the next activity reads the preferences; the image URL
        // ends in images/ to match the server's /images/ context.
        settings().edit().putString("url_service", service).putString("url_image", service + "images/")
                .putString("memberlogin", login).commit();
    }

    private static CekRoomActivity checkRooms(String tgldatang, String tglpergi, String person) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CekRoomActivity.class)
                .putExtra("VAR_TGLDATANG", tgldatang).putExtra("VAR_TGLPERGI", tglpergi).putExtra("VAR_PERSON", person);
        // setup() takes the activity through create, start and resume, so the reply must be
        // awaited before any view is read.
        CekRoomActivity activity = Robolectric.buildActivity(CekRoomActivity.class, intent).setup().get();
        awaitReply(activity);
        return activity;
    }

    /** Lets the main looper run, while background work goes on, until done holds (10 s at most). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time so background threads can finish, then runs 20 ms
        // of main-looper time so their posted results reach the views; 500 rounds give the 10 s
        // limit.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more so that a timeout fails the test instead of letting it read
        // half-loaded views.
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the request's reply has been handled (the indicator hides). */
    private static void awaitReply(Activity activity) throws InterruptedException {
        View loading = activity.findViewById(R.id.avi);
        await(() -> loading.getVisibility() == View.GONE);
        // The extra 100 ms of looper time runs work posted just after the indicator hides, such as
        // the message dialog read next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // AlertDialog puts its message text in a view with the id android.R.id.message.
        return text(dialog.findViewById(android.R.id.content), android.R.id.message);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsSlidesAndChecksTodayToTomorrowForOneGuest() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.pager);
        assertTrue(pager.getAdapter() instanceof SlideWelcomeAdapter);
        assertEquals(3, pager.getAdapter().getCount());
        List<String> shown = new ArrayList<>();
        // ViewPager only creates the current page and its neighbours, so containsAll checks the
        // first two titles rather than all three.
        for (int i = 0; i < pager.getChildCount(); i++) shown.add(text(pager.getChildAt(i), R.id.textView));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Welcome", "Find a room for your stay")));
        // These are the defaults from the app's string resources, written because each Robolectric
        // test starts with empty preferences.
        assertEquals("http://localhost:8080/", settings().getString("url_service", null));
        assertEquals("http://localhost:8080/images/", settings().getString("url_image", null));

        welcome.findViewById(R.id.btnCek).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(CekRoomActivity.class.getName(), next.getComponent().getClassName());
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        // The expected dates are formatted the way WelcomeActivity formats them: today, then one
        // day later.
        assertEquals(dateFormatter.format(day.getTime()), next.getStringExtra("VAR_TGLDATANG"));
        day.add(Calendar.DATE, 1);
        assertEquals(dateFormatter.format(day.getTime()), next.getStringExtra("VAR_TGLPERGI"));
        assertEquals("1", next.getStringExtra("VAR_PERSON"));
    }

    @Test
    public void availabilityListsRoomTypesWithPricesAndMemberDiscount() throws Exception {
        useServer("budi");
        // A two-night stay for one guest, asked with a member login.
        CekRoomActivity activity = checkRooms("10/03/2031", "12/03/2031", "1");

        ListView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View superior = list.getChildAt(0);
        assertEquals("Superior Room", text(superior, R.id.nama_jenis));
        assertEquals("Rp. 150,000", text(superior, R.id.hargabefore));
        assertEquals("-10%", text(superior, R.id.diskon));
        // Worked: 150,000 less 10% is 135,000, and 135,000 less a further 10% is 121,500.
        assertEquals("Rp. 121,500", text(superior, R.id.hargaafter)); // less 10%, then less the member's 10%
        assertEquals("10 %", text(superior, R.id.diksonmember1));
        assertEquals(View.VISIBLE, superior.findViewById(R.id.relsarapan).getVisibility());
        Spinner rooms = superior.findViewById(R.id.spinnerJmlKamar);
        assertEquals(3, rooms.getCount()); // 1 up to the 3 rooms that a booking leaves free
        assertEquals("1", rooms.getItemAtPosition(0));
        View deluxe = list.getChildAt(1);
        assertEquals(View.GONE, deluxe.findViewById(R.id.relsarapan).getVisibility());
        assertEquals(View.GONE, deluxe.findViewById(R.id.diskon).getVisibility());
        // The deluxe row, recycled for a room with a discount and a member code without the marker
        HashMap<String, String> family = new HashMap<>(activity.roomList.get(2));
        family.put("kodemember", "GOLD01");
        // Passing the deluxe row as convertView makes the adapter reuse it. This checks that
        // getView sets each field again instead of keeping the deluxe room's state: the hidden
        // discount must now show and the member discount must hide.
        new LazyAdapter(activity, new ArrayList<>(Arrays.asList(family))).getView(0, deluxe, list);
        assertEquals(View.VISIBLE, deluxe.findViewById(R.id.diskon).getVisibility());
        assertEquals("-15%", text(deluxe, R.id.diskon));
        assertEquals(View.GONE, deluxe.findViewById(R.id.diksonmember1).getVisibility());

        // The activity saves the member's voucher from the reply into the shared preferences;
        // these values follow the member row that the service returns for this login.
        assertEquals("true", settings().getString("voucher", null));
        assertEquals("10%id:GOLD01", settings().getString("kodevoucher", null));
        assertEquals("10", settings().getString("jmldiskvoucher", null));
        assertEquals("member", settings().getString("jenisvoucher", null));
        assertEquals("persen", settings().getString("jenisdiskvoucher", null));
    }

    @Test
    public void outcomesOtherThanRooms() throws Exception {
        // There is no useServer call here and the preferences start empty, so the screen has no
        // service URL. It must report the failed connection both in a dialog and in its own
        // progress text.
        CekRoomActivity unset = checkRooms("10/03/2031", "12/03/2031", "1");
        assertEquals("Cannot Connect to Server", dialogMessage());
        assertEquals(View.VISIBLE, unset.findViewById(R.id.imgFail).getVisibility());
        assertEquals(View.VISIBLE, unset.findViewById(R.id.txprogress).getVisibility());
        assertEquals("Cannot Connect to Server", text(unset.getWindow().getDecorView(), R.id.txprogress));

        useServer("");
        // This one-night stay finds no room type with space, so the list stays empty.
        CekRoomActivity full = checkRooms("31/12/2030", "01/01/2031", "1");
        assertEquals("Fully Booked", dialogMessage());
        assertEquals(0, ((ListView) full.findViewById(R.id.list)).getAdapter().getCount());

        // Check-out before check-in: the service's error message is shown as the service sends it.
        checkRooms("12/03/2031", "10/03/2031", "1");
        assertEquals("Check-out must be after check-in", dialogMessage());

        // A reply that is not JSON: the service's room image
        settings().edit().putString("url_service", service + "images/SUP.png?").commit();
        CekRoomActivity notJson = checkRooms("10/03/2031", "12/03/2031", "1");
        assertTrue(dialogMessage().startsWith("JSONException"));
        assertEquals("Pengambilan data gagal", text(notJson.getWindow().getDecorView(), R.id.txprogress));

        // A failure before any reply shows its own text
        settings().edit().putString("url_service", "file:///").commit();
        checkRooms("10/03/2031", "12/03/2031", "1");
        assertTrue(dialogMessage(), dialogMessage().startsWith("java.lang.ClassCastException"));
    }

    private static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void roomImageOpensItsDetail() throws Exception {
        useServer("");
        CekRoomActivity activity = checkRooms("10/03/2031", "12/03/2031", "1");
        ((ListView) activity.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.list_image).performClick();

        Intent detail = nextStarted(activity, DetailKamarActivity.class);
        assertEquals("DLX", detail.getStringExtra("VAR_KODE_JENIS"));
        // The image URL is the stored url_image followed by the file name that the service gives.
        assertEquals(service + "images/DLX.png", detail.getStringExtra("VAR_GBR_UTAMA"));
        DetailKamarActivity shown = Robolectric.buildActivity(DetailKamarActivity.class, detail).setup().get();
        assertEquals("Deluxe Room", text(shown.getWindow().getDecorView(), R.id.nama_jenis));
        assertEquals("A larger room with a city view.", text(shown.getWindow().getDecorView(), R.id.deskripsi));
        ImageView image = shown.findViewById(R.id.gbr_utama);
        // Waits for ImageLoader's background download from the service's /images/ path and its
        // post back to the main thread.
        await(() -> image.getDrawable() != null);
    }

    @Test
    public void bookSendsTheRoomsChosenInItsOwnRow() throws Exception {
        useServer("");
        // The spinner's lowest choice follows the guest count stored here, not the one in the
        // request, as the second half below shows with 11 stored and 1 requested.
        settings().edit().putString("jmlperson", "3").commit();
        CekRoomActivity activity = checkRooms("20/03/2031", "21/03/2031", "3");
        View superior = ((ListView) activity.findViewById(R.id.list)).getChildAt(0);
        Spinner rooms = superior.findViewById(R.id.spinnerJmlKamar);
        assertEquals("2", rooms.getItemAtPosition(0)); // 3 guests need 2 rooms of 2
        // Position 1 holds "3", the number that the booking must then send.
        rooms.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        superior.findViewById(R.id.btnpesan).performClick();

        Intent booking = nextStarted(activity, DataPemesanActivity.class);
        assertEquals("SUP", booking.getStringExtra("VAR_KODE_JENIS"));
        assertEquals("3", booking.getStringExtra("VAR_JML_ROOM"));
        DataPemesanActivity shown = Robolectric.buildActivity(DataPemesanActivity.class, booking).setup().get();
        assertEquals("Superior Room", text(shown.getWindow().getDecorView(), R.id.nama_jenis));
        assertEquals("3 Room(s)", text(shown.getWindow().getDecorView(), R.id.jml_room));

        // The stored 11 guests need 6 superior rooms of the 5 free: nothing to choose, nothing to book
        settings().edit().putString("jmlperson", "11").commit();
        // The service is asked for 1 guest so that the superior room is listed, but the row's
        // choices come from the stored 11.
        View tooFew = ((ListView) checkRooms("20/03/2031", "21/03/2031", "1").findViewById(R.id.list)).getChildAt(0);
        assertEquals(0, ((Spinner) tooFew.findViewById(R.id.spinnerJmlKamar)).getCount());
        assertFalse(tooFew.findViewById(R.id.btnpesan).isEnabled());
    }

    private static void choose(Dialog popup, int popupView, int position) {
        popup.findViewById(popupView).performClick();
        // Both the nights and the guests choices open a dialog with the same listviewnight list,
        // so the latest dialog is the one just opened.
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listviewnight);
        choices.performItemClick(null, position, position);
    }

    @Test
    public void stayBarChangesTheStayAndChecksAgain() throws Exception {
        useServer("");
        CekRoomActivity activity = checkRooms("10/03/2031", "12/03/2031", "1");
        View screen = activity.getWindow().getDecorView();
        assertEquals("10/03/2031", text(screen, R.id.txtTglDatang));

        activity.findViewById(R.id.relCari).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.txcekin).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, hence Calendar.DECEMBER rather than 12.
        picker.updateDate(2030, Calendar.DECEMBER, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tuesday, 31 Dec 2030", text(screen, R.id.tglcheckin));
        // Position 2 is 3 nights: counted from the chosen check-in, the check-out falls in the
        // next year, on a Friday.
        choose(popup, R.id.txduration, 2);
        assertEquals("3 Night(s)", text(screen, R.id.jml_malam));
        assertEquals("Check-Out: Friday, 3 Jan 2031", text(screen, R.id.text_checkout));
        // Position 1 is 2 guests.
        choose(popup, R.id.txguest, 1);
        assertEquals("2 Guest(s)", text(screen, R.id.jmlperson));
        assertEquals("31/12/2030", settings().getString("tgldatang", null));
        assertEquals("03/01/2031", settings().getString("tglpergi", null));
        assertEquals("2", settings().getString("jmlperson", null));

        // Done closes the popup and checks availability again for the stored stay, so a new reply
        // must be awaited.
        popup.findViewById(R.id.btndone).performClick();
        assertTrue(!popup.isShowing());
        awaitReply(activity);
        assertEquals("Fully Booked", dialogMessage()); // the stored stay holds New Year's Eve
        assertEquals("31/12/2030", text(screen, R.id.txtTglDatang));
        assertEquals("03/01/2031", text(screen, R.id.txtTglPergi));
        assertEquals("2 Guest(s)", text(screen, R.id.txtPerson));
    }
}
