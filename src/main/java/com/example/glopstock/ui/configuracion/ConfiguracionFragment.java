/*
 * Settings screen that loads export options (separator, file name, extension, e-mail) and the
 * connection type from the "shared_prefs" SharedPreferences into its views, and writes them back
 * when the user saves. Choosing the API connection hides the local export block and asks for the
 * distributor passphrase. It then opens a full-screen dialog where the client id and secret are
 * stored, a token is fetched and written to Utilities.getPathByNumXml(1), and the terminal list is
 * fetched and written to getPathByNumXml(2). The static AsyncTask classes share the static
 * preferences, token and ctx fields, so onCreateView must have run before ObtenerToken executes or
 * mostrarAlertToken is shown. compruebaYcopia and saveXMLinLocalSD are the file writers that the
 * tasks and the dialogs share.
 */
package com.example.glopstock.ui.configuracion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.glopstock.Main2Activity;
import com.example.glopstock.R;
import com.example.glopstock.Utilities;
import com.example.glopstock.json.JSONTerminales;
import com.example.glopstock.json.JSONToken;
import com.example.glopstock.models.Terminal;
import com.glop.androidconnector.ConexionAPI;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps the view references it binds in setUI, so every dialog handler below reaches
 * the same widgets through these fields instead of looking them up again.
 */
public class ConfiguracionFragment extends Fragment {

    private View rootView;
    private EditText etSeparador, etNombreFichero, etCorreo;
    private RadioButton rbCsv, rbTxt;
    private FloatingActionButton btGuardar;
    private Button btConexionAPI;
    private InputMethodManager imm;
    /**
     * Static so that ObtenerToken, a static nested class, can read id_cliente and secret_cliente.
     * It is reassigned on every onCreateView.
     */
    private static SharedPreferences preferences;
    /**
     * ObtenerToken sets it from access_token. ObtenTerminales and EnviaPedido overwrite it from
     * JSONToken.readAccessTocken before each request, so the file, not this field, is what those
     * two requests use.
     */
    static String token = "";
    /**
     * mostrarDialogPassDistribuidor compares the typed text with this value using String.equals,
     * so the match is exact and case-sensitive.
     */
    private static final String pass = "DISTRIBUTOR_PASSWORD";
    /**
     * Static so that the static mostrarAlertToken can build its AlertDialog from a task callback.
     * It holds the context of the most recent onCreateView.
     */
    private static Context ctx;
    /**
     * terminales is the full list read from the terminals file. terminalesAux is the list that
     * backs the spinner adapter, so the filter must change it in place for the adapter to see the
     * change.
     */
    ArrayList<Terminal> terminales, terminalesAux;

    /**
     * Makes only the first tap on the e-mail input select all its text. mostrarAlert resets it to
     * true each time the dialog opens.
     */
    private boolean semaf = true;


    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_slideshow, container, false);
        // Must come before setUI, which reads preferences to fill the fields.
        preferences = getContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        ctx = getContext();
        rootView = root;
        setUI();


        return root;
    }

    /**
     * Binds the views, fills them from preferences with defaults, collapses the local export block
     * when the connection type is "API", and then attaches the listeners.
     */
    private void setUI() {

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        etSeparador = rootView.findViewById(R.id.etSeparador);
        etNombreFichero = rootView.findViewById(R.id.etNombreFichero);
        etCorreo = rootView.findViewById(R.id.etCorreo);
        rbCsv = rootView.findViewById(R.id.rbCsv);
        rbTxt = rootView.findViewById(R.id.rbTxt);
        btGuardar = rootView.findViewById(R.id.fbGuardar);
        btConexionAPI = rootView.findViewById(R.id.btConfigNube);

        // Defaults when nothing is stored: separator ";", file name "inventario", an empty e-mail,
        // and extension ".txt".
        etSeparador.setText(preferences.getString("separador", ";"));
        etNombreFichero.setText(preferences.getString("nombre", "inventario"));
        etCorreo.setText(preferences.getString("correo", ""));
        // Any stored extension other than ".txt" checks the CSV button. For example, ".csv" gives
        // rbCsv checked and rbTxt unchecked.
        if (preferences.getString("extension", ".txt").equals(".txt")) {
            rbTxt.setChecked(true);
            rbCsv.setChecked(false);
        } else {
            rbTxt.setChecked(false);
            rbCsv.setChecked(true);
        }

        // This check is case-sensitive while mostrarDialogConexion uses equalsIgnoreCase("local").
        // They agree because the only values ever written are exactly "API" and "local".
        if(preferences.getString("tipo_conexion", "local").equals("API")) {
            rootView.findViewById(R.id.lnBloque1).setVisibility(View.GONE);
            rootView.findViewById(R.id.textView8).setVisibility(View.GONE);
            rootView.findViewById(R.id.textView5).setVisibility(View.GONE);
            rootView.findViewById(R.id.ln1).setVisibility(View.GONE);
            rootView.findViewById(R.id.ln2).setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the bottom gap is 700 px whatever the screen density.
            // The same hide-and-margin block is repeated in mostrarDialogConexion, and the two
            // must change together.
            params.setMargins(0, 0, 0, 700);
            btConexionAPI.setLayoutParams(params);
            etCorreo.setVisibility(View.GONE);
        }

        listeners();
    }

    private void listeners() {

        // A focusable EditText usually does not report a click on the tap that gives it focus. The
        // focus listener below covers that first tap, and this listener covers later taps while
        // the field already has focus.
        etCorreo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarAlert();
            }
        });

        etCorreo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    mostrarAlert();
                }
            }
        });

        btGuardar.setOnClickListener(v -> {
            SharedPreferences.Editor editor = preferences.edit();
            // The file name must be non-blank and the trimmed separator must be exactly one
            // character: ";" passes, while "" and ";;" fail. What is stored is the untrimmed text,
            // so " ; " passes and is saved with its spaces.
            if (!etNombreFichero.getText().toString().trim().isEmpty() && !etSeparador.getText().toString().trim().isEmpty() && etSeparador.getText().toString().trim().length() <= 1) {
                // A blank e-mail is accepted without validation and saved as typed. A non-blank
                // one must pass validarEmail first.
                if (etCorreo.getText().toString().trim().length() == 0) {
                    editor.putString("separador", etSeparador.getText().toString());
                    editor.putString("nombre", etNombreFichero.getText().toString());
                    // The extension is derived only from rbTxt: unchecked gives ".csv", checked
                    // gives ".txt".
                    editor.putString("extension", (!rbTxt.isChecked()) ? ".csv" : ".txt");
                    editor.putString("correo", etCorreo.getText().toString());
                    // commit writes synchronously, so the values are on disk before the toast
                    // appears.
                    editor.commit();
                    Toast.makeText(getContext(), "Guardado con éxito", Toast.LENGTH_LONG).show();
                } else if (!validarEmail(etCorreo.getText().toString().trim())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Error");
                    builder.setMessage(getResources().getString(R.string.revisar_correo))
                            .setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                } else {
                    editor.putString("separador", etSeparador.getText().toString());
                    editor.putString("nombre", etNombreFichero.getText().toString());
                    editor.putString("extension", (!rbTxt.isChecked()) ? ".csv" : ".txt");
                    editor.putString("correo", etCorreo.getText().toString());
                    editor.commit();
                    Toast.makeText(getContext(), "Guardado con éxito", Toast.LENGTH_LONG).show();
                }
            } else {
                // Reached when the name is blank or the separator is blank or longer than one
                // character. Nothing is saved.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Error");
                builder.setMessage(getResources().getString(R.string.revisar_campos))
                        .setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });

        btConexionAPI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mostrarDialogConexion();
            }
        });
    }

    /**
     * Shows the local/API radio dialog preset from tipo_conexion. Accepting API saves it, hides
     * the local block and opens the passphrase dialog. Accepting local saves it and restores the
     * block.
     */
    private void mostrarDialogConexion() {
        Dialog dialog = new Dialog(getActivity());
        JSONTerminales.readTerminales();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.tipo_conexion);

        RadioButton rbLocal = dialog.findViewById(R.id.rbLocal);
        RadioButton rbAPI = dialog.findViewById(R.id.rbAPI);
        rbAPI.setTextColor(getResources().getColor(R.color.black));
        rbLocal.setTextColor(getResources().getColor(R.color.black));
        FloatingActionButton btAceptar = dialog.findViewById(R.id.btAceptarTipo);

        if (preferences.getString("tipo_conexion", "local").equalsIgnoreCase("local")) {
            rbLocal.setChecked(true);
        } else {
            rbAPI.setChecked(true);
        }

        btAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = preferences.edit();
                // tipo_conexion is committed before the passphrase dialog opens, so it stays "API"
                // whatever happens in that dialog.
                if (rbAPI.isChecked()) {
                    editor.putString("tipo_conexion", "API");
                    editor.commit();
                    dialog.dismiss();
                    rootView.findViewById(R.id.lnBloque1).setVisibility(View.GONE);
                    rootView.findViewById(R.id.textView8).setVisibility(View.GONE);
                    rootView.findViewById(R.id.textView5).setVisibility(View.GONE);
                    rootView.findViewById(R.id.ln1).setVisibility(View.GONE);
                    rootView.findViewById(R.id.ln2).setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 700);
                    btConexionAPI.setLayoutParams(params);
                    etCorreo.setVisibility(View.GONE);
                    mostrarDialogPassDistribuidor();
                } else {
                    // The local branch undoes every change made by the API branch, including
                    // resetting the button margin to 0.
                    editor.putString("tipo_conexion", "local");
                    editor.commit();
                    rootView.findViewById(R.id.lnBloque1).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.textView8).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.textView5).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ln1).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ln2).setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    btConexionAPI.setLayoutParams(params);
                    etCorreo.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the passphrase dialog. Only an exact match leads to mostrarDialogAPI.
     */
    private void mostrarDialogPassDistribuidor() {
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.pass_distribuidor);

        FloatingActionButton button = dialog.findViewById(R.id.btAcceder);
        EditText etPass = dialog.findViewById(R.id.etPass);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (etPass.getText().toString().equals(pass)) {
                    dialog.dismiss();
                    mostrarDialogAPI();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Error");
                    builder.setMessage("Revise las credenciales de acceso introducidas.")
                            .setPositiveButton("Aceptar", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the API settings dialog. It refreshes and reads the terminal list, shows the terminal
     * controls only when the token file exists, and wires three actions: new credentials, save,
     * and filtering the spinner.
     */
    private void mostrarDialogAPI() {
        // Full-screen light theme without an action bar, unlike the plain dialogs used elsewhere.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        // Path 1 is the file that ObtenerToken writes the token response to, so its presence means
        // a token response has been stored before.
        File f = new File(Utilities.getPathByNumXml(1));
        if(f.exists()) {
            try {
                // The terminal list is refreshed only when the token file exists. Its
                // onPostExecute write runs after this method returns, because get() blocks the UI
                // thread.
                new ObtenTerminales().execute().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        terminales = JSONTerminales.readTerminales();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.config_conexion_api);

        // Opens the client id and secret dialog, which fetches a new token and terminals and then
        // rebuilds this dialog.
        Button btConexion = dialog.findViewById(R.id.button);

        Spinner spTerminales = dialog.findViewById(R.id.spTerminales);
        EditText etFiltroTerminal = dialog.findViewById(R.id.etFiltroTerminal);
        TextView tvTerminal = dialog.findViewById(R.id.textView20);
        ImageView ivTerminal = dialog.findViewById(R.id.imageView4);
        FloatingActionButton btAceptar = dialog.findViewById(R.id.btAceptar);

        RadioButton rbFactura = dialog.findViewById(R.id.rbFactura);
        RadioButton rbPedido = dialog.findViewById(R.id.rbPedido);
        RadioButton rbAlbaran = dialog.findViewById(R.id.rbAlbaran);
        rbPedido.setTextColor(getResources().getColor(R.color.black));
        rbFactura.setTextColor(getResources().getColor(R.color.black));
        rbAlbaran.setTextColor(getResources().getColor(R.color.black));

        CheckBox cbEnvioCorreo = dialog.findViewById(R.id.cbEnvio);
        cbEnvioCorreo.setTextColor(getResources().getColor(R.color.black));

        CheckBox cbcrear = dialog.findViewById(R.id.cbCrear);
        CheckBox cbVer = dialog.findViewById(R.id.cbVer);
        cbcrear.setTextColor(getResources().getColor(R.color.black));
        cbVer.setTextColor(getResources().getColor(R.color.black));

        // The existence of the token file decides whether the terminal controls are shown. The
        // spinner's enabled flag also decides, at save time, whether terminal and document type
        // are stored.
        if(f.exists()) {
            spTerminales.setVisibility(View.VISIBLE);
            etFiltroTerminal.setVisibility(View.VISIBLE);
            ivTerminal.setVisibility(View.VISIBLE);
            tvTerminal.setVisibility(View.VISIBLE);
            spTerminales.setEnabled(true);
        } else {
            spTerminales.setVisibility(View.GONE);
            etFiltroTerminal.setVisibility(View.GONE);
            ivTerminal.setVisibility(View.GONE);
            tvTerminal.setVisibility(View.GONE);
            spTerminales.setEnabled(false);
        }

        // Factura y Albarán quedan deshabilitados y ocultos
        rbFactura.setEnabled(false);
        rbAlbaran.setEnabled(false);
        rbAlbaran.setVisibility(View.GONE);
        rbFactura.setVisibility(View.GONE);

        // A separate copy, so that clearing and refilling terminalesAux while filtering never
        // changes terminales.
        terminalesAux = new ArrayList<Terminal>();
        terminalesAux.addAll(terminales);

        // The adapter keeps a reference to terminalesAux, which is why the filter uses clear and
        // addAll rather than assigning a new list.
        ArrayAdapter<Terminal> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, terminalesAux);
        spTerminales.setAdapter(adapter);
        // The stored terminal is compared with Terminal.toString(), the same text saved on accept.
        spTerminales.setSelection(getSelectedPosition(terminales));

        // Defaults to "Pedido". Any stored value other than "Pedido" or "Factura" (ignoring case)
        // checks rbAlbaran.
        String df = preferences.getString("doc_predeterminado", "Pedido");
        if(df.equalsIgnoreCase("Pedido")) {
            rbPedido.setChecked(true);
        } else if(df.equalsIgnoreCase("Factura")) {
            rbFactura.setChecked(true);
        } else {
            rbAlbaran.setChecked(true);
        }

        // Defaults: e-mail sending off, creating documents on, viewing documents on.
        cbEnvioCorreo.setChecked(preferences.getBoolean("envio_correo", false));
        cbcrear.setChecked(preferences.getBoolean("crear_docs", true));
        cbVer.setChecked(preferences.getBoolean("ver_docs", true));


        btConexion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Dialog dialog2 = new Dialog(getActivity());
                // The settings dialog is dismissed before the credentials dialog opens. It comes
                // back only through the mostrarDialogAPI call on success.
                dialog.dismiss();

                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setCancelable(true);
                dialog2.setContentView(R.layout.dialog_conexion);
                EditText etID = dialog2.findViewById(R.id.etIdCliente);
                EditText etSecret = dialog2.findViewById(R.id.etSecretCliente);
                FloatingActionButton btAceptarConexion = dialog2.findViewById(R.id.btAceptar);


                // One editor is created when the credentials dialog opens and is reused on every
                // accept tap.
                SharedPreferences.Editor editor = preferences.edit();

                etID.setText(preferences.getString("id_cliente", ""));
                etSecret.setText(preferences.getString("secret_cliente", ""));

                btAceptarConexion.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

                        // The credentials are committed before the connectivity check, so they are
                        // kept even when the device is offline.
                        editor.putString("id_cliente", etID.getText().toString());
                        editor.putString("secret_cliente", etSecret.getText().toString());
                        editor.commit();

                        if (netInfo == null || !netInfo.isConnected()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage("Error en la conexión. Revise su conexión a internet.")
                                    .setPositiveButton("Aceptar", null);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            try {
                                // get() waits for doInBackground, which has already written the
                                // token file itself. That is why ObtenTerminales can then read the
                                // new token through JSONToken.
                                new ObtenerToken().execute().get();
                                // The terminal list is written to the terminals file before the
                                // settings dialog is rebuilt, so the new dialog reads the fresh
                                // list.
                                compruebaYcopia(new ObtenTerminales().execute().get(), Utilities.getPathByNumXml(2));
                                // The rebuilt dialog now finds the token file, so it shows the
                                // terminal controls with the list that was just written.
                                mostrarDialogAPI();
                                dialog2.dismiss();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

                dialog2.show();

            }
        });

        // Saves the API options and leaves the dialog open. Terminal and document type are stored
        // only when the spinner was enabled, that is, when the token file existed when the dialog
        // opened.
        btAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

                SharedPreferences.Editor editor = preferences.edit();
                if(spTerminales.isEnabled()) {
                    String terminal = "";
                    // With an empty list, getSelectedItem returns null and toString throws. The
                    // catch leaves terminal as "", so "" is stored.
                    try {
                        terminal = spTerminales.getSelectedItem().toString();
                    } catch (Exception e) {

                    }

                    editor.putString("terminal", terminal);

                    // Factura and Albarán are hidden, but a stored value can still check them (see
                    // doc_predeterminado above), and that choice is saved back unchanged.
                    if(rbFactura.isChecked()) {
                        editor.putString("doc_predeterminado", "Factura");
                    } else if(rbAlbaran.isChecked()) {
                        editor.putString("doc_predeterminado", "Albaran");
                    } else {
                        editor.putString("doc_predeterminado", "Pedido");
                    }
                }

                // The three flags are stored whether or not the spinner is enabled.
                editor.putBoolean("envio_correo", cbEnvioCorreo.isChecked());
                editor.putBoolean("crear_docs", cbcrear.isChecked());
                editor.putBoolean("ver_docs", cbVer.isChecked());
                editor.commit();
                // Runs after commit, so anything it reads from preferences sees the values just
                // saved.
                Main2Activity.resetMenu(getActivity());
                Toast.makeText(getContext(), "Guardado con éxito", Toast.LENGTH_LONG).show();
            }
        });


        etFiltroTerminal.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ArrayList<Terminal> aux = new ArrayList<>();
                // The list is refilled from the full list on every change, so deleting characters
                // widens the results again. For example, going from "caj" back to "ca" matches
                // more terminals.
                terminalesAux.clear();
                terminalesAux.addAll(terminales);

                if(!s.toString().isEmpty()) {

                    for(int i = 0; i < terminalesAux.size(); i++) {

                        // Case-insensitive substring match on the description. For example, "CA"
                        // matches "Caja 2".
                        if(terminalesAux.get(i).getDescripcion().toLowerCase().contains(etFiltroTerminal.getText().toString().toLowerCase())) {
                            aux.add(terminalesAux.get(i));
                        }

                    }

                    terminalesAux.clear();
                    terminalesAux.addAll(aux);
                    adapter.notifyDataSetChanged();

                } else {
                    // Empty filter text restores every terminal.
                    terminalesAux.clear();
                    terminalesAux.addAll(terminales);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        dialog.show();
    }

    /**
     * Returns the index of the first terminal whose toString equals the stored "terminal" value.
     * If none matches, including when "" is stored, it returns 0.
     */
    private int getSelectedPosition(ArrayList<Terminal> terminales) {
        String cod = preferences.getString("terminal", "");
        for(int i = 0; i < terminales.size(); i++) {
            if(terminales.get(i).toString().equals(cod)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Static because ObtenerToken.onPostExecute calls it. It builds the alert from the static ctx.
     */
    private static void  mostrarAlertToken() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("Error en la conexión. Revise los campos introducidos e intentelo de nuevo.")
                .setPositiveButton("Aceptar", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches a token with the stored client id and secret and keeps access_token in the static
     * token. exito becomes false when the request fails, or the response does not parse as JSON or
     * has no access_token.
     */
    public static class ObtenerToken extends AsyncTask<Void, Void, String> {

        /**
         * Set to false in doInBackground and read in onPostExecute, which runs after
         * doInBackground has finished.
         */
        boolean exito = true;

        @Override
        protected void onPostExecute(String s) {
            // On success the response is written to the token file. Otherwise the static ctx shows
            // the error alert.
            if (exito) {
                // The same text was already written at the end of doInBackground, so this is a
                // second write of identical content.
                compruebaYcopia(s, Utilities.getPathByNumXml(1));
            } else {
                mostrarAlertToken();
            }
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(Void... voids) {

            JSONObject json = null;
            ConexionAPI conexion = new ConexionAPI();
            String json_content = null;

            try {
                // An IOException leaves json_content null, which the parse below turns into a
                // failure.
                json_content = conexion.getTocken(preferences.getString("id_cliente", ""), preferences.getString("secret_cliente", ""));
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // json_content is null when the request failed.
                json = new JSONObject(json_content);
                token = json.getString("access_token");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                exito = false;
            }
            // json is null only when parsing failed. If the response parses but lacks
            // access_token, exito is false, yet the response is still written to the token file
            // and returned.
            if (json == null) {
                return null;
            }

            compruebaYcopia(json.toString(), Utilities.getPathByNumXml(1));


            return json.toString();
        }

    }

    /**
     * Fetches "cloud/terminals" with the stored token and returns the array as text. onPostExecute
     * writes it to the terminals file.
     */
    public static class ObtenTerminales extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPostExecute(String json) {
            // A failed fetch returns "", which compruebaYcopia skips, so the previous terminals
            // file is kept.
            compruebaYcopia(json, Utilities.getPathByNumXml(2));
            super.onPostExecute(json);
        }

        @Override
        protected String doInBackground(Void... voids) {

            JSONArray json = null;
            ConexionAPI conexion = new ConexionAPI();
            String json_content = null;
            // The token is re-read from the token file, not taken from the static field.
            token = JSONToken.readAccessTocken();

            try {
                json_content = conexion.get(token, "cloud/terminals");
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                json = new JSONArray(json_content);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            // An empty string is returned when the request failed or the response did not parse
            // as a JSON array.
            if (json == null) {
                return "";
            } else {
                return json.toString();
            }
        }
    }

    /**
     * Posts the given JSON to "cloud/documents/purchase" with the stored token and returns the
     * response re-serialised as text, or "" when the post failed or its answer is not an object.
     */
    public static class EnviaPedido extends AsyncTask<Void, Void, String> {

        /**
         * The request body passed to conexion.post unchanged.
         */
        String json;

        public EnviaPedido(String json) {
            this.json = json;
        }

        @Override
        protected void onPostExecute(String s) {
            // Does nothing beyond the superclass. The result reaches the caller only through get()
            // or the return value of doInBackground.
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(Void... voids) {

            JSONObject doc = null;
            ConexionAPI conexion = new ConexionAPI();
            String json_doc = null;
            // As in ObtenTerminales, the token comes from the token file.
            token = JSONToken.readAccessTocken();


            try {
                json_doc = conexion.post(token, json,"cloud/documents/purchase");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A failed post leaves json_doc null, and a non-object answer throws JSONException.
            // Both cases end as "".
            try {
                doc = new JSONObject(json_doc);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            if (doc == null) {
                return "";
            }
            return doc.toString();
        }
    }

    /**
     * Writes text to path and returns true whatever saveXMLinLocalSD reports. Empty text, what a
     * failed download gives, leaves the file as it was and returns false.
     */
    public static boolean compruebaYcopia(String text, String path) {

        // Calling this with a null text would throw here. The callers shown pass either "" or
        // serialized JSON.
        if (text.equals("")) {
            return false;
        }

        saveXMLinLocalSD(text, path);

        return true;

    }

    /**
     * Overwrites the file at path with text and returns false if opening, writing or closing
     * fails. The PrintWriter is never closed, so closing fileWriter in the finally block is what
     * pushes the text to the file.
     */
    public static boolean saveXMLinLocalSD(String text, String path) {

        boolean connexito = true;
        FileWriter fileWriter = null;

        try {
            // FileWriter(path) truncates an existing file, so the old content is replaced, not
            // appended to.
            fileWriter = new FileWriter(path);
            PrintWriter printWriter = new PrintWriter(fileWriter);
            printWriter.print(text);
        } catch (MalformedURLException e) {
            connexito = false;
            e.printStackTrace();
        } catch (IOException e) {
            connexito = false;
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    // A failure while closing also reports false, even if opening and writing
                    // succeeded.
                    connexito = false;
                    e.printStackTrace();
                }
            }
        }

        return connexito;

    }

    /**
     * Opens a modal input dialog prefilled with the current e-mail and forces the soft keyboard
     * open. Both buttons hide the keyboard again.
     */
    private void mostrarAlert() {

        semaf = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.correo));
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setGravity(Gravity.CENTER);
        input.setText(etCorreo.getText());
        input.setSelectAllOnFocus(true);
        // SHOW_FORCED keeps the keyboard up until a hide call, which is why both buttons call
        // hideSoftInputFromWindow.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (semaf) {
                    input.selectAll();
                    semaf = false;
                }
            }
        });
        builder.setView(input);

        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // This only copies the text into etCorreo. Nothing is persisted until the save
                // button passes validation.
                etCorreo.setText(input.getText().toString());
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The whole string must match Patterns.EMAIL_ADDRESS. The caller trims it first, so
     * surrounding spaces do not cause a failure.
     */
    private boolean validarEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }


}
