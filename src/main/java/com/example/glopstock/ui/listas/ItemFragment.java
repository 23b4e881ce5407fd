/*
 * Drives the document screen: onCreateView picks the mode from the "tipo_conexion" preference and
 * wires the buttons. The rest works on static lists that ListasFragment sets and ordenarLista
 * sorts. Local mode edits the Lista object held in ListasFragment.nombre_listas directly, adding
 * articles by camera scan and then saving or exporting them. API mode either sends the products
 * that have a quantity as a new order, or converts the selected order lines. Either way it posts
 * at once when online or queues in DataBaseHelper when offline, then returns to HomeFragment.
 * posi, pedidoConNumero and the lists must be set before the fragment is created, because
 * onCreateView reads them.
 */
package com.example.glopstock.ui.listas;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.glopstock.Main2Activity;
import com.example.glopstock.R;
import com.example.glopstock.Utilities;
import com.example.glopstock.bd.DataBaseHelper;
import com.example.glopstock.bd.NetworkChangeReciver;
import com.example.glopstock.json.JSONListas;
import com.example.glopstock.json.JSONPedidos;
import com.example.glopstock.json.JSONTerminales;
import com.example.glopstock.models.Lineas_Pedidos;
import com.example.glopstock.models.Parametros;
import com.example.glopstock.models.Pedido;
import com.example.glopstock.models.Producto;
import com.example.glopstock.models.Terminal;
import com.example.glopstock.ui.MyLinesRecyclerViewAdapter;
import com.example.glopstock.ui.MyProductRecyclerViewAdapter;
import com.example.glopstock.ui.configuracion.ConfiguracionFragment;
import com.example.glopstock.ui.home.HomeFragment;
import com.journeyapps.barcodescanner.BarcodeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One document. In "API" mode either a new purchase order (productos, the chosen provider's
 * template, sent with Enviar) or a received order (lineas_pedidos of pedidos[posi], whose selected
 * lines Convertir turns into a delivery note). In local mode the list nombre_listas[posi]: its
 * articles are added by barcode, counted, saved to listas.json and exported.
 */
public class ItemFragment extends Fragment {

    /**
     * Articles of the open local list. onCreateView points this at that Lista's own list, so scans
     * and counts land in what saveListas writes.
     */
    public static ArrayList<Producto> articulos = new ArrayList<>();
    /**
     * Index into ListasFragment.nombre_listas in local mode, or into ListasFragment.pedidos for a
     * received order. It is static, so each constructor call overwrites it for the whole class.
     */
    public static int posi;
    /**
     * Rows of a new order; in local mode this is the same list as articulos. ordenarLista sorts
     * it, and enviar sends its rows that have a quantity.
     */
    public static ArrayList<Producto> productos = new ArrayList<>();
    /**
     * Lines of the opened received order, set by ListasFragment before the fragment is created.
     */
    public static ArrayList<Lineas_Pedidos> lineas_pedidos = new ArrayList<>();
    public static int idProveedor;
    public static String distribuidor;
    /**
     * Set by ListasFragment when an order is opened and cleared by volverAInicio. It chooses
     * between the conversion view and the new-order view.
     */
    public static boolean pedidoConNumero = false;
    /**
     * True while the barcode scanner is open; back then relaunches the activity (see
     * Main2Activity.onBackPressed).
     */
    public static boolean camaraActiva = false;
    public static CheckBox cbSeleccionar;
    /**
     * Static so the static nested EnviaCorreo, which has no reference to the fragment, can show
     * its toast. It is set on every onCreateView.
     */
    public static Context ctx;
    public static int contAnadidos = 0;
    public static TextView tvCant;
    /**
     * Static so the static ordenarLista can refresh it. It stays null until the first
     * onCreateView, and ordenarLista checks for that.
     */
    private static RecyclerView recyclerView;
    private BarcodeView barcodeView;
    private SharedPreferences preferences;

    /**
     * Android recreates fragments through this constructor, so posi and the lists keep whatever
     * the static fields already hold.
     */
    public ItemFragment() {
    }

    public ItemFragment(int posi) {
        ItemFragment.posi = posi;
    }

    public ItemFragment(ArrayList<Producto> articulos, int posi) {
        ItemFragment.articulos = articulos;
        ItemFragment.posi = posi;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_item, container, false);
        ctx = getContext();
        preferences = ctx.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        tvCant = root.findViewById(R.id.tvCant);
        cbSeleccionar = root.findViewById(R.id.cbSeleccionar);
        barcodeView = root.findViewById(R.id.barcodeView);
        TextView tvTitulo = root.findViewById(R.id.tvTitulo);
        Button btEscanear = root.findViewById(R.id.btEscanear);
        Button btGuardar = root.findViewById(R.id.btGuardar);
        Button btExportar = root.findViewById(R.id.btExportar);
        recyclerView = root.findViewById(R.id.rvItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));

        // A missing preference counts as local mode; only the exact value "API" selects the order
        // views.
        if (!preferences.getString("tipo_conexion", "local").equals("API")) {
            // This is the same list object, not a copy, so the Save button's saveListas writes the
            // counts and scans made here.
            articulos = ListasFragment.nombre_listas.get(posi).getArticulos();
            // The product adapter counts and syncs through productos, so here it is the list itself.
            productos = articulos;
            tvTitulo.setText(ListasFragment.nombre_listas.get(posi).getNombre());
            cbSeleccionar.setVisibility(View.GONE);
            recyclerView.setAdapter(new MyProductRecyclerViewAdapter(articulos));
            btEscanear.setOnClickListener(v -> escanear());
            btGuardar.setOnClickListener(v -> {
                // Saves every list in nombre_listas, not only the open one.
                JSONListas.saveListas(ListasFragment.nombre_listas);
                Toast.makeText(ctx, "Guardado con éxito", Toast.LENGTH_LONG).show();
            });
            btExportar.setOnClickListener(v -> exportar());
            return root;
        }

        // Scanning and export exist only in local mode.
        btEscanear.setVisibility(View.GONE);
        btExportar.setVisibility(View.GONE);
        if (pedidoConNumero) {
            Pedido pedido = ListasFragment.pedidos.get(posi);
            tvTitulo.setText("Pedido " + pedido.getNumero() + " - " + pedido.getNombre_proveedor());
            recyclerView.setAdapter(new MyLinesRecyclerViewAdapter(lineas_pedidos));
            // Copies the box's new state to every line, then redraws the list.
            cbSeleccionar.setOnClickListener(v -> {
                for (Lineas_Pedidos linea : lineas_pedidos) {
                    linea.setSeleccionado(cbSeleccionar.isChecked());
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            });
            btGuardar.setText("Convertir");
            // pedido is captured when the view is built, so the conversion uses the order that was
            // at posi at that moment.
            btGuardar.setOnClickListener(v -> convertir(pedido));
        } else {
            tvTitulo.setText(distribuidor);
            cbSeleccionar.setVisibility(View.GONE);
            recyclerView.setAdapter(new MyProductRecyclerViewAdapter(productos));
            btGuardar.setText("Enviar");
            btGuardar.setOnClickListener(v -> enviar());
        }
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera whenever the fragment leaves the foreground; only escanear starts it
        // again.
        barcodeView.pause();
    }

    /**
     * Puts the lines with a quantity (or, for a received order, the selected lines) first, keeping
     * the order within each group, and refreshes the list when that changed the order. A refresh
     * takes the focus from the row being edited, and its focus listener calls this again.
     */
    public static void ordenarLista() {
        // Takes a snapshot of both lists, in one list, before sorting, so the equals check below
        // can tell whether any row moved.
        ArrayList<Object> antes = new ArrayList<>(productos);
        antes.addAll(lineas_pedidos);
        // The sort key is a Boolean and false sorts before true, so rows with a quantity above 0
        // come first. List.sort is stable, so quantities 0, 2, 0, 5 become 2, 5, 0, 0.
        productos.sort(Comparator.comparing(p -> p.getCantidadPedida() <= 0));
        // Same approach with the flag negated: selected lines get the key false and move to the
        // front.
        lineas_pedidos.sort(Comparator.comparing(l -> !l.isSeleccionado()));
        ArrayList<Object> despues = new ArrayList<>(productos);
        despues.addAll(lineas_pedidos);
        // ArrayList.equals compares element by element, so an unchanged order skips the refresh
        // and ends the focus loop.
        if (recyclerView != null && !despues.equals(antes)) {
            // Posted rather than called at once, so the refresh runs on a later pass of the main
            // thread instead of inside the event or layout that triggered the sort.
            recyclerView.post(() -> recyclerView.getAdapter().notifyDataSetChanged());
        }
    }

    /**
     * Opens the scanner inside this screen; a decoded code adds its article and closes it.
     */
    private void escanear() {
        // This flag is cleared only in the decode callback below.
        camaraActiva = true;
        barcodeView.setVisibility(View.VISIBLE);
        // decodeSingle registers a one-shot callback. The resume call after it starts the camera,
        // so the callback is already in place before any frame is decoded.
        barcodeView.decodeSingle(result -> {
            anadirArticulo(result.getText());
            barcodeView.pause();
            barcodeView.setVisibility(View.GONE);
            camaraActiva = false;
        });
        barcodeView.resume();
    }

    /**
     * A new code is added with quantity 1; a code already in the list counts one more.
     */
    private void anadirArticulo(String codigo) {
        Producto articulo = null;
        // There is no break, so if a code appears more than once, the last matching article is the
        // one counted.
        for (Producto a : articulos) {
            if (codigo.equals(a.getCodigoBarras())) {
                articulo = a;
            }
        }
        if (articulo == null) {
            articulo = new Producto();
            articulo.setCodigoBarras(codigo);
            // A scanned code has no known name, so the code itself is shown as the name.
            articulo.setNombre(codigo);
            articulo.setTipoEnvase("");
            articulo.setParametros(new Parametros());
            articulos.add(articulo);
        }
        // For example, a code already counted at 2 becomes 3.
        articulo.setCantidadPedida(articulo.getCantidadPedida() + 1);
        // Redraws without reordering, because ordenarLista is not called here.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Writes the articles to nombre + extension, one "barcode separator quantity" line each, and
     * mails the file when an address is set.
     */
    private void exportar() {
        // With no preferences set, the file is SDcardPathInventario + "inventario.txt" and the
        // fields are split by ";".
        String separador = preferences.getString("separador", ";");
        File fichero = new File(Utilities.SDcardPathInventario + preferences.getString("nombre", "inventario")
                + preferences.getString("extension", ".txt"));
        StringBuilder texto = new StringBuilder();
        for (Producto articulo : articulos) {
            double cantidad = articulo.getCantidadPedida();
            // Whole numbers drop their decimals: 3.0 is written as "3" and 2.5 as "2.5", so a line
            // reads "ABC;3".
            texto.append(articulo.getCodigoBarras()).append(separador)
                    .append(cantidad % 1 == 0 ? String.valueOf((long) cantidad) : String.valueOf(cantidad)).append("\n");
        }
        // If the file cannot be written, nothing is mailed.
        if (!ConfiguracionFragment.saveXMLinLocalSD(texto.toString(), fichero.getPath())) {
            Toast.makeText(ctx, "No se pudo exportar el documento", Toast.LENGTH_LONG).show();
            return;
        }
        String correo = preferences.getString("correo", "");
        // A blank or spaces-only address means no mail, only the toast with the path.
        if (correo.trim().isEmpty()) {
            Toast.makeText(ctx, "Exportado en " + fichero.getPath(), Toast.LENGTH_LONG).show();
        } else {
            // The mail goes out in the background, and EnviaCorreo.onPostExecute shows the result.
            new EnviaCorreo(correo.trim(), fichero).execute();
        }
    }

    private void enviar() {
        // Only products with a quantity above 0 become order lines; the rest stay out of the JSON.
        ArrayList<Producto> pedidos = new ArrayList<>();
        for (Producto producto : productos) {
            if (producto.getCantidadPedida() > 0) {
                pedidos.add(producto);
            }
        }
        String json = JSONPedidos.createJson(new Pedido(idTerminal(), idProveedor, pedidos), preferences.getBoolean("envio_correo", false));
        // Online, the order is posted now; offline, it is queued instead.
        if (hayConexion()) {
            try {
                // The same success rule NetworkChangeReciver applies to a queued order.
                if (!new ConfiguracionFragment.EnviaPedido(json).execute().get().contains("tipo")) {
                    // Thrown so a rejected reply ends in the same catch block and error toast as a
                    // failed request.
                    throw new IllegalStateException("Pedido rechazado");
                }
                Toast.makeText(ctx, "Pedido enviado", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ctx, "Error al enviar el pedido", Toast.LENGTH_LONG).show();
                // Returning here skips volverAInicio, so the screen and its quantities stay for
                // another try.
                return;
            }
        } else {
            // Queued as "post_documento"; the two nulls fill the slots that a conversion uses for
            // the order number and terminal.
            new DataBaseHelper(ctx).addRegister(json, "post_documento", null, null);
            Toast.makeText(ctx, "Sin conexión: el pedido se enviará al volver la conexión", Toast.LENGTH_LONG).show();
        }
        // Reached after a successful send or after queueing.
        volverAInicio();
    }

    private void convertir(Pedido pedido) {
        // The delivery note copies type, series and number from the order and takes only the
        // selected lines. With none selected, it is still sent with an empty line list.
        Pedido albaran = new Pedido();
        albaran.setId_tipo(pedido.getId_tipo());
        albaran.setId_serie(pedido.getId_serie());
        albaran.setNumero(pedido.getNumero());
        albaran.setLin_ped(new ArrayList<>());
        for (Lineas_Pedidos linea : lineas_pedidos) {
            if (linea.isSeleccionado()) {
                albaran.getLin_ped().add(linea);
            }
        }
        // ConvertirAlbaranBackground is started without arguments, so these static fields are set
        // just before it; the queue entry below uses the same three values.
        NetworkChangeReciver.json = JSONPedidos.createPedidoAlbaran(albaran);
        NetworkChangeReciver.ped = "" + pedido.getNumero();
        NetworkChangeReciver.terminal = "" + idTerminal();
        if (hayConexion()) {
            try {
                // The same success rule NetworkChangeReciver applies to a queued conversion.
                if (!new NetworkChangeReciver.ConvertirAlbaranBackground().execute().get().contains("tipo")) {
                    throw new IllegalStateException("Conversión rechazada");
                }
                Toast.makeText(ctx, "Pedido convertido en albarán", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ctx, "Error al convertir el pedido", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            new DataBaseHelper(ctx).addRegister(NetworkChangeReciver.json, "put_conversion", NetworkChangeReciver.ped, NetworkChangeReciver.terminal);
            Toast.makeText(ctx, "Sin conexión: el albarán se enviará al volver la conexión", Toast.LENGTH_LONG).show();
        }
        volverAInicio();
    }

    /**
     * Clears pedidoConNumero and gives productos a new empty list, so the next ItemFragment starts
     * as a new order. HomeFragment is added on top rather than replacing this fragment.
     */
    private void volverAInicio() {
        pedidoConNumero = false;
        productos = new ArrayList<>();
        Main2Activity.manager.beginTransaction().add(R.id.nav_host_fragment, new HomeFragment()).commit();
    }

    /**
     * The id of the saved "terminal", matched on Terminal.toString() as HomeFragment's tasks do;
     * 1 when none matches.
     */
    private int idTerminal() {
        // Reads the terminal file on each call. For example, a saved "2 - Barra" matches
        // Terminal(2, "Barra") and gives 2; if several terminals match, the last one wins.
        int idterminal = 1;
        for (Terminal terminal : JSONTerminales.readTerminales()) {
            if (terminal.toString().equals(preferences.getString("terminal", "")))
                idterminal = terminal.getId();
        }
        return idterminal;
    }

    private boolean hayConexion() {
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo networkInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Mails the exported file from Utilities.EMAIL through the SMTP server named by the system
     * properties "mail.smtp.host" and "mail.smtp.port" (default localhost:25).
     */
    static class EnviaCorreo extends AsyncTask<Void, Void, Boolean> {
        private final String correo;
        private final File fichero;

        EnviaCorreo(String correo, File fichero) {
            this.correo = correo;
            this.fichero = fichero;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Properties props = new Properties();
            // System properties, not the app's preferences, choose the mail server.
            props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
            props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
            // Authentication is required, and the Authenticator below supplies Utilities.EMAIL and
            // Utilities.PASSWORD when the server asks.
            props.put("mail.smtp.auth", "true");
            Session session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(Utilities.EMAIL, Utilities.PASSWORD);
                }
            });
            try {
                MimeMessage mensaje = new MimeMessage(session);
                mensaje.setFrom(new InternetAddress(Utilities.EMAIL));
                // InternetAddress.parse accepts a comma-separated list, so the address preference
                // may name several recipients.
                mensaje.setRecipients(Message.RecipientType.TO, InternetAddress.parse(correo));
                mensaje.setSubject("Inventario " + fichero.getName());
                MimeBodyPart texto = new MimeBodyPart();
                texto.setText("Se adjunta el documento de inventario " + fichero.getName() + ".");
                MimeBodyPart adjunto = new MimeBodyPart();
                adjunto.attachFile(fichero);
                // The body text comes first, then the file as an attachment.
                mensaje.setContent(new MimeMultipart(texto, adjunto));
                Transport.send(mensaje);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a missing file or a refused login, returns false and leads
                // to the error toast.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean enviado) {
            // Uses the static ctx, because this static class has no reference to the fragment.
            Toast.makeText(ctx, enviado ? "Documento exportado y enviado a " + correo : "Error al enviar el correo", Toast.LENGTH_LONG).show();
        }
    }
}
