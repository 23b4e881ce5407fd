package com.example.glopstock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.glopstock.ui.home.HomeFragment;
import com.example.glopstock.ui.listas.ItemFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Shared steps of the job tests: a clean device folder and preferences, the app started from its
 * launcher activity, and the user's taps.
 */
public abstract class AppTest {

    protected Main2Activity activity;

    @Before
    public void cleanDevice() {
        File dir = new File(Utilities.SDcardPathInventario);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        HomeFragment.apretado = false;
        ItemFragment.camaraActiva = false;
        ItemFragment.pedidoConNumero = false;
        ItemFragment.productos = new ArrayList<>();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    protected Main2Activity launch() {
        activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    protected void drawer(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static <T extends View> T in(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
    }

    protected static void type(TextView view, String text) {
        view.setText(text);
        idle();
    }
}
