package ads.rewarded;

/**
 * Combines z4.AdEventCallback with AdMetadataListener and declares no members of its own.
 */
public interface RewardedAdCallback extends z4.AdEventCallback, AdMetadataListener {
}
