package com.cydalor.viggle.model.perk.provider;

import com.cydalor.viggle.model.Provider;

/**
 * One TV provider (headend) of the "providers" list that the Perk API returns for a zip code. It
 * is the older {@link Provider} model ("headend_id", "provider_name") under the name the Perk
 * screens use; its id is the headend id that is stored as the user's "tv_provider".
 */
public class TVProvider extends Provider {

    private static final long serialVersionUID = 2604458512311482531L;

    /**
     * @return The headend id of this provider, or null when the response has none.
     */
    public String getId() {
        return getProviderId();
    }
}
