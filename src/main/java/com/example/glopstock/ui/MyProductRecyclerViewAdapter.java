/*
 * Binds products (Producto) to rows of list_products_item, showing name, minimum order, stock,
 * container type and ordered quantity, and pushes quantity edits into ItemFragment.productos.
 * onBindViewHolder fills the views while the row's old watcher is detached, then bind caches the
 * bound text and attaches listeners tied to that position. Typing updates the product's ordered
 * quantity, the "añadidos" count and ItemFragment.tvCant. Enter and a tap commit the cached text
 * to the shared list, and Enter or loss of focus re-sorts through ItemFragment.ordenarLista. The
 * selection switch is hidden in every row, but bind still wires it to ItemFragment.productos or
 * ItemFragment.articulos according to the "tipo_conexion" preference.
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
import com.example.glopstock.models.Producto;
import com.example.glopstock.ui.listas.ItemFragment;

import java.util.ArrayList;
import java.util.List;

public class MyProductRecyclerViewAdapter extends RecyclerView.Adapter<MyProductRecyclerViewAdapter.ViewHolder> {

    /**
     * Products shown, indexed by adapter position. The setters store the given reference without
     * copying it.
     */
    private List<Producto> mValues;
    /**
     * Each onCreateViewHolder overwrites this, so it holds only the newest inflated row.
     */
    View v;

    /**
     * A null list is replaced with an empty one, so getItemCount and addData never see null.
     */
    public MyProductRecyclerViewAdapter(List<Producto> mValues) {
        this.mValues = mValues;
        if(mValues == null){
            this.mValues = new ArrayList<>();
        }
        Log.i("CANT",""+this.mValues.size());
    }

    /**
     * Appends to the list held by reference, then redraws every row.
     */
    public void addData(Producto producto){
        mValues.add(producto);
        notifyDataSetChanged();
    }

    /**
     * After this, edits made through mValues go straight into the static ItemFragment.productos.
     */
    public void setData(){
        mValues = ItemFragment.productos;
        notifyDataSetChanged();
    }

    /**
     * A null argument is stored as it is, unlike in the constructor.
     */
    public void setDataProduct(ArrayList<Producto> productos) {
        mValues = productos;
        try {
            // Swallows any exception from the notify, such as RecyclerView's IllegalStateException
            // during layout or scrolling.
            notifyDataSetChanged();
        }catch (Exception ex){}
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_products_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        // The watcher of the row's earlier item must not take the text set below.
        holder.etPedidoCant.removeTextChangedListener(holder.watcher);

        // getParametros must be non-null for every product, because the minimum and stock are read
        // from it with no check.
        holder.mPedMinView.setText("Min: "+mValues.get(position).getParametros().getPedidoMinimo());
        holder.tvDescripcion.setText(mValues.get(position).getNombre()+"");
        holder.tvStock.setText("Stock: "+mValues.get(position).getParametros().getStock());
        holder.tvTipoEnvase2.setText(mValues.get(position).getTipoEnvase()+"");

        // Only a positive quantity is shown: 3.0 shows "3.0", while 0.0 and negatives show blank.
        if(mValues.get(position).getCantidadPedida()>0.0)
            holder.etPedidoCant.setText(mValues.get(position).getCantidadPedida()+"");
        else
            holder.etPedidoCant.setText("");

        // The watcher is added inside bind, after the text is set, so binding does not change the
        // quantity or the count.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds one row's views, the product bound last, the cached text and the row's watcher.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPedMinView;
        public final EditText etPedidoCant;
        public final TextView tvDescripcion;
        public final TextView tvStock;
        public final TextView tvTipoEnvase2;
        public final Switch checkBox;
        public Producto mItem;
        /**
         * Product bound when the field last gained focus. Commits write only while the bound
         * product's name still matches it.
         */
        Producto itemAnterior= new Producto();
        /**
         * Text cached on bind, on each text change that parses and on the last digit or delete key.
         * Enter and taps commit this value.
         */
        String global ="";
        /** The one text watcher of the row, for the item bound last. */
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
            // Set to GONE in every row, so a user cannot tap it; bind still restores its checked
            // state.
            checkBox.setVisibility(View.GONE);
        }

        public void bind(int posicion) {
            // Read each time the row binds; the click listener below reads "tipo_conexion" again
            // on each click.
            final SharedPreferences pref = ItemFragment.ctx.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
            // The cache starts as the text just bound, not as what an earlier item of this row held.
            global = etPedidoCant.getText().toString();

            // Same select-all rules as the lines adapter, using ItemFragment.productos under "API"
            // and ItemFragment.articulos otherwise.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pref.getString("tipo_conexion", "local").equals("API")) {
                        if (checkBox.isChecked()) {
                            ItemFragment.productos.get(posicion).setSeleccionado(true);
                            boolean todosSeleccionados=false;
                            for (int i=0;i<ItemFragment.productos.size();i++){
                                if (ItemFragment.productos.get(i).isSeleccionado())
                                    todosSeleccionados=true;
                                else {
                                    todosSeleccionados=false;
                                    break;
                                }
                            }
                            if(todosSeleccionados)
                                ItemFragment.cbSeleccionar.setChecked(true);
                        }else {
                            ItemFragment.productos.get(posicion).setSeleccionado(false);
                            ItemFragment.cbSeleccionar.setChecked(false);
                        }
                    } else {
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

            // setChecked does not fire the OnClickListener, so this only mirrors the stored
            // selection.
            if (pref.getString("tipo_conexion", "local").equals("API")) {
                checkBox.setChecked(ItemFragment.productos.get(posicion).isSeleccionado());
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
                    // What is typed is the item's quantity, whether from keys or from an on-screen
                    // keyboard, which sends no key events. Text such as "." is not cached.
                    try {
                        // "12" sets 12.0 and caches "12". "" sets 0.0 and caches "". "1." parses
                        // as 1.0. "." throws, so both the quantity and the cache keep their old
                        // values.
                        mValues.get(posicion).setCantidadPedida(s.toString().isEmpty() ? 0.0 : Double.valueOf(s.toString()));
                        global = s.toString();
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }

                    // Counts products with a positive ordered quantity across the fragment's whole
                    // list, not mValues.
                    ItemFragment.contAnadidos = 0;
                    for (int i = 0; i < ItemFragment.productos.size(); i++) {
                        if (ItemFragment.productos.get(i).getCantidadPedida() > 0) {
                            ItemFragment.contAnadidos++;
                        }
                    }

                    // Uses the fresh count: 20 products with 3 ordered gives "... 20 / añadidos al
                    // documento 3".
                    ItemFragment.tvCant.setText("Total artículos en plantilla " + ItemFragment.productos.size() + " / añadidos al documento " + ItemFragment.contAnadidos);
                }
            });

            //Recibe el focus
            etPedidoCant.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus records which product is being edited. Losing it re-sorts the
                    // fragment's list, which can move this product to another row.
                    if (hasFocus) {
                        itemAnterior = mValues.get(posicion);

                    } else {
                        ItemFragment.ordenarLista();
                    }
                }
            });

            //Evento teclado
            etPedidoCant.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Clearing focus first already starts a re-sort through the focus listener;
                    // the commit below then sorts once more.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        etPedidoCant.clearFocus();

                        if (mValues.get(posicion).getNombre().equals(itemAnterior.getNombre())) {

                            if (!global.isEmpty()) {
                                mValues.get(posicion).setCantidadPedida(Double.valueOf(global));
                            } else {
                                mValues.get(posicion).setCantidadPedida(0.0);
                            }

                            // Copies only the number into each same-named ItemFragment.productos
                            // entry whose quantity differs. The objects in that list are kept,
                            // unlike the object swap in the digit branch.
                            for (int i = 0; i < ItemFragment.productos.size(); i++) {
                                for (int j = 0; j < mValues.size(); j++) {
                                    if (ItemFragment.productos.get(i).getNombre().equals(mValues.get(j).getNombre()) && ItemFragment.productos.get(i).getCantidadPedida() != mValues.get(j).getCantidadPedida()) {
                                        ItemFragment.productos.get(i).setCantidadPedida(mValues.get(j).getCantidadPedida());
                                    }
                                }
                            }

                            ItemFragment.ordenarLista();
                        }

                        // Consumes Enter, so the field itself does no further handling of it.
                        return true;
                    } else if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) || keyCode==KeyEvent.KEYCODE_DEL) {
                        // Dígitos 0-9 o borrar

                        global = etPedidoCant.getText().toString();

                        // The key action is not checked, so this runs on key down, before the
                        // field has the new character, and again on key up, when the cached text
                        // includes it.
                        if (mValues.get(posicion).getNombre().equals(itemAnterior.getNombre())) {

                            if (!global.isEmpty()) {
                                try {
                                    mValues.get(posicion).setCantidadPedida(Double.valueOf(global));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } else {
                                mValues.get(posicion).setCantidadPedida(0.0);
                            }

                            // Replaces same-named ItemFragment.productos entries with the mValues
                            // objects themselves, so the two lists then share those objects.
                            for (int i = 0; i < ItemFragment.productos.size(); i++) {
                                for (int j = 0; j < mValues.size(); j++) {
                                    if (ItemFragment.productos.get(i).getNombre().equals(mValues.get(j).getNombre())) {
                                        ItemFragment.productos.set(i, mValues.get(j));
                                    }
                                }
                            }
                        }
                    }

                    // Returning false lets the field still insert the digit or apply the delete.
                    return false;
                }
            });


            // A tap commits the cached text the way Enter does, but keeps focus on the field.
            etPedidoCant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmarCantidad(posicion);

                }
            });
        }
        /**
         * Writes global into the bound product when its name still matches the one recorded at
         * focus gain: "4" gives 4.0 and empty text gives 0.0. It then syncs ItemFragment.productos
         * by name and re-sorts.
         */
        private void confirmarCantidad(int posicion){
            if (mValues.get(posicion).getNombre().equals(itemAnterior.getNombre())) {

                if (!global.isEmpty()) {
                    mValues.get(posicion).setCantidadPedida(Double.valueOf(global));
                } else {
                    mValues.get(posicion).setCantidadPedida(0.0);
                }

                for (int i = 0; i < ItemFragment.productos.size(); i++) {
                    for (int j = 0; j < mValues.size(); j++) {
                        // Only entries whose quantity differs are replaced, so an entry is never
                        // replaced by its own object when mValues is ItemFragment.productos
                        // itself.
                        if (ItemFragment.productos.get(i).getNombre().equals(mValues.get(j).getNombre()) && ItemFragment.productos.get(i).getCantidadPedida() != mValues.get(j).getCantidadPedida()) {
                            ItemFragment.productos.set(i, mValues.get(j));
                        }
                    }
                }
                // The re-sort runs only after a commit; a tap with a name mismatch changes
                // nothing.
                ItemFragment.ordenarLista();
            }
        }

        @Override
        public String toString() {
            // Adds the shown name so a holder can be told apart in logs.
            return super.toString() + " '" + tvDescripcion.getText() + "'";
        }
    }
}
