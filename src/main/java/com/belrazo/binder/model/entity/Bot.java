/*
 * Holds a bot's name and url as plain fields set by callers, and resolves the url to a second
 * value through the profile interactor's app-resource read, keeping the result in resolvedUrl.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import org.apache.commons.lang3.StringUtils;

public class Bot extends EntityBase {
    private String name;
    private String url;
    private String resolvedUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each call with a non-empty url starts a new read, but returns whatever resolvedUrl holds at
     * that moment. The read replaces the field only when onCompleted runs, and an error leaves the
     * old value in place.
     */
    public String getResolvedUrl() {
        if (!StringUtils.isEmpty(url)) {
            MyProfileInteractorImpl.getInstance().readAppResource(url, new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object response) {
                    setResolvedUrl((String)response);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }

                public void setResolvedUrl(String response) {
                    resolvedUrl = response;
                }
            });
        }
        return resolvedUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Bot{");
        sb.append("mName='").append(name).append('\'');
        sb.append(", mUrl='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
