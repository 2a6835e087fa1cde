/*
 * Looks up resource ids by name at run time through reflection on the host app's R class, so this
 * code can use layouts, ids and styles it is not compiled against. The three typed getters only
 * pass the R inner class name, such as "layout", on to getResource.
 */
package com.base.bj.trpayjar.pay;

import android.content.Context;

public class ResUtil {

    public static int getIdRes(Context context, String idName){
        return getResource(context, "id" , idName);
    }

    public static int getLayoutRes(Context context, String layoutName){
        return getResource(context, "layout" , layoutName);
    }

    public static int getStyleRes(Context context, String styleName){
        return getResource(context, "style" , styleName);
    }

    public static int getResource(Context context, String classSimpleName, String resFieldName){
        int id = 0;
        try {
            Class[] classes = Class.forName(context.getPackageName() + ".R").getClasses();
            Class targetClass = null;
            for (int i = 0; i < classes.length; i ++) {
                // R's nested classes are named like "pkg.R$layout", so the part after $ is
                // compared with the requested kind.
                if(classes[i].getName().split("\\$")[1].equals(classSimpleName)){
                    targetClass = classes[i];
                    break;
                }
            }
            // A missing kind or field leaves id at 0, which is never a valid resource id; the
            // error is only printed, and callers get no exception.
            if (targetClass != null) {
                // The field is static, so getInt ignores the object passed to it.
                id = targetClass.getField(resFieldName).getInt(targetClass);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return id;
    }
}
