/*
 * Wraps one value of a limited set of kinds so it can cross a Binder call as a Parcelable. The
 * Object constructor picks a type code and keeps the value either as text in baseData (booleans,
 * numbers, strings) or in one typed field. writeToParcel sends the code, baseData and className,
 * then only the field that code selects, and the Parcel constructor reads them back in that order.
 * getData turns the stored form back into an object according to the code.
 */
package com.huawei.remoteplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RemoteParameter implements Parcelable {

    private static final String TAG = "RemoteParameter";

    /**
     * Type code that decides which field getData and writeToParcel use; it stays at
     * REMOTE_DATA_TYPE_UNKNOW when the constructor gets null or an unsupported kind, so getData
     * then returns null.
     */
    private int dataType = REMOTE_DATA_TYPE_UNKNOW;

    private int intArray[] = null;

    private String stringArray[] = null;

    private List<String> stringList = null;

    /**
     * Text form of booleans, numbers and strings; it is written to every parcel whatever the type
     * and parsed back by getData.
     */
    private String baseData = "";

    /**
     * Class name the receiving side uses to find a class loader for parcelables; for string lists
     * it holds the first element's class name.
     */
    private String className = "";

    private Parcelable parcelableArray[] = null;

    private Parcelable parcelable = null;

    public static final int REMOTE_DATA_TYPE_UNKNOW = -1;

    public static final int REMOTE_DATA_TYPE_INTEGER = 0;

    public static final int REMOTE_DATA_TYPE_LONG = 1;

    public static final int REMOTE_DATA_TYPE_FLOAT = 2;

    public static final int REMOTE_DATA_TYPE_DOUBLE = 3;

    public static final int REMOTE_DATA_TYPE_STRING = 4;

    public static final int REMOTE_DATA_TYPE_PARCELABLE = 5;

    public static final int REMOTE_DATA_TYPE_ARRAY_INT = 6;

    public static final int REMOTE_DATA_TYPE_ARRAY_STRING = 7;

    public static final int REMOTE_DATA_TYPE_ARRAY_PARCELABLE = 8;

    public static final int REMOTE_DATA_TYPE_BOOLEAN = 9;

    public static final int REMOTE_DATA_TYPE_LIST_STRING = 10;

    /**
     * Rebuilds the value from its stored form, e.g. a Float 3.5 was kept as "3.5" and comes back
     * through Float.valueOf as 3.5; arrays, lists and parcelables are returned as the held
     * references.
     */
    public Object getData() {
        Object result = null;
        switch (dataType) {
            case REMOTE_DATA_TYPE_INTEGER:
                result = Integer.parseInt(baseData);
                break;
            case REMOTE_DATA_TYPE_LONG:
                result = Long.valueOf(baseData);
                break;
            case REMOTE_DATA_TYPE_STRING:
                result = baseData;
                break;
            case REMOTE_DATA_TYPE_FLOAT:
                result = Float.valueOf(baseData);
                break;
            case REMOTE_DATA_TYPE_DOUBLE:
                result = Double.valueOf(baseData);
                break;
            case REMOTE_DATA_TYPE_ARRAY_INT:
                result = intArray;
                break;
            case REMOTE_DATA_TYPE_ARRAY_PARCELABLE:
                result = parcelableArray;
                break;
            case REMOTE_DATA_TYPE_PARCELABLE:
                result = parcelable;
                break;
            case REMOTE_DATA_TYPE_BOOLEAN:
                result = Boolean.valueOf(baseData);
                break;
            case REMOTE_DATA_TYPE_ARRAY_STRING:
                result = stringArray;
                break;
            case REMOTE_DATA_TYPE_LIST_STRING:
                result = stringList;
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Tests the object in a fixed order: wrappers and String first, then arrays, then List
     * implementations, then Parcelable. Kinds that match no branch, such as a long[] or a list of
     * non-strings, leave the code unknown.
     */
    public RemoteParameter(Object inObject) {
        if (inObject == null) {
            dataType = REMOTE_DATA_TYPE_UNKNOW;
        } else if (inObject instanceof Boolean) {
            // Booleans and numbers are kept as text and parsed back by getData, so only baseData
            // needs to cross the parcel.
            baseData = String.valueOf(inObject);
            dataType = REMOTE_DATA_TYPE_BOOLEAN;
        } else if (inObject instanceof Integer) {
            baseData = String.valueOf(inObject);
            dataType = REMOTE_DATA_TYPE_INTEGER;
        } else if (inObject instanceof Long) {
            baseData = String.valueOf(inObject);
            dataType = REMOTE_DATA_TYPE_LONG;
        } else if (inObject instanceof Float) {
            baseData = String.valueOf(inObject);
            dataType = REMOTE_DATA_TYPE_FLOAT;
        } else if (inObject instanceof Double) {
            baseData = String.valueOf(inObject);
            dataType = REMOTE_DATA_TYPE_DOUBLE;
        } else if (inObject instanceof String) {
            baseData = (String)inObject;
            dataType = REMOTE_DATA_TYPE_STRING;
        } else if (inObject.getClass().isArray()) {
            Class<?> componentType = inObject.getClass().getComponentType();
            // Arrays are copied with clone, so later changes to the caller's array do not reach
            // this parameter; the copy is shallow, so parcelables inside are shared.
            if (componentType == int.class) {
                intArray = ((int[])inObject).clone();
                dataType = REMOTE_DATA_TYPE_ARRAY_INT;
            } else if (componentType == String.class) {
                stringArray = ((String[])inObject).clone();
                dataType = REMOTE_DATA_TYPE_ARRAY_STRING;
            } else if (Parcelable.class.isAssignableFrom(componentType)) {
                parcelableArray = ((Parcelable[])inObject).clone();
                dataType = REMOTE_DATA_TYPE_ARRAY_PARCELABLE;
                className = componentType.getName();
            }
        } else if (isListType(inObject.getClass())) {
            Class<?> elementClass = getElementClass(inObject, inObject.getClass());
            // An empty list has no first element, so getElementClass returns Object.class and the
            // list is still accepted, with className java.lang.Object; a non-empty list is
            // accepted only when its first element is a String, and later elements are not
            // checked.
            if (elementClass == String.class || ((List<?>)inObject).isEmpty()) {
                dataType = REMOTE_DATA_TYPE_LIST_STRING;
                className = elementClass.getName();
                // The list is held by reference, not copied, so whatever the caller's list holds
                // at parceling time is what gets written.
                stringList = (List<String>)inObject;
            }
        } else if (inObject instanceof Parcelable) {
            parcelable = (Parcelable)inObject;
            dataType = REMOTE_DATA_TYPE_PARCELABLE;
            className = parcelable.getClass().getName();
        }
    }

    // Determines the element type from the first element of the list via reflection
    private Class<?> getElementClass(Object obj, Class<?> cls) {
        try {
            Method method = cls.getMethod("get", new Class[]{int.class});
            // For an empty list get(0) throws, invoke wraps that in InvocationTargetException, and
            // the catch below falls back to Object.class; a null first element also gives
            // Object.class.
            Object element = method.invoke(obj, 0);
            return element == null ? Object.class : element.getClass();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return Object.class;
    }

    /**
     * Walks the class and its superclasses up to, but not including, Object, comparing each
     * directly declared interface with List; for an ArrayList the first level already matches.
     */
    private boolean isListType(Class<?> cls) {
        boolean retStatus = false;
        Class<?> interfaceArray[] = cls.getInterfaces();
        for (Class<?> cinterface : interfaceArray) {
            if (cinterface == List.class) {
                retStatus = true;
                break;
            }
        }
        Class<?> superClass = cls.getSuperclass();
        if (!retStatus && superClass != Object.class) {
            retStatus = isListType(superClass);
        }
        return retStatus;
    }

    /**
     * Leaves the type unknown, so getData returns null and writeToParcel writes only the header.
     */
    public RemoteParameter() {}

    /**
     * Reads fields in exactly the order writeToParcel wrote them: type code, baseData, className,
     * then the one payload the code selects; changing either side alone misaligns the parcel.
     */
    public RemoteParameter(Parcel in) {
        dataType = in.readInt();
        baseData = in.readString();
        className = in.readString();

        if (dataType == REMOTE_DATA_TYPE_ARRAY_INT) {
            intArray = (int[])in.readValue(Integer.class.getClassLoader());
        } else if (dataType == REMOTE_DATA_TYPE_ARRAY_STRING) {
            stringArray = (String[])in.readValue(String.class.getClassLoader());
        } else if (dataType == REMOTE_DATA_TYPE_ARRAY_PARCELABLE) {
            try {
                // If the class named by className cannot be found here, the exception is printed
                // and the field stays null, so getData returns null.
                parcelableArray = in.readParcelableArray(Class.forName(className).getClassLoader());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (dataType == REMOTE_DATA_TYPE_PARCELABLE) {
            try {
                parcelable = in.readParcelable(Class.forName(className).getClassLoader());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (dataType == REMOTE_DATA_TYPE_LIST_STRING) {
            stringList = new ArrayList<String>();
            in.readStringList(stringList);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every type writes this three-value header; scalar types carry their value in baseData
        // and write nothing after it.
        dest.writeInt(dataType);
        dest.writeString(baseData);
        dest.writeString(className);

        if (dataType == REMOTE_DATA_TYPE_ARRAY_INT) {
            dest.writeValue(intArray);
        } else if (dataType == REMOTE_DATA_TYPE_ARRAY_STRING) {
            dest.writeValue(stringArray);
        } else if (dataType == REMOTE_DATA_TYPE_ARRAY_PARCELABLE) {
            dest.writeParcelableArray(parcelableArray, flags);
        } else if (dataType == REMOTE_DATA_TYPE_PARCELABLE) {
            dest.writeParcelable(parcelable, flags);
        } else if (dataType == REMOTE_DATA_TYPE_LIST_STRING) {
            dest.writeStringList(stringList);
        }
    }

    public static final Parcelable.Creator<RemoteParameter> CREATOR
            = new Parcelable.Creator<RemoteParameter>() {

        @Override
        public RemoteParameter[] newArray(int size) {
            return new RemoteParameter[size];
        }

        @Override
        public RemoteParameter createFromParcel(Parcel in) {
            return new RemoteParameter(in);
        }
    };

    @Override
    public String toString() {
        // Shows only the type code and baseData; for arrays, lists and parcelables baseData stays
        // empty, so their contents do not appear.
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("type:").append(dataType);
        strBuffer.append(",baseData:").append(baseData);
        return strBuffer.toString();
    }
}
