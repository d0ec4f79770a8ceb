/*
 * Holds a work request's UUID, tag set and w1.p spec. Subclasses fill these through the generic
 * Builder, whose self() lets chained calls keep the subclass type. Each builder starts with a
 * random id and a spec built from that id and the worker class name, and the class name is also
 * its first tag. build() delegates to buildInternal, checks the constraints, and then moves the
 * builder to a fresh id.
 */
package work;

import android.os.Build;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import work.b_2;

public abstract class WorkRequest {

    private UUID id;
    private Set tags;
    private w1.p workSpec;

    protected WorkRequest(UUID id, w1.p workSpec, Set tags) {
        this.id = id;
        this.workSpec = workSpec;
        this.tags = tags;
    }

    public String getStringId(){
        return id.toString();
    }

    public Set getTags() {
        return tags;
    }

    public w1.p getWorkSpec() {
        return workSpec;
    }

    public  static abstract class Builder<B extends Builder<B>> {

        boolean backoffCriteriaSet = false;
        UUID id;
        w1.p workSpec;
        Set tags;
        Class workerClass;
        Builder(Class workerClass) {
            this.id = UUID.randomUUID() ;
            this.tags = new HashSet();
            this.workerClass = workerClass;
            this.workSpec = new w1.p(id.toString(),workerClass.getName());
            // The worker class name is always a tag, even when the caller adds none.
            this.addTag(workerClass.getName());
        }

        abstract B self();

        /**
         * Tags go into a HashSet, so adding the same tag twice leaves one copy.
         */
        public final B addTag(String t) {
            tags.add(t);
            return self();
        }

        public  final B setConstraints(b_2 constraints) {
            workSpec.j = constraints;
            return self();
        }

        public final B setInputData(androidx.work.b_2 inputData) {
            workSpec.e = inputData;
            return self();
        }

        /**
         * Builds the request, then gives this builder a new id and a copy of the WorkSpec.
         * Expedited work may only use network and storage constraints.
         */
        public final WorkRequest build() {

            WorkRequest workRequest = buildInternal();
            b_2 constraints = workSpec.j ;
            // Checks e() only from SDK 24 and h() only from SDK 23, while f() and g() are always
            // checked.
            boolean hasIncompatibleExpeditedConstraints = (Build.VERSION.SDK_INT >= 24 && constraints.e())
                    || constraints.f()
                    || constraints.g()
                    || (Build.VERSION.SDK_INT >= 23 && constraints.h());

            // The check runs after buildInternal, so a throw leaves the builder's id and spec as
            // they were.
            if(workSpec.q && hasIncompatibleExpeditedConstraints) {
                throw new IllegalArgumentException("Expedited jobs only support network and storage constraints");
            }

            // Create a new id and WorkSpec to use going forward
            id = UUID.randomUUID();
            w1.p oldWorkSpec = workSpec;
            // The copy gets the new id, so later builder calls do not touch the request that was
            // just returned.
            workSpec = new w1.p(oldWorkSpec);
            workSpec.a = id.toString();
            return workRequest;
        }

        abstract  WorkRequest buildInternal();
    }
}
