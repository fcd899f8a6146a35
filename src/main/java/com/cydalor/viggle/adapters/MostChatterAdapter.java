/*
 * Binds the items of a MostChatterCollection to most_chatter_row views. Each item's show details
 * (next broadcast and images) arrive later through setShowDetails and are stored per item. A pair
 * of maps records which recycled row currently shows which item, so details that arrive late can
 * update the visible row in place. Until then a row shows a placeholder image and blank broadcast
 * text. onItemClicked opens ShowPageActivity for the item's program.
 */
package com.cydalor.viggle.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ShowPageActivity;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.MostChatterCollection;
import com.cydalor.viggle.model.MostChatterItem;
import com.cydalor.viggle.model.Program;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ImageUtils;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.util.DateTimeUtil;
import com.xtremelabs.utilities.cache.ImageViewUrlMapper;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class MostChatterAdapter extends BaseAdapter {

    private static String TAG = "MostChatterAdapter";
    private MostChatterCollection model;
    private Fragment fragment;
    private ViggleBaseActivity activity;
    private ImageViewUrlMapper imageRequestHelper = new ImageViewUrlMapper();
    /**
     * The maps are keyed by item, so lookups depend on MostChatterItem's equals and hashCode.
     */
    private HashMap<MostChatterItem, ShowDetails> itemToShowDetailsMap =  new HashMap<MostChatterItem,
            ShowDetails>();
    /**
     * Together with viewToItemMap this forms a one-to-one link between a bound row and its item;
     * mapChatterItemToView keeps both sides in step.
     */
    private HashMap<MostChatterItem, View>  itemToViewMap = new HashMap<MostChatterItem, View>();
    private HashMap<View, MostChatterItem> viewToItemMap = new HashMap<View, MostChatterItem>();

    private static final double SHOW_IMAGE_WIDTH = 80.0;
    private static final double SHOW_IMAGE_HEIGHT = 60.0;

        public MostChatterAdapter(MostChatterCollection model, Fragment fragment){
            this.model = model;
            this.fragment = fragment;
            // The activity is taken once at construction, so the fragment must already be attached
            // to a ViggleBaseActivity.
            activity = (ViggleBaseActivity) fragment.getActivity();
        }
	
	@Override
	public int getCount() 
	{
		// A null model gives an empty list rather than an exception.
		return model == null ? 0 : model.count();
	}

	@Override
	public Object getItem(int position) 
	{
		return model.getMostChatterItems().get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if( null == convertView ) convertView = View.inflate(fragment.getActivity(),
            R.layout.most_chatter_row, null);
		
		MostChatterItem item = (MostChatterItem)getItem(position);
        // The row is linked to its item before being filled, so a setShowDetails call for this
        // item reaches this row.
        mapChatterItemToView(item, convertView);

        loadContentToRow(convertView, item);
		
		return convertView;
	}

	private void loadContentToRow( View convertView, MostChatterItem item )
	{
        Program program = item.getProgram();

        loadImage((ImageView) convertView.findViewById(R.id.show_thumb_image), item);
		TextView showTitle = (TextView)convertView.findViewById(R.id.show_title);
		TextView episodeTitle = (TextView)convertView.findViewById(R.id.episode_title);
		TextView nextBroadcastText = (TextView)convertView.findViewById(R.id.next_broadcast);
		
		showTitle.setText(program.getProgramTitle());
        episodeTitle.setText(program.getEpisodeTitle());

        ShowDetails showDetails = itemToShowDetailsMap.get(item);
        // Without details the broadcast text is cleared here. setShowDetails fills it when they
        // arrive.
        if (showDetails != null) {
            setShowDetailsText(nextBroadcastText, showDetails);
        } else {
            // A recycled row is cleared here so it does not keep the previous item's broadcast
            // time.
            nextBroadcastText.setText("");
        }
	}

    private void loadImage ( final ImageView imageView, final MostChatterItem item ) {

        // The view's entry in the mapper is removed and the placeholder is set first, so a
        // recycled row never shows the previous item's picture.
        imageRequestHelper.removeImageView(imageView);
        
        imageView.setImageResource(R.drawable.showpage_image_placeholder);

        ShowDetails showDetails = itemToShowDetailsMap.get(item);
        if (null != showDetails && null != showDetails.getProgramData()) {

            // A "Banner" image URL is requested at 4:3 for an 80-unit width. A blank result leaves
            // the placeholder in place.
            String apiUrl = ImageUtils.getShowBannerUrl("Banner",
                    showDetails.getProgramData().getImages(), (4.0 / 3.0), SHOW_IMAGE_WIDTH);

            if (StringUtils.isNotBlank(apiUrl)) {
                activity.getImageFetchingLifecycle().loadImage(
                        imageView,
                        apiUrl,
                        R.drawable.showpage_image_placeholder);
            }
        }
    }

    private void mapChatterItemToView(MostChatterItem item, View view) {
        // Example: row R showed item A and is now reused for item B. The A-to-R link is removed
        // before B-to-R is added, so late details for A no longer write into R.
        MostChatterItem existingChatterItem = viewToItemMap.remove(view);
        if (null != existingChatterItem) {
            itemToViewMap.remove(existingChatterItem);
        }

        itemToViewMap.put(item, view);
        viewToItemMap.put(view, item);
    }

    private void setShowDetailsText(TextView nextBroadcastText, ShowDetails showDetails) {

        BroadcastData broadcastData = showDetails.getBroadcastData();
        // Without broadcast data the text is left as it was, which on a fresh bind is the empty
        // string.
        if (null != broadcastData) {
            String broadcastStr = DateTimeUtil.getDisplayDateTimeString(
                    broadcastData.getStartTime(), broadcastData.getProviderName(),
                    GeneralUtils.BroadcastFormatEnum.LONG);
            nextBroadcastText.setText(broadcastStr);
        }
    }

    public void setShowDetails(ShowDetails showDetails, MostChatterItem chatterItem) {
        // Details are stored even when the item is off screen; loadContentToRow picks them up the
        // next time the item is bound.
        itemToShowDetailsMap.put(chatterItem, showDetails);

        // update ui
        View chatterRow = itemToViewMap.get(chatterItem);
        // No row is found when the item has not been bound yet or its row now shows another item.
        if (null != chatterRow) {
            TextView nextBroadcastTextView = (TextView) chatterRow.findViewById(R.id.next_broadcast);
            if (null != nextBroadcastTextView) {
                setShowDetailsText(nextBroadcastTextView, showDetails);
            }

            loadImage((ImageView)chatterRow.findViewById(R.id.show_thumb_image), chatterItem);
        }
    }

    public void onItemClicked(int position) {
        MostChatterItem clickedChatterItem = (MostChatterItem)getItem(position);

        Activity currentActivity = fragment.getActivity();

        Intent intent = new Intent(currentActivity, ShowPageActivity.class);
        // The program's TMS id is passed under the "programId" extra for the show page to read.
        intent.putExtra("programId", clickedChatterItem.getProgram().getTmsId());

        currentActivity.startActivity(intent);
    }
}
