/*
 * Sorts lists of JavaBeans by an order string and reads nested bean properties by dotted path. An
 * order string such as "dept, salary desc" is parsed into a sequence of property and direction
 * pairs. The comparator reads each property through getBeanPropertyValue and returns the first
 * comparison that is not zero. getProperyType follows a dotted path through property descriptors
 * to find a type without needing an instance.
 */
package com.calvitro.utils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class BeanHelper {

    /**
     * Its orders are fixed by the constructor and are not changed afterwards.
     */
    private static final class BeanComparator implements Comparator {

        private static final class Order {

            public boolean isDescend() {
                return descend;
            }

            public String getPropertyName() {
                return propertyName;
            }

            private String propertyName;
            private boolean descend;

            public Order(String propertyName, boolean descend) {
                this.descend = descend;
                this.propertyName = propertyName;
            }
        }

        public BeanComparator(String order) {
            orders = initOrders(order);
        }

        /**
         * Splits on commas and skips empty pieces, so "a,,b" yields two orders. An empty string
         * yields none, and then every comparison returns 0.
         */
        private Order[] initOrders(String strOrders) {
            List orderList = new ArrayList();
            StringTokenizer st = new StringTokenizer(strOrders, ",");
            while (st.hasMoreTokens()) {
                String orderString = st.nextToken().trim();
                if (StringUtils.isNotEmpty(orderString)) {
                    Order order = createOrder(orderString);
                    orderList.add(order);
                }
            }

            return (Order[]) orderList.toArray(new Order[orderList.size()]);
        }

        /**
         * Accepts one or two space-separated tokens: a property name, then an optional asc or
         * desc, matched case-sensitively. "age desc" gives age descending and "age" alone gives
         * ascending. A third token or any other direction throws IllegalArgumentException.
         */
        private Order createOrder(String orderString) {
            StringTokenizer st = new StringTokenizer(orderString, " ");
            String propertyName = null;
            String sDescend = null;
            for (int index = 0; st.hasMoreTokens() ; ) {
                String s = st.nextToken().trim();
                if (StringUtils.isNotEmpty(s)) {
                    if (index == 0)
                        propertyName = s;
                    else if (index == 1)
                        sDescend = s;
                    else
                        throw new IllegalArgumentException("order string error:("
                                + orderString + ")");
                    index++;
                }
            }

            boolean descend = false;
            if (sDescend != null) {
                if (sDescend.equals("asc"))
                    descend = false;
                else if (sDescend.equals("desc"))
                    descend = true;
                else
                    throw new IllegalArgumentException("order string error:("
                            + orderString + ")");
            }
            return new Order(propertyName, descend);
        }

        /**
         * Later orders only break ties left by earlier ones. A descending order negates the
         * result, which also moves nulls to the front.
         */
        public int compare(Object objectA, Object objectB) {
            int result = 0;
            for (int i = 0; i < orders.length; i++) {
                Order order = orders[i];
                Object propertyA = BeanHelper.getBeanPropertyValue(objectA,
                        order.getPropertyName());
                Object propertyB = BeanHelper.getBeanPropertyValue(objectB,
                        order.getPropertyName());
                result = compareValue(propertyA, propertyB);
                if (order.isDescend())
                    result = -result;
                if (result != 0)
                    return result;
            }
            return result;
        }

        /**
         * Nulls sort before values that are not null. A non-null o1 must be Comparable, and o2
         * must be a type its compareTo accepts.
         */
        private int compareValue(Object o1, Object o2) {
            if (o1 != null && o2 == null)
                return 1;
            if (o1 == null && o2 != null)
                return -1;
            if (o1 == null && o2 == null)
                return 0;
            if (o1 instanceof Comparable) {
                Comparable c1 = (Comparable) o1;
                return c1.compareTo(o2);
            } else {
                throw new RuntimeException("component is not Comparable");
            }
        }

        private Order orders[];
    }

    public BeanHelper()
    {
    }

    /**
     * Sorts the list in place. Collections.sort is stable, so beans that compare equal keep their
     * relative order.
     */
    public static void sort(List list, String order) {
        Collections.sort(list, new BeanComparator(order));
    }

    /**
     * Copies the collection into a new list so the source is left in its original order.
     */
    public static List sortToList(Collection collection, String order) {
        List list = new ArrayList();
        list.addAll(collection);
        sort(list, order);
        return list;
    }

    /**
     * For example, "address.city" returns the type of city on the type of address. It returns null
     * when any step has no such property.
     */
    public static Class getProperyType(Class beanClass, String propertyName) {
        Class currentClass = beanClass;
        String names[] = StringUtils.split(propertyName, '.');
        for (int i = 0; i < names.length; i++) {
            currentClass = getSimpleProperyType(currentClass, names[i]);
            if (currentClass == null)
                return null;
        }

        return currentClass;
    }

    /**
     * Uses an exact, case-sensitive match on the names of the descriptors that PropertyUtils
     * reports.
     */
    public static Class getSimpleProperyType(Class beanClass, String propertyName) {
        PropertyDescriptor descriptors[] = PropertyUtils.getPropertyDescriptors(beanClass);
        for (int i = 0; i < descriptors.length; i++)
            if (descriptors[i].getName().equals(propertyName))
                return descriptors[i].getPropertyType();

        return null;
    }

    /**
     * Returns null as soon as an intermediate value is null instead of failing on the next step.
     */
    public static Object getBeanPropertyValue(Object object, String propertyName) {
        Object retVal = object;
        String names[] = StringUtils.split(propertyName, '.');
        for (int i = 0; i < names.length; i++) {
            try {
                retVal = PropertyUtils.getSimpleProperty(retVal, names[i]);
            } catch (Throwable t) {
                throw new RuntimeException("error occurs when get value of property "
                        + names[i]
                        + " of class"
                        + retVal.getClass().getName()
                        + ": " + t, t);
            }
            if (retVal == null)
                return null;
        }

        return retVal;
    }
}
