/*
 * Builds the about screen from the installed package's version name and a list of library
 * dependencies, and opens a library's licence page when its row is tapped. The dependencies field
 * is filled once in onCreate and serves both the adapter and the click handler, so a row's
 * position indexes the same entry in each.
 */
package com.branerix.ln.callrequests.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.Dependency;

import java.util.ArrayList;

/**
 * App name, version, and the libraries of assets/dependencies.txt; a tap on a library opens its
 * licence.
 */
public class AboutActivity extends BaseActivity implements ListView.OnItemClickListener {
    private ArrayList<Dependency> dependencies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            getSupportActionBar().setTitle(getString(R.string.about));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Stays empty when the package lookup fails, so the label is still formatted, just with an
        // empty version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.aboutVersion, version));
        dependencies = getDependencies();
        ListView listView = findViewById(R.id.about_dependencies_list);
        // simple_list_item_2 has two text views; naming text1 lets ArrayAdapter put the item's
        // toString there, which getView then overwrites.
        listView.setAdapter(new ArrayAdapter<Dependency>(this, android.R.layout.simple_list_item_2, android.R.id.text1, dependencies) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The first line shows the library name and version joined by a space, the second
                // its licence URL.
                Dependency dependency = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(dependency.libName + " " + dependency.libVersion);
                ((TextView) view.findViewById(android.R.id.text2)).setText(dependency.libLicenseUrl);
                return view;
            }
        });
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Any failure, for example no app able to open the URL, is only printed and the screen
            // stays as it is.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dependencies.get(position).libLicenseUrl)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Consumes every menu item, not only Up.
        return true;
    }
}
