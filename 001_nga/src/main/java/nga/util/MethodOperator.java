/*
 * Finds getter and setter methods of a class by property name, using reflection, and invokes them.
 * Property maps are built fresh on every lookup and are keyed without regard to case. get(String,
 * Object) combines lookup and call, and signals a missing getter with IllegalAccessException.
 */
package nga.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * JavaBeans のプロパティをリフレクションで操作します。
 * プロパティ名は大文字小文字を区別しません。
 */
public class MethodOperator {
    private MethodOperator() {
    }

    /** getter メソッドをプロパティ名で引けるMapを返します。 */
    public static Map<String, Method> getGetterMethods(Class c) {
        // Keys ignore case, so "name", "Name" and "NAME" all find getName.
        Map<String, Method> map = new TreeMap<String, Method>(String.CASE_INSENSITIVE_ORDER);
        for (Method m : c.getMethods()) {
            String name = m.getName();
            // Bridge methods, methods with parameters and void methods are skipped. Object's
            // public getClass still qualifies, as property "Class".
            if (m.isBridge() || m.getParameterTypes().length != 0 || m.getReturnType() == Void.TYPE) {
                continue;
            }
            // "getName" maps to "Name". The "is" prefix counts only for boolean or Boolean
            // returns, so "isOpen" returning int is ignored. If two methods map to the same key,
            // the one later in getMethods order replaces the earlier.
            if (name.startsWith("get") && name.length() > 3) {
                map.put(name.substring(3), m);
            } else if (name.startsWith("is") && name.length() > 2
                    && (m.getReturnType() == Boolean.TYPE || m.getReturnType() == Boolean.class)) {
                map.put(name.substring(2), m);
            }
        }
        return map;
    }

    /** setter メソッドをプロパティ名で引けるMapを返します。 */
    public static Map<String, Method> getSetterMethods(Class c) {
        Map<String, Method> map = new TreeMap<String, Method>(String.CASE_INSENSITIVE_ORDER);
        for (Method m : c.getMethods()) {
            String name = m.getName();
            // Any public one-argument method whose name starts with "set" qualifies. Among
            // overloads of the same name, the one later in getMethods order wins.
            if (!m.isBridge() && name.startsWith("set") && name.length() > 3 && m.getParameterTypes().length == 1) {
                map.put(name.substring(3), m);
            }
        }
        return map;
    }

    /** プロパティの getter メソッドを返します。ない場合は null を返します。 */
    public static Method getGetterMethod(Class c, String name) {
        return getGetterMethods(c).get(name);
    }

    /** プロパティの setter メソッドを返します。ない場合は null を返します。 */
    public static Method getSetterMethod(Class c, String name) {
        return getSetterMethods(c).get(name);
    }

    /** getter メソッドを呼び出して値を返します。 */
    public static Object get(Method getter, Object bean) throws IllegalAccessException, InvocationTargetException {
        return getter.invoke(bean);
    }

    /** setter メソッドを呼び出して値を設定します。 */
    public static void set(Method setter, Object bean, Object value)
            throws IllegalAccessException, InvocationTargetException {
        setter.invoke(bean, value);
    }

    /** プロパティの値を返します。 */
    public static Object get(String property, Object bean) throws IllegalAccessException, InvocationTargetException {
        Method m = getGetterMethod(bean.getClass(), property);
        if (m == null) {
            // The message is the class name and the property, for example "Foo.title".
            throw new IllegalAccessException(bean.getClass().getName() + "." + property);
        }
        return get(m, bean);
    }
}
