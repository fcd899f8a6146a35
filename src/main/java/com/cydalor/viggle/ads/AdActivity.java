/*
 * Base screen for full-screen ads: it hides the toolbar, agreement dialog, notifications and
 * default menu, ignores back and home, and reports the outcome to its caller through setResult.
 * Subclasses call onAdFinished when playback ends, and AdController.onActivityResult then reads
 * the result code and the extras packed by getResultIntent.
 */
package com.cydalor.viggle.ads;

import android.content.Intent;
import android.view.MenuItem;

import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.util.ViggleLog;

public abstract class AdActivity extends ViggleBaseActivity {

    /**
     * Consumes the back press without calling super, so the back key does not close the ad.
     */
    @Override
    public void onBackPressed(){
        return;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected boolean shouldShowAgreementDialog() {
        return false;
    }

    @Override
    protected boolean shouldShowNotifications() {
        return false;
    }

    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here; all other items go to the base class.
        switch (item.getItemId()){
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onAdFinished(AdUnit adUnit, AdModel adModel, boolean hasError, boolean isCompleted){
        // 2048: ad error, 1024: no error.
        setResult(hasError ? 2048 : 1024, getResultIntent(adUnit, adModel, isCompleted));
        ViggleLog.d("AdActivity", "Set Result code: " + (hasError? 2048 : 1024));
    }

    protected Intent getResultIntent(AdUnit adUnit, AdModel adModel, boolean isCompleted){
        Intent result = new Intent();
        result.putExtra("ad_model", adModel);
        result.putExtra("ad_unit", adUnit);
        result.putExtra("ad_completed", isCompleted);
        // AdController.onActivityResult reads this flag with a default of true; subclasses can
        // override getResultIntent to send false.
        result.putExtra("should_update_ad_finished_state", true);
        return result;
    }
}
