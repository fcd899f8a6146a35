package com.cydalor.viggle.asynctasks;

import com.cydalor.viggle.model.AModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * One call to the older Viggle API, as ServiceManager sends it: the endpoint (or a full override
 * url), query parameters, program ids, optional form parameters (which make it a POST), optional
 * basic-auth credentials and the model class to parse the answer into. Each request has its own
 * id, which keys its answer in ResponseNotifier.
 */
public class ApiRequest {

    private final String requestId = UUID.randomUUID().toString();
    private String requestUrl;
    private String overrideUrl;
    private final Map<String, String> params = new HashMap<String, String>();
    private final List<String> programIds = new ArrayList<String>();
    private Map<String, String> postParams;
    private Class<? extends AModel> model;
    private String username;
    private String password;
    private boolean breakCache = false;
    private boolean sendNotification = true;

    public String getRequestId() {
        return requestId;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * A full url sent as it is, without the endpoint's device and query parameters.
     */
    public String getOverrideUrl() {
        return overrideUrl;
    }

    public void setOverrideUrl(String overrideUrl) {
        this.overrideUrl = overrideUrl;
    }

    /**
     * The query parameters; callers add to the map.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public List<String> getProgramIds() {
        return programIds;
    }

    /**
     * Null until a form parameter is added; a request with form parameters is sent as a POST.
     */
    public Map<String, String> getPostParams() {
        return postParams;
    }

    public void addPostParameter(String key, String value) {
        if (postParams == null) {
            postParams = new HashMap<String, String>();
        }
        postParams.put(key, value);
    }

    public Class<? extends AModel> getModel() {
        return model;
    }

    public void setModel(Class<? extends AModel> model) {
        this.model = model;
    }

    public boolean hasCustomModel() {
        return model != null;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean hasUsernameAndPassword() {
        return StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password);
    }

    /**
     * When set, a fresh timestamp is added to the url so no cached answer is used.
     */
    public boolean isBreakCache() {
        return breakCache;
    }

    public void setBreakCache(boolean breakCache) {
        this.breakCache = breakCache;
    }

    /**
     * Whether ResponseNotifier broadcasts that the answer of a request without a listener is there.
     */
    public boolean isSendNotification() {
        return sendNotification;
    }
}
