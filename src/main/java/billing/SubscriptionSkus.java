/*
 * Holds the fixed subscription ids that BillingManager queries details for; the list is read-only,
 * so add throws.
 */
package billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SubscriptionSkus {

    public static final List<String> subscriptionSkus = Collections.unmodifiableList(new ArrayList<String>(){{
        add("monthly_subscription");
        add("quarterly_subscription");
        add("yearly_subscription");
    }});
}
