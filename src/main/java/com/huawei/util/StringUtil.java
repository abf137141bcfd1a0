/*
 * Turns an object into a log string. Null becomes "null", int and String arrays use
 * Arrays.toString, and any List gets an "ArrayList:" prefix with a comma after each element, so a
 * list of 1 and 2 gives "ArrayList:1,2,". Other objects use their own toString.
 */
package com.huawei.util;

import java.util.Arrays;
import java.util.List;

public class StringUtil {
    public static String objectToString(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj.getClass().isArray()) {
            Class<?> clazz = obj.getClass().getComponentType();
            if (clazz == Integer.TYPE) {
                return Arrays.toString((int[]) obj);
            }
            if (clazz == String.class) {
                return Arrays.toString((String[]) obj);
            }
        } else if (!isList(obj.getClass())) {
            return obj.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("ArrayList:");
            for (Object o : (List) obj) {
                sb.append(o.toString() + ",");
            }
            return sb.toString();
        }
        // Arrays of any other component type, such as long[] or Object[], reach here and give an
        // empty string.
        return "";
    }

    /**
     * Walks the superclass chain, checking the interfaces each class declares directly for List,
     * and stops before Object.
     */
    public static boolean isList(Class<?> clazz) {
        boolean found = false;
        for (Class<?> tempClass : clazz.getInterfaces()) {
            if (tempClass == List.class) {
                found = true;
                break;
            }
        }
        Class<?> superclass = clazz.getSuperclass();
        if (!found && superclass != null && superclass != Object.class) {
            found = isList(superclass);
        }
        return found;
    }
}
