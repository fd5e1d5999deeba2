/*
 * Read-only view of a reward: its integer amount and its type string.
 */
package ads.rewarded;

public interface RewardItem {

    int getAmount();

    String getType();
}
