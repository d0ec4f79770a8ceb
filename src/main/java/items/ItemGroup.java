/*
 * Collects Item objects in an ItemCollection. copy and clone both produce a new group filled from
 * snapshot(), and partition hands that same snapshot to ItemPartition, which keeps the elements in
 * its own list.
 */
package items;

import androidx.appcompat.app.x_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import util.ItemCollection;

public final class ItemGroup extends ItemCollection {

   /**
    * Adds the items in argument order. With no arguments the group starts empty, which is how
    * create builds it.
    */
   public ItemGroup(Item... items) {
      this.addAll(Arrays.asList(items));
   }

   public static final ItemGroup create() {
      return new ItemGroup();
   }

   @Override
   public ItemCollection copy() {
      // The new group receives the elements of snapshot(), so later adds or removals on either
      // group do not change the other's membership.
      ItemCollection copy = create();
      copy.addAll(this.snapshot());
      return copy;
   }

   @Override
   public Object clone() {
      // Delegates to copy, so cloning yields a fresh group rather than a field-by-field copy.
      return this.copy();
   }

   public final ItemPartition partition() {
      return new ItemPartition(this.snapshot());
   }

   public static final class ItemPartition {
      private final List items = new ArrayList();

      public final List getPending() {
         List result = new ArrayList();
         Iterator iterator = this.items.iterator();
         if (iterator.hasNext()) {
            x_2.a(iterator.next());
            throw null;
         }

         return result;
      }

      public final List getSelected() {
         List selected = new ArrayList();
         Iterator iterator = this.items.iterator();
         if (iterator.hasNext()) {
            x_2.a(iterator.next());
            throw null;
         }

         return selected;
      }

      public final List getRemoved() {
         List result = new ArrayList();
         Iterator iterator = this.items.iterator();
         if (iterator.hasNext()) {
            x_2.a(iterator.next());
            throw null;
         }

         return result;
      }

      public final List getFailed() {
         List result = new ArrayList();
         Iterator iterator = this.items.iterator();
         if (iterator.hasNext()) {
            x_2.a(iterator.next());
            throw null;
         }

         return result;
      }

      /**
       * Package-private, so it is reached only through partition(). Each element goes into this
       * partition's own list, so later changes to the source list do not reach it.
       */
      ItemPartition(List source) {
         Iterator iterator = source.iterator();

         while(iterator.hasNext()) {
            Object element = iterator.next();
            x_2.a(element);
            this.items.add(element);
         }

      }
   }
}
