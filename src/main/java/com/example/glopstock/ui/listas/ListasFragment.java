/*
 * Fills a ListView with one text per saved document and opens the tapped one in an ItemFragment
 * added over the current screen. The mode comes from the "tipo_conexion" preference, which is
 * "local" when unset. In API mode the rows come from the static pedidos, which this class does not
 * load. In local mode nombre_listas is re-read from the file each time the view is built.
 */
package com.example.glopstock.ui.listas;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.glopstock.Main2Activity;
import com.example.glopstock.R;
import com.example.glopstock.json.JSONListas;
import com.example.glopstock.models.Lista;
import com.example.glopstock.models.Pedido;

import java.util.ArrayList;

/**
 * Lists the saved documents. In "API" mode these are the pending purchase orders of the chosen
 * provider (pedidos); in local mode the lists saved on the device (nombre_listas). Opening one
 * shows it in an ItemFragment.
 */
public class ListasFragment extends Fragment {

    public static ArrayList<Lista> nombre_listas = new ArrayList<>();
    public static ArrayList<Pedido> pedidos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_listas, container, false);
        ListView lvListas = root.findViewById(R.id.lvListas);
        boolean api = getContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
                .getString("tipo_conexion", "local").equals("API");

        ArrayList<String> textos = new ArrayList<>();
        if (api) {
            for (Pedido pedido : pedidos) {
                textos.add(pedido.getNumero() + " - " + pedido.getFecha_creacion() + " - " + pedido.getNombre_proveedor());
            }
        } else {
            // Replaces the static list with new objects from the file, so counts that were never
            // saved are lost.
            nombre_listas = JSONListas.readListasXML();
            for (Lista lista : nombre_listas) {
                textos.add(lista.getNombre());
            }
        }
        // Rows are added in list order, so a tapped position is also the index into pedidos or
        // nombre_listas.
        lvListas.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_item, textos));

        lvListas.setOnItemClickListener((parent, view, position, id) -> {
            if (api) {
                // Set before the ItemFragment is created, because its onCreateView reads these
                // static fields.
                ItemFragment.lineas_pedidos = pedidos.get(position).getLin_ped();
                ItemFragment.pedidoConNumero = true;
            }
            Main2Activity.manager.beginTransaction().add(R.id.nav_host_fragment, new ItemFragment(position)).commit();
        });
        return root;
    }
}
