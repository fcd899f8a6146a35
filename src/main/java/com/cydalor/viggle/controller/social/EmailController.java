package com.cydalor.viggle.controller.social;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;

import com.cydalor.viggle.activity.SelectEmailAddressActivity;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.model.AddressBookContact;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Controller to send emails to contacts selected from the address book.
 * <p>
 * Social email management is controlled via a singleton instance available via {@link
 * EmailController#getInstance(boolean)}. The instance has its data cleared via {@link
 * EmailController#destroyInstance()}.
 */
public class EmailController {

    /*
     ****************************** Singleton ****************************  **
     *********************************************************************
     */

    /**
     * Reference to singleton instance
     */
    private static EmailController sEmailController;

    /*
     ****************************** Nested Types ****************************  **
     *********************************************************************
     */

    /**
     * Interface to listen for the completion of action performed.
     */
    public static interface ActionListener {

        /**
         * On success callback
         */
        public void onSuccess(Bundle result);

        /**
         * On failure callback
         */
        public void onFailure();
    }

    /*
     ****************************** Class Members ****************************  **
     *********************************************************************
     */

    /**
     * Message body sent in the tell a friend email flow
     */
    private String mMessageBody = null;

    /**
     * Share action listener
     */
    private ViggleWeakReference<ActionListener> mActionListenerRef = null;

    /*
     ****************************** Constructors/Destructors ****************************  **
     *********************************************************************
     */

    /**
     * Destroys singleton instance
     */
    public static void destroyInstance() {
        // Data is cleared first so the pending listener and message body are released along with
        // the instance.
        if (sEmailController != null) {
            sEmailController.clearData();
            sEmailController = null;
        }
    }

    /**
     * Returns singleton instance
     * 
     * @param createIfNull if <code>true</code> then controller instance is created if non exists.
     * @return the controller instance, or <code>null</code> if none exists and none was created
     */
    public static EmailController getInstance(boolean createIfNull) {
        // With createIfNull false, this returns null when no instance exists.
        if (sEmailController == null && createIfNull) {
            sEmailController = new EmailController();
        }
        return sEmailController;
    }

    /**
     * Get a list of emails from your address book.
     * 
     * @param context
     * @param actionListener
     */
    public static void getEmailsFromAddressBook(Context context, ActionListener actionListener) {
        // This is static and does not touch the singleton. The task holds the context and listener
        // until it finishes.
        FetchEmailsFromAddressBookTask fetchEmailsFromAddressBookTask = new FetchEmailsFromAddressBookTask(
            context, actionListener);
        // Execute address book fetch
        fetchEmailsFromAddressBookTask.execute();
    }

    /**
     * Constructor
     */
    private EmailController() {

    }

    /*
     ****************************** Public Methods ****************************  **
     *********************************************************************
     */

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
        
        //Request code is not of email
        if (64 != requestCode) {
            // 64 is the request code sendEmail passes to startActivityForResult; the two must stay
            // equal.
            return;
        }
        
        //Email share was not success
        if (2048 != resultCode) {

            //Signal delegate an error occurred
            ActionListener actionListener = getActionListener();
            if (actionListener != null) {
                actionListener.onFailure();
            }

            //Clear action listener
            clearActionListener();
            mMessageBody = null;
            return;
        }
        
        //Init email chooser intent
        Intent shareEmailIntent = new Intent(Intent.ACTION_SEND);
        String subject = SettingsController.INSTANCE.getViggleSettings().getTellFriendsEmailSubject(context);
        String[] selectedEmails = null;
        // The body saved by sendEmail is used here and cleared once the flow finishes either way.
        String messageBody = mMessageBody;
        
        //Setup share via email intent params
        shareEmailIntent.setType("text/html"); 
        shareEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageBody));
        
        /*
         * If selected emails are not available, launch email chooser intent without any email recipients.
         */
        List<String> emailsList = null;
        // A null intent launches the chooser with no recipients. A non-null intent must carry the
        // selected_emails list.
        if (intent != null) {
            
            //Selected emails
            emailsList = intent.getStringArrayListExtra("selected_emails");
            selectedEmails = new String[emailsList.size()];
            // A correctly sized array is passed, so toArray fills it rather than allocating
            // another.
            selectedEmails = emailsList.toArray(selectedEmails);
            shareEmailIntent.putExtra(Intent.EXTRA_EMAIL, selectedEmails);        
        }
        
        Intent intentChooser = Intent.createChooser(shareEmailIntent, null);
        context.startActivity(intentChooser);
        
        //Signal delegate we are complete
        ActionListener actionListener = getActionListener();
        // Success means the chooser was launched, not that any mail was sent.
        if (actionListener != null) {
            actionListener.onSuccess(null);
        }

        //Clear action listener
        clearActionListener();
        
        mMessageBody = null;
    }

    /**
     * Clears instance state
     */
    public void clearData() {
        mMessageBody = null;
        clearActionListener();
    }

    /**
     * Send Email - Display contact picker and then the email client
     */
    public void sendEmail(Activity activity, String messageBody, ActionListener actionListener) {
        // Only one pending send is kept. A second call before the result replaces both the body
        // and the listener.
        mMessageBody = messageBody;

        // The previous listener is released so an earlier caller is not notified of this send's
        // result.
        clearActionListener();
        // Held weakly, so the listener is notified only while something else keeps it reachable.
        mActionListenerRef = new ViggleWeakReference<EmailController.ActionListener>(actionListener);

        Intent intent = new Intent(activity, SelectEmailAddressActivity.class);
        // The result comes back through onActivityResult with this same request code.
        activity.startActivityForResult(intent, 64);
    }

    /*
     ****************************** Private/Protected Methods ****************************  **
     *********************************************************************
     */

    /**
     * Clears action listener ref
     */
    private void clearActionListener() {
        if (mActionListenerRef != null) {
            mActionListenerRef.clear();
            mActionListenerRef = null;
        }
    }

    /**
     * @return action listener
     */
    private ActionListener getActionListener() {
        // Returns null when no listener was set or the referent has been collected.
        return (mActionListenerRef != null) ? mActionListenerRef.get() : null;
    }

    /*
     ****************************** Inner Classes ****************************  **
     *********************************************************************
     */

    private static class FetchEmailsFromAddressBookTask extends AsyncTask<Void, Void, ArrayList<AddressBookContact>> {

        private final Context mContext;
        private final ActionListener mActionListener;

        public FetchEmailsFromAddressBookTask(Context context, ActionListener actionListener) {
            mContext = context;
            mActionListener = actionListener;
        }

        @Override
        protected ArrayList<AddressBookContact> doInBackground(Void... params) {
            ArrayList<AddressBookContact> emailsList = new ArrayList<AddressBookContact>();

            // retrieve the emails from contacts
            ContentResolver cr = mContext.getContentResolver();
            String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.PHOTO_URI };

            Cursor emailCur = null;
            try {
            // Rows are sorted by display name, case-insensitively.
            emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " COLLATE NOCASE ASC");
            } catch (SecurityException e) {
                ViggleLog.logErrorWithCause("EmailController", "Error while reading the contacts email addresses.", e);
            }
            
            // A null cursor, from the exception or the provider, returns the empty list.
            if (emailCur == null) {
                return emailsList;
            }
            
            //Indexes
            int displayNameIdx = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
            int emailAddressIdx = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            int photoUriIdx = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_URI);

            // Each row is one email address, so a contact with two addresses yields two entries
            // with the same name.
            while (emailCur.moveToNext()) {

                // read name
                String name = emailCur.getString(displayNameIdx);

                // read email
                String emailAddress = emailCur.getString(emailAddressIdx);

                // read photo uri
                String photoUri = emailCur.getString(photoUriIdx);

                List<String> emails = Collections.singletonList(emailAddress);
                emailsList.add(new AddressBookContact(name, emails, photoUri));
            }

            emailCur.close();

            return emailsList;
        }
        
        @Override
        protected void onPostExecute(ArrayList<AddressBookContact> contacts) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("contacts_list", contacts);
            // This runs on the main thread and always reports success, even with an empty list;
            // the listener must be non-null.
            mActionListener.onSuccess(bundle);
        }
    }    
}
