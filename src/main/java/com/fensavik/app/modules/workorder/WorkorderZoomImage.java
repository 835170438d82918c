/*
 * Shows one property image in a zoomable view, with a button that closes the screen. The image
 * location is built from the company id in preferences plus the propertyId, file_path and
 * file_type extras, joined as company, property, then file name and extension, and Glide fetches
 * it straight into the view.
 */
package com.fensavik.app.modules.workorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.fensavik.app.R;
import com.fensavik.app.ZoomableImageView;
import com.fensavik.app.library.utilities.PreferenceHelper;

public class WorkorderZoomImage extends Activity {

    String filePath;
    String fileType;
    String propertyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_image);
        Button closeButton = (Button) findViewById(R.id.closeImageZoom);

        // file_path is the name without extension and file_type is the extension, joined after a
        // dot in the URL below.
        filePath = getIntent().getStringExtra("file_path");
        fileType = getIntent().getStringExtra("file_type");
        propertyId = getIntent().getStringExtra("propertyId");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ZoomableImageView zoomableImageView = (ZoomableImageView) findViewById(R.id.zoomableImageView);
        // Use Glide to load and display the image
        String imageUrl = "https://files.example/files/company/" + PreferenceHelper.GetString(this, "companyId") + "/property/" + propertyId + "/" + filePath + "." + fileType;
        Glide.with(this)
                .load(imageUrl)
                .into(zoomableImageView);
    }
}
