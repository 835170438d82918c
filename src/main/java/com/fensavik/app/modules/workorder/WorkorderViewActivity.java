/*
 * Shows one work order from the extras of the launching intent, loads up to three of its photos,
 * and lets the user edit, complete, cancel or approve it. onCreate fills the views, wires the
 * buttons and starts three background loaders that share the activity's image and bitmap fields.
 * Complete, cancel and approve each open a confirmation dialog whose Confirm button sends woDataId
 * through CallExternalDataUrls and closes the screen. Edit opens WorkorderEditActivity with
 * request code 200, and a RESULT_OK reply to that request closes this screen as well.
 */
package com.fensavik.app.modules.workorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.io.InputStream;
import java.net.URL;

public class WorkorderViewActivity extends BaseRoutingActivity {
    private final String LOG_TAG = WorkorderViewActivity.class.getSimpleName();
    /**
     * Each is filled in by the matching loader's doInBackground and read in its onPostExecute, so
     * it is null until that loader has run.
     */
    ImageView img1;
    ImageView img2;
    ImageView img3;
    ImageView imgButton1;
    ImageView imgButton2;
    ImageView imgButton3;
    /**
     * The shared overlay over the photo area; each loader's onPostExecute looks it up again and
     * hides it once its own bitmap arrives, so the first photo to load removes it.
     */
    ImageView iOver;
    /**
     * Each stays null when its download or decode fails, and its loader then returns null, which
     * leaves its view untouched.
     */
    Bitmap bitmap1;
    Bitmap bitmap2;
    Bitmap bitmap3;
    Button doneButton;
    /**
     * Kept so editWorkorder can copy the original extras, including the id as it was passed, into
     * the edit intent.
     */
    Intent thisIntent;
    String selectedPropertyId;
    String woUuid;
    String woDataId;
    /**
     * An empty string means the order is not yet approved; the extra must be present because
     * onCreate calls equals on it.
     */
    String woDateApproved;
    Button woCompleteButton;
    Button woEditButton;
    Button woCancelButton;
    Button woApproveButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisIntent = getIntent();

        // Must run before any findViewById below, which would otherwise find no views.
        setContentView(R.layout.activity_workorder_view);
        // The uuid and id extras are lower-cased, so both must be present or onCreate throws. woUuid
        // names the image files and woDataId is what the status calls send.
        woUuid = thisIntent.getStringExtra("uuid").toLowerCase();
        woDataId = thisIntent.getStringExtra("id").toLowerCase();
        selectedPropertyId = thisIntent.getStringExtra("property_id");

        TextView propertyNameView = (TextView) findViewById(R.id.woPropertyNameChoice);
        TextView titleView = (TextView) findViewById(R.id.woTitleTextView);
        TextView staffNameView = (TextView) findViewById(R.id.woStaffNameChoice);
        TextView createdByView = (TextView) findViewById(R.id.woCreatedBy);
        TextView createdView = (TextView) findViewById(R.id.woCreated);
        TextView assignedDateView = (TextView) findViewById(R.id.woAssignedDate);
        TextView commentView = (TextView) findViewById(R.id.woCommentTextView);
        TextView cszView = (TextView) findViewById(R.id.woCSZ);
        LinearLayout imageContainer = (LinearLayout) findViewById(R.id.imageContainer);

        // Manually Load Info
        propertyNameView.setText(thisIntent.getStringExtra("property_name"));
        // Name and esname appear on two lines, the second prefixed with "sp: "; the comment view
        // further down uses the same layout with "sp:".
        titleView.setText(thisIntent.getStringExtra("name") + "\r\nsp: " + thisIntent.getStringExtra("esname"));
        staffNameView.setText("Assigned: " + thisIntent.getStringExtra("assigned_to_name"));
        createdByView.setText("Inspected: " + thisIntent.getStringExtra("created_by_name"));
        assignedDateView.setText(thisIntent.getStringExtra("due_date"));
        createdView.setText(thisIntent.getStringExtra("created"));
        // Only the exact value "0" hides the image container; any other value, such as "1" or "2",
        // keeps it visible. The extra must be present since equals is called on it.
        String hasImages = thisIntent.getStringExtra("has_images");

        cszView.setText(thisIntent.getStringExtra("address") + "    " + thisIntent.getStringExtra("csz"));
        woDateApproved = thisIntent.getStringExtra("date_approved");
        commentView.setText(thisIntent.getStringExtra("comment") + "\r\nsp:" + thisIntent.getStringExtra("escomment"));
        imgButton1 = (ImageView) findViewById(R.id.woImageButton1View);
        imgButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the first thumbnail gets a click handler here; it opens WorkorderImageView
                // with an empty image number.
                showImage("");
            }
        });
        woCompleteButton = (Button) findViewById(R.id.woCompleteButton);
        woCompleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                complete();
            }
        });
        woCancelButton = (Button) findViewById(R.id.woCancelButton);
        woCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });

        woApproveButton = (Button) findViewById(R.id.woApproveButton);
        woApproveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                approve();
            }
        });
        // Any non-empty approval date hides the Approve button, so an approved order cannot be
        // approved again from this screen.
        if (!woDateApproved.equals("")) {
            woApproveButton.setVisibility(View.GONE);
        }

        if (hasImages.equals("0")) {
            imageContainer.setVisibility(View.GONE);
        }

        woEditButton = (Button) findViewById(R.id.woEditButton);
        woEditButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editWorkorder();
            }
        });

        // The three loaders fetch the base name woUuid with no suffix, with "-2" and with "-3",
        // under the company id from preferences and the selected property. The URL and number
        // passed here reach doInBackground only for its log line; each loader rebuilds its own URL
        // from the same fields. AsyncTask.execute uses the default serial executor, so the
        // downloads run one after another, not in parallel.
        new LoadImage1().execute("https://files.example/files/company/" + PreferenceHelper.GetString(this, "companyId") + "/property/" + selectedPropertyId + "/" + woUuid + ".jpg", "1");
        new LoadImage2().execute("https://files.example/files/company/" + PreferenceHelper.GetString(this, "companyId") + "/property/" + selectedPropertyId + "/" + woUuid + "-2.jpg", "2");
        new LoadImage3().execute("https://files.example/files/company/" + PreferenceHelper.GetString(this, "companyId") + "/property/" + selectedPropertyId + "/" + woUuid + "-3.jpg", "3");


        doneButton = (Button) findViewById(R.id.woBackButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * Forwards the extras the edit screen reads, passing uuid lower-cased as onCreate does;
     * request code 200 is the value onActivityResult checks.
     */
    public void editWorkorder() {
        Intent woIntent = new Intent(this, WorkorderEditActivity.class);
        woIntent.putExtra("id", thisIntent.getStringExtra("id"));
        woIntent.putExtra("created", thisIntent.getStringExtra("created"));
        woIntent.putExtra("created_by", thisIntent.getStringExtra("created_by"));
        woIntent.putExtra("created_by_name", thisIntent.getStringExtra("created_by_name"));
        woIntent.putExtra("property_id", thisIntent.getStringExtra("property_id"));
        woIntent.putExtra("property_name", thisIntent.getStringExtra("property_name"));
        woIntent.putExtra("name", thisIntent.getStringExtra("name"));
        woIntent.putExtra("status", thisIntent.getStringExtra("status"));
        woIntent.putExtra("comment", thisIntent.getStringExtra("comment"));
        woIntent.putExtra("crewid", thisIntent.getStringExtra("crewid"));
        woIntent.putExtra("assigned_to", thisIntent.getStringExtra("assigned_to"));
        woIntent.putExtra("assigned_to_name", thisIntent.getStringExtra("assigned_to_name"));
        woIntent.putExtra("uuid", thisIntent.getStringExtra("uuid").toLowerCase());
        woIntent.putExtra("due_date", thisIntent.getStringExtra("due_date"));
        woIntent.putExtra("esname", thisIntent.getStringExtra("esname"));
        woIntent.putExtra("escomment", thisIntent.getStringExtra("escomment"));
        woIntent.putExtra("address", thisIntent.getStringExtra("address"));
        woIntent.putExtra("csz", thisIntent.getStringExtra("csz"));

        woIntent.putExtra("billing_amount", thisIntent.getStringExtra("billing_amount"));
        woIntent.putExtra("billing_notes", thisIntent.getStringExtra("billing_notes"));
        woIntent.putExtra("date_approved", thisIntent.getStringExtra("date_approved"));
        woIntent.putExtra("bill_immediate", thisIntent.getStringExtra("bill_immediate"));
        startActivityForResult(woIntent, 200);

    }

    /**
     * Hands the viewer the image base name, the chosen number, the company id from preferences and
     * the property id.
     */
    public void showImage(String imageNum) {
        Intent i = new Intent(this, WorkorderImageView.class);
        i.putExtra("path", woUuid);
        i.putExtra("imageNum", imageNum);
        i.putExtra("companyId", PreferenceHelper.GetString(this, "companyId"));
        i.putExtra("property_id", selectedPropertyId);
        startActivity(i);
    }

    /**
     * Closes the screen without setting a result.
     */
    public void back() {
        finish();
    }

    /**
     * The negative button has a null listener, so it only dismisses the dialog and nothing is
     * sent.
     */
    public void cancel() {
        new AlertDialog.Builder(this)
                .setTitle("Cancel Workorder ")
                .setMessage("Please confirm this workorder is CANCELLED.")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCancelStatus();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Same confirmation pattern as cancel; only Confirm leads to sendCompleteStatus.
     */
    public void complete() {
        new AlertDialog.Builder(this)
                .setTitle("Mark Workorder Complete")
                .setMessage("Please confirm this workorder is complete.")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCompleteStatus();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void approve() {
        new AlertDialog.Builder(this)
                .setTitle("Approve Workorder ")
                .setMessage("Please confirm this workorder is APPROVED.")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendApproveStatus();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The status call is started and the screen finishes right away; nothing here waits for or
     * checks its outcome.
     */
    public void sendCompleteStatus() {
        CallExternalDataUrls.markWorkorderComplete(getBaseContext(), woDataId);
        finish();
    }

    public void sendCancelStatus() {
        CallExternalDataUrls.markWorkorderCancelled(getBaseContext(), woDataId);
        finish();
    }

    /**
     * Like the other two senders, this identifies the order by woDataId, not by the uuid used for
     * image files.
     */
    public void sendApproveStatus() {
        CallExternalDataUrls.markWorkorderApproved(getBaseContext(), woDataId);
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply from the edit screen closes this view, which still holds the
        // pre-edit extras; a cancelled edit returns here unchanged.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    //1
    private class LoadImage1 extends AsyncTask<String, String, Bitmap> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Looks up the target view by resource name, then opens the URL's content as an
         * InputStream and decodes it; try-with-resources closes the stream. Any exception is
         * printed and swallowed, so the method returns whatever bitmap1 holds, which is null after
         * a failure on the first run.
         */
        protected Bitmap doInBackground(String... argss) {
            try {
                Log.v(LOG_TAG, "Get Image " + argss[1] + " From URL " + argss[0]);

                int imgView = getResources().getIdentifier("woImageButton1View", "id", getPackageName());
                img1 = (ImageView) findViewById(imgView);
                try (InputStream in = (InputStream) new URL("https://files.example/files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this, "companyId") + "/property/" + selectedPropertyId + "/" + woUuid + ".jpg").getContent()) {
                    bitmap1 = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap1;
        }
        /**
         * Runs on the UI thread; a null image leaves the placeholder and the overlay as they were.
         */
        protected void onPostExecute(Bitmap image) {
            if (image != null) {
                img1.setImageBitmap(image);
                iOver = (ImageView) findViewById(R.id.woImageOverlay);
                iOver.setVisibility(View.GONE);
            }
        };
    };


    //2
    private class LoadImage2 extends AsyncTask<String, String, Bitmap> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same steps as LoadImage1 for the "-2" file, storing into img2 and bitmap2.
         */
        protected Bitmap doInBackground(String... argss) {
            try {
                Log.v(LOG_TAG, "Get Image " + argss[1] + " From URL " + argss[0]);
                int imgView = getResources().getIdentifier("woImageButton2View", "id", getPackageName());
                img2 = (ImageView) findViewById(imgView);
                try (InputStream in = (InputStream) new URL("https://files.example/files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this, "companyId") + "/property/" + selectedPropertyId + "/" + woUuid + "-2.jpg").getContent()) {
                    bitmap2 = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap2;
        }
        protected void onPostExecute(Bitmap imageLoaded) {
            if (imageLoaded != null) {

                img2.setImageBitmap(imageLoaded);
                iOver = (ImageView) findViewById(R.id.woImageOverlay);
                iOver.setVisibility(View.GONE);
            }
        };
    };

    //3
    private class LoadImage3 extends AsyncTask<String, String, Bitmap> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same steps as LoadImage1 for the "-3" file, storing into img3 and bitmap3.
         */
        protected Bitmap doInBackground(String... argss) {
            try {
                Log.v(LOG_TAG, "Get Image " + argss[1] + " From URL " + argss[0]);
                int imgView = getResources().getIdentifier("woImageButton3View", "id", getPackageName());
                img3 = (ImageView) findViewById(imgView);
                try (InputStream in = (InputStream) new URL("https://files.example/files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this, "companyId") + "/property/" + selectedPropertyId + "/" + woUuid + "-3.jpg").getContent()) {
                    bitmap3 = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap3;
        }
        protected void onPostExecute(Bitmap imageLoaded) {
            if (imageLoaded != null) {
                int imgView = getResources().getIdentifier("woImageButton3View", "id", getPackageName());
                img3.setImageBitmap(imageLoaded);
                iOver = (ImageView) findViewById(R.id.woImageOverlay);
                iOver.setVisibility(View.GONE);
            }
        };
    };
}
