/*
 * Wraps the Commons BeanUtils getProperty so that a null bean or a null link in a nested property
 * path returns null instead of throwing.
 */
package com.calvitro.utils;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.NestedNullException;

public class BeanUtils {

    public BeanUtils()
    {
    }

    public static String getProperty(Object instance, String property)
            throws IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        try {
            return org.apache.commons.beanutils.BeanUtils.getProperty(instance, property);
        } catch (NullPointerException e) {
            return null;
        } catch (NestedNullException e) {
            return null;
        }
    }
}
