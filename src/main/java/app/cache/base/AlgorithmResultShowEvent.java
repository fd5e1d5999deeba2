package app.cache.base;

import app.search.score.ClickScoreCalculator;

public final class AlgorithmResultShowEvent
    extends TracerHandlerBase {
  /**
   * Created once at class init and shared by every instance.
   */
  public static final ClickScoreCalculator sharedCounter;

  static {
    sharedCounter = new ClickScoreCalculator();
  }

  public AlgorithmResultShowEvent() {
    super("algorithm_result_show");
  }
}
