/*
 * Renders points-transaction rows for a LoadingListAdapter: the loading row gets the pending
 * layout, and every other row is filled with the signed point amount, type, message and a
 * reformatted creation time. The number and date formatters are created once in the constructor
 * and reused for every row.
 */
package com.cydalor.viggle.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.util.CustomFont;
import com.cydalor.viggle.model.Transaction;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PointsHistoryAdapter extends LoadingListAdapter<Transaction>
{

    private final String TAG = "PointsHistoryAdapter";

    private NumberFormat numberFormat;
    private DateFormat parsingDateFormat;
    private DateFormat listDateFormat;

    public PointsHistoryAdapter(final Activity context,
            final int layoutResourceId, final List<Transaction> regItems)
    {
        super(context, layoutResourceId, regItems);
        numberFormat = NumberFormat.getIntegerInstance();
        // Timestamps are read as UTC with no zone field in the pattern, so modifyDateLayout strips
        // the literal "UTC" text before parsing.
        parsingDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        parsingDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The output pattern uses the device's default time zone, so a row shows local time.
        listDateFormat = new SimpleDateFormat("MMM d, yyyy h:mm a");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // A new container is built on every call and convertView is not reused, so each row
        // inflates its layout again.
        RelativeLayout pointsHistoryView = new RelativeLayout(getContext());
        View view = pointsHistoryView;
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (showLoadingRow(position))
        {
            view = vi.inflate(R.layout.pending_list_item, pointsHistoryView,
                    true);
        } else
        {
            // Get "position" item's data.
            Transaction transaction = getItem(position);

            view = vi.inflate(layoutResourceId, pointsHistoryView, true);
            TextView pointsText = (TextView) pointsHistoryView
                    .findViewById(R.id.points_text);
            pointsText.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BOOK));
            StringBuilder pointsBuilder = new StringBuilder("+");
            // A credit is shown with "+"; a zero credit switches to the debit with "-". For
            // example, credit 0 and debit 1500 give "-1,500" in a US locale. A transaction with
            // both values zero shows "-0".
            int pointsToDisplay = transaction.getCredit();
            if (pointsToDisplay == 0)
            {
                pointsBuilder = new StringBuilder("-");
                pointsToDisplay = transaction.getDebit();
            }
            pointsBuilder.append(numberFormat.format(pointsToDisplay));
            pointsText.setText(pointsBuilder);

            //Shrink the text size if it goes off the screen at the larger size.
            Paint pointBorder = new Paint();
            // The text is measured at 30 dp converted to pixels, and if it would be wider than 200
            // pixels the view drops to size 22 in scaled pixels, the TextView default unit. At
            // density 2 the measurement uses 60 px text.
            float density = getContext().getResources().getDisplayMetrics().density;
            pointBorder.setTextSize(30 * density);
    		if(pointBorder.measureText(pointsBuilder.toString()) > 200){
    			pointsText.setTextSize(22);
    		}

            TextView typeText = (TextView) pointsHistoryView
                    .findViewById(R.id.transaction_type);
            typeText.setText(transaction.getType());

            TextView message = (TextView) pointsHistoryView
                    .findViewById(R.id.points_message);
            message.setText(transaction.getMessage());

            TextView createdDate = (TextView) pointsHistoryView
                    .findViewById(R.id.created_at);
            String dateToBeDisplayed = transaction.getCreatedAt();
            dateToBeDisplayed = modifyDateLayout(dateToBeDisplayed);
            createdDate.setText(dateToBeDisplayed);
        }
        return view;
    }

    /**
     * Strips "UTC" before parsing, reads the rest as UTC and reformats it in the default time zone
     * for the list. Text that fails to parse is returned unchanged, with "UTC" already removed. Null
     * input throws NullPointerException at replace.
     */
    private String modifyDateLayout(final String displayDateString)
    {
        String displayDate = displayDateString;
        try
        {
            displayDate = displayDate.replace("UTC", "");
            Date newDate = parsingDateFormat.parse(displayDate);
            displayDate = listDateFormat.format(newDate);
        } catch (ParseException exception)
        {
            return displayDate;
        }

        return displayDate;
    }
}
