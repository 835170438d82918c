/*
 * Records a contact made with someone at a property. The screen collects a contact person, a staff
 * member, a contact date, a contact type and notes, then builds a ContactMade and passes it to
 * CallExternalDataUrls.storeContactMade. onCreate reads the property name and id from the
 * launching intent, wires the buttons and seeds the date with today. The contact and staff pickers
 * are separate activities started for a result with request codes 1 and 2, and onActivityResult
 * copies their extras into fields that the type handlers and save() read later. The four type
 * handlers share contactMadeTypeString and leave only the chosen type view highlighted.
 */
package com.fensavik.app.modules.property;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.ContactMade;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddPropertyContact extends BaseRoutingActivity {
    /**
     * Contact date as MM-dd-yyyy. onCreate sets it from today and updateDate replaces it, and it
     * is the date string saved with the record.
     */
    String contactMadeDateString ;
    String contactMadeNameString;
    String contactMadeAnswerString;
    String contactMadeNotesString;
    /**
     * Id of the staff member credited with making the contact. It starts as the stored userId of
     * the logged-in user and is replaced when a manager is picked through request code 2.
     */
    String contactMadeContactedBy;
    /**
     * Holds "Email", "Phone", "Text" or "In Person" once a type is chosen. An empty value makes
     * save() stop at the warning dialog.
     */
    String contactMadeTypeString;

    /**
     * Filled from the contact picker's result. The email and phone prefill the answer field when a
     * type handler runs.
     */
    String selectedContactName;
    String selectedContactEmail;
    String selectedContactPhone;
    String selectedContactRole;
    String selectedContactId;
    String selectedProperty;
    String selectedPropertyId;

    /**
     * The staff fields start empty rather than null and are overwritten from the staff picker's
     * result.
     */
    String selectedStaffId = "";
    String selectedStaffName = "";
    String selectedStaffEmail = "";
    String selectedStaffPhone = "";

    Intent thisIntent;
    Button saveBtn;

    Button cancelBtn;
    Button contactDateButton;
    Button chooseStaffButton;
    Button chooseContactButton;
    TextView propertyView;

    TextView emailTypeView;
    TextView phoneTypeView;
    TextView textTypeView;
    TextView inPersonTypeView;


    EditText contactMadeName;
    EditText contactMadeAnswer;
    EditText contactMadeNotes;

    DatePicker contactDatePicker;

    /**
     * The picked date as a Date. updateDate sets it, but save() sends only contactMadeDateString.
     */
    Date selectedContactDate;
    LinearLayout datePickerLayout;

    String contactDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisIntent = getIntent();
        contactMadeTypeString = "Email";
        setContentView(R.layout.activity_contact_made_add);
        Intent intent  = getIntent();
        selectedProperty = intent.getStringExtra("selectedPropertyName");
        selectedPropertyId = intent.getStringExtra("selectedPropertyId");
        PreferenceHelper.SetString(this,"propertyContactMadeId",selectedPropertyId);
        contactMadeNameString = "";
        // Cleared so that no type counts as chosen until a type handler sets one.
        contactMadeTypeString = "";
        cancelBtn = findViewById(R.id.done_list);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveBtn = findViewById(R.id.add_item);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
        chooseStaffButton = findViewById(R.id.acctMgrButton);
        // The label starts with the logged-in user's name, and that user's id is the default
        // contacted-by value, so saving without picking a manager credits the current user.
        String userName = "Choose Manager: " + PreferenceHelper.GetString(this,"userName");
        contactMadeContactedBy = PreferenceHelper.GetString(this,"userId");
        chooseStaffButton.setText(userName);
        chooseStaffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStaff();
            }
        });
        chooseContactButton = findViewById(R.id.chooseContactButton);
        chooseContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseContact();
            }
        });

        propertyView = findViewById(R.id.property_name);
        emailTypeView = findViewById(R.id.emailTypeClicked);
        phoneTypeView = findViewById(R.id.phoneTypeClicked);
        textTypeView = findViewById(R.id.textTypeClicked);
        inPersonTypeView = findViewById(R.id.inPersonTypeClicked);


        contactMadeName = findViewById(R.id.contact_made_name);
        contactMadeAnswer = findViewById(R.id.contact_made_answer);
        contactMadeNotes = findViewById(R.id.contact_made_notes);

        propertyView.setText(selectedProperty);
        contactDateButton = findViewById(R.id.contactDateBtn);

        contactDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the picker container between GONE and VISIBLE. The listener
                // reads datePickerLayout only at click time, after onCreate has assigned it below.
                if (datePickerLayout.getVisibility() == View.GONE){
                    datePickerLayout.setVisibility(View.VISIBLE);
                } else{
                    datePickerLayout.setVisibility(View.GONE);
                }
            }
        });

        datePickerLayout = findViewById(R.id.datePickerContainer);

        // Formats today as yyyy-MM-dd with Locale.US so the fixed substring offsets below hold: 0
        // to 4 is the year, 5 to 7 the month and 8 to 10 the day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        contactDate = sdf.format(new Date(System.currentTimeMillis()));
        int yearInt = Integer.parseInt(contactDate.substring(0,4));
        // DatePicker months are zero-based, so the picker gets the month minus one while the label
        // uses the real month.
        int monthInt = Integer.parseInt(contactDate.substring(5,7)) -1;
        int monthRealInt = Integer.parseInt(contactDate.substring(5,7)) ;
        int dayInt = Integer.parseInt(contactDate.substring(8,10));
        // Rearranged into MM-dd-yyyy, the same shape updateDate produces, so an untouched picker
        // still yields a complete saved date.
        contactMadeDateString = contactDate.substring(5,7) + "-" + contactDate.substring(8,10) + "-" + contactDate.substring(0,4);
        MyOnDateChangeListener myDateListener = new MyOnDateChangeListener();
        contactDatePicker = (DatePicker) findViewById(R.id.woDatePicker);
        // init seeds the picker with today and registers the listener that routes later changes to
        // updateDate.
        contactDatePicker.init(yearInt, monthInt,dayInt, myDateListener);
        // Zero-pads month and day to two digits. For example, month 3 and day 7 give "03-07-"
        // followed by the year.
        String displayDate = "Due Date: " + ((monthRealInt < 10) ? "0" + String.valueOf(monthRealInt) : String.valueOf(monthRealInt)) + "-" +
                ((dayInt < 10) ? "0" + String.valueOf(dayInt) : String.valueOf(dayInt)) + "-" +
                String.valueOf(yearInt);
        contactDateButton.setText(displayDate);
        // Simulates a tap on the email type view so its click handler runs and the form can open
        // with a type chosen.
        emailTypeView.performClick();



    }

    /**
     * Forwards each date change from the picker to updateDate, still with the picker's zero-based
     * month.
     */
    public class MyOnDateChangeListener implements DatePicker.OnDateChangedListener {

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            updateDate(year, monthOfYear, dayOfMonth);
        }
    }

    /**
     * Opens the staff picker for the current property. Request code 2 identifies its result in
     * onActivityResult.
     */
    public void chooseStaff(){
        Intent intent = new Intent(this,ContactMadeStaffChoiceActivity.class);
        intent.putExtra("property_id",selectedPropertyId);
        startActivityForResult(intent, 2);
    }

    /**
     * Opens the contact picker. Request code 1 identifies its result in onActivityResult.
     */
    public void chooseContact(){
        Intent intent = new Intent(this,ContactMadeContactChoiceActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Turns a picker date into both the Date field and the MM-dd-yyyy string. For example,
     * monthOfYear 0 and dayOfMonth 5 give "01-05-" followed by the year, and the date button shows
     * this with a "Due Date: " prefix.
     */
    public void updateDate(int yearInt, int monthOfYear, int dayOfMonth) {
        // Calendar.getInstance starts from the current moment, so the Date keeps the current time
        // of day and only the year, month and day are replaced.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, yearInt);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedContactDate = cal.getTime();
        String monthToSet = "";
        String dayToSet = "";
        // monthOfYear is zero-based
        if (monthOfYear + 1 < 10){
            monthToSet = "0" + String.valueOf(monthOfYear + 1);
        }else{
            monthToSet = String.valueOf( monthOfYear + 1);
        }
        if (dayOfMonth < 10){
            dayToSet = "0" + String.valueOf(dayOfMonth);
        } else {
            dayToSet = String.valueOf(dayOfMonth);
        }
        String display = "Due Date: " + monthToSet + "-" +
                dayToSet + "-" +
                String.valueOf(yearInt) ;
        contactDateButton.setText(display);
        contactMadeDateString = monthToSet + "-" +
                dayToSet + "-" +
                String.valueOf(yearInt) ;
    }

    /**
     * Each type handler records its type, clears every highlight, highlights its own view and
     * prefills the answer field. Email uses the chosen contact's email, which stays unset until a
     * contact is picked.
     */
    public void onClickEmailType(View v){
        contactMadeTypeString = "Email";
        clearTypeChoice();
        emailTypeView.setBackgroundResource(R.drawable.simplebg);
        contactMadeAnswer.setText(selectedContactEmail);
        contactMadeAnswer.setHint("Enter Email");
        contactMadeAnswer.setVisibility(View.VISIBLE);
    }

    public void onClickPhoneType(View v){
        contactMadeTypeString = "Phone";
        clearTypeChoice();
        contactMadeAnswer.setText(selectedContactPhone);
        phoneTypeView.setBackgroundResource(R.drawable.simplebg);
        contactMadeAnswer.setHint("Enter Phone");
        contactMadeAnswer.setVisibility(View.VISIBLE);
    }

    /**
     * Text reuses the contact's phone number, the same as Phone.
     */
    public void onClickTextType(View v){
        contactMadeTypeString = "Text";
        clearTypeChoice();
        contactMadeAnswer.setText(selectedContactPhone);
        textTypeView.setBackgroundResource(R.drawable.simplebg);
        contactMadeAnswer.setHint("Enter Phone");
        contactMadeAnswer.setVisibility(View.VISIBLE);
    }

    /**
     * In Person needs no address or number, so the answer field is emptied and hidden, and save()
     * then reads an empty answer.
     */
    public void onClickInPersonType(View v){
        contactMadeTypeString = "In Person";
        clearTypeChoice();
        contactMadeAnswer.setText("");
        inPersonTypeView.setBackgroundResource(R.drawable.simplebg);
        contactMadeAnswer.setHint("");
        contactMadeAnswer.setVisibility(View.GONE);
    }

    /**
     * Resets all four type views to transparent so the calling handler can highlight just one.
     */
    public void clearTypeChoice(){
        emailTypeView.setBackgroundResource(android.R.color.transparent);
        phoneTypeView.setBackgroundResource(android.R.color.transparent);
        textTypeView.setBackgroundResource(android.R.color.transparent);
        inPersonTypeView.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Reads the three text fields and requires a non-empty name and type. Only after the user
     * confirms in a second dialog does it build the ContactMade and pass it to storeContactMade.
     * The contact id, date and contacted-by values come from fields set earlier.
     */
    public void save(){
        EditText contactMadeNameEditText = findViewById(R.id.contact_made_name);
        EditText contactMadeAnswerEditText = findViewById(R.id.contact_made_answer);
        EditText contactMadeNotesEditText = findViewById(R.id.contact_made_notes);
        contactMadeNameString = contactMadeNameEditText.getText().toString();
        contactMadeAnswerString = contactMadeAnswerEditText.getText().toString();
        contactMadeNotesString = contactMadeNotesEditText.getText().toString();
        //Input validation
        boolean noty = (contactMadeNameString.equals("") || contactMadeTypeString.equals("")) ? true : false;
        //If any errors display popup alert
        if (noty) {
            new AlertDialog.Builder(this)
                    .setTitle("Check Information")
                    .setMessage("Please Choose a Contact name and Type of Contact")
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }else{
            //If all is good set up a pop up to verify going through with the task
            new AlertDialog.Builder(this)
                    .setTitle("Confirm Contact Made Information")
                    .setMessage("Are you sure you want to save this Contact Made Record?")
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Arguments go in the constructor's positional order: property id,
                            // name, type, answer, notes, contact id, date and contacted-by.
                            ContactMade newContactMade = new ContactMade(selectedPropertyId, contactMadeNameString,contactMadeTypeString,
                                    contactMadeAnswerString,contactMadeNotesString,
                                    selectedContactId,contactMadeDateString,contactMadeContactedBy );
                            //Store the contact made record
                            CallExternalDataUrls.storeContactMade(AddPropertyContact.this,newContactMade);
                            // The client closes this screen once the server has stored the record.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    public void closeActivity(){
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the contact picker. Only a RESULT_OK result is used, so a cancelled
        // picker leaves earlier choices unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            selectedContactId = data.getStringExtra("selectedContactId");
            selectedContactName = data.getStringExtra("selectedContactName");
            selectedContactEmail = data.getStringExtra("selectedContactEmail");
            selectedContactPhone = data.getStringExtra("selectedContactPhone");
            selectedContactRole = data.getStringExtra("selectedContactRole");
            TextView contactRole = findViewById(R.id.contact_role);
            contactRole.setText(selectedContactRole);
            // Re-running the current type's handler refills the answer field with the new
            // contact's email or phone. When no type is chosen, none of these branches runs.
            if (contactMadeTypeString.equals("Email")){
                emailTypeView.performClick();
            }else if (contactMadeTypeString.equals("Phone")){
                phoneTypeView.performClick();
            }else if (contactMadeTypeString.equals("Text")){
                textTypeView.performClick();
            }else if (contactMadeTypeString.equals("In Person")){
                inPersonTypeView.performClick();
            }
            // The contact's name fills the name field, which save() requires to be non-empty.
            contactMadeName.setText(selectedContactName);
            PreferenceHelper.SetString(getBaseContext(),"contactContactId",selectedContactId);
            PreferenceHelper.SetString(getBaseContext(),"contactContactName",selectedContactName);

        }
        // Request code 2 is the staff picker. The chosen staff id also becomes
        // contactMadeContactedBy, replacing the logged-in user default.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            selectedStaffId = data.getStringExtra("selectedStaffId");
            contactMadeContactedBy = data.getStringExtra("selectedStaffId") ;
            selectedStaffName = data.getStringExtra("selectedStaffName");
            selectedStaffEmail = data.getStringExtra("selectedStaffEmail");
            selectedStaffPhone = data.getStringExtra("selectedStaffPhone");
            Button staffBtn = findViewById(R.id.acctMgrButton);
            staffBtn.setText("Choose Mgr: " + selectedStaffName);
            PreferenceHelper.SetString(getBaseContext(),"contactStaffId",selectedStaffId);
            PreferenceHelper.SetString(getBaseContext(),"contactStaffName",selectedStaffName);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
