/*
 * Edits an existing work order. onCreate fills the form from the launching intent's extras. The
 * user then changes the property and assignee through two picker screens, the due date through an
 * inline date picker, and the title, note and billing amount through panels that take the place of
 * the main form. Each panel is opened by one method that hides the main controls and closed by a
 * matching continue method that restores them and copies the edited text onto the button label.
 * Three background tasks fetch the order's stored photos, and gallery picks replace them and set
 * per-slot flags. save checks the required fields, packs the form into a Workorder, Base64-encodes
 * only the photos picked in this session and hands everything to
 * CallExternalDataUrls.storeEditWorkorder.
 */
package com.fensavik.app.modules.workorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WorkorderEditActivity extends BaseRoutingActivity
{
    /**
     * Id of the order being edited, read from the "id" extra and passed as the first argument of
     * the Workorder built in save.
     */
    String workorderId;
    Intent thisIntent;
    /**
     * Taken from the "uuid" extra. It names the order's photo files in the download URLs (uuid,
     * uuid-2 and uuid-3, each with a .jpg suffix) and is passed to the Workorder in save.
     */
    String uuid = "";

    RelativeLayout headerContainer;
    Button choosePropertyButton;
    /**
     * The property id and name start from the intent extras and are replaced when the property
     * picker returns. The name feeds the button label and the save check; the id feeds the photo
     * URLs and the Workorder.
     */
    String selectedPropertyId = "";
    String selectedPropertyName = "";
    Button chooseStaffButton;
    /**
     * The staff id and name follow the same path as the property pair, through request code 2.
     */
    String selectedStaffId = "";
    String selectedStaffName = "";
    Button dueDateButton;
    LinearLayout datePickerLayout;
    /**
     * Set by updateDate on each picker change. save does not read it; it formats the due date from
     * the picker's calendar view instead.
     */
    Date selectedDueDate;
    DatePicker woDatePicker;
    /**
     * Raw due date extra. The literal text "null" means no date; any other value has its first ten
     * characters read as year, month and day at fixed positions.
     */
    String woDueDate;
    /**
     * An empty value means the order is not yet approved. continueFromBillable overwrites it with
     * today's date when the approval box is checked, and save passes it on as it stands.
     */
    String woDateApproved;

    Button titleButton;
    Button noteButton;
    Button billableButton;
    // True for the assigned crew user, from whom onCreate hides the billing button.
    Boolean billableHidden = false;

    LinearLayout imageContainer;
    ImageView img1;
    ImageView img2;
    ImageView img3;
    Bitmap bitmap1;
    Bitmap bitmap2;
    Bitmap bitmap3;
    ImageButton imgButton1;
    ImageButton imgButton2;
    ImageButton imgButton3;
    /**
     * Set only when a gallery pick for that slot decodes. save uploads a slot's image only when
     * its flag is true, so photos that were only downloaded are not sent back.
     */
    Boolean img1Updated = false;
    Boolean img2Updated = false;
    Boolean img3Updated = false;

    /**
     * The bitmap each slot currently shows. It is filled by the download task's onPostExecute or
     * by a decoded gallery pick, whichever comes last, and save reads it for encoding.
     */
    Bitmap imgRef1 = null;
    Bitmap imgRef2 = null;
    Bitmap imgRef3 = null;

    LinearLayout titleContainer;
    Button continueTitle;
    EditText woTitleText;
    Button backBtn;

    LinearLayout noteContainer;
    Button continueNote;
    EditText woCommentText;

    LinearLayout billableContainer;
    EditText woBillableAmount;
    EditText woBillableNotes;

    CheckBox woMarkApprovedCheck;
    CheckBox woBillImmediateCheck;
    /**
     * Raw "bill_immediate" extra, where "1" checks the box. save sends the checkbox state as
     * "true" or "false", not this value.
     */
    String woBillImmediate;


    Button woSaveButton;

    /**
     * Builds the whole form from the launching intent's extras, wires each button to its handler,
     * applies the role check for the billing button and starts the three photo downloads. The
     * due_date, date_approved and bill_immediate extras are compared with equals directly, so the
     * caller must supply them.
     */
    @Override
    public void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_workorder_edit);
        thisIntent = getIntent();
        workorderId = thisIntent.getStringExtra("id");
        uuid = thisIntent.getStringExtra("uuid");

        headerContainer = (RelativeLayout) findViewById(R.id.headerContainer);

        selectedPropertyId = thisIntent.getStringExtra("property_id");
        selectedPropertyName = thisIntent.getStringExtra("property_name");
        choosePropertyButton = (Button) findViewById(R.id.propertyButton);
        choosePropertyButton.setText("Property: " + selectedPropertyName);
        choosePropertyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                chooseProperty();
            }
        });

        selectedStaffId = thisIntent.getStringExtra("assigned_to");
        selectedStaffName = thisIntent.getStringExtra("assigned_to_name");
        chooseStaffButton = (Button) findViewById(R.id.assignBtn);
        chooseStaffButton.setText("Assigned: " + selectedStaffName);
        chooseStaffButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                chooseStaff();
            }
        });

        // Toggles the inline date picker. datePickerLayout is assigned a few lines below; that
        // works because clicks arrive only after onCreate returns.
        dueDateButton = (Button) findViewById(R.id.dueDateBtn);
        dueDateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (datePickerLayout.getVisibility() == View.GONE)
                {
                    datePickerLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    datePickerLayout.setVisibility((View.GONE));
                }
            }
        });
        woDatePicker = (DatePicker) findViewById(R.id.woDatePicker);
        datePickerLayout = (LinearLayout) findViewById(R.id.datePickerContainer);
        woDueDate = thisIntent.getStringExtra("due_date");
        woDateApproved = thisIntent.getStringExtra("date_approved");
        int iYear;
        int iMonth;
        int iMonthPretty;
        int iDay;
        // The fixed positions expect year-month-day text, as in the first ten characters of an ISO
        // date. For example, a month field of "03" gives iMonth 2 for the picker and iMonthPretty
        // 3 for the label.
        if ( !woDueDate.equals("null") )
        {
            iYear = Integer.parseInt(woDueDate.substring(0, 4));
            iMonth = Integer.parseInt(woDueDate.substring(5, 7)) - 1;  // DatePicker months are 0-11
            iMonthPretty = Integer.parseInt(woDueDate.substring(5, 7));  // but for this displayed string we want 1-12;
            iDay = Integer.parseInt(woDueDate.substring(8, 10));
        }
        else
        {
            // With no stored due date, the picker and the label start at today.
            Calendar c = Calendar.getInstance();
            iYear = c.get(Calendar.YEAR);
            iMonthPretty = (c.get(Calendar.MONTH) + 1);  // Default Android Calendar month is 0 indexed
            iMonth = c.get(Calendar.MONTH);
            iDay = c.get(Calendar.DAY_OF_MONTH);
        }
        // init sets the starting date and registers the listener, so later changes reach
        // updateDate. The label for this starting date is therefore built right here.
        MyOnDateChangeListener listener = new MyOnDateChangeListener();
        woDatePicker.init(iYear, iMonth, iDay, listener);
        String prettyMonth = "";
        // Month and day are zero-padded to two digits, so month 3 and day 7 give "03-07" followed
        // by the year. This is the same format updateDate produces.
        if (iMonthPretty < 10)
        {
            prettyMonth = "0" + String.valueOf(iMonthPretty);
        }
        else
        {
            prettyMonth = String.valueOf(iMonthPretty);
        }

        String prettyDay = "";
        if (iDay < 10)
        {
            prettyDay = "0" + String.valueOf(iDay);
        }
        else
        {
            prettyDay = String.valueOf(iDay);
        }

        dueDateButton.setText("Due Date: " + prettyMonth + "-" + prettyDay + "-" + String.valueOf(iYear));

        // Title, note and billing each pair a summary button with an edit panel. The text fields
        // are pre-filled from the extras, so an untouched save keeps the stored values.
        titleButton = (Button) findViewById(R.id.titleBtn);
        titleButton.setText("Title: " + thisIntent.getStringExtra("name"));
        woTitleText = (EditText) findViewById(R.id.woTitle);
        woTitleText.setText(thisIntent.getStringExtra("name"));
        titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
        titleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                chooseTitle();
            }
        });
        continueTitle = (Button) findViewById(R.id.continueTitle);
        continueTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                continueFromTitle();
            }
        });


        noteButton = (Button) findViewById(R.id.noteBtn);
        woCommentText = (EditText) findViewById(R.id.woCommentText);
        woCommentText.setText(thisIntent.getStringExtra("comment"));
        noteContainer = (LinearLayout) findViewById(R.id.noteContainer);
        noteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                chooseNote();
            }
        });
        continueNote = (Button) findViewById(R.id.continueNote);
        continueNote.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                continueFromNote();
            }
        });

        // The billing button label and the amount field both start from the billing_amount extra;
        // the notes field starts from billing_notes.
        billableButton = (Button) findViewById(R.id.billableBtn);
        billableButton.setText("Billable: " + thisIntent.getStringExtra("billing_amount"));
        woBillableAmount = (EditText) findViewById(R.id.woBillableAmount);
        woBillableAmount.setText(thisIntent.getStringExtra("billing_amount"));
        woBillableNotes = (EditText) findViewById(R.id.woBillableNotes);
        woBillableNotes.setText(thisIntent.getStringExtra("billing_notes"));
        billableContainer = (LinearLayout) findViewById(R.id.billableContainer);
        billableButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                billableEntry();
            }
        });

        // Billing visibility check. Account or operations managers, or a user whose stored
        // "assigned_to" preference is "1", get the button shown. Otherwise the order's own
        // assignee has it hidden and billableHidden set. Any other user keeps whatever visibility
        // the layout gives it.
        String signedInUserId = PreferenceHelper.GetString(this, "userId");
        String woAssigneeId = thisIntent.getStringExtra("assigned_to");

        String storedAssignedTo = PreferenceHelper.GetString(this, "assigned_to");
        String isAcctMgr = PreferenceHelper.GetString(this, "is_acct_mgr");
        String isOpsMgr = PreferenceHelper.GetString(this, "is_operations_mgr");
        if ( isAcctMgr.equals("1") || isOpsMgr.equals("1") || storedAssignedTo.equals("1") )
        {
            billableButton.setVisibility(View.VISIBLE);
        }
        else if (signedInUserId.equals(woAssigneeId))
        {
            billableButton.setVisibility(View.GONE);
            billableHidden = true;
        }



        // The continueNote field now refers to the billing panel's continue button. The note
        // panel's listener set earlier stays attached to its own view.
        continueNote = (Button) findViewById(R.id.continueBillable);
        continueNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueFromBillable();
            }
        });

        // The approval box starts checked whenever an approval date is present.
        woDateApproved = thisIntent.getStringExtra("date_approved");
        woMarkApprovedCheck = (CheckBox) findViewById(R.id.mark_approved_for_billing);
        woBillImmediateCheck = (CheckBox) findViewById(R.id.mark_bill_when_complete_not_immediately);
        if (!woDateApproved.equals("")) {
            woMarkApprovedCheck.setChecked(true);
        } else {
            woMarkApprovedCheck.setChecked(false);
        }

        woBillImmediate = thisIntent.getStringExtra("bill_immediate");
        if (woBillImmediate.equals("1")) {
            woBillImmediateCheck.setChecked(true);
        } else {
            woBillImmediateCheck.setChecked(false);
        }

                // Each image button opens the gallery for its own slot, with request codes 10, 20
                // and 30.
                imageContainer = (LinearLayout) findViewById(R.id.imageContainer);
        imgButton1 = (ImageButton) findViewById(R.id.woImageButton1);
        imgButton1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                choosePhoto1();
            }
        });
        imgButton2 = (ImageButton) findViewById(R.id.woImageButton2);
        imgButton2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                choosePhoto2();
            }
        });
        imgButton3 = (ImageButton) findViewById(R.id.woImageButton3);
        imgButton3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                choosePhoto3();
            }
        });

        // The three download tasks run one after another on AsyncTask's default serial executor.
        // Each fills its slot only when a bitmap decodes.
        LoadImage1 loadImage1 = new LoadImage1();
        loadImage1.execute("https://files-host.example/files/company/" + PreferenceHelper.GetString(this, "companyId") + "/property/" + selectedPropertyId + "/" + uuid + ".jpg", "1");
        LoadImage2 loadImage2 = new LoadImage2();
        loadImage2.execute("https://files-host.example/files/company/" + PreferenceHelper.GetString(this, "companyId") + "/property/" + selectedPropertyId + "/" + uuid + "-2.jpg", "2");
        LoadImage3 loadImage3 = new LoadImage3();
        loadImage3.execute("https://files-host.example/files/company/" + PreferenceHelper.GetString(this, "companyId") + "/property/" + selectedPropertyId + "/" + uuid + "-3.jpg", "3");

        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                back();
            }
        });

        woSaveButton = (Button) findViewById(R.id.saveBtn);
        woSaveButton.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save();
            }
        });
    }

    /**
     * Has the same effect as back: both only finish the activity, with no result set.
     */
    public void closeWorkorderEditActivity()
    {
        finish();
    }



    /**
     * Opens the property list. onActivityResult reads its reply under request code 1.
     */
    public void chooseProperty()
    {
        Intent intent = new Intent(this, WorkorderPropertyChoiceActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the staff list. Its reply arrives under request code 2.
     */
    public void chooseStaff()
    {
        Intent intent = new Intent(this, WorkorderStaffChoiceActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Called by MyOnDateChangeListener with the picker's zero-based month. It stores the chosen
     * date, with the time of day taken from now, and relabels the button with a one-based,
     * zero-padded month. For example, month 8 and day 5 give "09-05-" followed by the year.
     */
    public void updateDate(int year, int month, int day)
    {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        selectedDueDate = c.getTime();
        String prettyMonth = "";
        if ((month + 1) < 10)
        {
            prettyMonth = "0" + String.valueOf((month + 1));
        }
        else
        {
            prettyMonth = String.valueOf((month + 1));
        }

        String prettyDay = "";
        if (day < 10)
        {
            prettyDay = "0" + String.valueOf(day);
        }
        else
        {
            prettyDay = String.valueOf(day);
        }

        dueDateButton.setText("Due Date: " + prettyMonth + "-" + prettyDay + "-" + String.valueOf(year));
    }

    /**
     * Forwards every date change from woDatePicker to updateDate. It is registered through init in
     * onCreate.
     */
    public class MyOnDateChangeListener implements DatePicker.OnDateChangedListener
    {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {

            updateDate(year, monthOfYear, dayOfMonth);

        }
    }

    /**
     * Turns the screen into the title editor. Every main control and other panel is hidden, the
     * title field gets focus and the soft keyboard is requested. continueFromTitle undoes this.
     */
    public void chooseTitle()
    {
        headerContainer.setVisibility(View.GONE);
        choosePropertyButton.setVisibility(View.GONE);
        chooseStaffButton.setVisibility(View.GONE);
        dueDateButton.setVisibility(View.GONE);
        datePickerLayout.setVisibility(View.GONE);

        titleButton.setVisibility(View.GONE);
        noteButton.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        billableButton.setVisibility(View.GONE);
        woSaveButton.setVisibility(View.GONE);

        titleContainer.setVisibility(View.VISIBLE);
        woTitleText.requestFocus();
        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(woTitleText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Restores the main form and copies the edited title onto its button. The date picker
     * container stays hidden until its button is tapped again.
     */
    public void continueFromTitle()
    {
        headerContainer.setVisibility(View.VISIBLE);
        choosePropertyButton.setVisibility(View.VISIBLE);
        chooseStaffButton.setVisibility(View.VISIBLE);
        dueDateButton.setVisibility(View.VISIBLE);

        titleButton.setVisibility(View.VISIBLE);
        noteButton.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.VISIBLE);
        // The billing button comes back only for users onCreate left it visible for.
        billableButton.setVisibility(billableHidden ? View.GONE : View.VISIBLE);
        woSaveButton.setVisibility(View.VISIBLE);

        titleButton.setText("Title:  " + woTitleText.getText());
        titleContainer.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);

        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(woTitleText.getWindowToken(), 0);
    }

    /**
     * The note counterpart of chooseTitle, showing only the comment panel and hiding the save
     * button while it is open.
     */
    public void chooseNote()
    {
        headerContainer.setVisibility(View.GONE);
        choosePropertyButton.setVisibility(View.GONE);
        chooseStaffButton.setVisibility(View.GONE);
        dueDateButton.setVisibility(View.GONE);
        datePickerLayout.setVisibility(View.GONE);

        titleButton.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);
        noteButton.setVisibility(View.GONE);
        billableButton.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);

        noteContainer.setVisibility(View.VISIBLE);
        woSaveButton.setVisibility(View.GONE);
        woCommentText.requestFocus();
        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(woCommentText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Restores the main form after note editing and shows the note text on the note button. The
     * keyboard is hidden using the note field's window token.
     */
    public void continueFromNote()
    {
        headerContainer.setVisibility(View.VISIBLE);
        choosePropertyButton.setVisibility(View.VISIBLE);
        chooseStaffButton.setVisibility(View.VISIBLE);
        dueDateButton.setVisibility(View.VISIBLE);

        titleButton.setVisibility(View.VISIBLE);
        noteButton.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.VISIBLE);
        billableButton.setVisibility(billableHidden ? View.GONE : View.VISIBLE);
        woSaveButton.setVisibility(View.VISIBLE);

        noteButton.setText("Note:  " + woCommentText.getText());
        titleContainer.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);

        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(woCommentText.getWindowToken(), 0);
    }

    /**
     * Opens the billing panel with the amount field focused. It is reachable only through
     * billableButton, so users from whom onCreate hid that button never get here.
     */
    public void billableEntry()
    {
        headerContainer.setVisibility(View.GONE);
        choosePropertyButton.setVisibility(View.GONE);
        chooseStaffButton.setVisibility(View.GONE);
        dueDateButton.setVisibility(View.GONE);
        datePickerLayout.setVisibility(View.GONE);

        titleButton.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);
        noteButton.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        woSaveButton.setVisibility(View.GONE);

        billableContainer.setVisibility(View.VISIBLE);
        billableButton.setVisibility(View.GONE);
        woBillableAmount.requestFocus();
        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(woBillableAmount, InputMethodManager.SHOW_IMPLICIT);
        imm.showSoftInput(woBillableNotes, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Closes the billing panel and labels the button with the amount. If the approval box is
     * checked, it sets woDateApproved to today as month/day/year. Unchecking the box does not
     * clear an earlier value.
     */
    public void continueFromBillable()
    {
        headerContainer.setVisibility(View.VISIBLE);
        choosePropertyButton.setVisibility(View.VISIBLE);
        chooseStaffButton.setVisibility(View.VISIBLE);
        dueDateButton.setVisibility(View.VISIBLE);

        titleButton.setVisibility(View.VISIBLE);
        noteButton.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.VISIBLE);
        woSaveButton.setVisibility(View.VISIBLE);

        // The button is shown unconditionally here because this panel opens only from a visible
        // billing button.
        billableButton.setVisibility(View.VISIBLE);
        billableButton.setText("Billable:  " + woBillableAmount.getText());
        billableContainer.setVisibility(View.GONE);

        if (woMarkApprovedCheck.isChecked()) {
            woDateApproved = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        }

        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(woBillableAmount.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(woBillableNotes.getWindowToken(), 0);
    }

    /**
     * Asks any app that handles image content to return a picture for slot 1; the result arrives
     * under request code 10. The other two slots use codes 20 and 30.
     */
    public void choosePhoto1()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
    }
    public void choosePhoto2()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 20);
    }
    public void choosePhoto3()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 30);
    }

    public void back()
    {
        finish();
    }

    /**
     * Collects the form and checks that title, property, assignee and notes are all non-empty. On
     * success it builds a Workorder and hands it, with the encoded photos, to
     * CallExternalDataUrls.storeEditWorkorder. This method does not finish the activity.
     */
    public void save()
    {
        EditText woTitleEntry = (EditText) findViewById(R.id.woTitle);
        EditText woCommentEntry = (EditText) findViewById(R.id.woCommentText);
        EditText woBillableAmountEntry = (EditText) findViewById(R.id.woBillableAmount);
        EditText woBillableNotesEntry = (EditText) findViewById(R.id.woBillableNotes);
        DatePicker woDueDatePicker = (DatePicker) findViewById(R.id.woDatePicker);

        // Today's date formatted as day/month/year, passed as the Workorder's third argument.
        Date currentTime = Calendar.getInstance().getTime();
        String prettyDate = new SimpleDateFormat("dd/MM/yyyy").format(currentTime);

        String woTitle = woTitleEntry.getText().toString();
        String woProperty = selectedPropertyName;
        String woNotes = woCommentEntry.getText().toString();
        String woAssignedTo = selectedStaffName;
        // The due date is read from the picker's calendar view and formatted in the device
        // locale's default date style; selectedDueDate is not used.
        String woDueDateString = DateFormat.getDateInstance().format(woDueDatePicker.getCalendarView().getDate());
        String woAmountString = woBillableAmountEntry.getText().toString();
        String woNotesString = woBillableNotesEntry.getText().toString();
        String woBillImmediate = woBillImmediateCheck.isChecked() ? "true" : "false";

        Boolean errorEncountered = false;
        Boolean missingAssignedTo = false;
        Boolean missingProperty = false;
        Boolean missingNotes = false;
        Boolean missingTitle = false;

        // Each empty field sets its own flag. Property and assignee come from the picker fields;
        // title and notes come from the text boxes.
        if (woNotes.equals("")) {
            errorEncountered = true;
            missingNotes = true;
        }
        if (woAssignedTo.equals("")) {
            errorEncountered = true;
            missingAssignedTo = true;
        }
        if (woProperty.equals("")) {
            errorEncountered = true;
            missingProperty = true;
        }
        if (woTitle.equals("")) {
            errorEncountered = true;
            missingTitle = true;
        }

        if (errorEncountered) {
            // Only the highest-priority missing field is reported
            String msg = (missingNotes)
                    ? ". Please enter workorder notes."
                    : ".";

            // Later checks override earlier ones. With notes and property both missing, the
            // property message wins; with only notes missing, the notes message stays.
            msg = (missingAssignedTo)
                    ? ". Please assign this workorder."
                    : msg;

            msg = (missingProperty)
                    ? ". Please choose a property."
                    : msg;

            msg = (missingTitle)
                    ? ". Please enter a workorder title."
                    : msg;

            // The dialog's Ok button only dismisses it, leaving the user on the form to fill in
            // the field.
            AlertDialog alertDialog1 = new AlertDialog.Builder (this)
                    //set title
                    .setTitle("Missing Workorder Information")
                    //set message
                    .setMessage(msg)
                    //set positive button
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                        }
                    })
                    //show
                    .show();
            // Returning here means nothing is stored and no preference is written.
            return;
        }

        // The argument order must match the Workorder constructor. It runs: id, title, today's
        // date, the signed-in user's id and name, property id and name, notes, crew id, assignee
        // id and name, uuid and due date. Then come the billing amount, billing notes, approval
        // date and bill-immediately flag, with fixed "0" or empty values in the slots not filled
        // from the form.
        Workorder thisWorkorder = new Workorder(workorderId,
                woTitleEntry.getText().toString(),
                prettyDate,
                PreferenceHelper.GetString(this, "userId"),
                PreferenceHelper.GetString(this, "userName"),
                "0",
                selectedPropertyId,
                selectedPropertyName,
                woCommentEntry.getText().toString(),
                PreferenceHelper.GetString(this, "crewId"),
                selectedStaffId,
                selectedStaffName,
                uuid,
                woDueDateString,
                "",
                "",
                "",
                "",
                "0",
                "",
                "",
                "",
                "",
                woAmountString,
                woNotesString,
                woDateApproved,
                woBillImmediate,
                    "",
                    "",
                    ""
        );
        // A slot is encoded only when it holds a bitmap that was picked in this session. It is
        // compressed to JPEG at quality 50, then Base64-encoded with the default flags, which wrap
        // lines. Any other slot is passed as null.
        String imgBase64_1 = null;
        if (imgRef1 != null && img1Updated)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            imgRef1.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imgBytes = baos.toByteArray();
            imgBase64_1 = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        }
        String imgBase64_2 = null;
        if (imgRef2 != null && img2Updated)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            imgRef2.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imgBytes = baos.toByteArray();
            imgBase64_2 = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        }
        String imgBase64_3 = null;
        if (imgRef3 != null && img3Updated)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            imgRef3.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imgBytes = baos.toByteArray();
            imgBase64_3 = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        }

        // Remembers the last property and staff under the same keys onActivityResult writes when a
        // picker returns.
        PreferenceHelper.SetString(getBaseContext(), "woPropertyId", selectedPropertyId);
        PreferenceHelper.SetString(getBaseContext(), "woPropertyName", selectedPropertyName);
        PreferenceHelper.SetString(getBaseContext(), "woStaffId", selectedStaffId);
        PreferenceHelper.SetString(getBaseContext(), "woStaffName", selectedStaffName);

        // The three updated flags are passed alongside the image strings and match which of them
        // are non-null, since each flag is set together with its bitmap.
        CallExternalDataUrls.storeEditWorkorder(this, thisWorkorder, imgBase64_1, imgBase64_2, imgBase64_3, img1Updated, img2Updated, img3Updated);
    }

    /**
     * Dispatches picker replies by request code: 1 is property, 2 is staff, and 10, 20 and 30 are
     * the three photo slots. Replies other than RESULT_OK are ignored, so a cancelled picker
     * leaves the current choice in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The new property is shown at once and also stored in preferences, before any save.
        if( requestCode == 1 && resultCode == RESULT_OK)
        {
            selectedPropertyId = data.getStringExtra("selectedPropertyId");
            selectedPropertyName = data.getStringExtra("selectedPropertyName");
            choosePropertyButton.setText("Property: " + selectedPropertyName);
            PreferenceHelper.SetString(getBaseContext(), "woPropertyId", selectedPropertyId);
            PreferenceHelper.SetString(getBaseContext(), "woPropertyName", selectedPropertyName);
        }
        if( requestCode == 2 && resultCode == RESULT_OK)
        {
            selectedStaffId = data.getStringExtra("selectedStaffId");
            selectedStaffName = data.getStringExtra("selectedStaffName");
            chooseStaffButton.setText("Assigned: " + selectedStaffName);
            PreferenceHelper.SetString(getBaseContext(), "woStaffId", selectedStaffId);
            PreferenceHelper.SetString(getBaseContext(), "woStaffName", selectedStaffName);
        }
        // Slot 1 photo. The picked content is opened read-only through the content resolver and
        // decoded at full size before scaling.
        if (requestCode == 10 && resultCode == RESULT_OK)
        {
            // The flag is set only once the picked file is decoded and shown; a file that can't
            // be opened or decoded leaves the slot and its flag as they were.
            try
            {
                ParcelFileDescriptor parcelFileDescriptor =
                        getContentResolver().openFileDescriptor(data.getData(), "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                // Returning ends onActivityResult. This is enough because no later branch can
                // match the same request code.
                if (image == null)
                {
                    return;
                }
                // The image is scaled to 480 pixels wide, keeping its aspect ratio. For example,
                // 1920x1080 gives a ratio of 0.25 and a height of 270.
                int newWidth = 480;
                Float newWidthF = (float) newWidth;
                int imgHeight = image.getHeight();
                int imgWidth = image.getWidth();
                Float ratioF = newWidthF / imgWidth;
                int imgHeightNew = Math.round(ratioF * imgHeight);
                // createScaledBitmap with filtering produces the copy that is kept in imgRef1 and
                // shown on the button; the full-size decode is not kept.
                image = Bitmap.createScaledBitmap(image, newWidth, imgHeightNew, true);
                imgRef1 = image;
                imgButton1.setImageBitmap(image);
                img1Updated = true;

            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        // Slot 2 repeats the slot 1 steps with its own fields. For example, a portrait 1080x1920
        // picture gives a ratio of about 0.444 and a height of 853.
        if (requestCode == 20 && resultCode == RESULT_OK)
        {
            try
            {
                ParcelFileDescriptor parcelFileDescriptor =
                        getContentResolver().openFileDescriptor(data.getData(), "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                if (image == null)
                {
                    return;
                }
                int newWidth = 480;
                Float newWidthF = (float) newWidth;
                int imgHeight = image.getHeight();
                int imgWidth = image.getWidth();
                Float ratioF = newWidthF / imgWidth;
                int imgHeightNew = Math.round(ratioF * imgHeight);
                image = Bitmap.createScaledBitmap(image, newWidth, imgHeightNew, true);
                imgRef2 = image;
                imgButton2.setImageBitmap(image);
                img2Updated = true;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        // Slot 3 follows the same steps, writing imgRef3, imgButton3 and img3Updated.
        if (requestCode == 30 && resultCode == RESULT_OK)
        {
            try
            {
                ParcelFileDescriptor parcelFileDescriptor =
                        getContentResolver().openFileDescriptor(data.getData(), "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                if (image == null)
                {
                    return;
                }
                int newWidth = 480;
                Float newWidthF = (float) newWidth;
                int imgHeight = image.getHeight();
                int imgWidth = image.getWidth();
                Float ratioF = newWidthF / imgWidth;
                int imgHeightNew = Math.round(ratioF * imgHeight);
                image = Bitmap.createScaledBitmap(image, newWidth, imgHeightNew, true);
                imgRef3 = image;
                imgButton3.setImageBitmap(image);
                img3Updated = true;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads slot 1's stored photo. doInBackground opens the URL built from the companyId
     * preference, selectedPropertyId and uuid, then decodes the stream; any exception is printed
     * and swallowed. onPostExecute runs on the main thread and shows a non-null result on the
     * first image button. It records the result in imgRef1 without setting img1Updated.
     */
    private class LoadImage1 extends AsyncTask<String, String, Bitmap>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(
                String... pArgs)
        {
            try
            {
                int thisImageId = getResources().getIdentifier("woImageButton1", "id", getPackageName());
                img1 = (ImageView) findViewById(thisImageId);
                // The URL's content is cast to InputStream, and try-with-resources closes it after
                // decoding.
                try (InputStream in = (InputStream) new URL("https://files-host.example/files/company/" + PreferenceHelper.GetString(WorkorderEditActivity.this, "companyId") + "/property/" + selectedPropertyId + "/" + uuid + ".jpg").getContent())
                {
                    bitmap1 = BitmapFactory.decodeStream(in);
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Returns the bitmap1 field, which stays null when the fetch or the decode fails.
            return bitmap1;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (result != null)
            {
                int thisImageId = getResources().getIdentifier("woImageButton1", "id", getPackageName());
                img1 = (ImageView) findViewById(thisImageId);
                imgRef1 = result;
                img1.setImageBitmap(result);
            }
        }
    }
    /**
     * The slot 2 copy of LoadImage1, using the -2 file suffix, bitmap2 and the second image
     * button.
     */
    private class LoadImage2 extends AsyncTask<String, String, Bitmap>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(
                String... pArgs)
        {
            try
            {
                int thisImageId = getResources().getIdentifier("woImageButton2", "id", getPackageName());
                img2 = (ImageView) findViewById(thisImageId);
                try (InputStream in = (InputStream) new URL("https://files-host.example/files/company/" + PreferenceHelper.GetString(WorkorderEditActivity.this, "companyId") + "/property/" + selectedPropertyId + "/" + uuid + "-2.jpg").getContent())
                {
                    bitmap2 = BitmapFactory.decodeStream(in);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return bitmap2;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (result != null)
            {
                int thisImageId = getResources().getIdentifier("woImageButton2", "id", getPackageName());
                img2 = (ImageView) findViewById(thisImageId);
                img2.setImageBitmap(result);
                imgRef2 = result;
            }
        }
    }
    /**
     * The slot 3 copy of LoadImage1, using the -3 file suffix, bitmap3 and the third image button.
     */
    private class LoadImage3 extends AsyncTask<String, String, Bitmap>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(
                String... pArgs)
        {
            try
            {
                int thisImageId = getResources().getIdentifier("woImageButton3", "id", getPackageName());
                img3 = (ImageView) findViewById(thisImageId);
                try (InputStream in = (InputStream) new URL("https://files-host.example/files/company/" + PreferenceHelper.GetString(WorkorderEditActivity.this, "companyId") + "/property/" + selectedPropertyId + "/" + uuid + "-3.jpg").getContent())
                {
                    bitmap3 = BitmapFactory.decodeStream(in);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return bitmap3;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (result != null)
            {
                int thisImageId = getResources().getIdentifier("woImageButton3", "id", getPackageName());
                img3 = (ImageView) findViewById(thisImageId);
                imgRef3 = result;
                img3.setImageBitmap(result);
            }
        }
    }
}
