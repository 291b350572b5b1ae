// Stand-in for the Optimove SDK's OptimoveConfig (optimove-android is not on Maven Central).
package com.optimove.android;

import java.util.EnumSet;

/** The SDK's configuration: the wanted features and, once set, the credentials. */
public final class OptimoveConfig {
    /** Whether in-app messages are shown as they arrive or held back. */
    public enum InAppDisplayMode {
        AUTOMATIC,
        PAUSED
    }

    enum Feature {
        OPTIMOVE,
        OPTIMOBILE
    }

    /** The features the app wants. */
    public static final class FeatureSet {
        final EnumSet<Feature> features = EnumSet.noneOf(Feature.class);

        public FeatureSet withOptimove() {
            features.add(Feature.OPTIMOVE);
            return this;
        }

        public FeatureSet withOptimobile() {
            features.add(Feature.OPTIMOBILE);
            return this;
        }
    }

    /** A configuration whose credentials are set later (Optimove.setCredentials). */
    public static final class Builder {
        private final FeatureSet featureSet;

        public Builder(FeatureSet featureSet) {
            if (featureSet.features.isEmpty()) {
                throw new IllegalArgumentException("Feature set cannot be empty");
            }
            this.featureSet = featureSet;
        }

        public OptimoveConfig build() {
            return new OptimoveConfig(EnumSet.copyOf(featureSet.features));
        }
    }

    private final EnumSet<Feature> features;
    private String optimoveCredentials;
    private String optimobileCredentials;

    private OptimoveConfig(EnumSet<Feature> features) {
        this.features = features;
    }

    public boolean usesOptimove() {
        return features.contains(Feature.OPTIMOVE);
    }

    public boolean usesOptimobile() {
        return features.contains(Feature.OPTIMOBILE);
    }

    synchronized void setCredentials(String optimoveCredentials, String optimobileCredentials) {
        if (optimoveCredentials != null) {
            this.optimoveCredentials = optimoveCredentials;
        }
        if (optimobileCredentials != null) {
            this.optimobileCredentials = optimobileCredentials;
        }
    }

    public synchronized boolean isOptimobileConfigured() {
        return optimobileCredentials != null;
    }
}
