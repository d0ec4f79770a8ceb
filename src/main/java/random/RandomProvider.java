/*
 * Gives BaseRandom the calling thread's ThreadLocalRandom, so each thread uses its own generator.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import random.base.BaseRandom;
import util.Checks;

public final class RandomProvider extends BaseRandom {

  @Override
  public Random getRandom() {
    Random current = ThreadLocalRandom.current();
    Checks.checkNotNullExpressionValue(current, "current()");
    return current;
  }
}
