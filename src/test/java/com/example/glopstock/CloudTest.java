/*
 * Before each test, the API URL system property is pointed at PORT and a CloudServer loaded from
 * data.json is started there; after each test it is stopped. The other helpers change the
 * conditions a test runs under. One pair moves the URL between PORT and PORT + 1, where nothing
 * listens. Another pair switches the shadowed ConnectivityManager between connected wifi and no
 * network, then broadcasts CONNECTIVITY_ACTION and idles so the app's receivers react.
 * openApiSettings and credentials reach the API dialogs through the configuration screens, while
 * conectado writes the same preferences and downloaded files directly.
 */
package com.example.glopstock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.example.glopstock.json.JSONToken;
import com.example.glopstock.ui.configuracion.ConfiguracionFragment;
import com.glop.androidconnector.ConexionAPI;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.CloudServer;

/** The stand-in cloud server running for each test, and the steps that reach the API dialogs. */
public abstract class CloudTest extends AppTest {

    /**
     * Fixed port shared by the server and conServidor; sinServidor relies on PORT + 1 (18081)
     * having no listener.
     */
    static final int PORT = 18080;
    protected CloudServer server;

    @Before
    public void startServer() throws Exception {
        // System properties outlive a test, so a test that ended after sinServidor would otherwise
        // leave the next one calling 18081.
        conServidor();
        server = new CloudServer("stubs/cloud/data.json").start(PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The wifi goes, on a tablet that has no mobile radio, and the app is told. */
    protected static void sinRed() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a disconnected wifi entry and no mobile entry, every way the app
        // might query connectivity reports offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The broadcast only reaches receivers once the main looper runs, which idle does.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Configuración -> API -> distributor password -> the API settings dialog. */
    protected Dialog openApiSettings() {
        launch();
        drawer(R.id.nav_slideshow);
        click(activity.findViewById(R.id.btConfigNube));
        // Each click idles, so latestDialog returns the dialog opened by the click just before it.
        click(in(latestDialog(), R.id.rbAPI));
        click(in(latestDialog(), R.id.btAceptarTipo));
        Dialog pass = latestDialog();
        ((EditText) in(pass, R.id.etPass)).setText("DISTRIBUTOR_PASSWORD");
        click(in(pass, R.id.btAcceder));
        return latestDialog();
    }

    protected Dialog credentials(String id, String secret) {
        // Requires the same path as openApiSettings and then opens the credentials dialog from the
        // API settings one; the dialog is returned after Aceptar so tests can still inspect it.
        click(in(openApiSettings(), R.id.button));
        Dialog credenciales = latestDialog();
        ((EditText) in(credenciales, R.id.etIdCliente)).setText(id);
        ((EditText) in(credenciales, R.id.etSecretCliente)).setText(secret);
        click(in(credenciales, R.id.btAceptar));
        return credenciales;
    }

    /** The cloud can't be reached: nothing answers where the app calls. */
    protected static void sinServidor() {
        // 18081: connections are refused, so calls fail quickly instead of timing out.
        System.setProperty("conexionapi.url", "http://127.0.0.1:" + (PORT + 1) + "/");
    }

    protected static void conServidor() {
        System.setProperty("conexionapi.url", "http://127.0.0.1:" + PORT + "/");
    }

    protected static void conRed() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Saves a token issued by the server and the terminals, as job 4 leaves them. */
    protected void conectado() throws Exception {
        // commit writes synchronously, so the preferences are in place before the requests below
        // run.
        prefs().edit().putString("tipo_conexion", "API").putString("id_cliente", "cliente-demo")
                .putString("secret_cliente", "secreto-demo").putString("terminal", "1 - Caja 1").commit();
        // The token is fetched from the running server and stored first; the terminals request
        // then uses the token returned by JSONToken.readAccessTocken, so the two lines must stay
        // in this order.
        ConfiguracionFragment.compruebaYcopia(new ConexionAPI().getTocken("cliente-demo", "secreto-demo"), Utilities.getPathByNumXml(1));
        ConfiguracionFragment.compruebaYcopia(new ConexionAPI().get(JSONToken.readAccessTocken(), "cloud/terminals"), Utilities.getPathByNumXml(2));
    }

    }
