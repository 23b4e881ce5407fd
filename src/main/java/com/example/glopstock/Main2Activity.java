/*
 * Hosts the navigation drawer and the fragments that create and browse stock documents. In "API"
 * connection mode, onCreate first checks the stored access token with ValidarToken, blocking until
 * it answers, and starts ObtenerToken if the token is not reported as authenticated. The two
 * drawer items nav_conf and nav_gallery each either ask for a document name locally or, in API
 * mode, download providers into a filterable dialog before opening ItemFragment or ListasFragment.
 * Results travel to those fragments through their public static fields, and onBackPressed picks
 * its action from the view ids of the fragments currently attached.
 */
package com.example.glopstock;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.example.glopstock.bd.NetworkChangeReciver;
import com.example.glopstock.json.JSONListas;
import com.example.glopstock.json.JSONPedidos;
import com.example.glopstock.json.JSONProveedores;
import com.example.glopstock.json.JSONToken;
import com.example.glopstock.models.Lista;
import com.example.glopstock.models.Proveedor;
import com.example.glopstock.ui.configuracion.ConfiguracionFragment;
import com.example.glopstock.ui.home.HomeFragment;
import com.example.glopstock.ui.listas.ItemFragment;
import com.example.glopstock.ui.listas.ListasFragment;
import com.glop.androidconnector.ConexionAPI;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several static fields are shared with the fragments and with static helpers such as resetMenu,
 * so they hold the values of the most recently created instance.
 */
public class Main2Activity extends AppCompatActivity {
    private AppBarConfiguration mAppBarConfiguration;
    /**
     * Assigned in onCreate; the drawer setup there uses a local variable of the same name, while
     * the nav_gallery handler reads this static one.
     */
    public static NavigationView navigationView;
    /**
     * Set to this activity in onCreate before any dialog or task uses it, because the progress and
     * provider dialogs are built with it from inside listeners.
     */
    private static Context ctx;
    /**
     * Reassigned both by onCreate and by resetMenu; the token tasks and onBackPressed read
     * whichever instance was stored last.
     */
    private static SharedPreferences preferences;
    /**
     * Full, unfiltered copy of the downloaded providers; the filter listener refills the adapter's
     * list from it on every keystroke.
     */
    public static ArrayList<Proveedor> proveedors;
    /**
     * Fragment manager used by the drawer listeners and onBackPressed to add fragments over
     * nav_host_fragment.
     */
    public static FragmentManager manager;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Read at the end of onBackPressed: true means commit fragment f, false means finish the
     * activity. It is not reset at the start of a press, so it keeps its last value unless a
     * matched fragment sets it.
     */
    boolean semaforo=false;
    /**
     * Reset to true on every back press; only the API-mode item screen sets it to false, which
     * makes onBackPressed show the exit confirmation instead of acting at once.
     */
    boolean cancelar=true;
    /**
     * Fragment chosen by onBackPressed to be committed when semaforo is true or when the exit
     * confirmation is accepted.
     */
    Fragment f=new Fragment();
    private NetworkChangeReciver reciver;

    /**
     * Shown by ObtenerToken when the token request fails or its response cannot be parsed as
     * JSON, so the user can correct the client id and secret.
     */
    private void mostrarAlertToken(){
        // Only an Accept button with no listener, so closing the alert leaves the user where they
        // were to edit the fields and retry.
        AlertDialog.Builder ordenes=new AlertDialog.Builder(this);
        ordenes.setMessage("Error en la conexión. Revise los campos introducidos e intentelo de nuevo.")
                .setPositiveButton("Aceptar",null);
        AlertDialog show = ordenes.create();
        show.show();

    }

    /**
     * Static so other screens can refresh the drawer of a given activity after preferences change.
     * Both keys default to true, so an item is hidden only when its preference was explicitly
     * stored as false. Unlike onCreate, this also makes hidden items visible again.
     */
    public static void resetMenu(Activity view) {
        NavigationView navigationView2 = view.findViewById(R.id.nav_view);
        // Replaces the shared static preferences with those of the passed activity.
        preferences = view.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("crear_docs", true)) {
        navigationView2.getMenu().findItem(R.id.nav_conf).setVisible(false);
        } else {
            navigationView2.getMenu().findItem(R.id.nav_conf).setVisible(true);
        }

        if (!preferences.getBoolean("ver_docs", true)) {
        navigationView2.getMenu().findItem(R.id.nav_gallery).setVisible(false);
        } else {
        navigationView2.getMenu().findItem(R.id.nav_gallery).setVisible(true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for connectivity broadcasts for the whole life of the activity; onDestroy
        // unregisters the same receiver object, so the field must not be replaced in between.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        reciver= new NetworkChangeReciver();
        this.registerReceiver(reciver, intentFilter);

        // If the layout cannot be inflated, the process exits at once, since every later
        // findViewById depends on it.
        try {
        setContentView(R.layout.activity_main2);
        }catch (Exception e){

        System.exit(0);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // ctx must be set before the drawer listeners run, because they build dialogs with it.
        ctx=this;
        navigationView= findViewById(R.id.nav_view);
        preferences = getApplicationContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);

        /*
        ****----------*****----------*****--------CHECKEAR TOKEN ************+-------------******-------------*********---------
         */
        if (preferences.getString("tipo_conexion", "local").equals("API")) {

        // Token checking happens only in API mode and only with an active connection; without one
        // the user sees an alert and the rest of the setup still runs.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
        // The token is only checked when the file for index 1 exists; it is the same path that
        // ObtenerToken's result is handed to.
        File t = new File(Utilities.getPathByNumXml(1));
        if (t.exists()) {
        try {
        // get() blocks the main thread until the request finishes. ValidarToken returns "" on any
        // failure, so a failed check also leads to a new token request.
        String respuesta = new ValidarToken().execute().get();
        if (!respuesta.contains("{\"message\":\"Authenticated\"}")) {
        // Not waited on: the drawer setup continues while the new token is fetched, and the result
        // is handled in ObtenerToken.onPostExecute.
        new ObtenerToken().execute();
        }
        } catch (ExecutionException e) {
        e.printStackTrace();
        } catch (InterruptedException e) {
        e.printStackTrace();
        }
        }
        } else {
        // Shown without stopping onCreate, so the drawer is still built without a connection.
        AlertDialog.Builder ordenes = new AlertDialog.Builder(this);
        ordenes.setMessage("Error en la conexión. Revise su conexión a internet.")
        .setPositiveButton("Aceptar", null);
        AlertDialog show = ordenes.create();
        show.show();
        }
        }


            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            NavigationView navigationView= findViewById(R.id.nav_view);

            // Only hides items here; resetMenu is the place that can show them again.
            if (!preferences.getBoolean("crear_docs", true)) {
                navigationView.getMenu().findItem(R.id.nav_conf).setVisible(false);
            }

            if (!preferences.getBoolean("ver_docs", true)) {
                navigationView.getMenu().findItem(R.id.nav_gallery).setVisible(false);
            }

            // These three destinations are treated as top level, so the toolbar shows the drawer
            // icon rather than an up arrow on them.
            mAppBarConfiguration = new AppBarConfiguration.Builder(
                    R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow)
                    .setDrawerLayout(drawer)
                    .build();
            // Stored before any listener is attached, since every drawer handler and onBackPressed
            // commits through this manager.
            manager=getSupportFragmentManager();
            NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
            NavigationUI.setupWithNavController(navigationView, navController);

            navigationView.setItemTextColor(getResources().getColorStateList(R.color.black));
            navigationView.setItemIconTintList(getResources().getColorStateList(R.color.black));

            // The request is made when either storage or camera permission is missing; request
            // code 2 is passed in both branches.
            if(ContextCompat.checkSelfPermission(getApplicationContext(),
                    WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED||
                    ContextCompat.checkSelfPermission(getApplicationContext(),
                            CAMERA)!=PackageManager.PERMISSION_GRANTED ){
                if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                        WRITE_EXTERNAL_STORAGE)){
                    ActivityCompat.requestPermissions(this,
                            new String[]{WRITE_EXTERNAL_STORAGE},2);
                }else{
                    ActivityCompat.requestPermissions(this,
                            new String[]{WRITE_EXTERNAL_STORAGE},2);
                }
            }

            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


            /*------------------------------MENU PARA EL FRAGMENT DE ITEMFRAGMENT--------------------------------------*/

            if (getIntent() != null){
                // An "Item" extra of 1 is set by onBackPressed when it restarts the activity after
                // the camera; the item screen is then rebuilt from ItemFragment's static articulos
                // and posi.
                if(getIntent().getIntExtra("Item",0)==1){
                    ItemFragment itemf =new ItemFragment(ItemFragment.articulos,ItemFragment.posi);
                    getSupportFragmentManager().beginTransaction().add(R.id.nav_host_fragment,itemf).commit();
                }
            }else{
                // Reached only when getIntent() returns null; a missing stored list yields an
                // empty list instead of null.
                if (JSONListas.readListasXML() == null) {
                    ListasFragment.nombre_listas = new ArrayList<>();
                }  else {
                    ListasFragment.nombre_listas = JSONListas.readListasXML();
                }
            }

            /*-----------OPCION DEL MENU CREAR DOCUMENTO-------------*/

            navigationView.getMenu().findItem(R.id.nav_conf).setOnMenuItemClickListener(item -> {
                //INICIALIZANDO LAS PREFERENCIAS

                SharedPreferences preferences = getApplicationContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);

                // Existing documents are read once per click; the new document is appended to this
                // list and its index becomes size - 1.
                ArrayList<Lista> listasnombre = JSONListas.readListasXML();
                AlertDialog.Builder layout = new AlertDialog.Builder(Main2Activity.this);
                layout.setTitle(getResources().getString(R.string.nombre_lista));

                final EditText input = new EditText(Main2Activity.this);
                // Specify the type of input expected
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // Suggested name is the document word plus the next number: with 3 stored lists
                // the field reads "<documento> 4".
                input.setText(getResources().getString(R.string.documento)+" " + (JSONListas.readListasXML().size() + 1));
                input.selectAll();
                input.setGravity(Gravity.CENTER);
                //para levantar el teclado virtual
                InputMethodManager mImeMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                String tipoConexion=preferences.getString("tipo_conexion", "local");
                // The keyboard is forced up only in local mode, where the name dialog is actually
                // shown.
                if(!tipoConexion.equals("API")) {
                    mImeMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                // In API mode the name dialog is never shown, so input keeps its default text and
                // that text becomes the new list name.
                layout.setView(input);
                layout.setCancelable(false);


                if (preferences.getString("tipo_conexion", "local").equals("API")) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        try {
                            // The progress dialog is kept in HomeFragment's static field so code
                            // outside this activity can reach it.
                            HomeFragment.progressBar = new ProgressDialog(ctx);
                            HomeFragment.progressBar.setMessage("Cargando proveedores...");
                            HomeFragment.progressBar.show();
                            // Blocks the main thread until the provider download ends.
                            // InterruptedException and ExecutionException are only logged, and
                            // execution still reaches readProveedores.
                            String respuesta = new HomeFragment.ObtenProveedores().execute().get();
                            // "" when the download failed: the task has told the user.
                            if (respuesta.isEmpty()) {
                                return true;
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Read after the download so the list reflects its result. proveedores
                        // backs the adapter and is filtered in place, while proveedors keeps every
                        // provider.
                        ArrayList<Proveedor> proveedores = JSONProveedores.readProveedores();
                        proveedors = new ArrayList<>();
                        proveedors.addAll(proveedores);

                        HomeFragment.dialog2 = new Dialog(this);
                        HomeFragment.dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        HomeFragment.dialog2.setCancelable(true);
                        HomeFragment.dialog2.setContentView(R.layout.layout_show_proveedores);

                        ListView lvProveedoresDialog = HomeFragment.dialog2.findViewById(R.id.lvproveedores);
                        final EditText etFiltrar = HomeFragment.dialog2.findViewById(R.id.etFiltroProv);
                        FloatingActionButton btAceptar = HomeFragment.dialog2.findViewById(R.id.btAceptar);

                        ArrayAdapter adapter2 = new ArrayAdapter(Main2Activity.this, R.layout.list_item, proveedores);
                        lvProveedoresDialog.setAdapter(adapter2);

                        // One-element arrays let the anonymous listeners below change the
                        // highlighted row and the selected position.
                        final View[] viewAnt = {null};
                        // Starts at 0, so pressing accept without tapping a row picks the first
                        // row shown.
                        final int[] seleccionado = {0};
                        lvProveedoresDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only one row stays highlighted: the previous one goes back to
                                // white before the tapped one turns teal.
                                if (viewAnt[0] != null) {
                                    viewAnt[0].setBackgroundColor(getResources().getColor(R.color.white));
                                }
                                view.setBackgroundColor(getResources().getColor(R.color.teal_300));
                                viewAnt[0] = view;
                                seleccionado[0] = position;
                            }
                        });

                        etFiltrar.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Filtering always starts again from the full copy, so deleting
                                // characters brings back providers hidden earlier. Matching is a
                                // case-insensitive substring test: with Alfa, Beta and Albar,
                                // typing "AL" leaves Alfa and Albar.
                                ArrayList<Proveedor> proveedores2 = new ArrayList<>();
                                proveedores.clear();
                                proveedores.addAll(proveedors);
                                if (!s.toString().isEmpty()) {
                                    for (int i = 0; i < proveedores.size(); i++) {
                                        if (proveedores.get(i).getNombre().toLowerCase().contains(etFiltrar.getText().toString().toLowerCase())) {
                                            proveedores2.add(proveedores.get(i));
                                        }
                                    }
                                    proveedores.clear();
                                    proveedores.addAll(proveedores2);
                                    adapter2.notifyDataSetChanged();
                                } else {
                                    // An empty filter restores every provider.
                                    proveedores.clear();
                                    proveedores.addAll(proveedors);
                                    adapter2.notifyDataSetChanged();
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
                                if (seleccionado[0] >= proveedores.size()) {
                                    return;
                                }
                                // The selected position indexes the current, possibly filtered
                                // list, so it refers to what the user sees now. These statics are
                                // read by ItemFragment.
                                ItemFragment.idProveedor = proveedores.get(seleccionado[0]).getId();
                                ItemFragment.distribuidor = proveedores.get(seleccionado[0]).getNombre();
                                try {
                                    // Blocking call; JSONProveedores.readProveedor on the next
                                    // lines depends on it having finished.
                                    new HomeFragment.ObtenProveedor().execute().get();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // null when the provider could not be loaded.
                                Proveedor proveedor = JSONProveedores.readProveedor();
                                if (proveedor == null) {
                                    Toast.makeText(ctx, "Error al cargar el proveedor", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The new document starts with the provider's order template as
                                // its products.
                                ItemFragment.productos = proveedor.getPlantillaPedidos();
                                // The list exists only in this in-memory list and in
                                // ListasFragment.nombre_listas when the item screen opens.
                                Lista listasnom = new Lista(input.getText().toString());
                                listasnombre.add(listasnom);


                                ListasFragment.nombre_listas = listasnombre;
                                mImeMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                // Index of the list just appended: with 2 earlier lists the new
                                // one is at 2.
                                ItemFragment itemFragment = new ItemFragment(listasnombre.size() - 1);
                                // The dialog is closed before the fragment is added so the item
                                // screen is not covered.
                                HomeFragment.dialog2.dismiss();
                                manager.beginTransaction().add(R.id.nav_host_fragment, itemFragment).commit();
                            }
                        });
                    } else {
                        // Without a connection nothing is downloaded and the drawer click ends
                        // here.
                        AlertDialog.Builder ordenes = new AlertDialog.Builder(Main2Activity.this);
                        ordenes.setMessage("Error en la conexión. Revise su conexión a internet.")
                                .setPositiveButton("Aceptar", null);
                        AlertDialog show = ordenes.create();
                        show.show();
                    }
                } else {
                    //DIALOG PARA PEDIR EL NOMBRE DEL DOCUMENTO
                    layout.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Names that are empty or only spaces are rejected with a toast and no
                            // list is created.
                            if (input.getText().toString().trim().length() != 0) {
                                Lista listasnom = new Lista(input.getText().toString());
                                listasnombre.add(listasnom);

                                // The menu and the drawer are closed before the item screen is
                                // added over the host.
                                navigationView.getMenu().close();
                                ListasFragment.nombre_listas = listasnombre;
                                mImeMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                drawer.closeDrawer(Gravity.LEFT);
                                // Same index rule as in API mode: the new list is the last
                                // element.
                                ItemFragment itemFragment = new ItemFragment(listasnombre.size() - 1);
                                manager.beginTransaction().add(R.id.nav_host_fragment, itemFragment).commit();

                            } else {
                                mImeMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.revisar_campos2), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    layout.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The keyboard was forced up when the dialog opened, so it has to be
                            // hidden explicitly on cancel.
                            mImeMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            dialog.cancel();
                        }
                    });
                    layout.show();
                }
                return true;
            });

            navigationView.getMenu().findItem(R.id.nav_gallery).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Name and list are prepared as in the create handler; in local mode neither
                    // is used, because the list screen opens directly.
                    ArrayList<Lista> listasnombre = JSONListas.readListasXML();
                    AlertDialog.Builder layout = new AlertDialog.Builder(ctx);
                    layout.setTitle(getResources().getString(R.string.nombre_lista));
                    final EditText input = new EditText(ctx);
                    // Specify the type of input expected
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setText(getResources().getString(R.string.documento)+" " + (JSONListas.readListasXML().size() + 1));
                    input.selectAll();
                    input.setGravity(Gravity.CENTER);
                    //para mostrar el teclado virtual
                    InputMethodManager mImeMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Reads the static preferences field rather than a fresh instance, unlike the
                    // create handler.
                    String tipoConexion= preferences.getString("tipo_conexion", "local");
                    if(!tipoConexion.equals("API")) {
                        mImeMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    layout.setCancelable(false);
                    layout.setView(input);

                    if (preferences.getString("tipo_conexion", "local").equals("API")) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            try {
                                HomeFragment.progressBar = new ProgressDialog(ctx);
                                HomeFragment.progressBar.setMessage("Cargando proveedores...");
                                HomeFragment.progressBar.show();
                                // Same blocking provider download as the create handler; an empty
                                // result ends the click with no dialog.
                                String respuesta = new HomeFragment.ObtenProveedores().execute().get();
                                if (respuesta.isEmpty()) {
                                    return true;
                                }
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Same full and filtered list pair as in the create handler, rebuilt
                            // on each click.
                            ArrayList<Proveedor> proveedores = JSONProveedores.readProveedores();
                            proveedors = new ArrayList<>();
                            proveedors.addAll(proveedores);

                            HomeFragment.dialog2 = new Dialog(ctx);
                            HomeFragment.dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            HomeFragment.dialog2.setCancelable(true);
                            HomeFragment.dialog2.setContentView(R.layout.layout_show_proveedores);

                            ListView lvProveedoresDialog = HomeFragment.dialog2.findViewById(R.id.lvproveedores);
                            final EditText etFiltrar = HomeFragment.dialog2.findViewById(R.id.etFiltroProv);
                            FloatingActionButton btAceptar = HomeFragment.dialog2.findViewById(R.id.btAceptar);

                            ArrayAdapter adapter2 = new ArrayAdapter(ctx, R.layout.list_item, proveedores);
                            lvProveedoresDialog.setAdapter(adapter2);

                            final View[] viewAnt = {null};
                            // Defaults to the first row, as in the create handler.
                            final int[] seleccionado = {0};
                            lvProveedoresDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (viewAnt[0] != null) {
                                        viewAnt[0].setBackgroundColor(getResources().getColor(R.color.white));
                                    }
                                    view.setBackgroundColor(getResources().getColor(R.color.teal_300));
                                    viewAnt[0] = view;
                                    seleccionado[0] = position;
                                }
                            });

                            etFiltrar.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    ArrayList<Proveedor> proveedores2 = new ArrayList<>();
                                    // Same case-insensitive substring filter over the full
                                    // provider copy.
                                    proveedores.clear();
                                    proveedores.addAll(proveedors);
                                    if (!s.toString().isEmpty()) {
                                        for (int i = 0; i < proveedores.size(); i++) {
                                            if (proveedores.get(i).getNombre().toLowerCase().contains(etFiltrar.getText().toString().toLowerCase())) {
                                                proveedores2.add(proveedores.get(i));
                                            }
                                        }
                                        proveedores.clear();
                                        proveedores.addAll(proveedores2);
                                        adapter2.notifyDataSetChanged();
                                    } else {
                                        proveedores.clear();
                                        proveedores.addAll(proveedors);
                                        adapter2.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });

                            btAceptar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The filter may leave no row at the remembered position;
                                    // accepting then does nothing.
                                    if (seleccionado[0] >= proveedores.size()) {
                                        return;
                                    }
                                    // The chosen provider is handed to ItemFragment through its
                                    // statics before the order headers are requested.
                                    ItemFragment.idProveedor = proveedores.get(seleccionado[0]).getId();
                                    ItemFragment.distribuidor = proveedores.get(seleccionado[0]).getNombre();
                                    try {
                                        // get() waits for the download to finish, so readPedido()
                                        // on the next line reads the new headers; "" when it failed.
                                        String respuesta = new HomeFragment.ObtenCabeceraPedidos().execute().get();
                                        if (respuesta.isEmpty()) {
                                            Toast.makeText(ctx, "Error al cargar los pedidos", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // Order headers for the chosen provider are handed to the list
                                    // screen through a static field.
                                    ListasFragment.pedidos = JSONPedidos.readPedido();
                                    // A new list named after input's default text is appended here
                                    // too, and the list screen is opened instead of the item
                                    // screen.
                                    Lista listasnom = new Lista(input.getText().toString());

                                    listasnombre.add(listasnom);
                                    ListasFragment.nombre_listas = listasnombre;
                                    mImeMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                    ListasFragment listasFragment= new ListasFragment();
                                    // The dialog is dismissed before the list screen is added on
                                    // top of the host.
                                    HomeFragment.dialog2.dismiss();
                                    manager.beginTransaction().add(R.id.nav_host_fragment, listasFragment).commit();
                                }
                            });
                        } else {
                            // Without a connection the list screen is not opened.
                            AlertDialog.Builder ordenes = new AlertDialog.Builder(ctx);
                            ordenes.setMessage("Error en la conexión. Revise su conexión a internet.")
                                    .setPositiveButton("Aceptar", null);
                            AlertDialog show = ordenes.create();
                            show.show();
                        }
                    } else {
                        // No name dialog here: the keyboard forced up above goes down again.
                        mImeMgr.hideSoftInputFromWindow(navigationView.getWindowToken(), 0);
                        // In local mode the list screen opens directly, with no provider or name
                        // step.
                        ListasFragment listasFragment= new ListasFragment();
                        manager.beginTransaction().add(R.id.nav_host_fragment, listasFragment).commit();
                    }
                    return true;
                }
            });

    }

    @Override
    public void onBackPressed() {
        // Every press starts from "act without asking"; only the API-mode item screen changes
        // this.
        cancelar=true;
        // After the camera, the activity restarts itself with "Item" = 1, so onCreate rebuilds the
        // item screen instead of going back one screen.
        if(ItemFragment.camaraActiva){
            ItemFragment.camaraActiva=false;
            finish();
            Intent i=new Intent(getApplicationContext(), Main2Activity.class);
            i.putExtra("Item",1);
            startActivity(i);
        }else {

            Fragment activeFragment;
            AlertDialog.Builder ordenes = new AlertDialog.Builder(this);
            // Every attached fragment is inspected and each match overwrites the flags, so the
            // last matching fragment decides the action.
            for (int i = 0; i < manager.getFragments().size(); i++) {
                activeFragment = manager.getFragments().get(i);

                if (R.id.itemFragment==activeFragment.getView().getId()) {
                    // In API mode, leaving the item screen drops the entered data, so a
                    // confirmation is prepared and shown after the loop.
                    if(preferences.getString("tipo_conexion", "local").equals("API")) {
                        ordenes = new AlertDialog.Builder(this);
                        ordenes.setTitle("Salir");
                        semaforo=true;
                        cancelar=false;
                        ordenes.setMessage("¿Está seguro que desea salir? Perderá todos los datos introducidos")
                                .setPositiveButton("Salir", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // A numbered order returns to the list screen, any other
                                        // to the home screen; the products are cleared in both
                                        // cases.
                                        if(ItemFragment.pedidoConNumero) {
                                            f=new ListasFragment();
                                            ItemFragment.pedidoConNumero = false;
                                            ItemFragment.productos.clear();
                                            manager.beginTransaction().add(R.id.nav_host_fragment, f);
                                            manager.beginTransaction().add(R.id.nav_host_fragment, f).commit();
                                        }else{
                                            f=new HomeFragment();
                                            ItemFragment.pedidoConNumero = false;
                                            ItemFragment.productos.clear();
                                            manager.beginTransaction().add(R.id.nav_host_fragment, f);
                                            manager.beginTransaction().add(R.id.nav_host_fragment, f).commit();
                                        }
                                    }
                                }).setNegativeButton("Cancelar", null);

                    }else {

                        // In local mode the item screen goes back to the list screen without
                        // asking.
                        f=new ListasFragment();
                        manager.beginTransaction().add(R.id.nav_host_fragment, f);
                        semaforo=true;
                        cancelar=true;
                    }
                }else if(R.id.listFragment==activeFragment.getView().getId()){
                    // From the list screen, back goes to the home screen.
                    f=new HomeFragment();
                    manager.beginTransaction().add(R.id.nav_host_fragment, f);
                    semaforo=true;
                    cancelar=true;
                }else if(R.id.linearLayout2==activeFragment.getView().getId()){
                    // linearLayout2 identifies the screen where back closes the activity.
                    semaforo=false;
                    cancelar=true;
                }
            }


            // cancelar false shows the confirmation; otherwise semaforo false finishes the
            // activity and semaforo true commits the chosen fragment f.
            if(cancelar){
                if(!semaforo) {
                    finish();
                }else{
                    manager.beginTransaction().add(R.id.nav_host_fragment, f).commit();
                }
            }else {

                // This dialog has content only when the API-mode item screen was matched, which is
                // the only case that sets cancelar to false.
                ordenes.show();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(reciver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main2, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled by the navigation controller first, using the top-level destinations from
        // onCreate.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Requests a new access token with the client id and secret stored in preferences. It is
     * started without waiting in onCreate, so its result is handled only in onPostExecute.
     */
    class ObtenerToken extends AsyncTask<Void, Void, String> {

        /**
         * exito becomes false when the request fails or the response is not valid JSON;
         * onPostExecute then shows the error alert instead of saving.
         */
        boolean exito=true;

        @Override
        protected String doInBackground(Void... voids) {
            ConexionAPI conexionAPI = new ConexionAPI();

            // Both values default to "", so missing credentials are still sent to the API.
            String id=preferences.getString("id_cliente" , "");
            String secreto=preferences.getString("secret_cliente" , "");

            String json=null;
            try {
                // An IOException leaves json null, which the JSON parse below turns into a
                // failure.
                json= conexionAPI.getTocken(id,secreto);

            } catch (IOException e) {
                e.printStackTrace();

            }
            JSONObject jsonObject= null;
            try {
                // json is null when the request failed.
                jsonObject = new JSONObject(json);

            }catch (JSONException | NullPointerException e){
                e.printStackTrace();
                // A null or unparsable response clears exito, so onPostExecute shows the alert
                // instead of storing anything.
                exito=false;
            }
            if(jsonObject==null){
                return null;
            }
            // The response is parsed and serialized again, so only well-formed JSON reaches
            // onPostExecute.
            return  jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String token) {


            // Runs on the main thread: a valid response goes to compruebaYcopia along with the
            // same file path that onCreate checks for.
            if(exito) {
                ConfiguracionFragment.compruebaYcopia(token, Utilities.getPathByNumXml(1));
            }
            else{
                mostrarAlertToken();
            }
            super.onPostExecute(token);
        }

    }

    /**
     * Sends the stored access token to the token-validity endpoint. onCreate waits for it with
     * get() and looks for the "Authenticated" message in the result.
     */
    class ValidarToken extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            ConexionAPI conexionAPI = new ConexionAPI();

            // The token is read from its stored file, which onCreate has already confirmed exists
            // before starting this task.
            String token=JSONToken.readAccessTocken();

            String json=null;
            try {
                json= conexionAPI.post(token,"a","auth/oauth/token/valid");

            } catch (IOException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject= null;
            try {
                jsonObject = new JSONObject(json);

            }catch (JSONException | NullPointerException e){
                e.printStackTrace();
            }
            if(jsonObject==null){
                // Any failure, either a network error or a response that is not JSON, yields "",
                // which the caller treats as an invalid token.
                return "";
            }
            return  jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String token) {

            // Adds nothing, because the result is used directly by the caller through get().
            super.onPostExecute(token);
        }

    }
}
