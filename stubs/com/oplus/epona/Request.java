// Stand-in for the phone maker's IPC framework class com.oplus.epona.Request (obfuscated builder b_2 in the code).
package com.oplus.epona;

import android.os.Bundle;

public class Request {
    private final String componentName;
    private final String actionName;
    private final Bundle bundle;

    private Request(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        bundle = builder.bundle;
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

    public static class Builder {
        private String componentName;
        private String actionName;
        private final Bundle bundle = new Bundle();

        public Builder setComponentName(String name) {
            componentName = name;
            return this;
        }

        public Builder setActionName(String name) {
            actionName = name;
            return this;
        }

        public Builder withString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder withInt(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
