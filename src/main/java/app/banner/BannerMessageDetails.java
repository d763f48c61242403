/*
 * Immutable value holding the banner flag, the message text and the target API level, with
 * equality and hashing over all three fields.
 */
package app.banner;

import kotlin.jvm.internal.Intrinsics;

public final class BannerMessageDetails {
    public final boolean shouldDisplay;
    public final String bannerMessage;
    public final String targetAPILevel;
    /**
     * The message must be non-null, while the target level may be null; equals and hashCode both
     * allow for a null target.
     */
    public BannerMessageDetails(boolean shouldDisplay, String bannerMessage, String targetAPILevel) {
        Intrinsics.checkNotNullParameter(bannerMessage, "bannerMessage");
        this.shouldDisplay = shouldDisplay;
        this.bannerMessage = bannerMessage;
        this.targetAPILevel = targetAPILevel;
    }

    public final String getBannerMessage() {
        return this.bannerMessage;
    }

    public final boolean getShouldDisplay() {
        return this.shouldDisplay;
    }


    public final String getTargetAPILevel() {
        return this.targetAPILevel;
    }

    /**
     * The same instance returns true at once. Otherwise the other object must be this type, with
     * the same flag and equal strings, compared in a null-tolerant way.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof BannerMessageDetails) {
                BannerMessageDetails details = (BannerMessageDetails) other;
                if (this.shouldDisplay == details.shouldDisplay
                        && Intrinsics.areEqual(this.bannerMessage, details.bannerMessage)
                        && Intrinsics.areEqual(this.targetAPILevel, details.targetAPILevel)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields as (flag*31 + hash(message))*31 + hash(target), with null counting as
        // 0. For example, true, a message hashing to 5 and a null target give (31+5)*31 = 1116.
        int result = (this.shouldDisplay ? 1 : 0) * 31;
        String message = this.bannerMessage;
        int targetHash = 0;
        int hashCode = (result + (message != null ? message.hashCode() : 0)) * 31;
        String target = this.targetAPILevel;
        if (target != null) {
            targetHash = target.hashCode();
        }
        return hashCode + targetHash;
    }

    @Override
    public String toString() {
        return "BannerMessageDetails(shouldDisplay=" + this.shouldDisplay + ", bannerMessage=" + this.bannerMessage + ", targetAPILevel=" + this.targetAPILevel + ")";
    }
}
