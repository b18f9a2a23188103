/*
 * Entry screen that shows the known apps as a vertical list, one row per AppInfo from
 * AppCatalog.getKnownApps, each row bound by AppAdapter.
 */
package com.velrilix.bstore;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AppCatalog;
import ui.AppAdapter;

public final class MainActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The catalog list goes to the adapter unchanged, and AppAdapter keeps and exposes that
        // same list as items.
        list.setAdapter(new AppAdapter(AppCatalog.getKnownApps(this)));
    }
}
