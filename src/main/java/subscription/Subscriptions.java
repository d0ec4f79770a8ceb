/*
 * Shares a single subscription that always reports itself as already unsubscribed and ignores
 * unsubscribe calls, for callers that need a Subscription with nothing to cancel.
 */
package subscription;

import rx.Subscription;

public abstract class Subscriptions {
   private static final EmptySubscription EMPTY = new EmptySubscription();

   public static Subscription getEmpty() {
      return EMPTY;
   }

   static final class EmptySubscription implements Subscription {
      @Override
      public boolean isUnsubscribed() {
         return true;
      }

      @Override
      public void unsubscribe() {
      }
   }
}
