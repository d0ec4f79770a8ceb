/*
 * Delivers one item to a subscriber, then completes, on the first positive request. The inherited
 * AtomicBoolean is flipped with compareAndSet, so later or concurrent requests emit nothing.
 * Delivery stops if the subscriber has unsubscribed before onNext or before onCompleted.
 */
package observable;

import rx.exceptions.Exceptions;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Producer;
import rx.Subscriber;

public final class SingleItemProducer extends AtomicBoolean implements Producer {

    final Subscriber subscriber;
    final Object item;


    public SingleItemProducer(Subscriber subscriber, Object item) {
        this.subscriber = subscriber;
        this.item = item;
    }

    @Override
    public void request(long n) {
        if (n < 0) {
            throw new IllegalArgumentException("n >= 0 required");
        }
        if (n == 0) {
            return;
        }
        if (compareAndSet(false, true)) {
            Subscriber child = subscriber;
            if (child.isUnsubscribed()) {
                return;
            }
            Object v = item;

            try {
                child.onNext(v);
            }catch(Throwable e) {
                // If onNext throws, the error is passed to throwOrReport and onCompleted is never
                // called.
                Exceptions.throwOrReport(e, child, v);
                return;
            }
            if (child.isUnsubscribed()) {
                return;
            }
            child.onCompleted();
        }
    }


}
