package com.example.glopstock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.glopstock.ui.home.HomeFragment;
import com.example.glopstock.ui.listas.ItemFragment;
import com.google.android.material.navigation.NavigationView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the job tests: a clean device folder and preferences, the app started from its
 * launcher activity, and the user's taps.
 */
public abstract class AppTest {

    protected Main2Activity activity;
    /** What ended a thread of the app: on a device, the app closes. */
    private final List<Throwable> caidas = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void cleanDevice() {
        Thread.setDefaultUncaughtExceptionHandler((hilo, e) -> caidas.add(e));
        File dir = new File(Utilities.SDcardPathInventario);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        HomeFragment.apretado = false;
        ItemFragment.camaraActiva = false;
        ItemFragment.pedidoConNumero = false;
        ItemFragment.productos = new ArrayList<>();
        // A phone in the user's hand: fields are tapped, so the window is in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void noCrash() {
        assertTrue("the app crashed: " + caidas, caidas.isEmpty());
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

    /** Waits, the main looper running, for what a background task does. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Focuses the field, selects its text and types the digits key by key, as a user does; then
     * waits, for at most three seconds of looper time, for the list to stop refreshing.
     */
    protected static void teclear(EditText campo, String digitos) {
        RecyclerView lista = campo.getRootView().findViewById(R.id.rvItems);
        int[] refrescos = {0};
        RecyclerView.AdapterDataObserver contador = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refrescos[0]++;
            }
        };
        lista.getAdapter().registerAdapterDataObserver(contador);
        campo.requestFocus();
        campo.selectAll();
        for (char c : digitos.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Duration fin = Duration.ofMillis(SystemClock.uptimeMillis() + 3000);
        while (refrescos[0] < 10 && !looper.getNextScheduledTaskTime().isZero()
                && looper.getNextScheduledTaskTime().compareTo(fin) <= 0) {
            looper.runOneTask();
        }
        lista.getAdapter().unregisterAdapterDataObserver(contador);
        assertTrue("the list is refreshed " + refrescos[0] + " times", refrescos[0] < 10);
    }

    /** Types the text with the on-screen keyboard, which sends the text and no key events. */
    protected static void escribir(EditText campo, String texto) {
        campo.requestFocus();
        campo.selectAll();
        campo.onCreateInputConnection(new EditorInfo()).commitText(texto, 1);
        idle();
    }

    /** The user's first tap focuses the field, the second one clicks it. */
    protected static void tocar(EditText campo) {
        campo.requestFocus();
        click(campo);
    }

    protected <T extends View> T row(int position, int id) {
        RecyclerView rv = activity.findViewById(R.id.rvItems);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The view of the fragment added last over the navigation host. */
    protected View topScreen() {
        ViewGroup host = activity.findViewById(R.id.nav_host_fragment);
        return host.getChildAt(host.getChildCount() - 1);
    }

    protected static void type(TextView view, String text) {
        view.setText(text);
        idle();
    }
}
