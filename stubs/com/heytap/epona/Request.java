// Stand-in for the older (HeyTap) build of the phone maker's IPC framework class com.heytap.epona.Request.
package com.heytap.epona;

import android.os.Bundle;

public class Request {
    private final String componentName;
    private final String actionName;
    private final Bundle bundle = new Bundle();

    private Request(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void putBundle(Bundle bundle) {
        this.bundle.putAll(bundle);
    }

    public static class Builder {
        private String componentName;
        private String actionName;

        public Builder setComponentName(String name) {
            componentName = name;
            return this;
        }

        public Builder setActionName(String name) {
            actionName = name;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
