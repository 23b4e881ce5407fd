/*
 * Binds order lines (Lineas_Pedidos) to rows of list_products_item, showing each line's
 * description and quantity, and turns row edits into changes on ItemFragment's static state.
 * onBindViewHolder fills the views while the row's old watcher is detached, then bind attaches
 * listeners tied to that adapter position. The switch writes selection to
 * ItemFragment.lineas_pedidos or ItemFragment.articulos, chosen by the "tipo_conexion" preference,
 * and keeps ItemFragment.cbSeleccionar in step. Typing sets the line's quantity and selection and
 * recounts ItemFragment.contAnadidos, and losing focus calls ItemFragment.ordenarLista.
 */
package com.example.glopstock.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.glopstock.R;
import com.example.glopstock.models.Lineas_Pedidos;
import com.example.glopstock.ui.listas.ItemFragment;

import java.util.ArrayList;
import java.util.List;

public class MyLinesRecyclerViewAdapter extends RecyclerView.Adapter<MyLinesRecyclerViewAdapter.ViewHolder> {

    /**
     * Lines shown, indexed by adapter position. setData and setDataProduct store the given
     * reference, so changes its owner makes later appear on the next notify.
     */
    private List<Lineas_Pedidos> mValues;
    /**
     * Field text read on the last digit or delete key. It lives on the adapter, not on a holder,
     * so every row writes the same field.
     */
    String global ="";

    /**
     * A null list is swapped for an empty one, so getItemCount and addData never see null.
     */
    public MyLinesRecyclerViewAdapter(List<Lineas_Pedidos> mValues) {
        this.mValues = mValues;
        if(mValues == null){
            this.mValues = new ArrayList<>();
        }
        Log.i("CANT",""+this.mValues.size());
    }

    /**
     * Adds to the list held by reference, so a list passed to the constructor grows for its caller
     * too, then redraws every row.
     */
    public void addData(Lineas_Pedidos lineasPedidos){
        mValues.add(lineasPedidos);
        notifyDataSetChanged();
    }

    /**
     * After this, edits made through mValues go straight into the static
     * ItemFragment.lineas_pedidos.
     */
    public void setData(){
        mValues = ItemFragment.lineas_pedidos;
        notifyDataSetChanged();
    }

    /**
     * Unlike the constructor, a null argument is stored as it is, not replaced with an empty list.
     */
    public void setDataProduct(ArrayList<Lineas_Pedidos> lineas) {
        mValues = lineas;
        try {
            // Any exception from the notify is swallowed, such as RecyclerView's
            // IllegalStateException while it is computing layout or scrolling; the new list is
            // still in place for the next redraw.
            notifyDataSetChanged();
        }catch (Exception ex){}
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only to supply layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_products_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        // The watcher of the row's earlier line must not take the text set below.
        holder.etPedidoCant.removeTextChangedListener(holder.watcher);

        holder.tvDescripcion.setText(mValues.get(position).getDescripcion_articulo()+"");

        // Only negative quantities show as blank: 2.5 shows "2.5", 0.0 shows "0.0" and -1 shows
        // "".
        if(mValues.get(position).getCantidad()>=0.0)
            holder.etPedidoCant.setText(mValues.get(position).getCantidad()+"");
        else
            holder.etPedidoCant.setText("");

        // bind adds the watcher after the text is set, so binding neither selects the line nor
        // changes its quantity.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * Holds one row's views together with the line and listeners from the most recent bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPedMinView;
        public final EditText etPedidoCant;
        public final TextView tvDescripcion;
        public final TextView tvStock;
        public final TextView tvTipoEnvase2;
        public final Switch checkBox;
        /**
         * Line bound when the field last gained focus. Key edits commit only while the bound line
         * has the same description.
         */
        Lineas_Pedidos itemAnterior= new Lineas_Pedidos();
        public Lineas_Pedidos mItem;
        /** The one text watcher of the row, for the line bound last. */
        TextWatcher watcher;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mPedMinView = view.findViewById(R.id.ped_min);
            etPedidoCant = view.findViewById(R.id.etCantidadPedido);
            tvDescripcion = view.findViewById(R.id.tvDescrip);
            tvStock = view.findViewById(R.id.tvStock);
            tvTipoEnvase2 = view.findViewById(R.id.tvTipoEnvase);
            checkBox = view.findViewById(R.id.cbItem);
        }

        /**
         * Runs on every bind. The setOn... listeners replace the earlier ones, and the text watcher
         * replaces the one onBindViewHolder removed.
         */
        public void bind (int posicion) {

            // A "tipo_conexion" of "API" keeps selection in lineas_pedidos. Any other value, or
            // none ("local"), keeps it in articulos.
            final SharedPreferences pref = ItemFragment.ctx.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);

            // The preference is read at click time, not at bind, so a change of connection type
            // applies on the next tap.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pref.getString("tipo_conexion", "local").equals("API")) {
                        // When onClick runs, isChecked already holds the new state of the switch.
                        if (checkBox.isChecked()) {
                            ItemFragment.lineas_pedidos.get(posicion).setSeleccionado(true);
                            boolean todosSeleccionados=false;
                            // Stops at the first unselected entry, so todosSeleccionados ends true only when
                            // every entry is selected.
                            for (int i=0;i<ItemFragment.lineas_pedidos.size();i++){
                                if (ItemFragment.lineas_pedidos.get(i).isSeleccionado())
                                    todosSeleccionados=true;
                                else {
                                    todosSeleccionados=false;
                                    break;
                                }
                            }
                            // This branch can only turn the header switch on. With entries
                            // [selected, unselected, selected] the loop breaks at index 1, the
                            // flag is false and cbSeleccionar stays as it was.
                            if(todosSeleccionados)
                                ItemFragment.cbSeleccionar.setChecked(true);
                        }else {
                            ItemFragment.lineas_pedidos.get(posicion).setSeleccionado(false);
                            // Unchecking any one line clears the header switch, because not all
                            // entries are selected any more.
                            ItemFragment.cbSeleccionar.setChecked(false);
                        }
                    } else {
                        // Same rules, applied to ItemFragment.articulos at the same adapter
                        // position.
                        if (checkBox.isChecked()) {
                            ItemFragment.articulos.get(posicion).setSeleccionado(true);
                            boolean todosSeleccionados=false;
                            for (int i=0;i<ItemFragment.articulos.size();i++){
                                if (ItemFragment.articulos.get(i).isSeleccionado())
                                    todosSeleccionados=true;
                                else {
                                    todosSeleccionados=false;
                                    break;
                                }
                            }
                            if(todosSeleccionados)
                                ItemFragment.cbSeleccionar.setChecked(true);
                        }else {
                            ItemFragment.articulos.get(posicion).setSeleccionado(false);
                            ItemFragment.cbSeleccionar.setChecked(false);
                        }
                    }
                }
            });

            // setChecked does not fire the OnClickListener, so restoring the switch here leaves
            // the selection unchanged.
            if (pref.getString("tipo_conexion", "local").equals("API")) {
                checkBox.setChecked(ItemFragment.lineas_pedidos.get(posicion).isSeleccionado());
            } else {
                checkBox.setChecked(ItemFragment.articulos.get(posicion).isSeleccionado());
            }

            //Evento change en el campo editText
            etPedidoCant.addTextChangedListener(watcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // What is typed selects the line and is its quantity, whether from keys or
                    // from an on-screen keyboard, which sends no key events.
                    mValues.get(posicion).setSeleccionado(true);
                    try {
                        // Empty text gives 0.0. Text that does not parse, such as "." or "-",
                        // keeps the old quantity, though the line was already marked selected
                        // above.
                        mValues.get(posicion).setCantidad(s.toString().isEmpty() ? 0.0 : Double.valueOf(s.toString()));
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }

                    // Recounted from zero on each change. The count covers
                    // ItemFragment.lineas_pedidos, not mValues, which may be a different list.
                    ItemFragment.contAnadidos = 0;
                    for (int i = 0; i < ItemFragment.lineas_pedidos.size(); i++) {
                        if (ItemFragment.lineas_pedidos.get(i).isSeleccionado()) {
                            ItemFragment.contAnadidos++;
                        }
                    }
                }
            });


            //Recibe el focus
            etPedidoCant.setSelectAllOnFocus(true);
            // Losing focus re-sorts the fragment's list, which can move this line to a different
            // position.
            etPedidoCant.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        itemAnterior = mValues.get(posicion);

                    } else {
                        ItemFragment.ordenarLista();
                    }
                }
            });

            etPedidoCant.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Enter only clears focus, so the re-sort happens through the focus listener;
                    // returning true keeps the key from the field.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        etPedidoCant.clearFocus();

                        return true;
                    } else if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) || keyCode==KeyEvent.KEYCODE_DEL) {
                        // Dígitos 0-9 o borrar

                        mValues.get(posicion).setSeleccionado(true);

                        global = etPedidoCant.getText().toString();

                        // The key action is not checked, so this runs on key down, before the
                        // field has the new character, and again on key up, after it.
                        if (mValues.get(posicion).getDescripcion_articulo().equals(itemAnterior.getDescripcion_articulo())) {

                            if (!global.isEmpty()) {
                                try {
                                    mValues.get(posicion).setCantidad(Double.valueOf(global));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } else {
                                mValues.get(posicion).setCantidad(0.0);
                            }

                            // Puts the mValues object into each ItemFragment.lineas_pedidos slot
                            // with the same description. For n by m lines this makes n·m
                            // comparisons, and if descriptions repeat, the last match in mValues
                            // wins.
                            for (int i = 0; i < ItemFragment.lineas_pedidos.size(); i++) {
                                for (int j = 0; j < mValues.size(); j++) {
                                    if (ItemFragment.lineas_pedidos.get(i).getDescripcion_articulo().equals(mValues.get(j).getDescripcion_articulo())) {
                                        ItemFragment.lineas_pedidos.set(i, mValues.get(j));
                                    }
                                }
                            }
                        }
                    }

                    // Returning false lets the field still insert the digit or apply the delete.
                    return false;
                }
            });
        }

        @Override
        public String toString() {
            // Adds the shown description so a holder can be told apart in logs.
            return super.toString() + " '" + tvDescripcion.getText() + "'";
        }
    }
}
