/*
 * Shows one work order image full screen, downloaded in the background. onCreate builds the file
 * address from the company id, the property id, the lower-cased path extra and an optional image
 * number. It then starts LoadImage, whose result is placed in the zoomable view.
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.ortiz.touchview.TouchImageView;
import com.fensavik.app.R;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import java.io.InputStream;
import java.net.URL;

public class WorkorderImageView extends WorkorderBaseActivity {
    TouchImageView img;
    String companyId;
    String selectedPropertyId;
    String woUuid;
    Bitmap bitmap;
    String imageNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.activity_full_image);

        // ============================================================
        //  SET UP THE HEADER
        // ============================================================
        Button header = (Button) findViewById(R.id.headerReturn);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        woUuid = intent.getStringExtra("path").toLowerCase();
        selectedPropertyId = intent.getStringExtra("property_id");
        imageNum = intent.getStringExtra("imageNum");
        companyId = intent.getStringExtra("companyId");
        img = (TouchImageView) findViewById(R.id.imageView);
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // An empty imageNum gives no suffix, while imageNum "2" gives "-2", so the file name
        // becomes the lower-cased path plus "-2.jpg".
        String ext = imageNum.equals("") ? "" : "-" + imageNum;
        new WorkorderImageView.LoadImage().execute("https://files.example/files/company/" + companyId + "/property/" + selectedPropertyId + "/" + woUuid + ext + ".jpg");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    private class LoadImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Any failure while opening or decoding is printed and leaves the bitmap field unchanged,
         * which is null unless an earlier load set it.
         */
        protected Bitmap doInBackground(String... args) {
            try {
                // The stream is closed by try-with-resources once decodeStream returns.
                try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap image) {
            // A null result, from a failed download or an undecodable stream, leaves the view
            // unchanged.
            if (image != null) {
                img.setImageBitmap(image);
            }
        }
    }
}
