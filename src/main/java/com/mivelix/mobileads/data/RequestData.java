/*
 * Holds the parameters of an ad request in an inner Request object that each RequestData creates
 * for itself. The outer getters and setters read and write that Request's fields directly, and
 * getData hands out the same instance for the fields the outer class does not expose. clone copies
 * the outer object and then gives the copy its own Request, whose cookie array holds cloned
 * holders. A Request's equals and hashCode also take in the RequestData that created it, so their
 * results depend on which outer object it belongs to.
 */
package com.mivelix.mobileads.data;

import com.mivelix.sdk.utils.Logger;

import java.util.Arrays;

public class RequestData implements ICookieRequest, Cloneable {
    protected static final String TAG = "RequestData";
    protected static final Logger LOG = Logger.getInstance();
    /**
     * Created eagerly so the delegating accessors can dereference it without a null check; only
     * clone reassigns it.
     */
    private Request data = new Request();

    public String getAdUnit() {
        return data.adUnit;
    }

    public String getAdSizes() {
        return data.adSizes;
    }

    public void setAdUnit(String adUnit) {
        data.adUnit = adUnit;
    }

    public void setAdSizes(String adSizes) {
        data.adSizes = adSizes;
    }

    /**
     * screenSize can be read back only through getData().getScreenSize(); networkInfo is read in
     * this file only by Request's toString, equals and hashCode.
     */
    public void setScreenSize(String screenSize) {
        data.screenSize = screenSize;
    }

    public String getSessionUid() {
        return data.sessionUid;
    }

    public void setSessionUid(String sessionUid) {
        data.sessionUid = sessionUid;
    }

    public String getRemovedCreatives() {
        return data.removedCreatives;
    }

    /**
     * Returns the live Request, not a copy. Changes made through it show up in this object. id,
     * packageName, cookie and removedCreatives can only be set this way.
     */
    public Request getData() {
        return data;
    }

    public String getPubTargeting() {
        return data.pubTargeting;
    }

    public void setPubTargeting(String pubTargeting) {
        data.pubTargeting = pubTargeting;
    }

    public void setNetworkInfo(String networkInfo) {
        data.networkInfo = networkInfo;
    }

    public void setCrParms(String crParms) {
        data.crParms = crParms;
    }

    public String getCrParms() {
        return data.crParms;
    }

    @Override
    public RequestData clone() {
        RequestData clonedRequestData = null;
        try {
            // Object.clone makes a shallow copy, so both objects share one Request until the next
            // step replaces it; RequestData implements Cloneable, so this call does not throw.
            clonedRequestData = (RequestData) super.clone();
            if (data != null) {
                // Object.clone also copies the hidden outer reference, so getOuterType on the
                // copied Request still returns this original RequestData rather than the new
                // clone.
                clonedRequestData.data = data.clone();
            }
        } catch (CloneNotSupportedException e) {
            LOG.e(TAG, e.getMessage());
        }

        return clonedRequestData;
    }

    /**
     * Non-static inner class: each instance is tied to the RequestData that created it, and that
     * link feeds equals and hashCode.
     */
    public class Request implements Cloneable {
        /**
         * Evaluates to the compile-time constant "RequestData.Request", which is what lets an
         * inner class declare this static field.
         */
        protected static final String TAG = RequestData.TAG + ".Request";
        /**
         * These fields default to "", whereas adSizes, packageName, cookie and adUnit start as
         * null, which toString prints as null until they are set.
         */
        private String id = "";
        private String adSizes;
        private String screenSize = "";
        private String sessionUid = "";
        private String pubTargeting = "";
        private String crParms = "";
        private String networkInfo = "";
        private String removedCreatives = "";
        /**
         * No method in this class assigns type, noTrack, adPool or debugFlags after construction,
         * so they keep these defaults; they still count in equals, hashCode and toString.
         */
        private String type = "iq";

        private String packageName;
        private CookieHolder[] cookie;
        private Integer noTrack = 0;
        private Integer adPool = 0;
        private Integer debugFlags = 0;

        private String adUnit;

        public void setId(String id) {
            this.id = id;
        }

        public String getRemovedCreatives() {
            return removedCreatives;
        }

        public void setRemovedCreatives(String removedCreatives) {
            this.removedCreatives = removedCreatives;
        }

        public String getAdSizes() {
            return adSizes;
        }

        public void setNetworkInfo(String networkInfo) {
            this.networkInfo = networkInfo;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setAdSizes(String adSizes) {
            this.adSizes = adSizes;
        }

        public String getScreenSize() {
            return screenSize;
        }

        public void setScreenSize(String screenSize) {
            this.screenSize = screenSize;
        }

        public CookieHolder[] getCookie() {
            return cookie;
        }

        /**
         * Stores the caller's array itself, so later edits to that array show up here; only a
         * clone gets its own array.
         */
        public void setCookie(CookieHolder[] cookie) {
            this.cookie = cookie;
        }

        @Override
        public String toString() {
            // Arrays.toString prints each CookieHolder through its toString, and prints "null"
            // when no cookie array is set.
            return "Request [Id=" + id + ", adSizes=" + adSizes + ", screenSize=" + screenSize + ", networkInfo=" + networkInfo
                    + ", removedCreatives=" + removedCreatives + ", type=" + type + ", cookie=" + Arrays.toString(cookie) + ", pubTargeting="
                    + pubTargeting + ", adUnit=" + adUnit + ", sessionUid=" + sessionUid + ", packageName=" + packageName + ", noTrack="
                    + noTrack + ", adPool=" + adPool + ", debugFlags=" + debugFlags + ", crParms=" + crParms + "]";
        }

        @Override
        public Request clone() {
            Request clonedRequest = null;

            try {
                // Strings and Integers are immutable, so the shallow copy can share them; only the
                // cookie array needs copying.
                clonedRequest = (Request) super.clone();
                if (cookie != null) {
                    // Each element is cloned, so every entry must be non-null; a null entry stops
                    // the copy with a NullPointerException, and an empty array yields a new empty
                    // array.
                    clonedRequest.cookie = new CookieHolder[cookie.length];
                    for (int i = 0; i < cookie.length; i++) {
                        clonedRequest.cookie[i] = cookie[i].clone();
                    }
                }

            } catch (CloneNotSupportedException e) {
                LOG.e(TAG, e.getMessage());
                // RequestData.clone then stores this null as the Request of its copy.
                return null;
            }

            return clonedRequest;
        }

        private RequestData getOuterType() {
            return RequestData.this;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // RequestData does not override hashCode, so mixing in the outer object's identity
            // hash usually makes Requests with equal fields under different outer objects hash
            // apart.
            result = prime * result + getOuterType().hashCode();
            // A null field adds 0, and so does an empty string, because "".hashCode() is 0: with
            // result r before this line, id "" and id null both give 31 * r.
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            result = prime * result + ((adPool == null) ? 0 : adPool.hashCode());
            result = prime * result + ((adSizes == null) ? 0 : adSizes.hashCode());
            result = prime * result + ((screenSize == null) ? 0 : screenSize.hashCode());
            // Arrays.hashCode returns 0 for a null array and otherwise combines the elements'
            // hashCode values.
            result = prime * result + Arrays.hashCode(cookie);
            result = prime * result + ((crParms == null) ? 0 : crParms.hashCode());
            result = prime * result + ((debugFlags == null) ? 0 : debugFlags.hashCode());
            result = prime * result + ((sessionUid == null) ? 0 : sessionUid.hashCode());
            result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
            result = prime * result + ((noTrack == null) ? 0 : noTrack.hashCode());
            result = prime * result + ((pubTargeting == null) ? 0 : pubTargeting.hashCode());
            result = prime * result + ((networkInfo == null) ? 0 : networkInfo.hashCode());
            result = prime * result + ((adUnit == null) ? 0 : adUnit.hashCode());
            result = prime * result + ((removedCreatives == null) ? 0 : removedCreatives.hashCode());
            result = prime * result + ((type == null) ? 0 : type.hashCode());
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
            Request other = (Request) obj;
            // RequestData does not override equals, so this is an identity check: Requests from
            // different RequestData objects are never equal, whatever their fields.
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (id == null) {
                if (other.id != null)
                    return false;
            } else if (!id.equals(other.id))
                return false;
            if (adPool == null) {
                if (other.adPool != null)
                    return false;
            } else if (!adPool.equals(other.adPool))
                return false;
            if (adSizes == null) {
                if (other.adSizes != null)
                    return false;
            } else if (!adSizes.equals(other.adSizes))
                return false;
            if (screenSize == null) {
                if (other.screenSize != null)
                    return false;
            } else if (!screenSize.equals(other.screenSize))
                return false;
            // Arrays.equals treats two null arrays as equal and otherwise compares the lengths and
            // then each CookieHolder with equals.
            if (!Arrays.equals(cookie, other.cookie))
                return false;
            if (crParms == null) {
                if (other.crParms != null)
                    return false;
            } else if (!crParms.equals(other.crParms))
                return false;
            if (debugFlags == null) {
                if (other.debugFlags != null)
                    return false;
            } else if (!debugFlags.equals(other.debugFlags))
                return false;
            if (sessionUid == null) {
                if (other.sessionUid != null)
                    return false;
            } else if (!sessionUid.equals(other.sessionUid))
                return false;
            if (packageName == null) {
                if (other.packageName != null)
                    return false;
            } else if (!packageName.equals(other.packageName))
                return false;
            if (noTrack == null) {
                if (other.noTrack != null)
                    return false;
            } else if (!noTrack.equals(other.noTrack))
                return false;
            if (pubTargeting == null) {
                if (other.pubTargeting != null)
                    return false;
            } else if (!pubTargeting.equals(other.pubTargeting))
                return false;
            if (networkInfo == null) {
                if (other.networkInfo != null)
                    return false;
            } else if (!networkInfo.equals(other.networkInfo))
                return false;
            if (adUnit == null) {
                if (other.adUnit != null)
                    return false;
            } else if (!adUnit.equals(other.adUnit))
                return false;
            if (removedCreatives == null) {
                if (other.removedCreatives != null)
                    return false;
            } else if (!removedCreatives.equals(other.removedCreatives))
                return false;
            if (type == null) {
                if (other.type != null)
                    return false;
            } else if (!type.equals(other.type))
                return false;
            return true;
        }
    }

    @Override
    public void setValidCookies() {

    }
}
