/*
 * Opens the Configuración screen from the drawer and checks what its save button and
 * connection-type dialog leave on screen and in shared preferences. Each test starts with
 * openSettings, which also caches the separator and file-name fields; setCorreo drives the e-mail
 * dialog, and guardar presses save and returns any alert text.
 */
package com.example.glopstock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.example.glopstock.AppTest;
import com.example.glopstock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: local export settings and the connection type, from Configuración. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest extends AppTest {

    /**
     * Null until openSettings runs, so each test calls it first.
     */
    private EditText separador, nombre;

    private void openSettings() {
        launch();
        drawer(R.id.nav_slideshow);
        separador = activity.findViewById(R.id.etSeparador);
        nombre = activity.findViewById(R.id.etNombreFichero);
    }

    private void setCorreo(String correo) {
        click(activity.findViewById(R.id.etCorreo));
        // The e-mail field is set through its own alert dialog, not by typing; that dialog's view
        // is cast to EditText, so it must be a bare EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
        input.setText(correo);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private String guardar() {
        // Cleared first so that alertMessage sees only an alert raised by this save; the first
        // test expects null when saving raises none.
        ShadowAlertDialog.reset();
        click(activity.findViewById(R.id.fbGuardar));
        return alertMessage();
    }

    @Test
    public void exportSettingsAreSavedWithTheirOwnEmailDialog() {
        openSettings();
        assertEquals(";", separador.getText().toString());
        type(separador, "|");
        type(nombre, "recuento");
        click(activity.findViewById(R.id.rbCsv));
        setCorreo("almacen@example.com");
        assertEquals("almacen@example.com", ((EditText) activity.findViewById(R.id.etCorreo)).getText().toString());

        // No alert means validation passed; the toast and the four keys then prove the save, with
        // rbCsv stored as ".csv".
        assertNull(guardar());
        assertEquals("Guardado con éxito", ShadowToast.getTextOfLatestToast());
        assertEquals("|", prefs().getString("separador", null));
        assertEquals("recuento", prefs().getString("nombre", null));
        assertEquals(".csv", prefs().getString("extension", null));
        assertEquals("almacen@example.com", prefs().getString("correo", null));
    }

    @Test
    public void invalidExportSettingsGiveTheirAlertAndSaveNothing() {
        openSettings();
        String revisarCampos = activity.getString(R.string.revisar_campos);
        // Each bad value is put right before the next, so only one field is wrong at a time: a
        // blank name, a two-character separator, a blank separator, then a malformed e-mail.
        type(nombre, "  ");
        assertEquals(revisarCampos, guardar());
        type(nombre, "recuento");
        type(separador, ";;");
        assertEquals(revisarCampos, guardar());
        type(separador, " ");
        assertEquals(revisarCampos, guardar());
        type(separador, ",");
        setCorreo("no-es-un-correo");
        assertEquals(activity.getString(R.string.revisar_correo), guardar());
        // None of the rejected saves wrote the name key.
        assertFalse(prefs().contains("nombre"));
    }

    @Test
    public void connectionTypeApiAsksTheDistributorPasswordAndLocalShowsTheExportFieldsAgain() {
        openSettings();
        // Choosing API stores tipo_conexion and hides the export block and e-mail field before any
        // password is asked.
        click(activity.findViewById(R.id.btConfigNube));
        Dialog tipo = latestDialog();
        click(in(tipo, R.id.rbAPI));
        click(in(tipo, R.id.btAceptarTipo));
        assertEquals("API", prefs().getString("tipo_conexion", null));
        assertEquals(View.GONE, activity.findViewById(R.id.lnBloque1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.etCorreo).getVisibility());

        // A wrong password gives an alert and keeps the password dialog open.
        Dialog pass = latestDialog();
        ((EditText) in(pass, R.id.etPass)).setText("otra");
        click(in(pass, R.id.btAcceder));
        assertEquals("Revise las credenciales de acceso introducidas.", alertMessage());
        assertTrue(pass.isShowing());

        ((EditText) in(pass, R.id.etPass)).setText("DISTRIBUTOR_PASSWORD");
        // The accepted password closes that dialog and opens another, whose terminal spinner
        // starts hidden.
        click(in(pass, R.id.btAcceder));
        assertFalse(pass.isShowing());
        Dialog api = latestDialog();
        assertTrue(api.isShowing());
        assertEquals(View.GONE, in(api, R.id.spTerminales).getVisibility());
        api.dismiss();

        click(activity.findViewById(R.id.btConfigNube));
        tipo = latestDialog();
        // The type dialog reopens with API checked; going back to local stores "local" and shows
        // the hidden fields again.
        assertTrue(((RadioButton) in(tipo, R.id.rbAPI)).isChecked());
        click(in(tipo, R.id.rbLocal));
        click(in(tipo, R.id.btAceptarTipo));
        assertEquals("local", prefs().getString("tipo_conexion", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnBloque1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etCorreo).getVisibility());
    }
}
