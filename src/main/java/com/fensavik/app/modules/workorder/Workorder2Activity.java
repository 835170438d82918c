/*
 * Provides a one-screen form for creating a workorder. Property and staff are picked in separate
 * activities, the due date in an inline date picker, and title, note and billable details in
 * panels that temporarily replace the main controls; up to three photos come from the system
 * content chooser. Picker results arrive in onActivityResult, keyed by request codes 1, 2, 10, 20
 * and 30, and are kept in fields that save() reads later. The chosen property and staff are
 * written to preferences, so the next visit starts with them. save() checks for title, property,
 * assignee and note, shows a dialog if any is missing, and otherwise builds a Workorder,
 * JPEG-compresses and Base64-encodes any photos, and passes everything to
 * CallExternalDataUrls.storeWorkorder.
 */
package com.fensavik.app.modules.workorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Every view field is looked up in onCreate, and the click handlers and panel methods use those
 * fields directly. No method other than onCreate should run before the lookups are done, or it
 * will hit null references.
 */
public class Workorder2Activity extends BaseRoutingActivity {
    /**
     * Starts at today's date in onCreate; save reads the due date from this picker's calendar
     * view.
     */
    DatePicker woDatePicker;
    CheckBox woMarkApprovedCheck;
    CheckBox woMarkBillImmediateCheck;

    EditText woBillableAmount;
    EditText woBillableNotes;

    LinearLayout imageContainer;
    /**
     * One bitmap per photo slot, scaled to 480 pixels wide in onActivityResult. Null means no
     * photo was picked for that slot, and save then leaves that slot's encoded string null.
     */
    Bitmap imgRef1 = null;
    Bitmap imgRef2 = null;
    Bitmap imgRef3 = null;

    /**
     * Written only by continueFromBillable. woBillImmediate starts as "0" and becomes "true" or
     * "false". woDateApproved holds the current day as MM/dd/yyyy when the approval box is ticked,
     * and is empty otherwise.
     */
    String woBillImmediate;
    String woDateApproved;

    LinearLayout billableContainer;

    Button woSaveButton;

    Button choosePropertyButton;
    TextView propertyNameView;
    /**
     * Empty until a property is restored from preferences or returned by the chooser; save reports
     * an empty name as a missing property.
     */
    String selectedPropertyId = "";
    String selectedPropertyName = "";

    Button chooseStaffButton;

    Button backBtn;
    RelativeLayout headerContainer;

    Button dueDateButton;
    LinearLayout datePickerLayout;
    /**
     * Set by updateDate each time the picker changes, and stays null while the picker still shows
     * the date it was initialised with.
     */
    Date selectedDueDate;
    Button titleButton;
    Button noteButton;
    LinearLayout titleContainer;
    LinearLayout noteContainer;
    Button continueTitle;
    Button continueBillable;
    Button continueNote;
    Button billableButton;

    EditText woTitleText;
    EditText woCommentText;

    ImageButton imgButton1;
    ImageButton imgButton2;
    ImageButton imgButton3;

    TextView staffNameView;
    /**
     * Empty until a staff member is restored or chosen; save reports an empty name as an
     * unassigned workorder.
     */
    String selectedStaffId = "";

    String selectedStaffName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before every findViewById below, or the lookups find no views.
        setContentView(R.layout.activity_workorder_2);

        // A property remembered from an earlier save is shown preselected; its button still opens
        // the picker, so it can be changed.
        if(!PreferenceHelper.GetString(this, "woPropertyId").equals("")){
            selectedPropertyId = PreferenceHelper.GetString(this, "woPropertyId");
            selectedPropertyName = PreferenceHelper.GetString(this, "woPropertyName");
            // Both fields refer to the same view, R.id.propertyButton. It is cast once as a
            // TextView to set its label and once as a Button to attach the click listener.
            propertyNameView = (TextView)findViewById(R.id.propertyButton);
            choosePropertyButton = (Button) findViewById(R.id.propertyButton);
            String viewName = "Property: "+selectedPropertyName;
            propertyNameView.setText(viewName);
            choosePropertyButton.setOnClickListener(v -> chooseProperty());
        } else {
            // With no stored id, the button keeps its label from the layout until onActivityResult
            // receives a choice under request code 1.
            choosePropertyButton = (Button) findViewById(R.id.propertyButton);
            choosePropertyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseProperty();
                }
            });
        }

        // Same rule as the property: a remembered staff member is preselected and can be changed.
        if(!PreferenceHelper.GetString(this, "woStaffId").equals("")){
            selectedStaffId = PreferenceHelper.GetString(this, "woStaffId");
            selectedStaffName = PreferenceHelper.GetString(this, "woStaffName");


            // As with the property, one view, R.id.assignBtn, serves as both the label and the
            // button.
            staffNameView = (TextView) findViewById(R.id.assignBtn);
            chooseStaffButton = (Button) findViewById(R.id.assignBtn);
            String viewName = "Assigned: "+selectedStaffName;
            staffNameView.setText(viewName);
            chooseStaffButton.setOnClickListener(v -> chooseStaff());
        } else {
            // With no stored staff id, the label stays as the layout sets it until request code 2
            // returns a choice.
            chooseStaffButton = (Button) findViewById(R.id.assignBtn);

            chooseStaffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseStaff();
                }
            });
        }

        woMarkApprovedCheck = (CheckBox) findViewById(R.id.mark_approved_for_billing);
        woMarkBillImmediateCheck = (CheckBox) findViewById(R.id.mark_bill_when_complete_not_immediately);

        headerContainer = (RelativeLayout) findViewById(R.id.headerContainer);
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        dueDateButton = (Button) findViewById(R.id.dueDateBtn);
        dueDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // datePickerLayout is assigned further down in onCreate. This works because a
                // click can only arrive after onCreate has returned.
                if (datePickerLayout.getVisibility() == View.GONE) {
                    datePickerLayout.setVisibility(View.VISIBLE);
                } else {
                    datePickerLayout.setVisibility(View.GONE);
                }
            }
        });
        woDatePicker = (DatePicker) findViewById(R.id.woDatePicker);
        datePickerLayout = (LinearLayout) findViewById(R.id.datePickerContainer);
        final Calendar c = Calendar.getInstance();
        MyOnDateChangeListener m = new MyOnDateChangeListener();
        // Calendar.MONTH is zero-based, which is what DatePicker.init expects, so the month is
        // passed here without adjustment. The listener then drives updateDate on every change.
        woDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), m);

        String currentYear = String.valueOf(c.get(Calendar.YEAR));

        // The zero-based month has 1 added and is padded to two digits: a MONTH of 2 becomes "03",
        // while a MONTH of 10 becomes "11" with no padding.
        String currentMonth = c.get(Calendar.MONTH) + 1 < 10 ? "0" + String.valueOf(c.get(Calendar.MONTH) + 1) : String.valueOf(c.get(Calendar.MONTH) + 1);

        String currentDay = c.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) : String.valueOf(c.get(Calendar.DAY_OF_MONTH));

        // Uses the same month-day-year layout as updateDate, so the label looks the same before
        // and after the user moves the picker.
        String dateStringForButton = "Due Date: " + currentMonth + "-" + currentDay + "-" + currentYear;
        dueDateButton.setText(dateStringForButton);

        titleButton = (Button) findViewById(R.id.titleBtn);
        woTitleText = (EditText) findViewById(R.id.woTitle);
        titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
        titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTitle();
            }
        });

        continueTitle = (Button) findViewById(R.id.continueTitle);
        continueTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueFromTitle();
            }
        });

        noteButton = (Button) findViewById(R.id.noteBtn);
        woCommentText = (EditText) findViewById(R.id.woCommentText);
        noteContainer = (LinearLayout) findViewById(R.id.noteContainer);


        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseNote();
            }
        });
        //################################################
        //Billable
        billableButton = (Button)findViewById(R.id.billable);

        billableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBillable();
            }
        });

        continueBillable = (Button) findViewById(R.id.continueBillable);
        continueBillable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueFromBillable();
            }
        });

        woBillableAmount = (EditText) findViewById(R.id.woBillableAmount);
        // The billable fields, both check boxes and the two billable strings start out empty or
        // unchecked each time onCreate runs.
        woBillableAmount.setText("");

        woBillableNotes = (EditText) findViewById(R.id.woBillableNotes);
        woBillableNotes.setText("");

        billableContainer = (LinearLayout) findViewById(R.id.billableContainer);

        woMarkApprovedCheck.setChecked(false);

        woMarkBillImmediateCheck.setChecked(false);

        // "0" marks that the billable panel has not been confirmed yet; continueFromBillable
        // replaces it with "true" or "false".
        woBillImmediate = "0";
        woDateApproved = "";

        continueNote = (Button) findViewById(R.id.continueNote);
        continueNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueFromNote();
            }
        });

        imageContainer = (LinearLayout) findViewById(R.id.imageContainer);

        // Each image button starts its own chooser with its own request code (10, 20 or 30), so
        // the picked image lands in the matching slot and preview.
        imgButton1 = (ImageButton) findViewById(R.id.woImageButton1);
        imgButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto1();
            }
        });

        imgButton2 = (ImageButton) findViewById(R.id.woImageButton2);
        imgButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto2();
            }
        });

        imgButton3 = (ImageButton) findViewById(R.id.woImageButton3);
        imgButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto3();
            }
        });

        woSaveButton = (Button)findViewById(R.id.saveBtn);

        // save validates first, and only builds and sends a workorder when nothing required is
        // missing.
        woSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    //Convenience method for updating the date picker button's text.
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current moment and overrides only year, month and day, so the time of
        // day in selectedDueDate is the time the picker was changed.
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedDueDate = c.getTime();
        // monthOfYear is zero-based. For example, monthOfYear 2 and dayOfMonth 7 produce "Due
        // Date: 03-07-" followed by the four-digit year.
        String dateStringForButton = "Due Date: " + (monthOfYear + 1 < 10 ? "0" + String.valueOf(monthOfYear + 1) : String.valueOf(monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth)) + "-" + String.valueOf(year);
        dueDateButton.setText(dateStringForButton);
    }

    //Listener class for setting the woDate when the user selects another date.
    public class MyOnDateChangeListener implements DatePicker.OnDateChangedListener {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The class is an inner class so it can call updateDate on the enclosing activity,
            // which owns dueDateButton.
            updateDate(year, monthOfYear, dayOfMonth);
        }
    }

    /**
     * Request code 1 routes the reply to the property branch of onActivityResult. That branch
     * reads the extras selectedPropertyId and selectedPropertyName from the returned intent.
     */
    public void chooseProperty() {
        Intent chooseProperty = new Intent(this, WorkorderPropertyChoiceActivity.class);


        startActivityForResult(chooseProperty, 1);
    }

    /**
     * Hides the header and every main control and shows only the billable panel;
     * continueFromBillable undoes this. datePickerLayout is hidden here too, and none of the
     * continue methods makes it visible again, so the picker stays collapsed until the due-date
     * button toggles it.
     */
    public void setBillable() {
        headerContainer.setVisibility(View.GONE);

        choosePropertyButton.setVisibility(View.GONE);
        chooseStaffButton.setVisibility(View.GONE);
        dueDateButton.setVisibility(View.GONE);
        datePickerLayout.setVisibility(View.GONE);
        titleButton.setVisibility(View.GONE);
        noteButton.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        woSaveButton.setVisibility(View.GONE);
        billableButton.setVisibility(View.GONE);
        billableContainer.setVisibility(View.VISIBLE);
        // Focus must be on the amount field before showSoftInput, so the keyboard opens for that
        // field.
        woBillableAmount.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

        imm.showSoftInput(woBillableAmount, InputMethodManager.SHOW_IMPLICIT);
        imm.showSoftInput(woBillableNotes, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Request code 2 routes the reply to the staff branch of onActivityResult, which reads the
     * extras selectedStaffId and selectedStaffName.
     */
    public void chooseStaff() {
        Intent chooseStaff = new Intent(this, WorkorderStaffChoiceActivity.class);


        startActivityForResult(chooseStaff, 2);
    }

    /**
     * Same hide-everything pattern as setBillable, but it reveals the title editor.
     * continueFromTitle is its counterpart.
     */
    public void chooseTitle() {
        headerContainer.setVisibility(View.GONE);

        choosePropertyButton.setVisibility(View.GONE);
        chooseStaffButton.setVisibility(View.GONE);
        dueDateButton.setVisibility(View.GONE);
        datePickerLayout.setVisibility(View.GONE);
        titleButton.setVisibility(View.GONE);
        noteButton.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        woSaveButton.setVisibility(View.GONE);
        billableButton.setVisibility(View.GONE);
        titleContainer.setVisibility(View.VISIBLE);
        woTitleText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

        // Show the soft keyboard:
        imm.showSoftInput(woTitleText, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Restores the main controls and copies the typed text into the title button's label, so the
     * title stays visible after the editor closes. An empty title leaves the label as "Title:  "
     * with nothing after it.
     */
    public void continueFromTitle() {
        headerContainer.setVisibility(View.VISIBLE);

        choosePropertyButton.setVisibility(View.VISIBLE);
        chooseStaffButton.setVisibility(View.VISIBLE);
        dueDateButton.setVisibility(View.VISIBLE);
        titleButton.setVisibility(View.VISIBLE);
        noteButton.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.VISIBLE);
        billableButton.setVisibility(View.VISIBLE);
        woSaveButton.setVisibility(View.VISIBLE);

        String titleText = "Title:  " + woTitleText.getText();
        titleButton.setText(titleText);

        titleContainer.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

        // Hide the soft keyboard:
        imm.hideSoftInputFromWindow(woTitleText.getWindowToken(), 0);
    }

    /**
     * Same pattern for the note editor, with woCommentText focused so the keyboard targets it.
     * continueFromNote is its counterpart.
     */
    public void chooseNote() {
        headerContainer.setVisibility(View.GONE);

        choosePropertyButton.setVisibility(View.GONE);
        chooseStaffButton.setVisibility(View.GONE);
        dueDateButton.setVisibility(View.GONE);
        datePickerLayout.setVisibility(View.GONE);
        titleButton.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);
        noteButton.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        billableButton.setVisibility(View.GONE);
        noteContainer.setVisibility(View.VISIBLE);

        woSaveButton.setVisibility(View.GONE);
        woCommentText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

        // Show the soft keyboard:
        imm.showSoftInput(woCommentText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Restores the main controls and shows the note as the button label. The note text itself
     * stays in woCommentText, which save reads later.
     */
    public void continueFromNote() {
        headerContainer.setVisibility(View.VISIBLE);

        choosePropertyButton.setVisibility(View.VISIBLE);
        chooseStaffButton.setVisibility(View.VISIBLE);
        dueDateButton.setVisibility(View.VISIBLE);
        titleButton.setVisibility(View.VISIBLE);
        noteButton.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.VISIBLE);
        billableButton.setVisibility(View.VISIBLE);
        woSaveButton.setVisibility(View.VISIBLE);

        String noteText = "Note:  " + woCommentText.getText();
        noteButton.setText(noteText);

        titleContainer.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

        // Hide the soft keyboard:
        imm.hideSoftInputFromWindow(woCommentText.getWindowToken(), 0);
    }

    /**
     * Restores the main controls and summarises both billable fields on the button. An amount of
     * "25" with the note "paint" gives "Billable:  25 paint".
     */
    public void continueFromBillable() {
        headerContainer.setVisibility(View.VISIBLE);

        choosePropertyButton.setVisibility(View.VISIBLE);
        chooseStaffButton.setVisibility(View.VISIBLE);
        dueDateButton.setVisibility(View.VISIBLE);
        titleButton.setVisibility(View.VISIBLE);
        noteButton.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.VISIBLE);
        billableButton.setVisibility(View.VISIBLE);
        woSaveButton.setVisibility(View.VISIBLE);

        String billableText = "Billable:  " + woBillableAmount.getText() + " " + woBillableNotes.getText();
        billableButton.setText(billableText);

        billableContainer.setVisibility(View.GONE);

        if (woMarkApprovedCheck.isChecked()) {
            // The date is stamped when the panel is closed, not when the box is ticked. Closing
            // the panel again with the box unticked clears it.
            woDateApproved = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        } else {
            woDateApproved = "";
        }

        // The unticked case gives "false" rather than the initial "0"; after the panel has been
        // confirmed once, the value is always "true" or "false".
        woBillImmediate = woMarkBillImmediateCheck.isChecked() ? "true" : "false";

        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

        // Hide the soft keyboard:
        imm.hideSoftInputFromWindow(woBillableAmount.getWindowToken(), 0);

        imm.hideSoftInputFromWindow(woBillableNotes.getWindowToken(), 0);
    }

    public void choosePhoto1() {
        Intent intent = new Intent();

        intent.setType("image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
    }

    /**
     * Same chooser as choosePhoto1, but request code 20 fills imgRef2 and imgButton2.
     */
    public void choosePhoto2() {
        Intent intent = new Intent();

        intent.setType("image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 20);
    }

    /**
     * Same chooser again; request code 30 fills imgRef3 and imgButton3.
     */
    public void choosePhoto3() {
        Intent intent = new Intent();

        intent.setType("image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 30);
    }

    /**
     * Closes the screen without saving. Any property and staff already chosen were stored to
     * preferences when they were picked.
     */
    public void back() {
        finish();
    }

    /**
     * Looks up the input views again by id into locals that shadow the fields of the same names.
     * The ids are the same, so they resolve to the views onCreate found.
     */
    public void save() {
        EditText titleText = (EditText) findViewById(R.id.woTitle);
        EditText commentText = (EditText) findViewById(R.id.woCommentText);

        EditText woBillableAmount = (EditText) findViewById(R.id.woBillableAmount);
        EditText woBillableNotes = (EditText) findViewById(R.id.woBillableNotes);

        DatePicker woDatePicker = (DatePicker) findViewById(R.id.woDatePicker);
        CheckBox woMarkApprovedCheck = (CheckBox) findViewById(R.id.mark_approved_for_billing);
        CheckBox woMarkBillImmediateCheck = (CheckBox) findViewById(R.id.mark_bill_when_complete_not_immediately);

        // The check boxes are read directly here and sent as "true"/"false"; the strings
        // continueFromBillable set are not consulted.
        String markApprovedCheck = woMarkApprovedCheck.isChecked() ? "true" : "false";
        String markBillImmediateCheck = woMarkBillImmediateCheck.isChecked() ? "true" : "false";

        // dateString is the moment of saving, formatted day/month/year, unlike the MM/dd/yyyy
        // stamp used in continueFromBillable.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        String dateString = sdf.format(date);

        String Title = titleText.getText().toString();
        String propertyName = selectedPropertyName;
        String Comment = commentText.getText().toString();
        String propertyAssignee = selectedStaffName;

        // The due date is taken from the picker's CalendarView in the device locale's default date
        // style, not from selectedDueDate.
        String strDate = DateFormat.getDateInstance().format(woDatePicker.getCalendarView().getDate());
        String strBillableAmount = woBillableAmount.getText().toString();
        String strBillableComment = woBillableNotes.getText().toString();

        Boolean missingInformation = false;
        Boolean missingNote = false;
        Boolean missingAssignee = false;
        Boolean missingProperty = false;
        Boolean missingTitle = false;

        // Each required field is checked only against the empty string, so a note made only of
        // spaces counts as present.
        if (Comment.equals("")) {
            missingInformation = true;
            missingNote = true;

        }

        if (propertyAssignee.equals("")) {
            missingInformation = true;
            missingAssignee = true;

        }

        if (propertyName.equals("")) {
            missingInformation = true;
            missingProperty = true;

        }

        if (Title.equals("")) {
            missingInformation = true;
            missingTitle = true;

        }


        if (missingInformation) {
            // Only the last missing item in this order is reported.
            String dialogText = ".";

            // For example, with both the note and the title empty, the note message is set first
            // and the title message then overwrites it, so the dialog asks only for a title.
            if (missingNote) {
                dialogText = ". Please enter workorder notes.";
            }
            if (missingAssignee) {
                dialogText = ". Please assign this workorder.";
            }
            if (missingProperty) {
                dialogText = ". Please choose a property.";
            }
            if (missingTitle) {
                dialogText = ". Please enter a workorder title.";
            }

            // The Ok button's listener does nothing, so pressing it just closes the dialog; the
            // form keeps everything typed so far and nothing is sent.
            new AlertDialog.Builder(this)
                    .setTitle("Missing Workorder Information")
                    .setMessage(dialogText)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //dismiss
                        }
                    }).show();
        } else {

            // The values are passed by position: the literal "new", the title, the save-time date,
            // user id and user name from preferences, property id and name, comment, crew id,
            // staff id and name, a fresh random UUID, the due date, billable amount and note, and
            // the two flags. Each save call creates a new UUID, so saving twice produces two
            // distinct values.
            final Workorder createdWorkorder = new Workorder("new", titleText.getText().toString(), dateString, PreferenceHelper.GetString(this, "userId"), PreferenceHelper.GetString(this, "userName"), "0", selectedPropertyId, selectedPropertyName, commentText.getText().toString(), PreferenceHelper.GetString(this, "crewId"), selectedStaffId, selectedStaffName, UUID.randomUUID().toString(), strDate, "", "", "", "", "0", "", "", "", "", strBillableAmount, strBillableComment, markApprovedCheck, markBillImmediateCheck, "", "", "");

            // These stay null for any slot with no photo.
            String imgEncoded1 = null;
            String imgEncoded2 = null;
            String imgEncoded3 = null;

            if (null != imgRef1) {
                // Convert to Base64 encoded string.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Compresses the 480-pixel-wide bitmap to JPEG at quality 50. Base64.DEFAULT wraps
                // its output with line breaks.
                imgRef1.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                byte[] imgBytes = baos.toByteArray();
                imgEncoded1 = Base64.encodeToString(imgBytes, Base64.DEFAULT);
            }

            if (null != imgRef2) {
                // Convert to Base64 encoded string.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                imgRef2.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                byte[] imgBytes = baos.toByteArray();
                imgEncoded2 = Base64.encodeToString(imgBytes, Base64.DEFAULT);
            }

            if (null != imgRef3) {
                // Convert to Base64 encoded string.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                imgRef3.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                byte[] imgBytes = baos.toByteArray();
                imgEncoded3 = Base64.encodeToString(imgBytes, Base64.DEFAULT);
            }

            // The chosen property and staff are stored again so the next workorder screen opens
            // with them preselected.
            PreferenceHelper.SetString(getBaseContext(), "woPropertyId", selectedPropertyId);
            PreferenceHelper.SetString(getBaseContext(), "woPropertyName", selectedPropertyName);
            PreferenceHelper.SetString(getBaseContext(), "woStaffId", selectedStaffId);
            PreferenceHelper.SetString(getBaseContext(), "woStaffName", selectedStaffName);


            // All three photos are passed on; an empty slot's null goes out as empty.
            CallExternalDataUrls.storeWorkorder(this, createdWorkorder, imgEncoded1, imgEncoded2, imgEncoded3);
        }
    }

    /**
     * Ends the activity in the same way as back().
     */
    public void closeWorkorder2Activity(){
        finish();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // A cancelled chooser leaves the current selection unchanged.
        if ((reqCode == 1) && (resultCode == RESULT_OK)) {
            // Extras are read only when the result is RESULT_OK. The label and the preferences are
            // updated at once, so the choice is remembered even if the user leaves without saving.
            selectedPropertyId = data.getStringExtra("selectedPropertyId");
            selectedPropertyName =data.getStringExtra("selectedPropertyName");

            propertyNameView = (TextView)findViewById(R.id.propertyButton);
            String viewName = "Property: "+selectedPropertyName;
            propertyNameView.setText(viewName);

            PreferenceHelper.SetString(getBaseContext(), "woPropertyId", selectedPropertyId);
            PreferenceHelper.SetString(getBaseContext(), "woPropertyName", selectedPropertyName);
        }

        if ((reqCode == 2) && (resultCode == RESULT_OK)) {
            // Mirrors the property branch: the label updates immediately, and the staff choice is
            // stored for the next visit.
            selectedStaffId = data.getStringExtra("selectedStaffId");
            selectedStaffName =data.getStringExtra("selectedStaffName");

            staffNameView = (TextView) findViewById(R.id.assignBtn);
            String viewName = "Assigned: "+selectedStaffName;
            staffNameView.setText(viewName);

            PreferenceHelper.SetString(getBaseContext(), "woStaffId", selectedStaffId);
            PreferenceHelper.SetString(getBaseContext(), "woStaffName", selectedStaffName);
        }

        if ((reqCode == 10) && (resultCode == RESULT_OK)) {

            // Decode this into an Android graphic right away to display on the screen.
            ParcelFileDescriptor parcelFileDescriptor;
            try {
                // If the URI cannot be opened, the method prints the stack trace and returns,
                // leaving slot 1 unchanged. Returning here skips nothing, because the later
                // branches test other request codes.
                parcelFileDescriptor = getContentResolver().openFileDescriptor(data.getData(), "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap tmpBmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            // A file that is no image decodes to null and leaves the slot as it was.
            if (tmpBmp == null) {
                return;
            }

            // Fixes the width at 480 and keeps the aspect ratio. A 1920x1080 image becomes
            // 480x270, a 1080x1920 portrait becomes 480x853 (853.33 rounded), and a 240x120 image
            // is enlarged to 480x240.
            Bitmap scaledBitmap1 = Bitmap.createScaledBitmap
                    (
                            tmpBmp,
                            480,
                            Math.round(480 / (float) tmpBmp.getWidth() * tmpBmp.getHeight()),
                            true
                    );

            // The same scaled bitmap is kept for save and shown on the button, so the preview
            // matches what gets encoded.
            imgRef1 = scaledBitmap1;

            imgButton1.setImageBitmap(scaledBitmap1);
        }

        // Same decode-and-scale steps as request code 10, filling slot 2.
        if ((reqCode == 20) && (resultCode == RESULT_OK)) {

            // Decode this into an Android graphic right away to display on the screen.
            ParcelFileDescriptor parcelFileDescriptor;
            try {
                parcelFileDescriptor = getContentResolver().openFileDescriptor(data.getData(), "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap tmpBmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            // A file that is no image decodes to null and leaves the slot as it was.
            if (tmpBmp == null) {
                return;
            }

            Bitmap scaledBitmap2 = Bitmap.createScaledBitmap
                    (
                            tmpBmp,
                            480,
                            Math.round(480 / (float) tmpBmp.getWidth() * tmpBmp.getHeight()),
                            true
                    );

            imgRef2 = scaledBitmap2;

            imgButton2.setImageBitmap(scaledBitmap2);
        }

        // Same decode-and-scale steps as request code 10, filling slot 3.
        if ((reqCode == 30) && (resultCode == RESULT_OK)) {

            // Decode this into an Android graphic right away to display on the screen.
            ParcelFileDescriptor parcelFileDescriptor;
            try {
                parcelFileDescriptor = getContentResolver().openFileDescriptor(data.getData(), "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap tmpBmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            // A file that is no image decodes to null and leaves the slot as it was.
            if (tmpBmp == null) {
                return;
            }

            Bitmap scaledBitmap3 = Bitmap.createScaledBitmap
                    (
                            tmpBmp,
                            480,
                            Math.round(480 / (float) tmpBmp.getWidth() * tmpBmp.getHeight()),
                            true
                    );

            imgRef3 = scaledBitmap3;

            imgButton3.setImageBitmap(scaledBitmap3);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means Android shows no options menu for this screen.
        return false;
    }

}
