package com.mivelix.mobileads;

/**
 * Data class to fetch reason of failure for an item 
 */
public final class FailedItem {
    private final String mAdUnit;
    private final String mRvcr;

    /**
     * rvcr must not be null: calling toString on a null Integer throws NullPointerException. The
     * count is kept only as its decimal string.
     */
    public FailedItem(String adUnit, Integer rvcr) {
        this.mAdUnit = adUnit;
        this.mRvcr = rvcr.toString();
    }
    
    /**
     * To be used for fetching item, which failed to be displayed in nested components
     */
    public String getAdUnit() {
        return mAdUnit;
    }
    
    /**
     * Reason of failure for queue if it failed 
     */
    public String getRvCr() {
        return mRvcr;
    }
    
    @Override
    public String toString() {
        return "AdUnit: " + this.mAdUnit + ", rvcr: " + this.mRvcr;
    }
    
    /**
     * Uses the same two fields that equals compares, so equal items hash alike and behave
     * correctly as map keys or set members.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mRvcr == null) ? 0 : mRvcr.hashCode());
        result = prime * result
                + ((mAdUnit == null) ? 0 : mAdUnit.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FailedItem other = (FailedItem) obj;
        if (mRvcr == null) {
            if (other.mRvcr != null)
                return false;
        } else if (!mRvcr.equals(other.mRvcr))
            return false;
        if (mAdUnit == null) {
            if (other.mAdUnit != null)
                return false;
        } else if (!mAdUnit.equals(other.mAdUnit))
            return false;
        return true;
    }
}
