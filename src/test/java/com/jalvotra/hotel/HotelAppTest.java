package com.jalvotra.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotelAppTest {

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
    }

    private static CekRoomActivity checkRooms(String tgldatang, String tglpergi, String person) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CekRoomActivity.class)
                .putExtra("VAR_TGLDATANG", tgldatang).putExtra("VAR_TGLPERGI", tglpergi).putExtra("VAR_PERSON", person);
        CekRoomActivity activity = Robolectric.buildActivity(CekRoomActivity.class, intent).setup().get();
        awaitReply(activity);
        return activity;
    }

    /** Idles the main looper until the request's reply has been handled (the indicator hides). */
    private static void awaitReply(Activity activity) throws InterruptedException {
        View loading = activity.findViewById(R.id.avi);
        for (int i = 0; i < 300 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withoutServiceSettingCannotConnect() throws Exception {
        CekRoomActivity activity = checkRooms("10/03/2031", "12/03/2031", "1");

        assertEquals("Cannot Connect to Server", dialogMessage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgFail).getVisibility());
        TextView progress = (TextView) activity.findViewById(R.id.txprogress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("Cannot Connect to Server", progress.getText().toString());
    }
}
