/*
 * Shows one image, decoded from the app's assets at the path in the "imageFullPath" extra, under a
 * toolbar with an empty title.
 */
package com.tordemex.tablet.library.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordemex.pauliuniversal.R;

import java.io.IOException;
import java.io.InputStream;

public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        ImageView imageview = findViewById(R.id.imageview);
        try {
            // The path is opened relative to the assets folder, not the file system.
            InputStream ims = getAssets().open(getIntent().getStringExtra("imageFullPath"));
            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            imageview.setImageDrawable(d);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
