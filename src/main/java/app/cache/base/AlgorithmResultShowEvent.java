package app.cache.base;

import app.search.score.ClickScoreCalculator;

public final class AlgorithmResultShowEvent
    extends TracerHandlerBase {
  /**
   * Created once at class init and shared by every instance.
   */
  public static final ClickScoreCalculator scoreCalculator;

  static {
    scoreCalculator = new ClickScoreCalculator();
  }

  public AlgorithmResultShowEvent() {
    super("algorithm_result_show");
  }

  /** Reports each shown item with content of one card, on the tracer thread. */
  public static void report(Object reports, String locationCard, String query, String cardOrder) {
    new AlgorithmResultShowEvent().post(new MultiTaskRunnable(reports, locationCard, query, cardOrder, 0));
  }
}
