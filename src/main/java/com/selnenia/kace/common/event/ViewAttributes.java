package com.selnenia.kace.common.event;

/**
 * This class wraps various information about the View.
 */
public class ViewAttributes {

    /**
     * X attribute of a view
     */
    private final int x;

    /**
     * Y attribute of a view
     */
    private final int y;

    /**
     * R.id.*** of a View
     */
    private final int viewId;

    /**
     * Prevent the construction of this object from any other class but the builder defined in this object.
     *
     * @param builder the builder that builds this object
     */
    private ViewAttributes(Builder builder) {
        // Values are copied once from the builder, so later builder changes do not affect an
        // object that is already built.
        x = builder.x;
        y = builder.y;
        viewId = builder.viewId;
    }

    /**
     * X and Y attributes are only valid if they are set and not negative.
     *
     * @return true if both X and Y attributes of this View are acquired properly, false otherwise.
     */
    public boolean isLocationValid() {
        // Integer.MIN_VALUE marks a coordinate that was never set. The MIN_VALUE test is also
        // covered by the >= 0 test, so any negative value is invalid. For example, x=0 and y=5 is
        // valid, but x=-1 or an unset y is not.
        return x != Integer.MIN_VALUE && x >= 0 && y != Integer.MIN_VALUE && y >= 0;
    }

    /**
     * @return X attribute of this View, {@link Integer#MIN_VALUE} if this attribute is undefined.
     */
    public int getX() {
        return x;
    }

    /**
     * @return Y attribute of this View, {@link Integer#MIN_VALUE} if this attribute is undefined.
     */
    public int getY() {
        return y;
    }

    /**
     * @return the ID of this View, as defined by R.id.***
     */
    public int getViewId() {
        return viewId;
    }

    /**
     * Builder implemented for {@link ViewAttributes}.
     *
     * By default X and Y attributes of a {@link ViewAttributes} object are invalid. These attributes become valid once
     * a valid value is entered through their respected setter methods.
     */
    public static class Builder {

        /**
         * Resource ID of the view being built. This parameter is required.
         */
        private final int viewId;

        /**
         * X attribute of the view. Optional, but nullifies {@link ViewAttributes#isLocationValid()} call if invalid
         * coordinates is entered.
         */
        private int x = Integer.MIN_VALUE;

        /**
         * Y attribute of the view. Optional, but nullifies {@link ViewAttributes#isLocationValid()} call if invalid
         * coordinates is entered.
         */
        private int y = Integer.MIN_VALUE;

        /**
         * Main constructor, gain access to the entire state of the {@link ViewAttributes} object
         *
         * @param viewId resource id of the view being built
         */
        public Builder(int viewId) {
            // viewId is the only constructor argument, so every built object has one; x and y stay
            // optional.
            this.viewId = viewId;
        }

        /**
         * X attribute of this View.
         *
         * @param x physical x attribute of this View
         * @return returns this object to chain method calls
         */
        public Builder x(int x) {
            // Any int is accepted here, and a negative value is stored as is. Validity is judged
            // only later, in isLocationValid().
            this.x = x;
            return this;
        }

        /**
         * Y attribute of this View.
         *
         * @param y physical y attribute of this View
         * @return returns this object to chain method calls
         */
        public Builder y(int y) {
            this.y = y;
            return this;
        }

        /**
         * Builds an immutable {@link ViewAttributes} object.
         *
         * @return returns an immutable {@link ViewAttributes} object.
         */
        public ViewAttributes build() {
            // Each call returns a new object from the builder's current state, so one builder can
            // produce several objects.
            return new ViewAttributes(this);
        }
    }
}
