package ads.rewarded;

/**
 * Combines z4.d_2 with AdMetadataListener and declares no members of its own.
 */
public interface RewardedAdCallback extends z4.d_2, AdMetadataListener {
}
