/*
 * Checks that launching before the app killer warning is marked shown opens an alert carrying the
 * appkiller message; remove_ads is set so that ad loading stays out of the way.
 */
package com.app.backup2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchShowsTheAppKillerAlert() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh test application has no shown-warning flag stored, so only remove_ads is
        // written.
        context.getSharedPreferences("backup2sd shared preferences", 0).edit()
                .putBoolean("remove_ads", true).commit();

        Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.appkiller_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
