/*
 * Robolectric tests of the API connection setup, built on helpers inherited from CloudTest. They
 * check that valid credentials close the dialog and store a token the server accepts, along with
 * two terminals. They also check that bad credentials, an unreachable server and a missing network
 * each give their own alert. The settings dialog must save the filtered terminal and its checkbox
 * preferences and hide menu entries to match. Finally, launching must keep a valid token, renew an
 * unknown one and show an alert when it cannot.
 */
package com.example.glopstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.glopstock.json.JSONTerminales;
import com.example.glopstock.json.JSONToken;
import com.example.glopstock.ui.configuracion.ConfiguracionFragment;
import com.glop.androidconnector.ConexionAPI;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4 (API credentials), job 5 (API settings) and the token check of job 1, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest extends CloudTest {

    @Test
    public void credentialsSaveTokenAndTerminalsAndReopenTheApiDialog() throws Exception {
        Dialog credenciales = credentials("cliente-demo", "secreto-demo");
        assertFalse(credenciales.isShowing());
        // The regex keeps only the value of "message" from the reply, so
        // {"message":"Authenticated"} gives Authenticated.
        assertEquals("Authenticated", new ConexionAPI().post(JSONToken.readAccessTocken(), "a", "auth/oauth/token/valid")
                .replaceAll(".*\"message\":\"([^\"]*)\".*", "$1"));
        assertEquals(2, JSONTerminales.readTerminales().size());
        Dialog api = latestDialog();
        Spinner terminales = in(api, R.id.spTerminales);
        assertEquals(View.VISIBLE, terminales.getVisibility());
        // The spinner shows Terminal.toString, the id followed by the description.
        assertEquals("1 - Caja 1", terminales.getSelectedItem().toString());
        assertEquals(2, terminales.getCount());
    }

    @Test
    public void wrongSecretGivesTheAlertAndNoNetworkGivesItsAlert() {
        // The same text is expected for a wrong secret and for an unreachable server.
        String revisarCampos = "Error en la conexión. Revise los campos introducidos e intentelo de nuevo.";
        credentials("cliente-demo", "otro");
        assertEquals(revisarCampos, alertMessage());
        // readAccessTocken returns this when no token can be read, so the failed login stored
        // none.
        assertEquals("", JSONToken.readAccessTocken());

        // Cleared so that alertMessage sees the next alert rather than the one above.
        ShadowAlertDialog.reset();
        sinServidor();
        credentials("cliente-demo", "secreto-demo");
        assertEquals(revisarCampos, alertMessage());
        // The server is switched back on before the network case, so that alert can only come from
        // the network check.
        conServidor();

        sinRed();
        Dialog credenciales = credentials("cliente-demo", "secreto-demo");
        assertEquals("Error en la conexión. Revise su conexión a internet.", alertMessage());
        // After a failure, the credentials dialog stays open for another try.
        assertTrue(credenciales.isShowing());
    }

    @Test
    public void apiSettingsSaveTheFilteredTerminalAndHideWhatIsUnchecked() throws Exception {
        conectado();
        Dialog api = openApiSettings();
        ((EditText) in(api, R.id.etFiltroTerminal)).setText("barra");
        Spinner terminales = in(api, R.id.spTerminales);
        // The text filter "barra" leaves a single terminal.
        assertEquals(1, terminales.getCount());
        click(in(api, R.id.cbEnvio));
        click(in(api, R.id.cbCrear));
        click(in(api, R.id.btAceptar));
        // Stored in Terminal.toString form, which is the form ItemFragment.idTerminal matches
        // against.
        assertEquals("2 - Barra", prefs().getString("terminal", null));
        assertTrue(prefs().getBoolean("envio_correo", false));
        assertFalse(prefs().getBoolean("crear_docs", true));
        assertTrue(prefs().getBoolean("ver_docs", false));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_conf).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.nav_gallery).isVisible());

        api.dismiss();
        drawer(R.id.nav_home);
        assertEquals(View.GONE, activity.findViewById(R.id.lnNuevo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnVer).getVisibility());
    }

    @Test
    public void startKeepsAValidTokenRenewsAnUnknownOneAndWithoutNetworkAlerts() throws Exception {
        conectado();
        String token = JSONToken.readAccessTocken();
        launch();
        assertEquals(token, JSONToken.readAccessTocken());

        // Overwrites the token file with a token the server does not know.
        ConfiguracionFragment.compruebaYcopia("{\"access_token\":\"caducado\"}", Utilities.getPathByNumXml(1));
        launch();
        // Renewal happens in the background, so the test polls until the token changes.
        waitFor(() -> !JSONToken.readAccessTocken().equals("caducado"));
        assertNotEquals(token, JSONToken.readAccessTocken());
        assertTrue(new ConexionAPI().post(JSONToken.readAccessTocken(), "a", "auth/oauth/token/valid").contains("Authenticated"));

        sinServidor();
        launch();
        waitFor(() -> "Error en la conexión. Revise los campos introducidos e intentelo de nuevo.".equals(alertMessage()));

        sinRed();
        launch();
        // Without a network the alert is checked at once, with no wait.
        assertEquals("Error en la conexión. Revise su conexión a internet.", alertMessage());
    }
}
