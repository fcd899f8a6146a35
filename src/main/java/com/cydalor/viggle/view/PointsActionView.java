/*
 * Shows the signed-in user's available points, read from the PerkUserController singleton and
 * formatted with the default locale's number format. The value is read once after inflation in
 * init and again whenever window visibility changes or updatePoints is called. When the controller
 * returns no user, the text is left as it was.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.user.PerkUser;

import java.text.NumberFormat;

/**
 * Action bar view for displaying points.
 */
public class PointsActionView extends LinearLayout {

    private TextView mPointsView = null;

    public PointsActionView(Context context) {
        super(context);
        init(context);
    }

    public PointsActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PointsActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PointsActionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Runs on every visibility change, including when the window becomes hidden.
        if (mPointsView != null) {
            updatePoints();
        }
    }

    public void updatePoints() {
        setPoints(mPointsView);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        View root = LayoutInflater.from(context).inflate(R.layout.points_action_view, this, true);
        mPointsView = root.findViewById(R.id.pointsView);

        setPoints(mPointsView);
    }

    /**
     * Pulls a fresh value from the controller on every call rather than caching it.
     */
    private void setPoints(TextView pointsView) {
        PerkUserController perkUserController = PerkUserController.INSTANCE;
        PerkUser perkUser = perkUserController.getPerkUser(getContext());
        if (perkUser != null) {
            long points = perkUser.getAvailablePerkPoints();
            // Locale grouping applies, e.g. 12345 shows as "12,345" under an English locale.
            pointsView.setText(NumberFormat.getInstance().format(points));
        }
    }
}
