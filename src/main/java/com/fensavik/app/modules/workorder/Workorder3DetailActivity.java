/*
 * Shows one work order as a form for viewing, editing or creating it, chosen by the "mode" extra,
 * and saves it through CallExternalDataUrls. For an existing order, onCreate fills the fields from
 * intent extras; for a new one it makes a fresh UUID. It then wires each row to a picker or
 * capture screen opened with startActivityForResult, and onActivityResult copies each answer into
 * the selected* fields and the matching on-screen text. With the "auto" extra set, each answered
 * screen clicks the next row, leading through property, contact, staff, due date, title, notes and
 * billing. A photo is downloaded by LoadImage1 or picked or captured into imgRef1, and save()
 * uploads it Base64 encoded, after which LongOperation shows a toast and closes the screen.
 */
package com.fensavik.app.modules.workorder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * All handlers share the fields below. The selected* and wo* strings are what save() sends, and
 * the TextViews mostly mirror them. The due date and the created date are the exception: save()
 * reads those two back from their views.
 */
public class Workorder3DetailActivity extends WorkorderBaseActivity {

    /**
     * Points at whichever date view a picker will write into. It is the created date at start,
     * then the due-date or created-date view each time that row is tapped, so each date listener
     * writes into the view it was opened for.
     */
    TextView mTv;

    String workorderId;
    String mode;
    Intent intent;
    Workorder selectedWorkorder;

    String selectedPropertyId;
    String selectedPropertyName;
    String selectedContactId;
    String selectedContactName;
    String selectedContactEmail;
    String selectedContactPhone;
    String selectedContactDetails;
    String selectedStaffId;
    String selectedStaffName;
    String selectedDueDate;

    /**
     * Stays empty for a new order unless the billing screen returns Approved; save() sends it
     * exactly as it stands.
     */
    String selectedApprovedDate = "";

    String selectedTitle;
    String selectedNotes;
    String selectedWorkorderImagePath;
    String selectedWorkorderImageType;
    String woBillableAmount;
    String woBillableNotes;
    /**
     * Shown as "<approval> : <billing timing>", for example "Not Approved : Bill When Complete".
     * Request 600 splits it back into the two flags below.
     */
    String woBillableRules = "";

    String woApprovedFlag = "";
    /**
     * save() sends this as the text label "Bill Immediately" or "Bill When Complete", not as the
     * "1" the intent carried. For a new order it stays empty until billing is answered.
     */
    String woBillImmediateFlag = "";

    TextView propertyNameText;

    LinearLayout imgContainer;

    ImageButton imgButton1;
    ImageButton imgButton2;
    ImageButton imgButton3;
    ImageView img1;
    ImageView img2;
    ImageView img3;
    ImageView iOver;
    private ImageView imageView;
    /**
     * Names the order's image on the server, as <uuid>.jpg under the property folder, and is sent
     * with the order by save().
     */
    String uuid = "";

    private Matrix matrix = new Matrix();
    private float scale = 1.0F;

    Boolean img1Updated = false;
    Boolean img2Updated = false;
    Boolean img3Updated = false;
    /**
     * The photo that save() uploads. It is set by the downloaded image, a gallery pick or a camera
     * capture, whichever came last; null means no image is sent.
     */
    Bitmap imgRef1 = null;
    Bitmap imgRef2 = null;
    Bitmap imgRef3 = null;
    /**
     * When true, each answered screen opens the next one. onCreate sets it from the intent extra,
     * defaulting to false, and a gallery pick turns it off.
     */
    Boolean auto = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_3_detail);

        auto = getIntent().getBooleanExtra("auto", false);
        selectedPropertyName = getIntent().getStringExtra("property_name");
        uuid = getIntent().getStringExtra("file_path");

        // may be set to a new Id, or passed on from parent screen
        workorderId = getIntent().getStringExtra("id");

        // Only "edit" and "new" make the rows open their pickers; "view" also hides the chooser
        // views below.
        mode = getIntent().getStringExtra("mode");

        // mode customizations
        if (mode.equals("view")){
            findViewById(R.id.choose_property).setVisibility((View.GONE));
            findViewById(R.id.choose_contact).setVisibility((View.GONE));
            findViewById(R.id.choose_assign).setVisibility((View.GONE));
            findViewById(R.id.choose_due_date).setVisibility((View.GONE));
            findViewById(R.id.choose_title).setVisibility((View.GONE));
            findViewById(R.id.choose_notes).setVisibility((View.GONE));
            findViewById(R.id.show_billing).setVisibility((View.GONE));

            findViewById(R.id.createdDater).setVisibility((View.GONE));
        }

        // set up form fields
        if (workorderId.equals("new")){
            // initialize UUID for new workorder
            uuid = UUID.randomUUID().toString();
        } else {
            // An existing order arrives fully described in extras, one per field, and each value
            // is both stored in its field and shown in its view.
            selectedPropertyId = getIntent().getStringExtra("property_id");
            selectedPropertyName = getIntent().getStringExtra("property_name");
            TextView propertyText = (TextView) findViewById(R.id.propertyName);
            propertyText.setText(selectedPropertyName);

            selectedContactId = getIntent().getStringExtra("contact_id");
            selectedContactName = getIntent().getStringExtra("contact_name");
            TextView contactText = (TextView) findViewById(R.id.contactName);
            contactText.setText(selectedContactName);

            selectedContactEmail = getIntent().getStringExtra("contact_email");
            selectedContactPhone = getIntent().getStringExtra("contact_phone");
            TextView contactDetailsText = (TextView) findViewById(R.id.contactDetails);
            contactDetailsText.setText(selectedContactEmail+" "+selectedContactPhone);

            selectedStaffId = getIntent().getStringExtra("assigned_to");
            selectedStaffName = getIntent().getStringExtra("assigned_to_name");
            TextView staffText = (TextView) findViewById(R.id.staffName);
            staffText.setText(selectedStaffName);

            selectedDueDate = getIntent().getStringExtra("due_date");
            TextView dueDateText = (TextView) findViewById(R.id.dueDateText);
            dueDateText.setText(selectedDueDate);

            selectedApprovedDate = getIntent().getStringExtra("date_approved");
            selectedWorkorderImagePath = getIntent().getStringExtra("file_path");
            selectedWorkorderImageType = getIntent().getStringExtra("file_type");

            selectedTitle = getIntent().getStringExtra("name");
            TextView titleText = (TextView) findViewById(R.id.title);
            titleText.setText(selectedTitle);

            selectedNotes = getIntent().getStringExtra("comment");
            TextView notesText = (TextView) findViewById(R.id.notes);
            notesText.setText(selectedNotes);

            woBillableAmount = getIntent().getStringExtra("billing_amount");
            TextView billableAmountText = (TextView) findViewById(R.id.billableAmount);
            billableAmountText.setText(woBillableAmount);
            woBillableNotes = getIntent().getStringExtra("billing_notes");
            TextView billableNotesText = (TextView) findViewById(R.id.billableNotes);
            billableNotesText.setText(woBillableNotes);
            // A non-empty "date_approved" extra is shown as Approved, an empty one as Not Approved.
            // A missing extra throws here.
            woApprovedFlag = !getIntent().getStringExtra("date_approved").equals("") ? "Approved": "Not Approved";
            // Only the exact string "1" means bill immediately; any other value gives "Bill When
            // Complete". A set date_approved with bill_immediate "1" therefore shows "Approved :
            // Bill Immediately".
            woBillImmediateFlag = getIntent().getStringExtra("bill_immediate").equals("1") ? "Bill Immediately": "Bill When Complete";
            woBillableRules = woApprovedFlag+" : "+woBillImmediateFlag;
            TextView billableRulesText = (TextView) findViewById(R.id.billableRules);
            billableRulesText.setText(woBillableRules);

            // The image UUID of an existing order comes from the "uuid" extra and replaces the
            // value read from "file_path" above.
            uuid = getIntent().getStringExtra("uuid");
        }

        Button headerButton = (Button) findViewById(R.id.headerReturn);
        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // work order date (default to today)
        final Calendar c = Calendar.getInstance();
        // This MM/dd/yyyy pattern is also what the due-date picker parses and what save() parses
        // back, so the created-date text must keep it.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        String formattedDate = df.format(c.getTime());
        mTv = (TextView)findViewById(R.id.createdDater);

        propertyNameText = (TextView)findViewById(R.id.propertyNameDisplay);

        mTv.setText(formattedDate);
        propertyNameText.setText(selectedPropertyName);

        LinearLayout propertyRow = (LinearLayout) findViewById(R.id.propertyClick);
        propertyRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In edit mode the picker gets the current property to mark; in new mode it opens
                // blank. The "dest" extra names this screen, and the answer comes back as request
                // 100. In view mode the tap does nothing.
                if (mode.equals("edit")){
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderPropertyChoiceActivity.class);
                    intent.putExtra("selectedPropertyId", selectedPropertyId);
                    intent.putExtra("selectedPropertyName", selectedPropertyName);
                    intent.putExtra("dest", "Workorder3DetailActivity");
                    Workorder3DetailActivity.this.startActivityForResult(intent, 100);
                } else if (mode.equals("new")) {
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderPropertyChoiceActivity.class);
                    intent.putExtra("dest", "Workorder3DetailActivity");
                    Workorder3DetailActivity.this.startActivityForResult(intent, 100);
                }
            }
        });

        // save button only works in edit or new mode
        final Button inSave = (Button) findViewById(R.id.saveWO);
        if (mode.equals("edit") || mode.equals("new")) {
            inSave.setText(R.string.action_save);

            inSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // save() checks and sends on the main thread; a refused save keeps the form.
                    // After a sent one the listener is removed, so a second tap can't save again,
                    // and the task closes the screen.
                    if (save()) {
                        inSave.setOnClickListener(null);
                        inSave.setText(R.string.action_saving);
                        new LongOperation(Workorder3DetailActivity.this).execute("");
                    }
                }
            });
        } else {
            // In view mode the button shows no text and has no listener, so tapping it does
            // nothing.
            inSave.setText("");
        }

        Button markComplete = (Button) findViewById(R.id.markCompleteButton);
        markComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choice 0 marks the order complete by its id and closes the screen; the other
                // choice or a dismiss changes nothing. This button reacts in every mode, including
                // view.
                CharSequence choices[] = new CharSequence[] {"Mark Complete", "Do Not Mark Complete"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Workorder3DetailActivity.this);
                builder.setTitle("Mark Complete?");
                builder.setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // For a new order, workorderId is still the string "new" at this
                            // point.
                            CallExternalDataUrls.markWorkorderComplete(Workorder3DetailActivity.this, workorderId);
                            finish();
                        }
                    }
                });
                builder.show();
            }
        });

        // select contact
        LinearLayout contactRow = (LinearLayout) findViewById(R.id.contactClick);
        contactRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mode.equals("edit") || mode.equals("new")) {
                    // The contact picker lists the contacts of the property stored under this key.
                    PreferenceHelper.SetString(Workorder3DetailActivity.this, "propertyContactMadeId", selectedPropertyId);
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderContactChoiceActivity.class);
                    Workorder3DetailActivity.this.startActivityForResult(intent, 200);
                }
            }
        });

        // select assignment
        LinearLayout assignRow = (LinearLayout) findViewById(R.id.assignClick);
        assignRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mode.equals("edit") || mode.equals("new")) {
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderStaffChoiceActivity.class);
                    // The chosen staff member comes back as request 300.
                    Workorder3DetailActivity.this.startActivityForResult(intent, 300);
                }
            }
        });

        LinearLayout dateDueRow = (LinearLayout) findViewById(R.id.dateDueClick);
        dateDueRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mode.equals("edit") || mode.equals("new")) {
                    // Repoints mTv at the due-date text so that the listener below writes there.
                    mTv = (TextView) findViewById(R.id.dueDateText);
                    final Calendar c = Calendar.getInstance();

                    // initialize based on existing date
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

                    // Starts from today and replaces that with the date already shown if it parses
                    // as MM/dd/yyyy; an empty or unparsable text keeps today.
                    try {
                        c.setTime(df.parse(mTv.getText().toString()));
                        year = c.get(Calendar.YEAR);
                        month = c.get(Calendar.MONTH);
                        day = c.get(Calendar.DAY_OF_MONTH);
                    } catch (Exception e) {
                    }

                    // date picker dialog
                    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, so it is raised by one before padding.
                            // Month index 2 and day 5 give "03/05/" followed by the year.
                            String monthString = ((monthOfYear + 1) < 10) ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
                            String dayString = (dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth;
                            String yearString = "" + year;
                            String dateString = monthString + "/" + dayString + "/" + yearString;
                            mTv.setText(dateString);

                            selectedDueDate = mTv.getText().toString();
                            // With auto on, setting the due date moves straight on to the title
                            // capture.
                            if (auto) {
                                LinearLayout titleRow = (LinearLayout) findViewById(R.id.titleClick);
                                titleRow.performClick();
                            }
                        }
                    };
                    DatePickerDialog datePickerDialog = new DatePickerDialog(Workorder3DetailActivity.this, dateSetListener, day, month, year);

                    datePickerDialog.setTitle("Due Date");
                    datePickerDialog.show();
                    // The date is set again after show(), so the dialog opens on the parsed or
                    // current date.
                    datePickerDialog.updateDate(year, month, day);
                }
            }
        });

        Button createdDate = (Button) findViewById(R.id.createdDater);
        createdDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mode.equals("edit") || mode.equals("new")) {
                    // The created date always opens on today rather than on the date shown. The
                    // picked date is written into the createdDater text that save() parses.
                    mTv = (TextView) findViewById(R.id.createdDater);
                    final Calendar c = Calendar.getInstance();
                    // initialize to today
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);

                    // date picker dialog
                    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            String monthString = ((monthOfYear + 1) < 10) ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
                            String dayString = (dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth;
                            String yearString = "" + year;
                            String dateString = monthString + "/" + dayString + "/" + yearString;
                            mTv.setText(dateString);
                        }
                    };
                    DatePickerDialog datePickerDialog = new DatePickerDialog(Workorder3DetailActivity.this, dateSetListener, day, month, year);

                    datePickerDialog.setTitle("Work Order Date");
                    datePickerDialog.show();
                    datePickerDialog.updateDate(year, month, day);
                }
            }
        });

        LinearLayout titleRow = (LinearLayout) findViewById(R.id.titleClick);
        titleRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mode.equals("edit") || mode.equals("new")) {
                    TextView titleTextView = (TextView) findViewById(R.id.title);
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderTitleCapture.class);
                    // The title screen is prefilled with the shown title and answers as request
                    // 400.
                    intent.putExtra("selectedTitle", titleTextView.getText().toString());
                    Workorder3DetailActivity.this.startActivityForResult(intent, 400);
                }
            }
        });

        LinearLayout notesRow = (LinearLayout) findViewById(R.id.notesClick);
        notesRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mode.equals("edit") || mode.equals("new")) {
                    TextView notesTextView = (TextView) findViewById(R.id.notes);
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderNotesCapture.class);
                    // Notes capture reuses the "selectedTitle" key, both for the text sent here
                    // and for the text returned in request 500.
                    intent.putExtra("selectedTitle", notesTextView.getText().toString());
                    Workorder3DetailActivity.this.startActivityForResult(intent, 500);
                }

            }
        });

        LinearLayout billingRow = (LinearLayout) findViewById(R.id.billingClick);
        billingRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mode.equals("edit") || mode.equals("new")) {
                    TextView billingTextView = (TextView) findViewById(R.id.billableAmount);
                    TextView billingNotesTextView = (TextView) findViewById(R.id.billableNotes);
                    TextView rulesTextView = (TextView) findViewById(R.id.billableRules);

                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderBillingCapture.class);
                    // The billing screen gets the shown texts, so an amount that came back from it
                    // earlier is passed with its "$ " prefix.
                    String billableRules = rulesTextView.getText().toString();
                    intent.putExtra("billableAmount", billingTextView.getText().toString());
                    intent.putExtra("billableNotes", billingNotesTextView.getText().toString());
                    intent.putExtra("billableRules", billableRules);


                    Workorder3DetailActivity.this.startActivityForResult(intent, 600);
                }
            }
        });

        imgContainer = (LinearLayout) findViewById(R.id.imageContainer);
        imgContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the zoom screen with the path and type read from the extras; for a new
                // order both are null.
                showImageZoomer(selectedWorkorderImagePath, selectedWorkorderImageType);
            }
        });

        imgButton1 = (ImageButton) findViewById(R.id.woImageButton1);
        imgButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choosePhoto1();
            }
        });

        // load first image
        LoadImage1 loadImg1 = new LoadImage1();
        String imgPath ="https://app-server.example/files/company/"+ PreferenceHelper.GetString(this, "companyId")+"/property/"+selectedPropertyId+"/"+uuid+".jpg";
        loadImg1.execute(imgPath, "1");

        // With auto on, the guided sequence starts with the property picker as soon as the screen
        // opens.
        if (auto) {
            propertyRow.performClick();
        }
    }

    /**
     * Offers three choices. 0 opens a gallery chooser answered as request 10, 1 opens the camera
     * answered as request 11, and 2 or a dismiss does nothing.
     */
    public void choosePhoto1(){
        CharSequence choices[] = new CharSequence[] {"Choose Existing Photo", "Capture New Photo", "Cancel Photo Request"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Photo Setting");
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
                } else if (which == 1) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 11);
                }
            }
        });
        builder.show();
    }

    /**
     * Uses request code 100, the same as the property picker; onActivityResult acts on 100 only
     * when the result carries "selectedPropertyId".
     */
    public void showImageZoomer(String filePath, String fileType) {
        Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderZoomImage.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("file_type", fileType);
        intent.putExtra("propertyId", selectedPropertyId);
        Workorder3DetailActivity.this.startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A chosen property always opens the contact picker next, auto or not. That picker
            // lists the contacts of the property stored when its row is clicked.
            if (requestCode == 100 && data.hasExtra("selectedPropertyId")) {
                selectedPropertyId = data.getStringExtra("selectedPropertyId");
                selectedPropertyName = data.getStringExtra("selectedPropertyName");
                TextView locationTextView = (TextView) findViewById(R.id.propertyName);
                locationTextView.setText(selectedPropertyName);
                LinearLayout contactClick = (LinearLayout) findViewById(R.id.contactClick);
                contactClick.performClick();
            }

            if (requestCode == 200 && data.hasExtra("selectedContactId")) {
                selectedContactId = data.getStringExtra("selectedContactId");
                selectedContactName = data.getStringExtra("selectedContactName");
                selectedContactEmail = data.getStringExtra("selectedContactEmail");
                selectedContactPhone = data.getStringExtra("selectedContactPhone");
                // The details line comes from the picker's own "selectedContactDetails" extra, not
                // from email and phone joined as in onCreate.
                selectedContactDetails = data.getStringExtra("selectedContactDetails");
                TextView contactTextView = (TextView) findViewById(R.id.contactName);
                TextView contactDetailsTextView = (TextView) findViewById(R.id.contactDetails);
                contactTextView.setText(selectedContactName);
                contactDetailsTextView.setText(selectedContactDetails);

                if (auto) {
                    LinearLayout assignClick = (LinearLayout) findViewById(R.id.assignClick);
                    assignClick.performClick();
                }
            }

            if (requestCode == 300 && data.hasExtra("selectedStaffId")) {
                selectedStaffId = data.getStringExtra("selectedStaffId");
                selectedStaffName = data.getStringExtra("selectedStaffName");
                TextView staffTextView = (TextView) findViewById(R.id.staffName);
                staffTextView.setText(selectedStaffName);

                if (auto) {
                    LinearLayout dateDueClick = (LinearLayout) findViewById(R.id.dateDueClick);
                    dateDueClick.performClick();
                }
            }

            if (requestCode == 400) {
                if (data.hasExtra("selectedTitle")) {
                    selectedTitle = data.getStringExtra("selectedTitle");
                    TextView titleTextView = (TextView) findViewById(R.id.title);
                    titleTextView.setText(selectedTitle);

                    if (auto) {
                        LinearLayout notesClick = (LinearLayout) findViewById(R.id.notesClick);
                        notesClick.performClick();
                    }
                }

                // A title screen that also returns "selectedPropertyName" updates that name and
                // writes it into the details view.
                if (data.hasExtra("selectedPropertyName")) {
                    selectedPropertyName = data.getStringExtra("selectedPropertyName");
                    TextView locationTextView = (TextView) findViewById(R.id.details);
                    locationTextView.setText(selectedPropertyName);
                }
            }

            if (requestCode == 500 ) {
                selectedNotes = data.getStringExtra("selectedTitle");
                TextView notesTextView = (TextView) findViewById(R.id.notes);
                notesTextView.setText(selectedNotes);

                if (auto) {
                    LinearLayout billingClick = (LinearLayout) findViewById(R.id.billingClick);
                    billingClick.performClick();
                }
            }

            if (requestCode == 600 ) {
                // The amount is kept with a "$ " prefix, so "125" is stored, shown and later saved
                // as "$ 125".
                woBillableAmount = "$ "+data.getStringExtra("woBillableAmount");
                TextView billingTextView = (TextView) findViewById(R.id.billableAmount);
                woBillableNotes = data.getStringExtra("woBillableNotes");
                TextView billingNotesTextView = (TextView) findViewById(R.id.billableNotes);
                woBillableRules = data.getStringExtra("billableRules");
                TextView rulesTextView = (TextView) findViewById(R.id.billableRules);

                // Turns " : " into ":" and splits, so "Approved : Bill Immediately" gives
                // "Approved" and "Bill Immediately". A rules string without a colon leaves one
                // part, and reading index 1 then throws.
                String[] billableRules = woBillableRules.replace(" : ", ":").split(":");
                woApprovedFlag = billableRules[0];
                woBillImmediateFlag = billableRules[1];

                // Only a new order takes the shown work order date as its approval date. An
                // existing order keeps the date it arrived with.
                if (workorderId.equals("new") && billableRules[0].equals("Approved")) {
                    selectedApprovedDate = ((TextView) findViewById(R.id.createdDater)).getText().toString();
                }

                billingTextView.setText(woBillableAmount);
                billingNotesTextView.setText(woBillableNotes);
                rulesTextView.setText(woBillableRules);
            }
        }

        // existing photo chosen from the gallery
        if ( requestCode == 10 && resultCode == RESULT_OK) {
            // A gallery pick stops any auto sequence and marks the first image as replaced, before
            // the file is even opened.
            auto = false;
            img1Updated = true;

            ParcelFileDescriptor parcelFileDescriptor;
            try {
                // A uri that cannot be opened throws FileNotFoundException, and the pick is then
                // dropped.
                parcelFileDescriptor = getContentResolver().openFileDescriptor(data.getData(), "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap inbmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            // A file that is no image decodes to null and leaves the photo as it was.
            if (inbmp == null) return;

            // Scales to 480 pixels wide, keeping the aspect ratio: a 1920 by 1080 image becomes
            // 480 by round(1080 × 0.25) = 270.
            imgRef1 = Bitmap.createScaledBitmap(inbmp, 480, Math.round(inbmp.getHeight()*(480/(float)inbmp.getWidth())), true);
            imgButton1.setImageBitmap(imgRef1);
        }

        // new photo captured with the camera
        if (requestCode == 11 && resultCode == RESULT_OK){
            // With no output file given, the camera returns a small bitmap in the "data" extra. It
            // is scaled the same way for upload, while the button shows the unscaled bitmap.
            Bitmap inbmp = (Bitmap) data.getExtras().get("data");

            imgRef1 = Bitmap.createScaledBitmap(inbmp, 480, Math.round(inbmp.getHeight()*(480/(float)inbmp.getWidth())), true);
            imgButton1.setImageBitmap(inbmp);
        }
    }



    // load image for imageview
    Bitmap bitmap1;
    Bitmap bitmap2;
    Bitmap bitmap3;
    /**
     * Downloads the order's image in the background and, if it decodes, shows it in the overlay
     * view and makes it the image save() uploads. The URL is built from the companyId preference,
     * selectedPropertyId and uuid as they stand when the task runs.
     */
    private class LoadImage1 extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // The overlay view is looked up by resource name at run time.
                int resID = getResources().getIdentifier("woImageOverlay", "id", getPackageName());
                img1 = (ImageView) findViewById(resID);

                String imgPath ="https://app-server.example/files/company/"+ PreferenceHelper.GetString(Workorder3DetailActivity.this, "companyId")+"/property/"+selectedPropertyId+"/"+uuid+".jpg";

                // Try-with-resources closes the stream. An undecodable response leaves bitmap1
                // null, and any network failure is caught below and only printed.
                try (InputStream in = (InputStream) new URL(imgPath).getContent()) {
                    bitmap1 = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap1;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // A null result, from a failed or undecodable download, leaves the views and imgRef1
            // as they were.
            if (image != null) {
                int resID = getResources().getIdentifier("woImageOverlay", "id", getPackageName());
                img1 = (ImageView) findViewById(resID);
                imgRef1 = image;
                img1.setImageBitmap(image);
            }
        }
    }


    /**
     * Checks the required fields on the main thread; on failure it shows one message and returns
     * false. Otherwise it builds a Workorder, encodes the image, keeps property and staff in
     * preferences, hands both to CallExternalDataUrls.storeWorkorder and returns true. Contact and
     * due date are not checked.
     */
    public boolean save () {
        final TextView dueDateView = (TextView) findViewById(R.id.dueDateText);

        // The work order date picked on screen (MM/dd/yyyy, today unless changed) is stored as the
        // creation date, written day first.
        Date date = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(((TextView) findViewById(R.id.createdDater)).getText().toString(), new ParsePosition(0));
        String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);

        Boolean error = false;
        Boolean errorNotes = false;
        Boolean errorStaff = false;
        Boolean errorProperty = false;
        Boolean errorTitle = false;

        // A field left unset (null) counts as empty.
        if (selectedNotes == null || selectedNotes.equals("")) {
            error = true;
            errorNotes = true;
        }

        if (selectedStaffName == null || selectedStaffName.equals("")) {
            error = true;
            errorStaff = true;
        }

        if (selectedPropertyName == null || selectedPropertyName.equals("")) {
            error = true;
            errorProperty = true;
        }

        if (selectedTitle == null || selectedTitle.equals("")) {
            error = true;
            errorTitle = true;
        }

        if (error) {
            // only the message of the last failing check is shown
            String invalidText = "";
            if (errorNotes) invalidText = ". Please enter workorder notes.";
            else invalidText = ".";

            // Title outranks property, property outranks staff, and staff outranks notes. With
            // notes and staff both missing, the message is ". Please assign this workorder."
            if (errorStaff) invalidText = ". Please assign this workorder.";
            if (errorProperty) invalidText = ". Please choose a property.";
            if (errorTitle) invalidText = ". Please enter a workorder title.";

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Workorder3DetailActivity.this);
            alertDialog.setTitle("Missing Workorder Information")
                    .setMessage(invalidText)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            // The arguments are positional, so their order must match the Workorder constructor;
            // the literal "0" and "" values fill fields this screen does not set.
            Workorder storedWorkorder = new Workorder(workorderId,
                    selectedTitle,
                    formattedDate,
                    PreferenceHelper.GetString(this, "userId"),
                    PreferenceHelper.GetString(this, "userName"),
                    "0",
                    selectedPropertyId,
                    selectedPropertyName,
                    selectedNotes,
                    PreferenceHelper.GetString(this, "crewId"),
                    selectedStaffId,
                    selectedStaffName,
                    uuid,
                    dueDateView.getText().toString(),
                    selectedContactId,
                    selectedContactName,
                    selectedContactEmail,
                    selectedContactPhone,
                    "0", //selectedTaxRateId
                    "", //selectedTaxRateName
                    "", //selectedTaxRatePct
                    "", //selectedCompleteDate,
                    "", //selectedComplete,
                    woBillableAmount,
                    woBillableNotes,
                    selectedApprovedDate,
                    woBillImmediateFlag,
                    "","","");

            // Base64 encoded JPEG of the current image, empty if none
            String imgEncoded = "";

            if (imgRef1 != null){
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Encodes as JPEG at quality 50; Base64.DEFAULT then breaks the encoded text into
                // lines of 76 characters.
                imgRef1.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                byte[] data = bos.toByteArray();

                imgEncoded = Base64.encodeToString(data, Base64.DEFAULT);
            }

            // The chosen property and staff are written under these keys after every successful
            // check.
            PreferenceHelper.SetString(getBaseContext(), "woPropertyId", selectedPropertyId);
            PreferenceHelper.SetString(getBaseContext(), "woPropertyName", selectedPropertyName);
            PreferenceHelper.SetString(getBaseContext(), "woStaffId", selectedStaffId);
            PreferenceHelper.SetString(getBaseContext(), "woStaffName", selectedStaffName);
            CallExternalDataUrls.storeWorkorder(this, storedWorkorder, imgEncoded);
        }
        // True exactly when the order was handed to storeWorkorder.
        return !error;
    }

    /* Async task that closes the screen once save() has sent the workorder */
    static class LongOperation extends AsyncTask<String, Void, String> {
        // Weak references will still allow the Activity to be garbage-collected
        private final WeakReference<Workorder3DetailActivity> activityReference;

        LongOperation(Workorder3DetailActivity context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected String doInBackground(String... params) {
            // The background step does no work, so onPostExecute follows almost at once on the
            // main thread, after save() has already returned.
            return "done";
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onPostExecute(String result) {
            Workorder3DetailActivity activity = activityReference.get();
            // The screen may be gone already, for example destroyed by a rotation.
            if (activity == null) return;
            // The toast uses the application context, so it is not tied to the activity that
            // finish() closes next.
            Toast toast = Toast.makeText(activity.getApplicationContext(), "Saved", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();



            // The screen closes after the "Saved" toast.
            activity.finish();
        }
    }


}
