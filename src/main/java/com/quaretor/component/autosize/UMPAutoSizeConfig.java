package com.quaretor.component.autosize;

/**
 * How screens are adapted: the design's width (or height) in dp becomes the screen's width (or
 * height), so a dp of the design covers the same share of every screen.
 */
public class UMPAutoSizeConfig {

    private static final UMPAutoSizeConfig INSTANCE = new UMPAutoSizeConfig();
    /**
     * The design is 375 × 667 dp; baseOnWidth picks which side is matched.
     */
    private int designWidthInDp = 375;
    private int designHeightInDp = 667;
    private boolean useDeviceSize;
    /**
     * Width is matched by default: 375 dp of the design fill the screen width.
     */
    private boolean baseOnWidth = true;
    private OnAdaptListener onAdaptListener;

    public static UMPAutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /** Fragments are not adapted on their own here: they take their activity's density. */
    public UMPAutoSizeConfig setCustomFragment(boolean customFragment) {
        return this;
    }

    public UMPAutoSizeConfig setUseDeviceSize(boolean useDeviceSize) {
        this.useDeviceSize = useDeviceSize;
        return this;
    }

    public UMPAutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
        return this;
    }

    public UMPAutoSizeConfig setOnAdaptListener(OnAdaptListener onAdaptListener) {
        this.onAdaptListener = onAdaptListener;
        return this;
    }

    /**
     * Both fields are fixed and positive, so the density division in UMPAutoSize never divides by
     * zero.
     */
    int getDesignSizeInDp() {
        return baseOnWidth ? designWidthInDp : designHeightInDp;
    }

    boolean isBaseOnWidth() {
        return baseOnWidth;
    }

    boolean isUseDeviceSize() {
        return useDeviceSize;
    }

    OnAdaptListener getOnAdaptListener() {
        return onAdaptListener;
    }
}
