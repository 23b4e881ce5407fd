/*
 * On a connectivity broadcast, when wifi or mobile is available and the active network is
 * connected, sends every queued row from DataBaseHelper again. Rows of type "post_documento" go
 * through ConfiguracionFragment.EnviaPedido, and rows of type "put_conversion" go through
 * ConvertirAlbaranBackground. A row is deleted only when the reply contains "tipo". The current
 * row's body, order id and terminal are passed to ConvertirAlbaranBackground through static
 * fields. Each task is awaited with get() before the next row overwrites those fields.
 */
package com.example.glopstock.bd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.example.glopstock.json.JSONToken;
import com.example.glopstock.ui.configuracion.ConfiguracionFragment;
import com.glop.androidconnector.ConexionAPI;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class NetworkChangeReciver extends BroadcastReceiver {
    /**
     * Shared with ConvertirAlbaranBackground and overwritten for every row read, including rows of
     * other types.
     */
    public static  String json, ped, terminal;
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("BROADCAST2", "SI QUE ENTRA");

        ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A device without wifi or without a mobile radio has no info for it.
        if ((wifiNetInfo != null && wifiNetInfo.isAvailable()) || (mobileNetInfo != null && mobileNetInfo.isAvailable())) {

            // Being available does not mean being connected, so the active network is checked
            // separately before any request is sent.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();



            if (isConnected){
                //Hacer get de BD

                DataBaseHelper bd = new DataBaseHelper(context);
                // Every queued row is read at once. Indexes 0 to 4 below follow the column order
                // set in DataBaseHelper.onCreate.
                Cursor data = bd.readAllData();


                    while (data.moveToNext()) {
                        int id = data.getInt(0);
                        json = data.getString(1);
                        String type = data.getString(2);
                        ped = data.getString(3);
                        terminal = data.getString(4);

                        // Types are matched exactly. A row of any other type is neither sent nor
                        // deleted, so it stays in the table.
                        if(type.equals("post_documento")){
                            try {
                                // get() blocks until the task returns. That keeps the rows going
                                // one at a time, in cursor order.
                                String res = new ConfiguracionFragment.EnviaPedido(json).execute().get();

                                // A null reply, or a reply without "tipo", leaves the row queued
                                // for the next connectivity change.
                                if(res != null){
                                    if(res.contains("tipo")){
                                        bd.deleteRow(""+id);

                                    }
                                }
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }else if(type.equals("put_conversion")){
                            try {
                                // The task returns "" when the PUT throws an IOException.
                                // "".contains("tipo") is false, so the row is kept.
                                String res = new ConvertirAlbaranBackground().execute().get();
                                // Kept for the next time unless the server answered with the
                                // document, as for a queued order.
                                if(res.contains("tipo")){
                                    bd.deleteRow(""+id);
                                }

                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                // Both the cursor and the helper are closed after the loop. This happens only on
                // the connected path, which is the only path that opened them.
                data.close();
                bd.close();

            }
        }
    }
    /**
     * Sends the static json as a PUT body to the purchase document named by the static ped, on
     * terminal terminal. The access token is read from the stored token file. The result is the
     * server's reply, or "" if the call throws an IOException.
     */
    public static class ConvertirAlbaranBackground extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String totalRespuesta) {
            super.onPostExecute(totalRespuesta);

        }


        @Override
        protected String doInBackground(Void... unused) {
            ConexionAPI api = new ConexionAPI();
            String accessTocken = JSONToken.readAccessTocken();
            String totalRespuesta = "";
            try {
                // For example, ped "42" and terminal "3" give the path
                // "cloud/documents/purchase/42?terminal=3".
                totalRespuesta = api.put(accessTocken, "cloud/documents/purchase/" + ped + "?terminal=" + terminal, json);
            } catch (IOException io) {
                io.printStackTrace();
            }
            return totalRespuesta;
        }
    }
}
