/*
 * Lets the user view and edit their profile on a preference screen that is built from a resource.
 * onCreate looks up each preference and clears the stored preference values. It then fills titles
 * and selections from the User that UserManager supplies, and attaches change listeners that send
 * each edited field to UserManager.updateProfile. The date of birth goes through a managed
 * DatePickerDialog whose fields mYear, mMonth and mDay are shared with the callbacks. Profile
 * photos come from the gallery or the camera through onActivityResult, are shown in the user-info
 * preference and are then uploaded. An intent extra switches the screen to an address-confirmation
 * mode that hides the photo row and shows a confirm button instead.
 */
package com.cydalor.viggle.preferences;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.cydalor.viggle.R;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.ImageUtils;
import com.cydalor.viggle.util.UserManager;
import com.xtremelabs.utilities.StringUtil;
import com.xtremelabs.utilities.cache.ImageFetchingPreferenceActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class PersonalInfoActivity extends ImageFetchingPreferenceActivity {
	private static final int SELECT_PICTURE = 128;
	private static final int TAKE_PICTURE = 256;

	/**
	 * Default to today's date until a stored date of birth is parsed or the user picks one;
	 * onCreateDialog reads these three fields when it builds the picker.
	 */
	private int mYear = Calendar.getInstance().get(Calendar.YEAR);
	private int mMonth = Calendar.getInstance().get(Calendar.MONTH);
	private int mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

	private static final String DEFAULT_DISPLAY_NAME = "Default display name";
	private static final String DEFAULT_EMAIL_ADDRESS = "Default email address";

	static final int DATE_DIALOG_ID = 0;

	private UserInfoPreference displayPersonalPref;
	private ButtonPreference btnPref;
	private ConfirmAddressTextPreference textPreference;
	private Preference dateOfBirthPref;
	EditTextPreference firstNamePref;
	EditTextPreference lastNamePref;
	EditTextPreference phonePref;
	EditTextPreference streetAddressPref;
	EditTextPreference cityPref;
	ListPreference statePref;
	EditTextPreference zipPref;
	ListPreference genderPref;
	Preference photoPref;
	
	/**
	 * Set only when the launching intent carries a CONFIRM_ADDRESS extra, whatever its value; it
	 * decides which rows onCreate removes.
	 */
	boolean isConfirmAddress;

	private static final String TAG = "PersonalInfoActivity";
	

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		addPreferencesFromResource( R.xml.personal_info );
		getListView().setCacheColorHint( Color.TRANSPARENT );
		
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey( "CONFIRM_ADDRESS" )) {
			isConfirmAddress = true;
		}

		firstNamePref = (EditTextPreference)findPreference( "first_name" );
		lastNamePref = (EditTextPreference)findPreference( "last_name" );
		phonePref = (EditTextPreference)findPreference( "phone_number" );
		streetAddressPref = (EditTextPreference)findPreference( "street_address" );
		cityPref = (EditTextPreference)findPreference( "city" );
		statePref = (ListPreference)findPreference( "state" );
		zipPref = (EditTextPreference)findPreference( "zip" );
		genderPref = (ListPreference)findPreference( "gender" );
		photoPref = findPreference( "change_photo" );
		textPreference = (ConfirmAddressTextPreference) findPreference( "text_pref" );
		// The confirmation text is display-only, so it cannot be clicked.
		textPreference.setSelectable( false );
		btnPref = (ButtonPreference) findPreference( "button_pref" );

		Intent intent = new Intent();
		// The result is set to OK before anything else, so every way of leaving the screen,
		// including back, reports RESULT_OK with an empty intent.
		setResult( RESULT_OK, intent );

		// clear any stored values of this preference screen
		clearDefaultDialogEntries();

		dateOfBirthPref = findPreference( "date_of_birth" );
		dateOfBirthPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick( final Preference preference ) {
				// Android's managed-dialog mechanism calls onCreateDialog only the first time this
				// id is shown and reuses that dialog afterwards.
				showDialog( DATE_DIALOG_ID );
				return true;
			}
		} );

		displayPersonalPref = (UserInfoPreference)findPreference( "user_info" );
		if (displayPersonalPref != null) {
			UserManager.getUser( this, new UserListener() {

				@Override
				public void onUserAvailable( final User user ) {
					displayPersonalPref.setDisplayName( StringUtils.defaultIfEmpty( user.getDisplayName(), DEFAULT_DISPLAY_NAME ) );
					displayPersonalPref.setEmail( StringUtils.defaultIfEmpty( user.getEmailAddress(), DEFAULT_EMAIL_ADDRESS ) );
					if (user != null) {

						setTitleAndDefaultValueForPreference( firstNamePref, user.getFirstName(), "First Name" );
						setTitleAndDefaultValueForPreference( lastNamePref, user.getLastName(), "Last Name" );
						setTitleAndDefaultValueForPreference( phonePref, user.getPhoneNumber(), "Phone Number" );
						setTitleAndDefaultValueForPreference( streetAddressPref, user.getStreetAddress(), "Street Address" );
						setTitleAndDefaultValueForPreference( cityPref, user.getCity(), "City" );
						setTitleAndDefaultValueForPreference( statePref, user.getState(), "State" );
						setTitleAndDefaultValueForPreference( zipPref, user.getZipcode(), "Zip" );
						String userDOB = user.getDob();
						if (StringUtils.isNotBlank( userDOB )) {
							// Stored dates are expected as yyyy-MM-dd; on a ParseException userDOB
							// keeps its raw text and the picker keeps today's date.
							SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
							try {
								Date dob = sdf.parse( userDOB );
								Calendar cal = Calendar.getInstance();
								cal.setTime( dob );

								// The parsed date is shown in the device's default date format,
								// and the picker fields are seeded so the dialog opens on the
								// stored birthday.
								userDOB = DateFormat.getDateInstance()
										.format( dob.getTime() );
								mYear = cal.get( Calendar.YEAR );
								mMonth = cal.get( Calendar.MONTH );
								mDay = cal.get( Calendar.DAY_OF_MONTH );

							}
							catch (ParseException e) {
							}
						}

						setTitleAndDefaultValueForPreference( dateOfBirthPref, userDOB, "Date of Birth" );

						// The gender list shows an abbreviation taken from this resource array,
						// not the raw numeric value the profile stores.
						String[] genders = getResources().getStringArray( R.array.gender_abbreviations );

						if (user.getGender() != null) {
							int index = Integer.parseInt( user.getGender() );
							// A gender value of 0 picks the first abbreviation and anything
							// above 0 picks the second, so the index always stays within a
							// two-entry array.
							index = index > 0 ? 1 : 0;
							String gender = genders[index];
							setTitleAndDefaultValueForPreference( genderPref, gender, "Gender" );
						}
					}

				}

				@Override
				public void userUnavailable() {
				}

			} );
		}

		// Apart from first name, the field name is read from each preference's title at this
		// moment, so it is whatever title the preference holds when these listeners are attached.
		firstNamePref.setOnPreferenceChangeListener( new ReturnOfTheAwesomePreferenceChangeListener( "First Name", "first_name" ) );
		lastNamePref.setOnPreferenceChangeListener( new ReturnOfTheAwesomePreferenceChangeListener( lastNamePref.getTitle().toString(), "last_name" ) );
		phonePref.setOnPreferenceChangeListener( new ReturnOfTheAwesomePreferenceChangeListener( phonePref.getTitle().toString(), "phone_number" ) );
		streetAddressPref.setOnPreferenceChangeListener( new ReturnOfTheAwesomePreferenceChangeListener( streetAddressPref.getTitle().toString(), "street_address" ) );
		cityPref.setOnPreferenceChangeListener( new ReturnOfTheAwesomePreferenceChangeListener( cityPref.getTitle().toString(), "city" ) );
		statePref.setOnPreferenceChangeListener( new StateChangeListener( "State", "state" ) );
		// The profile is updated under the key zipcode, although the preference key is zip.
		zipPref.setOnPreferenceChangeListener( new ReturnOfTheAwesomePreferenceChangeListener( zipPref.getTitle().toString(), "zipcode" ) );
		genderPref.setOnPreferenceChangeListener( new GenderChangeListener( "Gender", "gender" ) );
		
		// Confirmation mode keeps the button and text rows and drops the photo row; normal mode
		// does the reverse.
		if (isConfirmAddress) {
			getPreferenceScreen().removePreference( photoPref );
			btnPref.setOnClickListener( confirmButtonListener );
		}
		else {
			getPreferenceScreen().removePreference( btnPref );
			getPreferenceScreen().removePreference( textPreference );
			photoPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick( final Preference preference ) {
					final CharSequence[] items = { "From gallery", "Take a picture" };

					AlertDialog.Builder builder = new AlertDialog.Builder( PersonalInfoActivity.this );
					builder.setTitle( "Change profile picture" );
					builder.setItems( items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int item ) {
							// Item 0 opens a gallery chooser (SELECT_PICTURE) and item 1 opens the
							// camera (TAKE_PICTURE); both results come back through
							// onActivityResult.
							switch (item) {
								case 0:
									Intent intent = new Intent();
									intent.setType( "image/*" );
									intent.setAction( Intent.ACTION_GET_CONTENT );
									logEvent( "Profile", "MyProfileSettingsPersonalInfoPhotoAlbum.Modal", "ScreenView", null );
									startActivityForResult( Intent.createChooser( intent, "Select Picture" ), SELECT_PICTURE );
									break;
								case 1:
									Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
									startActivityForResult( cameraIntent, TAKE_PICTURE );
									break;
								default:
									break;
							}
							// The toast shows the chosen item's label after the chosen activity
							// has been launched.
							Toast.makeText( getApplicationContext(), items[item], Toast.LENGTH_SHORT ).show();
						}
					} );
					AlertDialog alert = builder.create();
					alert.show();

					return true;
				}
			} );
		}

		logEvent( "Profile", "MyProfileSettingsPersonalInfo.Page", "ScreenView", null );

	}
	
	private View.OnClickListener confirmButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick( View v ) {
			// Marks the address as confirmed and closes the screen, which returns the RESULT_OK
			// set in onCreate.
			UserManager.setConfirmedAddress( true );
			finish();
		}
	};

	private void clearDefaultDialogEntries() {
		// Clears every key in this preference manager's SharedPreferences file, not just this
		// screen's keys, so values saved by the preference widgets in an earlier visit do not
		// persist.
		SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
		editor.clear();
		editor.commit();
	}

	@Override
	protected Dialog onCreateDialog( final int id ) {
		Dialog dialog;

		switch (id) {
			case DATE_DIALOG_ID:
				// Built from the current picker fields, which hold either today's date or the
				// stored birthday.
				dialog = new DatePickerDialog( this, mDateSetListener, mYear, mMonth, mDay );
			break;
			default:
				dialog = null;
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet( final DatePicker view, final int year,
				final int monthOfYear, final int dayOfMonth ) {

			// The picker fields are updated first because updateDateOfBirthDisplay reads them to
			// rebuild the title.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateOfBirthDisplay();
			// Calendar months are zero-based. Picking March arrives as 2 and is sent as 3, so the
			// request follows the year-month-day order used when the date is parsed.
			Integer adjustedMonth = monthOfYear + 1;
			String dobRequestParam = String.format( "%s-%s-%s", mYear,
					StringUtil.prependZeroes( adjustedMonth ),
					StringUtil.prependZeroes( dayOfMonth ) );

			UserManager.updateProfile( "dob", dobRequestParam );

		}
	};

	/**
	 * Does nothing for a blank title. Otherwise it shows the text as the title and the field label
	 * as the summary.
	 */
	private void setTitleForPreference( Preference preference, String title, String fieldName ) {
		if (StringUtils.isNotBlank( title ) && StringUtils.isNotEmpty( title )) {
			preference.setTitle( StringUtils.defaultIfBlank( title, "" ) );
			preference.setSummary( fieldName );
		}
	}

	/**
	 * For a non-blank value, shows the value as the title with the field label underneath, and
	 * seeds the widget. EditTextPreference gets the text. The state list is matched by prefix and
	 * the gender list by exact entry value. An index of -1 leaves the list selection unchanged,
	 * and a blank value leaves the preference untouched.
	 */
	private void setTitleAndDefaultValueForPreference( Preference preference, String value, String fieldName ) {
		if (StringUtils.isNotBlank( value ) && StringUtils.isNotEmpty( value )) {
			preference.setTitle( StringUtils.defaultIfBlank( value, "" ) );
			preference.setSummary( fieldName );
			preference.setDefaultValue( value );
			if(preference instanceof EditTextPreference){
				((EditTextPreference)preference).setText( value );
			}
			else if( preference instanceof ListPreference ){
				ListPreference listPreference = (ListPreference) preference;
				int index = -1;
				if( listPreference.getKey().equals( "state" ) ){
					index = findIndexFromStateAcronym( value );
				}
				else if( listPreference.getKey().equals( "gender" ) ){
					index = listPreference.findIndexOfValue( value );
				}
				if( index != -1 ){
					listPreference.setValueIndex( index );	
				}
				
			}
			
		}
	}

	/**
	 * Returns the position of the first visual entry that starts with the value, or -1. For
	 * example, if only the third entry begins with the value, it returns 2. Because this is a
	 * prefix match, a shorter value can match an earlier entry.
	 */
	private int findIndexFromStateAcronym( String value ) {
		int index = 0;
		String[] stateList = getResources().getStringArray( R.array.state_abbreviations_visual_list );
		for ( String s : stateList ) {
			if( s.startsWith( value ) ){
				return index;
			}
			index++;
				
		}
		return -1;
	}


	private void updateDateOfBirthDisplay() {
		// Starts from the current time and overwrites the month, year and day, so the time of day
		// in the formatted result is ignored.
		Calendar newDate = Calendar.getInstance();
		newDate.set( Calendar.MONTH, mMonth );
		newDate.set( Calendar.YEAR, mYear );
		newDate.set( Calendar.DAY_OF_MONTH, mDay );
		String newText = DateFormat.getDateInstance()
				.format( newDate.getTime() );
		if (StringUtils.isNotBlank( newText )) {
			dateOfBirthPref.setTitle( newText );
			dateOfBirthPref.setSummary( "Date of Birth" );
		}
		else {
			dateOfBirthPref.setSummary( "" );
			dateOfBirthPref.setTitle( "Date of Birth" );
		}

	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, final Intent data ) {
		Uri selectedImageUri;
		String selectedImagePath;
		String fileManagerString;

		// Only RESULT_OK is handled; cancelled or failed picks fall straight through to the
		// superclass call.
		switch (resultCode) {
			case RESULT_OK:
				if (requestCode == SELECT_PICTURE) {
					selectedImageUri = data.getData();
					// The raw URI path is kept as a fallback when the media-store lookup returns
					// no file path.
					fileManagerString = selectedImageUri.getPath();
					if (StringUtils.isNotBlank( fileManagerString )) {
						selectedImagePath = getPath( selectedImageUri );
						final String actualPath;
						if (StringUtils.isNotBlank( selectedImagePath )) {
							actualPath = selectedImagePath;
						}
						else if (StringUtils.isNotBlank( fileManagerString )) {
							actualPath = fileManagerString;
						}
						else {
							actualPath = null;
						}
						if (StringUtils.isNotBlank( actualPath )) {
							final String imagePath = actualPath;
							// The bitmap is decoded and oriented off the main thread.
							// onPostExecute runs on the main thread, so it can update the
							// preference and then upload, or show the invalid-photo alert if
							// decoding returned null.
							new AsyncTask<Void, Void, Bitmap>() {

								@Override
								protected Bitmap doInBackground( Void... params ) {
									return ImageUtils.getCorrectlyOrientedBitmapFromGallery( imagePath );
								}

								@Override
								protected void onPostExecute( final Bitmap result ) {
									if (result != null) {
										displayPersonalPref.setProfileBitmap( result );
										uploadBitmap( result );
									}
									else {
										ImageUtils.displayAlertForInvalidProfilePhoto( PersonalInfoActivity.this );
									}
								}
							}.execute();
						}
					}
					else {
						ImageUtils.displayAlertForInvalidProfilePhoto( PersonalInfoActivity.this );
					}
				}
				else if (requestCode == TAKE_PICTURE) {
					// The camera result's bitmap is read from the data extra; it is shown on the
					// UI thread and uploaded straight away.
					final Bitmap bitmap = (Bitmap) data.getExtras().get( "data" );
					if (bitmap != null) {
						runOnUiThread( new Runnable() {
							@Override
							public void run() {
								displayPersonalPref.setProfileBitmap( bitmap );
							}
						} );
						uploadBitmap( bitmap );
					}

				}
			break;
		}

		super.onActivityResult( requestCode, resultCode, data );
	}

	private void uploadBitmap( Bitmap bitmap ) {
		if (bitmap != null) {
			UserManager.setProfileImage( bitmap );
		}
	}

	// Resolves a content URI to a file path through the media store; null if it cannot be queried
	public String getPath( Uri uri ) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery leaves the cursor's lifecycle to the activity. A null cursor or an empty
		// result gives null, and getColumnIndexOrThrow throws if the DATA column is absent.
		Cursor cursor = managedQuery( uri, projection, null, null, null );
		if (cursor == null) {
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
		if (!cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString( column_index );
	}

	/**
	 * Converts the chosen gender label to the numeric code the profile stores. Male becomes 0,
	 * Female becomes 1, and any other value also falls back to 0.
	 */
	private class GenderChangeListener extends AwesomePreferenceChangeListener {
		private String key;

		public GenderChangeListener( final String fieldName, final String key ) {
			super( fieldName );
			this.key = key;
		}

		@Override
		public boolean onPreferenceChange(
				final Preference preference,
				final Object newValue ) {

			super.onPreferenceChange( preference, newValue );
			String value = newValue.toString();
			String newVal = "0";

			if (StringUtils.equalsIgnoreCase( value, "Male" )) {
				newVal = "0";
			}
			else if (StringUtils.equalsIgnoreCase( value, "Female" )) {
				newVal = "1";
			}

			UserManager.updateProfile( this.key, newVal );

			// Returning true lets the preference keep the new value.
			return true;
		}

	}

	/**
	 * Sends only the first two characters of the chosen state entry. For example, a value "ABxyz"
	 * is sent as "AB"; StringUtils.substring returns shorter values whole.
	 */
	private class StateChangeListener extends AwesomePreferenceChangeListener {
		private String key;

		public StateChangeListener( final String fieldName, final String key ) {
			super( fieldName );
			this.key = key;
		}

		@Override
		public boolean onPreferenceChange(
				final Preference preference,
				final Object newValue ) {

			super.onPreferenceChange( preference, newValue );
			String newVal = StringUtils.substring( newValue.toString(), 0, 2 );

			UserManager.updateProfile( this.key, newVal );

			return true;
		}

	}

	/**
	 * Sends the edited text unchanged under its profile key, after the superclass handling runs.
	 */
	private class ReturnOfTheAwesomePreferenceChangeListener extends AwesomePreferenceChangeListener {
		private String key;

		public ReturnOfTheAwesomePreferenceChangeListener( final String fieldName, final String key ) {
			super( fieldName );
			this.key = key;
			// The zip screen-view event is logged when this listener is constructed, not when the
			// value changes. It fires only for the listener whose field name equals the zip
			// preference's title at that moment.
			if (fieldName.equals( zipPref.getTitle().toString() )) {
				logEvent( "Profile", "MyProfileSettingsServiceProviderZip.Page", "ScreenView", null );
			}
		}

		@Override
		public boolean onPreferenceChange(
				final Preference preference,
				final Object newValue ) {

			super.onPreferenceChange( preference, newValue );
			UserManager.updateProfile( this.key, (String) newValue );

			return true;
		}

	}
}
