/*
 * Starts a CloudServer loaded from stubs/cloud/data.json on a local port, points the app's API URL
 * at it and launches Main2Activity under Robolectric through AppTest.launch. It then prints the
 * toolbar title, every drawer item and the Home entries that are visible, draws the window's decor
 * view into a bitmap and writes it as a PNG. The server is stopped in a finally block whatever
 * happens in between.
 */
package com.example.glopstock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.CloudServer;

/**
 * The app's start here: the stand-in cloud server (stubs/cloud) runs on this machine, then
 * Main2Activity is launched as the launcher would, under Robolectric. It prints what the first
 * screen shows and saves it to target/screenshots/start.png. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

    @Test
    public void start() throws Exception {
        int port = Integer.parseInt(System.getProperty("cloud.port", "8080"));
        System.setProperty("conexionapi.url", "http://127.0.0.1:" + port + "/");
        CloudServer server = new CloudServer("stubs/cloud/data.json").start(port);
        try {
            launch();
            System.out.println("== Pantalla inicial");
            System.out.println("Barra: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("Menú lateral: " + menu.getItem(i).getTitle());
            }
            for (int id : new int[]{R.id.lnNuevo, R.id.lnVer}) {
                LinearLayout entrada = activity.findViewById(id);
                // Entries that are hidden are skipped; the label is expected to be the entry's
                // first child.
                if (entrada.getVisibility() == View.VISIBLE) {
                    System.out.println("Inicio: " + ((TextView) entrada.getChildAt(0)).getText());
                }
            }
            View root = activity.getWindow().getDecorView();
            // The decor view has its size only after launch has laid it out; a zero width or
            // height makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/start.png");
            // The folder is relative to the working directory, and the result of mkdirs is not
            // checked.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Captura: " + png.getAbsolutePath());
        } finally {
            // Stopping the server in finally frees the port even when launching or drawing throws.
            server.stop();
        }
    }
}
