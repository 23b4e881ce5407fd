/*
 * Robolectric tests of documents kept only on the device. Each test gets its own GreenMail SMTP
 * server with the Utilities.EMAIL account, and the mail.smtp.host and mail.smtp.port properties
 * point the app at it. Helpers create a document from Home's "Nuevo" entry, hand the scanner a
 * decoded code, and read a list row as "description=quantity". The tests cover counting by
 * repeated scans, typed quantities, the saved lists, the exported file built from the separator,
 * name and extension preferences, the mail that carries it, the blank-name error, reopening a
 * saved document, and back navigation with the camera open.
 */
package com.example.glopstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.glopstock.json.JSONListas;
import com.example.glopstock.models.Lista;
import com.example.glopstock.ui.listas.ItemFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Jobs 9, 10 and the local part of 11: documents counted by barcode, saved, exported and mailed. */
@RunWith(RobolectricTestRunner.class)
public class LocalTest extends AppTest {

    private GreenMail smtp;

    @Before
    public void startMailServer() {
        // ServerSetupTest.SMTP listens on GreenMail's test port rather than 25, which is why
        // mail.smtp.port is set below.
        smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.start();
        smtp.setUser(Utilities.EMAIL, Utilities.EMAIL, Utilities.PASSWORD);
        // Set as system properties before any test sends, so the app's mail session connects to
        // this server.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", "" + ServerSetupTest.SMTP.getPort());
    }

    @After
    public void stopMailServer() {
        smtp.stop();
    }

    /** Home "Nuevo" -> the name dialog -> the new document's screen. */
    private void nuevoDocumento(String nombre) {
        launch();
        click(activity.findViewById(R.id.lnNuevo));
        // The name dialog's custom view is the EditText itself, which is why getView is cast
        // directly.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogo).getView()).setText(nombre);
        click(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Opens the scanner and hands it a decoded code, as its decoding thread does. */
    private void escanear(String codigo) {
        click(activity.findViewById(R.id.btEscanear));
        BarcodeView scanner = activity.findViewById(R.id.barcodeView);
        assertEquals(View.VISIBLE, scanner.getVisibility());
        assertTrue(ItemFragment.camaraActiva);
        // The private resultCallback field is read by reflection. A zxing_decode_succeeded message
        // carrying a BarcodeResult is what the decoding thread would post, so the app handles it
        // as a real scan. The raw bytes and result points are null.
        Handler.Callback decoder = ReflectionHelpers.getField(scanner, "resultCallback");
        decoder.handleMessage(Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(codigo, null, null, BarcodeFormat.EAN_13), null)));
        idle();
        // A successful scan must turn the camera off; escanear can then be called again and
        // reopens it.
        assertFalse(ItemFragment.camaraActiva);
    }

    private String fila(int posicion) {
        // For a row with code 8410001 counted twice this gives "8410001=2.0".
        return ((TextView) row(posicion, R.id.tvDescrip)).getText() + "=" + ((TextView) row(posicion, R.id.etCantidadPedido)).getText();
    }

    @Test
    public void newDocumentIsCountedByBarcodeSavedExportedAndMailed() throws Exception {
        // With ";" as separator, "recuento" as name and ".csv" as extension, the export is
        // expected at recuento.csv, one "code;quantity" line per row.
        prefs().edit().putString("separador", ";").putString("nombre", "recuento").putString("extension", ".csv")
                .putString("correo", "almacen@example.com").commit();
        nuevoDocumento("Almacén");
        escanear("8410001");
        escanear("8410002");
        escanear("8410001");
        // The repeated code adds to its row instead of adding a row: 8410001 stays at row 0 with
        // 2.0 and 8410002 is row 1.
        assertEquals("8410001=2.0", fila(0));
        // Row 1 is typed with key events and row 0 through the keyboard's commitText. Because both
        // select the text first, row 0 goes from 2.0 to 3.
        teclear(row(1, R.id.etCantidadPedido), "15");
        escribir(row(0, R.id.etCantidadPedido), "3");

        click(activity.findViewById(R.id.btGuardar));
        ArrayList<Lista> guardadas = JSONListas.readListasXML();
        assertEquals("Almacén", guardadas.get(0).getNombre());
        assertEquals(15.0, guardadas.get(0).getArticulos().get(1).getCantidadPedida(), 0);

        click(activity.findViewById(R.id.btExportar));
        File fichero = new File(Utilities.SDcardPathInventario + "recuento.csv");
        // Quantities are written without a decimal part, so 3.0 becomes "3".
        assertEquals("8410001;3\n8410002;15\n", new String(Files.readAllBytes(fichero.toPath()), "UTF-8"));
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage correo = smtp.getReceivedMessages()[0];
        assertEquals("almacen@example.com", correo.getAllRecipients()[0].toString());
        assertEquals(Utilities.EMAIL, correo.getFrom()[0].toString());
        String mensaje = GreenMailUtil.getWholeMessage(correo).replace("\r\n", "\n");
        // CRLF is normalised first; the attachment must be named recuento.csv and carry the same
        // two lines as the file.
        assertTrue(mensaje, mensaje.contains("filename=recuento.csv\n\n8410001;3\n8410002;15\n"));
    }

    @Test
    public void blankNameGivesItsErrorAndExportWithoutEmailOnlyWritesTheFile() throws Exception {
        // A name of spaces only is treated as empty. The app shows revisar_campos2 and stays on
        // Home (linearLayout2).
        nuevoDocumento("  ");
        assertEquals(activity.getString(R.string.revisar_campos2), alertMessage());
        assertEquals(R.id.linearLayout2, topScreen().getId());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        nuevoDocumento("Barra");
        escanear("123");
        click(activity.findViewById(R.id.btExportar));
        // With no name or extension preferences the file is inventario.txt, and with no "correo"
        // nothing is mailed. The sleep gives a sending thread time to deliver before the test
        // asserts that no mail arrived.
        assertEquals("123;1\n", new String(Files.readAllBytes(new File(Utilities.SDcardPathInventario + "inventario.txt").toPath()), "UTF-8"));
        Thread.sleep(500);
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    public void savedDocumentsAreListedOpenedAndCountedAgain() {
        nuevoDocumento("Cámara");
        escanear("777");
        click(activity.findViewById(R.id.btGuardar));

        // A second launch starts a new activity; the saved lists survive because the folder is
        // only emptied in cleanDevice before each test.
        launch();
        click(activity.findViewById(R.id.lnVer));
        ListView listas = activity.findViewById(R.id.lvListas);
        assertEquals("Cámara", listas.getAdapter().getItem(0));
        listas.performItemClick(listas.getAdapter().getView(0, null, listas), 0, 0);
        idle();
        assertEquals("777=1.0", fila(0));
        // The quantity field is focused and clicked before the next scan. The count for 777 is
        // then expected to stay at 1.0 while 778 becomes a second line.
        tocar(row(0, R.id.etCantidadPedido));
        escanear("778");
        click(activity.findViewById(R.id.btGuardar));
        assertEquals(2, JSONListas.readListasXML().get(0).getArticulos().size());
        assertEquals(1.0, JSONListas.readListasXML().get(0).getArticulos().get(0).getCantidadPedida(), 0);
    }

    @Test
    public void backGoesFromTheDocumentToTheListsToHomeAndTheCameraComesBackToTheDocument() {
        nuevoDocumento("Almacén");
        escanear("555");
        click(activity.findViewById(R.id.btEscanear));
        // Back with the camera open finishes the activity and starts it again with extra "Item" =
        // 1. The test builds the new activity from that intent and expects it to show the document
        // again.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent relanzar = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, relanzar.getIntExtra("Item", 0));
        activity = Robolectric.buildActivity(Main2Activity.class, relanzar).setup().get();
        idle();
        assertEquals(R.id.itemFragment, topScreen().getId());
        assertEquals("555=1.0", fila(0));

        // From the document, back goes to the saved lists (listFragment) and then to Home
        // (linearLayout2).
        activity.onBackPressed();
        idle();
        assertEquals(R.id.listFragment, topScreen().getId());
        activity.onBackPressed();
        idle();
        assertEquals(R.id.linearLayout2, topScreen().getId());
    }
}
