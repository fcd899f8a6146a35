/*
 * Backs one profile list that switches between several per-type data sets. setMode picks which
 * ProfileItemType the ListView sees, appendData adds pages or items to that type's own list, and
 * getCount, getItem and getView read only the current mode's list. Row views come from
 * MyProfileViewLoader, with a pending row added at the end while a type may still receive more
 * pages. Per-type AtomicBoolean flags, indexed by enum ordinal, record whether more data is
 * expected; getCount clears a flag on a short page and flagListFull clears it directly. Appends
 * for a type other than the current mode are stored without refreshing the list.
 */
package com.cydalor.viggle.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.AModel;
import com.cydalor.viggle.model.Award;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.CheckinHistory;
import com.cydalor.viggle.model.Friend;
import com.cydalor.viggle.model.Friends;
import com.cydalor.viggle.model.RedeemedReward;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.model.Transaction;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.MyProfileViewLoader;
import com.cydalor.viggle.util.ViggleLog;
import com.xtremelabs.utilities.cache.ImageFetchingLifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public class MyProfileAdapter extends BaseAdapter {

    private static final String TAG = "MyProfileAdapter";

    /**
     * Each type carries a title and a drawable resource id; AWARDS, LIKES and REMINDERS get -1 in
     * place of a drawable.
     */
    public enum ProfileItemType {
        AWARDS("Awards", -1),
        POINTS_HISTORY("Points History", R.drawable.pointshistory_icon),
        MY_SHOWS("My Shows", R.drawable.myshows_icon),
        LIKES("Likes", -1),
        REMINDERS("Reminders", -1),
        REWARDS_HISTORY("Rewards History", R.drawable.rewardshistory_icon),
        FRIENDS("Friends", R.drawable.friends_icon);

        public String displayTitle;
        public int drawableId;

        private ProfileItemType(String title, int drawableResId) {
            displayTitle = title;
            drawableId = drawableResId;
        }
    }

    /**
     * These seven entries, like learnMoreStrings and learnMoreLinks, follow the declaration order
     * of ProfileItemType, so a type's ordinal picks its entry.
     */
    public static String[] actionStrings = new String[]{
        "earned any award",
        "earned any point",
        "checked into any show",
        "liked any show",
        "set any reminder",
        "redeemed any reward",
        "Viggle is more fun with friends."
    };

    public static String[] learnMoreStrings = new String[]{
        "awards",
        "points",
        "check-ins",
        "likes",
        "reminders",
        "rewards",
        "Facebook friends"
    };

    public static String[] learnMoreLinks = new String[]{
        "topics/147786-viggle-points",
        "topics/147786-viggle-points",
        "topics/147803-how-viggle-works?t=82577",
        "articles/686575-how-do-likes-work?t=82577",
        "articles/686572-how-do-reminders-work?t=82577",
        "topics/147807-viggle-rewards?t=82577",
        "",
    };

    /**
     * Page size used by getCount: a data list whose size is not a multiple of this is taken to
     * have no further pages.
     */
    public static final int nMaxItems = 20;

    private Activity activity;

    private ProfileItemType profileItemType = null;

    private ImageFetchingLifecycle imageFetchingLifecycle;

    public List<Award> awards; // holds (AWARDS) data

    private List<CheckinHistory> checkinHistories; // holds (MY_SHOWS) data

    private List<Transaction> transactionHistories; // holds (POINTS_HISTORY) data

    private List<RedeemedReward> redeemedRewards; // holds (REWARDS_HISTORY) data

    private List<ShowDetails> likes; // holds (LIKES) data

    private List<BroadcastData> reminders; // holds (REMINDERS) data

    public List<Friend> friends; // holds (FRIENDS) data

    /**
     * One flag per ProfileItemType, indexed by ordinal, true while that type may receive more
     * pages. Only the constructor sets them true; getCount and flagListFull only ever set them
     * false.
     */
    private AtomicBoolean[] keepOnAppendingBoolean;

    public MyProfileAdapter(Activity activity, ImageFetchingLifecycle imageFetchingLifecycle) {
        super();
        this.activity = activity;
        this.imageFetchingLifecycle = imageFetchingLifecycle;

        awards = new ArrayList<Award>();
        checkinHistories = new ArrayList<CheckinHistory>();
        transactionHistories = new ArrayList<Transaction>();
        redeemedRewards = new ArrayList<RedeemedReward>();
        likes = new ArrayList<ShowDetails>();
        reminders = new ArrayList<BroadcastData>();
        friends = new ArrayList<Friend>();

        // Sized from values() so every enum constant, AWARDS included, has a flag and ordinal
        // lookups stay in bounds.
        keepOnAppendingBoolean = new AtomicBoolean[ProfileItemType.values().length];
        for (int i = 0; i < keepOnAppendingBoolean.length; i++) {
            keepOnAppendingBoolean[i] = new AtomicBoolean(true);
        }
    }

    /**
     * switch list items
     * @param mode ProfileType
     */
    public void setMode(ProfileItemType mode) {
        // Only a real change of mode refreshes the list; setting the same mode again does nothing.
        if ( profileItemType != mode ) {
            profileItemType = mode;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count;
        if ( profileItemType == null ) {
            count = 0;
        } else {
            // one extra row for the loading indicator while more pages may follow
            AtomicBoolean keepOnAppending = getKeepOnAppendingAtomicBoolean(profileItemType);

            int nActualCount = getSize();
            // A partial page means no further page is expected, so the flag is cleared for good.
            // With 20 per page, 35 items give 35 % 20 = 15, the flag goes false and the count is
            // 35.
            if (0 != (nActualCount % nMaxItems)) {
                keepOnAppending.set(false);
            }

            // While the flag holds, a non-empty list gets one extra row for the loading indicator,
            // e.g. 40 items give 41 rows. An empty list gives 0, so no lone loading row appears.
            if ( keepOnAppending.get() ) {
                count = (nActualCount == 0) ? 0 : nActualCount + 1;
            } else {
                count = nActualCount;
            }
        }

        return count;
    }

    /**
     * Size of the current mode's list without the loading row; AWARDS and a null mode both count
     * as 0.
     */
    public int getSize() {
        int count = 0;
        if ( profileItemType != null ) {
            switch (profileItemType) {
                case REWARDS_HISTORY:
                    count = redeemedRewards.size();
                    break;
                case MY_SHOWS:
                    count = checkinHistories.size();
                    break;
                case LIKES:
                    count = likes.size();
                    break;
                case REMINDERS:
                    count = reminders.size();
                    break;
                case POINTS_HISTORY:
                    count = transactionHistories.size();
                    break;
                case FRIENDS:
                    count = friends.size();
                    break;
                default:
                    count = 0;
                    break;
            }
        }
        return count;
    }

    public ProfileItemType getMode() {
        return profileItemType;
    }

    /**
     * A null type reports true; otherwise this returns that type's flag, so callers can check it
     * before asking for another page.
     */
    public boolean keepOnAppending(ProfileItemType profileItemType) {
        return profileItemType == null ? true : getKeepOnAppendingAtomicBoolean(profileItemType).get();
    }

    private AtomicBoolean getKeepOnAppendingAtomicBoolean(ProfileItemType profileItemType) {
        // Returns null for a null type, so callers that call get or set on the result need a
        // non-null type.
        return profileItemType == null ? null : keepOnAppendingBoolean[profileItemType.ordinal()];
    }

    @Override
    public Object getItem(int position) {
        Object item;

        // position must be a real data index below getSize, not the loading row. A null mode
        // throws NullPointerException at the switch, and AWARDS yields null.
        switch (profileItemType) {
            case POINTS_HISTORY:
                item = transactionHistories.get(position);
                break;
            case MY_SHOWS:
                item = checkinHistories.get(position);
                break;
            case LIKES:
                item = likes.get(position);
                break;
            case FRIENDS:
                item = friends.get(position);
                break;
            case REMINDERS:
                item = reminders.get(position);
                break;
            case REWARDS_HISTORY:
                item = redeemedRewards.get(position);
                break;
            default:
                item = null;
                break;
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // The loading row is always freshly inflated and tagged with a marker string, so it can be
        // recognised when the ListView later offers it back as convertView.
        if ( showLoadingRow(position) ) {
            // special logic for showing loading dots on last row of list
            view = View.inflate(activity, R.layout.pending_list_item, new FrameLayout(activity));
            view.setTag("PENDING_LIST_ITEM");
        } else {
            // A recycled loading row has the wrong layout for a data row, so it is dropped and
            // null is passed to the MyProfileViewLoader method instead.
            if ( view != null ) {
                Object pendingItem = view.getTag();
                if ( pendingItem != null && pendingItem instanceof String) {
                    if ( ((String)pendingItem).equals("PENDING_LIST_ITEM") ) {
                        // clear view so updated below
                        view = null;
                    }
                }
            }

            // For debugging :
            ViggleLog.d(TAG, "getview:("+position+") "+profileItemType.toString());
            switch (profileItemType) {
                case POINTS_HISTORY:
                    view = MyProfileViewLoader.configureTransactionHistoryView(getItem(position), view);
                    break;

                case MY_SHOWS:
                    view = MyProfileViewLoader.configureCheckinHistoryView(activity, imageFetchingLifecycle, getItem(position), view);
                    break;

                case LIKES:
                    view = MyProfileViewLoader.configureLikesView(activity, imageFetchingLifecycle, getItem(position), view);
                    break;

                case FRIENDS:
                    view = MyProfileViewLoader.configureFriendsView(activity, imageFetchingLifecycle, getItem(position), view);
                    break;

                case REMINDERS:
                    boolean isShowHeader = false;
                    // A day header appears on the first row and wherever a reminder's air date is
                    // later than the previous row's. This relies on appendData keeping reminders
                    // sorted by start time, so reminders on the same day sit together under one
                    // header.
                    if (position == 0) {
                        isShowHeader = true;
                    } else {
                        if (reminders.get(position).getAirDateOnly().after(reminders.get(position - 1).getAirDateOnly())) {
                            isShowHeader = true;
                        }
                    }

                    String headerTitle = null;
                    if (isShowHeader) {
                        BroadcastData reminder = reminders.get(position);
                        Date date = reminder.getAirDateOnly();
                        Date today = new Date();
                        // Compares year, month and day in the default time zone, so any reminder
                        // airing on the current calendar day is headed "today" whatever its time.
                        // Other days take the weekday name from GeneralUtils.getDayOfWeek.
                        if (date.getYear() == today.getYear() && date.getMonth() == today.getMonth()
                                && date.getDate() == today.getDate()) {
                            headerTitle = "today";
                        } else {
                            headerTitle = GeneralUtils.getDayOfWeek(date);
                        }
                    }

                    view = MyProfileViewLoader.configureRemindersView(activity, imageFetchingLifecycle, getItem(position), view, headerTitle);
                    break;

                case REWARDS_HISTORY:
                    view = MyProfileViewLoader.configureRedeemRewardsView(activity, imageFetchingLifecycle, getItem(position), view);
                    break;

                default:
                    view = null;
                    break;
            }
        }

        return view;
    }

    /**
     * True only for the last row counted by getCount while the current type's flag is set; calling
     * getCount here can clear the flag first.
     */
    private boolean showLoadingRow(int position) {
        return profileItemType == null ? false : position == (getCount() - 1) &&
                getKeepOnAppendingAtomicBoolean(profileItemType).get();
    }

    /**
     * The expected data type depends on the type: a List for most, a single ShowDetails for LIKES
     * and a Friends wrapper for FRIENDS. A mismatch throws ClassCastException at the cast.
     */
    public void appendData(ProfileItemType profileItemType, Object data) {

        switch (profileItemType) {
            case AWARDS:
                awards.addAll((List<Award>) data);
                break;

            case POINTS_HISTORY:
                transactionHistories.addAll((List<Transaction>) data);
                break;

            case MY_SHOWS:
                checkinHistories.addAll((List<CheckinHistory>) data);
                break;

            case LIKES:
                // Likes arrive one at a time, and the whole list is re-sorted by title after each
                // add.
                likes.add((ShowDetails) data);
                sortModelAlphabetical(likes);
                break;

            case FRIENDS:
                ViggleLog.d(TAG, "appending all friends data : ");
                friends.addAll(((Friends) data).getFriends());
                break;

            case REMINDERS:
                reminders.addAll((List<BroadcastData>) data);
                // Sorting by start time, ascending and with each comparison logged, keeps the day
                // headers built in getView contiguous.
                Collections.sort(reminders, new Comparator<BroadcastData>() {

                    public int compare(BroadcastData obj1, BroadcastData obj2) {
                        ViggleLog.d(TAG, "comparing ["+obj1.getProgramTitle()+"] with ["+obj2.getProgramTitle()+"]");
                        Date d1 = obj1.getStartTime();
                        Date d2 = obj2.getStartTime();
                        return d1.getTime() > d2.getTime() ? 1 : (d1.getTime() < d2.getTime() ? -1 : 0);
                    }
                });
                break;

            case REWARDS_HISTORY:
                redeemedRewards.addAll((List<RedeemedReward>) data);
                break;

            default:
                return;
        }
        notifyDataSetIfCurrentMode(profileItemType);
    }

    /**
     * Sort ArrayList with Comparator<> using Collections.sort(...)
     *
     * @param list sorted list
     */
    private void sortModelAlphabetical(final List<? extends AModel> list) {
        // Titles are compared with String.compareTo, which is case-sensitive. Elements that are
        // neither ShowDetails nor BroadcastData compare equal and, because Collections.sort is
        // stable, keep their order. A null or blank BroadcastData title is replaced before
        // comparing, so compareTo never receives null.
        Collections.sort(list, new Comparator<AModel>() {

            public int compare(AModel f1, AModel f2) {
                int result = 0;

                if (f1 instanceof ShowDetails) {
                    result = ((ShowDetails) f1).getProgramData().getTitle().compareTo(((ShowDetails) f2).getProgramData().getTitle());
                } else if (f1 instanceof BroadcastData) {
                    BroadcastData bd1 = (BroadcastData) f1;
                    BroadcastData bd2 = (BroadcastData) f2;
                    String title1 = StringUtils.isNotBlank(bd1.getProgramTitle()) ? bd1.getProgramTitle() : "";
                    String title2 = StringUtils.isNotBlank(bd2.getProgramTitle()) ? bd2.getProgramTitle() : "";
                    result = title1.compareTo(title2);
                }

                return result;// Ascending
            }

        });
    }

    /**
     * Stops the loading row for the type even if its last page was full. A null type throws
     * NullPointerException because the flag lookup returns null. The list is not refreshed here.
     */
    public void flagListFull(ProfileItemType profileItemType) {
        getKeepOnAppendingAtomicBoolean(profileItemType).set(false);
    }

    private void notifyDataSetIfCurrentMode(ProfileItemType profileItemType) {
        if (this.profileItemType == profileItemType)
            notifyDataSetChanged();
    }

    /**
     * Empties both lists without resetting their flags or notifying the ListView.
     */
    public void clearLikesAndReminders() {
        likes.clear();
        reminders.clear();
    }
}
