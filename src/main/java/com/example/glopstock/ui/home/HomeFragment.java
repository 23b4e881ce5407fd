/*
 * Runs the home screen's two entries: one opens the document lists and one starts a new document,
 * and each is hidden when its preference is off. In API mode both entries first download the
 * providers for the current terminal in ObtenProveedores, which stores them under slot 3, and then
 * show a provider dialog that can be filtered. The chosen provider drives a second download: order
 * headers through ObtenCabeceraPedidos (slot 5) for the lists screen, or the provider with its
 * templates through ObtenProveedor for a new item screen. In local mode nothing is downloaded. The
 * static fields are how the static task classes reach the fragment's context, preferences and
 * dialogs, so onCreateView must have run before any task starts.
 */
package com.example.glopstock.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.glopstock.Main2Activity;
import com.example.glopstock.R;
import com.example.glopstock.Utilities;
import com.example.glopstock.json.JSONListas;
import com.example.glopstock.json.JSONPedidos;
import com.example.glopstock.json.JSONProveedores;
import com.example.glopstock.json.JSONTerminales;
import com.example.glopstock.json.JSONToken;
import com.example.glopstock.models.Lista;
import com.example.glopstock.models.Proveedor;
import com.example.glopstock.models.Terminal;
import com.example.glopstock.ui.configuracion.ConfiguracionFragment;
import com.example.glopstock.ui.listas.ItemFragment;
import com.example.glopstock.ui.listas.ListasFragment;
import com.glop.androidconnector.ConexionAPI;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * The two tappable entries; setUI hides either of them by preference and listeners wires the
     * clicks.
     */
    private LinearLayout lnNuevo, lnVer;
    /**
     * Static so the static tasks can read the "terminal" entry on their background threads; the
     * click handlers read "tipo_conexion", where any value other than "API", including the "local"
     * default, takes the local path.
     */
    private static SharedPreferences preferences;
    /**
     * The provider dialog. A click handler builds it after the provider download returns, and
     * ObtenProveedores shows it. Its dismiss listener releases the apretado lock.
     */
    public static Dialog dialog2;
    /**
     * Created and shown by a click handler just before ObtenProveedores starts, and dismissed by
     * that task's delayed runnable; the other two tasks use their own dialogs.
     */
    public static ProgressDialog progressBar;
    /**
     * Guards against a second tap opening another dialog. It stays true until the provider dialog
     * is dismissed, or is cleared at once in local mode, without a network or when the providers
     * can't be downloaded.
     */
    public static boolean apretado = false;
    /**
     * Context used by the tasks for their progress dialogs and for the failure toast; set in
     * onCreateView, so it must be set before any task runs.
     */
    public static Context ctx;
    /**
     * Used by setUI to find the entries and by the local lists path to hide the keyboard.
     */
    private static View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (false), because the fragment manager adds the returned view to the
        // container itself.
        View raiz = inflater.inflate(R.layout.fragment_home,
                container, false);
        ctx = getContext();
        rootView = raiz;
        // Filled before setUI, which reads the "crear_docs" and "ver_docs" flags from it.
        preferences = getContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);

        setUI();

        return raiz;
    }

    private void setUI(){
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        lnNuevo = rootView.findViewById(R.id.lnNuevo);
        lnVer = rootView.findViewById(R.id.lnVer);

        // Both flags default to true, so an entry is shown until its preference is set to false.
        if (!preferences.getBoolean("crear_docs",true))
            lnNuevo.setVisibility(View.GONE);
        if (!preferences.getBoolean("ver_docs",true))
            lnVer.setVisibility(View.GONE);

        listeners();
    }

    private void listeners(){

        // Lists entry: in API mode it picks a provider and loads that provider's order headers
        // before opening ListasFragment; in local mode it opens ListasFragment at once.
        lnVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock is taken at once, so taps during the blocking download below are
                // ignored until one of the later branches clears it.
                if (!HomeFragment.apretado){
                    HomeFragment.apretado = true;
                    // The stored lists; a new Lista for the typed name is appended here and handed
                    // to ListasFragment.
                    ArrayList<Lista> nombre_listas = JSONListas.readListasXML();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getResources().getString(R.string.nombre_lista));

// Set up the input
                    final EditText input = new EditText(getContext());

                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Proposes a default name one past the stored count, for example the documento
                    // string followed by " 3" when two lists exist; selectAll lets typing replace
                    // it.
                    input.setText(getResources().getString(R.string.documento)+" "+(JSONListas.readListasXML().size()+1));
                    input.selectAll();
                    input.setGravity(Gravity.CENTER);

                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // Only the local path forces the keyboard up and releases the lock here,
                    // because no provider dialog will be dismissed to release it later.
                    if (!preferences.getString("tipo_conexion","local").equals("API")){
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        HomeFragment.apretado = false;
                    }
                    builder.setCancelable(false);
                    builder.setView(input);

                    // The comparison is exact, so only the value "API" selects the download path.
                    if(preferences.getString("tipo_conexion","local").equals("API")) {
                        ConnectivityManager connMgr = (ConnectivityManager)
                                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        // Needs an active network that reports itself connected; otherwise the
                        // else branch shows the error.
                        if (networkInfo != null && networkInfo.isConnected()) {

                            try {
                                progressBar = new ProgressDialog(ctx);
                                progressBar.setMessage("Cargando proveedores...");
                                progressBar.show();
                                // get() blocks this click handler until doInBackground returns.
                                // onPostExecute runs on the main thread only after the handler
                                // returns, so dialog2, built below, exists by the time the task's
                                // delayed runnable shows it.
                                String respuesta = new ObtenProveedores().execute().get();
                                // "" when the download failed: the task has told the user.
                                if (respuesta.isEmpty()) {
                                    HomeFragment.apretado = false;
                                    return;
                                }
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }else{
                            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());
                            dialogo1.setMessage("Error en la conexión. Revise su conexión a internet.");
                            dialogo1.setPositiveButton("Aceptar", null);
                            dialogo1.create().show();
                            // Returns without building the provider dialog; nothing is shown but
                            // the error, and both entries answer again.
                            HomeFragment.apretado = false;
                            return;
                        }

                        // Read after the download has written the providers to local storage. The
                        // full set is kept in Main2Activity.proveedors, and proveedors2 becomes
                        // the adapter's list, which the filter shrinks and refills in place.
                        ArrayList<Proveedor> proveedors2 = JSONProveedores.readProveedores();
                        Main2Activity.proveedors = new ArrayList<>();
                        Main2Activity.proveedors.addAll(proveedors2);

                        dialog2 = new Dialog(getContext());
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Cancelable, so back or an outside tap closes the dialog, and the dismiss
                        // listener then clears apretado.
                        dialog2.setCancelable(true);
                        dialog2.setContentView(R.layout.layout_show_proveedores);



                        ListView lvproveedores = dialog2.findViewById(R.id.lvproveedores);
                        EditText etFiltroProv = dialog2.findViewById(R.id.etFiltroProv);
                        FloatingActionButton btAceptar = dialog2.findViewById(R.id.btAceptar);

                        // The adapter is backed by proveedors2 itself, so the filter's in-place
                        // edits followed by notifyDataSetChanged are what update the rows; each
                        // row shows the Proveedor's toString.
                        final ArrayAdapter<Proveedor> adapter = new ArrayAdapter<Proveedor>(getContext(), R.layout.list_item, proveedors2);

                        lvproveedores.setAdapter(adapter);
                        // One-element arrays let the anonymous listeners update values captured
                        // from this method, which must be effectively final.
                        final View[] viewAnt = {null};
                        // Starts at 0, so accepting without a tap picks the first row currently
                        // shown.
                        final int[] seleccionado = {0};
                        lvproveedores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only one row is highlighted: the previously tapped view goes
                                // back to white before the new one turns teal.
                                if (viewAnt[0] != null){
                                    viewAnt[0].setBackgroundColor(getResources().getColor(R.color.white));
                                }
                                view.setBackgroundColor(getResources().getColor(R.color.teal_300));
                                viewAnt[0] = view;
                                seleccionado[0] = position;
                            }
                        });

                        etFiltroProv.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Each keystroke rebuilds the list from the full copy and keeps
                                // names that contain the text, ignoring case. For example, with
                                // Alfa, Beta and Gamma, typing "MA" leaves only Gamma, and
                                // clearing the field restores all three.
                                ArrayList<Proveedor> nuevosProv = new ArrayList<Proveedor>();
                                proveedors2.clear();
                                proveedors2.addAll(Main2Activity.proveedors);
                                if (!s.toString().isEmpty()) {
                                    for (int i = 0; i < proveedors2.size(); i++) {
                                        if (proveedors2.get(i).getNombre().toLowerCase().contains(etFiltroProv.getText().toString().toLowerCase())) {
                                            nuevosProv.add(proveedors2.get(i));
                                        }
                                    }
                                    proveedors2.clear();
                                    proveedors2.addAll(nuevosProv);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    proveedors2.clear();
                                    proveedors2.addAll(Main2Activity.proveedors);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        btAceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The filter may leave no row at the tapped position.
                                if (seleccionado[0] >= proveedors2.size()) {
                                    return;
                                }
                                // Must be set before ObtenCabeceraPedidos runs, because that task
                                // builds its request from ItemFragment.idProveedor.
                                ItemFragment.idProveedor = proveedors2.get(seleccionado[0]).getId();
                                ItemFragment.distribuidor = proveedors2.get(seleccionado[0]).getNombre();


                                try {
                                    // Blocks until the order headers are downloaded and stored
                                    // under slot 5, which JSONPedidos.readPedido reads next.
                                    String respuesta = new ObtenCabeceraPedidos().execute().get();
                                    // "" when the download failed.
                                    if (respuesta.isEmpty()) {
                                        Toast.makeText(getContext(), "Error al cargar los pedidos", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // Only reached when the header download returned data, or when
                                // get() threw, since the catches fall through.
                                ListasFragment.pedidos = JSONPedidos.readPedido();

                                Lista lista= new Lista(input.getText().toString());
                                nombre_listas.add(lista);
                                ListasFragment.nombre_listas = nombre_listas;

                                // The keyboard is hidden before the dialog goes away, and the
                                // lists screen is added over the host container rather than
                                // replacing it.
                                imm.hideSoftInputFromWindow(input.getWindowToken(),0);
                                Fragment Flistas = new ListasFragment();
                                dialog2.dismiss();
                                Main2Activity.manager.beginTransaction().add(R.id.nav_host_fragment, Flistas).commit();
                            }
                        });


                        // Whether the dialog closes through accept or by cancel, this is where the
                        // API path releases the lock.
                        dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                HomeFragment.apretado = false;
                            }
                        });


                    }
                    else {
                        // In local mode the name dialog is never shown; the list screen opens
                        // directly, and the keyboard forced up above goes down again.
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        Fragment Flistas = new ListasFragment();
                        Main2Activity.manager.beginTransaction().add(R.id.nav_host_fragment, Flistas).commit();

                    }
                }

            }
        });

        // New-document entry: in API mode it picks a provider, loads that provider with its order
        // templates and opens ItemFragment on a new list; in local mode it asks for a name first.
        lnNuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HomeFragment.apretado){
                    HomeFragment.apretado = true;
                    ArrayList<Lista> nombre_listas = JSONListas.readListasXML();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getResources().getString(R.string.nombre_lista));

// Set up the input
                    final EditText input = new EditText(getContext());


                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setText(getResources().getString(R.string.documento)+" "+(JSONListas.readListasXML().size()+1));
                    input.selectAll();
                    input.setGravity(Gravity.CENTER);

                    // As in the lists entry, the local path releases the lock at once because no
                    // provider dialog will be dismissed to release it.
                    if (!preferences.getString("tipo_conexion","local").equals("API")){
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        HomeFragment.apretado = false;
                    }
                    builder.setCancelable(false);
                    builder.setView(input);

// Set up the buttons
                    if(preferences.getString("tipo_conexion","local").equals("API")) {
                        ConnectivityManager connMgr = (ConnectivityManager)
                                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {

                            try {
                                progressBar = new ProgressDialog(ctx);
                                progressBar.setMessage("Cargando proveedores...");
                                progressBar.show();
                                // Same blocking download as in the lists entry; the runnable in
                                // onPostExecute shows the dialog2 built below.
                                String respuesta = new ObtenProveedores().execute().get();
                                // "" when the download failed: the task has told the user.
                                if (respuesta.isEmpty()) {
                                    HomeFragment.apretado = false;
                                    return;
                                }
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }else{
                            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());
                            dialogo1.setMessage("Error en la conexión. Revise su conexión a internet.");
                            dialogo1.setPositiveButton("Aceptar", null);
                            dialogo1.create().show();
                            // With no network the flow stops here, after releasing the lock.
                            HomeFragment.apretado = false;
                            return;
                        }

                        // The full set is kept in Main2Activity.proveedors, and proveedors2 is the
                        // adapter's filtered view of it.
                        ArrayList<Proveedor> proveedors2 = JSONProveedores.readProveedores();
                        Main2Activity.proveedors = new ArrayList<>();
                        Main2Activity.proveedors.addAll(proveedors2);

                        dialog2 = new Dialog(getContext());
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog2.setCancelable(true);
                        dialog2.setContentView(R.layout.layout_show_proveedores);



                        ListView lvproveedores = dialog2.findViewById(R.id.lvproveedores);
                        EditText etFiltroProv = dialog2.findViewById(R.id.etFiltroProv);
                        FloatingActionButton btAceptar = dialog2.findViewById(R.id.btAceptar);

                        final ArrayAdapter<Proveedor> adapter = new ArrayAdapter<Proveedor>(getContext(), R.layout.list_item, proveedors2);

                        lvproveedores.setAdapter(adapter);
                        final View[] viewAnt = {null};
                        // Starts at 0, so accepting without a tap takes the first row shown.
                        final int[] seleccionado = {0};
                        lvproveedores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                               if (viewAnt[0] != null){
                                   viewAnt[0].setBackgroundColor(getResources().getColor(R.color.white));
                               }
                               view.setBackgroundColor(getResources().getColor(R.color.teal_300));
                               viewAnt[0] = view;
                               seleccionado[0] = position;
                            }
                        });

                        etFiltroProv.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // The same case-insensitive substring filter as in the lists
                                // entry, rebuilt from the full copy on every change.
                                ArrayList<Proveedor> nuevosProv = new ArrayList<Proveedor>();
                                proveedors2.clear();
                                proveedors2.addAll(Main2Activity.proveedors);
                                if (!s.toString().isEmpty()) {
                                    for (int i = 0; i < proveedors2.size(); i++) {
                                        if (proveedors2.get(i).getNombre().toLowerCase().contains(etFiltroProv.getText().toString().toLowerCase())) {
                                            nuevosProv.add(proveedors2.get(i));
                                        }
                                    }
                                    proveedors2.clear();
                                    proveedors2.addAll(nuevosProv);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    proveedors2.clear();
                                    proveedors2.addAll(Main2Activity.proveedors);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        btAceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The last tapped position can be past the end once the filter has
                                // shortened the list; accepting then does nothing.
                                if (seleccionado[0] >= proveedors2.size()) {
                                    return;
                                }
                                // Set before ObtenProveedor runs, because its request path is
                                // built from ItemFragment.idProveedor.
                                ItemFragment.idProveedor = proveedors2.get(seleccionado[0]).getId();
                                ItemFragment.distribuidor = proveedors2.get(seleccionado[0]).getNombre();


                                try {
                                    // The returned string is ignored; success is judged by reading
                                    // back the stored provider below.
                                    new ObtenProveedor().execute().get();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // Read after ObtenProveedor has stored the provider with templates
                                // under slot 3; null when it could not.
                                Proveedor proveedor = JSONProveedores.readProveedor();
                                if (proveedor == null) {
                                    Toast.makeText(getContext(), "Error al cargar el proveedor", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The new document starts from the provider's order templates.
                                ItemFragment.productos = proveedor.getPlantillaPedidos();

                                Lista lista= new Lista(input.getText().toString());
                                nombre_listas.add(lista);
                                ListasFragment.nombre_listas = nombre_listas;

                                imm.hideSoftInputFromWindow(input.getWindowToken(),0);
                                // The index of the list just appended. For example, with three
                                // stored lists the new one sits at index 3.
                                Fragment Fitem = new ItemFragment(nombre_listas.size()-1);
                                dialog2.dismiss();
                                Main2Activity.manager.beginTransaction().add(R.id.nav_host_fragment, Fitem).commit();

                            }
                        });


                        dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                               HomeFragment.apretado = false;
                            }
                        });


                    }
                    else {
                        // Local mode: the name dialog itself creates the document, with no
                        // provider step.
                        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A name made only of spaces trims to length 0, so "   " is
                                // refused with the error message instead of creating a list.
                                if (input.getText().toString().trim().length()!=0){

                                    Lista lista= new Lista(input.getText().toString());
                                    nombre_listas.add(lista);
                                    ListasFragment.nombre_listas=nombre_listas;

                                    imm.hideSoftInputFromWindow(input.getWindowToken(),0);
                                    // Opens the item screen on the list just appended, at index
                                    // size minus one.
                                    Fragment Fitem = new ItemFragment(nombre_listas.size()-1);
                                    Main2Activity.manager.beginTransaction().add(R.id.nav_host_fragment, Fitem).commit();

                                }else{
                                    imm.hideSoftInputFromWindow(input.getWindowToken(),0);
                                    AlertDialog.Builder mensaje =new AlertDialog.Builder(getContext());
                                    mensaje.setTitle("Error");
                                    mensaje.setMessage(getResources().getString(R.string.revisar_campos2)).setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    mensaje.show();

                                }
                            }
                        });
                        // Cancel closes the name dialog without creating anything, and hides the
                        // keyboard forced up earlier.
                        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                imm.hideSoftInputFromWindow(input.getWindowToken(),0);
                                dialog.cancel();
                            }
                        });

                        // Non-cancelable, so only the two buttons close it.
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Downloads the providers assigned to the current terminal and stores them under slot 3; it
     * returns their JSON, or "" after posting a toast on failure. It relies on the static
     * progressBar and dialog2 set by the click handler.
     */
    public static class ObtenProveedores extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the main thread, so this Handler posts to the main looper. The
            // provider dialog appears 2000 ms after the download ends, unless it failed ("").
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Dismisses the shared dialog that the click handler showed before execute.
                    progressBar.dismiss();
                    if (!result.isEmpty()) {
                        dialog2.show();
                    }
                }
            }, 2000);

            super.onPostExecute(result);

        }

        @Override
        protected String doInBackground(Void... arg0) {

            // Runs on a background thread; the token, terminals and preference are read here
            // rather than passed in.
            ConexionAPI c = new ConexionAPI();
            JSONArray obj_json = null;
            String response = null;
            String token = JSONToken.readAccessTocken();

            ArrayList<Terminal> terminales = JSONTerminales.readTerminales();
            String terminal = preferences.getString("terminal","");
            // Falls back to terminal id 1 when no stored terminal matches the saved name.
            int idterminal = 1;

            // The last terminal whose toString equals the saved name wins. For example, with A (id
            // 4) and B (id 7), a saved "B" gives 7, and a saved "C" keeps 1.
            for(int i =0; i<terminales.size();i++){
                if(terminales.get(i).toString().equals(terminal))
                    idterminal = terminales.get(i).getId();
            }

            try {
                // An IOException leaves response null, and so obj_json, which leads to the toast
                // branch below.
                response = c.get(token,"cloud/providers?terminal="+idterminal);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // A failed request or a reply that isn't a JSON array leaves obj_json null, and
                // that leads to the toast branch.
                obj_json = new JSONArray(response);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (obj_json != null){
                // Written before returning, so readProveedores in the click handler, which runs
                // after get() returns, sees the new data.
                ConfiguracionFragment.compruebaYcopia(obj_json.toString(),Utilities.getPathByNumXml(3));
                return obj_json.toString();
            }else {
                // Toasts can only be shown from the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx,"Compruebe tener almenos un proveedor asignado al terminal sobre el que se está trabajando.",Toast.LENGTH_LONG).show();
                    }
                });
                // The empty string is the failure signal that both click handlers and
                // onPostExecute test with isEmpty.
                return "";
            }
        }
    }//Proveedores

    /**
     * Downloads the chosen provider with its order templates for the current terminal and stores
     * it under slot 3, showing its own progress dialog while it runs.
     */
    public static class ObtenProveedor extends AsyncTask<Void, Void, String> {

        /**
         * This field hides the static progressBar, so this task's dialog is separate from the one
         * ObtenProveedores dismisses.
         */
        ProgressDialog progressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the calling thread before doInBackground, so the dialog is up
            // before the click handler blocks in get().
            progressBar = new ProgressDialog(ctx);
            progressBar.setMessage("Cargando proveedor...");
            progressBar.show();
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.dismiss();
            super.onPostExecute(result);

        }

        @Override
        protected String doInBackground(Void... arg0) {

            ConexionAPI c = new ConexionAPI();
            JSONObject obj_json = null;
            String response = null;
            String token = JSONToken.readAccessTocken();

            try {


                ArrayList<Terminal> terminales = JSONTerminales.readTerminales();
                String terminal = preferences.getString("terminal","");
                // Same terminal lookup as in ObtenProveedores, with 1 as the fallback id.
                int idterminal = 1;

                for(int i =0; i<terminales.size();i++){
                    if(terminales.get(i).toString().equals(terminal))
                        idterminal = terminales.get(i).getId();
                }

                // templates=1 asks for the provider's order templates, which the click handler
                // reads through getPlantillaPedidos.
                response = c.get(token,"cloud/providers/"+ItemFragment.idProveedor+"?templates=1&terminal="+idterminal);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // A null response from a failed request is caught here as a NullPointerException,
                // as is a reply that isn't a JSON object.
                obj_json = new JSONObject(response);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            // Nothing is stored when the request failed or its reply is not an object.
            if (obj_json == null) {
                return "";
            }

            // This overwrites the slot 3 provider list with the single provider, which is what
            // JSONProveedores.readProveedor reads afterwards.
            ConfiguracionFragment.compruebaYcopia(obj_json.toString(),Utilities.getPathByNumXml(3));

            return obj_json.toString();
        }
    }

    /**
     * Downloads the purchase documents for the current terminal and the chosen provider, stores
     * them under slot 5 and returns their JSON, or "" on failure.
     */
    public static class ObtenCabeceraPedidos extends AsyncTask<Void, Void, String> {

        ProgressDialog progressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new ProgressDialog(ctx);
            progressBar.setMessage("Cargando pedidos...");
            progressBar.show();
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.dismiss();
            super.onPostExecute(result);

        }

        @Override
        protected String doInBackground(Void... arg0) {

            ConexionAPI c = new ConexionAPI();
            JSONArray obj_json = null;
            String response = null;
            String token = JSONToken.readAccessTocken();

            try {

                ArrayList<Terminal> terminales = JSONTerminales.readTerminales();
                String terminal = preferences.getString("terminal","");
                int idterminal = 1;

                for(int i =0; i<terminales.size();i++){
                    if(terminales.get(i).toString().equals(terminal))
                        idterminal = terminales.get(i).getId();
                }

                // The provider comes from ItemFragment.idProveedor, which the click handler sets
                // just before execute.
                response = c.get(token,"cloud/documents/purchase?terminal="+idterminal+"&proveedor="+ItemFragment.idProveedor);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Both a null response and a reply that isn't a JSON array leave obj_json null.
                obj_json = new JSONArray(response);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            // Nothing is stored when the request failed or its reply is not an array.
            if (obj_json == null) {
                return "";
            }

            // Stored before returning, so JSONPedidos.readPedido, called after get(), reads these
            // headers.
            ConfiguracionFragment.compruebaYcopia(obj_json.toString(),Utilities.getPathByNumXml(5));

            return obj_json.toString();
        }
    }
}
