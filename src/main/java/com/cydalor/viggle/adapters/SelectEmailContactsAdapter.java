/*
 * Lists address-book contacts, each with a checkbox, and tracks which ones are ticked, keyed by
 * the contact's first email address. Checkbox changes are written into mSelectedPositions, getView
 * reads that map to restore each box on recycled rows, and getSelectedContactsEmail returns the
 * keys whose value is true. Clicking anywhere on a row toggles its checkbox, which in turn fires
 * onCheckedChanged.
 */
package com.cydalor.viggle.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.AddressBookContact;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Adapter used for displaying the contacts fetched from the users phone book.
 */
public class SelectEmailContactsAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set only through setEmailContacts, which rejects null.
     */
    private List<AddressBookContact> mContacts = null;
    private Context mContext = null;
    /**
     * Keyed by first email address, not by position. Unchecking stores false rather than removing
     * the entry.
     */
    private HashMap<String, Boolean> mSelectedPositions  = null;

    /**
     * A null context throws InvalidParameterException; the context is kept for inflating rows.
     */
    public SelectEmailContactsAdapter(Context context) {
        if (context == null) {
            throw new InvalidParameterException("Need a context for showing the items in the adapter");
        }

        mContext = context;
        mSelectedPositions = new HashMap<>();
    }

    /**
     * Iteration follows HashMap order, so the emails are not returned in list order, and contacts
     * sharing a first email count once.
     */
    public ArrayList<String> getSelectedContactsEmail() {
        ArrayList<String> contactsSelected = new ArrayList<>();
        Set<String> set = mSelectedPositions.keySet();

        for (String email : set) {
            if (mSelectedPositions.get(email)) {
                contactsSelected.add(email);
            }
        }

        return contactsSelected;
    }

    public void setEmailContacts(List<AddressBookContact> contacts) {
        if (contacts == null) {
            throw new InvalidParameterException("Contacts list cannot be empty");
        }

        // The given list is stored by reference, and earlier selections remain in the map.
        mContacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContacts != null ? mContacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mContacts != null ? mContacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppCompatImageView contactImageView;
        TextView contactNameTextView;
        TextView contactEmailTextView;
        CheckBox selectContactCheckbox;
        View rowView = convertView;

        // With no list set yet, the offered view is returned as is, which may be null.
        if (mContacts == null) {
            return rowView;
        }

        if (convertView == null ) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(R.layout.select_email_contact_layout, parent, false);

            contactImageView = (AppCompatImageView)rowView.findViewById(R.id.contactIcon);
            contactNameTextView = (TextView)rowView.findViewById(R.id.contactName);
            contactEmailTextView = (TextView)rowView.findViewById(R.id.contactEmail);
            selectContactCheckbox = (CheckBox)rowView.findViewById(R.id.contactSelected);

            // This listener also fires for the setChecked calls made in getView whenever they
            // change the box's state.
            selectContactCheckbox.setOnCheckedChangeListener(this);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.contactImageView = contactImageView;
            viewHolder.contactNameView = contactNameTextView;
            viewHolder.contactEmailView = contactEmailTextView;
            viewHolder.contactSelectedView = selectContactCheckbox;

            rowView.setTag(viewHolder);
            rowView.setOnClickListener(this);
        } else {
            ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            contactImageView = viewHolder.contactImageView;
            contactNameTextView = viewHolder.contactNameView;
            contactEmailTextView = viewHolder.contactEmailView;
            selectContactCheckbox = viewHolder.contactSelectedView;
        }

        final AddressBookContact contact = (AddressBookContact)getItem(position);
        // The tag must be set before the setChecked calls below, because setChecked triggers
        // onCheckedChanged, which reads this tag. If the order were reversed, a recycled box would
        // record its state under the previous contact's email. Each contact needs at least one
        // email, or get(0) throws.
        selectContactCheckbox.setTag(contact.getEmails().get(0));

        contactNameTextView.setText(contact.getDisplayName());
        contactEmailTextView.setText(contact.getEmails().get(0));

        if (contact.getDisplayImageUri() != null) {
            contactImageView.setImageURI(Uri.parse(contact.getDisplayImageUri()));
        }
        else {
            contactImageView.setImageResource(R.drawable.default_profile_image);
        }

        // A remembered value is reapplied, and a contact that was never touched shows unchecked.
        // If the box's state changes, onCheckedChanged stores that value under this email, so an
        // untouched contact can gain a false entry.
        if (mSelectedPositions.containsKey(contact.getEmails().get(0))) {
            boolean val = mSelectedPositions.get(contact.getEmails().get(0));
            // Set the value of checkbox to maintain its state.
            selectContactCheckbox.setChecked(val);
        }
        else {
            selectContactCheckbox.setChecked(false);
        }

        return rowView;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The email comes from the tag that getView sets on the checkbox.
        String email = button.getTag().toString();
        mSelectedPositions.put(email, isChecked);
    }

    @Override
    public void onClick(View v) {
        // The row's tag is its ViewHolder. toggle() flips the box, and the flip fires
        // onCheckedChanged, which records the new state.
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        // Toggle the checkbox value, once the whole row is clicked.
        viewHolder.contactSelectedView.toggle();
    }

    private class ViewHolder {
        public AppCompatImageView contactImageView = null;
        public TextView contactNameView = null;
        public TextView contactEmailView = null;
        public CheckBox contactSelectedView = null;
    }
}
