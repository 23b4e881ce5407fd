/*
 * Robolectric tests of purchase orders against the CloudServer that CloudTest starts on PORT. The
 * helpers drive the user's path: a Home entry or drawer item opens the providers dialog, a filter
 * narrows it to one provider, and Aceptar loads that provider's template or its pending orders.
 * pedido and servido read the orders the server has stored, and enCola counts what DataBaseHelper
 * holds waiting to be sent. The tests cover a new order sent with the mail flag, orders and
 * conversions queued while offline and sent when the connection broadcast returns, the converted
 * delivered quantities, the error messages, and the confirmation on back.
 */
package com.example.glopstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.glopstock.bd.DataBaseHelper;
import com.example.glopstock.ui.listas.ItemFragment;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.CloudServer;

/** Jobs 6, 7, 8 and the API part of 11: purchase orders against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PedidosTest extends CloudTest {

    /** Taps a Home entry or a drawer item. */
    private void entrar(int entrada) {
        // nav_conf and nav_gallery are drawer items; any other id is looked up as a view on Home
        // and clicked.
        if (entrada == R.id.nav_conf || entrada == R.id.nav_gallery) {
            drawer(entrada);
        } else {
            click(activity.findViewById(entrada));
        }
    }

    /** Home entry or drawer item -> the providers dialog. */
    private Dialog proveedores(int entrada) {
        entrar(entrada);
        Dialog proveedores = latestDialog();
        assertTrue(proveedores.isShowing());
        return proveedores;
    }

    /** Home entry or drawer item -> providers dialog (filtered) -> the provider accepted. */
    private void elegirProveedor(int entrada, String filtro) {
        Dialog proveedores = proveedores(entrada);
        ((EditText) in(proveedores, R.id.etFiltroProv)).setText(filtro);
        ListView lista = in(proveedores, R.id.lvproveedores);
        // The filter must leave exactly one provider. performItemClick selects it before Aceptar.
        assertEquals(1, lista.getAdapter().getCount());
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        click(in(proveedores, R.id.btAceptar));
    }

    /** Home "Ver" -> provider -> the provider's pending orders -> the first one opened. */
    private void abrirPedido() throws Exception {
        conectado();
        launch();
        elegirProveedor(R.id.lnVer, "norte");
        ListView pedidos = activity.findViewById(R.id.lvListas);
        assertEquals(1, pedidos.getAdapter().getCount());
        // Order entries read "number - date - provider"; "norte" is expected to have only order 7
        // pending.
        assertEquals("7 - 2026-12-01 - Bebidas del Norte", pedidos.getAdapter().getItem(0));
        pedidos.performItemClick(pedidos.getAdapter().getView(0, null, pedidos), 0, 0);
        idle();
    }

    private JSONObject pedido(long num) {
        for (Object o : server.orders()) {
            // The server's JSON holds num_doc as a Number, so it is compared as a long. null comes
            // back when no order has that number, and callers then throw NullPointerException.
            if (((Number) ((JSONObject) o).get("num_doc")).longValue() == num) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static double servido(JSONObject pedido, int linea) {
        return ((Number) ((JSONObject) ((JSONArray) pedido.get("lines")).get(linea)).get("delivered")).doubleValue();
    }

    private static int enCola() {
        // Each call opens a new helper and counts the rows readAllData returns, the operations
        // still waiting to be sent.
        return new DataBaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).readAllData().getCount();
    }

    @Test
    public void newOrderFromTheProviderTemplateIsSent() throws Exception {
        // Besides the credentials, the API dialog is given terminal filter "caja" and cbEnvio is
        // ticked. The new order is expected to carry send_mail true.
        credentials("cliente-demo", "secreto-demo");
        Dialog api = latestDialog();
        ((EditText) in(api, R.id.etFiltroTerminal)).setText("caja");
        click(in(api, R.id.cbEnvio));
        click(in(api, R.id.btAceptar));
        drawer(R.id.nav_home);
        elegirProveedor(R.id.lnNuevo, "norte");
        assertEquals("Bebidas del Norte", ((TextView) activity.findViewById(R.id.tvTitulo)).getText().toString());
        assertEquals("Stock: 12.5", ((TextView) row(0, R.id.tvStock)).getText().toString());
        // Only rows 0 and 2 get quantities, so the counter reads 3 template articles and 2 added.
        teclear(row(0, R.id.etCantidadPedido), "6");
        teclear(row(2, R.id.etCantidadPedido), "12");
        assertEquals("Total artículos en plantilla 3 / añadidos al documento 2",
                ((TextView) activity.findViewById(R.id.tvCant)).getText().toString());
        // Only ACTION_DOWN of ENTER is sent; the assertion below checks which description row 1
        // shows afterwards.
        row(2, R.id.etCantidadPedido).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("Cerveza 33 cl", ((TextView) row(1, R.id.tvDescrip)).getText().toString());

        click(activity.findViewById(R.id.btGuardar));
        // The server starts with order 7, so the saved order is expected as number 8. It holds
        // only the two lines with quantities: product 101 with 6.0, then 12.0.
        JSONObject nuevo = pedido(8);
        assertEquals(true, nuevo.get("send_mail"));
        assertEquals(10L, nuevo.get("provider_id"));
        JSONArray lineas = (JSONArray) nuevo.get("lines");
        assertEquals(2, lineas.size());
        assertEquals(101L, ((JSONObject) lineas.get(0)).get("product_id"));
        assertEquals(6.0, ((JSONObject) lineas.get(0)).get("product_ud"));
        assertEquals(12.0, ((JSONObject) lineas.get(1)).get("product_ud"));
        // Saving an order returns to Home.
        assertEquals(R.id.linearLayout2, topScreen().getId());
    }

    @Test
    public void orderSentOfflineIsQueuedAndGoesWhenTheConnectionComesBack() throws Exception {
        conectado();
        launch();
        elegirProveedor(R.id.nav_conf, "carmen");
        teclear(row(0, R.id.etCantidadPedido), "5");
        // The network goes after typing but before saving. The order stays in the queue and the
        // server keeps its single order until conRed's broadcast sends it.
        sinRed();
        click(activity.findViewById(R.id.btGuardar));
        assertEquals(1, server.orders().size());
        assertEquals(1, enCola());

        conRed();
        assertEquals(2, server.orders().size());
        assertEquals("Frutas Carmen", pedido(8).get("provider_name"));
        assertEquals(0, enCola());
    }

    @Test
    public void receivedOrderLinesAreConvertedIntoADeliveryNote() throws Exception {
        abrirPedido();
        assertEquals("Pedido 7 - Bebidas del Norte", ((TextView) activity.findViewById(R.id.tvTitulo)).getText().toString());
        // Row 1 starts with its pending quantity, 3.0.
        assertEquals("3.0", ((TextView) row(1, R.id.etCantidadPedido)).getText().toString());

        click(activity.findViewById(R.id.cbSeleccionar));
        teclear(row(0, R.id.etCantidadPedido), "4");
        escribir(row(1, R.id.etCantidadPedido), "2");
        click(activity.findViewById(R.id.btGuardar));
        assertEquals(4.0, servido(pedido(7), 0), 0);
        assertEquals(3.0, servido(pedido(7), 1), 0);
        assertEquals(2.0, servido(pedido(7), 2), 0);
    }

    @Test
    public void ordersOfTheProviderPickedFromTheFilteredDrawerList() throws Exception {
        conectado();
        launch();
        elegirProveedor(R.id.nav_gallery, "carmen");
        // Picking the provider from the drawer stores its name in ItemFragment.distribuidor;
        // "carmen" has no pending orders.
        assertEquals("Frutas Carmen", ItemFragment.distribuidor);
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvListas)).getAdapter().getCount());
    }

    @Test
    public void conversionOfflineIsQueuedAndSentWhenTheConnectionComesBack() throws Exception {
        abrirPedido();
        click(row(1, R.id.cbItem));
        sinServidor();
        click(activity.findViewById(R.id.btGuardar));
        assertEquals("Error al convertir el pedido", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.itemFragment, topScreen().getId());
        sinRed();
        click(activity.findViewById(R.id.btGuardar));
        assertEquals(1.0, servido(pedido(7), 1), 0);
        assertEquals(1, enCola());

        conRed();
        assertEquals(1, enCola());
        conServidor();
        conRed();
        assertEquals(0.0, servido(pedido(7), 0), 0);
        assertEquals(4.0, servido(pedido(7), 1), 0);
        assertEquals(0, enCola());
    }

    @Test
    public void failedProviderDownloadsShowTheirMessageAndHomeStaysUsable() throws Exception {
        conectado();
        launch();
        sinRed();
        click(activity.findViewById(R.id.lnVer));
        // Without network, both Home entries show this alert instead of a dialog.
        String sinConexion = "Error en la conexión. Revise su conexión a internet.";
        assertEquals(sinConexion, alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(activity.findViewById(R.id.lnNuevo));
        assertEquals(sinConexion, alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        conRed();
        // Network up but nothing listening: each entry shows the no-providers toast and no
        // providers dialog is left showing.
        sinServidor();
        String sinProveedores = "Compruebe tener almenos un proveedor asignado al terminal sobre el que se está trabajando.";
        for (int entrada : new int[]{R.id.lnNuevo, R.id.nav_gallery}) {
            ShadowToast.reset();
            entrar(entrada);
            assertEquals(sinProveedores, ShadowToast.getTextOfLatestToast());
            assertFalse(latestDialog().isShowing());
        }

        conServidor();
        // The server is started again from data.json on the same port, and "Ver" is still expected
        // to give the no-providers toast.
        server.stop();
        server = new CloudServer("stubs/cloud/data.json").start(PORT);
        ShadowToast.reset();
        click(activity.findViewById(R.id.lnVer));
        assertEquals(sinProveedores, ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void providerOrOrdersThatCannotBeLoadedLeaveTheProvidersDialogOpen() throws Exception {
        conectado();
        launch();
        int[] entradas = {R.id.lnNuevo, R.id.nav_conf, R.id.lnVer, R.id.nav_gallery};
        for (int i = 0; i < entradas.length; i++) {
            ShadowToast.reset();
            Dialog proveedores = proveedores(entradas[i]);
            sinServidor();
            click(in(proveedores, R.id.btAceptar));
            // Entries 0 and 1 (lnNuevo, nav_conf) load a provider and entries 2 and 3 load its
            // orders. Either way the dialog stays open over Home.
            assertEquals(i < 2 ? "Error al cargar el proveedor" : "Error al cargar los pedidos", ShadowToast.getTextOfLatestToast());
            assertTrue(proveedores.isShowing());
            assertEquals(R.id.linearLayout2, topScreen().getId());
            ((EditText) in(proveedores, R.id.etFiltroProv)).setText("ninguno");
            click(in(proveedores, R.id.btAceptar));
            proveedores.dismiss();
            // The URL is put back so the next iteration's providers dialog can load.
            conServidor();
        }
    }

    @Test
    public void backFromAnOrderAsksSalirAndGoesToTheListsOrHome() throws Exception {
        abrirPedido();
        activity.onBackPressed();
        AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
        // Back from an order asks for confirmation. Accepting goes to the lists without finishing
        // the activity.
        assertEquals("¿Está seguro que desea salir? Perderá todos los datos introducidos", alertMessage());
        click(salir.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(R.id.listFragment, topScreen().getId());
        assertFalse(activity.isFinishing());

        drawer(R.id.nav_conf);
        Dialog proveedores = latestDialog();
        // Aceptar with no filter opens the order screen. There, back plus confirmation returns to
        // Home instead of the lists.
        click(in(proveedores, R.id.btAceptar));
        assertEquals(R.id.itemFragment, topScreen().getId());
        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(R.id.linearLayout2, topScreen().getId());
    }
}
